/*
 * A static, triggerable belt that acts as non-solid ground. It reports an x offset of +2 when it
 * runs right and -2 when it runs left. trigger() flips active, which swaps the fixture filter and
 * starts or pauses the belt animation. The belt is drawn in the front pass as one 8×8 tile per
 * whole meter of width.
 */
package entities.blocks;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Filter;
import com.badlogic.gdx.physics.box2d.Fixture;

import entities.Entity;
import entities.trigger.ITriggerable;

import physics.Simulator;
import physics.userdata.GroundUserData;

import utils.Constants;
import utils.IDGenerator;
import utils.SpriteSheet;

import xml.IAttributesWrapper;
import xml.IDocumentWrapper;
import xml.IElementWrapper;
import xml.XMLUtils;

public class ConveyorBelt extends Entity implements ITriggerable {

	private class CBRepresentation extends Representation {
		
		private final SpriteSheet belt = new SpriteSheet("entities", "conveyorBeltBelt",
				2,
				new int[] {4, 4},
				new float[] {0.05F, 0.05F},
				new boolean[] {true, true},
				8, 8);
		
		private CBRepresentation() {}
		
		@Override
		public void drawFront(SpriteBatch sb) {
			super.drawFront(sb);
			// The cast truncates, so a 2.5-wide belt draws 2 tiles.
			final int n = (int) size.x,
					pixelWidth = (int) (size.x * Constants.PIXEL_PER_METER);
			final Vector2 pp = getPixelPositionTMP(position, 0, 1, false);
			// Tiles start at the belt's left edge (pp.x minus half the pixel width) plus 4 px and
			// step one meter in pixels. For a width of 3, they sit at pp.x - 1.5·PPM + 4 + i·PPM.
			for(int i = 0; i < n; i++)
				belt.draw(sb, pp.x - pixelWidth / 2 + i * Constants.PIXEL_PER_METER + 4, pp.y);
		}
		
		@Override
		public void update(float dTime) {
			super.update(dTime);
			
			// The animation only advances while active, so a switched-off belt freezes on its
			// current frame.
			if(active)
				belt.update(dTime);
			
			// Animation 0 is the right-running row and animation 1 the left-running row, picked
			// again on every update.
			if(right)
				belt.setAnimation(0);
			else
				belt.setAnimation(1);
		}
	}
	
	/**
	 * f1 sets categoryBits 2 and maskBits 1. f2 sets categoryBits 2 and maskBits 0, so it collides
	 * with nothing.
	 */
	private final Filter f1 = new Filter(), f2 = new Filter();
	private final long id;
	private boolean active;
	private final boolean right;
	private final Fixture main;
	
	public ConveyorBelt(long id, Vector2 position, float size, boolean active, boolean right, Simulator s) {
		super(position, size, 1, s);
		
		representation = new CBRepresentation();
		this.id = id;
		this.active = active;
		this.right = right;
		
		// The fixture is 1.1 tall, a little more than the entity's height of 1.
		main = createPolygonFixture(body, new Vector2(size, 1.1f),
				80, 0, 2, 1, true);
		
		f1.categoryBits = 2;
		f1.maskBits = 1;
		
		f2.categoryBits = 2;
		f2.maskBits = 0;
		// A belt that starts off collides with nothing, as one switched off does.
		if(!active)
			main.setFilterData(f2);
	}

	@Override
	protected Body createBody(Vector2 position, Simulator s) {
		return createBody(s, position, BodyDef.BodyType.StaticBody, 0, new GroundUserData() {
			
			@Override
			public boolean isSolidGround() {
				return false;
			}
			
			@Override
			public float getOffsetX() {
				return right?2:-2;
			}
		});
	}

	@Override
	public boolean isDead() {
		return false;
	}

	@Override
	public void serialize(IDocumentWrapper d, IElementWrapper appendTo) {
		IElementWrapper e = d.createElement("conveyorBelt");
		e.setAttribute("id", XMLUtils.serializeLong(id));
		e.setAttribute("position", XMLUtils.serializeVector(position));
		e.setAttribute("active", XMLUtils.serializeBoolean(active));
		e.setAttribute("right", XMLUtils.serializeBoolean(right));
		e.setAttribute("size", XMLUtils.serializeFloat(size.x));
		appendTo.appendChild(e);
	}

	@Override
	public void update(float dTime) {
		super.update(dTime);
	}
	
	@Override
	public void trigger() {
		active = !active;
		// Switching off applies f2, which collides with nothing. Switching on applies f1 again.
		if(!active)
			main.setFilterData(f2);
		else
			main.setFilterData(f1);
	}

	@Override
	public long getID() {
		return id;
	}

	public static ConveyorBelt parse(IAttributesWrapper atts, Simulator s) {
		// A missing id falls back to a newly generated one.
		long id = XMLUtils.parseLong(atts, "id", true, IDGenerator.create());
		
		Vector2 position = XMLUtils.parseVector(atts, "position", true);
		boolean active = XMLUtils.parseBoolean(atts, "active", false, true),
				right = XMLUtils.parseBoolean(atts, "right", false, true);
		// The fallback width is 1.0 meter.
		float size = XMLUtils.parseFloat(atts, "size", true, 1.0f);
		
		return new ConveyorBelt(id, position, size, active, right, s);
	}
	
	@Override
	public boolean needsFrontDrawing() {
		return true;
	}
}
