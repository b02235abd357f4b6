/*
 * A static turret that fires one bullet every 3 seconds through a TurretBulletSpawner, in one of
 * four fixed directions, from a muzzle point offset from its centre. Any damage destroys it. Its
 * slot number shifts the first shot so that turrets fire in sequence. The representation picks the
 * sprite by direction and plays a charge animation in the last 0.4 s before each shot.
 */
package entities.enemies;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Fixture;

import entities.Entity;

import music.MusicManager;

import particles.ParticleManager;

import physics.Simulator;

import utils.Constants;
import utils.SpriteSheet;

import xml.IAttributesWrapper;
import xml.IDocumentWrapper;
import xml.IElementWrapper;
import xml.XMLUtils;

public class Turret extends Entity implements IVulnerable {
	private static final float RELOAD_TIME = 3;
	
	private boolean dead = false;
	/**
	 * Seconds until the next shot. The constructor sets the first value to 3 - slot × 0.5: slot 2
	 * fires after 2 s, and slot 6 or higher fires on the first update.
	 */
	private float reloadTime = RELOAD_TIME;
	/**
	 * Pixel offsets divided by PIXEL_PER_METER give world units; the offset is set once in the
	 * constructor.
	 */
	private final Vector2 bulletSpawnOffset = new Vector2();
	private final ParticleManager pm;
	private final TurretBulletSpawner tbs;
	private final Direction direction;
	private final int slot;

	public Turret(Vector2 position, Direction direction, int slot, TurretBulletSpawner tbs, ParticleManager pm, Simulator s) {
		super(position, 1, 1, s);
		this.representation = new TurretRepresentation();
		this.pm = pm;
		this.tbs = tbs;
		this.direction = direction;
		
		Fixture main = createPolygonFixture(body, this.size, 80, 1, 2, 1, true);
		main.setUserData(this);
		
		this.slot = slot;
		
		float sx = 0;
		float sy = 0;
		// The muzzle sits 2.4 pixels out along the firing axis and 0.5 pixels across it, with Up
		// and Down shifted left, and Left and Right shifted up.
		if (direction == Direction.Up) {
			sx -= 0.5f / Constants.PIXEL_PER_METER;
			sy += 2.4f / Constants.PIXEL_PER_METER;
		} else if (direction == Direction.Down) {
			sx -= 0.5f / Constants.PIXEL_PER_METER;
			sy -= 2.4f / Constants.PIXEL_PER_METER;
		} else if (direction == Direction.Left) {
			sy += 0.5f / Constants.PIXEL_PER_METER;
			sx -= 2.4f / Constants.PIXEL_PER_METER;
		} else if (direction == Direction.Right) {
			sy += 0.5f / Constants.PIXEL_PER_METER;
			sx += 2.4f / Constants.PIXEL_PER_METER;
		}
		this.bulletSpawnOffset.set(sx, sy);
		// stagger the first shot by slot so neighbouring turrets fire in sequence
		this.reloadTime = RELOAD_TIME - ((float)slot * RELOAD_TIME / 6);
	}

	@Override
	public void update(float dTime) {
		super.update(dTime);
		this.reloadTime -= dTime;
		if (this.reloadTime <= 0) {
			this.tbs.spawn(this.position.x + this.bulletSpawnOffset.x,
					this.position.y + this.bulletSpawnOffset.y,
					this.direction);
			MusicManager.playSound("turret_shoot.ogg", 0.5f, position);
			// Adding keeps the 3 s period and carries any overshoot: -0.02 becomes 2.98. At most
			// one shot fires per update.
			this.reloadTime += RELOAD_TIME;
		}
	}

	@Override
	protected Body createBody(Vector2 position, Simulator s) {
		return createBody(s, position, BodyDef.BodyType.StaticBody, this);
	}

	public void explode() {
		// Repeated hurts produce only one set of death particles and sounds.
		if (!this.dead) {
			this.dead = true;
			pm.add("turretDie", position.x, position.y);
			MusicManager.playSound("explosion.ogg", 1f, position);
		}
	}

	@Override
	public boolean isDead() {
		return this.dead;
	}

	@Override
	public void hurt(float amount) {
		explode();
	}

	@Override
	public void serialize(IDocumentWrapper d, IElementWrapper appendTo) {
		IElementWrapper e = d.createElement("turret");
		e.setAttribute("position", XMLUtils.serializeVector(this.position));
		e.setAttribute("direction", XMLUtils.serializeEnum(this.direction));
		e.setAttribute("slot", XMLUtils.serializeInteger(slot));
		appendTo.appendChild(e);
	}

	public static Turret parse(IAttributesWrapper atts, TurretBulletSpawner tbs, ParticleManager pm, Simulator s) {
		Vector2 position = XMLUtils.parseVector(atts, "position", true);
		// Direction defaults to Left and slot to 0.
		Direction d = XMLUtils.parseEnum(Direction.class, atts, "direction", true, Direction.Left);
		int slot = XMLUtils.parseInteger(atts, "slot", false, 0);

		return new Turret(position, d, slot, tbs, pm, s);
	}
	
	@Override
	public boolean canHibernate() {
		return true;
	}
	
	public enum Direction {
		Left, Right, Up, Down,
	}
	
	public interface TurretBulletSpawner {
		void spawn(float x, float y, Direction direction);
	}
	
	private class TurretRepresentation extends Representation {
		private final SpriteSheet main = new SpriteSheet("entities", "turret", 4, new int[] { 1, 1, 1, 1 },
				new float[] { 1, 1, 1, 1 }, new boolean[] { true, true, true, true }, 8, 8);
		private final SpriteSheet charge = new SpriteSheet("entities", "charge", 1, new int[] { 4},
				new float[] { 0.1f }, new boolean[] { false }, 8, 8);

		private TurretRepresentation() {
			super();
		}
		
		@Override
		public void draw(SpriteBatch sb) {
			super.draw(sb);
			// Animation rows are ordered Left, Right, Down, Up, so Up maps to 3 and Down to 2.
			switch (direction) {
				case Left: main.setAnimation(0); break;
				case Right: main.setAnimation(1); break;
				case Up: main.setAnimation(3); break;
				case Down: main.setAnimation(2); break;
			}
			Vector2 pp = getPixelPositionTMP(position, 0, 0, true);
			main.draw(sb, pp);
			// The charge glow appears in the last 0.4 s before a shot, at the muzzle offset
			// converted back to pixels and nudged by half a pixel.
			if (reloadTime <= 0.4f) {
				pp = getPixelPositionTMP(position, bulletSpawnOffset.x * Constants.PIXEL_PER_METER + 0.5f, bulletSpawnOffset.y * Constants.PIXEL_PER_METER - 0.5f, true);
				charge.draw(sb, pp, false);
			}
		}

		@Override
		public void update(float dTime) {
			super.update(dTime);
			main.update(dTime);
			if (reloadTime <= 0.4f) {
				charge.update(dTime);
			} else {
				// Outside the charge window the frame returns to 0, so each charge starts from its
				// first frame.
				charge.setFrame(0);
			}
		}
	}
}
