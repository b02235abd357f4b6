/*
 * Places bats with three clicks. The first click stores start, the second stores low, and the
 * third gives end. The third click adds a Bat built from all three points, then clears start and
 * low so the next click begins a new bat.
 */
package mapeditor.modes;

import camera.Camera;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;

import entities.EntityManager;
import entities.enemies.Bat;

import physics.Simulator;

import utils.Screen;

public class BatMode extends Mode {
    /**
     * Both are null between bats, and low is set only once start is.
     */
    private Vector2 start = null, low = null;

    public BatMode(String name, int key, boolean requiresShift, EntityManager em, Simulator s) {
        super(name, key, requiresShift, em, s);
    }

    @Override
    public void draw(SpriteBatch sb, Camera camera) {
        super.draw(sb, camera);
    }

    @Override
    public void handleKeys(Camera camera) {
        super.handleKeys(camera);
    }

    @Override
    public Screen handleClick(Camera camera) {
        if(start == null) {
            start = getMousePositionInWorldCoords(camera, true);
        } else if(low == null) {
            low = getMousePositionInWorldCoords(camera, true);
        } else {
            Vector2 end = getMousePositionInWorldCoords(camera, true);

            // The constructor takes start, end and low in that order, which is not the order of
            // the clicks.
            em.add(new Bat(start, end, low, null, s));

            start = null;
            low = null;
        }
        return null;
    }
}
