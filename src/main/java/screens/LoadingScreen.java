package screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import music.MusicChoice;

import utils.ActionResolver;
import utils.DrawUtils;
import utils.FontLoader;
import utils.Screen;

/** A screen that is shown while loading. */
public class LoadingScreen extends UIScreen {
    public interface LoadCallback {
        /** Called once the loading screen has been shown for a few updates;
         * loads the remaining data and returns the next screen. */
        Screen load();
    };
    
    private final LoadCallback lc;
    private final boolean muteMusic;
    private BitmapFont f = FontLoader.load("04b03.ttf", scaleFontSize(64));
    /**
     * Counts updates before loading. The first two return this so "Loading..." can be drawn, and
     * the third calls load().
     */
    private int loadYet = 0;
    private final MusicChoice musicChoice;
    
    public LoadingScreen(LoadCallback lc, boolean muteMusic, ActionResolver ar) {
        super(ar);
        this.lc = lc;
        this.muteMusic = muteMusic;
        musicChoice = new MusicChoice(muteMusic);
        recreate();
    }

    @Override
    public void draw(SpriteBatch sb, float dTime) {
        // Clear the screen and draw a Loading dots text to it.
        Gdx.gl.glClearColor(0, 0, 0, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        
        final OrthographicCamera camera = new OrthographicCamera(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        sb.setProjectionMatrix(camera.projection);
        // The camera is centred, so x = 0 is the middle of the screen and y = 40 is slightly above
        // it.
        DrawUtils.drawText(sb, f, "Loading...", 0, 40, BitmapFont.HAlignment.CENTER);
    }

    @Override
    public Screen update(float dTime) {
        if (loadYet < 2) {
        	++loadYet;
        } else {
        	// Whatever load() returns becomes the next screen.
        	return lc.load();
        }
        
        return this;
    }

    @Override
    public MusicChoice getMusicChoice() {
        return musicChoice;
    }

    @Override protected void recreate() {
        // Reloaded on every recreate so the size follows the current scaleFontSize result.
        f = FontLoader.load("04b03.ttf", scaleFontSize(64));
    }

    @Override protected Screen onBackPressed() {
        // Back does nothing while loading.
        return this;
    }
}
