/*
 * A fixed entity that never dies: a static body with a polygon fixture over a tall, narrow area
 * passed to Entity as .2 by 8, shown by a single 8 by 64 sprite. It is saved as a "jetpackRemover"
 * element holding only its position, and parse() rebuilds it from that attribute.
 */
package entities.jetpack;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;

import entities.Entity;

import physics.Simulator;

import utils.SpriteSheet;

import xml.IAttributesWrapper;
import xml.IDocumentWrapper;
import xml.IElementWrapper;
import xml.XMLUtils;

public class JetpackRemover extends Entity {
	
	private class  JetpackRemoverRepresentation extends Representation {
		
		private final SpriteSheet main = new SpriteSheet("entities", "jetpackRemover",
										1, new int[]{1}, new float[]{1f}, new boolean[]{true},
														8, 64);
		
		@Override
		public void draw(SpriteBatch sb) {
			super.draw(sb);
			
			// Drawn shifted by -3 on the x axis from the entity position, with no vertical offset.
			Vector2 pp = getPixelPositionTMP(position, -3f, 0f, true);
			
			main.draw(sb, pp);
		}

		@Override
		public void update(float dTime) {
			super.update(dTime);
			
			main.update(dTime);
		}
		
	}
	
	public JetpackRemover(Vector2 position, Simulator s) {
		super(position, .2f, 8f, s);
		
		representation = new JetpackRemoverRepresentation();
		
		createPolygonFixture(body, size, 80f, 1f, 2, 1, true);
	}

	@Override
	protected Body createBody(Vector2 position, Simulator s) {
		return createBody( s, position, BodyDef.BodyType.StaticBody, this);
	}
	
	/**
	 * Always false, so this entity never reports itself for removal.
	 */
	@Override
	public boolean isDead() {
		return false;
	}
	
	//	XML serialization
	
	@Override
	public void serialize(IDocumentWrapper d, IElementWrapper appendTo) {
		IElementWrapper e = d.createElement("jetpackRemover");
		
		e.setAttribute("position", XMLUtils.serializeVector(position));
		
		appendTo.appendChild(e);
	}
	
	/**
	 * Only position is read, because a remover carries no other state.
	 */
	public static JetpackRemover parse(final IAttributesWrapper atts, Simulator s) {
		Vector2 position = XMLUtils.parseVector(atts, "position", true);
		
		return new JetpackRemover(position, s);
	}
	
}
