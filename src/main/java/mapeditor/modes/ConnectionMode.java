/*
 * Links a trigger to a triggerable with two clicks. The first click stores a point. The second
 * looks up a trigger at the first point and a triggerable at the second point, and adds a
 * Connection only if both are found. The stored point is cleared either way.
 */
package mapeditor.modes;

import camera.Camera;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;

import entities.EntityManager;
import entities.trigger.Connection;
import entities.trigger.ITrigger;
import entities.trigger.ITriggerable;

import physics.Simulator;

import utils.Screen;

public class ConnectionMode extends Mode {
    /**
     * Point of the first click, or null when no link is in progress.
     */
    private Vector2 startRect = null;

    public ConnectionMode(String name, int key, boolean requiresShift, EntityManager em, Simulator s) {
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
        if(startRect == null) {
            startRect = getMousePositionInWorldCoords(camera, true);
        } else {
            Vector2 endRect = getMousePositionInWorldCoords(camera, true);

            ITrigger trigger = em.getTriggerAt_(startRect, s);
            ITriggerable triggerable = em.getTriggerableAt_(endRect, s);
            // If either lookup finds nothing, the pair is dropped without notice and the next
            // click starts a new link.
            if(trigger != null && triggerable != null) {
                em.add(new Connection(trigger, triggerable, s));
            }

            startRect = null;
        }

        return null;
    }
}
