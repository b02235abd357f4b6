/*
 * Manages hibernation groups through the entity manager. Two clicks mark opposite corners of a
 * rectangle, and its centre and size are added as a new group. Holding D asks for the group at the
 * cursor to be destroyed.
 */
package mapeditor.modes;

import camera.Camera;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;

import entities.EntityManager;

import physics.Simulator;

import utils.Screen;

public class HibernationGroupMode extends Mode {
    /**
     * Corner from the first click, or null when no group is in progress.
     */
    private Vector2 startRect = null;

    public HibernationGroupMode(String name, int key, EntityManager em, Simulator s) {
        super(name, key, em, s);
    }

    @Override
    public void draw(SpriteBatch sb, Camera camera) {
        super.draw(sb, camera);
    }

    @Override
    public void handleKeys(Camera camera) {
        super.handleKeys(camera);

        // isKeyPressed stays true on every frame D is held, so the destroy call repeats each frame
        // while the key is down, not once per tap.
        if(Gdx.input.isKeyPressed(Input.Keys.D)) {
            Vector2 position = getMousePositionInWorldCoords(camera, false);

            em.destroyHGAt_(position);
        }
    }

    @Override
    public Screen handleClick(Camera camera) {
        if(startRect == null) {
            startRect = getMousePositionInWorldCoords(camera, true);
        } else {
            Vector2 endRect = getMousePositionInWorldCoords(camera, true);

            // Each side is at least 0.5 and the centre is the mean of the corners. For example,
            // corners (1,1) and (1,4) give size (0.5,3) at (1,2.5).
            Vector2 size = new Vector2(Math.abs(endRect.x - startRect.x), Math.abs(endRect.y - startRect.y));
            size.x = Math.max(size.x, 0.5f);
            size.y = Math.max(size.y, 0.5f);
            Vector2 position = new Vector2(startRect.x + endRect.x, startRect.y + endRect.y);
            position.x /= 2;
            position.y /= 2;

            em.addHibernationGroup(position, size);

            startRect = null;
        }
        return null;
    }
}
