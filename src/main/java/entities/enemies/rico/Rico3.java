/*
 * A boss enemy whose update runs a mode state machine. trigger() moves it from Hiding to Waiting,
 * then Appearing, then Absorbing (only if some coins were not collected, and this adds health),
 * then CreatingShield and RotatingPFs, which triggers the objects from FPQuery. After that it
 * alternates between SpawnHomingBall and Circling around centerPosition. Once shatterShield clears
 * the shield, it stays Vulnerable for a while and can be hurt, then rebuilds the shield. At zero
 * health it goes through Dying and Dead before isDead reports true. The inner representation reads
 * the same mode, timers and coin counts to pick animations and draw.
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

public class Rico3 extends Boss implements ITrigger, ITriggerable, IVulnerable {

	
	/**
	 * Supplies the missile kept in hb; update passes it a fresh copy of centerPosition.
	 */
	public static interface HomingBallSpawner {
		public HomingMissile spawn(Vector2 atPosition);
	}
	
	/**
	 * Returns the objects triggered after RotatingPFs and after a shield shatter; getTrigger
	 * queries it once and caches the result.
	 */
	public static interface FPQuery {
		public ITriggerable[] getFP();
	}
	
	/**
	 * Selects the branch update runs and also drives visibility, animation choice and drawing.
	 */
	private enum Mode {
		Appearing, Absorbing, Hovering, Hiding, Waiting, Dying, Dead, Circling, SpawnHomingBall,
		
		CreatingShield,
		
		RotatingPFs,
		
		Vulnerable
	}
	
	private ITriggerable[] _cache = null;
	
	private boolean dead = false;
	
	private boolean facingRight = true;

	/**
	 * Only trigger() leaves Hiding, by switching to Waiting.
	 */
	private Mode mode = Mode.Hiding;
	/**
	 * Each phase timer is advanced only while its mode is active; appear, wait, dying and dead
	 * timers are never reset, so those phases run once.
	 */
	private final Timer spawnHomingMissileTimer = new Timer(3);
	/**
	 * Advanced every frame at the end of update; while unfinished, hurt ignores damage and the
	 * sprite flashes red.
	 */
	private final Timer hurtTimer = new Timer(4);
	private final Timer appearTimer = new Timer(6);
	private final Timer waitTimer = new Timer(2);
	private final Timer dyingTimer = new Timer(5);
	private final Timer deadTimer = new Timer(3);
	private final Timer createShieldTimer = new Timer(1);
	private final Timer vulnerableTimer = new Timer(4);
	private final Timer rotatingPFsTimer = new Timer(3);
	
	/**
	 * Sits 6 units left of and below the spawn position; it is the circling pivot, the missile
	 * spawn point and the reference for facing.
	 */
	private final Vector2 centerPosition = new Vector2();
	
	/**
	 * Null or dead means a new missile is due.
	 */
	private HomingMissile hb = null;
	
	/**
	 * Set by createShield and cleared by shatterShield; while false, Circling switches to
	 * Vulnerable.
	 */
	private boolean hasShield = false;
	
	private class RicoRepresentation extends Entity.Representation {
		
		/**
		 * Coin flight duration; each coin's entry in coinTimes clamps to it.
		 */
		private static final float COIN_TIME = 1.6f;

		private float bounce = 0;
		
		// coins
		private final float[] coinTimes = new float[numAvailableCoins - numCollectedCoins];
		/**
		 * currentCoin is the newest coin spawned; lastCoin is the latest coin that had already
		 * landed, and drawing starts from it.
		 */
		private int currentCoin = 0;
		private int lastCoin = 0;
		/**
		 * Each time this finishes, the next coin is released.
		 */
		private final Timer currentCoinTime = new Timer(0.01f);
		
		private final TextureRegion coin;
		
		private final SpriteSheet main;
		
		private final TextureRegion shield;
		
		private RicoRepresentation() {
			TextureRegion region = TextureLoader.loadPacked("entities", "coin");
			coin = new TextureRegion(region, 0, 0, 8, 8);
			
			main = new SpriteSheet("entities", "rico", 5, 
					new int[] {1, 4, 1, 1, 4}, 
					new float[] {1, .25f, 1, 1, .4f}, 
					new boolean[] {true, true, true, true, false}, 16, 32);
			
			shield = TextureLoader.loadPacked("entities", "ricoShield");
		}
		
		@Override
		public void draw(SpriteBatch sb) {
			
			if (mode != Mode.Hiding && mode != Mode.Waiting && mode != Mode.Dead) {
				// The vertical offset is 9 plus cos(2*bounce)*1.5, so the sprite bobs between 7.5
				// and 10.5 pixels.
				Vector2 pp = getPixelPositionTMP(position, 0, 1f + (float)Math.cos(bounce*2)*1.5f+8, false);
				
				if (mode == Mode.Dying && !dyingTimer.isFinished()) {
					// The sprite is drawn only when (int)(time*15) is even, giving a flash every
					// 1/15 step; e.g. time 0.15 gives 2 and draws, time 0.2 gives 3 and skips.
					if ((int)(dyingTimer.time * 15) % 2 == 0) {
						sb.setColor(Color.RED);
						main.draw(sb, pp, facingRight);
						sb.setColor(Color.WHITE);
					}
				} else if (mode == Mode.Vulnerable && !hurtTimer.isFinished()) {
					if ((int)(hurtTimer.time * 15) % 2 == 0) {
						sb.setColor(Color.RED);
						main.draw(sb, pp, facingRight);
						sb.setColor(Color.WHITE);
					}
				} else {
					main.draw(sb, pp, facingRight);
				}
				
				if (hasShield) {
					DrawUtils.draw(sb, shield, pp.x-12, pp.y-22);
				}
			}
			
			if (mode == Mode.Absorbing) {
				int numRounds = 5;
				// The angle step spreads the coins over five turns.
				float dd = 2*(float)Math.PI / numAvailableCoins * numRounds;
				for (int i = lastCoin; i <= currentCoin; i++) {
					// Example with 20 available coins, i = 10: round = 2 and ddOffset = -(2-20)/12
					// = 1.5. The starting radius is 5*((1-2/5)*3+1) = 14, and the last factor
					// shrinks from 1.03 to 0.03 as the coin's time nears COIN_TIME.
					float round = (float)i / numAvailableCoins * 4;
					float ddOffset = -(round-numAvailableCoins)/12;
					float x = position.x + (float)Math.cos(dd * ddOffset * i)*5 * ((1-round/numRounds)*3+1) * (1.03f - coinTimes[i] / COIN_TIME);
					float y = position.y + (float)Math.sin(dd * ddOffset * i)*5 * ((1-round/numRounds)*3+1) * (1.03f - coinTimes[i] / COIN_TIME);
					// Subtracting 4 centres the 8x8 coin on its point.
					DrawUtils.draw(sb, coin, x*Constants.PIXEL_PER_METER-4, y*Constants.PIXEL_PER_METER-4);
				}
			}
		}
		
		@Override
		public void update(float dTime) {
			super.update(dTime);
			
			main.update(dTime);
			
			bounce += dTime;
			
			if (mode == Mode.Absorbing || mode == Mode.CreatingShield || mode == Mode.RotatingPFs || mode == Mode.SpawnHomingBall) {
				main.setAnimation(3);
			} else if (mode == Mode.Appearing) {
				main.setAnimation(4);
			} else if (mode == Mode.Dying || (mode == Mode.Vulnerable && !hurtTimer.isFinished())) {
				main.setAnimation(2);
			} else {
				main.setAnimation(0);
			}
			
			if (mode == Mode.Absorbing) {
				// possibleCandidate is true only for a coin that had not landed at frame start, so
				// each coin adds health exactly once, on the frame it reaches COIN_TIME.
				for (int i = 0; i <= currentCoin; i++) {
					boolean possibleCandidate = false;
					if (coinTimes[i] >= COIN_TIME) {
						lastCoin = i;
					} else {
						possibleCandidate = true;
					}
					coinTimes[i] += dTime;
					if (coinTimes[i] > COIN_TIME) {
						coinTimes[i] = COIN_TIME;
						if (possibleCandidate) {
							// Each coin adds 7/numAvailableCoins health; the sound plays only when
							// ceil(health*7) changes.
							int h1 = (int)Math.ceil(health * 7);
							health += 1f / numAvailableCoins * 7;
							int h2 = (int)Math.ceil(health * 7);
							if (h1 != h2) {
								MusicManager.playSound("coin.ogg", 0.2f, position);
							}
						}
					}
				}
				
				currentCoinTime.update(dTime);
				if (currentCoinTime.isFinished()) {
					// Coins are released until every uncollected one is out; then the mode waits
					// for the final coin to land before CreatingShield. E.g. 10 available and 4
					// collected gives currentCoin 0..5.
					if (currentCoin+1 < numAvailableCoins - numCollectedCoins) {
						currentCoin++;
						currentCoinTime.reset();
					} else {
						if (coinTimes[currentCoin] >= COIN_TIME) {
							mode = Mode.CreatingShield;
						}
					}
				}
			} 
		}
	}
	private final long id;
	private final ParticleManager pm;
	private final FPQuery fpq;
	private final int numAvailableCoins;
	private final int numCollectedCoins;
	private final HomingBallSpawner hbs;
	private final Fixture shieldSensor;
	private final HeroHurtContactHandler heroHurt; 
	public Rico3(long id, Vector2 position, int numAvailableCoins, int numCollectedCoins, HomingBallSpawner hbs,
			FPQuery fpq, ParticleManager pm, Simulator s) {
		super(position, 2, 2, s);
		this.id = id;
		this.pm = pm;
		this.fpq = fpq;
		this.numAvailableCoins = numAvailableCoins;
		// The clamp keeps the coin array length non-negative; with WEAKEN_BOSS every coin counts
		// as collected, so Appearing goes straight to CreatingShield.
		this.numCollectedCoins = !Debug.WEAKEN_BOSS ? Math.min(numCollectedCoins, numAvailableCoins) : numAvailableCoins;
		this.representation = new RicoRepresentation();
		this.hbs = hbs;
		this.facingRight = true;
		
		centerPosition.set(position.x-6, position.y-6);
		
		// This sensor feeds heroHurt; heroHurt is updated every frame except in Dead.
		Fixture mainSensor = createPolygonFixture(body, new Vector2(1, 1.2f), 80, 0, 2, 3, true);
		mainSensor.setUserData(this);
		
		// Its collision filter is switched on by createShield and cleared by shatterShield.
		shieldSensor = createCircleFixture(body, 1.2f, 80, 0, 0, 0, true);
		shieldSensor.setUserData(this);
		
		MyContactListener contactListener = s.getContactListener();
		heroHurt = new HeroHurtContactHandler(mainSensor);
		contactListener.addHandler(heroHurt);
	}
	
	@Override
	protected Body createBody(Vector2 position, Simulator s) {
		return createBody(s, position, BodyDef.BodyType.DynamicBody, 0, this);
	}
	
	@Override
	public void destroy(Simulator s, boolean silent) {
		super.destroy(s, silent);
		
		if (!silent) {
			MusicManager.playSound("spawnpoint.ogg", 1, position);
		}
	}
	
	@Override
	public int getZ() {
		return 5;
	}
	
	@Override
	public boolean isVisible() {
		return mode != Mode.Hiding && mode != Mode.Waiting && mode != Mode.Dead;
	}
	
	@Override
	public boolean isDead() {
		return dead;
	}
	
	public boolean isFacingRight() {
		return facingRight;
	}
	
	@Override
	public void hurt(float amount) {
		// Damage lands only while Vulnerable and outside the hurtTimer window; the reset starts a
		// new window.
		if (mode == Mode.Vulnerable && hurtTimer.isFinished()) {
			health -= amount;
			hurtTimer.reset();
			
			MusicManager.playSound("rico_hurt.ogg", 1, position);
			pm.add("ricoHurt", position.x, position.y);
		}
	}
	
	@Override
	public void serialize(IDocumentWrapper document, IElementWrapper appendTo) {
		IElementWrapper element = document.createElement("rico3");
		
		element.setAttribute("position", XMLUtils.serializeVector(position));
		element.setAttribute("id", XMLUtils.serializeLong(id));
		
		appendTo.appendChild(element);
	}
	
	@Override
	public void update(float dTime) {
		super.update(dTime);
		
		// check health
		if (health <= 0 && mode != Mode.Dead) {
			mode = Mode.Dying;
		}
		
		if (mode == Mode.Circling) {
			// Beyond 7.5 units the boss moves toward the centre at speed 3 (negated radial
			// direction). Inside that distance, the direction is rotated +π/2 for a
			// counterclockwise orbit at 1.5.
			float dstToCenter = position.dst(centerPosition);
			float dir = (float)Math.atan2(position.y-centerPosition.y, position.x-centerPosition.x);
			if (dstToCenter > 7.5f) {
				body.setLinearVelocity((float)Math.cos(dir) * -3, (float)Math.sin(dir) * -3);
			} else {
				dir += (float)Math.PI/2;
				body.setLinearVelocity((float)Math.cos(dir) * 1.5f, (float)Math.sin(dir) * 1.5f);
			}
			
			if (hb == null || (hb != null && hb.isDead())) {
				mode = Mode.SpawnHomingBall;
				hb = null;
			}
			
			// This is checked after the missile check, so a lost shield overrides SpawnHomingBall.
			if (!hasShield) {
				mode = Mode.Vulnerable;
			}
		} else if (mode == Mode.Vulnerable) {
			vulnerableTimer.update(dTime);
			// When the window ends, the shield is rebuilt, restarting the shield, platform and
			// missile cycle.
			if (vulnerableTimer.isFinished()) {
				mode = Mode.CreatingShield;
				vulnerableTimer.reset();
			}
			
			body.setLinearVelocity(0, 0);
		} else if (mode == Mode.SpawnHomingBall) {
			spawnHomingMissileTimer.update(dTime);
			if (spawnHomingMissileTimer.isFinished()) {
				mode = Mode.Circling;
				hb = hbs.spawn(new Vector2(centerPosition));
				MusicManager.playSound("enemy_hurt.ogg", .6f, position);
				spawnHomingMissileTimer.reset();
			}
			
			body.setLinearVelocity(0, 0);
		} else if (mode == Mode.Appearing) {
			if (appearTimer.isFinished()) {
				// Absorbing is entered only if some coins remain uncollected.
				if (numAvailableCoins - numCollectedCoins > 0) {
					mode = Mode.Absorbing;
				} else {
					mode = Mode.CreatingShield;	
				}
			} else {
				appearTimer.update(dTime);
			}
		} else if (mode == Mode.Waiting) {
			if (waitTimer.isFinished()) {
				mode = Mode.Appearing;
				MusicManager.playSound("rico_appear.ogg", .3f, position);
			} else {
				waitTimer.update(dTime);
			}
		} else if (mode == Mode.CreatingShield) {
			if (createShieldTimer.isFinished()) {
				createShield();
				mode = Mode.RotatingPFs;
				createShieldTimer.reset();
			} else {
				createShieldTimer.update(dTime);
			}
			
			body.setLinearVelocity(0, 0);
		} else if (mode == Mode.RotatingPFs) {
			// Every FPQuery object is triggered once when this phase ends.
			if (rotatingPFsTimer.isFinished()) {
				mode = Mode.SpawnHomingBall;
				rotatingPFsTimer.reset();
				
				for (int i = 0; i < getTrigger().length; i++) {
					getTrigger()[i].trigger();
				}
			} else {
				rotatingPFsTimer.update(dTime);
			}
		} else if (mode == Mode.Dying) {
			body.setLinearVelocity(0, 0);
			
			if (dyingTimer.isFinished()) {
				mode = Mode.Dead;
				pm.add("ricoDie", position.x, position.y);
				
				MusicManager.playSound("rico_hurt.ogg", 1, position);
			} else {
				float oldTime = dyingTimer.time;
				dyingTimer.update(dTime);
				
				// Math.round(time*2) changes at 0.25, 0.75, 1.25, and so on, so a hurt burst fires
				// every half second; e.g. 0.24 to 0.26 goes from 0 to 1.
				if (Math.round(oldTime * 2) != Math.round(dyingTimer.time * 2)) {
					pm.add("ricoHurt", position.x, position.y);
					
					MusicManager.playSound("rico_hurt.ogg", 1, position);
				}
			}
		} else if (mode == Mode.Dead) {
			// Dead stays drawn hidden for deadTimer, then dead makes isDead and isTriggered true.
			if (deadTimer.isFinished()) {
				dead = true;
			} else {
				deadTimer.update(dTime);
			}
		}
		
		// The boss faces right when its x is at or right of the centre.
		facingRight = position.x >= centerPosition.x;
		
		hurtTimer.update(dTime);
		
		if (mode != Mode.Dead) {
			heroHurt.update(dTime);
		}
	}
	
	/**
	 * FPQuery is consulted only once; later calls return the same array.
	 */
	private ITriggerable[] getTrigger() {
		if (_cache == null) {
			_cache = fpq.getFP();
		}
		return _cache;
	}
	
	public static Rico3 parse(IAttributesWrapper atts, int numAvailableCoins, int numCoins, HeroLocator hl, HomingBallSpawner hbs, FPQuery fpq, 
			ParticleManager pm, Simulator s) {
		Vector2 position = XMLUtils.parseVector(atts, "position", true);
		long id = XMLUtils.parseLong(atts, "id", true, 0);
		return new Rico3(id, position, numAvailableCoins, numCoins, hbs, fpq, pm, s);
	}

	@Override
	public void trigger() {
		// Resets to Waiting from any current mode.
		mode = Mode.Waiting;
	}
	
	@Override
	public boolean isTriggered() {
		return dead;
	}
	
	@Override
	public long getID() {
		return id;
	}
	
	private void createShield() {
		if (!hasShield) {
			hasShield = true;
			pm.add("ricoShieldShatter", position.x, position.y);
			
			MusicManager.playSound("enemy_hurt.ogg", 1, position);
			
			Filter filter = new Filter();
			// Category 0x0002 with mask 0x0001|0x0002 lets the shield sensor report contacts;
			// shatterShield zeroes both so the sensor matches nothing.
			filter.categoryBits = 0x0002;
			filter.maskBits = (short)(0x00000001 | 0x0002);
			shieldSensor.setFilterData(filter);
		}
	}
	
	/**
	 * Acts only while shielded, so repeated calls do nothing; it also triggers every FPQuery
	 * object.
	 */
	public void shatterShield() {
		if (hasShield) {
			hasShield = false;
			pm.add("ricoShieldShatter", position.x, position.y);
			
			MusicManager.playSound("destructibleBlock.ogg", .9f, position);
			
			Filter filter = new Filter();
			filter.categoryBits = 0;
			filter.maskBits = 0;
			shieldSensor.setFilterData(filter);
			
			for (int i = 0; i < getTrigger().length; i++) {
				getTrigger()[i].trigger();
			}
		}
	}

}
