/*
 * Runs a boss fight as a state machine over Mode, advanced once per frame by update(). trigger()
 * starts the sequence Waiting, Appearing, then Absorbing (only if coins are left uncollected),
 * CreatingShield, MoveToStart, SpawnHomingMissiles and WaitForMissiles. While the shield is up the
 * missile wave repeats; once shatterShield() has dropped it, the boss throws volleys of three
 * bouncing balls and evades between them. hurt() lands only when unshielded, and each hit goes
 * through Hurting back to CreatingShield. The inner representation reads mode, health and timers
 * to draw, but it also advances Absorbing itself, adding health and switching mode.
 */
package entities.enemies.rico;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Filter;
import com.badlogic.gdx.physics.box2d.Fixture;

import entities.Entity;
import entities.enemies.IVulnerable;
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

public class Rico4 extends Boss implements ITrigger, ITriggerable, IVulnerable
{
	/**
	 * Set only after Dead mode's deadTimer runs out; isDead and isTriggered both report it.
	 */
	private boolean dead = false;
	private boolean facingRight = true;

	private enum Mode
	{
		Appearing,
		Absorbing,
		WaitForMissiles,
		Hiding,
		Waiting,
		Dying,
		Dead,
		SpawnHomingMissiles,
		CreatingShield,
		SummoningBall,
		ThrowingBall,
		EvadeBalls,
		Hurting,
		MoveToStart,
	}

	/**
	 * update has no branch for Hiding, so the boss stays idle and invisible until trigger() sets
	 * Waiting.
	 */
	private Mode mode = Mode.Hiding;

	/**
	 * These timers advance only in SpawnHomingMissiles, and their durations of 3, 4 and 5 stagger
	 * the spawns; each delegate fills its slot only while it is empty. Each spawn gets a copy of
	 * the spawn point rather than the field itself.
	 */
	private final Timer spawnHomingMissileTimer1 = new Timer(3, new Timer.Delegate() {
		@Override
		public void fire(Timer timer) {
			if (hb1 == null)
			{
				hb1 = hbs.spawn(new Vector2(msp1));
				
				MusicManager.playSound("enemy_hurt.ogg", 0.6f, position);				
			}
		}
	});
	private final Timer spawnHomingMissileTimer2 = new Timer(4, new Timer.Delegate() {
		@Override
		public void fire(Timer timer) {
			if (hb2 == null)
			{
				hb2 = hbs.spawn(new Vector2(msp2));
				
				MusicManager.playSound("enemy_hurt.ogg", 0.6f, position);
			}
		}
	});
	private final Timer spawnHomingMissileTimer3 = new Timer(5, new Timer.Delegate() {
		@Override
		public void fire(Timer timer) {
			if (hb3 == null)
			{
				hb3 = hbs.spawn(new Vector2(msp3));
				
				MusicManager.playSound("enemy_hurt.ogg", 0.6f, position);
				
				// Only the third and longest timer ends the spawning phase.
				mode = Mode.WaitForMissiles;
			}
		}
	});
	
	/**
	 * Serves as the invulnerability window in hurt() and as the length of the Hurting stagger; it
	 * ticks in every mode at the end of update.
	 */
	private final Timer hurtTimer = new Timer(4);
	private final Timer appearTimer = new Timer(6);
	private final Timer waitTimer = new Timer(2);
	private final Timer dyingTimer = new Timer(5);
	private final Timer deadTimer = new Timer(3);
	private final Timer createShieldTimer = new Timer(1);
	private final Timer summonBallTimer = new Timer(1);
	private final Timer throwBallTimer = new Timer(0.4f);
	
	/**
	 * Sits 6 left of and 6 below the spawn point; it is the pivot for evade targets and for
	 * facing.
	 */
	private final Vector2 centerPosition = new Vector2();
	private final Vector2 startPosition = new Vector2();
	/**
	 * All three missile spawn points are set to the same spot, 20 left of and 2 below the spawn
	 * point.
	 */
	private final Vector2 msp1 = new Vector2(), msp2 = new Vector2(), msp3 = new Vector2();
	
