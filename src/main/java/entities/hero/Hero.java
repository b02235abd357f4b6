/*
 * Player character built on a Box2D dynamic body with one main box fixture and three probe
 * fixtures, at the feet and at each side. The constructor registers contact handlers that write
 * shared fields: ground contacts, fluids touched, coins, pickups, goal, upgrades and crush
 * impulse. Every one of these handlers asks to be removed once dead is set. Input methods only set
 * flags (left, right, jump, attack). update() then reads those flags together with the handler
 * state to drive velocity, jumps, jetpack fuel, air, hazard damage and death. The inner
 * representation reads the same fields to choose animations, tints and HUD bars.
 */
package entities.hero;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.ContactImpulse;
import com.badlogic.gdx.physics.box2d.Fixture;

import entities.Coin;
import entities.Entity;
import entities.EntityManager;
import entities.Goal;
import entities.fluids.Acid;
import entities.fluids.Fluid;
import entities.fluids.Lava;
import entities.hero.weapons.Gun;
import entities.hero.weapons.HeroPistol;
import entities.hero.weapons.HeroPistolBullet;
import entities.hero.weapons.Weapon;
import entities.hero.weapons.Whip;
import entities.jetpack.Jetpack;
import entities.jetpack.JetpackRemover;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import music.MusicManager;

import particles.ParticleManager;

import physics.BeginEndContactHandler;
import physics.FixtureEntityContactHandler;
import physics.FixtureFixtureContactHandler;
import physics.FixtureGroundContactHandler;
import physics.PostSolveContactHandler;
import physics.Simulator;
import physics.userdata.GroundUserData;

import utils.Constants;
import utils.Debug;
import utils.SpriteSheet;
import utils.TextureLoader;
import utils.Timer;

import xml.IDocumentWrapper;
import xml.IElementWrapper;

public class Hero extends Entity {

	/**
	 * Draws the hero from three sprite sheets and two nine-patch bars, reading the outer Hero
	 * fields directly so each frame reflects the state left by the latest update().
	 */
	private class HeroRepresentation extends Representation {

		private final SpriteSheet main;
		private final SpriteSheet whip;
		private final SpriteSheet pistol;
		private int lastFrame;
		private NinePatch barBG;
		private NinePatch bar;
		private float bounce;

		private HeroRepresentation() {
			super();

			// Twenty animations. Indices 0-8 are unarmed states, 9-12 are jetpack states, 13-18
			// are the armed copies of 0-5 (reached by adding weaponOffset 13), and 19 is floating
			// off. Walking (1), walking scared (12) and armed running (14) are the 12-frame
			// cycles.
			final int[] mainFrameCounts = new int[] {1, 12, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 12, 1, 12, 1, 1, 1, 1, 1};
			final float[] mainFrameDurations = new float[] {1f, 0.060f, 1f, 1f, 1f, 1f, 1f, 1f, 1f, 1f, 1f, 1f, 0.075f, 1f, 0.060f, 1f, 1f, 1f, 1f, 1f};
			final boolean[] mainFlips = new boolean[] {true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true};
			main = new SpriteSheet("entities", "hero", 20, mainFrameCounts, mainFrameDurations, mainFlips, 16, 16);

			final int[] whipFrameCounts = new int[] {1, 2};
			final float[] whipFrameDurations = new float[] {1f, 0.15f};
			// Only index 0 of this array is set to true; Java defaults the other element to false.
			final boolean[] whipFlips = new boolean[2]; whipFlips[0] = true;
			whip = new SpriteSheet("entities", "heroWhip", 2, whipFrameCounts, whipFrameDurations, whipFlips, 32, 16);

			final int[] pistolFrameCounts = new int[] {1, 4};
			final float[] pistolFrameDurations = new float[] {1f, 0.115f};
			final boolean[] pistolFlips = new boolean[] {true, true};
			pistol = new SpriteSheet("entities", "heroPistol", 2, pistolFrameCounts, pistolFrameDurations, pistolFlips, 32, 16);

			lastFrame = 0;

			// A one-pixel border on every side lets the bars stretch to any width without scaling
			// their edges.
			barBG = new NinePatch(TextureLoader.loadPacked("hud", "barBG"), 1, 1, 1, 1);
			bar = new NinePatch(TextureLoader.loadPacked("hud", "bar"), 1, 1, 1, 1);
			bounce = 0f;
		}

