package entities.enemies;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.Fixture;

import entities.Entity;

import physics.BeginEndContactHandler;
import physics.FixtureGroundContactHandler;
import physics.HeroHurtContactHandler;
import physics.MyContactListener;
import physics.Simulator;

import utils.SpriteSheet;
import utils.Timer;

import xml.IAttributesWrapper;
import xml.IDocumentWrapper;
import xml.IElementWrapper;
import xml.XMLUtils;

/**
 * Enemy that moves in one of four directions at constant speed. It turns when its body touches
 * ground, and four edge sensors tell it which sides are blocked. It never dies: hits only stun it.
 */
public class Mover extends Entity implements IVulnerable {
	// any left collision
	private final BeginEndContactHandler hitCountLeft;
	// any right collision
	private final BeginEndContactHandler hitCountRight;
	// any top collision
	private final BeginEndContactHandler hitCountTop;
	// any bottom collision
	private final BeginEndContactHandler hitCountBottom;
	// if mover needs to change his direction
	private boolean needsToChangeDirection = false;
	// used to make mover stay stunned when hurt.
	private final Timer stunTimer = new Timer(1.5f);
	// true if mover is rotating on right side priority
	private final boolean rightFavored;
	// current direction
	private Direction direction;
	// contact handler with hero, to hurt him when mover touch it
	private HeroHurtContactHandler heroHurt;

	public Mover(Vector2 position, boolean rightFavored, Direction d, Simulator s) {
		super(position, 0.95f, 0.95f, s);
		representation = new MoverRepresentation();
		body.setGravityScale(0f);
		// With size 0.95, halfSize is 0.475. Each edge sensor is then 0.1 thick and 0.2375
		// half-wide, centred on its side.
		float halfSize = size.x / 2;
		float sensorThickness = 0.1f;
		float sensorHalfWidth = halfSize / 2;
		// The very large density gives the mover a huge mass, so other dynamic bodies barely push
		// it.
		Fixture fBody = createPolygonFixture(body, size, 1e8f, 0, 2, 4, false);
		Fixture sensor = createPolygonFixture(body, size, 0, 0, 2, 1, true);
		sensor.setUserData(this);
		Fixture left = createPolygonFixture(body, sensorThickness, sensorHalfWidth, new Vector2(-halfSize, 0), 1f, 0, 2, 4, true);
		Fixture right = createPolygonFixture(body, sensorThickness, sensorHalfWidth, new Vector2(halfSize, 0), 1f, 0, 2, 4, true);
		Fixture top = createPolygonFixture(body, sensorHalfWidth, sensorThickness, new Vector2(0, halfSize), 1f, 0, 2, 4, true);
		Fixture bottom = createPolygonFixture(body, sensorHalfWidth, sensorThickness, new Vector2(0, -halfSize), 1f, 0, 2, 4, true);
		this.rightFavored = rightFavored;
		this.direction = d;
		s.getContactListener().addHandler(new FixtureGroundContactHandler(fBody) {
			@Override
			public void onBegin(Contact c, Fixture a, Fixture b) {
				// This only flags the contact. update decides the turn from the edge sensors.
				needsToChangeDirection = true;
			}

			@Override
			public boolean removeMe() {
				return false;
			}
		});
		// create left sensor
		hitCountLeft = s.getContactListener().addHandler(new FixtureGroundContactHandler(left) {
			@Override
			public boolean removeMe() {
				return false;
			}
		});
		// create right sensor
		hitCountRight = s.getContactListener().addHandler(new FixtureGroundContactHandler(right) {
			@Override
			public boolean removeMe() {
				return false;
			}
		});
		// create top sensor
		hitCountTop = s.getContactListener().addHandler(new FixtureGroundContactHandler(top) {
			@Override
			public boolean removeMe() {
				return false;
			}
		});
		// create bottom sensor
		hitCountBottom = s.getContactListener().addHandler(new FixtureGroundContactHandler(bottom) {
			@Override
			public boolean removeMe() {
				return false;
			}
		});
		// register heroHurt to the contact listener 
		MyContactListener contactListener = s.getContactListener();
		heroHurt = new HeroHurtContactHandler(sensor);
		contactListener.addHandler(heroHurt);
		// init stun timer to zero (not stunned at start)
		stunTimer.setToZero();
	}

	@Override
	protected Body createBody(Vector2 position, Simulator s) {
		return createBody(s, position, BodyDef.BodyType.DynamicBody, 0f, this);
	}

	@Override
	public boolean isDead() { return false; }
	
	@Override
	public void serialize(IDocumentWrapper d, IElementWrapper appendTo) {
		IElementWrapper e = d.createElement("mover");
		e.setAttribute("position", XMLUtils.serializeVector(position));
		e.setAttribute("rightFavored", XMLUtils.serializeBoolean(rightFavored));
		e.setAttribute("direction", XMLUtils.serializeEnum(direction));
		appendTo.appendChild(e);
	}