	/**
	 * Counts the balls in the current volley; after the third, the boss evades and the count
	 * restarts.
	 */
	private int thrownBalls = 0;
	
	/**
	 * A null slot is free; WaitForMissiles moves on only when each slot is null or holds a dead
	 * missile.
	 */
	private HomingMissile hb1 = null, hb2 = null, hb3 = null;
	
	private final Vector2 tPosition = new Vector2();
	
	/**
	 * Returns the spawned missile so the boss can poll whether it has died.
	 */
	public interface HomingMissileSpawner
	{
		public HomingMissile spawn(Vector2 spawnPosition);
	}
	
	/**
	 * The direction is an angle in radians, computed by atan2 in update.
	 */
	public interface BounceBallSpawner
	{
		public void spawn(Vector2 spawnPosition, float initialWalkDirection);
	}

	/**
	 * Blocks all damage in hurt(); createShield and shatterShield toggle it together with the
	 * shield sensor's collision filter.
	 */
	private boolean hasShield = false;
	
	private final long id;
	private final ParticleManager pm;
	private final BounceBallSpawner bbs;
	private final Boss.HeroLocator hl;
	private final int numAvailableCoins;
	private final int numCollectedCoins;
	private final HomingMissileSpawner hbs;
	private final Fixture shieldSensor;
	private final HeroHurtContactHandler heroHurt;
	
	public Rico4(long id, Vector2 position, int numAvailableCoins, int numCollectedCoins, HomingMissileSpawner hbs, BounceBallSpawner bbs, Boss.HeroLocator hl, ParticleManager pm, Simulator s)
	{
		super(position, 2, 2, s);
		
		this.id = id;
		this.pm = pm;
		this.bbs = bbs;
		this.hl = hl;
		this.numAvailableCoins = numAvailableCoins;
		// Clamping keeps numAvailableCoins - numCollectedCoins from going negative, because that
		// difference sizes the coin array. With 10 available and 14 collected, the value is
		// clamped to 10 and nothing is absorbed. WEAKEN_BOSS forces the same zero, so Appearing
		// goes straight to CreatingShield.
		this.numCollectedCoins = !Debug.WEAKEN_BOSS ? Math.min(numCollectedCoins, numAvailableCoins) : numAvailableCoins;
		
		// This must come after the coin counts are assigned, because the representation sizes its
		// coinTimes array from them when it is built.
		representation = new RicoRepresentation();
		this.hbs = hbs;
		this.facingRight = true;
		
		centerPosition.set(position.x - 6, position.y - 6);
		msp1.set(position.x - 20, position.y - 2);
		msp3.set(position.x - 20, position.y - 2);
		msp2.set(position.x - 20, position.y - 2);
		startPosition.set(position.x, position.y + 2);
		
		// This sensor is the part that hurts the hero on contact; update ticks its handler every
		// frame until Dead.
		Fixture mainSensor = createPolygonFixture(body, new Vector2(1, 1.2f), 80, 0, 2, 3, true);
		
		this.shieldSensor = createCircleFixture(body, 1.2f, 80, 0, 0, 0, true);
		this.shieldSensor.setUserData(this);
		
		MyContactListener contactListener = s.getContactListener();
		heroHurt = new HeroHurtContactHandler(mainSensor);
		contactListener.addHandler(heroHurt);
	}
	
	@Override
	protected Body createBody(Vector2 position, Simulator s)
	{
		return createBody(s, position, BodyDef.BodyType.DynamicBody, 0, this);
	}

	@Override
	public void destroy(Simulator s, boolean silent)
	{
		super.destroy(s, silent);
		
		// Plays the sound unless silent is true.
		if (!silent) MusicManager.playSound("spawnpoint.ogg", 1f, position);
	}
	
	@Override
	public int getZ()
	{
		return 5;
	}

	@Override
	public boolean isVisible()
	{
		// Matches the condition under which the representation draws the sprite.
		return mode != Mode.Hiding && mode != Mode.Waiting && mode != Mode.Dead;
	}
	
	@Override
	public boolean isDead()
	{
		return dead;
	}
	
	public boolean isFacingRight()
	{
		return facingRight;
	}
	
