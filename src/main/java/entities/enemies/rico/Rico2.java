/*
 * Runs a boss fight as a state machine over Mode, advanced once per frame by update(). The boss
 * idles in Hiding until trigger(), then waits and appears. If coins remain uncollected it absorbs
 * them to gain health, then loops: move to centerPosition, spawn five blocks through the
 * DBAppearSpawner, spawn one ghost bat, and hover once it dies. Damage only lands during the
 * block, bat and hover phases; after a hit the boss circles and the loop starts over. The inner
 * representation reads the same mode and timers to draw, and it also drives the coin absorption
 * and ends it by switching mode to Move. When health reaches zero the boss is forced into Dying,
 * then Dead, then sets the dead flag reported by isDead and isTriggered.
 */
package entities.enemies.rico;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.Fixture;

import entities.Entity;
import entities.enemies.IVulnerable;
import entities.trigger.ITrigger;
import entities.trigger.ITriggerable;

import music.MusicManager;

import particles.ParticleManager;

import physics.FixtureFixtureContactHandler;
import physics.HeroHurtContactHandler;
import physics.MyContactListener;
import physics.Simulator;

import utils.Constants;
import utils.Debug;
import utils.DrawUtils;
import utils.SpriteSheet;
import utils.TextureLoader;
import utils.Timer;

import xml.IAttributesWrapper;
import xml.IDocumentWrapper;
import xml.IElementWrapper;
import xml.XMLUtils;

public class Rico2 extends Boss implements ITrigger, ITriggerable, IVulnerable {
  /**
   * This interface is used to spawn DBs.
   */
  public static interface DBAppearSpawner {
    /**
     * Spawns a new DBAppear.
     * 
     * @param position
     *          the bottom left position of the spawner.
     * @param size
     *          the size of the DBAppear.
     */
    void spawn(Vector2 position, Vector2 size);
  }


  /**
   * This interface is used to spawn ghost bats.
   */
  public static interface GhostBatSpawner {
    /**
     * Spawns a ghost bat.
     * 
     * @param corner1
     *          the position of the one corner of the area that has to be covered by the ghost bat.
     * @param corner2
     *          the position of the second corner of the area that has to be covered by the ghost bat.
     */
    GhostBat spawn(Vector2 corner1, Vector2 corner2);
  }


  /**
   * Phases of the fight; update() has no branch for Hiding or Absorbing, so Hiding lasts until
   * trigger() and Absorbing is advanced by the representation's update.
   */
  private enum Mode {
    Appearing, Absorbing, Hovering, Hurt, Hiding, Waiting, Dying, Dead, Move, SpawnBlocks, SpawnBlocksTick, SpawnGhostBat, Circling
  }


  /**
   * The representation of the boss Rico.
   */
  private class RicoRepresentation extends Entity.Representation {
    /**
     * Seconds each coin spends flying in before it counts as absorbed.
     */
    private static final float COIN_TIME = 1.6f;

    /**
     * Accumulated time, used as the cosine phase of the vertical bob.
     */
    private float bounce = 0;
    /**
     * Describes how long every single coin is flying.
     */
    private final float[] coinTimes = new float[numAvailableCoins - numCollectedCoins];
    /**
     * currentCoin is the newest launched coin; lastCoin is the highest coin already landed, and
     * drawing starts there so landed coins vanish.
     */
    private int currentCoin = 0;
    private int lastCoin = 0;
    /**
     * Delay between launching successive coins.
     */
    private final Timer currentCoinTime = new Timer(0.01f);

    private final TextureRegion coin;
    private final SpriteSheet main;


    /**
     * Creates a new representation for the boss Rico.
     */
    private RicoRepresentation() {
      TextureRegion region = TextureLoader.loadPacked("entities", "coin");
      // The coin image is the 8x8 top-left corner of the packed coin region, which is why drawing
      // offsets it by 4 pixels to centre it.
      this.coin = new TextureRegion(region, 0, 0, 8, 8);

      // Animation indices here match the ANIMATION_ constants, with index 4 (appearing) the only
      // entry flagged false.
      this.main = new SpriteSheet(
        "entities",
        "rico",
        5,
        new int[] {1, 4, 1, 1, 4},
        new float[] {1, 0.25f, 1, 1, 0.4f},
        new boolean[] {true, true, true, true, false},
        16,
        32);
    }