		@Override
		public void draw(SpriteBatch sb) {
			super.draw(sb);

			final Vector2 vel = body.getLinearVelocity();

			// While the weapon was used recently, base animations 0-5 shift to their armed copies,
			// so running (1) becomes 14.
			int weaponOffset = 0;
			if(weapon != null && weapon.attackedRecently()) {
				weaponOffset = 13;
			}

			// dx moves only the sprite, not the body. During the walk-in, fromFirst counts down
			// from 2, so the sprite starts 2*28 = 56 away on the side opposite its facing and
			// slides to 0. After the goal it walks away in the goal's direction as
			// reachedGoalCount grows.
			float dx = 0f;
			// Order of this chain sets priority: upgrade celebration, ultimate power, spawn
			// walk-in and goal walk-off all override normal movement animations.
			if(justGotUpgrade != null) {
				main.setAnimation(7); // Celebrating upgrade.
			} else if(upgrades.ultimatePower) {
				main.setAnimation(19); // Floating off.
			} else if(justSpawned) {
				if(fromFirst > 0f) {
					main.setAnimation(1); // Walking.
					if(facingRight) {
						dx = -fromFirst * 28f;
					} else {
						dx = +fromFirst * 28f;
					}
				} else {
					main.setAnimation(0); // Standing.
				}
			} else if(reachedGoalCount > 0f && groundCH.isHitting()) {
				main.setAnimation(1); // Walking.
				if(reachedGoal.isFacingRight()) {
					dx = reachedGoalCount * 28f;
				} else {
					dx = -reachedGoalCount * 28f;
				}
			} else if(hasJetpack) {
				if(groundCH.isHitting()) {
					// Velocity is measured relative to xOffset, the summed ground offset from
					// update(), so standing still on a moving ground piece does not count as
					// walking.
					if(Math.abs(vel.x - xOffset) > 0.3f) {
						main.setAnimation(12); // Walking scared.
					} else {
						main.setAnimation(9); // Jetpack ground.
					}
				} else {
					// Moving against the held direction while airborne shows the backward-facing
					// pose.
					if((vel.x > 0f && left) || (vel.x < 0f && right)) {
						main.setAnimation(11); // Backward-facing mid-air while jetpacking.
					} else {
						main.setAnimation(10); // Varying jetpack mid-air.
					}
				}
			} else if(groundCH.isHitting()) {
				if(Math.abs(vel.x - xOffset) > 0.5f) {
					if(!left && !right) {
						main.setAnimation(weaponOffset + 2); // Running scared.
					} else {
						main.setAnimation(weaponOffset + 1); // Running.
					}
				} else if((rightCH.isHitting() && right) || (leftCH.isHitting() && left)) {
					main.setAnimation(6); // Against wall.
				} else if(shrugging) {
					main.setAnimation(8); // Shrugging.
				} else {
					main.setAnimation(weaponOffset + 0); // Standing.
				}
			} else if(vel.y > 2.5) {
				main.setAnimation(weaponOffset + 3); // Jumping.
			} else if(vel.y < -0.5) {
				main.setAnimation(weaponOffset + 5); // Falling.
			} else {
				main.setAnimation(weaponOffset + 4); // Mid-air.
			}

			// A footstep plays when a walking cycle passes from frame 5 to 6, or wraps from 11 to
			// 0 while vertical speed is near zero. Setting lastFrame to 11 outside walking makes
			// the first frame of a fresh walk also trigger a step.
			if(main.getAnimation() == 1 || main.getAnimation() == 12 || main.getAnimation() == 14) {
				if((main.getFrame() == 6 && lastFrame == 5) || (main.getFrame() == 0 && lastFrame == 11 && Math.abs(vel.y) < 0.1f)) {
					MusicManager.playOmnipresentSound("hero_footstep.ogg", 0.5f);
				}
				lastFrame = main.getFrame();
			} else {
				lastFrame = 11;
			}

			// Adds a sine bob of amplitude 1.5 to the 1.7 base offset; bounce only advances during
			// ultimate power, so otherwise the bob stays at 0.
			final Vector2 pp = getPixelPositionTMP(position, 0f + dx, 1.7f + (float) Math.sin(bounce * 2f) * 1.5f, false);

			// Blinks during invincibility: int(time*15) parity flips every 1/15 s. For example,
			// time 0.14 gives 2 and the sprite is drawn, while 0.2 gives 3 and it is skipped.
			if(invincibilityTimer.isFinished() || ((int) (invincibilityTimer.time * 15f) % 2 == 0)) {
				// Tints apply only once hurtTimer has finished, in priority order. Drowning
				// (airLeft from 0 down to -1) fades red and green toward blue. The acid tint
				// follows acidHurtTimer.time, for example 0.5 gives (0.5, 1, 0.5). The lava tint
				// applies below 0.5.
				if(hurtTimer.isFinished()) {
					if(airLeft < 0f) {
						sb.setColor(1f + airLeft, 1f + airLeft, 1f, 1f);
					} else if(acidHurtTimer.time < 1f) {
						sb.setColor(acidHurtTimer.time, 1f, acidHurtTimer.time, 1f);
					} else if(lavaHurtTimer.time < 0.5f) {
						sb.setColor(1f, lavaHurtTimer.time * 2f, lavaHurtTimer.time * 2f, 1f);
					}
					main.draw(sb, pp, !facingRight);
					sb.setColor(Color.WHITE);
				} else {
					main.draw(sb, pp, !facingRight);
				}

				if(weapon != null) {
					if(weapon instanceof Whip && weapon.attackedRecently()) {
						final Whip w = (Whip) weapon;

						if(w.isAttacking()) {
							whip.setAnimation(1);
						} else {
							whip.setAnimation(0);
						}

						// The whip sits 1 lower except on main frames 2-5 and 8-11, where it is
						// level with the body.
						float yO = -1f;
						final float f = main.getFrame();
						if((f >= 2f && f <= 5f) || (f >= 8f && f <= 11f))
							yO = 0f;

						whip.draw(sb, pp.x, pp.y + yO, !facingRight);
					} else if(weapon instanceof HeroPistol && weapon.attackedRecently()) {
						final HeroPistol w = (HeroPistol) weapon;

						if(w.isAttacking()) {
							pistol.setAnimation(1);
						} else {
							pistol.setAnimation(0);
						}

						// The pistol drops 2 during walking cycles and rises 1 on frames 2-5 and
						// 8-11. Animation 15 (armed running scared) overrides this with -2 and
						// nudges it 1 toward the back.
						float yO = -1f;
						float xO = 0f;
						if(main.getAnimation() == 1 || main.getAnimation() == 12 || main.getAnimation() == 14)
							yO = -2f;
						final float f = main.getFrame();
						if((f >= 2f && f <= 5f) || (f >= 8f && f <= 11f))
							yO += 1f;
						if(main.getAnimation() == 15) {
							yO = -2f;
							if(facingRight)
								xO = -1f;
							else
								xO = 1f;
						}
						pistol.draw(sb, pp.x + xO, pp.y + yO, !facingRight);
					}
				}
			}
		}

