/*
 * Covers the screen column by column from the right: over 0.3 s more columns start their close
 * animation, then the full curtain stays drawn for about a second.
 */
package curtains;

import camera.Camera;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import utils.Debug;
import utils.SpriteSheet;

public class ClosingCurtain extends Curtain {
	private static final float CLOSING_TIME = 0.3f;
	private static final float WAIT_TIME = 1f;

	private float closingTime = (Debug.SKIP_TRANSITIONS ? 0f : CLOSING_TIME);
	private float waitTime = (Debug.SKIP_TRANSITIONS ? 0f : WAIT_TIME);

	public ClosingCurtain(final int pixelWidth, final int pixelHeight) {
		super(pixelWidth, pixelHeight);
		for (int i = 0; i < width; i++) {
			spriteSheets[i].setAnimation(0);
		}
	}

	@Override
	public void draw(final SpriteBatch sb, final Camera camera) {
		if (waitTime > 0) {
			final float left = -Gdx.graphics.getWidth() / 2;
			final float top = -Gdx.graphics.getHeight() / 2;

			for (int i = 0; i < width; i++) {
				final SpriteSheet s = spriteSheets[i];
				for (int j = 0; j < height; j++) {
					// Column 0 sits at x = half the screen width; later columns step 48 pixels
					// leftward.
					s.draw(sb, Gdx.graphics.getWidth() + left - i * SPRITE_SIZE, j * SPRITE_SIZE
							+ top);
				}
			}
		}
	}

	@Override
	public boolean isFinished() {
		// Reports finished 0.1 s before waitTime runs out, while draw still shows the curtain.
		return Debug.SKIP_TRANSITIONS || waitTime <= 0.1f;
	}

	@Override
	public void skip() {
	}

	@Override
	public void update(final float dTime) {
		if (closingTime > 0) {
			closingTime -= dTime;
		} else if (waitTime > 0) {
			waitTime -= dTime;
		}
		// Columns allowed to animate: with width 18 and closingTime 0.15, 18 - 1 - 9 = 8; once
		// closingTime drops below zero the floor turns negative and all columns run.
		final int threshold =
			Math.min(width, width - 1 - (int) Math.floor(closingTime / CLOSING_TIME * width));
		for (int i = 0; i < threshold; i++) {
			spriteSheets[i].update(dTime);
		}
	}
}