    @Override
    public void drawFront(SpriteBatch batch) {
      // Same hidden modes as isVisible, so the boss draws nothing before it appears or after it
      // dies.
      if ((mode != Mode.Hiding) && (mode != Mode.Waiting) && (mode != Mode.Dead)) {
        // The vertical offset is 9 plus or minus 1.5, so the sprite bobs between 7.5 and 10.5
        // above its position.
        Vector2 pixelPosition = this.getPixelPositionTMP(
          position,
          0,
          1.0f + (float) Math.cos(this.bounce * 2.0f) * HOVER_BOUNCE + 8.0f,
          false);
        if ((mode == Mode.Dying) && (!dyingTimer.isFinished())) {
          // (int)(time * 15) alternates parity every 1/15 s, so the sprite flashes red on even
          // slots and is skipped on odd ones.
          if (((int) (dyingTimer.time * 15.0f)) % 2 == 0) {
            batch.setColor(Color.RED);
            this.main.draw(batch, pixelPosition, facingRight);
            // Restores the batch tint so later draws are not red.
            batch.setColor(Color.WHITE);
          }
        }
        else if ((mode == Mode.Hurt) && (!hurtTimer.isFinished())) {
          if (((int) (hurtTimer.time * 15.0f)) % 2 == 0) {
            batch.setColor(Color.RED);
            this.main.draw(batch, pixelPosition, facingRight);
            batch.setColor(Color.WHITE);
          }
        }
        else {
          this.main.draw(batch, pixelPosition, facingRight);
        }
      }

      if (mode == Mode.Absorbing) {
        int numRounds = 5;
        // With numRounds 5 this is 10π / numAvailableCoins; for 20 coins each index turns the
        // spiral by π/2 before the ddOffset scaling.
        float angleStep = (float) (2.0f * Math.PI) / numAvailableCoins * numRounds;
        for (int i = this.lastCoin; i <= this.currentCoin; i++) {
          // round runs from 0 toward 4 across the coin indices, so later coins start on a tighter
          // spiral: coin 0 starts 5 * 4 * 1.03 = 20.6 units out and shrinks to 0.6 as its time
          // reaches COIN_TIME.
          float round = i / (float) numAvailableCoins * 4;
          float ddOffset = -(round - numAvailableCoins) / 12.0f;
          float x = position.x + (float) Math.cos(angleStep * ddOffset * i) * 5
              * (3.0f * (1.0f - round / numRounds) + 1) * (1.03f - this.coinTimes[i] / COIN_TIME);
          float y = position.y + (float) Math.sin(angleStep * ddOffset * i) * 5
              * (3.0f * (1.0f - round / numRounds) + 1) * (1.03f - this.coinTimes[i] / COIN_TIME);
          DrawUtils.draw(batch, this.coin, Constants.PIXEL_PER_METER * x - 4.0f, Constants.PIXEL_PER_METER * y - 4.0f);
        }
      }
    }