		@Override
		public void update(float dTime) {
			super.update(dTime);

			// All three sheets advance every frame, even when not drawn, so their animation clocks
			// keep running.
			main.update(dTime);
			whip.update(dTime);
			pistol.update(dTime);

			if(upgrades.ultimatePower) {
				bounce += dTime;
			}
		}

		@Override
		public void drawFront(SpriteBatch sb) {
			// The fuel bar appears only while fuel is below max. Fill width is 16*per and is
			// omitted under 10%, so fuel 2 of 4 draws an 8-wide fill.
			final Vector2 pp = getPixelPositionTMP(position, 0f, 1.7f, false);

			if(hasJetpack && jetpackFuel < MAX_JETPACK_FUEL) {
				barBG.draw(sb, pp.x - 8f, pp.y - 16f, 16f, 4f);
				final float per = Math.max(0f, jetpackFuel / MAX_JETPACK_FUEL);
				if(per > 0.1f)
					bar.draw(sb, pp.x - 8f, pp.y - 16f, 16f * per, 4f);
			}

			if(airLeft < MAX_AIR) {
				final float per = Math.max(0f, airLeft / MAX_AIR);
				// The air bar colour goes from blue when full to red when empty; airLeft 2.5 gives
				// per 0.5 and colour (0.5, 0.3, 0.5).
				sb.setColor(1f - per, 0.3f, per, 1f);
				barBG.draw(sb, pp.x - 8f, 8f + pp.y, 16f, 4f);
				if(per > 0.1f)
					bar.draw(sb, pp.x - 8f, 8f + pp.y, 16f * per, 4f);
				sb.setColor(Color.WHITE);
			}
		}

	}

	private Weapon weapon;

	/**
	 * Walk speeds are written directly as horizontal velocity, added to the ground offset.
	 */
	private static final float JETPACK_WALK_SPEED = 3f;
	public static final int MAX_AIR = 5;
	/**
	 * Scaled by healthMultiplier both at construction and in restoreHealth().
	 */
	private static final int MAX_HEALTH = 3;
	private static final float MAX_JETPACK_FUEL = 4f;
	private static final float WALK_SPEED = 4f;

	/**
	 * Marks that the previous step was already in lava, so lavaHurtTimer is zeroed only on the
	 * first step of each new contact.
	 */
	private boolean inLavaBefore = false;

	/**
	 * Drains by 1 per second when fully submerged and may go down to -1; each time it crosses -1
	 * the hero is hurt and 1 is added back.
	 */
	private float airLeft = MAX_AIR;
	/**
	 * Highest y reached since leaving the ground, compared with the landing y for fall damage;
	 * reset on ground, while jumping and while thrusting.
	 */
	private float apexY = Float.MIN_VALUE;
	private Coin.CoinCollected cc = null;
	/**
	 * Sum of normal impulses on the body from post-solve callbacks during one step; update() kills
	 * the hero above 10000 and clears it.
	 */
	private float crushImpulse = 0f;
	private boolean dead = false;
	private boolean facingRight = true;
	/**
	 * Most negative vertical velocity while airborne, or the largest while touching fluid; landing
	 * only hurts if this is below -6.
	 */
	private float fallSpeed = 0f;
	private int health = MAX_HEALTH;
	private final Timer hurtTimer = new Timer(0.1f);
	/**
	 * Fluids currently overlapped. The three aggregate fields below hold the highest surface, the
	 * strongest buoyancy and the slowest speed multiplier among them.
	 */
	private List<Fluid.FluidData> fluids = new ArrayList<Fluid.FluidData>();
	private float fluidSurfaceY = Float.MIN_VALUE;
	private float fluidBuoyancy = 1f;
	private float fluidSpeedMultiplier = 1f;
	private final Timer invincibilityTimer = new Timer(1.0f);
	private boolean jump = false;
	/**
	 * Input is ignored until the hero first stands on ground after the walk-in ends.
	 */
	private boolean justSpawned = true;
	private boolean justStartedJump = false;
	private boolean left = false;
	private Upgrade justGotUpgrade = null;
	/**
	 * Ground pieces under the foot probe; each is added at most once, and their offsets are summed
	 * into xOffset.
	 */
	private final List<GroundUserData> onGround = new LinkedList<GroundUserData>();
	private Goal reachedGoal = null;
	/**
	 * Zero until a goal is touched, then set to 0.001 and grown by time while grounded, up to 50.
	 * beatLevel() needs 3.
	 */
	private float reachedGoalCount = 0f;
	private boolean right = false;
	private boolean hasJetpack = false;
	private float jetpackFuel = MAX_JETPACK_FUEL;
	/**
	 * -1 means no jetpack sound id is held; this guard starts the looping sound once per thrust.
	 */
	private long jetpackSound = -1;
	private ParticleEffect jetpackPE = null;
	private final Timer ultimatePowerTimer = new Timer(6f);
	private boolean secondJump = false;
	private boolean secondJumpPossible = false;
	private float xOffset = 0f;
	private boolean shrugging = false;

	private final EntityManager em;

	private final Simulator s;

	private final HeroUpgrades upgrades;

	private final int healthMultiplier;

	/**
	 * Seconds of walk-in animation left: 2 when spawned fromFirst, else 0.
	 */
	private float fromFirst;

	/**
	 * How long jump velocity can be held for the first and second jump; rebuilt when a jump
	 * upgrade changes their duration.
	 */
	private Timer jumpEnergyTimer;
	private Timer jumpEnergyTimer2;

	private final BeginEndContactHandler groundCH;
	private final BeginEndContactHandler rightCH;
	private final BeginEndContactHandler leftCH;
	private final BeginEndContactHandler fluidCH;
	private final BeginEndContactHandler acidCH;
	private final BeginEndContactHandler lavaCH;

	private final ParticleManager pm;

