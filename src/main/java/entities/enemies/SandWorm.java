/*
 * An enemy that sleeps until the hero comes within 5 units, then tunnels toward the hero and
 * erupts out of the ground. On each update it casts a ray from its position back to its spawn
 * point and counts the solid ground it crosses to decide whether it is underground. Underground it
 * has no gravity, moves at a fixed speed and turns gradually. Above ground it falls under reduced
 * gravity and faces its velocity. A tail of segments hangs off the head on rope joints, built
 * recursively through a SandWormPartSpawner, and the tail dies link by link after the head is
 * destroyed.
 */
package entities.enemies;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.RayCastCallback;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.physics.box2d.joints.RopeJointDef;

import entities.Entity;
import entities.enemies.rico.Boss;
import entities.trigger.ITrigger;

import music.MusicManager;

import particles.ParticleManager;

import physics.FixtureGroundContactHandler;
import physics.HeroHurtContactHandler;
import physics.MyContactListener;
import physics.Simulator;
import physics.userdata.GroundUserData;

import utils.DrawUtils;
import utils.SpriteSheet;
import utils.TextureLoader;
import utils.Timer;

import xml.IAttributesWrapper;
import xml.IDocumentWrapper;
import xml.IElementWrapper;
import xml.XMLUtils;

public class SandWorm extends Entity implements IVulnerable, ITrigger {
	private static final float GROUND_TURN_SPEED = 1.9f;
	private static final float HEALTH = 10;
	private static final float MOVE_SPEED = 8;

	/**
	 * Written only by rcb and reset to zero just before each rayCast, so it holds the crossing
	 * count of the latest ray.
	 */
	private int numHits = 0;
	private final RayCastCallback rcb = new RayCastCallback() {
		@Override
		public float reportRayFixture(Fixture fixture, Vector2 point, Vector2 normal, float fraction) {
			// Only bodies whose user data is GroundUserData marked as solid ground are counted;
			// returning 1 lets the ray run its full length, so every crossing is reported and not
			// just the nearest one.
			Object udb = fixture.getBody().getUserData();
			if (udb != null && udb instanceof GroundUserData && ((GroundUserData)udb).isSolidGround()) {
				numHits++;
			}
			return 1;
		}
	};
	/**
	 * Starts true because the worm spawns inside the ground; it keeps its last value while the
	 * worm sits on its spawn point, since the ray test is skipped there.
	 */
	private boolean isUnderground = true;
	/**
	 * Heading in radians, wrapped into -π..π in update; the head and ring sprites are also drawn
	 * rotated by it.
	 */
	private float direction = 0;
	private float health = HEALTH;
	/**
	 * Reset on every hit; both the head and segment representations tint red while it runs.
	 */
	private final Timer hurtTimer = new Timer(0.5f);
	private boolean dead = false;
	/**
	 * Spawn point and fixed far end of the underground test ray; it is set once in the
	 * constructor.
	 */
	private final Vector2 startPosition = new Vector2();

	private State state = State.Sleeping;
	private final ParticleManager pm;
	private final World world;
	private final long id;
	private final Boss.HeroLocator hl;
	private final HeroHurtContactHandler heroHurt;
	/**
	 * First tail segment, or null when no spawner was given.
	 */
	private final SandWormPart next;

	public SandWorm(Vector2 position, long id, SandWormPartSpawner swps, Boss.HeroLocator hl, ParticleManager pm, Simulator s) {
		super(position, 5, 5, s);
		this.representation = new SandWormRepresentation();
		this.hl = hl;
		this.pm = pm;
		this.world = s.getWorld();
		this.id = id;
		startPosition.set(position);

		Fixture main = createCircleFixture(body, 0.8f, 20, 0, 2, 1, true);
		main.setUserData(this);
		MyContactListener contactListener = s.getContactListener();
		this.heroHurt = new HeroHurtContactHandler(main);
		contactListener.addHandler(heroHurt);

		// Each time this tiny centre fixture starts touching ground, sand particles spawn 0.2
		// above the position and the eruption sound plays; the handler asks to be removed once the
		// worm is dead.
		Fixture groundSensor = createCircleFixture(body, 0.05f, 0, 0, 2, 4, true);
		s.getContactListener().addHandler(new FixtureGroundContactHandler(groundSensor) {
			@Override
			public void onBegin(Contact c, Fixture a, Fixture b) {
				super.onBegin(c, a, b);
				float y = position.y + 0.2f;
				pm.add("sandWorm", position.x, y);
				MusicManager.playSound("sandWormErupt.ogg", 0.5f, position);
			}
			@Override
			public boolean removeMe() {
				return SandWorm.this.dead;
			}
		});

		// Passes 5 as the remaining count; each SandWormPart lowers it by one and spawns no
		// further part once the count reaches 0.
		if (swps != null)
			next = swps.spawn(this, position, 5, swps, this.body);
		else
			next = null;
	}

