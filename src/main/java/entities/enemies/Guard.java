/*
 * A ground enemy that patrols a platform, stops at ledges and shoots at the hero when a horizontal
 * ray in its facing direction reaches the hero before any ground. Each update runs three phases in
 * order: a mode check (ledge stop, pause timer, shot timer), a sensing ray cast that can switch it
 * into a shooting mode, and a velocity step that applies the mode. Two side ground sensors feed
 * the ledge check, and bullets are made through the GuardBulletSpawner callback.
 */
package entities.enemies;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.RayCastCallback;
import com.badlogic.gdx.physics.box2d.World;

import entities.Entity;
import entities.hero.Hero;

import music.MusicManager;

import particles.ParticleManager;

import physics.BeginEndContactHandler;
import physics.FixtureGroundContactHandler;
import physics.HeroHurtContactHandler;
import physics.MyContactListener;
import physics.Simulator;
import physics.userdata.GroundUserData;

import utils.Constants;
import utils.SpriteSheet;
import utils.Timer;

import xml.IAttributesWrapper;
import xml.IDocumentWrapper;
import xml.IElementWrapper;
import xml.XMLUtils;

public class Guard extends Entity implements IVulnerable
{
	private final static float WALK_SPEED = 2.0f;

	private final RayCastCallback rcb = new RayCastCallback()
	{
		@Override
		public float reportRayFixture(final Fixture fixture, final Vector2 point, final Vector2 normal, final float fraction)
		{
			final Object udb = fixture.getBody().getUserData();

			if (udb != null && udb instanceof Hero)
			{
				sensingHero = (Hero) udb;
			}
			else if (udb != null && udb instanceof GroundUserData)
			{
				// Ground reported after the hero is closer than the hero, so it hides the hero.
				sensingHero = null;
			}
			else
			// udb is null or isn't Hero/Ground
			{
				return 1;
			}

			// Returning fraction clips the ray at this hit, so any later reports come only from
			// nearer fixtures, while returning 1 ignores the fixture and leaves the ray whole. The
			// last assignment therefore reflects the nearest hero or ground hit. With ground at
			// 0.5 and the hero at 0.3, the hero is sensed whatever the report order. With the hero
			// at 0.7, it is either cleared by the ground report or never reported at all.
			return fraction;
		}
	};

	private boolean dead = false;
	private boolean facingRight = true;
	/**
	 * Per update: WL and WR walk left and right, S stands while stopTimer runs, and SL and SR
	 * stand while shootTimer runs and then fire.
	 */
	private Mode mode = Mode.S;

	/**
	 * Saved on entering SL or SR and restored after the shot.
	 */
	private Mode lastMode = Mode.S;
	private Hero sensingHero = null;
	private final Vector2 tmpEnd = new Vector2();

	private final Timer stopTimer = new Timer(1.1f);
	private final Timer shootTimer = new Timer(0.8f);
	/**
	 * Two hits of 1 kill the guard: health is 0.5 after the first and -0.5 after the second.
	 */
	private float health = 1.5f;
	private final Timer hurtTimer = new Timer(0.4f);

	private final ParticleManager pm;
	private final World world;
	private final GuardBulletSpawner gbs;
	private final BeginEndContactHandler rightIsOnGround;
	private final BeginEndContactHandler leftIsOnGround;
	private final HeroHurtContactHandler heroHurt;

	@Override
	public void destroy(final Simulator s, final boolean silent)
	{
		super.destroy(s, silent);

		if (!silent)
		{
			pm.add("droneDie", position.x, position.y);
			MusicManager.playSound("explosion.ogg", 0.6f, position);
		}
	}

