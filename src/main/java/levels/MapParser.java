/*
 * Builds the tile grid of a map from three text blocks inside a level file. Each block is handled
 * when its element closes. `tiles` creates the grid with one character per cell: '1' is solid,
 * anything else is not. `set` then gives each cell two digits, the tileset and the colorset, and
 * `wallpaper` gives each cell one wallpaper digit. `set` and `wallpaper` only edit cells that
 * `tiles` already created, so `tiles` must come first. Call `getMap` after reading.
 */
package levels;

import map.Map;
import map.Tile;

import physics.Simulator;

import xml.IXMLReader;

public class MapParser extends LevelParser {
	private Tile[][] tiles;

	private int width, height;

	public MapParser(Simulator simulator, IXMLReader reader) {
		super(simulator, reader);
	}

	@Override
	public void endElement(String uri, String localName, String name) {
		super.endElement(uri, localName, name);

		if (name.equalsIgnoreCase("tiles")) {
			String text = builder.toString();

			// Rows are newline-separated and listed top to bottom. The first row's trimmed length
			// fixes the width.
			String[] tmp = text.trim().split("\n");
			String[] rows = new String[tmp.length];

			height = rows.length;
			width = rows.length > 0 ? tmp[0].trim().length() : 0;

			// The grid is indexed [x][y].
			tiles = new Tile[width][height];

			for (int j = 0; j < height; j++) {
				rows[j] = tmp[j].trim();
			}

			for (int i = 0; i < width; i++) {
				for (int j = 0; j < height; j++) {
					// Text rows run top to bottom but y runs bottom up, so row j lands at y =
					// height-1-j. For example, "11\n01" makes tiles[0][1] and tiles[1][1] solid,
					// tiles[0][0] not solid and tiles[1][0] solid.
					char c = rows[j].charAt(i);
					tiles[i][height - 1 - j] = new Tile(c == '1' ? 1 : 0, 1, 1, 0);
				}
			}

			// Clears the buffer so the next block's text starts empty.
			builder.setLength(0);
		} else if (name.equalsIgnoreCase("set")) {
			String text = builder.toString();

			String[] tmp = text.trim().split("\n");
			String[] rows = new String[tmp.length];

			height = rows.length;
			// Each cell takes two characters, so the width is half the row length. For example,
			// the row "1213" gives cell 0 tileset 1 and colorset 2, and cell 1 tileset 1 and
			// colorset 3.
			width = rows.length > 0 ? tmp[0].trim().length() / 2 : 0;

			for (int j = 0; j < height; j++) {
				rows[j] = tmp[j].trim();
			}

			for (int i = 0; i < width; i++) {
				for (int j = 0; j < height; j++) {
					// A non-digit character here makes `Integer.valueOf` throw
					// `NumberFormatException`.
					String ts = rows[j].substring(i * 2, i * 2 + 1);
					String cs = rows[j].substring(i * 2 + 1, i * 2 + 2);

					if (tiles[i][height - 1 - j] != null) {
						tiles[i][height - 1 - j].tileset = Integer.valueOf(ts);
						tiles[i][height - 1 - j].colorset = Integer.valueOf(cs);
					}
				}
			}

			builder.setLength(0);
		} else if (name.equalsIgnoreCase("wallpaper")) {
			String text = builder.toString();

			String[] tmp = text.trim().split("\n");
			String[] rows = new String[tmp.length];

			height = rows.length;
			width = rows.length > 0 ? tmp[0].trim().length() : 0;

			for (int j = 0; j < height; j++) {
				rows[j] = tmp[j].trim();
			}

			for (int i = 0; i < width; i++) {
				for (int j = 0; j < height; j++) {
					String ts = rows[j].substring(i, i + 1);

					if (tiles[i][height - 1 - j] != null) {
						tiles[i][height - 1 - j].wallpaperTS = Integer.valueOf(ts);
					}
				}
			}

			builder.setLength(0);
		}
	}

	/**
	 * Wraps whatever grid the last read produced.
	 */
	public Map getMap(Simulator simulator) {
		return new Map(tiles, simulator);
	}

	@Override
	public void startDocument() {
		super.startDocument();

		// Until a `tiles` block arrives, the grid is one column with no rows.
		height = 1;
		width = 1;
		tiles = new Tile[][] { new Tile[0] };
	}
}
