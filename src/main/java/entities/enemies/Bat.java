/*
 * A bat enemy that hangs at its start point until the hero enters a square sensor centred on its
 * low point. It then flies along a curve through the low point to the end point, sleeps there, and
 * flies back the next time the sensor is hit. update runs the mode machine and places the body
 * directly with setTransform each frame, and the inner representation reads the mode to choose its
 * animation. The sensor sits on a separate static body, so moving or destroying the bat must
 * handle that body too.
 */
package entities.enemies;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Fixture;

import entities.Entity;
import entities.hero.Hero;

import music.MusicManager;

import particles.ParticleManager;

import physics.BeginEndContactHandler;
import physics.FixtureEntityContactHandler;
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

public class Bat extends Entity implements IVulnerable {

	
	/**
	 * Drawn in the front pass because needsFrontDrawing returns true. With entity guides enabled
	 * it also marks the three path points, converted from metres to pixels.
	 */
	private class BatRepresentation extends Entity.Representation {
		private final SpriteSheet main = new SpriteSheet("entities", "bat", 2, new int[]{1,4},
				new float[]{1,0.075f}, new boolean[]{true,true}, 10, 6);
		private final Texture dot = TextureLoader.load("dot.png");
		
		@Override
		public void drawFront(SpriteBatch sb) {
			super.draw(sb);
			Vector2 pp = getPixelPositionTMP(position,0,1,true);
			// The sprite is skipped while the hurt timer runs, so the bat vanishes for 0.1 s after
			// each hit.
			if(hurtTimer.isFinished())
				main.draw(sb, pp);
			if(Debug.SHOW_ENTITY_GUIDES){
				DrawUtils.draw(sb, dot, start.x*Constants.PIXEL_PER_METER, start.y*Constants.PIXEL_PER_METER);
				DrawUtils.draw(sb, dot, low.x*Constants.PIXEL_PER_METER, low.y*Constants.PIXEL_PER_METER);
				DrawUtils.draw(sb, dot, end.x*Constants.PIXEL_PER_METER, end.y*Constants.PIXEL_PER_METER);
			}
		}
		
		public void update(float dTime){
			super.update(dTime);
			main.update(dTime);
			// Animation 1 (four frames) plays in both flying modes, and animation 0 (one frame)
			// plays while sleeping.
			if(mode==Mode.FLYING_TO_END||mode==Mode.FLYING_TO_START)
				main.setAnimation(1);
			else main.setAnimation(0);
		}	
	}
	

	private enum Mode{FLYING_TO_START,FLYING_TO_END,SLEEPING_AT_START,SLEEPING_AT_END};
	
	private boolean dead = false;
	private Mode mode = Mode.SLEEPING_AT_START;
	private float health = 0.9f;
	private float moveTime;
	private final Timer hurtTimer = new Timer(0.1f);
	private final ParticleManager pm;
	private final Vector2 start,end,low;
	private final float maxMoveTime;
	private final Body staticBody;
	private final HeroHurtContactHandler heroHurt;
	private final BeginEndContactHandler batSense;
	
	
	
	@Override public boolean needsFrontDrawing(){return true;}
	
	
	/**
	 * Shifts the whole path with the entity and moves the static sensor body onto the shifted low
	 * point, so the wake-up area follows the bat.
	 */
	@Override
	public void move_(float dx, float dy) {
		super.move_(dx,dy);
		start.x += dx;
		start.y += dy;
		end.x += dx;
		end.y += dy;
		low.x += dx;
		low.y += dy;
		staticBody.setTransform(low, 0);
	}
	
	
	/**
	 * The static sensor body is not the entity's own body, so it is destroyed here as well.
	 */
	@Override public void destroy(Simulator s, boolean silent){
		super.destroy(s,silent);
		s.destroyBody(staticBody);
		if(!silent){
			pm.add("droneDie", position.x, position.y);
			MusicManager.playSound("explosion.ogg", 0.6f, position);
		}
	}
	
	

	
	public Bat(Vector2 start, Vector2 end, Vector2 low, ParticleManager pm, Simulator s) {
		super(start, 0.6f, 0.9f, s);
		this.representation = new BatRepresentation();
		this.pm = pm;
		this.start = start;
		this.end = end;
		this.low = low;
		// Flight time at 5 units per second along the two straight legs; for example, legs of 6
		// and 4 give 2 s.
		maxMoveTime = (start.dst(low) + low.dst(end))/5f;
		hurtTimer.setToZero();
		Fixture main = createPolygonFixture(body,size,80,0,2,1,true);
		main.setUserData(this);
		// The 4 by 4 sensor on this body is what wakes the bat, and its handler removes itself
		// once dead is set.
		staticBody = createBody(s, low, BodyDef.BodyType.StaticBody, 0, null);
		Fixture sensor = createPolygonFixture(staticBody,new Vector2(4,4),80,0,2,1,true);
		MyContactListener contactListener = s.getContactListener();
		heroHurt = new HeroHurtContactHandler(main);
		contactListener.addHandler(heroHurt);
		batSense = s.getContactListener().addHandler(new FixtureEntityContactHandler<Hero>(sensor,Hero.class) {	
			@Override public boolean removeMe() {
				return dead;
			}
		});
	}

	
	
