/*
 * Shows world, level and an optional checkpoint over a full curtain, then opens it column by
 * column from the left. Phases run in order: text for 2.5 s, opening for 0.6 s, then a 1 s wait,
 * after which nothing is drawn and isFinished is true.
 */
package curtains;

import camera.Camera;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import utils.Debug;
import utils.DrawUtils;
import utils.FontLoader;
import utils.SpriteSheet;

public class OpeningCurtain extends Curtain {
	private static final float OPENING_TIME = 0.6f;
	private static final float TEXT_TIME = 2.5f;
	private static final float WAIT_TIME = 1f;

	private float openingTime = (Debug.SKIP_TRANSITIONS ? 0f : OPENING_TIME);
	private float waitTime = (Debug.SKIP_TRANSITIONS ? 0f : WAIT_TIME);
	private float textTime = (Debug.SKIP_TRANSITIONS ? 0f : TEXT_TIME);

	private final BitmapFont font = FontLoader.load("04b03.ttf", 32);
	private final String text;

	public OpeningCurtain(final int pixelWidth, final int pixelHeight, final int world,
		final int level, final int checkpoint) {
		super(pixelWidth, pixelHeight);
		// The checkpoint line is added only when checkpoint is non-zero, e.g. "World 2\nLevel 3".
		text =
			"World " + String.valueOf(world) + "\nLevel " + String.valueOf(level)
				+ (checkpoint != 0 ? "\nCheckpoint " + String.valueOf(checkpoint) : "");
		for (int i = 0; i < width; i++) {
			spriteSheets[i].setAnimation(1);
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
					// Column 0 sits at the left edge, the reverse of ClosingCurtain.
					s.draw(sb, i * SPRITE_SIZE + left, j * SPRITE_SIZE + top);
				}
			}

			if (textTime > 0) {
				DrawUtils.drawText(sb, font, text, 0, 32, BitmapFont.HAlignment.CENTER);
			}
		}
	}

	@Override
	public boolean isFinished() {
		return Debug.SKIP_TRANSITIONS || waitTime <= 0;
	}

	@Override
	public void skip() {
		// Zeroing waitTime makes isFinished true and stops drawing at once.
		textTime = 0f;
		waitTime = 0f;
		openingTime = 0f;
	}

	@Override
	public void update(final float dTime) {
		if (!isFinished()) {
			// Only one timer counts down per frame, so the phases never overlap.
			if (textTime > 0) {
				textTime -= dTime;
			} else if (openingTime > 0) {
				openingTime -= dTime;
			} else {
				waitTime -= dTime;
			}
			// While openingTime is still 0.6 the threshold is width - 1 - width = -1, so no column
			// animates during the text phase.
			final int threshold =
				Math.min(width, width - 1 - (int) Math.floor(openingTime / OPENING_TIME * width));
			for (int i = 0; i < threshold; i++) {
				spriteSheets[i].update(dTime);
			}
		}
	}
}
