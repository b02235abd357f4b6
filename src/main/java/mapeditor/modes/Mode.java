/*
 * Base for the editor's placement modes. Each mode has a name drawn in the top-left corner, an
 * activation key with an optional shift requirement, and shared access to the entity manager and
 * simulator. Subclasses override draw, handleKeys and handleClick, calling the base draw first so
 * that their own lines appear beneath the name. getMousePositionInWorldCoords turns the cursor
 * position into world meters for placement.
 */
package mapeditor.modes;

import camera.Camera;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;

import entities.EntityManager;

import physics.Simulator;

import utils.Constants;
import utils.Screen;

public abstract class Mode {

    /* guide
    * - one mode contains one entity/shape datatype
    * - each mode is activated by the pressing of a key
    * */

    protected final BitmapFont font;

    private final String name;
    private final int key;
    protected final EntityManager em;
    protected final Simulator s;

    private final boolean requiresShift;

    public Mode(String name, int key, EntityManager em, Simulator s) {
        this(name, key, false, em, s);
    }

    public Mode(String name, int key, boolean requiresShift, EntityManager em, Simulator s) {
        // Each mode creates its own font.
        font = new BitmapFont();
        this.name = name;
        this.key = key;
        this.em = em;
        this.s = s;

        this.requiresShift = requiresShift;
    }

    public void draw(SpriteBatch sb, Camera cam) {
        // Text positions are measured from the screen centre, so -width/2 + 10 and height/2 - 10
        // put the name 10 pixels in from the top-left corner.
        font.draw(sb, name, -Gdx.graphics.getWidth() / 2 + 10, Gdx.graphics.getHeight() / 2 - 10);
    }

    public int getKey() {
        return key;
    }

    public boolean requiresShift() {
        return this.requiresShift;
    }

    public void handleKeys(Camera cam) {
    }

    /**
     * Returns no screen by default. Of the modes here, only SpawnMode returns one.
     */
    public Screen handleClick(Camera camera) {
        return null;
    }

    public void handlePress(Camera camera) {
    }


    public static Vector2 getMousePositionInWorldCoords(Camera camera, boolean constraintToHalfGrid) {
        float mx = Gdx.input.getX();
        // Input y counts down from the top of the window, so it is flipped to count upward like
        // world y.
        float my = Gdx.graphics.getHeight() - Gdx.input.getY();

        Vector3 cp = camera.getPosition();
        // The cursor's offset from the screen centre is divided by the zoom factor and added to
        // the camera position, giving world pixels. These are then divided by pixels per meter.
        Vector2 position = new Vector2(cp.x + (mx - Gdx.graphics.getWidth() / 2) / camera.getZoomfactor(), cp.y + (my - Gdx.graphics.getHeight() / 2) / camera.getZoomfactor());
        position.x /= Constants.PIXEL_PER_METER;
        position.y /= Constants.PIXEL_PER_METER;

        // Doubling, rounding and halving snaps to the nearest half meter. For example, 1.3 becomes
        // round(2.6)/2 = 1.5 and -0.3 becomes round(-0.6)/2 = -0.5.
        if (constraintToHalfGrid) {
            position.x = Math.round(position.x * 2.0f) / 2.0f;
            position.y = Math.round(position.y * 2.0f) / 2.0f;
        }

        return position;
    }
}