	@Override
	public void hurt(float amount)
	{
		// Damage is ignored while shielded and for 4 s after a hit, since hurtTimer counts down
		// once every frame in update().
		if (!hasShield && hurtTimer.isFinished())
		{
			health -= amount;
			hurtTimer.reset();
			
			MusicManager.playSound("rico_hurt.ogg", 1f, position);
			pm.add("ricoHurt", position.x, position.y);
			
			mode = Mode.Hurting;
		}
	}
	
	@Override
	public void serialize(IDocumentWrapper d, IElementWrapper appendTo)
	{
		IElementWrapper e = d.createElement("rico4");
		
		e.setAttribute("position", XMLUtils.serializeVector(position));
		e.setAttribute("id", XMLUtils.serializeLong(id));
		
		appendTo.appendChild(e);
	}

	@Override
	public void update(float dTime)
	{
		super.update(dTime);
		
		// Runs before the mode dispatch, so a killing hit overrides Hurting or any other mode on
		// the same frame. It also keeps Dying from being reset once it has started.
		if (health <= 0 && mode != Mode.Dead) mode = Mode.Dying;
		
		if (mode == Mode.WaitForMissiles)
		{
			if ((hb1 == null || (hb1 != null && hb1.isDead())) && (hb2 == null || (hb2 != null && hb2.isDead())) && (hb3 == null || (hb3 != null && hb3.isDead())))
			{
				// While shielded the missile wave simply repeats; only a shattered shield leads to
				// the ball phase.
				if (hasShield) mode = Mode.SpawnHomingMissiles;
				else
				{
					mode = Mode.SummoningBall;
					thrownBalls = 0;
				}
				
				// Clearing the slots matters because the spawn delegates skip any slot that is not
				// null.
				spawnHomingMissileTimer1.reset();
				spawnHomingMissileTimer2.reset();
				spawnHomingMissileTimer3.reset();
				hb1 = hb2 = hb3 = null;
			}
		}
		else if (mode == Mode.SpawnHomingMissiles)
		{
			// Each delegate runs when its timer finishes; the third one moves the boss to
			// WaitForMissiles.
			spawnHomingMissileTimer1.update(dTime);
			spawnHomingMissileTimer2.update(dTime);
			spawnHomingMissileTimer3.update(dTime);
			
			// stop
			body.setLinearVelocity(0, 0);
		}
		else if (mode == Mode.ThrowingBall)
		{
			// ThrowingBall is a short pause after each summon, before the next ball or the evade.
			if (throwBallTimer.isFinished())
			{
				// If the boss has thrown three balls, evade them, otherwise
				// summon another ball
				if (thrownBalls >= 3)
				{
					mode = Mode.EvadeBalls;
					
					thrownBalls = 0;

					// Math.random() lies in [0, 1), so the angle lies in [π/3, 2π/3). The target
					// is therefore on an upper arc 8 units from centerPosition; for example, π/2
					// gives centerPosition + (0, 8).
					float moveDir = (float)(Math.random() * Math.PI / 3 + Math.PI / 3);
					tPosition.set(
							centerPosition.x + (float)Math.cos(moveDir) * 8,
							centerPosition.y + (float)Math.sin(moveDir) * 8
							);
				}
				else mode = Mode.SummoningBall;
				
				throwBallTimer.reset();
			}
			else throwBallTimer.update(dTime);
		}
		else if (mode == Mode.SummoningBall)
		{
			if (summonBallTimer.isFinished())
			{
				// Summon a ball aimed at the hero
				Vector2 hp = hl.locate();
				// Angle in radians from the boss to the hero; a hero level with the boss and to
				// its left gives π. The ball spawns 1 unit above the boss.
				float dir = (float)Math.atan2(hp.y - position.y, hp.x - position.x);
				bbs.spawn(new Vector2(position.x, position.y + 1), dir);
				
				thrownBalls++;
				
				mode = Mode.ThrowingBall;
				summonBallTimer.reset();
			}
			else summonBallTimer.update(dTime);
		}
		else if (mode == Mode.Hurting)
		{
			// Once the stagger ends, the boss re-shields.
			if (hurtTimer.isFinished()) mode = Mode.CreatingShield;
		}
		else if (mode == Mode.EvadeBalls)
		{
			// epsilonEquals compares each axis within 0.3. The velocity equals the remaining
			// offset, so the boss slows as it closes in.
			if (position.epsilonEquals(tPosition, 0.3f)) mode = Mode.SummoningBall;
			else body.setLinearVelocity(tPosition.x - position.x, tPosition.y - position.y);
		}
		else if (mode == Mode.Appearing)
		{
			if (appearTimer.isFinished())
			{
				// Absorbing is advanced by RicoRepresentation.update, not by this method.
				if (numAvailableCoins - numCollectedCoins > 0) mode = Mode.Absorbing;
				else mode = Mode.CreatingShield;
			}
			else appearTimer.update(dTime);
		}
		else if (mode == Mode.Waiting)
		{
			if (waitTimer.isFinished())
			{
				mode = Mode.Appearing;
				
				MusicManager.playSound("rico_appear.ogg", 0.3f, position);
			}
			else waitTimer.update(dTime);
		}
		else if (mode == Mode.CreatingShield)
		{
			if (createShieldTimer.isFinished())
			{
				createShield();
				
				mode = Mode.MoveToStart;
				createShieldTimer.reset();
			}
			else createShieldTimer.update(dTime);
			
			// stop
			body.setLinearVelocity(0, 0);
		}
		else if (mode == Mode.MoveToStart)
		{
			// The boss homes to startPosition, 2 above the spawn point, with velocity proportional
			// to the remaining offset, as in EvadeBalls.
			if (position.epsilonEquals(startPosition, 0.3f)) mode = Mode.SpawnHomingMissiles;
			else body.setLinearVelocity(startPosition.x - position.x, startPosition.y - position.y);
		}
		else if (mode == Mode.Dying)
		{
			body.setLinearVelocity(0, 0);
			
			if (dyingTimer.isFinished())
			{
				mode = Mode.Dead;
				pm.add("ricoDie", position.x, position.y);
				
				MusicManager.playSound("rico_hurt.ogg", 1f, position);
			}
			else 
			{
				// Math.round(time * 2) changes each time time crosses a quarter-second odd
				// multiple, such as 0.25 or 0.75. Round(1.48) = 1 and round(1.52) = 2, so a puff
				// and sound fire every half second of dying.
				float oldTime = dyingTimer.time;
				dyingTimer.update(dTime);
				if (Math.round(oldTime * 2) != Math.round(dyingTimer.time * 2))
				{
					pm.add("ricoHurt", position.x, position.y);
					
					MusicManager.playSound("rico_hurt.ogg", 1f, position);
				}
			}
		}
		else if (mode == Mode.Dead)
		{
			// Setting dead makes isTriggered return true, which is what this boss reports as a
			// trigger.
			if (deadTimer.isFinished()) dead = true;
			else deadTimer.update(dTime);
		}
		
		// The boss faces right when it is at or to the right of centerPosition.
		facingRight = position.x >= centerPosition.x;
		
		// Ticking here, outside the mode branches, lets the invulnerability window expire in any
		// mode.
		hurtTimer.update(dTime);
		
		if (mode != Mode.Dead) heroHurt.update(dTime);
	}
	
