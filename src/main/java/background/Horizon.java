/*
 * A horizon band at the fixed depth 8, tiled across the visible width each frame from the camera
 * position. It follows all of the camera's horizontal movement and 7/8 of its vertical movement.
 * The night variant is jittered by random pixel offsets and flips that a self-resetting timer
 * picks again on each fire. Position and type are saved and parsed.
 */
package background;

import camera.Camera;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;

import physics.Simulator;

import utils.Constants;
import utils.DrawUtils;
import utils.TextureLoader;
import utils.Timer;

import xml.IAttributesWrapper;
import xml.IDocumentWrapper;
import xml.IElementWrapper;
import xml.XMLUtils;

public class Horizon extends BackgroundObject {

	public enum Type {
		Day, Night
	}

	private int offsetX = 0;
	private int offsetY = 0;
	private boolean flipH = false;
	private boolean flipW = false;

	private final Timer randTimer = new Timer(0.1f, new Timer.Delegate() {
		@Override
		public void fire(Timer t) {
			// Each offset is 0 to 25 pixels, because a random value below 256 is divided by 10 and
			// floored.
			offsetX = (int) Math.floor((Math.random() * 256) / 10);
			offsetY = (int) Math.floor((Math.random() * 256) / 10);
			// Each flip is set with a 50% chance.
			flipH = Math.random() > 0.5;
			flipW = Math.random() > 0.5;
			t.reset();
		}
	});

	private final int z = 8;
	private final Type type;
	private final TextureRegion main;

	public Horizon(Vector2 position, Type type, Camera camera) {
		super(position);
		this.type = type;
		if (type == Type.Day) {
			main = TextureLoader.loadPacked("background", "horizon");
		} else {
			main = TextureLoader.loadPacked("background", "horizonNight");
		}
	}

	@Override
	public void draw(SpriteBatch sb, Camera camera) {
		int num;
		int width;
		// The tile width in pixels for each variant.
		if (type == Type.Day) {
			width = 8;
		}else {
			width = 256;
		}
		
		// Tiles needed to cover the visible width, plus one. For example, a screen 800 wide at
		// zoom 2 with day tiles gives 800/8/2 + 1 = 51.
		num = (Gdx.graphics.getWidth() / width / camera.getZoomfactor() + 1);

		if (type == Type.Night) {
			// Night draws one extra tile and shifts left by the offset plus 1, so the jitter does
			// not leave a gap at either screen edge.
			for (int i = 0; i < num + 1; i++) {
				DrawUtils.draw(sb, main,
						((i * width + camera.getPosition().x) - Gdx.graphics.getWidth() / 2 / camera.getZoomfactor()) - offsetX - 1, 
						(position.y * Constants.PIXEL_PER_METER + camera.getPosition().y) - (camera.getPosition().y / z) - offsetY, flipH, flipW);
			}

		} else {
			// Tiles start half a visible screen width left of the camera x.
			for (int i = 0; i < num; i++) {
				DrawUtils.draw(sb, main,
						(i * width + camera.getPosition().x) - Gdx.graphics.getWidth() / 2 / camera.getZoomfactor(),
						position.y * Constants.PIXEL_PER_METER + camera.getPosition().y - (camera.getPosition().y / z));
			}
		}
	}

	@Override
	public int getZ() {
		return z;
	}

	@Override
	public void serialize(IDocumentWrapper d, IElementWrapper appendTo) {
		IElementWrapper e = d.createElement("horizon");
		
		e.setAttribute("position", XMLUtils.serializeVector(position));
		e.setAttribute("type", XMLUtils.serializeEnum(type));
		
		appendTo.appendChild(e);
	}
	
	public static Horizon parse(IAttributesWrapper atts, Camera camera, Simulator s) {
		Vector2 position = XMLUtils.parseVector(atts, "position", true);
		Type type = XMLUtils.parseEnum(Type.class, atts, "type", false, Type.Day);
		
		return new Horizon(position, type, camera);
	}

	@Override
	public void update(float dTime) {
		super.update(dTime);
		
		randTimer.update(dTime);
	}

}
