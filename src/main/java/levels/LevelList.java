/*
 * Holds a fixed count of eight levels for each of four worlds, and builds level file names from a
 * world number and a level number.
 */
package levels;

public class LevelList {

	private static final int[] levels;

	static {
		final int numWorlds = 4;
		levels = new int[numWorlds];
		levels[0] = 8;
		levels[1] = 8;
		levels[2] = 8;
		levels[3] = 8;
	}

	public static int getNumLevels(final int forWorld) {
		// Worlds are numbered from 1; world 0, or any world above 4, throws
		// ArrayIndexOutOfBoundsException.
		return levels[forWorld - 1];
	}

	public static int getNumWorlds() {
		return levels.length;
	}

	public static String getFilename(final int world, final int level) {
		// World 2, level 3 gives "w2l3.xml".
		return "w" + String.valueOf(world) + "l" + String.valueOf(level) + ".xml";
	}
}
