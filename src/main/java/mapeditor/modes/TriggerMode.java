/*
 * Places trigger areas as rectangles spanned by two clicks: the first click stores a corner in
 * startRect, and the second builds a trigger from both corners and clears startRect, ready for the
 * next pair.
 */
package mapeditor.modes;

import camera.Camera;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;

import entities.EntityManager;
import entities.trigger.Trigger;

import physics.Simulator;

import utils.IDGenerator;
import utils.Screen;

public class TriggerMode extends Mode {
    private Vector2 startRect = null;

    public TriggerMode(String name, int key, boolean requiresShift, EntityManager em, Simulator s) {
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
            // Taking abs and the midpoint makes the order of the corners irrelevant, and the 0.5
            // floor keeps a flat area from having zero size, e.g. corners (2, 3) and (6, 3) give
            // size (4, 0.5) and position (4, 3).
            Vector2 size = new Vector2(Math.abs(endRect.x - startRect.x), Math.abs(endRect.y - startRect.y));
            size.x = Math.max(size.x, 0.5f);
            size.y = Math.max(size.y, 0.5f);
            Vector2 position = new Vector2(startRect.x + endRect.x, startRect.y + endRect.y);
            position.x /= 2;
            position.y /= 2;
            em.add(new Trigger(IDGenerator.create(), position, size, s));

            startRect = null;
        }
        return null;
    }
}
