/*
 * A cloud sprite that drifts left at a speed that falls with the square of its depth z, and jumps
 * back to rightX once its whole width has passed leftX. It draws with horizontal parallax and with
 * opacity that fades as z grows.
 */
package background;

import camera.Camera;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;

import utils.Constants;
import utils.DrawUtils;
import utils.TextureLoader;

import xml.IDocumentWrapper;
import xml.IElementWrapper;

public class Cloud extends BackgroundObject {
	
	private final int z;
	private final float speedMultiplier;
	private final float rightX;
	private final float leftX;
	private final TextureRegion main;
	private final int width;
	
	

	public Cloud(Vector2 position, float rightX, float leftX, int z) {
		super(position);
		
		this.z = z;
		// A random factor in [1, 1.1) gives clouds at the same depth slightly different speeds.
		this.speedMultiplier = (float)Math.random() / 10f + 1;
		this.rightX = rightX;
		this.leftX = leftX;
		
		String tn = "cloud";
		
		int id = MathUtils.random(0, 1);
		if (z == 4) {
			if (id == 1) {
				tn += "02";
			}
		}else {
			if (id == 0) {
				tn += "03";
			}else {
				tn += "04";
			}
		}
		main = TextureLoader.loadPacked("background", tn);
		width = main.getRegionWidth();
	}

	@Override
	public void draw(SpriteBatch sb, Camera camera) {
		// The sprite follows (1 - 1/z) of the camera's x, so z 4 follows 0.75 and looks far away.
		// Alpha is 1/(z-3), so z 4 is opaque and z 8 is 0.2.
		float x = position.x * Constants.PIXEL_PER_METER + (1f - 1f / z) * camera.getPosition().x;
		float y = position.y * Constants.PIXEL_PER_METER - 16;
		sb.setColor(1, 1, 1, 1f / (z - 3f));
		DrawUtils.draw(sb, main, x, y);
		sb.setColor(Color.WHITE);
	}

	@Override
	public int getZ() {
		return z;
	}

	@Override
	public void serialize(IDocumentWrapper d, IElementWrapper appendTo) {
		
	}
	
	@Override
	public void update(float dTime) {
		super.update(dTime);
		
		// For example, z 4 with a multiplier of 1 drifts 10/16 = 0.625 units per second.
		position.x = (float) (position.x - dTime / Math.pow(z, 2) * 10 * (speedMultiplier));
		
		if (position.x < leftX - width / Constants.PIXEL_PER_METER) {
			position.x = rightX;
		}
	}
}
