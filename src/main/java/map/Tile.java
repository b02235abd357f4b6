/*
 * Holds one map cell's solidity and the tileset, colorset and wallpaper indices that `MapParser`
 * fills in from level text.
 */
package map;

public class Tile {
	public int solid = 0;
	public int tileset = 0;
	public int colorset = 0;
	public int wallpaperTS = 0;

	public Tile(int solid, int tileset, int colorset, int wallpaperTS) {
		this.solid = solid;
		this.tileset = tileset;
		this.colorset = colorset;
		this.wallpaperTS = wallpaperTS;
	}
}
