/*
 * A ground enemy that walks left or right and stops for two seconds when the ground probe on its
 * leading side loses contact, then walks on. If built active, it charges at double speed when a
 * long thin sensor sees the hero ahead. Contact handlers feed the two ground flags and the sensed
 * hero, and update turns them into a mode and a horizontal velocity. The representation reads
 * facingRight, active and the hurt timer, and every handler removes itself once dead is set.
 */
package entities.enemies;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.Fixture;

import entities.Entity;
import entities.hero.Hero;

import music.MusicManager;

import particles.ParticleManager;

import physics.BeginEndContactHandler;
import physics.FixtureEntityContactHandler;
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

public class Drone extends Entity implements IVulnerable {
	private static final float CHARGE_SPEED = 4f;
	private static final float WALK_SPEED = 2f;
	
	private class DroneRepresentation extends Entity.Representation{
		private float bounce = 0;
		private final SpriteSheet main = new SpriteSheet("entities", "drone", 1, new int[]{1},
				new float[]{1}, new boolean[]{true}, 8, 8);
		private final SpriteSheet sensor = new SpriteSheet("entities", "droneSensor", 1, new int[]{1},
				new float[]{1}, new boolean[]{true}, 4, 4);
		
		@Override
		public void draw(SpriteBatch sb) {
			super.draw(sb);
			// The sprite bobs vertically by up to 1.5 pixels, following the cosine of twice the
			// elapsed time.
			Vector2 pp = getPixelPositionTMP(position,0,1+(float)Math.cos((bounce)*2)*1.5f,false);
			// While hurt the drone blinks: (int)(time*15) changes every 1/15 s, so time 0.1 gives
			// 1 and hides it, while 0.15 gives 2 and shows it.
			if(hurtTimer.isFinished()||(int)(hurtTimer.time*15)%2==0) {
				main.draw(sb, pp);
				if(active) {
					pp.y += 4;
					// The sensor sprite is drawn 4 pixels up and either 4 to the right or 5 to the
					// left, flipped to match the facing.
					pp.x += (facingRight?4:-5);
					sensor.draw(sb, pp, facingRight);
				}
			}
		}
		
		
		public void update(float dTime){
			super.update(dTime);
			main.update(dTime);
			bounce += dTime;
		}
		
	}
	
	
	/**
	 * CL and CR move at CHARGE_SPEED and WL and WR at WALK_SPEED, negative for the L modes; S
	 * brakes instead of setting a velocity.
	 */
	private enum Mode{CL,CR,S,WL,WR};
	
	
	private boolean dead = false;
	private boolean facingRight = true;
	private Mode mode = Mode.S;
	/**
	 * The last hero seen by the active sensor, cleared only when none is left in it; update
	 * compares its x with the drone's to decide on a charge.
	 */
	private Hero sensingHero = null;

	private final Timer stopTimer = new Timer(2f);
	private float health = 1.5f;
	private final Timer hurtTimer = new Timer(0.4f);
	private final ParticleManager pm;
	private final boolean active;
	private final BeginEndContactHandler rightIsOnGround, leftIsOnGround;
	private final HeroHurtContactHandler heroHurt;
	
	
	
	
	@Override public void destroy(Simulator s, boolean silent){
		super.destroy(s,silent);
		if(!silent){
			pm.add("droneDie", position.x, position.y);
			MusicManager.playSound("explosion.ogg", 0.6f, position);
		}
	}
	
	
	public Drone(Vector2 position, boolean active, ParticleManager pm, Simulator s) {
		super(position, 1, 1.2f, s);
		this.representation = new DroneRepresentation();
		this.pm = pm;
		this.active = active;
		facingRight = true;
		hurtTimer.setToZero();
		Fixture main = createPolygonFixture(body,size,80,0,2,4,false);
		main.setUserData(this);
		Fixture mainSensor = createPolygonFixture(body,size,80,0,2,1,true);
		mainSensor.setUserData(this);
		// The ground probes sit two units either side of centre and half a unit down; losing
		// contact on the side the drone moves toward makes it stop.
		Fixture rightGroundSensor = createPolygonFixture(body,0.1f,0.3f,new Vector2(2,-0.5f),0,0,2,4,true);
		rightIsOnGround = s.getContactListener().addHandler(new FixtureGroundContactHandler(rightGroundSensor){
			@Override public boolean removeMe(){ return dead;}
		});
		Fixture leftGroundSensor = createPolygonFixture(body,0.1f,0.3f,new Vector2(-2,-0.5f),0,0,2,4,true);
		leftIsOnGround = s.getContactListener().addHandler(new FixtureGroundContactHandler(leftGroundSensor){
			@Override public boolean removeMe(){ return dead;}
		});
		MyContactListener contactListener = s.getContactListener();
		heroHurt = new HeroHurtContactHandler(mainSensor);
		contactListener.addHandler(heroHurt);
		if(active){
			// Only active drones get this 15-wide, 0.1-high sensor, so only they can charge.
			Fixture sensor = createPolygonFixture(body,15f,0.1f,new Vector2(0,0.2f),0,0,2,1,true);
			s.getContactListener().addHandler(new FixtureEntityContactHandler<Hero>(sensor,Hero.class) {
				@Override public void onBegin(Contact contact, Fixture fixtureA, Fixture fixtureB){
					super.onBegin(contact, fixtureA, fixtureB);
					sensingHero = e;
				}
				@Override public void onEnd(Contact contact, Fixture fixtureA, Fixture fixtureB){
					super.onEnd(contact, fixtureA, fixtureB);
					// The hero is cleared only when no contact remains, so overlapping hero
					// fixtures that leave one at a time keep it set.
					if(!isHitting())
						sensingHero = null;
				}
				@Override public boolean removeMe() {
					return dead;
				}
			});
		}
	}

	
	