	public void hurt(float amount) {
		// Health is not clamped: with HEALTH 10, hits of 4, 4 and 4 leave -2, and only the dead
		// flag marks the end.
		this.health -= amount;
		this.hurtTimer.reset();
		MusicManager.playSound("enemy_hurt.ogg", 1f, position);

		if (this.health <= 0)
			this.dead = true;
	}

	public boolean needsFrontDrawing() {
		return true;
	}

	@Override
	public void update(float dTime) {
		super.update(dTime);

		// While sleeping nothing else runs: no movement, hurt-timer ticks or hero-hurt updates.
		if (this.state == State.Sleeping) {
			if (this.hl.locate().dst(this.position) < 5)
				this.state = State.Charging;
		} else {
			this.hurtTimer.update(dTime);

			// an odd number of solid ground crossings back to the start means the worm is above ground
			if (!this.position.epsilonEquals(this.startPosition, 0.01f)) {
				// With no solid crossing, or with two, the worm counts as underground; with one
				// crossing it counts as above ground.
				this.numHits = 0;
				world.rayCast(rcb, this.position, this.startPosition);
				if (this.numHits % 2 == 1)
					this.isUnderground = false;
				else
					this.isUnderground = true;
			}

			// Without gravity underground, the velocity set below is the only motion. Above
			// ground, 0.2 gravity pulls the worm back down, and the state becomes Moving so that
			// it steers away from the hero when it dives back in.
			if (this.isUnderground)
				this.body.setGravityScale(0);
			else {
				this.body.setGravityScale(0.2f);
				this.state = State.Moving;
			}

			if (this.isUnderground) {
				Vector2 target = hl.locate();
				float centerDir;
				// Charging aims at the hero; in Moving the target angle is reversed to point from
				// the hero to the worm, that is, straight away.
				if (this.state == State.Charging) {
					centerDir = (float)Math.atan2(target.y - this.position.y , target.x - this.position.x);
				} else {
					centerDir = (float)Math.atan2(this.position.y - target.y , this.position.x - target.x);
				}

				float diff = centerDir - this.direction;
				// Once the heading is within 0.1 rad of the target, the worm charges. After an
				// eruption it therefore turns fully away before it heads back at the hero.
				if (Math.abs(diff) < 0.1f)
					state = State.Charging;
				// Diff is shifted into 0..2π, and above π the negative turn is shorter. Example:
				// target 3.0, heading -3.0 gives diff 6.0, so the heading decreases, wraps past -π
				// to about +π, and closes a 0.28 rad gap.
				if (diff < 0) diff +=  Math.PI * 2;
				if (diff > Math.PI) {
					// At 1.9 rad/s a half turn takes about 1.65 s.
					this.direction -= GROUND_TURN_SPEED * dTime;
				} else {
					this.direction += GROUND_TURN_SPEED * dTime;
				}
				if (this.direction > Math.PI) this.direction -= Math.PI * 2;
				if (this.direction < -Math.PI) this.direction += Math.PI * 2;
			}	else {
				// Above ground the sprite simply faces the direction of flight.
				Vector2 velocity = this.body.getLinearVelocity();
				this.direction = (float)Math.atan2(velocity.y, velocity.x);
			}
			
			// Underground the velocity is overwritten every frame at 8 units per second along the
			// heading.
			if (this.isUnderground)
				this.body.setLinearVelocity(
						MOVE_SPEED * (float) Math.cos(this.direction),
						MOVE_SPEED * (float) Math.sin(this.direction));

			this.heroHurt.update(dTime);
		}
	}

	@Override
	public boolean isDead() {
		return this.dead;
	}

	@Override
	public int getZ() {
		return -1;
	}