	private final Timer acidHurtTimer;
	private final Timer lavaHurtTimer;

	public Hero(Vector2 position, boolean facingRight, boolean fromFirst, boolean withJetpack, int healthMultiplier, final boolean fallDamage, HeroUpgrades upgrades, EntityManager em, final ParticleManager pm, Simulator s) {
		// The body box is 0.7 wide and 1.3 tall; the sensor offsets and the 0.65 foot offset used
		// in update() follow from these sizes.
		super(position, 0.7f, 1.3f, s);
		this.representation = new HeroRepresentation();
		this.em = em;
		this.s = s;

		// The debug override writes into the caller's upgrades object before it is stored.
		if(Debug.FORCE_UPGRADES) {
			upgrades.highJump = Debug.FORCE_UPGRADE_HIGHJUMP;
			upgrades.doubleJump = Debug.FORCE_UPGRADE_DOUBLEJUMP;
			upgrades.pistol = Debug.FORCE_UPGRADE_PISTOL;
		}
		this.upgrades = upgrades;

		this.healthMultiplier = healthMultiplier;
		// For example, a multiplier of 2 gives 6 health.
		health *= healthMultiplier;

		this.fromFirst = fromFirst ? 2f : 0f;

		this.jumpEnergyTimer = new Timer(upgrades.getJumpTime());
		this.jumpEnergyTimer2 = new Timer(upgrades.getDoubleJumpTime());

		// Both timers are zeroed at spawn; draw()'s blink and tint branches and hurt()'s guard all
		// test isFinished() on them.
		hurtTimer.setToZero();
		invincibilityTimer.setToZero();

		this.facingRight = facingRight;
		hasJetpack = withJetpack;

		// Created even without a jetpack so removeJetpack() can always call allowCompletion(). It
		// spawns at -100 and is moved each update. It is removed on death or at the goal, and
		// paused unless jump is held with fuel left.
		jetpackPE = pm.add("jetpack", -100f, -100f, new ParticleManager.RemoveChecker() {
			@Override
			public boolean shouldRemove() {
				return dead || reachedGoalCount > 0f;
			}
		}, new ParticleManager.PauseChecker() {
			@Override
			public boolean isPaused() {
				return !jump || jetpackFuel <= 0f;
			}
		});

		// The last flag is true only for the three probes: a foot strip 0.66 wide at -0.65, which
		// is half the body height, and thin strips at ±0.35, the body's half width.
		final Fixture main = createPolygonFixture(body, size, 80f, 0f, 1, 6, false);
		final Fixture groundSensor = createPolygonFixture(body, 0.66f, 0.4f, new Vector2(0f, -0.65f), 0f, 0f, 1, 6, true);
		final Fixture leftSensor = createPolygonFixture(body, 0.1f, 1.1f, new Vector2(-0.35f, 0f), 0f, 0f, 1, 6, true);
		final Fixture rightSensor = createPolygonFixture(body, 0.1f, 1.1f, new Vector2(0.35f, 0f), 0f, 0f, 1, 6, true);

		// Landing logic runs only on the first ground contact, before super.onBegin updates
		// isHitting. A fall of diff 15 deals round(7/3) = 2, diff 9 rounds to 0 and deals nothing.
		// Fall damage bypasses invincibility and grants none.
		groundCH = s.getContactListener().addHandler(new FixtureGroundContactHandler(groundSensor) {
			@Override
			public void onBegin(Contact c, Fixture a, Fixture b) {
				if(!isHitting()) {
					if(!justSpawned && body.getLinearVelocity().y < 0f) {
						MusicManager.playOmnipresentSound("land.ogg", 1f);
					}

					final float fallY = position.y;
					final float diff = apexY - fallY;
					if(diff > 8f && fallSpeed < -6f && fallDamage) {
						final int hurtAmount = Math.round((diff - 8f) / 3f);
						if(hurtAmount > 0)
							hurt(hurtAmount, false, true);
					}
				}

				if(!onGround.contains(gud))
					onGround.add(gud);

				super.onBegin(c, a, b);
			}

			@Override
			public void onEnd(Contact c, Fixture a, Fixture b) {
				// Removal happens after super.onEnd, mirroring the add in onBegin.
				super.onEnd(c, a, b);

				onGround.remove(gud);
			}

			@Override
			public boolean removeMe() {
				return dead;
			}
		});

		// Side probes only record contact; draw() uses them for the against-wall pose.
		rightCH = s.getContactListener().addHandler(new FixtureGroundContactHandler(rightSensor) {
			@Override
			public boolean removeMe() {
				return dead;
			}
		});

		leftCH = s.getContactListener().addHandler(new FixtureGroundContactHandler(leftSensor) {
			@Override
			public boolean removeMe() {
				return dead;
			}
		});

		// A coin counts once; the collection callback is optional and receives the coin's id.
		s.getContactListener().addHandler(new FixtureEntityContactHandler<Coin>(main, Coin.class) {
			@Override
			public void onBegin(Contact c, Fixture a, Fixture b) {
				if(!e.isCollected()) {
					e.collect();
					MusicManager.playOmnipresentSound("coin.ogg", 1f);
					if(cc != null)
						cc.collected(e.getID());
				}
			}

			@Override
			public boolean removeMe() {
				return dead;
			}
		});

		// Picking up a jetpack refills fuel and replaces the particle effect. The old effect is
		// left to finish, because removeJetpack() may already have called allowCompletion() on it.
		s.getContactListener().addHandler(new FixtureEntityContactHandler<Jetpack>(main, Jetpack.class) {
			@Override
			public void onBegin(Contact c, Fixture a, Fixture b) {
				e.collect();
				hasJetpack = true;
				jetpackFuel = MAX_JETPACK_FUEL;
				if(jetpackPE != null)
					jetpackPE.allowCompletion();
				jetpackPE = pm.add("jetpack", -100f, -100f, new ParticleManager.RemoveChecker() {
					@Override
					public boolean shouldRemove() {
						return dead || reachedGoalCount > 0f;
					}
				}, new ParticleManager.PauseChecker() {
					@Override
					public boolean isPaused() {
						return !jump || jetpackFuel <= 0f;
					}
				});
			}

			@Override
			public boolean removeMe() {
				return dead;
			}
		});

		s.getContactListener().addHandler(new FixtureEntityContactHandler<JetpackRemover>(main, JetpackRemover.class) {
			@Override
			public void onBegin(Contact c, Fixture a, Fixture b) {
				removeJetpack(false);
			}

			@Override
			public boolean removeMe() {
				return dead;
			}
		});

		// Only the first goal contact is recorded; it also drops the jetpack for good.
		s.getContactListener().addHandler(new FixtureEntityContactHandler<Goal>(main, Goal.class) {
			@Override
			public void onBegin(Contact c, Fixture a, Fixture b) {
				if(reachedGoalCount <= 0f) {
					reachedGoalCount = 0.001f;
					reachedGoal = e;

					removeJetpack(false);
				}
			}

			@Override
			public boolean removeMe() {
				return dead;
			}
		});

		// The upgrade is stored here and applied in update() once holdUp() reports true.
		s.getContactListener().addHandler(new FixtureEntityContactHandler<Upgrade>(main, Upgrade.class) {
			@Override
			public void onBegin(Contact c, Fixture a, Fixture b) {
				justGotUpgrade = e;
			}

			@Override
			public boolean removeMe() {
				return dead;
			}
		});

		// onBegin widens the aggregates incrementally. onEnd must rebuild them from every
		// remaining fluid, because a max or min cannot be undone: leaving buoyancy 3 while still
		// in buoyancy 2 must yield 2.
		fluidCH = s.getContactListener().addHandler(new FixtureFixtureContactHandler<Fluid.FluidData>(main, Fluid.FluidData.class) {
			@Override
			public void onBegin(Contact c, Fixture a, Fixture b) {
				super.onBegin(c, a, b);

				fluids.add(e);
				fluidSurfaceY = Math.max(fluidSurfaceY, e.surfaceY);
				fluidBuoyancy = Math.max(fluidBuoyancy, e.buoyancy);
				fluidSpeedMultiplier = Math.min(fluidSpeedMultiplier, e.speedMultiplier);
			}

			@Override
			public void onEnd(Contact c, Fixture a, Fixture b) {
				super.onEnd(c, a, b);

				fluids.remove(e);

				fluidSurfaceY = Float.MIN_VALUE;
				fluidBuoyancy = 1f;
				fluidSpeedMultiplier = 1f;

				final int count = fluids.size();
				int i;
				for(i = 0; i < count; i++)
					fluidSurfaceY = Math.max(fluidSurfaceY, fluids.get(i).surfaceY);
				for(i = 0; i < count; i++)
					fluidBuoyancy = Math.max(fluidBuoyancy, fluids.get(i).buoyancy);
				for(i = 0; i < count; i++)
					fluidSpeedMultiplier = Math.min(fluidSpeedMultiplier, fluids.get(i).speedMultiplier);
			}

			@Override
			public boolean removeMe() {
				return dead;
			}
		});

		// A separate handler keeps its own contact count, so a splash is made only on the first
		// entering and the last leaving contact; hence the check before super.onBegin and after
		// super.onEnd.
		s.getContactListener().addHandler(new FixtureFixtureContactHandler<Fluid.FluidData>(main, Fluid.FluidData.class) {
			@Override
			public void onBegin(Contact c, Fixture a, Fixture b) {
				if(!isHitting())
					e.fluid.addEnteringSplash(position.x);

				super.onBegin(c, a, b);
			}

			@Override
			public void onEnd(Contact c, Fixture a, Fixture b) {
				super.onEnd(c, a, b);

				if(!isHitting())
					e.fluid.addLeavingSplash(position.x);
			}

			@Override
			public boolean removeMe() {
				return dead;
			}
		});

		// Acid and lava only expose isHitting(); update() turns contact into timed damage.
		acidCH = s.getContactListener().addHandler(new FixtureEntityContactHandler<Acid>(main, Acid.class) {
			@Override
			public boolean removeMe() {
				return dead;
			}
		});

		lavaCH = s.getContactListener().addHandler(new FixtureEntityContactHandler<Lava>(main, Lava.class) {
			@Override
			public boolean removeMe() {
				return dead;
			}
		});

		// Accepts every contact involving this body and sums all its normal impulses into
		// crushImpulse.
		s.getContactListener().addHandler(new PostSolveContactHandler() {
			@Override
			public boolean isAppropriate(Contact c, Fixture a, Fixture b) {
				return a.getBody() == body || b.getBody() == body;
			}

			@Override
			public void onPostSolve(Contact c, ContactImpulse impulse) {
				final int num = impulse.getCount();
				for(int i = 0; i < num; i++) {
					crushImpulse += impulse.getNormalImpulses()[i];
				}
			}

			@Override
			public boolean removeMe() {
				return dead;
			}
		});

		this.pm = pm;

		// Must follow the pm assignment above, since the whip and the bullet spawner use that
		// field.
		createWeapon();

		// Each expiry hurts through invincibility, then resets the timer so damage repeats every
		// period while the timer keeps advancing.
		acidHurtTimer = new Timer(upgrades.getAcidHurtTime(), new Timer.Delegate() {
			@Override
			public void fire(Timer t) {
				hurt(false, true);
				t.reset();
			}
		});

		lavaHurtTimer = new Timer(0.50f, new Timer.Delegate() {
			@Override
			public void fire(Timer t) {
				hurt(false, true);
				t.reset();
			}
		});
	}