	@Override
	protected Body createBody(Vector2 position, Simulator s) {
		return createBody(s, position, BodyDef.BodyType.DynamicBody, this);
	}

	public boolean isDead(){
		return dead;
	}
	
	
	public boolean isFacingRight() {
		return facingRight;
	}
	
	
	@Override
	public void serialize(IDocumentWrapper d, IElementWrapper appendTo) {
		IElementWrapper e = d.createElement("drone");
		e.setAttribute("position", XMLUtils.serializeVector(position));
		e.setAttribute("active", XMLUtils.serializeBoolean(active));
		appendTo.appendChild(e);
	}
	
	
	@Override public void hurt(float amount){
		if(amount>0){
			health-=amount;
			hurtTimer.reset();
			if(health<=0)dead = true;
			MusicManager.playSound("enemy_hurt.ogg", 0.6f, position);
		}
	}
	
	
	@Override
	public void update(float dTime){
		super.update(dTime);
		
		Vector2 velocity = body.getLinearVelocity();
		// A walking or charging drone that loses ground on its leading side stops and restarts the
		// pause.
		if(!rightIsOnGround.isHitting()&&(mode==Mode.WR||mode==Mode.CR)){
			mode = Mode.S;
			stopTimer.reset();
		} else if(!leftIsOnGround.isHitting()&&(mode==Mode.WL||mode==Mode.CL)){
			mode = Mode.S;
			stopTimer.reset();
		} else if(mode==Mode.S){
			if(stopTimer.isFinished()){
				// After the pause the drone walks away from a side without ground; with ground on
				// both sides it defaults to walking left.
				if(!leftIsOnGround.isHitting()){
					mode=Mode.WR;
				} else if(!rightIsOnGround.isHitting()){
					mode=Mode.WL;
				} else mode = Mode.WL;
			} else stopTimer.update(dTime);
		}
		// A charge starts only from walking, and only toward a hero on the side the drone is
		// already heading; after that only the ground check ends it.
		if(active&&sensingHero!=null){
			if(mode==Mode.WR&&sensingHero.getPosition().x>this.position.x)
				mode = Mode.CR;
			else if(mode==Mode.WL&&sensingHero.getPosition().x<this.position.x)
				mode = Mode.CL;
		}
		if(mode==Mode.CL){
			body.setLinearVelocity(-CHARGE_SPEED, velocity.y);
			facingRight = false;
		} else if(mode==Mode.CR){
			body.setLinearVelocity(CHARGE_SPEED, velocity.y);
			facingRight = true;
		} else if(mode==Mode.WL){
			body.setLinearVelocity(-WALK_SPEED, velocity.y);
			facingRight = false;
		} else if(mode==Mode.WR){
			body.setLinearVelocity(WALK_SPEED, velocity.y);
			facingRight = true;
		}

		else{
			// In S the drone brakes with an impulse against its motion, much harder above walking
			// speed: at dTime 1/60 the impulse is 50 rather than about 6.7.
			if(Math.abs(velocity.x)>WALK_SPEED)
				body.applyLinearImpulse(-Math.signum(velocity.x)*3000*dTime, 0, position.x, position.y, true);
			else body.applyLinearImpulse(-Math.signum(velocity.x)*400*dTime, 0, position.x, position.y, true);
		}

		heroHurt.update(dTime);
		hurtTimer.update(dTime);
	}
	
	
	
	public static Drone parse(IAttributesWrapper atts, ParticleManager pm, Simulator s) {
		Vector2 position = XMLUtils.parseVector(atts, "position", true);
		boolean active = XMLUtils.parseBoolean(atts, "active", true, false);
		return new Drone(position,active,pm,s);
	}
	
	
	@Override
	public boolean canHibernate() {
		return true;
	}
	
	@Override
	public void onHibernate(){
		// Clears both ground counts, so contacts counted before hibernation don't carry over.
		leftIsOnGround.resetHitCount();
		rightIsOnGround.resetHitCount();
	}
	
}