	@Override
	protected Body createBody(Vector2 position, Simulator s) {
		return createBody(s, position, BodyDef.BodyType.DynamicBody, 0, this);
	}

	@Override
	public void serialize(IDocumentWrapper d, IElementWrapper appendTo) {
		// Only the current position and id are written. Parsing therefore builds a fresh sleeping
		// worm with full health, whose spawn point is that saved position.
		IElementWrapper e = d.createElement("sandWorm");
		e.setAttribute("position", XMLUtils.serializeVector(this.position));
		e.setAttribute("id", XMLUtils.serializeLong(this.id));
		appendTo.appendChild(e);
	}

	public static SandWorm parse(IAttributesWrapper atts, SandWormPartSpawner swps, Boss.HeroLocator hl, ParticleManager pm, Simulator s) {
		Vector2 position = XMLUtils.parseVector(atts, "position", true);
		long id = XMLUtils.parseLong(atts, "id", true, 0);

		return new SandWorm(position, id, swps, hl, pm, s);
	}

	@Override
	public void destroy(Simulator s, boolean silent) {
		super.destroy(s, silent);

		// Only the first segment is killed here; each segment's destroy kills its successor, so
		// the tail dies one link per 0.3 s die timer.
		if (this.next != null)
			this.next.kill();

		if (!silent) {
			this.pm.add("sandWormDie", position.x, position.y);
		}
	}

	@Override
	public boolean isTriggered() {
		// Acts as a trigger, identified by getID, once the worm has died.
		return this.dead;
	}

	@Override
	public long getID() {
		return this.id;
	}

	private enum State {
		Sleeping,
		Charging,
		Moving,
	}

	public interface SandWormPartSpawner {
		SandWormPart spawn(SandWorm worm, Vector2 position, int numLeft, SandWormPartSpawner swps, Body toFollow);
	}

	/**
	 * An inner class, so every segment shares the head's world, particle manager and hurtTimer.
	 */
	public class SandWormPart extends Entity implements IVulnerable {
		private boolean isDying = false;
		private final Timer dieTimer = new Timer(0.3f);
		private final SandWormPart next;
		private final HeroHurtContactHandler heroHurt;

		public SandWormPart(Vector2 position, Body toFollow, int numLeft, SandWormPartSpawner swps, Simulator s) {
			super(position, 1, 1, s);
			this.representation = new SandWormPartRepresentation();
			// Heavy damping makes segments trail behind the rope pull instead of swinging freely.
			this.body.setLinearDamping(10);

			Fixture fe = createCircleFixture(body, 0.8f, 0, 0, 2, 5, true);
			fe.setUserData(this);

			// A rope joint caps the centre distance to the followed body (the head or the previous
			// segment) at 1.2 units and still lets the two get closer.
			RopeJointDef jd = new RopeJointDef();
			jd.maxLength = 1.2f;
			jd.localAnchorA.set(0, 0);
			jd.localAnchorB.set(0, 0);
			jd.bodyB = toFollow;
			jd.bodyA = this.body;
			world.createJoint(jd);
			
			// Example: a segment built with 2 spawns one with 1, which spawns none.
			int i = numLeft - 1;
			if (swps != null && i > 0)
				next = swps.spawn(SandWorm.this, position, i, swps, body);
			else 
				next = null;

			this.heroHurt = new HeroHurtContactHandler(fe);
			s.getContactListener().addHandler(this.heroHurt);
		}

		@Override
		public int getZ() {
			return -2;
		}

		@Override
		public void update(float dTime) {
			super.update(dTime);
			this.heroHurt.update(dTime);

			if (this.isDying)
				this.dieTimer.update(dTime);
		}

		/**
		 * Marks the segment as dying; isDead turns true once the 0.3 s die timer finishes.
		 */
		protected void kill () {
			this.isDying = true;
		}

		@Override
		protected Body createBody(Vector2 position, Simulator s) {
			return createBody(s, new Vector2(position), BodyDef.BodyType.DynamicBody, 0, this);
		}

		@Override
		public boolean isDead() {
			return this.isDying && this.dieTimer.isFinished();
		}

		@Override
		public void serialize(IDocumentWrapper d, IElementWrapper appendTo) {
		}

