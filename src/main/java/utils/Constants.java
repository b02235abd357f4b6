package utils;

/**
 * Constant settings of the game
 */
public class Constants {

	// Workspace
	public static final float FIXED_TIMESTEP = 0.01f;
	/**
	 * For example, 1 meter in world units spans 8 pixels.
	 */
	public static final int PIXEL_PER_METER = 8;
}
