/*
 * Shows an intro in which a title falls from above the screen centre to the middle and plays a
 * sound on landing, then fires random particle bursts before opening the main menu. update moves
 * the text and counts seconds since landing in hitmarkTimer, draw only renders, and a touch at any
 * time skips to the menu.
 */
package screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import music.MusicChoice;
import music.MusicManager;

import particles.ParticleManager;

import physics.Simulator;

import utils.ActionResolver;
import utils.Constants;
import utils.FontLoader;
import utils.Screen;

public class IntroScreen extends Screen {
    private final MusicChoice musicChoice = new MusicChoice(true);
    private final BitmapFont font = FontLoader.load("04b03.ttf", 48);
    private float hitmarkTimer = 0;
    // Make some particles.
    private final ParticleManager pm = new ParticleManager(new Simulator(), false);

    private final String t;
    private final float x;
    private float y;
    private final float fw;
    public IntroScreen(ActionResolver ar) {
        super(ar);
        t = "IMakeGames";
        x = Gdx.graphics.getWidth()/2;
        y = Gdx.graphics.getHeight()/2 + 50;
        fw = font.getBounds(t).width;
    }

    @Override
    public void draw(SpriteBatch sb, float dTime) {
        // Initialize a camera.
        OrthographicCamera camera = new OrthographicCamera(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        // Only the projection is used, so the origin is the screen centre; that is why the text
        // and the burst positions subtract half the screen width.
        sb.setProjectionMatrix(camera.projection);

        Gdx.gl.glClearColor(
                0x54 / 255f,
                0x57 / 255f,
                0x5a / 255f, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        font.draw(sb, t, x - fw / 2f - Gdx.graphics.getWidth() / 2, y + 30);
        pm.draw(sb, null);
    }

    @Override
    public Screen input() {
        return Gdx.input.isTouched() ? new MainmenuScreen(ar) : this;
    }

    @Override
    public void onPause() {}

    @Override
    public void onResume() {}

    @Override
    public void resize(int width, int height) {}

    @Override
    public Screen update(float dTime) {
        // Caps each step at 0.1 s so a stall cannot jump the text or the timer far in one frame.
        dTime = Math.min(dTime, 0.1f);
        pm.update(dTime);

        final boolean justHitMark = y > 0;
        // Falls a quarter of the screen height per second: on an 800 px tall screen the start
        // height of 450 is reached after 2.25 s.
        y -= Gdx.graphics.getHeight() * dTime / 4f;
        if (y <= 0) {
            y = 0;

            // justHitMark was read before moving, so the sound plays only on the frame that first
            // reaches zero; later frames already start at zero.
            if (justHitMark) {
                MusicManager.playOmnipresentSound("powerup.ogg", 1.0f);
            }
            hitmarkTimer += dTime;
        }

        // From one to three seconds after landing, each update has a 10% chance of a burst at a
        // random point, converted from centred pixels to metres.
        if (hitmarkTimer > 1 && hitmarkTimer < 3 && Math.random() < 0.1f) {
            pm.add("intro", ((float) Math.random() * Gdx.graphics.getWidth() - Gdx.graphics.getWidth()/2)/Constants.PIXEL_PER_METER,
                    ((float) Math.random() * Gdx.graphics.getHeight() - Gdx.graphics.getHeight()/2)/Constants.PIXEL_PER_METER);
            MusicManager.playOmnipresentSound("explosion.ogg", 1.0f);
        }

        return hitmarkTimer > 6.0f ? new MainmenuScreen(ar) : this;
    }

    @Override
    public MusicChoice getMusicChoice() {
        return musicChoice;
    }
}
