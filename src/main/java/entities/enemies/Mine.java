/*
 * Stationary mine that the hero sets off. A static body carries a fixture whose contact handler,
 * on first touch by the hero, calls explode, deals 2 damage to the hero and plays an explosion
 * sound. explode sets the shared dead flag, which makes isDead return true and makes the handler's
 * removeMe return true, so the handler goes away with the mine. The inAir flag chooses the
 * particle effect, the sprite animation and its vertical offset, and it is saved to XML and read
 * back along with the position.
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

import xml.IAttributesWrapper;
import xml.IDocumentWrapper;
import xml.IElementWrapper;
import xml.XMLUtils;

public class Mine extends Entity {
	private boolean dead = false;
	private final ParticleManager pm;
    /**
     * Chooses between the air and ground variants for both the particle effect and the sprite.
     */
    private final boolean inAir;

    public Mine(Vector2 position, boolean inAir, ParticleManager pm, Simulator s) {
		super(position, 0.6f, 0.4f, s);
		representation = new MineRepresentation();
		this.pm = pm;
        this.inAir = inAir;
		Fixture main = createPolygonFixture(
				body, size.x, size.y,
				new Vector2(0, 0.15f), 
				80.f, 1f, 
				2, 5, true);
		s.getContactListener().addHandler(new FixtureEntityContactHandler<Hero>(main, Hero.class) {
			@Override
			public void onBegin(Contact c, Fixture a, Fixture b) {
				super.onBegin(c, a, b);
				// explode runs first, so dead is already set when the hero is hurt and this
				// handler reports itself removable.
				explode();
				e.hurt(2, true, false);
                MusicManager.playSound("explosion.ogg", 1f, position); 
			}
			@Override
			public boolean removeMe() {
				return dead;
			}
		});
	}
	
	@Override
	protected Body createBody(Vector2 position, Simulator s) {
		return createBody(s, position, BodyDef.BodyType.StaticBody, this);
	}
	
	/**
	 * Makes the mine explode (destroy it).
	 */
	public void explode() {
		// The guard lets explode be called more than once, but the particle effect is only added
		// on the first call.
		if (!dead) {
			dead = true;
            if (inAir) {
                pm.add("airMine", position.x, position.y);
            } else {
                // The ground effect is spawned 0.1 above the mine's position rather than at its
                // centre.
                pm.add("groundMine", position.x, position.y + 0.1f);
            }
		}
	}

	@Override
	public boolean isDead() { return dead; }
	
	@Override
	public void serialize(IDocumentWrapper d, IElementWrapper appendTo) {
		IElementWrapper e = d.createElement("mine");
		e.setAttribute("position", XMLUtils.serializeVector(position));
        e.setAttribute("inAir", XMLUtils.serializeBoolean(inAir));
		appendTo.appendChild(e);
	}
	
	public static Mine parse(IAttributesWrapper atts, ParticleManager pm, Simulator s) {
		Vector2 position = XMLUtils.parseVector(atts, "position", true);
        boolean inAir = XMLUtils.parseBoolean(atts, "inAir", false, false);
		return new Mine(position, inAir, pm, s);
	}
	
	@Override
	public boolean canHibernate() { return true; }

	/**
	 * Representation of the mine, with its sprite sheet.
	 */
	private class MineRepresentation extends Entity.Representation {
		private final SpriteSheet main = new SpriteSheet("entities", "mine", 2, 
				new int[] { 1, 1 }, 
				new float[] { 1, 1 }, 
				new boolean[] { true, true }, 
				8, 8);

		@Override
		public void draw(SpriteBatch sb) {
			super.draw(sb);
            // The ground mine uses animation 0 with an offset of 3, and the air mine uses
            // animation 1 with an offset of 1.
            float yOffset = 3f;
            if (inAir) {
                main.setAnimation(1);
                yOffset = 1f;
            } else {
                main.setAnimation(0);
            }
			Vector2 pp = getPixelPositionTMP(position, 0, yOffset, true);
			main.draw(sb, pp);
		}

		@Override
		public void update(float dTime) {
			super.update(dTime);
			main.update(dTime);
		}
	}

}
