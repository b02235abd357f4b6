/*
 * Debug and showcase switches, start options and forced-upgrade flags. Every field is static final
 * with a constant initializer, so Java inlines the values into any code that reads them, and a
 * change needs those readers rebuilt, not just this class.
 */
package utils;

/**
 * Debug settings of the game
 */
public class Debug {

	// Feature Debugging
	public static final boolean SHOW_ENTITY_GUIDES = false;
	public static final boolean METHOD_TRACE = false;
	public static final boolean SHOW_FPS = false;
	public static final boolean SKIP_TRANSITIONS = false;

	// Start-Options
	public static final boolean START_GAME = false;
	/**
	 * START_LEVEL, START_WORLD and START_SLOT are plain numbers with no range check here.
	 */
	public static final int START_LEVEL = 5;
	public static final int START_WORLD = 3;
	public static final int START_SLOT = 1;

	// Options for customized maps
	public static final boolean ALL_LEVELS_AVAILABLE = false;
	public static final boolean USE_CUSTOM_SPAWNPOINT = false;
	public static final int CUSTOM_SPAWNPOINT = 2;

	// Gameplay Debugging
	public static final boolean SPAWN_WITH_JETPACK = false;
	public static final boolean NO_ZOOM = false;
	public static final boolean DRAW_BOUNDINGBOXES = false;

	// Special Debugging
	public static final boolean WEAKEN_BOSS = false;

	// Showcase Debugging
	public static final int DESKTOP_RES_X = 800;
	public static final int DESKTOP_RES_Y = 600;
	public static final boolean SCREENSHOT_PAUSE = false;
	public static final boolean HIDE_HUD = false;
	public static final boolean LOAD_EXTERNAL_FILE = false;
	public static final boolean SLOW_DOWN_TIME = false;
	/**
	 * HIDE_MOUSE is the only boolean in this class set to true; every other flag is false.
	 */
	public static final boolean HIDE_MOUSE = true;
	public static final boolean ALLOW_MAPEDITOR = false;
	public static final boolean TAKE_SCREENSHOT = false;
	
	// Upgrade options
	public static final boolean FORCE_UPGRADES = false;
	/**
	 * The three specific upgrade flags sit under FORCE_UPGRADES, and all four are false.
	 */
	public static final boolean FORCE_UPGRADE_HIGHJUMP = false;
	public static final boolean FORCE_UPGRADE_DOUBLEJUMP = false;
	public static final boolean FORCE_UPGRADE_PISTOL = false;
}
