/*
 * Closes the screen row by row from the top: rows start animating over 0.3 s, draw has no end
 * condition, and the curtain reports finished 0.6 s after closing ends.
 */
package curtains;

import camera.Camera;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import utils.Debug;
import utils.SpriteSheet;

public class FinalCurtain extends Curtain {
	private static final float CLOSING_TIME = 0.3f;

	private float closingTime = (Debug.SKIP_TRANSITIONS ? 0f : CLOSING_TIME);

	public FinalCurtain(final int pixelWidth, final int pixelHeight) {
		super(pixelWidth, pixelHeight);
		for (int i = 0; i < height; i++) {
			spriteSheets[i].setAnimation(0);
		}
	}

	@Override
	public void draw(final SpriteBatch sb, final Camera camera) {
		final float left = -Gdx.graphics.getWidth() / 2;
		final float top = -Gdx.graphics.getHeight() / 2;

		for (int i = 0; i < height; i++) {
			final SpriteSheet s = spriteSheets[i];
			for (int j = 0; j < width; j++) {
				// Row 0 sits at y = half the screen height; later rows step 48 pixels down.
				s.draw(sb, j * SPRITE_SIZE + left, Gdx.graphics.getHeight() + top - i * SPRITE_SIZE);
			}
		}
	}

	@Override
	public boolean isFinished() {
		// Finished once closing has been over for 15 frames (0.6 s), so the last rows can complete
		// their 16-frame animation.
		return closingTime < -FRAME_DURATION * 15;
	}

	@Override
	public void skip() {
	}

	@Override
	public void update(final float dTime) {
		if (!isFinished()) {
			closingTime -= dTime;
			final int threshold =
				Math.min(height, height - 1 - (int) Math.floor(closingTime / CLOSING_TIME * height));
			for (int i = 0; i < threshold; i++) {
				spriteSheets[i].update(dTime);
			}
		}
	}
}
