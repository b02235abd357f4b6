/*
 * Projectile that steers toward the hero each update and switches to a straight charge when a ray
 * cast ahead of it meets the hero. The constructor registers contact handlers for Hero, Rico3 and
 * Rico4 and adds an exhaust particle effect, and all of these drop themselves once the shared dead
 * flag is set. A hit or any call to hurt raises that flag, and isDead reports it. Contacts only
 * count after armTimer has run for one second, and destroy stops the looping exhaust sound started
 * in the constructor.
 */
package entities.enemies.rico;

import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.RayCastCallback;
import com.badlogic.gdx.physics.box2d.World;

import entities.Entity;
import entities.enemies.IVulnerable;
import entities.hero.Hero;

import music.MusicManager;

import particles.ParticleManager;

import physics.FixtureEntityContactHandler;
import physics.Simulator;

import utils.Constants;
import utils.SpriteSheet;
import utils.Timer;

import xml.IDocumentWrapper;
import xml.IElementWrapper;

public class HomingMissile extends Entity implements IVulnerable {
	private static final float SPEED = 3;
	private static final float TURN_SPEED = 1.4f;
	private static final float CHARGE_SPEED = 8;
	/**
	 * Box2D ray callback. A hero fixture clips the ray at its fraction and starts a charge aimed 4
	 * units past the hit point on the same line. Any other fixture returns 1, which leaves the ray
	 * unshortened, so other bodies never block the sighting.
	 */
	private final RayCastCallback rcb =  new RayCastCallback() {
		@Override public float reportRayFixture(Fixture fixture, Vector2 point, Vector2 normal, float fraction) {
			Object userData = fixture.getBody().getUserData();
			if(userData!=null && userData instanceof Hero) {
				state = State.CHARGING;
				// Reset so the first CHARGING update, which compares against this value, cannot
				// end the charge at once.
				lastDistance = Float.MAX_VALUE;
				MusicManager.playSound("homingMissile.ogg", 0.2f, position);
				float angle = (float)Math.atan2(point.y-position.y,point.x-position.x);
				float distance = position.dst(point)+4;
				chargePosition.set(position.x + (float)Math.cos(angle)*distance, position.y+(float)Math.sin(angle)*distance);
			}
			else fraction = 1;
			return fraction;
		}
	};
	private State state;
	private boolean dead = false;
	private boolean armed = false;
	/**
	 * Contact handlers ignore collisions until this fires, one second after creation; update
	 * advances it.
	 */
	private final Timer armTimer = new Timer(1, new Timer.Delegate() {
		@Override public void fire(Timer timer) {
			armed = true;
		}
	});
	
	private float direction;
	private float speed = SPEED;
	private final Boss.HeroLocator hl;
	private final ParticleManager pm;
	private final ParticleEffect pe;
	private final Vector2 chargePosition = new Vector2();
	private float lastDistance = Float.MAX_VALUE;
	private final World world;
	private final long exhaustSoundID;
		
	public HomingMissile(Vector2 position, final Boss.HeroLocator hl, ParticleManager pm, Simulator s) {
		super(position, 0.5f, 0.5f, s);
		state = State.MOVING;
		representation = new HomingMissileRepresentation();		
		this.pm = pm;
		this.world = s.getWorld();
		Vector2 hp = hl.locate();
		// Starts pointing directly away from the hero (its position minus the hero's), so it first
		// has to turn around at TURN_SPEED.
		direction = (float)Math.atan2(position.y-hp.y, position.x-hp.x);
		this.hl = hl;
		//Create fixture
		Fixture main = createCircleFixture(body, size.x/2, 200, 0f, 3, 3, true);
		main.setUserData(this);
		// Each handler acts only once the missile is armed and then sets dead. removeMe returns
		// dead so the listener can drop the handler. Rico3 and Rico4 lose their shield rather than
		// being hurt.
		s.getContactListener().addHandler(new FixtureEntityContactHandler<Hero>(main, Hero.class) {
			@Override public void onBegin(Contact c, Fixture a, Fixture b){
				super.onBegin(c, a, b);
				if(armed) {
					e.hurt(true, false);
					dead = true;
				}
			}
			@Override public boolean removeMe() {
				return dead;
			}
		});		
		s.getContactListener().addHandler(new FixtureEntityContactHandler<Rico3>(main, Rico3.class) {
			@Override public void onBegin(Contact c, Fixture a, Fixture b){
				super.onBegin(c, a, b);
				if(armed) {
					e.shatterShield();
					dead = true;
				}
			}
			@Override public boolean removeMe() {
				return dead;
			}
		});		
		s.getContactListener().addHandler(new FixtureEntityContactHandler<Rico4>(main, Rico4.class) {
			@Override public void onBegin(Contact c, Fixture a, Fixture b){
				super.onBegin(c, a, b);
				if(armed) {
					e.shatterShield();
					dead = true;
				}
			}
			@Override public boolean removeMe() {
				return dead;
			}
		});		
		// Spawned off screen at -100,-100 and moved onto the missile in every update; the manager
		// removes it once dead is set.
		pe = pm.add("homingMissile", -100, -100, new ParticleManager.RemoveChecker() {
			@Override
			public boolean shouldRemove() {
				return dead;
			}
		}, null);
		// The ID is kept so destroy stops exactly this looping instance.
		exhaustSoundID = MusicManager.playOmnipresentSound("missile.ogg", 0.5f);
		MusicManager.setLooping("missile.ogg", exhaustSoundID, true);
		MusicManager.playSound("enemy_hurt.ogg", 0.6f, position);
		pm.add("ghostBat", position.x, position.y);
	}
	

