/*
 * A spike that hangs with no gravity until the hero enters a tall sensor below it, then drops with
 * normal gravity. It explodes when it touches the hero, which also hurts the hero, or when it hits
 * ground after release. The three contact handlers share the dead flag and ask to be removed once
 * it is set, and explode acts only once.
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
import physics.FixtureGroundContactHandler;
import physics.MyContactListener;
import physics.Simulator;

import utils.SpriteSheet;

import xml.IAttributesWrapper;
import xml.IDocumentWrapper;
import xml.IElementWrapper;
import xml.XMLUtils;

public class Spike extends Entity {
	private boolean active = false;
	private boolean dead = false;
	private final ParticleManager pm;

	public Spike(Vector2 position, ParticleManager pm, Simulator s) {
		super(position, 0.6f, 0.8f, s);
		this.representation = new MineRepresentation();
		this.pm = pm;
		
		Fixture main = createPolygonFixture(body, this.size.x, this.size.y, new Vector2(.1f, .1f), 80, 1, 2, 5, true);
		// A 0.6 by 6 sensor offset 2.5 units downward, separate from the 0.6 by 0.8 body fixture.
		Fixture sensor = createPolygonFixture(body, 0.6f, 6f, new Vector2(.1f, -2.5f), 80, 1, 2, 5, true);
		
		this.body.setGravityScale(0);
		MyContactListener contactListener = s.getContactListener();
		
		contactListener.addHandler(new FixtureEntityContactHandler<Hero>(main, Hero.class) {
			@Override
			public void onBegin(Contact c, Fixture a, Fixture b) {
				// Touching the hero explodes the spike even before it has been released.
				explode();
				e.hurt(true, false);
			}
			@Override
			public boolean removeMe() {
				return dead;
			}
		});
		
		// the tall sensor below the spike releases it when the hero passes underneath
		contactListener.addHandler(new FixtureEntityContactHandler<Hero>(sensor, Hero.class) {
			@Override
			public void onBegin(Contact c, Fixture a, Fixture b) {
				body.setGravityScale(1);
				active = true;
			}
			@Override
			public boolean removeMe() {
				return dead;
			}
		});
		
		contactListener.addHandler(new FixtureGroundContactHandler(main) {
			@Override
			public void onBegin(Contact c, Fixture a, Fixture b) {
				// Ground contact is ignored until release, so a spike placed against terrain does
				// not explode where it hangs.
				if (active)
					explode();
			}
			@Override
			public boolean removeMe() {
				return dead;
			}
		});
	}

	@Override
	protected Body createBody(Vector2 position, Simulator s) {
		return createBody(s, position, BodyDef.BodyType.DynamicBody, this);
	}

	public void explode() {
		// Guards against several contacts in one step, so the particles and explosion sound fire
		// once.
		if (dead)
			return;
		this.dead = true;
		pm.add("spike", position.x, position.y);
		MusicManager.playSound("explosion.ogg", 1f, position);
	}

	@Override
	public boolean isDead() {
		return dead;
	}
	
	@Override
	public void serialize(IDocumentWrapper d, IElementWrapper appendTo) {
		// Only the position is written, so a spike that has already dropped reloads hanging again.
		IElementWrapper e = d.createElement("spike");
		e.setAttribute("position", XMLUtils.serializeVector(this.position));
		appendTo.appendChild(e);
	}
	
	public static Spike parse(IAttributesWrapper atts, ParticleManager pm, Simulator s) {
		Vector2 position = XMLUtils.parseVector(atts, "position", true);
		
		return new Spike(position, pm, s);
	}
	
	@Override
	public boolean canHibernate() {
		return true;
	}
	
	private class MineRepresentation extends Representation {
		private final SpriteSheet main = new SpriteSheet("entities", "spike", 1, new int[] { 1 },
	       new float[] { 1 }, new boolean[] { true }, 8, 8);
		
		private MineRepresentation() {
			super();
		}
		
		@Override
		public void draw(SpriteBatch sb) {
			super.draw(sb);
			Vector2 pp = getPixelPositionTMP(position, 0, 0, false);
			this.main.draw(sb, pp);
		}
		
		@Override
		public void update(float dTime) {
			super.update(dTime);
			this.main.update(dTime);
		}
	}
}
