package utils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.utils.GdxRuntimeException;

import java.util.HashMap;
import java.util.Map;

/**
 * Font manager
 */
public class FontLoader {

	// Constants
	private static final String FONT_CHARACTERS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789][_!$%#@|\\/?-+=()*&.;,{}\"´`'<>:";

	// Class members
	private static FreeTypeFontGenerator generator = null;
	private static String generatorName = null;
	/**
	 * Generated TTF fonts are shared per file and size. Disposing one breaks every caller holding it.
	 */
	private static Map<String, BitmapFont> cache = new HashMap<String, BitmapFont>();

	/**
	 * Loads a BitmapFont
	 * @param name Name of the font
	 * @param flipY Whether a bitmap font is flipped vertically
	 * @param size Size of the font
	 * @return Loaded font
	 */
	public static BitmapFont load(String name, boolean flipY, int size) {
		BitmapFont font;
		// ".ttf" names are rendered by FreeType. Other names load a prebuilt file, e.g.
		// load("font", 16) reads fonts/font16.fnt. On this TTF path flipY is not applied.
		if (name.endsWith(".ttf")) {
			if (cache.containsKey(name + size)) {
				// Simply use old font
				font = cache.get(name + size);
			} else {
				// Load new font, from a generator of this file
				if (FontLoader.generator == null || !name.equals(generatorName)) {
					if (FontLoader.generator != null) FontLoader.generator.dispose();
					FontLoader.generator = new FreeTypeFontGenerator(Gdx.files.internal("fonts/" + name));
					generatorName = name;
				}
				font = FontLoader.generator.generateFont(size);
				cache.put(name + size, font);
			}			
		} else {			
			// These fonts are not cached. Each call returns a new BitmapFont that the caller must
			// dispose.
			try {
				font = new BitmapFont(Gdx.files.internal("fonts/" + name + String.valueOf(size) + ".fnt"), flipY);
			} catch (GdxRuntimeException e) {
				// Fall back to the assets subfolder
				font = new BitmapFont(Gdx.files.internal("assets/fonts/" + name + String.valueOf(size) + ".fnt"), flipY);
			}
		}
		return font;
	}
	
	public static BitmapFont load(String name, int size) {
		// Defaults to flipY true.
		return load(name, true, size);
	}

	/**
	 * Unloads the fonts
	 */
	public static void unload() {
		// Expects a TTF font to have been loaded since the last unload. Every cached font is
		// disposed, so references to them become unusable.
		generator.dispose();
		generator = null;
		for (BitmapFont f : cache.values()) {
			f.dispose();
		}
		cache.clear();
	}
}
