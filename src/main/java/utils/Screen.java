package utils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import music.MusicChoice;

/**
 * Base class for all screens (menu, screens, gameloop)
 */
public abstract class Screen {

	// Class members
	protected final ActionResolver ar;

	/**
	 * Constructor of the Screen
	 * @param ar Reference to ActionResolver
	 */
	public Screen(ActionResolver ar) {
		this.ar = ar;
	}

	/**
	 * Updates game-logic of the screen
	 * @param dTime Time passed since last update
	 */
	public abstract Screen update(float dTime);

	/**
	 * Draws the screen
	 * @param batch Batch to draw with
	 * @param renderAlpha Interpolation factor for rendering
	 */
	public abstract void draw(SpriteBatch batch, float renderAlpha);

	/**
	 * Should handle behavior when changing screen size
	 * @param width New screen width
	 * @param height New screen height
	 */
	public abstract void resize(int width, int height);

	public abstract void onPause();

	public abstract void onResume();

	/**
	 * Optional hook. The default does nothing.
	 */
	public void cleanup() {
	}

	public abstract Screen input();

	public abstract MusicChoice getMusicChoice();
	
    protected int getPercentageHeight(float percentage) {
    	// Percentage is a fraction and the result truncates, e.g. 0.5 of 600 → 300.
    	return (int) (Gdx.graphics.getHeight() * percentage);
    }
    
    protected int getPercentageWidth(float percentage) {
    	return (int) (Gdx.graphics.getWidth() * percentage);
    }
    
    protected static int scaleImageFactor(int initialSize) {
    	// 900 px is the reference width, and only half the deviation is applied. Width 1800 gives
    	// 1.5 and width 450 gives 0.75.
    	float scale = Gdx.graphics.getWidth() / 900.0f;
    	
    	scale = 1 + (scale - 1)/2;
    	return Math.round(initialSize * scale);
    }
    
    protected static int scaleFontSize(int initialSize) {    	
    	// The result is a multiple of 8, e.g. 20 at width 1800: 2.5*1.5=3.75 → 4 → 32.
    	float initialF = initialSize / 8.0f;
    	float scale = Gdx.graphics.getWidth() / 900.0f;
    	scale = 1 + (scale - 1)/2;
    	return Math.round(initialF * scale) * 8;
    }
}