	/**
	 * Only position and id come from the attributes, and id defaults to 0; coin counts and
	 * callbacks come from the caller.
	 */
	public static Rico4 parse(IAttributesWrapper atts, int numAvailableCoins, int numCoins, Boss.HeroLocator hl, Rico4.HomingMissileSpawner hbs, Rico4.BounceBallSpawner bbs, ParticleManager pm, Simulator s)
	{
		Vector2 position = XMLUtils.parseVector(atts, "position", true);
		long id = XMLUtils.parseLong(atts, "id", true, 0);
		
		return new Rico4(id, position, numAvailableCoins, numCoins, hbs, bbs, hl, pm, s);
	}

	@Override
	public void trigger()
	{
		// Sets Waiting whatever the current mode is.
		mode = Mode.Waiting;
	}

	@Override
	public boolean isTriggered()
	{
		return dead;
	}

	@Override
	public long getID()
	{
		return id;
	}
	
	/**
	 * Besides drawing, this class writes the outer health and mode during Absorbing.
	 */
	private class RicoRepresentation extends Entity.Representation
	{
		private float bounce = 0;
		
		/**
		 * Seconds each coin takes to fly from its start point into the boss.
		 */
		private static final float COIN_TIME = 1.6f;
		
		/**
		 * One progress entry per uncollected coin; it is empty when none are left, and then
		 * Appearing never enters Absorbing.
		 */
		private final float[] coinTimes = new float[numAvailableCoins - numCollectedCoins];
		/**
		 * currentCoin is the newest released coin, and lastCoin is the highest index that had
		 * already arrived; draw shows coins from lastCoin through currentCoin.
		 */
		private int currentCoin = 0;
		private int lastCoin = 0;
		
