/*
 * Base for screen transitions that tile the screen with 48-pixel animated sprites, one sprite
 * sheet shared along each column or row.
 */
package curtains;

import camera.Camera;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import utils.SpriteSheet;

public abstract class Curtain {
	protected static final float FRAME_DURATION = 0.04f;
	protected static final int SPRITE_SIZE = 48;

	protected final int width;
	protected final int height;

	protected final SpriteSheet[] spriteSheets;

	public Curtain(final int pixelWidth, final int pixelHeight) {
		// One tile beyond the rounded-up count: 800 pixels gives ceil(16.67) + 1 = 18. The array
		// holds max(width, height) sheets so subclasses can index by column or by row.
		width = (int) Math.ceil(pixelWidth / (float) SPRITE_SIZE) + 1;
		height = (int) Math.ceil(pixelHeight / (float) SPRITE_SIZE) + 1;
		final int n = Math.max(width, height);
		spriteSheets = new SpriteSheet[n];
		for (int i = 0; i < n; i++) {
			spriteSheets[i] = new SpriteSheet("hud", "curtain", 2, new int[] {16, 16},
				new float[] {FRAME_DURATION, FRAME_DURATION}, new boolean[2], SPRITE_SIZE,
				SPRITE_SIZE);
		}
	}

	abstract public void draw(final SpriteBatch sb, final Camera cam);

	abstract public boolean isFinished();

	abstract public void skip();

	abstract public void update(final float dTime);

}
