/*
 * Places water bodies as rectangles spanned by two clicks, the same way TriggerMode places
 * triggers: the first click keeps a corner in startRect, and the second creates the water from
 * both corners and clears startRect.
 */
package mapeditor.modes;

import camera.Camera;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;

import entities.EntityManager;
import entities.fluids.Water;

import physics.Simulator;

import utils.Screen;

public class WaterMode extends Mode {
    private Vector2 startRect = null;

    public WaterMode(String name, int key, boolean requiresShift, EntityManager em, Simulator s) {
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
        if (startRect == null) {
            startRect = getMousePositionInWorldCoords(camera, true);

        } else {
            Vector2 endRect = getMousePositionInWorldCoords(camera, true);
            // Size is the distance between the corners, floored at 0.5 per axis, and position is
            // the midpoint, e.g. corners (1, 1) and (1, 4) give size (0.5, 3) and position (1,
            // 2.5).
            Vector2 size = new Vector2(Math.abs(endRect.x - startRect.x), Math.abs(endRect.y - startRect.y));
            size.x = Math.max(size.x, 0.5f);
            size.y = Math.max(size.y, 0.5f);
            Vector2 position = new Vector2(startRect.x + endRect.x, startRect.y + endRect.y);
            position.x /= 2;
            position.y /= 2;
            em.add(new Water(null, position, size, null, s));

            startRect = null;
        }
        return null;
    }
}
