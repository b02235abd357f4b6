/*
 * A skyline sprite at a depth z read from XML. It is drawn with parallax on both axes and has no
 * movement of its own. Its z decides whether the manager keeps it in the back list or, at 0, the
 * front list. Position, id and z are saved and parsed.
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

public class Skyline extends BackgroundObject {

	private final int id;
	private final int z;
	private final TextureRegion main;

	public Skyline(Vector2 position, Camera camera, int id, int z) {
		super(position);
		this.id = id;
		this.z = z;
		main = TextureLoader.loadPacked("background", "skyline");
	}

	@Override
	public void draw(SpriteBatch sb, Camera camera) {
		// Adding the camera position minus that position divided by z makes the sprite follow (1 -
		// 1/z) of the camera's movement. z 1 stays fixed in the world, and z 4 follows 3/4 and
		// looks distant. The 64 and 16 are fixed pixel shifts.
		DrawUtils.draw(sb, main,
				position.x * Constants.PIXEL_PER_METER - 64 + camera.getPosition().x - camera.getPosition().x / z,
				position.y * Constants.PIXEL_PER_METER - 16 + camera.getPosition().y - camera.getPosition().y / z);
	}

	@Override
	public int getZ() {
		return z;
	}

	@Override
	public void serialize(IDocumentWrapper d, IElementWrapper appendTo) {
		IElementWrapper e = d.createElement("skyline");
		
		e.setAttribute("position", XMLUtils.serializeVector(position));
		e.setAttribute("id", XMLUtils.serializeInteger(id));
		e.setAttribute("z", XMLUtils.serializeInteger(z));
		
		appendTo.appendChild(e);
	}

	@Override
	public void update(float dTime) {
		super.update(dTime);
	}
	
	public static Skyline parse(IAttributesWrapper atts, Camera camera, Simulator s) {
		Vector2 position = XMLUtils.parseVector(atts, "position", true);
		int id = XMLUtils.parseInteger(atts, "id", true, 0);
		int z = XMLUtils.parseInteger(atts, "z", true, 0);
		
		return new Skyline(position, camera, id, z);
	}

}