	/**
	 * The pistol takes precedence over the whip; with neither upgrade the weapon becomes null.
	 * Each call replaces the previous weapon.
	 */
	private void createWeapon() {
		Weapon weapon = null;
		if(upgrades.pistol) {
			weapon = new HeroPistol(new Gun.BulletSpawner() {
				@Override
				public void create(float x, float y, boolean right) {
					em.add(new HeroPistolBullet(new Vector2(x, y), right, pm, s));
				}
			});
		} else if(upgrades.whip) {
			weapon = new Whip(s.getWorld(), pm);
		}
		this.weapon = weapon;
	}

	@Override
	protected Body createBody(Vector2 position, Simulator s) {
		return createBody(s, position, BodyDef.BodyType.DynamicBody, this);
	}

	/**
	 * A temporary removal only stops the sound, which update() does whenever thrust stops. A
	 * permanent one also clears the flag, exhausts both jump timers so no jump follows in mid-air,
	 * and lets the effect finish. Without a jetpack it does nothing.
	 */
	private void removeJetpack(boolean temporary) {
		if(hasJetpack) {
			MusicManager.stopSound("jetpack.ogg");

			if(!temporary) {
				hasJetpack = false;
				jumpEnergyTimer.setToZero();
				jumpEnergyTimer2.setToZero();

				jetpackPE.allowCompletion();
			}
		}
	}

