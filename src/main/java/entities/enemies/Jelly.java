package entities.enemies;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Fixture;

import entities.Entity;

import java.util.ArrayList;
import java.util.List;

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

/**
 * Enemy that loops through its path key frames. At each point it waits, then charges, then moves
 * to the next point, and it hurts the hero through a sensor.
 */
public class Jelly extends Entity implements IVulnerable {
	private static final float MAX_SPEED = 5.0f;
	/* World position of the path's key frames. Should contain at least one item. */
	private final List<Vector2> path = new ArrayList<Vector2>();
	/* path's index */
	private int curPathItem = 0;
	/* Current direction of movement (from -PI to PI) */
	private float direction = 0;
	/* Amount of jelly's health */
	private float health = 1.9f;
	/* True if jelly is dead */
	private boolean dead = false;
	/* Current state of the jelly */
	private State state = State.WAITING;
	/* Duration of the currently played "damage" effect */
	private final Timer hurtTimer = new Timer(0.4f);
	/* Waiting between two path key frames */
	private final Timer waitTimer = new Timer(0.3f);
	/* Charging before start moving */
	private final Timer chargeTimer = new Timer(0.4f);
	/* Particle manager */
	private final ParticleManager pm;
	/* If true, jelly cannot be hurt */
	private final boolean invincible;
	/* For damaging hero on contact */
	private final HeroHurtContactHandler heroHurt;

	public Jelly(Vector2 position, List<Vector2> path, boolean invincible, ParticleManager pm, Simulator s) {
		super(position, 0.95f, 0.95f, s);
		// path.get(0) is read below and in update, so an empty path cannot work.
		assert path.size() > 0;
		this.pm = pm;
		this.invincible = invincible;
		representation = new JellyRepresentation();
		// This starts the hurt timer as finished, so the jelly does not blink when it spawns.
		hurtTimer.setToZero();
		// Gravity is off because the velocity is set directly in update.
		body.setGravityScale(0f);
		Fixture sensor = createCircleFixture(body, 0.5f, 0, 0, 2, 1, true);
		sensor.setUserData(this);
		// Only the list is copied. The Vector2 points stay shared with the caller and are shifted
		// in place by move_.
		this.path.addAll(path);
		MyContactListener contactListener = s.getContactListener();
		// register self in contact listener
		heroHurt = new HeroHurtContactHandler(sensor);
		contactListener.addHandler(heroHurt);
		// store initial direction
		direction = (float)Math.atan2(path.get(0).y - position.y, path.get(0).x - position.x);
	}
	
	@Override
	protected Body createBody(Vector2 position, Simulator s) {
		return createBody(s, position, BodyDef.BodyType.DynamicBody, 0f, this);
	}

	@Override
	public boolean isDead() { return dead; }

	@Override
	public void serialize(IDocumentWrapper d, IElementWrapper appendTo) {
		IElementWrapper e = d.createElement("jelly");
		e.setAttribute("position", XMLUtils.serializeVector(position));
		e.setAttribute("path", XMLUtils.serializeList(path, new XMLUtils.ElementSerializer<Vector2>() {
			@Override
			public String serialize(Vector2 e) {
				return XMLUtils.serializeVector(e);
			}
		}));
		e.setAttribute("invincible", XMLUtils.serializeBoolean(invincible));
		appendTo.appendChild(e);
	}

	@Override
	public void update(float dTime) {
		super.update(dTime);
		// current target of the path
		Vector2 target = path.get(curPathItem);
		// Within 0.1 of the target counts as arrived. The lowest speed is 0.5, so the jelly cannot
		// stall outside this range.
		if (target.epsilonEquals(position, 0.1f)) {
			if (waitTimer.isFinished()) {
				// jelly has reached the target position and can move to the next one
				curPathItem ++;
				if (curPathItem >= path.size()) {
					curPathItem = 0;
				}
				waitTimer.reset();
				chargeTimer.reset();
			} else {
				waitTimer.update(dTime);
				state = State.WAITING;
			}
			// The body stops whether the jelly is still waiting or has just picked its next
			// target.
			body.setLinearVelocity(0, 0);
		} else {
			// index of the previous path item
			int lastPathItem = curPathItem - 1;
			if (lastPathItem < 0) {
				lastPathItem = path.size() - 1;
			}
			Vector2 lastPosition = path.get(lastPathItem);
			// distance between the previous and the current target
			float maxDst = target.dst(lastPosition);
			// remaining distance to the target
			float dst = position.dst(target);
			// get ratio remaining/total
			float per = maxDst > 0 ? dst / maxDst : 1f;
			// apply the ratio to maximum speed
			float speed = Math.max(0.5f, (float)Math.sqrt(per) * MAX_SPEED);
			// apply the correct direction
			direction = (float)Math.atan2(target.y - position.y, target.x - position.x);
			if (chargeTimer.isFinished()) {
				// move jelly
				body.setLinearVelocity(speed * (float)Math.cos(direction),  speed * (float)Math.sin(direction));
				state = State.MOVING;
			} else {
				float lastChargeTime = chargeTimer.time;
				chargeTimer.update(dTime);
				state = State.CHARGING;
				// The timer counts down, so this is true only on the frame it crosses 0.1
				// remaining. With 0.4 s that is about 0.3 s into charging, once per charge.
				if (lastChargeTime > 0.1f && chargeTimer.time <= 0.1f) {
					MusicManager.playSound("jelly.ogg", 0.05f, position);
				}
			}
		}
		// update hero hurt handler
		heroHurt.update(dTime);
		// update hurt timer
		hurtTimer.update(dTime);
	}
	