		/**
		 * A new coin is released each time this short timer finishes.
		 */
		private final Timer currentCoinTime = new Timer(0.01f);
		
		private final TextureRegion coin;
		private final SpriteSheet main;
		private final TextureRegion shield;
		
		private RicoRepresentation()
		{
			TextureRegion region = TextureLoader.loadPacked("entities", "coin");
			// Uses the top-left 8×8 pixels of the packed coin image.
			coin = new TextureRegion(region, 0, 0, 8, 8);
			
			// Five animations, selected in update: 0 idle, 1 summoning, 2 hurt or dying, 3
			// absorbing, shielding or missile spawning, and 4 appearing, which does not loop.
			int[] frameCounts = new int[] {1, 4, 1, 1, 4};
			float[] frameDurations = new float[] {1, 0.25f, 1, 1, 0.4f};
			boolean[] loops = new boolean[] {true, true, true, true, false};
			
			main = new SpriteSheet("entities", "rico",
					5, frameCounts, frameDurations, loops,
					16, 32);
			shield = TextureLoader.loadPacked("entities", "ricoShield");
		}
		
		@Override
		public void draw(SpriteBatch sb)
		{
			if (mode != Mode.Hiding && mode != Mode.Waiting && mode != Mode.Dead)
			{
				// The vertical offset is 9 + 1.5·cos(2·bounce), so the sprite bobs between 7.5 and
				// 10.5.
				Vector2 pp = getPixelPositionTMP(position, 0, 1 + (float)Math.cos(bounce * 2) * 1.5f + 8, false);
				if (mode == Mode.Dying && !dyingTimer.isFinished())
				{
					// (int)(time * 15) % 2 flips every 1/15 s, so the sprite alternates between
					// red and not drawn. The colour is reset to white so later draws are not
					// tinted.
					if ((int)(dyingTimer.time * 15) % 2 == 0)
					{
						sb.setColor(Color.RED);
						main.draw(sb, pp, facingRight);
						sb.setColor(Color.WHITE);
					}
				}
				else if (mode == Mode.Hurting && !hurtTimer.isFinished())
				{
					if ((int)(hurtTimer.time * 15) % 2 == 0)
					{
						sb.setColor(Color.RED);
						main.draw(sb, pp, facingRight);
						sb.setColor(Color.WHITE);
					}
				}
				else main.draw(sb, pp, facingRight);
				
				// Offsets the shield image from the sprite position so it surrounds the boss.
				if (hasShield) DrawUtils.draw(sb, shield, pp.x - 12, pp.y - 22);
			}
			
			// ABSORBING ONLY
			if (mode == Mode.Absorbing)
			{
				float ddOffset, x, y, round;
	
				int numRounds = 5;
				// Angular step per coin, 2π·5/numAvailableCoins.
				float dd = 2 * (float) Math.PI / numAvailableCoins * numRounds;
				for (int i = lastCoin; i <= currentCoin; i++)
				{
					// round grows from 0 toward 4 over the indices. The radius factor 5·(1 + (1 −
					// round/5)·3) shrinks from 20 at index 0 to 8 at round 4. The final factor
					// falls from 1.03 to 0.03 as coinTimes reaches COIN_TIME, so each coin spirals
					// into the boss.
					round = (i / (float) numAvailableCoins) * 4;
					ddOffset = -(round - numAvailableCoins) / 12;
					x = position.x + (float) Math.cos(dd * ddOffset * i) * 5 * (1 + (1 - (round / numRounds)) * 3) * (1.03f - coinTimes[i] / COIN_TIME);
					y = position.y + (float) Math.sin(dd * ddOffset * i) * 5 * (1 + (1 - (round / numRounds)) * 3) * (1.03f - coinTimes[i] / COIN_TIME);
					
					// Converts metres to pixels; the −4 centres the 8-pixel coin.
					DrawUtils.draw(sb, coin, x * Constants.PIXEL_PER_METER - 4, y * Constants.PIXEL_PER_METER - 4);
				}
			}
		}
		
