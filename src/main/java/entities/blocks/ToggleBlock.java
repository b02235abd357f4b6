/*
 * Keeps a static block whose body takes part in the physics world only while active. Each trigger
 * flips that state and plays an on or off sound at the block, which is drawn only while active.
 * The id and current state are saved, so a reload restores the block as it was left.
 */
package entities.blocks;

import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;

import entities.Entity;
import entities.trigger.ITriggerable;

import music.MusicManager;

import physics.Simulator;
import physics.userdata.GroundUserData;

import utils.Constants;
import utils.IDGenerator;
import utils.TextureLoader;

import xml.IAttributesWrapper;
import xml.IDocumentWrapper;
import xml.IElementWrapper;
import xml.XMLUtils;

public class ToggleBlock extends Entity implements ITriggerable {
	private final long id;
	/**
	 * Mirrors the body's activity; while false, Box2D leaves the body out of the simulation and
	 * nothing collides with it.
	 */
	private boolean active;

	public ToggleBlock(long id, Vector2 position, Vector2 size, boolean active, Simulator s) {
		super(position, size.x, size.y, s);
		representation = new ToggleBlockRepresentation();
		this.id = id;
		this.active = active;
		// The super constructor has already made the body, so its activity matches the starting
		// state from the first step.
		body.setActive(active);
		createPolygonFixture(body, size, 80, 0f, 6, 3, false);
	}

	@Override
	protected Body createBody(Vector2 position, Simulator s) {
		return createBody(s, position, BodyDef.BodyType.StaticBody, 0f, new GroundUserData() {
			@Override
			public float getOffsetX() {
				return 0;
			}

			@Override
			public boolean isSolidGround() {
				return false;
			}
		});
	}

	@Override
	public boolean isDead(){
		return false;
	}

	@Override
	public void serialize(IDocumentWrapper d, IElementWrapper appendTo) {
		IElementWrapper e = d.createElement("toggleBlock");
		e.setAttribute("id", XMLUtils.serializeLong(id));
		e.setAttribute("position", XMLUtils.serializeVector(position));
		e.setAttribute("active", XMLUtils.serializeBoolean(active));
		e.setAttribute("size", XMLUtils.serializeVector(size));
		appendTo.appendChild(e);
	}

	@Override
	public void update(float dTime) {
		super.update(dTime);
	}

	@Override
	public void trigger() {
		this.active = !active;
		// Applied on every toggle, so the block becomes solid or drops out of collisions at once.
		body.setActive(active);
		if(active){
			MusicManager.playSound("blockOn.ogg", 0.2f, position);
		}else{
			MusicManager.playSound("blockOff.ogg", 0.2f, position);
		}
	}

	@Override
	public long getID(){
		return id;
	}

	public static ToggleBlock parse(IAttributesWrapper atts, Simulator s) {
		// The fallback id argument is evaluated on every call, even when the attribute is present.
		long id = XMLUtils.parseLong(atts, "id", true, IDGenerator.create());
		Vector2 position = XMLUtils.parseVector(atts, "position", true);
		boolean active = XMLUtils.parseBoolean(atts, "active", false, true);
		Vector2 size = XMLUtils.parseVector(atts, "size", true);
		return new ToggleBlock(id, position, size, active, s);
	}

	private class ToggleBlockRepresentation extends Representation {
		private final NinePatch patch = new NinePatch(TextureLoader.loadPacked("entities", "toggleBlock"), 2, 2, 2, 2);
		@Override
		public void draw(SpriteBatch sb) {
			super.draw(sb);
			// Nothing is drawn while inactive; otherwise a nine-patch with 2-pixel borders fills
			// the block, its corner found by subtracting half the size from the center.
			if(active){
				int pixelWidth = (int) (size.x * Constants.PIXEL_PER_METER);
				int pixelHeight = (int) (size.y * Constants.PIXEL_PER_METER);
				Vector2 pp = getPixelPositionTMP(position, 0f, 0f, false);
				patch.draw(sb, pp.x - pixelWidth / 2, pp.y - pixelHeight / 2, pixelWidth, pixelHeight);
			}
		}
	}
}