    @Override
    public void update(float dTime) {
      super.update(dTime);
      // The animation is re-chosen from mode every frame, so mode changes elsewhere show up on the
      // next update.
      this.main.update(dTime);
      if ((mode == Mode.SpawnBlocks) || (mode == Mode.SpawnBlocksTick)) {
        this.main.setAnimation(ANIMATION_ABSORB);
      }
      else if ((mode == Mode.Hurt) || (mode == Mode.Dying)) {
        this.main.setAnimation(ANIMATION_HURT);
      }
      else if (mode == Mode.Absorbing) {
        this.main.setAnimation(ANIMATION_ABSORB);
      }
      else if (mode == Mode.Appearing) {
        this.main.setAnimation(ANIMATION_APPEARING);
      }
      else {
        this.main.setAnimation(ANIMATION_NORMAL);
      }
      this.bounce += dTime;

      if (mode == Mode.Absorbing) {
        for (int i = 0; i <= this.currentCoin; i++) {
          boolean possibleCandidate = false;
          // A coin that had already landed before this frame only updates lastCoin, so each coin
          // adds health exactly once, on the frame it crosses COIN_TIME.
          if (this.coinTimes[i] >= COIN_TIME) {
            this.lastCoin = i;
          }
          else {
            possibleCandidate = true;
          }
          this.coinTimes[i] += dTime;
          if (this.coinTimes[i] > COIN_TIME) {
            // Clamping keeps finished coins at their final radius and keeps the landed test true.
            this.coinTimes[i] = COIN_TIME;
            if (possibleCandidate) {
              int healthBefore = (int) Math.ceil(health * NUM_HP);
              health += 1f / numAvailableCoins * NUM_HP;
              int healthAfter = (int) Math.ceil(health * NUM_HP);
              // The sound plays only when the rounded-up HP value changes, not for every coin.
              if (healthBefore != healthAfter) {
                MusicManager.playSound("coin.ogg", 0.2f, position);
              }
            }
          }
        }

        this.currentCoinTime.update(dTime);
        if (this.currentCoinTime.isFinished()) {
          // Coins launch one per timer period until all uncollected ones are out; after that, mode
          // waits for the newest coin to land before moving on. With a single coin, index 0 is the
          // only one and only the landing check applies.
          if ((this.currentCoin + 1) < (numAvailableCoins - numCollectedCoins)) {
            this.currentCoin++;
            this.currentCoinTime.reset();
          }
          else if (this.coinTimes[this.currentCoin] >= COIN_TIME) {
            mode = Mode.Move;
          }
        }
      }
    }
  }


  private static final int NUM_HP = 7;
  private static final float HOVER_BOUNCE = 1.5f;
  /**
   * Row indices into the representation's sprite sheet.
   */
  private static final int ANIMATION_APPEARING = 4;
  private static final int ANIMATION_ABSORB = 3;
  private static final int ANIMATION_HURT = 2;
  private static final int ANIMATION_NORMAL = 0;

  /**
   * Set only after the Dead phase's timer runs out; it drives isDead, isTriggered and the removal
   * of the IVulnerable contact handler.
   */
  private boolean dead = false;
  private boolean facingRight = true;
  private Mode mode = Mode.Hiding;
  /**
   * Blocks still to spawn in the current round; set to 5 on reaching the centre.
   */
  private int numSpawnBlocks = 0;

  /**
   * hover, spawnBlocks, hurt and circling timers are reset each time their phase ends, while
   * appear, wait, dying and dead timers run only once.
   */
  private final Timer hoverTimer = new Timer(1.0f);
  private final Timer spawnBlocksTimer = new Timer(1.0f);
  private final Timer hurtTimer = new Timer(2.0f);
  private final Timer appearTimer = new Timer(6.0f);
  private final Timer waitTimer = new Timer(2.0f);
  private final Timer dyingTimer = new Timer(5.0f);
  private final Timer deadTimer = new Timer(3.0f);
  private final Timer circlingTimer = new Timer(10.0f);

  /**
   * Home point, 7 left and 3 up from the spawn position, used for movement, block and bat
   * placement, circling and facing.
   */
  private final Vector2 centerPosition = new Vector2();

  /**
   * The live ghost bat, or null; while it is set no new bat is spawned.
   */
  private GhostBat bat = null;

  private final long id;
  private final ParticleManager pm;
  private final int numAvailableCoins;
  private final int numCollectedCoins;
  private final GhostBatSpawner gbs;
  private final DBAppearSpawner es;

  private final HeroHurtContactHandler heroHurt;


