/*
 * Boss driven by timed modes. trigger moves it from Hiding to Waiting and then Appearing. Next
 * comes an optional Absorbing phase that refills health from coins the hero did not collect,
 * followed by a Hovering, MoveArc and Throw loop that spawns bounce balls aimed at the hero.
 * update advances every mode except Absorbing, whose coin animation and exit live in
 * RicoRepresentation.update. Health at or below zero forces Dying, then Dead, and finally sets the
 * dead flag that isTriggered reports. A sensor fixture with a HeroHurtContactHandler hurts the
 * hero on contact.
 */
package entities.enemies.rico;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Fixture;

import entities.Entity;
import entities.trigger.ITrigger;
import entities.trigger.ITriggerable;

import music.MusicManager;

import particles.ParticleManager;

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

public class Rico1 extends Boss implements ITrigger,ITriggerable{
    public interface BounceBallSpawner {
        void spawn(Vector2 position, float angle);
    }

    private enum Mode {
        Appearing,
        Absorbing,
        Hovering,
        MoveArc,
        Throw,
        Hurt,
        Hiding,
        Waiting,
        Dying,
        Dead
    }

    private boolean dead = false;
    private boolean facingRight = true;
    /**
     * Starts hidden and invisible; only trigger begins the sequence.
     */
    private Mode mode = Mode.Hiding;
    private final Vector2 tPosition = new Vector2();
    private final Timer hoverTimer = new Timer(1);
    private final Timer throwTimer = new Timer(1);
    private final Timer hurtTimer = new Timer(2);
    private final Timer appearTimer = new Timer(6);
    private final Timer waitTimer = new Timer(2);
    private final Timer dyingTimer = new Timer(5);
    private final Timer deadTimer = new Timer(3);
    private final Vector2 centerPosition = new Vector2();
    private final long id;
    private final ParticleManager pm;
    private final int numAvailableCoins;
    private final int numCollectedCoins;
    private final BounceBallSpawner bbs;
    private final HeroLocator hl;

    private final HeroHurtContactHandler heroHurt ;

    public Rico1(long id, Vector2 position, int numAvailableCoins, int numCollectedCoins, BounceBallSpawner bbs, HeroLocator hl, ParticleManager pm, Simulator s) {
        super(position, 1, 1.2f, s);
        this.id = id;
        this.pm = pm;
        this.numAvailableCoins = numAvailableCoins;
        // With Debug.WEAKEN_BOSS no coin counts as missing, so Absorbing is skipped and the
        // representation's coin array is empty.
        this.numCollectedCoins = Debug.WEAKEN_BOSS ? numAvailableCoins : numCollectedCoins;
        representation = new RicoRepresentation();
        this.bbs = bbs;
        this.hl = hl;
        facingRight = true;
        // Center of the hover arc, 3 units left of and below the spawn point; it also decides
        // which way the boss faces.
        centerPosition.set(position);
        centerPosition.y-=3;
        centerPosition.x-=3;
        createPolygonFixture(this.body, size, 80,0, 2, 4, false); //Create dynamic fixture

        Fixture mainSensor = createPolygonFixture(this.body, size, 80,0, 2, 3, true);
        MyContactListener contactListener = s.getContactListener();
        // Hurts the hero while touching the sensor; update calls its update at the end of every
        // frame.
        heroHurt = new HeroHurtContactHandler(mainSensor);
        contactListener.addHandler(heroHurt);

    }

    @Override
    protected Body createBody(Vector2 position, Simulator s) {
        return createBody(s, position, BodyDef.BodyType.DynamicBody, 0,this);
    }

    @Override
    public void destroy(Simulator s, boolean silent) {
        super.destroy(s, silent);
        if(!silent) {
            MusicManager.playSound("spawnpoint.ogg", 1, position);
        }
    }

    @Override
    public int getZ() {
        return 5;
    }

    @Override
    public boolean isVisible() {
        return mode!=Mode.Hiding && mode!=Mode.Waiting && mode!=Mode.Dead;
    }

    @Override
    public boolean isDead() {
        return dead;
    }

    public boolean isFacingRight() {
        return facingRight;
    }

    public void hurt(int amount) {
        // Ignored while already Hurt, which gives two seconds without damage until hurtTimer ends.
        // A hit in any other mode, even Dying, switches to Hurt.
        if(mode != Mode.Hurt) {
            health -= amount;
            mode = Mode.Hurt;
            MusicManager.playSound("rico_hurt.ogg", 1, position);
            pm.add("ricoHurt", position.x,position.y);
        }
    }

    @Override
    public void serialize(IDocumentWrapper d, IElementWrapper appendTo) {
        // Only position and id are written; coin counts and collaborators come back through the
        // parse arguments.
        IElementWrapper element = d.createElement("rico1");
        element.setAttribute("position", XMLUtils.serializeVector(position));
        element.setAttribute("id", XMLUtils.serializeLong(id));
        appendTo.appendChild(element);
    }

