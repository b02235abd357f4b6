/*
 * A collectible jetpack set as a static physics body and drawn as a bobbing sprite, with a
 * particle effect that lasts until it is collected. collect() marks it collected unless it has an
 * infinite supply, and isDead() reports that same flag, so an infinite-supply jetpack never dies.
 * serialize() writes a "jetpack" element with position and infiniteSupply, and parse() reads those
 * two attributes back into a new instance.
 */
package entities.jetpack;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;

import entities.Entity;

import particles.ParticleManager;

import physics.Simulator;

import utils.SpriteSheet;

import xml.IAttributesWrapper;
import xml.IDocumentWrapper;
import xml.IElementWrapper;
import xml.XMLUtils;

public class Jetpack extends Entity {
	
	private class  JetpackRepresentation extends Representation {
		
		/**
		 * Accumulated dTime driving the bob; the vertical offset .5 + cos(bounce*3)*1.5 swings
		 * between -1 and 2, one full cycle every 2π/3 ≈ 2.09 units of dTime.
		 */
		private float bounce = 0f;
		
		private final SpriteSheet main = new SpriteSheet("entities", "jetpack",
										2, new int[]{1,1}, new float[]{1f, 1f}, new boolean[]{true, true},
														8, 8);
		
		@Override
		public void draw(SpriteBatch sb) {
			super.draw(sb);
			
			Vector2 pp = getPixelPositionTMP(position, 0f, .5f + (float)Math.cos(bounce*3)*1.5f, false);
			
			main.draw(sb, pp);
		}

		@Override
		public void update(float dTime) {
			super.update(dTime);
			
			main.update(dTime);
			// Animation 1 marks an infinite-supply jetpack and 0 an ordinary one; it is reapplied
			// on every update.
			main.setAnimation(infiniteSupply ? 1 : 0);
			
			bounce += dTime;
		}
		
	}
	
	private boolean collected = false;
	
	private final boolean infiniteSupply;
	
	public Jetpack(Vector2 position, boolean infiniteSupply, ParticleManager pm, Simulator s) {
		super(position, .5f, .7f, s);
		
		representation = new JetpackRepresentation();
		
		this.infiniteSupply = infiniteSupply;
		
		createPolygonFixture(body, size, 80f, 1f, 2, 1, true);
		
		// With no particle manager the effect is skipped; otherwise the effect is dropped once
		// collected turns true.
		if(pm != null)
			pm.add("jetpackCollect", position.x, position.y, 
					new ParticleManager.RemoveChecker() {
				@Override
				public boolean shouldRemove() {
					return collected;
				}
			}, null);
	}

	@Override
	protected Body createBody(Vector2 position, Simulator s) {
		return createBody( s, position, BodyDef.BodyType.StaticBody, this);
	}
	
	public void collect() {
		if(!collected && !infiniteSupply)
			collected = true;
	}
	
	@Override
	public boolean isDead() {
		return collected;
	}
	
	//	XML serialization
	
	@Override
	public void serialize(IDocumentWrapper d, IElementWrapper appendTo) {
		IElementWrapper e = d.createElement("jetpack");
		
		e.setAttribute("position", XMLUtils.serializeVector(position));
		e.setAttribute("infiniteSupply", XMLUtils.serializeBoolean(infiniteSupply));
		
		appendTo.appendChild(e);
	}
	
	public static Jetpack parse(final IAttributesWrapper atts, ParticleManager pm, Simulator s) {
		Vector2 position = XMLUtils.parseVector(atts, "position", true);
		
		boolean infiniteSupply = XMLUtils.parseBoolean(atts, "infiniteSupply", false, false);
		
		return new Jetpack(position, infiniteSupply, pm, s);
	}
	
}
