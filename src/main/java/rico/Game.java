/*
 * Drives the game as a libGDX ApplicationListener. create chooses the first screen, loads music
 * with the resolver's audio extension, applies the mute settings, updates the save files and loads
 * texture atlases. Each render frame asks the current screen for input, then for an update, and
 * draws it only when both calls return that same screen. A different returned screen replaces the
 * current one after cleanup, and null exits the app.
 */
package rico;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL10;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import music.MusicManager;

import progress.ProgressManager;

import screens.IntroScreen;
import screens.LoadingScreen;
import screens.PreGameScreen;
import screens.SlotSelectScreen;

import settings.ISettings;

import utils.ActionResolver;
import utils.Debug;
import utils.FontLoader;
import utils.Screen;
import utils.TextureLoader;

public class Game implements ApplicationListener {
	private SpriteBatch spriteBatch;
	private Screen screen;
	private final ActionResolver ar;
	public Game(ActionResolver ar) {
		this.ar = ar;
	}

	public void create() {

		spriteBatch = new SpriteBatch(500);
		
		// Catching the back and menu keys keeps Android from closing the activity, so the screens
		// can handle these keys themselves.
		Gdx.input.setCatchBackKey(true);
		Gdx.input.setCatchMenuKey(true);
		Gdx.graphics.setVSync(true);
		
		if (Debug.START_GAME) {
			screen = new PreGameScreen(Debug.START_SLOT, Debug.START_WORLD, Debug.START_LEVEL, ar);
		} else {
			// Bonus builds go straight to slot selection; Demo and Full start with a loading
			// screen that builds IntroScreen.
			if (ar.getVersion() == ActionResolver.Version.Bonus) {
				screen = new SlotSelectScreen(ar);
			} else {
				screen = new LoadingScreen(new LoadingScreen.LoadCallback() {
					@Override
					public Screen load() {
						return new IntroScreen(ar);
					}
				}, true, ar);
			}
		}

		MusicManager.load(ar.getAudioExtension());
		
		ISettings s = ar.getSettings();

		//settings
		MusicManager.muteMusic(!s.getMusic());
		MusicManager.muteSounds(!s.getSound());

		ar.setupScreen();
		ProgressManager.updateFileStructure(ar);	

		
		TextureLoader.loadAtlases();
		
		ar.lightsOut();
	}

	@Override
	public void dispose() {
		TextureLoader.unload();
		MusicManager.unload();
		TextureLoader.unloadAtlases();
		FontLoader.unload();
	}

	@Override
	public void pause() {
		if (screen != null)
			screen.onPause();
	}

	@Override
	public void render() {
		if (screen == null)
			return;
		float dTime = Gdx.graphics.getDeltaTime();
		if (Debug.SLOW_DOWN_TIME)
			dTime /= 4;

		Screen next = screen.input();
		// A screen change during input skips update and drawing for this frame, so a replaced
		// screen is never drawn after its cleanup.
		if (next != screen) {
			screen.cleanup();
			screen = next;
			if (screen == null)
				Gdx.app.exit();
		} else {
			Screen nextUpdate = screen.update(dTime);
			if (nextUpdate != screen) {
				screen.cleanup();
				screen = nextUpdate;
				if (screen == null)
					Gdx.app.exit();
			} else {
				if (screen != null) {
					MusicManager.takeMusicChoice(screen.getMusicChoice());
				}
				Gdx.gl.glClear(GL10.GL_COLOR_BUFFER_BIT
						| GL10.GL_DEPTH_BUFFER_BIT);
				spriteBatch.begin();
				screen.draw(spriteBatch, dTime);
				spriteBatch.end();
			}
		}
	}

	@Override
	public void resize(int width, int height) {
		if (screen != null) {
			screen.resize(width, height);
		}

	}

	@Override
	public void resume() {
		if (screen != null) {
			screen.onResume();
		}
		ar.lightsOut();
		MusicManager.load(ar.getAudioExtension());
	}
}
