/*
 * An invisible spawner for a band of clouds. It is built with a cloud count of width × height ×
 * cloudiness. On its first update it adds that many Cloud objects to the manager, each with a
 * random depth from 4 to 8 and with a vertical and horizontal spawn range that depend on that
 * depth. Only height, y and cloudiness are saved; the caller supplies width when parsing.
 */
package background;

import camera.Camera;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;

import utils.Constants;
import utils.TextureLoader;

import xml.IAttributesWrapper;
import xml.IDocumentWrapper;
import xml.IElementWrapper;
import xml.XMLUtils;

public class CloudStrip extends BackgroundObject{

	private final NinePatch debugArea = new NinePatch(TextureLoader.load("debugArea.9.png"));
	
	private final float y;
	private int amount;
	private final float height;
	private final float width;
	private final float cloudiness;
	private final IZoomfactorPoller zfp;
	private final IBackgroundObjectManager bgm;
	
	public interface IZoomfactorPoller {
		public int getZoomfactor();
	}
	
	public CloudStrip(float y, float height, float width, float cloudiness, IZoomfactorPoller zfp, IBackgroundObjectManager bgm) {
		super(new Vector2());
		this.y = y;
		this.height = height;
		this.width = width;
		this.cloudiness = cloudiness;
		this.bgm = bgm;
		this.zfp = zfp;
		// For example, width 100, height 2 and cloudiness 0.5 give 100 clouds.
		amount = Math.round(width * height * cloudiness);
	}

	@Override
	public void draw(SpriteBatch sb, Camera camera) {
		
	}

	@Override
	public int getZ() {
		return 0;
	}

	@Override
	public void serialize(IDocumentWrapper d, IElementWrapper appendTo) {
		IElementWrapper e = d.createElement("cloudStrip");
		
		e.setAttribute("height", XMLUtils.serializeFloat(height));
		e.setAttribute("y", XMLUtils.serializeFloat(y));
		e.setAttribute("cloudiness", XMLUtils.serializeFloat(cloudiness));
		
		appendTo.appendChild(e);
	}
	
	@Override
	public void update(float dTime) {
		//spawn clouds
		while (amount > 0) {

			int z = MathUtils.random(4, 8);
			// Deeper clouds sit lower. z 4 spans y to y + height/2, and z 8 spans y - 2·height/3
			// to y - height/2.
			float higherY = y + height / 2 - (z - 4) * height / 4;
			float lowerY = y - height / 2 * ((z - 4) / 3f);
			
			float spawnY = MathUtils.random(lowerY, higherY);
			
			// Both bounds are screen pixels scaled by the zoom and by 1/z, converted to world
			// units. The screen width and zoom factor are ints, so those divisions truncate before
			// the float arithmetic.
			float rightX = (Gdx.graphics.getWidth() / zfp.getZoomfactor() + (width * Constants.PIXEL_PER_METER - Gdx.graphics.getWidth() / 2 / zfp.getZoomfactor()) / z) / Constants.PIXEL_PER_METER;
			
			float leftX = (Gdx.graphics.getWidth() / zfp.getZoomfactor() / 2 * (1/(float)z - 1)) / Constants.PIXEL_PER_METER;
			float spawnX = MathUtils.random(leftX, rightX);
			
			bgm.add(new Cloud(new Vector2(spawnX, spawnY), rightX, leftX, z));
			// Once the count reaches zero, later updates spawn nothing.
			amount--;
		}
	}
	
	public static CloudStrip parse(IAttributesWrapper atts, float width, IZoomfactorPoller zfp, IBackgroundObjectManager bom) {
		float height = XMLUtils.parseFloat(atts, "height", true, 0f);
		float y = XMLUtils.parseFloat(atts, "y", true, 0f);
		float cloudiness = XMLUtils.parseFloat(atts, "cloudiness", true, 0f);
		
		return new CloudStrip(y, height, width, cloudiness, zfp, bom);
	}

}
