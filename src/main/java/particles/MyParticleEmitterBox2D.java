package particles;

import com.badlogic.gdx.graphics.g2d.ParticleEmitter;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.RayCastCallback;
import com.badlogic.gdx.physics.box2d.World;

import utils.Constants;

public class MyParticleEmitterBox2D extends ParticleEmitter
{		
	private static final float EPSILON = 0.001f;
	final Vector2 startPoint = new Vector2();
	final Vector2 endPoint = new Vector2();
	float normalAngle;
	boolean particleCollided;
	final World world;
	private final CollideWithCallback collideCallback;

	public MyParticleEmitterBox2D (World world, ParticleEmitter particleEmitter, CollideWithCallback callback)
	{
		super(particleEmitter);
		this.world = world;
		this.collideCallback = callback;
	}

	protected Particle newParticle (Sprite sprite)
	{
		return new MyParticleBox2D(sprite);
	}

	private final RayCastCallback rayCallBack = new RayCastCallback(){
		@Override
		public float reportRayFixture(Fixture fixture, Vector2 point, Vector2 normal, float fraction)
		{
			Body b = fixture.getBody();
			if(collideCallback.collide(b))
			{
				particleCollided = true;
				normalAngle = MathUtils.atan2(normal.y, normal.x) * MathUtils.radiansToDegrees;
				// Returning fraction clips the ray at an accepted body, so later reports are
				// closer hits. The flag and normal keep the last accepted body.
				return fraction;
			}
			// A body that is not collided with lets the ray go on to what lies behind it.
			return 1;
		}};

	private class MyParticleBox2D extends Particle
	{
		public MyParticleBox2D (Sprite sprite)
		{
			super(sprite);
		}

		public void translate (float velocityX, float velocityY)
		{
			// Moves whose squared length is under 0.001 are dropped entirely, with no ray cast and
			// no translation.
			if(velocityX * velocityX + velocityY * velocityY < EPSILON) return;
			// Converts the particle center from pixels to meters. The ray spans this step's
			// movement.
			float posX = (getX() + getWidth() / 2) / Constants.PIXEL_PER_METER;
			float posY = (getY() + getHeight() / 2) / Constants.PIXEL_PER_METER;
			particleCollided = false;
			// startPoint, endPoint and the hit flag are shared by all particles of this emitter.
			startPoint.set(posX,posY);
			endPoint.set(velocityX/Constants.PIXEL_PER_METER + posX, velocityY/Constants.PIXEL_PER_METER + posY);
			if(world != null)
			{
				world.rayCast(rayCallBack, startPoint, endPoint);
			}
			if(particleCollided)
			{
				// reflect the particle's direction about the hit surface normal
				angle = 2 * normalAngle - angle - 180;
				angleCos = MathUtils.cosDeg(angle);
				angleSin = MathUtils.sinDeg(angle);
				velocityX = velocity * angleCos;
				velocityY = velocity * angleSin;
			}
			super.translate(velocityX, velocityY);
		}
	}
}