    @Override
    public void update(float dTime) {
        super.update(dTime);
        // Checked before the mode branches, so a hit that brings health to zero while Hurt becomes
        // Dying on the next update.
        if(health<=0 && mode!=Mode.Dead) mode = Mode.Dying;
        if(mode == Mode.Hovering) {
            if(hoverTimer.isFinished()) {
                // A random angle in 0..π picks a point on the upper half circle of radius 6 around
                // centerPosition.
                float dir = (float)(Math.random()*Math.PI);
                tPosition.set(centerPosition.x + (float)Math.cos(dir)*6,centerPosition.y + (float)Math.sin(dir)*6);
                mode = Mode.MoveArc;
                hoverTimer.reset();
            }
            else {
                hoverTimer.update(dTime);
            }
        }
        else if(mode == Mode.MoveArc) {
            if(position.epsilonEquals(tPosition, 0.3f)) {
                mode = Mode.Throw;
            }
            else {
                // Velocity equals the remaining offset, so the boss slows as it nears the target.
                // It switches to Throw once within 0.3 units on both axes.
                body.setLinearVelocity(tPosition.x-position.x, tPosition.y-position.y);
            }
        }
        else if(mode == Mode.Throw) {
            if(throwTimer.isFinished()) {
                Vector2 hp = hl.locate();
                float dir = (float)Math.atan2(hp.y-position.y, hp.x-position.x);
                // The ball spawns one unit above the boss, aimed along the angle to the hero.
                bbs.spawn(new Vector2(position.x, position.y+1), dir);
                mode = Mode.Hovering;
                throwTimer.reset();
            }
            else {
                throwTimer.update(dTime);
            }
        }
        else if(mode == Mode.Hurt) {
            body.setLinearVelocity(0,0);
            if(hurtTimer.isFinished()) {
                mode = Mode.Hovering;
                hurtTimer.reset();
                // throwTimer is reset too, so a throw interrupted by a hit waits a full second
                // again.
                throwTimer.reset();
            }
            else {
                hurtTimer.update(dTime);
            }
        }
        else if(mode == Mode.Appearing) {
            // Absorbing is entered only when some coins are missing; the representation ends that
            // mode.
            if(appearTimer.isFinished()) {
                //Start reading in coins
                if(numAvailableCoins-numCollectedCoins>0)
                    mode = Mode.Absorbing;
                else mode = Mode.Hovering;
            }
            else {
                appearTimer.update(dTime);
            }
        }
        else if(mode == Mode.Waiting) {
            if(waitTimer.isFinished()) {
                mode = Mode.Appearing;
                MusicManager.playSound("rico_appear.ogg", 0.3f, position);
            }
            else {
                waitTimer.update(dTime);
            }
        }
        else if(mode == Mode.Dying) {
            body.setLinearVelocity(0,0);
            if(dyingTimer.isFinished()) {
                mode = Mode.Dead;
                pm.add("ricoDie", position.x,position.y);
                MusicManager.playSound("rico_hurt.ogg", 1, position);
            }
            else {
                float oldTime = dyingTimer.time;
                dyingTimer.update(dTime);
                // round(time*2) changes as time crosses 0.25, 0.75, 1.25 and so on, so a hurt
                // effect and sound fire about every half second while dying.
                if(Math.round(oldTime*2) != Math.round(dyingTimer.time*2)) {
                    pm.add("ricoHurt", position.x,position.y);
                    MusicManager.playSound("rico_hurt.ogg", 1, position);
                }
            }
        }

        else if(mode == Mode.Dead) {
            if(deadTimer.isFinished()) {
                dead = true;
            }
            else {
                deadTimer.update(dTime);
            }
        }
        // Faces right whenever at or right of centerPosition.x.
        facingRight = (position.x>=centerPosition.x);

        heroHurt.update(dTime);
    }

    public static Rico1 parse(IAttributesWrapper atts, int numAvailableCoins, int numCoins,  BounceBallSpawner bbs, HeroLocator hl, ParticleManager pm, Simulator s) {
        Vector2 position = XMLUtils.parseVector(atts, "position", true);
        // id defaults to 0 when absent; position is required.
        long id = XMLUtils.parseLong(atts, "id", true, 0);
        return new Rico1(id, position, numAvailableCoins, numCoins, bbs, hl, pm, s);
    }

    private class RicoRepresentation extends Representation {
        private float bounce = 0;
        /**
         * One flight time per missing coin, so valid indices run up to numAvailableCoins minus
         * numCollectedCoins minus one.
         */
        private final float[] coinTimes = new float[numAvailableCoins-numCollectedCoins];
        private final float COIN_TIME = 1.6f;
        private final TextureRegion coin;
        private int currentCoin = 0;
        private int lastCoin = 0;
        private final Timer currentCoinTime = new Timer(0.01f);
        private final SpriteSheet main = new SpriteSheet("entities", "rico", 5, new int[]{1,4,1,1,4}, new float[]{1,0.25f,1,1,0.4f}, new boolean[]{true,true,true,true,false}, 16,32);

        private RicoRepresentation() {
            TextureRegion region = TextureLoader.loadPacked("entities", "coin");
            coin = new TextureRegion(region, 0, 0, 8, 8);
        }

