package utils;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;

public class SpriteSheet {

	// Class members
	private final TextureRegion[][] frames;
	public final int numAnimations;
	public final int[] numFrames;
	public final float[] speed;
	public final int frameWidth;
	public final int frameHeight;
	public final boolean[] repeat;

	// Member variables
	private int curFrame;
	private int curAnimation;
	private float frameTime;
	private boolean animationIsFinished;

	/**
	 * Constructor of a spritesheet
	 * @param atlas Name of the atlas the spritesheet is stored in
	 * @param texture Name of the region inside the atlas
	 * @param numAnimations Number of animations
	 * @param numFrames Number of frames of each animations
	 * @param speed Speed of each animation
	 * @param repeat Repeat-Parameter of each animation
	 * @param frameWidth Width of cutted picture
	 * @param frameHeight Height of cutted picture
	 */
	public SpriteSheet(String atlas, String texture, int numAnimations, int[] numFrames, float[] speed, boolean[] repeat, int frameWidth, int frameHeight) {
		// Validate
		if (numFrames.length != numAnimations) throw new IllegalArgumentException();
		if (speed.length != numAnimations) throw new IllegalArgumentException();
		if (repeat.length != numAnimations) throw new IllegalArgumentException();

		// Get max number of frames of an animation
		int maxFrames = 0;
		for (int i = 0; i < numAnimations; i++) {
			maxFrames = Math.max(maxFrames, numFrames[i]);
		}

		// Init frames-table
		frames = new TextureRegion[numAnimations][maxFrames];

		// Slice texture
		for (int i = 0; i < numAnimations; i++) {
			for (int j = 0; j < numFrames[i]; j++) {
				// Row i is the animation and column j the frame, offset inside the atlas region.
				// For example, animation 1 frame 2 starts at (2*frameWidth, frameHeight). The
				// atlases must already be loaded.
				frames[i][j] = new TextureRegion(TextureLoader.loadPacked(atlas, texture), j * frameWidth, i * frameHeight, frameWidth, frameHeight);
			}
		}

		// Set parameters
		this.numAnimations = numAnimations;
		// The arrays are kept by reference, so later changes by the caller affect this sheet.
		this.numFrames = numFrames;
		this.speed = speed;
		this.frameWidth = frameWidth;
		this.frameHeight = frameHeight;
		this.repeat = repeat;
		this.curFrame = 0;
		this.curAnimation = 0;
		this.frameTime = 0;
		this.animationIsFinished = false;
	}

	/**
	 * Draws current frame
	 * @param sb Batch to draw with
	 * @param x Center x-position
	 * @param y Center y-position
	 */
	public void draw(SpriteBatch sb, float x, float y) {
		// Here x and y are the center. The half size uses integer division, e.g. width 15 shifts
		// by 7.
		DrawUtils.draw(sb, frames[this.curAnimation][this.curFrame], x - this.frameWidth / 2, y - this.frameHeight / 2, this.frameWidth, this.frameHeight);
	}

	public void draw(SpriteBatch sb, Vector2 position) {
		DrawUtils.draw(sb, frames[this.curAnimation][this.curFrame], position.x - this.frameWidth / 2, position.y - this.frameHeight / 2, this.frameWidth, this.frameHeight);
	}

	public void draw(SpriteBatch sb, float x, float y, boolean flipH) {
		// This draws at the region's own size and flips the shared region in place.
		DrawUtils.draw(sb, frames[this.curAnimation][this.curFrame], x - this.frameWidth / 2, y - this.frameHeight / 2, flipH);
	}

	public void draw(SpriteBatch sb, Vector2 position, boolean flipH) {
		DrawUtils.draw(sb, frames[this.curAnimation][this.curFrame], position.x - this.frameWidth / 2, position.y - this.frameHeight / 2, flipH);
	}

	public void draw(SpriteBatch sb, Vector2 position, boolean flipH, boolean flipV) {
		DrawUtils.draw(sb, frames[this.curAnimation][this.curFrame], position.x - this.frameWidth / 2, position.y - this.frameHeight / 2, flipH, flipV);
	}

	public void draw(SpriteBatch sb, Vector2 position, float direction) {
		DrawUtils.draw(sb, frames[this.curAnimation][this.curFrame], position.x - this.frameWidth / 2, position.y - this.frameHeight / 2, direction);
	}

	/**
	 * Returns current frame
	 * @return Integer of current frame
	 */
	public int getFrame() {
		return this.curFrame;
	}

	/**
	 * Returns if current animation is finished
	 * @return Boolean whether animations is finished or not
	 */
	public boolean isAnimationFinished() {
		return this.animationIsFinished;
	}

	/**
	 * Sets current animation
	 * @param animation Next animation
	 */
	public void setAnimation(int animation) {
		// Setting the current animation again does not restart it.
		if (this.curAnimation != animation) {
			this.curAnimation = animation;
			this.curFrame = 0;
			this.frameTime = 0;
			this.animationIsFinished = false;
		}
	}

	/**
	 * Sets next frame
	 * 
	 * @param frame
	 *            Number of next frame
	 */
	public void setFrame(int frame) {
		// There is no range check. The frame must be below numFrames of the current animation.
		this.curFrame = frame;
		this.animationIsFinished = false;
	}

	/**
	 * Advances the current animation
	 * @param dTime Time passed since last update
	 */
	public void update(float dTime) {
		// Update frame-change-time
		this.frameTime += dTime;

		// Check if next frame is shown at this point in time
		if (frameTime >= speed[curAnimation]) {
			this.frameTime -= speed[curAnimation];
			this.curFrame++;
			if (this.curFrame >= numFrames[curAnimation]) {
				if (this.repeat[curAnimation]) {
					this.curFrame = 0;
				} else {
					// A non-repeating animation holds its last frame and reports finished.
					this.curFrame--;
					this.animationIsFinished = true;
				}
			}
		}
	}

	public int getAnimation() {
		return this.curAnimation;
	}
}
