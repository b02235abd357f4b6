/*
 * A static prop cut from a shared sprite strip. The id picks a 32-pixel-wide column of
 * "simpleObjects", and the prop is drawn centred horizontally on its position with no parallax.
 * Its z of 0 places it in the manager's front list. Position and id are saved and parsed.
 */
package background;

import camera.Camera;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;

import physics.Simulator;

import utils.Constants;
import utils.DrawUtils;
import utils.TextureLoader;

import xml.IAttributesWrapper;
import xml.IDocumentWrapper;
import xml.IElementWrapper;
import xml.XMLUtils;

public class SimpleBackgroundObject extends BackgroundObject {

	private final int OBJECT_WIDTH = 32;
	private final int id;
	private final TextureRegion main;

	public SimpleBackgroundObject(Vector2 position, int id) {
		super(position);
		this.id = id;
		TextureRegion t = TextureLoader.loadPacked("entities", "simpleObjects");
		
		// For example, id 3 takes the pixels from x 96 to 128 at the strip's full height.
		main = new TextureRegion(t, id * OBJECT_WIDTH, 0, OBJECT_WIDTH, t.getRegionHeight());
	}
	
	@Override
	public void draw(SpriteBatch sb, Camera camera) {
		// Subtracting half the column width centres the sprite on the position.
		DrawUtils.draw(sb, main, position.x * Constants.PIXEL_PER_METER - OBJECT_WIDTH / 2, position.y * Constants.PIXEL_PER_METER);
	}

	@Override
	public int getZ() {
		return 0;
	}

	@Override
	public void serialize(IDocumentWrapper d, IElementWrapper appendTo) {
		IElementWrapper e = d.createElement("sbgo");
		
		e.setAttribute("position", XMLUtils.serializeVector(position));
		e.setAttribute("id", XMLUtils.serializeInteger(id));
		
		appendTo.appendChild(e);
	}
	
	public static SimpleBackgroundObject parse(IAttributesWrapper atts, Simulator s) {
		Vector2 position = XMLUtils.parseVector(atts, "position", true);
		int id = XMLUtils.parseInteger(atts, "id", true, 0);
		
		return new SimpleBackgroundObject(position, id);
	}

}