	@Override
	protected Body createBody(Vector2 position, Simulator s) {
		return createBody(s, position, BodyDef.BodyType.DynamicBody, 0, this);
	}

	public boolean isDead(){
		return dead;
	}
	

	@Override
	public void serialize(IDocumentWrapper d, IElementWrapper appendTo) {
		IElementWrapper e = d.createElement("bat");
		e.setAttribute("start", XMLUtils.serializeVector(start));
		e.setAttribute("end", XMLUtils.serializeVector(end));
		e.setAttribute("low", XMLUtils.serializeVector(low));
		appendTo.appendChild(e);
	}
	
	
	/**
	 * Non-positive amounts are ignored; from 0.9, two hits of 0.5 leave 0.4 and then -0.1, which
	 * marks the bat dead.
	 */
	@Override public void hurt(float amount){
		if(amount>0){
			health-=amount;
			hurtTimer.reset();
			if(health<=0)dead = true;
			MusicManager.playSound("enemy_hurt.ogg", 0.6f, position);
		}
	}
	
	
	/**
	 * The checks are chained, so at most one mode change happens per call; on arrival the body is
	 * snapped exactly onto the target point before it sleeps.
	 */
	@Override
	public void update(float dTime){	
		super.update(dTime);		
		if(mode==Mode.SLEEPING_AT_START&&batSense.isHitting()){
			mode = Mode.FLYING_TO_END;
			moveTime = maxMoveTime;
			MusicManager.playSound("bat.ogg", 0.3f, position);
		} else if(mode==Mode.SLEEPING_AT_END&&batSense.isHitting()){
			mode = Mode.FLYING_TO_START;
			moveTime = maxMoveTime;
			MusicManager.playSound("bat.ogg", 0.3f, position);
		} else if(mode==Mode.FLYING_TO_START&&position.epsilonEquals(start, 0.3f)){
			body.setTransform(start, 0);
			mode = Mode.SLEEPING_AT_START;
		} else if(mode==Mode.FLYING_TO_END&&position.epsilonEquals(end, 0.3f)){
			body.setTransform(end, 0);
			mode = Mode.SLEEPING_AT_END;
		}
		
		if(mode==Mode.FLYING_TO_END||mode==Mode.FLYING_TO_START){
			float f;
			// The control point height is reflected so that the curve's y at f = 0.5 equals low.y:
			// with start.y = end.y = 10 and low.y = 4, ly = -2, and 0.25*10 + 0.5*(-2) + 0.25*10 =
			// 4.
			float ly = low.y-(((start.y+end.y)/2)-low.y);
			float cx,cy;
			if(mode==Mode.FLYING_TO_END){
				// f runs from 0 to 1 as moveTime counts down, taking the bat from start to end.
				// The clamp holds it at the endpoint once moveTime goes negative, until the
				// arrival check fires.
				f = Math.max(0,Math.min(1,1-moveTime/maxMoveTime));
				cx = (1-f)*(1-f)*start.x+2*f*(1-f)*low.x+f*f*end.x;
				cy = (1-f)*(1-f)*start.y+2*f*(1-f)*ly+f*f*end.y;
			} else {
				// Here f runs from 1 to 0, so the same curve is walked backwards from end to
				// start.
				f = Math.max(0,Math.min(1,moveTime/maxMoveTime));
				cx = (1-f)*(1-f)*start.x+2*f*(1-f)*low.x+f*f*end.x;
				cy = (1-f)*(1-f)*start.y+2*f*(1-f)*ly+f*f*end.y;
			}
			body.setTransform(cx, cy, 0);
			moveTime -= dTime;
		}
		

		heroHurt.update(dTime);
		hurtTimer.update(dTime);
	}


	


	public static Bat parse(IAttributesWrapper atts, ParticleManager pm, Simulator s) {
		Vector2 start = XMLUtils.parseVector(atts, "start", true);
		Vector2 end = XMLUtils.parseVector(atts, "end", true);
		Vector2 low = XMLUtils.parseVector(atts, "low", true);
		return new Bat(start,end,low,pm,s);
	}

	
	@Override
	public boolean canHibernate() {
		return true;
	}
	
	/**
	 * Clears the sensor's hit count, so contacts counted before hibernation don't leave isHitting
	 * true afterwards.
	 */
	@Override
	public void onHibernate(){
		batSense.resetHitCount();
	}
	
	
}