  /**
   * Creates a new boss.
   * 
   * @param id
   *          the id of the boss.
   * @param position
   *          the position of the boss.
   * @param numAvailableCoins
   *          the number of available coins in the level.
   * @param numCollectedCoins
   *          the number of already collected coins.
   * @param es
   *          the DBAppearSpawner that can be used to spawn ground.
   * @param gbs
   *          the GhostBatSpawner that can be used to spawn ghost bats.
   * @param simulator
   *          the simulator.
   */
  public Rico2(
      long id,
      Vector2 position,
      int numAvailableCoins,
      int numCollectedCoins,
      DBAppearSpawner es,
      GhostBatSpawner gbs,
      ParticleManager pm,
      Simulator simulator) {
    super(position, 1.0f, 1.2f, simulator);
    this.id = id;
    this.pm = pm;
    this.numAvailableCoins = numAvailableCoins;
    // With Debug.WEAKEN_BOSS every coin counts as collected, so nothing is absorbed and Appearing
    // goes straight to Move.
    this.numCollectedCoins = !Debug.WEAKEN_BOSS ? numCollectedCoins : numAvailableCoins;
    // Built after the coin counts are assigned because the representation sizes its coinTimes
    // array from them.
    this.representation = new RicoRepresentation();
    this.gbs = gbs;
    this.es = es;
    this.facingRight = true;
    this.centerPosition.set(position);
    this.centerPosition.y += 3;
    this.centerPosition.x -= 7;

    Fixture mainSensor =
        createPolygonFixture(this.body, this.size, 80, 0, 2, 3, true);
    // Lets contact handlers identify this boss from the sensor fixture.
    mainSensor.setUserData(this);

    MyContactListener contactListener = simulator.getContactListener();
    this.heroHurt = new HeroHurtContactHandler(mainSensor);
    contactListener.addHandler(this.heroHurt);
    // Any IVulnerable fixture touching the boss sensor gets hurt(99) once the base begin handling
    // has run; the handler is dropped once the boss is dead.
    simulator.getContactListener().addHandler(new FixtureFixtureContactHandler<IVulnerable>(mainSensor, IVulnerable.class) {

      @Override
      public void onBegin(Contact contact, Fixture fixtureA, Fixture fixtureB) {
        super.onBegin(contact, fixtureA, fixtureB);
        e.hurt(99f);
      }


      @Override
      public boolean removeMe() {
        return dead;
      }
    });
  }


  @Override
  protected Body createBody(Vector2 position, Simulator simulator) {
    // Dynamic so that Move can steer the body by setting its linear velocity.
    return createBody(simulator, position, BodyDef.BodyType.DynamicBody, 0, this);
  }


  @Override
  public void destroy(Simulator simulator, boolean silent) {
    super.destroy(simulator, silent);
    if (!silent) {
      MusicManager.playSound("spawnpoint.ogg", 1.0f, this.position);
    }
    // A bat still alive when the boss is destroyed is hurt for 99 and the reference dropped.
    if (this.bat != null) {
      this.bat.hurt(99);
    }
    this.bat = null;
  }


  @Override
  public int getZ() {
    return 5;
  }


  @Override
  public boolean isVisible() {
    return (mode != Mode.Hiding) && (mode != Mode.Waiting) && (mode != Mode.Dead);
  }


  @Override
  public boolean isDead() {
    return this.dead;
  }


  public boolean isFacingRight() {
    return this.facingRight;
  }


  @Override
  public boolean needsFrontDrawing() {
    return true;
  }


  @Override
  public void hurt(float amount) {
    // Damage only lands in the block, bat and hover phases; hits during Hurt itself are ignored,
    // so one 2-second hurt window absorbs a single hit. A bat alive at that moment stays
    // referenced, and the next SpawnGhostBat waits for it instead of spawning another.
    if ((mode == Mode.SpawnBlocks) || (mode == Mode.SpawnBlocksTick) || (mode == Mode.SpawnGhostBat) || (mode == Mode.Hovering)) {
      this.health -= amount;
      mode = Mode.Hurt;
      MusicManager.playSound("rico_hurt.ogg", 1.0f, this.position);
      this.pm.add("ricoHurt", this.position.x, this.position.y);
    }
  }


  @Override
  public void serialize(IDocumentWrapper document, IElementWrapper appendTo) {
    // Only position and id are written; mode, health and coin progress are rebuilt from parse
    // arguments.
    IElementWrapper element = document.createElement("rico2");
    element.setAttribute("position", XMLUtils.serializeVector(this.position));
    element.setAttribute("id", XMLUtils.serializeLong(this.id));
    appendTo.appendChild(element);
  }