	@Override
	public void update(float dTime) {
		super.update(dTime);
		// only move if not stunned
		if (stunTimer.isFinished()) {
			// The flag is cleared even when the heading's own sensor is not hitting. In that case
			// the contact was on another side and the direction is kept.
			if (needsToChangeDirection) {
				// rotate of 90 degree on left or right
				if (direction == Direction.LEFT && hitCountLeft.isHitting()) {
					if (hitCountTop.isHitting() && hitCountBottom.isHitting()) {
						// blocked on both sides, reverse
						direction = Direction.RIGHT;
					} else if (hitCountTop.isHitting()) {
						direction = Direction.DOWN;
					} else if (hitCountBottom.isHitting()) {
						direction = Direction.UP;
					} else {
						// rotate
						direction = getNext();
					}
				} else if (direction == Direction.UP && hitCountTop.isHitting()) {
					if (hitCountRight.isHitting() && hitCountLeft.isHitting()) {
						// blocked on both sides, reverse
						direction = Direction.DOWN;
					} else if (hitCountRight.isHitting()) {
						direction = Direction.LEFT;
					} else if (hitCountLeft.isHitting()) {
						direction = Direction.RIGHT;
					} else {
						// rotate
						direction = getNext();
					}
				} else if (direction == Direction.RIGHT && hitCountRight.isHitting()) {
					if (hitCountBottom.isHitting() && hitCountTop.isHitting()) {
						// blocked on both sides, reverse
						direction = Direction.LEFT;
					} else if (hitCountBottom.isHitting()) {
						direction = Direction.UP;
					} else if (hitCountTop.isHitting()) {
						direction = Direction.DOWN;
					} else {
						// rotate
						direction = getNext();
					}
				} else if (direction == Direction.DOWN && hitCountBottom.isHitting()) {
					if (hitCountLeft.isHitting() && hitCountRight.isHitting()) {
						// blocked on both sides, reverse
						direction = Direction.UP;
					} else if (hitCountLeft.isHitting()) {
						direction = Direction.RIGHT;
					} else if (hitCountRight.isHitting()) {
						direction = Direction.LEFT;
					} else {
						// rotate
						direction = getNext();
					}
				}
				// no more direction change
				needsToChangeDirection = false;
			}
			// The speed is 2 units/s along one axis only. The velocity is reapplied every update.
			float speed = 2f;
			// current vertical and horizontal speed
			float vx = 0;
			float vy = 0;
			// depending on the direction, set the correct speed
			switch (direction) {
			case LEFT:
				vx = -speed;
				break;
			case RIGHT:
				vx = speed;
				break;
			case UP:
				vy = speed;
				break;
			case DOWN:
				vy = -speed;
				break;
			}
			// apply velocity
			body.setLinearVelocity(vx, vy);
		} else {
			// force mover to stay still while stunned
			body.setLinearVelocity(0, 0);
		}
		// update stun timer
		stunTimer.update(dTime);
		// update heroHurt contact listener
		heroHurt.update(dTime);
	}

	@Override
	public void hurt(float amount) {
		// hit make mover stay stunned
		stunTimer.reset();
	}
	
	/**
	 * Returns the next primary direction from the current one.
	 */
	private Direction getNext() {
		// rotate the direction
		if (rightFavored) {
			switch (direction) {
			case DOWN:
				return Direction.LEFT;
			case RIGHT:
				return Direction.DOWN;
			case LEFT:
				return Direction.UP;
			default:
				return Direction.RIGHT;
			}
		} else {
			switch (direction) {
			case UP:
				return Direction.LEFT;
			case RIGHT:
				return Direction.UP;
			case DOWN:
				return Direction.RIGHT;
			default:
				return Direction.DOWN;
			}
		}
	}
	
	public static Mover parse(IAttributesWrapper atts, Simulator s) {
	    Vector2 position = XMLUtils.parseVector(atts, "position", true);
    	// rightFavored defaults to true and direction defaults to LEFT.
    	boolean rightFavored = XMLUtils.parseBoolean(atts, "rightFavored", true, true);
    	Direction direction = XMLUtils.parseEnum(Direction.class, atts, "direction", true, Direction.LEFT);
	    return new Mover(position, rightFavored, direction, s);
	}
	
	@Override
	public boolean canHibernate() { return true; }
	
	@Override
	public void onHibernate() {
		// The sensor hit counts are cleared, so no count carries over after hibernating.
		hitCountBottom.resetHitCount();
		hitCountLeft.resetHitCount();
		hitCountRight.resetHitCount();
		hitCountTop.resetHitCount();
	}

	/**
	 * Simple representation of the mover, with a single image.
	 */
	private class MoverRepresentation extends Entity.Representation {
		private final SpriteSheet main = new SpriteSheet("entities", "mover", 1, 
				new int[] { 1 }, 
				new float[] { 1 }, 
				new boolean[] { true }, 
				8, 8);

		@Override
		public void draw(SpriteBatch sb) {
			super.draw(sb);
			Vector2 pp = getPixelPositionTMP(position, 0, 0, false);
			main.draw(sb, pp);
		}

		@Override
		public void update(float dTime) {
			super.update(dTime);
			main.update(dTime);
		}
	}

	public static enum Direction { DOWN, LEFT, RIGHT, UP }

}
