/*
 * Places a 2×2 dynamic block that other bodies can push, saved and loaded by position alone, drawn
 * from a sprite sheet and allowed to hibernate.
 */
package entities.blocks;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;

import entities.Entity;

import particles.ParticleManager;

import physics.Simulator;
import physics.userdata.GroundUserData;

import utils.SpriteSheet;

import xml.IAttributesWrapper;
import xml.IDocumentWrapper;
import xml.IElementWrapper;
import xml.XMLUtils;

public class MovableBlock extends Entity {
	public MovableBlock(Vector2 position, ParticleManager pm, Simulator s) {
		super(position, 2, 2, s);
		representation = new MovableBlockRepresentation();
		createPolygonFixture(body, size, 20, 22.0f, 2, 7, false);
		// Very high linear damping makes the block lose its speed almost at once, so it moves
		// while pushed and stops soon after the push ends.
		body.setLinearDamping(1000f);
	}
	@Override
	protected Body createBody(Vector2 position, Simulator s) {
		// Dynamic, so the physics world moves the block; getOffsetX reads the body's horizontal
		// velocity at call time.
		return createBody(s, position, BodyDef.BodyType.DynamicBody, new GroundUserData() {
            @Override
            public float getOffsetX() {
                return body.getLinearVelocity().x;
            }

            @Override
            public boolean isSolidGround() {
                return false;
            }
        });
	}
	@Override
	public int getZ(){
		return 1;
	}
	@Override
	public boolean isDead(){
		return false;
	}
	@Override
	public void serialize(IDocumentWrapper d, IElementWrapper appendTo) {
		IElementWrapper e = d.createElement("movableBlock");
		// Only the position is written, since the constructor fixes the size at 2×2 and nothing
		// else is needed to rebuild the block.
		e.setAttribute("position", XMLUtils.serializeVector(position));
		appendTo.appendChild(e);
	}
	public static MovableBlock parse(IAttributesWrapper atts, ParticleManager pm, Simulator s) {
		Vector2 position = XMLUtils.parseVector(atts, "position", true);
		return new MovableBlock(position, pm, s);
	}
	
	private class MovableBlockRepresentation extends Representation {
		private final SpriteSheet main = new SpriteSheet("entities", "movableBlock", 2, new int[]{1, 1}, new float[]{1f, 1f}, new boolean[]{true, true}, 16, 16);
		@Override
		public void draw(SpriteBatch sb) {
			super.draw(sb);
			Vector2 pp = getPixelPositionTMP(position, 0f, 0f, true);
			main.draw(sb, pp);
		}
		@Override
		public void update(float dTime) {
			super.update(dTime);
			main.update(dTime);
		}
	}
	@Override
	public boolean canHibernate() {
		return true;
	}
}