  @Override
  public void update(float dTime) {
    super.update(dTime);

    // Checked before the mode branch, so the Dying branch runs in the same frame health drops to
    // zero or below.
    if ((this.health <= 0) && (mode != Mode.Dead)) {
      mode = Mode.Dying;
    }

    if (mode == Mode.Hovering) {
      if (this.hoverTimer.isFinished()) {
        mode = Mode.Move;
        this.hoverTimer.reset();
      }
      else {
        this.hoverTimer.update(dTime);
      }
    }
    else if (mode == Mode.Move) {
      // Velocity equals the remaining offset, so speed falls with distance (7 units away moves at
      // 7 units per second); within 0.01 the body is snapped exactly onto the centre and stopped.
      if (this.position.epsilonEquals(this.centerPosition, 0.01f)) {
        mode = Mode.SpawnBlocksTick;
        this.numSpawnBlocks = 5;
        this.body.setTransform(this.centerPosition.x, this.centerPosition.y, 0);
        this.body.setLinearVelocity(0, 0);
      }
      else {
        this.body.setLinearVelocity(this.centerPosition.x - this.position.x, this.centerPosition.y - this.position.y);
      }
    }
    else if (mode == Mode.SpawnBlocksTick) {
      // x is uniform within 6 units of the centre and y is 1.2 below it; ceil(random * 2) makes
      // the block 1 or 2 wide.
      float sx = this.centerPosition.x + (float) Math.random() * 12 - 6;
      float sy = this.centerPosition.y - 1.2f;
      float size = (float) Math.ceil(Math.random() * 2);
      this.es.spawn(new Vector2(sx, sy), new Vector2(size, 1));
      this.numSpawnBlocks--;
      // One block per tick, then a 1-second wait, so five blocks take about five seconds.
      mode = Mode.SpawnBlocks;
    }
    else if (mode == Mode.SpawnBlocks) {
      if (this.spawnBlocksTimer.isFinished()) {
        if (this.numSpawnBlocks <= 0) {
          mode = Mode.SpawnGhostBat;
        }
        else {
          mode = Mode.SpawnBlocksTick;
        }
        this.spawnBlocksTimer.reset();
      }
      else {
        this.spawnBlocksTimer.update(dTime);
      }
    }
    else if (mode == Mode.SpawnGhostBat) {
      if (this.bat == null) {
        Vector2 spawnLeft = new Vector2(this.centerPosition.x - 6, this.centerPosition.y - 1);
        Vector2 spawnRight = new Vector2(this.centerPosition.x + 6, this.centerPosition.y - 1);
        // The two corners sit 6 units either side of the centre, 1 below it, and their order is
        // swapped with equal odds.
        if (Math.random() < 0.5) {
          this.bat = this.gbs.spawn(spawnLeft, spawnRight);
        }
        else {
          this.bat = this.gbs.spawn(spawnRight, spawnLeft);
        }
      }
      else if (this.bat.isDead()) {
        this.bat = null;
        mode = Mode.Hovering;
      }
    }
    else if (mode == Mode.Hurt) {
      // The boss is held still for the hurt period, then spawnBlocksTimer is also reset so the
      // next block round starts with a full wait.
      this.body.setLinearVelocity(0, 0);
      if (this.hurtTimer.isFinished()) {
        mode = Mode.Circling;
        this.circlingTimer.reset();
        this.hurtTimer.reset();
        this.spawnBlocksTimer.reset();
      }
      else {
        this.hurtTimer.update(dTime);
      }
    }
    else if (mode == Mode.Appearing) {
      if (this.appearTimer.isFinished()) {
        // Absorbing only happens if uncollected coins remain; otherwise the boss goes directly to
        // the move-and-spawn loop.
        if ((this.numAvailableCoins - this.numCollectedCoins) > 0) {
          mode = Mode.Absorbing;
        }
        else {
          mode = Mode.Move;
        }
      }
      else {
        this.appearTimer.update(dTime);
      }
    }
    else if (mode == Mode.Waiting) {
      if (this.waitTimer.isFinished()) {
        mode = Mode.Appearing;
        MusicManager.playSound("rico_appear.ogg", 0.3f, this.position);
      }
      else {
        this.waitTimer.update(dTime);
      }
    }
    else if (mode == Mode.Dying) {
      this.body.setLinearVelocity(0, 0);
      if (this.dyingTimer.isFinished()) {
        mode = Mode.Dead;
        this.pm.add("ricoDie", this.position.x, this.position.y);
        MusicManager.playSound("rico_hurt.ogg", 1.0f, this.position);
      }
      else {
        float oldTime = this.dyingTimer.time;
        this.dyingTimer.update(dTime);
        // round(2t) changes whenever t crosses 0.25 + 0.5k, so over the 5-second dying timer a
        // burst and sound play about every half second.
        if (Math.round(2 * oldTime) != Math.round(this.dyingTimer.time * 2)) {
          this.pm.add("ricoHurt", this.position.x, this.position.y);
          MusicManager.playSound("rico_hurt.ogg", 1.0f, this.position);
        }
      }
    }
    else if (mode == Mode.Dead) {
      if (this.deadTimer.isFinished()) {
        // Stays invisible for the dead timer before reporting dead, giving the death effect time
        // to play.
        this.dead = true;
      }
      else {
        this.deadTimer.update(dTime);
      }
    }
    else if (mode == Mode.Circling) {
      if (this.circlingTimer.isFinished()) {
        mode = Mode.Move;
      }
      else {
        // Each unit of percentageFinished adds two full turns, starting at π/2; at zero the point
        // is (cx, cy), the top of an ellipse 15 wide and 10 tall centred 5 below centerPosition.
        // The body is placed by setTransform rather than velocity.
        float dir = this.circlingTimer.percentageFinished() * 2 * (float) Math.PI * 2 + (float) Math.PI / 2;

        float length = 5;

        this.body.setTransform(
          (float) Math.cos(dir) * length * 1.5f + this.centerPosition.x,
          (float) Math.sin(dir) * length + (this.centerPosition.y - length),
          0);
        this.circlingTimer.update(dTime);
      }
    }

    // Facing follows which side of the centre the boss is on, with the centre itself counting as
    // right.
    this.facingRight = this.position.x >= this.centerPosition.x;
    // The hero-hurt handler's timing stops once the boss is dead.
    if (mode != Mode.Dead) {
      this.heroHurt.update(dTime);
    }
  }