	public Guard(final Vector2 position, final GuardBulletSpawner gbs, final ParticleManager pm, final Simulator s)
	{
		super(position, 1.0f, 1.25f, s);
		representation = new DroneRepresentation();
		this.pm = pm;
		world = s.getWorld();

		this.gbs = gbs;

		facingRight = true;

		hurtTimer.setToZero();

		final Fixture main = createPolygonFixture(body, size, 80.0f, 0, 2, 4, false);
		main.setUserData(this);

		final Fixture mainSensor = createPolygonFixture(body, size, 80.0f, 0, 2, 1, true);
		mainSensor.setUserData(this);

		// Thin sensors sit 1.0 to each side and 0.5 below the centre; a ledge shows up when the
		// sensor on the walking side loses ground contact.
		final Fixture rightGroundSensor = createPolygonFixture(body, 0.1f, 0.3f, new Vector2(1.0f, -0.5f), 0, 0, 2,
				4, true);
		rightIsOnGround = s.getContactListener().addHandler(new FixtureGroundContactHandler(rightGroundSensor)
		{
			@Override
			public boolean removeMe()
			{
				return dead;
			}
		});

		final Fixture leftGroundSensor = createPolygonFixture(body, 0.1f, 0.3f, new Vector2(-1.0f, -0.5f), 0, 0, 2,
				4, true);
		leftIsOnGround = s.getContactListener().addHandler(new FixtureGroundContactHandler(leftGroundSensor)
		{
			@Override
			public boolean removeMe()
			{
				return dead;
			}
		});

		final MyContactListener contactListener = s.getContactListener();

		heroHurt = new HeroHurtContactHandler(mainSensor);
		contactListener.addHandler(heroHurt);
	}

