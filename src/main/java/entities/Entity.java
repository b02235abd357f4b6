/*
 * Base for physics-backed game objects. Each entity either builds its own Box2D body through the
 * subclass hook createBody or shares another entity's body. It copies the body position into its
 * own position on update and move_, and delegates drawing to an optional inner Representation.
 * hibernate toggles the body's active state and calls onHibernate or onWakeUp only on a real
 * change, and only the entity that built a body destroys it.
 */
package entities;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;

import entities.hibernation.IHibernating;

import physics.Simulator;

import utils.Constants;

import xml.IDocumentWrapper;
import xml.IElementWrapper;

public abstract class Entity implements IHibernating {
	/**
	 * Shared scratch vector for getPixelPositionTMP across all entities; a returned value is
	 * overwritten by the next call, so use it before calling again.
	 */
	private static Vector2 tmp = new Vector2();

	protected Representation representation = null;
	protected final Vector2 position = new Vector2();
	protected final Vector2 size = new Vector2();
	private boolean isHibernating = false;
	protected final Body body;
	private final boolean hasMasterBody;

	public Entity(Vector2 position, float sx, float sy, Simulator s) {
		// createBody runs before subclass field initialisers and constructor bodies, so overrides
		// must use only their parameters and this, not the subclass's own fields.
		this.body = createBody(position, s);
		this.position.set(position);
		this.hasMasterBody = true;
		this.size.set(sx, sy);
	}				

	public Entity(Entity e, Vector2 position, float sx, float sy, Simulator s) {
		if (e == null) {
			this.body = createBody(position, s);
			this.hasMasterBody = true;
		} else {
			// Shared body: this entity does not own it, so destroy leaves it alive, while
			// hibernate still toggles its active flag for both users.
			this.body = e.body;
			this.hasMasterBody = false;
		}
		this.size.set(sx, sy);
		this.position.set(position);
	}

	protected abstract Body createBody(Vector2 position, Simulator s);

	public final void onResume() {
		if (this.representation != null) {
			this.representation.recreate();
		}
	}

	public final void draw(SpriteBatch sb, float dTime) {
		if (representation != null) {			
			// The representation is updated only when draw is called, so animations advance only
			// on frames where the entity is drawn.
			this.representation.update(dTime);
			this.representation.draw(sb);
		}
	}

	public boolean needsFrontDrawing() {
		return false;
	}

	public final void drawFront(SpriteBatch sb) {
		if (this.representation != null) {
			this.representation.drawFront(sb);
		}
	}

	protected static Body createBody(Simulator s, Vector2 position, BodyDef.BodyType type, Object userData) {
		return createBody(s, position, type, 1.0f, userData);
	}

	public static Body createBody(Simulator s, Vector2 position, BodyDef.BodyType type, float gravityScale, Object userData) {
		final BodyDef bodyDef = new BodyDef();
		bodyDef.type = type;
		bodyDef.position.set(position);
		bodyDef.gravityScale = gravityScale;
		final Body b = s.createBody(bodyDef);
		// Fixed rotation keeps the body from turning, and the owner object is stored as the body's
		// user data.
		b.setFixedRotation(true);
		b.setUserData(userData);
		return b;
	}

	public static Fixture createPolygonFixture(Body b, Vector2 size, float density, float friction, int category, int mask, boolean isSensor) {
		PolygonShape shape = new PolygonShape();
		// setAsBox takes half extents, so a size of 0.6 by 1.2 gives a box from -0.3 to 0.3 and
		// from -0.6 to 0.6 around the body origin.
		shape.setAsBox(size.x / 2.0f, size.y / 2.0f);
		FixtureDef fixtureDef = new FixtureDef();
		fixtureDef.shape = shape;
		fixtureDef.density = density; 
		fixtureDef.friction = friction;
		// Category and mask are narrowed to short, so only the low 16 bits are kept.
		fixtureDef.filter.categoryBits = (short)category;
		fixtureDef.	filter.maskBits = (short)mask;
		fixtureDef.isSensor = isSensor;
		Fixture f = b.createFixture(fixtureDef);
		// The fixture keeps its own copy of the shape, so the shape's native memory can be freed
		// right away.
		shape.dispose();
		return f;	
	}

	protected static Fixture createCircleFixture(Body b, float radius, float density, float friction, int category, int mask, boolean isSensor) {
		CircleShape shape = new CircleShape();
		shape.setRadius(radius);
		FixtureDef fixtureDef = new FixtureDef();
		fixtureDef.shape = shape;
		fixtureDef.density = density; 
		fixtureDef.friction = friction;
		fixtureDef.filter.categoryBits = (short)category;
		fixtureDef.	filter.maskBits = (short)mask;
		fixtureDef.isSensor = isSensor;
		Fixture f = b.createFixture(fixtureDef);
		shape.dispose();
		return f;	
	}

	protected static Fixture createPolygonFixture(Body b, float sx, float sy,Vector2 center, float density, float friction, int category, int mask, boolean isSensor) {		
		PolygonShape shape = new PolygonShape();
		shape.setAsBox(sx / 2.0f, sy / 2.0f, center, 0.0f);
		FixtureDef fixtureDef = new FixtureDef();
		fixtureDef.shape = shape;
		fixtureDef.density = density; 
		fixtureDef.friction = friction;
		fixtureDef.filter.categoryBits = (short)category;
		fixtureDef.	filter.maskBits = (short)mask;
		fixtureDef.isSensor = isSensor;
		final Fixture f = b.createFixture(fixtureDef);
		shape.dispose();
		return f;
	}

	public void destroy(Simulator s, boolean silent) {
		if (this.hasMasterBody) {
			s.destroyBody(this.body);	
		}
	}

	public abstract boolean isDead();

	public Vector2 getPosition() {
		return this.position;
	}

	public final Vector2 getVisualSize() {
		return size;
	}

	public void move_(float dx, float dy) {
		// Moves the body directly, outside the simulation step, and copies the result into
		// position.
		body.setTransform(body.getPosition().x + dx, body.getPosition().y + dy, body.getAngle());
		this.position.set(body.getPosition());
	}

	public final boolean isHibernating() {
		return isHibernating;
	}

	public final void hibernate(boolean h) {
		if (this.isHibernating != h) {
			// Deactivating removes the body from collision and simulation until it is woken.
			this.body.setActive(!h);
			this.isHibernating = h;
			if (this.isHibernating == true) {
				onHibernate();
			} else {
				onWakeUp();
			}
		}
	}

	protected void onHibernate() {}

	protected void onWakeUp() {}

	public boolean canHibernate() {
		return false;
	}

	public int getZ() {
		return 0;
	}

	public void update(float dTime) {
		this.position.set(body.getPosition());
	}

	public abstract void serialize(IDocumentWrapper d, IElementWrapper appendTo);

	public abstract class Representation {
		protected Representation() {};

		public void draw(SpriteBatch sb) {}

		public void drawFront(SpriteBatch sb) {}

		public void update(float dTime) {}

		public void recreate() {}

		/**
		 * Converts metres to pixels via PIXEL_PER_METER, adds a pixel offset and optionally rounds
		 * to whole pixels; the result is the shared tmp vector.
		 */
		protected Vector2 getPixelPositionTMP(Vector2 SIPosition, float dx, float dy, boolean round) {
			tmp.set(SIPosition);
			tmp.x *= Constants.PIXEL_PER_METER;
			tmp.y *= Constants.PIXEL_PER_METER;
			tmp.x += dx;
			tmp.y += dy;
			if (round) {
				tmp.x = Math.round(tmp.x);
				tmp.y = Math.round(tmp.y);
			}
			return tmp;
		}
	}
}