  /**
   * Parses a boss from an XML element.
   * 
   * @param atts
   *          the XML element.
   * @param numAvailableCoins
   *          the number of available coins for this boss.
   * @param numCoins
   *          the number of collected coins for this boss.
   * @param es
   *          the DBAppearSpawner used for spawning ground.
   * @param gbs
   *          the GhostBatSpawner that can be used to spawn ghost bats.
   * @param simulator
   *          the simulator.
   * @return the parsed boss.
   */
  public static Rico2 parse(
      IAttributesWrapper atts,
      int numAvailableCoins,
      int numCoins,
      DBAppearSpawner es,
      GhostBatSpawner gbs,
      ParticleManager pm,
      Simulator simulator) {
    Vector2 position = XMLUtils.parseVector(atts, "position", true);
    // position is required; id defaults to 0 when absent.
    long id = XMLUtils.parseLong(atts, "id", true, 0L);
    return new Rico2(id, position, numAvailableCoins, numCoins, es, gbs, pm, simulator);
  }


  @Override
  public void trigger() {
    // Sets Waiting from any mode; since waitTimer and appearTimer are never reset, a later trigger
    // passes through both phases within a frame each.
    this.mode = Mode.Waiting;
  }


  @Override
  public boolean isTriggered() {
    // Reports the full death, so whatever listens for this trigger fires once the boss is dead.
    return this.dead;
  }


  @Override
  public long getID() {
    return this.id;
  }
}