	@Override
	protected Body createBody(final Vector2 position, final Simulator s)
	{
		return createBody(s, position, BodyDef.BodyType.DynamicBody, this);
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
	public void serialize(final IDocumentWrapper d, final IElementWrapper appendTo)
	{
		final IElementWrapper e = d.createElement("guard");
		e.setAttribute("position", XMLUtils.serializeVector(position));
		appendTo.appendChild(e);
	}

	@Override
	public void hurt(final float amount)
	{
		if (amount > 0)
		{
			health -= amount;
			hurtTimer.reset();

			if (health <= 0)
			{
				dead = true;
			}

			// Outside the shooting modes, a hit flips the facing and drops the guard to S, so the
			// next ray points the other way; a shot already being aimed goes on.
			if (mode != Mode.SL && mode != Mode.SR)
			{
				facingRight = !facingRight;
				mode = Mode.S;
			}

			MusicManager.playSound("enemy_hurt.ogg", 0.6f, position);
		}
	}

	@Override
	public void update(final float dTime)
	{
		super.update(dTime);
		final Vector2 velocity = body.getLinearVelocity();

		// CHECK STATE
		if (!rightIsOnGround.isHitting() && mode == Mode.WR)
		{
			mode = Mode.S;
			stopTimer.reset();
		}
		else if (!leftIsOnGround.isHitting() && mode == Mode.WL)
		{
			mode = Mode.S;
			stopTimer.reset();
		}
		else if (mode == Mode.S)
		{
			// After the pause the guard walks away from a missing edge: left sensor off gives WR,
			// right sensor off gives WL, and with both on the ground it takes WL.
			if (stopTimer.isFinished())
			{
				if (!leftIsOnGround.isHitting())
				{
					mode = Mode.WR;
				}
				else if (!rightIsOnGround.isHitting())
				{
					mode = Mode.WL;
				}
				else
				{
					mode = Mode.WL;
				}
			}
			else
			{
				stopTimer.update(dTime);
			}

		}
		else if (mode == Mode.SL || mode == Mode.SR)
		{
			// This timer only advances while aiming; when it finishes it is reset for the next
			// shot, the bullet spawns at the facing-side offset and the guard returns to lastMode.
			shootTimer.update(dTime);

			if (shootTimer.isFinished())
			{
				shootTimer.reset();
				gbs.spawn(position.x + getBulletSpawnOffsetX(), position.y + getBulletSpawnOffsetY(), facingRight);
				MusicManager.playSound("guard_shoot.ogg", 0.5f, position);
				mode = lastMode;
			}
		}

		// SENSE

		// left or right
		if (mode != Mode.SR && mode != Mode.SL)
		{
			if (facingRight)
			{
				tmpEnd.set(position.x + 10, position.y);
			}
			else
			{
				tmpEnd.set(position.x - 10, position.y);

			}

			// Cleared before the cast so a hero sensed on an earlier frame cannot trigger a shot;
			// the ray spans 10 units toward the facing side.
			sensingHero = null;
			world.rayCast(rcb, position, tmpEnd);

			if (sensingHero != null)
			{
				lastMode = mode;
				if (facingRight)
				{
					mode = Mode.SR;
				}
				else
				{
					mode = Mode.SL;
				}
			}
		}

		// PERFORM ACTION
		if (mode == Mode.WL)
		{
			body.setLinearVelocity(-WALK_SPEED, velocity.y);
			facingRight = false;
		}
		else if (mode == Mode.WR)
		{
			body.setLinearVelocity(WALK_SPEED, velocity.y);
			facingRight = true;
		}
		else
		{
			body.setLinearVelocity(0, velocity.y);
		}

		heroHurt.update(dTime);
		hurtTimer.update(dTime);
	}

	/**
	 * Shared by the bullet spawn and the charge sprite, so both appear at the same point.
	 */
	private float getBulletSpawnOffsetX()
	{
		return facingRight ? 0.66f : -0.66f;
	}

	private float getBulletSpawnOffsetY()
	{
		return -0.125f;
	}

	public static Guard parse(final IAttributesWrapper atts, final GuardBulletSpawner gbs, final ParticleManager pm, final Simulator s)
	{
		final Vector2 position = XMLUtils.parseVector(atts, "position", true);

		return new Guard(position, gbs, pm, s);
	}

	@Override
	public boolean canHibernate()
	{
		return true;
	}

	@Override
	public void onHibernate()
	{
		leftIsOnGround.resetHitCount();
		rightIsOnGround.resetHitCount();
	}

	private class DroneRepresentation extends Representation
	{
		private final SpriteSheet main = new SpriteSheet("entities", "guard", 2, new int[]
		{ 1, 6 }, new float[]
		{ 1.0f, 0.06f }, new boolean[]
		{ true, true }, //
				16, 16);

		private final SpriteSheet charge = new SpriteSheet("entities", "charge", 1, new int[]
		{ 4 }, new float[]
		{ 0.1f }, //
				new boolean[1], 8, 8);

		@Override
		public void draw(final SpriteBatch sb)
		{
			super.draw(sb);

			Vector2 pp = getPixelPositionTMP(position, 0, 1.875f, false);

			// The sprite flickers while hurt: a hurtTimer.time of 0.05 gives index 0, which is
			// even, so the sprite is drawn; 0.1 gives index 1, which is odd, so it is skipped.
			if (hurtTimer.isFinished() || ((int) (hurtTimer.time * 15)) % 2 == 0)
			{
				main.draw(sb, pp, !facingRight);
			}

			if (shootTimer.time <= 0.4f)
			{
				pp = getPixelPositionTMP(position, getBulletSpawnOffsetX() * Constants.PIXEL_PER_METER + 0.5f,
						getBulletSpawnOffsetY() * Constants.PIXEL_PER_METER - 0.5f, true);
				charge.draw(sb, pp, false);
			}

		}

		@Override
		public void update(final float dTime)
		{
			super.update(dTime);
			main.update(dTime);

			if (mode == Mode.S || mode == Mode.SL || mode == Mode.SR)
			{
				main.setAnimation(0);
			}
			else
			{
				main.setAnimation(1);
			}

			if (shootTimer.time <= 0.4f)
			{
				charge.update(dTime);
			}
			else
			{
				// Outside the charge window the charge sprite is held at its first frame, so each
				// charge starts from the beginning.
				charge.setFrame(0);
			}
		}
	}

	public static interface GuardBulletSpawner
	{
		public void spawn(float x, float y, boolean right);
	}

	private static enum Mode
	{
		S, WL, WR, SL, SR;
	}
}