        @Override
        public void draw(SpriteBatch sb) {
            super.draw(sb);
            if(mode != Mode.Hiding && mode!=Mode.Waiting && mode!=Mode.Dead) {
                // The vertical offset bobs by ±1.5 around 9, driven by cos(2·bounce).
                Vector2 pp = getPixelPositionTMP(Rico1.this.position, 0, 1+(float)Math.cos(bounce*2)*1.5f +8, false);
                if(mode == Mode.Dying && !dyingTimer.isFinished()) {
                    // Blinks by drawing red on even 1/15-second steps and skipping odd ones; for
                    // example, time 0.1 gives step 1, so nothing is drawn.
                    if( ((int)(dyingTimer.time*15))%2 == 0) {
                        sb.setColor(Color.RED);
                        main.draw(sb, pp, facingRight);
                        sb.setColor(Color.WHITE);
                    }
                }
                else if(mode == Mode.Hurt && !hurtTimer.isFinished()) {
                    if( ((int)(hurtTimer.time*15))%2 == 0) {
                        sb.setColor(Color.RED);
                        main.draw(sb, pp, facingRight);
                        sb.setColor(Color.WHITE);
                    }
                }
                else {
                    main.draw(sb,pp, facingRight);
                }
            }
            if(mode==Mode.Absorbing) {
                int numRounds = 5;
                // Coin i sits at an angle that grows with i. Its radius is 5*((1-round/5)*3+1),
                // scaled by 1.03 minus its flight fraction, so it flies inward to 3% of where it
                // started. Example: with 10 available coins, i=5 gives round 2 and base radius 14,
                // so the coin starts at 14.42 units and ends at 0.42.
                float dd = MathUtils.PI2/numAvailableCoins*numRounds;
                //For each available coin, calculate its position in the ring
                for(int i = lastCoin; i<=currentCoin; i++) {
                    float round = (float)i/numAvailableCoins*4;
                    float ddOffset = -(round-numAvailableCoins)/12f;

                    float x = position.x+(float)Math.cos(dd*ddOffset*i)*5*((1-round/numRounds)*3 +1)*(1.03f-coinTimes[i]/COIN_TIME);
                    float y = position.y+(float)Math.sin(dd*ddOffset*i)*5*((1-round/numRounds)*3 + 1)*(1.03f-coinTimes[i]/COIN_TIME);
                    DrawUtils.draw(sb, coin, x*Constants.PIXEL_PER_METER-4, y*Constants.PIXEL_PER_METER-4);
                }
            }
        }

        @Override
        public void update(float dTime) {
            super.update(dTime);
            main.update(dTime);
            if(mode == Mode.Throw) {
                main.setAnimation(1);
            }
            else if(mode == Mode.Hurt || mode == Mode.Dying) {
                main.setAnimation(2);
            }
            else if(mode == Mode.Absorbing) {
                main.setAnimation(3);
            }
            else if(mode == Mode.Appearing) {
                main.setAnimation(4);
            }
            else {
                main.setAnimation(0);
            }
            bounce+= dTime;
            //Make sure all coins are animated
            if(mode==Mode.Absorbing) {
                for(int i = 0; i<=currentCoin; i++) {
                    boolean possibleCandidate = false;
                    // lastCoin ends up as the highest index that has already arrived.
                    // possibleCandidate marks a coin still in flight this frame, so each coin adds
                    // health exactly once, on the frame it passes COIN_TIME.
                    if(coinTimes[i]>=COIN_TIME) lastCoin = i;
                    else possibleCandidate = true;
                    coinTimes[i]+=dTime;
                    if(coinTimes[i]>COIN_TIME) {
                        coinTimes[i] = COIN_TIME;
                        if(possibleCandidate) {
                            // Each coin adds 7/numAvailableCoins to health; the coin sound plays
                            // only when ceil(health*7) changes, not for every coin.
                            int h1 = (int)Math.ceil(health*7);
                            health += 1f/numAvailableCoins*7;
                            int h2 = (int)Math.ceil(health*7);
                            if(h1 != h2) {
                                MusicManager.playSound("coin.ogg", 0.2f, position);
                            }
                        }
                    }
                }
                currentCoinTime.update(dTime);
                // A new coin launches every 0.01 seconds, at most one per update. After the last
                // launch, Absorbing ends once that coin has arrived; every earlier coin started
                // sooner, so all of them have arrived too.
                if(currentCoinTime.isFinished()) {
                    if(currentCoin+1 < numAvailableCoins-numCollectedCoins) {
                        currentCoin++;
                        currentCoinTime.reset();
                    }
                    else if (coinTimes[currentCoin] >= COIN_TIME){
                        mode = Mode.Hovering;
                    }

                }
            }
        }
    }

    @Override
    public void trigger() {
        // Starts the two-second wait before Appearing.
        mode = Mode.Waiting;
    }

    @Override
    public boolean isTriggered() {
        // Returns true only after the three seconds of the Dead mode, so trigger users see the
        // boss as defeated only then.
        return dead;
    }

    @Override
    public long getID() {
        return id;
    }
}
