/*
 * A stationary flower enemy that fires pairs of spores upward through a spawner supplied by its
 * owner, alternating a narrow pair with a wide pair. It dies when the hero touches it or when its
 * health runs out. update steps two countdown timers in turn, and each volley sets isShooting. The
 * representation shows the second animation while isShooting is set, until the shoot timer's
 * delegate clears it 0.4 s later.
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

import physics.FixtureEntityContactHandler;
import physics.Simulator;

import utils.SpriteSheet;
import utils.Timer;

import xml.IAttributesWrapper;
import xml.IDocumentWrapper;
import xml.IElementWrapper;
import xml.XMLUtils;

public class Flower extends Entity implements IVulnerable {
	
	/**
	 * A callback the owner provides; the flower passes only the spawn point and the launch angle.
	 */
	public interface FlowerSporeSpawner{
		void spawn(float x, float y, float angle);
	}
	
	private class FlowerRepresentation extends Entity.Representation{
		private final SpriteSheet main = new SpriteSheet("entities", "flower", 2, new int[]{1,1},
				new float[]{1,1}, new boolean[]{true,true}, 13, 6);
		
		@Override
		public void draw(SpriteBatch sb) {
			super.draw(sb);
			Vector2 pp = getPixelPositionTMP(position,0,3,true);
			main.draw(sb, pp);
		}
		
		public void update(float dTime){
			super.update(dTime);
			main.update(dTime);
			if(isShooting)
				main.setAnimation(1);
			else main.setAnimation(0);
		}
		
	}
	


	private boolean dead = false;
	private boolean isShooting = false;
	private final Timer tts1 = new Timer(1.4f);
	private final Timer tts2 = new Timer(0.6f);
	/**
	 * The delegate resets its own timer, so the timer is ready to run again on the next volley.
	 */
	private final Timer shootTimer = new Timer(0.4f, new Timer.Delegate() {
		@Override
		public void fire(Timer timer) {
			isShooting = false;
			timer.reset();
		}
	});
	private float health = 1.5f;
	private final Timer hurtTimer = new Timer(0.4f);
	private final ParticleManager pm;
	private final FlowerSporeSpawner fss;

	
	public Flower(Vector2 position, FlowerSporeSpawner fss, ParticleManager pm, Simulator s) {
		super(position, 1.5f, 0.8f, s);
		this.representation = new FlowerRepresentation();
		this.pm = pm;
		this.fss = fss;
		Fixture main = createPolygonFixture(body,size.x,size.y,new Vector2(0,0.4f),80,1,2,1,true);
		main.setUserData(this);
		
		// Any hero contact with this fixture kills the flower at once, whatever its health.
		s.getContactListener().addHandler(new FixtureEntityContactHandler<Hero>(main,Hero.class) {
			@Override public void onBegin(Contact contact, Fixture fixtureA, Fixture fixtureB){
				super.onBegin(contact, fixtureA, fixtureB);
				explode();
			}
			@Override public boolean removeMe() {
				return dead;
			}
		});
		// Starting tts2 here makes the first volley the narrow pair, 0.6 s after creation.
		tts2.reset();
	}

	
	@Override
	protected Body createBody(Vector2 position, Simulator s) {
		return createBody(s, position, BodyDef.BodyType.StaticBody, this);
	}

	
	@Override
	public void update(float dTime){		
		super.update(dTime);
		// spore angles in radians, spread symmetrically around straight up
		if(!tts2.isFinished()){
			tts2.update(dTime);
			if(tts2.isFinished()){
				// The narrow pair is straight up ±0.3 rad.
				fss.spawn(position.x,position.y+.5f,(float)Math.PI/2-0.3f);
				fss.spawn(position.x,position.y+.5f,(float)Math.PI/2+0.3f);
				MusicManager.playSound("flower.ogg", 0.5f, position);
				isShooting  = true;
			}
		} else if(!tts1.isFinished()){
			tts1.update(dTime);
		} else {
			// The wide pair fires at ±0.5 rad, and resetting both timers restarts the cycle: a
			// narrow pair 0.6 s later and a wide one after another 1.4 s, about 2 s per cycle.
			fss.spawn(position.x,position.y+.5f,(float)Math.PI/2-0.5f);
			fss.spawn(position.x,position.y+.5f,(float)Math.PI/2+0.5f);
			MusicManager.playSound("flower.ogg", 0.5f, position);
			tts1.reset();
			tts2.reset();
			isShooting  = true;
		}
		if(isShooting)
			shootTimer.update(dTime);
		hurtTimer.update(dTime);
	}
	
	
	/**
	 * Only sets dead; the contact handler removes itself once that flag is set.
	 */
	public void explode() {
		if(!dead){
			dead = true;
		}
	}
	
	public boolean isDead(){
		return dead;
	}
	
	
	@Override
	public void serialize(IDocumentWrapper d, IElementWrapper appendTo) {
		IElementWrapper e = d.createElement("flower");
		e.setAttribute("position", XMLUtils.serializeVector(position));
		appendTo.appendChild(e);
	}
	
	
	public static Flower parse(IAttributesWrapper atts, FlowerSporeSpawner fss, ParticleManager pm, Simulator s) {
		Vector2 position = XMLUtils.parseVector(atts, "position", true);
		return new Flower(position, fss, pm, s);
	}
	
	
	@Override
	public boolean canHibernate() {
		return true;
	}


	/**
	 * Non-positive amounts are ignored; from 1.5, hits totalling at least 1.5 mark the flower
	 * dead.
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
	 * Unless silent, destruction spawns the flowerDie particles and plays an explosion at volume
	 * 0.7 at the flower's position.
	 */
	@Override public void destroy(Simulator s, boolean silent){
		super.destroy(s,silent);
		if(!silent){
			pm.add("flowerDie", position.x, position.y);
			MusicManager.playSound("explosion.ogg", 0.7f, position);
		}
	}
}