		@Override
		public void update(float dTime)
		{
			super.update(dTime);
			
			main.update(dTime);
			
			bounce += dTime;
			
			// ANIM
			if (mode == Mode.SummoningBall) main.setAnimation(1);
			else if (((mode == Mode.Absorbing) || (mode == Mode.CreatingShield) || (mode == Mode.SpawnHomingMissiles))) main.setAnimation(3);
			else if (mode == Mode.Appearing) main.setAnimation(4);
			else if ((mode == Mode.Dying) || (mode == Mode.Hurting && !hurtTimer.isFinished())) main.setAnimation(2);
			else main.setAnimation(0);
			
			// ABSORBING ONLY
			if (mode == Mode.Absorbing)
			{
				// possibleCandidate is true only for a coin still in flight before this frame's
				// step. The coin's time is clamped at COIN_TIME, so it grants health exactly once,
				// on the frame it arrives.
				for (int i = 0; i <= currentCoin; i++)
				{
					boolean possibleCandidate = false;
					if (coinTimes[i] >= COIN_TIME) lastCoin = i;
					else possibleCandidate = true;
		
					coinTimes[i] += dTime;
					if (coinTimes[i] > COIN_TIME)
					{
						coinTimes[i] = COIN_TIME;
						
						if (possibleCandidate)
						{
							int h1 = (int) Math.ceil(7 * health);
							// Each coin adds 7/numAvailableCoins health, and the sound plays only
							// when ceil(7·health) steps. With 140 coins, each adds 0.05: health
							// 1.0 to 1.05 takes 7 to 7.35 (ceil 8, sound), and 1.05 to 1.1 takes
							// 7.35 to 7.7 (still 8, silent).
							health += (1f / numAvailableCoins) * 7;
							int h2 = (int) Math.ceil(7 * health);
							
							if (h1 != h2)
							{
								MusicManager.playSound("coin.ogg", 0.2f, position);
							}
						}
					}
				}
	
				currentCoinTime.update(dTime);
				if (currentCoinTime.isFinished())
				{
					// Coins are released until all uncollected ones are out; the phase ends, and
					// the shield begins, once the last coin has arrived.
					if (currentCoin + 1 < numAvailableCoins - numCollectedCoins)
					{
						currentCoin++;
						currentCoinTime.reset();
					}
					else if (coinTimes[currentCoin] >= COIN_TIME) mode = Mode.CreatingShield;
				}
			}
		}
	}

	/**
	 * Category 2 and mask 3 let the shield sensor register contacts. The guard makes repeated
	 * calls do nothing.
	 */
	private void createShield()
	{
		if (!hasShield)
		{			
			hasShield = true;
			
			pm.add("ricoShieldShatter", position.x, position.y);
			
			MusicManager.playSound("enemy_hurt.ogg", 1f, position);
			
			Filter filter = new Filter();
			filter.categoryBits = 2;
			filter.maskBits = 3;
			shieldSensor.setFilterData(filter);
		}
	}
	
	public void shatterShield()
	{
		if (hasShield)
		{			
			hasShield = false;
			
			pm.add("ricoShieldShatter", position.x, position.y);
			
			MusicManager.playSound("destructibleBlock.ogg", 0.9f, position);
			
			Filter filter = new Filter();
			// Box2D fixtures with zero category and mask bits collide with nothing, so the shield
			// sensor goes inert.
			filter.categoryBits = 0;
			filter.maskBits = 0;
			shieldSensor.setFilterData(filter);
		}
	}

	public boolean hasShield()
	{
		return hasShield;
	}
}