	@Override
	protected Body createBody(Vector2 position, Simulator s) {
		return createBody(s, position, BodyDef.BodyType.DynamicBody, 0, this);
	}
	
	@Override
	public void update(float dTime) {
		super.update(dTime);
		armTimer.update(dTime);
		if(state==State.MOVING) {
			Vector2 hp = hl.locate();
			float centerDir = (float)Math.atan2(hp.y-position.y, hp.x-position.x);
			// Angle to the hero minus the heading, shifted into 0..2π; above π the shorter turn is
			// clockwise. Example: heading 0 with the hero straight below (-π/2) gives diff 3π/2,
			// so direction drops by 1.4 rad per second.
			float diff = centerDir-direction;
			if(diff<0) diff = (float)(diff+Math.PI*2);
			if(diff>Math.PI)
				direction-=TURN_SPEED*dTime;
			else  direction+=TURN_SPEED*dTime;
			// Wraps the heading back into -π..π so the next diff stays within -2π..2π.
			if(direction>Math.PI) direction-=Math.PI*2;
			if(direction<-Math.PI) direction+=Math.PI*2;
			// Speed stays above SPEED after a charge and decays by 6 per second until it reaches
			// about 3.
			if(speed>SPEED) {
				speed-=SPEED*2*dTime;
			}
			body.setLinearVelocity((float)Math.cos(direction)*speed, (float)Math.sin(direction)*speed);
			//Ray cast to find out if we should charge
			world.rayCast(rcb,position, new Vector2(position.x+(float)Math.cos(direction)*20,position.y+(float)Math.sin(direction)*20));
		}
		else if(state==State.CHARGING) {
			float chargeDirection = (float)Math.atan2(chargePosition.y-position.y,chargePosition.x-position.x);
			float distance = chargePosition.dst(position);
			// A growing distance means the missile has passed chargePosition, so it stops and
			// resumes homing from its old heading, because direction is not changed while
			// charging.
			if(distance>lastDistance) {
				body.setLinearVelocity(0, 0);
				lastDistance = Float.MAX_VALUE;
				state =State.MOVING;
			}
			else {
				// Adds 6 per second; the check comes before the add, so speed can end slightly
				// above CHARGE_SPEED.
				if (speed < CHARGE_SPEED) {
					speed += SPEED * 2 * dTime;
				}
				body.setLinearVelocity((float) Math.cos(chargeDirection) * speed, (float) Math.sin(chargeDirection) * speed);
				lastDistance = distance;
			}
		}
		
		pe.setPosition((position.x-(float)Math.cos(direction)*0)*Constants.PIXEL_PER_METER, (position.y-(float)Math.sin(direction)*0)*Constants.PIXEL_PER_METER-0.5f);
		// The emitter angle is the heading in degrees turned by 180, with a ±0.1 rad spread, so
		// the exhaust trails behind the missile.
		pe.getEmitters().get(0).getAngle().setHigh(180+(direction-0.1f)*180/MathUtils.PI, 180+(direction+0.1f)*180/MathUtils.PI);
	}
	
	@Override
	public void destroy(Simulator s, boolean silent) {
		super.destroy(s, silent);
		pm.add("homingMissileDie", position.x, position.y);
		MusicManager.playSound("explosion.ogg", 0.2f, position);
		MusicManager.stopSound("missile.ogg", exhaustSoundID);
	}

	
	
	@Override
	public void hurt(float amount) {
		dead = true;
	}

	@Override
	public boolean needsFrontDrawing() {
		return true;
	}
	
	private class HomingMissileRepresentation extends Representation {
		private final SpriteSheet main = new SpriteSheet("entities", "homingMissile", 2, new int[]{1,2}, new float[]{1,0.1f}, new boolean[]{true,true}, 8,8);
		
		@Override public void drawFront(SpriteBatch sb) {
			super.drawFront(sb);
			Vector2 pp = getPixelPositionTMP(position, 0,0, false);
			main.draw(sb,pp, direction+MathUtils.PI);
		}
		
		@Override public void update(float dTime) {
			super.update(dTime);
			int index = 0;
			if(state==State.CHARGING) index = 1;
			main.setAnimation(index);
			main.update(dTime);
		}
	}


	@Override
	public boolean isDead() {
		return dead;
	}
	
	private enum State {MOVING, CHARGING}


	@Override
	public void serialize(IDocumentWrapper d, IElementWrapper appendTo) {}

	@Override
	public int getZ() {
		return -1;
	}
}