	/**
	 * Count grows by dTime while grounded, so this is true about 3 grounded seconds after the
	 * goal; under ultimate power it grows at a quarter of that rate, taking 12 seconds.
	 */
	public boolean beatLevel() {
		return reachedGoalCount >= 3f;
	}

	@Override
	public void destroy(Simulator s, boolean silent) {
		super.destroy(s, silent);

		// Permanent removal stops the jetpack sound and lets its effect finish.
		removeJetpack(false);

		if(!silent) {
			pm.add("die", position.x, position.y);
			MusicManager.playOmnipresentSound("die.ogg", 1f);
		}
	}

	public int getHealth() {
		return health;
	}

	@Override
	public int getZ() {
		return 9;
	}

	public void restoreHealth() {
		health = MAX_HEALTH;
		health *= healthMultiplier;
	}

	public boolean hasReachedGoal() {
		return reachedGoalCount > 0f;
	}

	@Override
	public boolean isDead() {
		return dead;
	}

	public boolean isFacingRight() {
		return facingRight;
	}

	public void hurt(boolean turnInvincible, boolean ignoreInvincibility) {
		hurt(1, turnInvincible, ignoreInvincibility);
	}

	public void hurt(int amount, boolean turnInvincible, boolean ignoreInvincibility) {
		// && binds before ||, so this returns when invincible and not ignoring it, or always under
		// ultimate power. Health may drop below zero; death is set in update().
		if(!invincibilityTimer.isFinished() && !ignoreInvincibility || upgrades.ultimatePower)
			return;

		health -= amount;
		MusicManager.playOmnipresentSound("hero_hurt.ogg", 1f);
		pm.add("hurt", position.x, position.y);
		hurtTimer.reset();

		if(turnInvincible)
			invincibilityTimer.reset();
	}

	public void jump(boolean on) {
		// While locked (goal, upgrade, ultimate power), the held jump is cleared so no jump
		// resumes afterwards.
		if(reachedGoalCount > 0f || justGotUpgrade != null || upgrades.ultimatePower) {
			jump = false;
			return;
		}

		// justStartedJump is true only for a call that turns jump from off to on; any other call
		// clears it.
		justStartedJump = false;

		if(!justSpawned && reachedGoalCount <= 0f) {
			if(!jump && on)
				justStartedJump = true;
			jump = on;
		}
	}

	public void attack(boolean on) {
		if(upgrades.ultimatePower)
			return;

		// A release is always forwarded to the weapon. Without a weapon, a grounded hero shrugs
		// while the button is held.
		if(weapon != null && on && reachedGoalCount == 0f && justGotUpgrade == null && !justSpawned && !hasJetpack) {
			weapon.tryToAttack(position.x, position.y, facingRight);
		} else if(weapon != null && !on) {
			weapon.dontAttack(position.x, position.y, facingRight);
		} else if(weapon == null && reachedGoalCount == 0f && justGotUpgrade == null && !justSpawned && groundCH.isHitting() && !hasJetpack) {
			shrugging = on;
		}
	}

	public void left(boolean on) {
		// The same lock as jump(): the flag is forced off rather than just ignored.
		if(reachedGoalCount > 0f || justGotUpgrade != null || upgrades.ultimatePower) {
			left = false;
			return;
		}

		if(!justSpawned)
			left = on;
	}

	public void right(boolean on) {
		if(reachedGoalCount > 0f || justGotUpgrade != null || upgrades.ultimatePower) {
			right = false;
			return;
		}

		if(!justSpawned)
			right = on;
	}

	@Override
	public void serialize(IDocumentWrapper d, IElementWrapper e) {

	}

	public void setCoinCollected(Coin.CoinCollected coinCollect) {
		this.cc = coinCollect;
	}

	public HeroUpgrades getUpgrades() {
		return upgrades;
	}

	public boolean hasJetpack() {
		return hasJetpack;
	}

	public float getJetpackFuel() {
		return jetpackFuel;
	}

