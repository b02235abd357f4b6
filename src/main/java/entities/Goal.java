/*
 * A static goal entity, 3 by 0.6 in size, whose 8×8 sprite sways sideways unless the goal is
 * invisible. It reads and writes itself as a "goal" element with the attributes position,
 * facingRight and invisible. It never reports itself dead.
 */
package entities;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;

import physics.Simulator;

import utils.SpriteSheet;

import xml.IAttributesWrapper;
import xml.IDocumentWrapper;
import xml.IElementWrapper;
import xml.XMLUtils;

public class Goal extends Entity {
	
	private final boolean facingRight, invisible;
	
	public Goal(Vector2 position, boolean facingRight, boolean invisible, Simulator s) {
		super(position, 3, 0.6f, s);
		
		representation = new GoalRepresentation();
		this.facingRight = facingRight;
		this.invisible = invisible;
		
		createPolygonFixture(body, size,
				80, 1, 2,
				1, true);
	}
	
	@Override
	protected Body createBody(Vector2 position, Simulator s) {
		return createBody(s,
				position,
				BodyDef.BodyType.StaticBody,
				this);
	}

	private class GoalRepresentation extends Representation {
		
		private final SpriteSheet main = new SpriteSheet("entities", "goal",
				1,
				new int[] {1},
				new float[] {1},
				new boolean[] {true},
				8, 8);
		
		/**
		 * Seconds elapsed since the representation was created. It is never reset, so cos(wiggle *
		 * 3) repeats about every 2.09 s.
		 */
		private float wiggle = 0;

		@Override
		public void draw(SpriteBatch sb) {
			super.draw(sb);
			if(!invisible) {
				final float s = 3;
				// The horizontal offset is ±3·cos(3·wiggle), and its sign is flipped when the goal
				// faces left. At wiggle 0 that gives +3 facing right and -3 facing left. The
				// vertical offset stays at 3 * 5.5 = 16.5.
				final Vector2 pp = getPixelPositionTMP(position, (!isFacingRight()?-s:s) * (float) Math.cos(wiggle * 3),
						 s * 5.5f, false);
				main.draw(sb, pp, !isFacingRight());
			}
		}
		
		@Override
		public void update(float dTime) {
			super.update(dTime);
			
			main.update(dTime);
			wiggle += dTime;
		}
	}

	@Override
	public boolean isDead() {
		return false;
	}

	public boolean isFacingRight() {
		return facingRight;
	}

	@Override
	public void serialize(IDocumentWrapper d, IElementWrapper appendTo) {
		IElementWrapper e = d.createElement("goal");
		
		e.setAttribute("position", XMLUtils.serializeVector(position));
		e.setAttribute("facingRight", XMLUtils.serializeBoolean(facingRight));
		e.setAttribute("invisible", XMLUtils.serializeBoolean(invisible));
		
		appendTo.appendChild(e);
	}
	
	public static Goal parse(IAttributesWrapper atts, Simulator s) {
		Vector2 position = XMLUtils.parseVector(atts, "position", true);
		// The last argument is the fallback for each flag: true for facingRight, false for
		// invisible.
		boolean facingRight = XMLUtils.parseBoolean(atts, "facingRight", true, true),
				invisible = XMLUtils.parseBoolean(atts, "invisible", false, false);
		
		return new Goal(position, facingRight, invisible, s);
	}
}