		@Override
		public void destroy(Simulator s, boolean silent) {
			super.destroy(s, silent);

			if (this.next != null)
				this.next.kill();

			if (!silent) {
				pm.add("sandWormDie", position.x, position.y);
				MusicManager.playSound("enemy_hurt.ogg", 1f, position);
			}
		}

		@Override
		public void hurt(float amount) {
		}

		private class SandWormPartRepresentation extends Representation {
			private final SpriteSheet main = new SpriteSheet("entities", "wormRing", 1, new int[] { 1 },
					new float[] { 1.0f }, new boolean[] { true }, 16, 16);

			private SandWormPartRepresentation() {
				super();
			}
			
			@Override
			public void draw(SpriteBatch sb) {
				super.draw(sb);
				// Uses the head's hurtTimer, so the whole worm flashes together; the tint
				// alternates each time hurtTimer.time passes a multiple of 0.1.
				if (!hurtTimer.isFinished() && (int)(hurtTimer.time * 10) % 2 == 0)
					sb.setColor(1, 0, 0, 1);
				Vector2 pp = getPixelPositionTMP(position, 0, 0, false);
				this.main.draw(sb, pp);
				// Restores the batch colour so that later draws are not tinted.
				sb.setColor(Color.WHITE);
			}
		}
	}

	private class SandWormRepresentation extends Representation {
		private static final int NUM_STONES = 20;
		private final SpriteSheet main = new SpriteSheet("entities", "wormRing", 1, new int[] { 1 },
				new float[] { 1.0f }, new boolean[] { true }, 16, 16);
		private final SpriteSheet head = new SpriteSheet("entities", "wormHead", 1, new int[] { 1 },
				new float[] { 1.0f }, new boolean[] { true }, 16, 16);
		private TextureRegion[] tStones = new TextureRegion[4];
		private final SandStone stones[] = new SandStone[NUM_STONES];
		
		public SandWormRepresentation() {
			super();

			for (int i = 0; i < 4; i++) {
				// Four 8×8 regions are cut side by side from the sandStones texture.
				tStones[i] = new TextureRegion(TextureLoader.loadPacked("entities", "sandStones"), i * 8, 0, 8, 8);
			}

			for (int i = 0; i < NUM_STONES; i++) {
				stones[i] = new SandStone();
			}
		}

		@Override
		public void draw(SpriteBatch sb) {
			super.draw(sb);
			if (!hurtTimer.isFinished() && (int)(hurtTimer.time * 10) % 2 == 0)
				sb.setColor(1, 0, 0, 1);
			Vector2 pp = getPixelPositionTMP(position, 0, 0, false);
			this.main.draw(sb, pp, direction);
			this.head.draw(sb, pp, direction);
			sb.setColor(Color.WHITE);
		}

		@Override
		public void drawFront(SpriteBatch sb) {
			super.drawFront(sb);
			// Stones are drawn in the front layer, which needsFrontDrawing enables, and only once
			// the worm has woken.
			if (state == State.Sleeping) return;
			
			for (int i = 0; i < NUM_STONES; i++) {
				Vector2 pp = getPixelPositionTMP(stones[i].position, 0, 0, true);
				DrawUtils.draw(sb, this.tStones[stones[i].index], pp.x, pp.y, 8, 8);
			}
		}

		@Override
		public void update(float dTime) {
			super.update(dTime);

			// Stones respawn only underground; above ground they stay frozen where they last were,
			// and their ttl stops counting down.
			if (isUnderground)
			for (int i = 0; i < NUM_STONES; i++) {
				SandStone st = this.stones[i];
				if (st.ttl <= 0) {
					st.position.set(
						position.x + MathUtils.random(-0.4f, 0.4f),
						position.y + MathUtils.random(-0.4f, 0.4f));
					// Each stone lands within 0.4 units of the worm and lives 0.02 to 0.2 s.
					// random(3) picks one of the four stone regions, 0 to 3 inclusive.
					st.ttl = MathUtils.random(0.02f, 0.2f);
					st.index = MathUtils.random(3);
				} else {
					st.ttl -= dTime;
				}
			}
		}

		private class SandStone {
			public final Vector2 position = new Vector2();
			public int index = 0;
			/**
			 * The first respawn happens after 0.1 s.
			 */
			public float ttl = 0.1f;
		} 
	}
}