	/**
	 * Step order matters. Upgrades are applied before movement, velocity is re-read after the
	 * walking code, and crushImpulse is cleared each step after its check.
	 */
	@Override
	public void update(float dTime) {
		super.update(dTime);

		if(!upgrades.ultimatePower) {
			float xO = 0f;
			// Sums the offsets of all ground pieces underfoot; movement and braking are measured
			// relative to this.
			final int count = onGround.size();
			for(int i = 0; i < count; i++)
				xO += onGround.get(i).getOffsetX();
			xOffset = xO;

			if(fromFirst >= 0f)
				fromFirst -= dTime;

			invincibilityTimer.update(dTime);

			// Collecting an upgrade:
			if(justGotUpgrade != null && justGotUpgrade.holdUp(new Vector2(position))) {
				switch(justGotUpgrade.getType()) {
				case HighJump:
					upgrades.highJump = true;
					jumpEnergyTimer = new Timer(upgrades.getJumpTime());
					break;
				case Pistol:
					upgrades.pistol = true;
					createWeapon();
					break;
				case Whip:
					upgrades.whip = true;
					createWeapon();
					break;
				case DoubleJump:
					upgrades.doubleJump = true;
					jumpEnergyTimer2 = new Timer(upgrades.getDoubleJumpTime());
					break;
				case UltimatePower:
					upgrades.ultimatePower = true;
					pm.add("ultimatePower", position.x, position.y);
					MusicManager.playOmnipresentSound("explosion.ogg", 1f);
					break;
				default:
					break;
				}

				justGotUpgrade.collect();
				justGotUpgrade = null;
			}

			// The feet are 0.65 below the centre. With the surface at 10 and y at 10, amount is
			// 0.65 and the ratio 0.5, so damping becomes 1 + buoyancy*0.5.
			float inFluidRatio = 0f;
			if(!fluids.isEmpty()) {
				if(position.y - 0.65f < fluidSurfaceY) {
					final float amount = fluidSurfaceY - (position.y - 0.65f);
					inFluidRatio = Math.min(1f, Math.max(0f, amount / 1.3f));
					body.setLinearDamping(1f + fluidBuoyancy * Math.max(0f, Math.min(1f, amount / 1.3f)));
				} else {
					body.setLinearDamping(1f);
				}
			} else {
				body.setLinearDamping(1f);
			}

			// Fully submerged drains 1 per second; from 5, the first hurt comes after 6 seconds,
			// then one every second. Out of fluid, air refills at 3 per second up to MAX_AIR.
			if(inFluidRatio >= 0.99f) {
				airLeft -= dTime;
				if(airLeft < -1f) {
					hurt(false, true);
					airLeft += 1f;
				}
			} else {
				airLeft += 3f * dTime;
				if(airLeft > MAX_AIR)
					airLeft = MAX_AIR;
			}

			// Out of acid the timer runs backward at half speed; lava does the same below.
			if(acidCH.isHitting()) {
				acidHurtTimer.update(dTime);
			} else {
				acidHurtTimer.update(-dTime / 2f);
			}

			if(lavaCH.isHitting()) {
				lavaHurtTimer.update(dTime);

				if(!inLavaBefore) {
					lavaHurtTimer.setToZero();
					inLavaBefore = true;
				}
			} else {
				lavaHurtTimer.update(-dTime / 2f);
				inLavaBefore = false;
			}

			if(health <= 0)
				dead = true;

			Vector2 vel = body.getLinearVelocity();

			// With a jetpack on the ground, speed is set to 3 relative to the ground. With no
			// input, an impulse of 800*dTime brakes against relative velocity, and absolute speed
			// under 0.1 snaps to the ground offset.
			if(hasJetpack) {
				// Jetpack on the ground:
				if(groundCH.isHitting()) {
					if(right) {
						body.setLinearVelocity(xOffset + JETPACK_WALK_SPEED, vel.y);
						facingRight = true;
					} else if(left) {
						body.setLinearVelocity(xOffset + -JETPACK_WALK_SPEED, vel.y);
						facingRight = false;
					} else {
						body.applyLinearImpulse(-Math.signum(vel.x - xOffset) * 800f * dTime, 0f, position.x, position.y, true);
						if(Math.abs(vel.x) < 0.1f)
							body.setLinearVelocity(xOffset, vel.y);
					}
				}

				// Jetpack in midair:
				else {
					// In mid-air, steering is by impulse (600*dTime) and braking is gentler
					// (100*dTime).
					if(right) {
						body.applyLinearImpulse(600f * dTime, 0f, position.x, position.y, true);
						facingRight = true;
					} else if(left) {
						body.applyLinearImpulse(-600f * dTime, 0f, position.x, position.y, true);
						facingRight = false;
					} else {
						body.applyLinearImpulse(-Math.signum(vel.x - xOffset) * 100f * dTime, 0f, position.x, position.y, true);
					}
				}
			} else {
				// Walking speed is scaled by the slowest fluid touched. While an upgrade is being
				// collected, horizontal motion stops.
				if(right) {
					body.setLinearVelocity(xOffset + WALK_SPEED * fluidSpeedMultiplier, vel.y);
					facingRight = true;
				} else if(left) {
					body.setLinearVelocity(xOffset + -WALK_SPEED * fluidSpeedMultiplier, vel.y);
					facingRight = false;
				} else if(justGotUpgrade != null) {
					body.setLinearVelocity(0f, vel.y);
				} else {
					body.applyLinearImpulse(-Math.signum(vel.x - xOffset) * 800f * dTime, 0f, position.x, position.y, true);
					if(Math.abs(vel.x) < 0.1f)
						body.setLinearVelocity(xOffset, vel.y);
				}
			}

			// Sound plays on the jump edge if either timer has energy. The water jump sound needs
			// more than half submerged, airborne, and a fluid that does not slow.
			if(!hasJetpack && ((justStartedJump && !jumpEnergyTimer.isFinished()) || (justStartedJump && !jumpEnergyTimer2.isFinished()))) {
				if(inFluidRatio > 0.5f && !groundCH.isHitting() && fluidSpeedMultiplier >= 1f)
					MusicManager.playOmnipresentSound("hero_waterJump.ogg", 1f);
				else
					MusicManager.playOmnipresentSound("hero_jump.ogg", 0.8f);
			}

			if(!hasJetpack && justStartedJump && !jumpEnergyTimer2.isFinished() && !groundCH.isHitting() && secondJumpPossible) {
				pm.add("doubleJump", position.x, position.y - 0.4f);
			}

			// Fuel regenerates only when not thrusting: 3 per second on ground, 0.5 per second in
			// air, capped at 4.
			if(hasJetpack && !jump) {
				if(groundCH.isHitting()) {
					jetpackFuel += 3f * dTime;
				} else {
					jetpackFuel += dTime / 2f;
				}
				jetpackFuel = Math.min(jetpackFuel, MAX_JETPACK_FUEL);
			}

			// In fluid fallSpeed can only rise, so water softens the fall-damage check.
			if(!groundCH.isHitting()) {
				apexY = Math.max(apexY, position.y);
				if(fluidCH.isHitting())
					fallSpeed = Math.max(fallSpeed, body.getLinearVelocity().y);
				else
					fallSpeed = Math.min(fallSpeed, body.getLinearVelocity().y);
			} else {
				fallSpeed = 0f;
				apexY = Float.MIN_VALUE;
			}

			vel = body.getLinearVelocity();
			if(hasJetpack) {
				// Thrust pushes up by 1900*dTime, burns 1 fuel per second, and clears fall
				// tracking.
				if(jump && jetpackFuel > 0f) {
					body.applyLinearImpulse(0f, 1900f * dTime, position.x, position.y, true);
					apexY = Float.MIN_VALUE;
					fallSpeed = 0f;
					jetpackFuel -= dTime;
					jetpackFuel = Math.max(0f, jetpackFuel);
					if(jetpackSound == -1)
						jetpackSound = MusicManager.playOmnipresentSound("jetpack.ogg", 0.5f);
				} else {
					jetpackSound = -1;
					removeJetpack(true);
				}

				// The effect sits 0.4 behind the hero and leads by velocity/30, converted to
				// pixels.
				final float xo = vel.x / 30f;
				final float yo = vel.y / 30f;
				jetpackPE.setPosition((position.x + (facingRight ? -0.4f : 0.4f) + xo) * Constants.PIXEL_PER_METER, (position.y - 0.2f + yo) * Constants.PIXEL_PER_METER);
			} else {
				if(jump) {
					// While energy remains, vertical speed is held at jump speed times m, where m
					// is the speed multiplier divided by the submerged ratio, capped at 1.
					// Multiplier 0.5 at half submersion gives 1, fully submerged 0.5. The timer
					// runs only while held, so holding longer jumps higher.
					if(!jumpEnergyTimer.isFinished()) {
						float m = fluidSpeedMultiplier;
						if(inFluidRatio > 0f)
							m /= inFluidRatio;
						m = Math.min(1f, m);
						final float speed = upgrades.getJumpSpeed() * m;
						body.setLinearVelocity(vel.x, speed);
						jumpEnergyTimer.update(dTime);
						secondJump = false;
						apexY = Float.MIN_VALUE;
						fallSpeed = 0f;
					} else if(!jumpEnergyTimer2.isFinished() && secondJumpPossible) {
						secondJump = true;
						body.setLinearVelocity(vel.x, upgrades.getDoubleJumpSpeed());
						jumpEnergyTimer2.update(dTime);
						apexY = Float.MIN_VALUE;
						fallSpeed = 0f;
					}
				} else {
					if(!jump) {
						// On ground, both jumps refill. A release in the air exhausts the jump
						// just used and unlocks the second.
						if(groundCH.isHitting()) {
							jumpEnergyTimer.reset();
							jumpEnergyTimer2.reset();
							secondJumpPossible = false;
							secondJump = false;
						} else {
							if(secondJump)
								jumpEnergyTimer2.setToZero();
							else
								jumpEnergyTimer.setToZero();

							secondJumpPossible = true;
						}

						// When more than half submerged, each release refills the first jump and
						// clears the second, allowing repeated swim jumps.
						if(inFluidRatio > 0.5f) {
							jumpEnergyTimer.reset();
							jumpEnergyTimer2.setToZero();
						}
					}
				}
			}

			// Spawn lock ends only once both grounded and the walk-in timer has run out.
			if(groundCH.isHitting() && justSpawned && fromFirst <= 0f)
				justSpawned = false;

			if(crushImpulse > 10000f)
				dead = true;
			crushImpulse = 0f;

			hurtTimer.update(dTime);

			// The goal count advances only while grounded and stops at 50.
			if(reachedGoalCount > 0f && groundCH.isHitting() && reachedGoalCount < 50f) {
				reachedGoalCount += dTime;
			}

			if(weapon != null)
				weapon.update(dTime);
		} else {
			// After 6 seconds of ultimate power the hero floats up at 1.6, or, if a goal was
			// reached, is pinned 0.9 below it while the goal count rises.
			if(ultimatePowerTimer.isFinished()) {
				facingRight = true;
				if(reachedGoal == null) {
					body.setLinearVelocity(0f, 1.6f);
				} else {
					body.setLinearVelocity(0f, 0f);
					body.setTransform(body.getPosition().x, reachedGoal.getPosition().y - 0.9f, 0f);
					reachedGoalCount += dTime / 4f;
				}
			} else {
				ultimatePowerTimer.update(dTime);
			}
		}
	}

	/**
	 * The jetpack blocks attacking, matching the checks in attack().
	 */
	public boolean canAttack() {
		return weapon != null && !hasJetpack;
	}

	@Override
	public boolean needsFrontDrawing() {
		return true;
	}

}