	@Override
	public void move_(float dx, float dy) {
		// Path points move with the jelly, so its route keeps the same place relative to it.
		super.move_(dx, dy);
		for (Vector2 p: path) {
			p.add(dx, dy);
		}
	}
	
	@Override
	public void hurt(float amount) {
		// Zero or negative amounts and invincible jellies are ignored, with no sound. With 1.9
		// health, a hit of 1 leaves 0.9 and a second hit kills.
		if (amount > 0 && !invincible) {
			// start damage timer
			health -= amount;
			hurtTimer.reset();
			if (health <= 0) {
				dead = true;
			}
			MusicManager.playSound("enemy_hurt.ogg", 0.6f, position);
		}
	}
	
	public static Jelly parse(IAttributesWrapper atts, ParticleManager pm, Simulator s) {
	    Vector2 position = XMLUtils.parseVector(atts, "position", true);
	    ArrayList<Vector2> path = XMLUtils.parseList(atts, "path", true, new XMLUtils.ElementParser<Vector2>() {
			@Override
			public Vector2 parse(String s) {
				return XMLUtils.parseVector(s);
			}
	    });
    	// invincible defaults to false when the attribute is absent.
    	boolean invincible = XMLUtils.parseBoolean(atts, "invincible", false, false);
		return new Jelly(position, path, invincible, pm, s);
	}
	
	@Override
	public boolean canHibernate() { return true; }
	
	@Override
	public void destroy(Simulator s, boolean silent) {
		super.destroy(s, silent);
		// Silent destruction skips the death particles and the sound.
		if (!silent) {
			pm.add("jellyDie", position.x, position.y);
			MusicManager.playSound("explosion.ogg", 0.6f, position);
		}
	}

	/**
	 * Statuses of the Jelly
	 */
	private enum State { WAITING, CHARGING, MOVING }

	/**
	 * Representation of the jelly.
	 */
	private class JellyRepresentation extends Entity.Representation {
		// true if texture has to be flipped on X axis
		private boolean flipX = false;
		// true if texture has to be flipped on Y axis
		private boolean flipY = false;
		// dot for debug draw
		private final Texture dot = TextureLoader.load("dot.png");
		// Jellys sprite sheet
		private final SpriteSheet main = new SpriteSheet("entities", "jelly", 12, 
				new int[] { 5, 5, 5,  2, 2, 2,  5, 5, 5,  2, 2, 2 }, 
				new float[] { 0.1f, 0.1f, 0.1f,  0.3f, 0.3f, 0.3f,  0.1f, 0.1f, 0.1f,  0.3f, 0.3f, 0.3f }, 
				new boolean[] { false, false, false,  true, true, true,  false, false, false,  true, true, true },
				16, 16);

		@Override
		public void draw(SpriteBatch sb) {
			super.draw(sb);
			// While hurt, the sprite blinks every 1/15 s. For example, time 0.4 gives 6 (drawn)
			// and 0.35 gives 5 (hidden).
			if (hurtTimer.isFinished() || (int)(hurtTimer.time * 15) % 2 == 0) {
				Vector2 pp = getPixelPositionTMP(position, 0, 0, false);
				main.draw(sb, pp, flipX, flipY);
			}
			// Draw jelly path
			if (Debug.SHOW_ENTITY_GUIDES) {
				for (int i = 0, j = path.size(); i < j; i ++) {
					DrawUtils.draw(sb, dot, path.get(i).x * Constants.PIXEL_PER_METER, path.get(i).y * Constants.PIXEL_PER_METER);
				}
			}
		}

		@Override
		public void update(float dTime) {
			super.update(dTime);
			main.update(dTime);
			// determine the correct direction frame
			int dirIndex = Math.round((direction + (float)Math.PI) / ((float)Math.PI * 2) * 8);
			// convert 8 to 0 (only values from 0 to 7 are valid)
			if (dirIndex == 8) {
				dirIndex = 0;
			}
			// select the correct horizontal flip, and vertical flip
			if (dirIndex == 0 || dirIndex == 1) {
				flipX = false;
				flipY = false;
			} else if (dirIndex == 2 || dirIndex == 3) {
				flipX = true;
				flipY = false;
			} else if (dirIndex == 4 || dirIndex == 5) {
				flipX = true;
				flipY = true;
			} else if (dirIndex == 6 || dirIndex == 7) {
				flipX = false;
				flipY = true;
			}
			// select the correct starting animation (invincible jelly has animations starting 6 after)
			int invOffset = invincible ? 6 : 0;
			// select the correct animation
			int indexOffset = 0;
			// Odd indices are diagonals (offset 1), 2 and 6 are vertical (offset 2), and 0 and 4
			// are horizontal (offset 0).
			if (dirIndex % 2 == 1) {
				indexOffset = 1;
			} else if (dirIndex == 2 || dirIndex == 6) {
				indexOffset = 2;
			}
			// The first three animations of each group are 5-frame, non-looping starts. The next
			// three are 2-frame loops. Once a looping animation is set, moving no longer changes
			// it.
			if (state == State.MOVING) {
				if ((!invincible && main.getAnimation() < 3) || (invincible && main.getAnimation() < 9)) {
					if (main.isAnimationFinished()) {
						main.setAnimation(indexOffset + 3 + invOffset);
					} else {
						main.setAnimation(indexOffset + 0 + invOffset);
					}
				}
			} else if (state == State.CHARGING) {
				main.setAnimation(indexOffset + 0 + invOffset);
			} else {
				// Waiting holds the first frame of the looping animation.
				main.setAnimation(indexOffset + 3 + invOffset);
				main.setFrame(0);
			}
		}
	}

}
