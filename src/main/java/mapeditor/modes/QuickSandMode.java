/*
 * Places a quicksand rectangle from two clicks. The first click stores a corner. The second builds
 * the rectangle centred between both corners, with each side at least half a meter, and then
 * clears the stored corner. There are no settings, so draw and handleKeys only defer to the base
 * class.
 */
package mapeditor.modes;

import camera.Camera;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;

import entities.EntityManager;
import entities.fluids.QuickSand;

import physics.Simulator;

import utils.Screen;

public class QuickSandMode extends Mode {

    /**
     * Null when the next click starts a rectangle. Otherwise it holds the first corner.
     */
    private Vector2 startRect;

    public QuickSandMode(String name, int key, boolean requiresShift, EntityManager em, Simulator s) {
        super(name, key, requiresShift, em, s);

        startRect = null;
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
        if (startRect == null) {
            startRect = getMousePositionInWorldCoords(camera, true);
        } else {
            Vector2 endRect = getMousePositionInWorldCoords(camera, true);

            // For example, corners (4, 1) and (2, 1) give size (2, 0.5) and centre (3, 1).
            Vector2 size = new Vector2(Math.abs(endRect.x - startRect.x), Math.abs(endRect.y - startRect.y));
            size.x = Math.max(size.x, 0.5f);
            size.y = Math.max(size.y, 0.5f);

            Vector2 position = new Vector2(startRect.x + endRect.x, startRect.y + endRect.y);
            position.x /= 2.0f;
            position.y /= 2.0f;

            em.add(new QuickSand(null, position, size, null, s));

            // Cleared so that a third click begins a new rectangle instead of reusing the old
            // corner.
            startRect = null;
        }

        return null;
    }
}
