/*
 * Caches standalone textures by path and holds three packed atlases in static fields. load returns
 * the cached Texture for a path or creates one, trying the path first and then the same path under
 * assets/. loadPacked picks an atlas by name and returns the named region, so loadAtlases must run
 * first, and after unloadAtlases lookups throw. unload disposes only the path textures, never the
 * atlases.
 */
package utils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.GdxRuntimeException;

import java.util.HashMap;
import java.util.Map;

/**
 * Texture manager (for singular texture and packed atlas)
 */
public class TextureLoader {

	//Class members
	private static TextureAtlas atlasBackground;
	private static TextureAtlas atlasEntities;
	private static TextureAtlas atlasHUD;
	
	//Class members / members
	private static boolean atlasesLoaded = false;
	/**
	 * Keyed by the requested path even when the texture came from the assets/ fallback, so later
	 * calls for that path hit the cache.
	 */
	private static Map<String, Texture> repoT = new HashMap<String, Texture>();

	/**
	 * Unloads all Textures
	 */
	public static void unload() {		
		for (Texture texture : repoT.values()) {
			texture.dispose();
		}
		repoT.clear();
	}

	/**
	 * Loads a texture of a file
	 * @param path Texture-file
	 * @return Texture-Instance
	 */
	public static Texture load(String path) {
		Texture tex;
		if (repoT.containsKey(path)) {
			tex = repoT.get(path);
		} else {
			try {
				// RGBA8888 with mipmaps off; a failure to read the file throws GdxRuntimeException
				// and triggers the assets/ retry, whose own failure propagates to the caller.
				tex = new Texture(Gdx.files.internal(path), Pixmap.Format.RGBA8888, false);
				repoT.put(path, tex);
			} catch (GdxRuntimeException e) {
				// Fall back to the assets subfolder
				tex = new Texture(Gdx.files.internal("assets/" + path), Pixmap.Format.RGBA8888, false);
				repoT.put(path, tex);
			}
		}
		return tex;
	}
	
	public static TextureRegion loadPacked(String atlasName, String regionName) {
		TextureAtlas atlas = null;
		if(atlasName.equals("entities")) {
			atlas = atlasEntities;
		} else if(atlasName.equals("hud")) {
			atlas = atlasHUD;
		} else if(atlasName.equals("background")) {
			atlas = atlasBackground;
		}
		// Any name other than entities, hud or background, or an atlas that is not loaded yet,
		// ends here.
		if(atlas == null) throw new RuntimeException();
		
		return atlas.findRegion(regionName);
	}
	
   public static void loadAtlases() {
		// The flag turns repeat calls into no-ops, so the three atlases are created once until
		// unloadAtlases clears it.
		if(!atlasesLoaded) {
			atlasEntities = new TextureAtlas(Gdx.files.internal("entities/entities.pack"));
			atlasHUD = new TextureAtlas(Gdx.files.internal("hud/hud.pack"));
			atlasBackground = new TextureAtlas(Gdx.files.internal("background/background.pack"));
			atlasesLoaded = true;
		}
    }
    
	public static void unloadAtlases() {
		if(atlasesLoaded) {
			atlasEntities.dispose();
			atlasEntities = null;
			atlasHUD.dispose();
			atlasHUD = null;
			atlasBackground.dispose();
			atlasBackground = null;
			atlasesLoaded = false;
		}
	}
	
	/**
	 * Returns null while the atlases are not loaded.
	 */
	public static TextureAtlas getEntityAtlas() {
		return atlasEntities;
	}
	
}
