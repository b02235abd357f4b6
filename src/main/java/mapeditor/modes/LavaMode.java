/*
 * Places a lava rectangle from two clicks. The first click stores one corner and the second gives
 * the opposite corner. The rectangle is then built and the mode waits for a new first corner. Keys
 * 1 and 2 toggle whether the lava is created with a surface.
 */
package mapeditor.modes;

import camera.Camera;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;

import entities.EntityManager;
import entities.fluids.Lava;

import physics.Simulator;

import utils.Screen;

public class LavaMode extends Mode {

    private boolean withSurface;
    /**
     * Null while no corner is pending. Between the two clicks it holds the first corner.
     */
    private Vector2 startRect;

    public LavaMode(String name, int key, boolean requiresShift, EntityManager em, Simulator s) {
        super(name, key, requiresShift, em, s);

        withSurface = true;
        startRect = null;
    }

    @Override
    public void draw(SpriteBatch sb, Camera camera) {
        super.draw(sb, camera);

        font.draw(sb, "With Surface: " + (withSurface ? "yes" : "no"), -Gdx.graphics.getWidth() / 2 + 10, Gdx.graphics.getHeight() / 2 - 30);
    }

    @Override
    public void handleKeys(Camera camera) {
        super.handleKeys(camera);

        if (Gdx.input.isKeyPressed(Input.Keys.NUM_1)) {
            withSurface = true;
        } else if (Gdx.input.isKeyPressed(Input.Keys.NUM_2)) {
            withSurface = false;
        }
    }

    @Override
    public Screen handleClick(Camera camera) {
        if (startRect == null) {
            startRect = getMousePositionInWorldCoords(camera, true);
        } else {
            Vector2 endRect = getMousePositionInWorldCoords(camera, true);

            // Corners may be clicked in either order, hence the absolute differences. Each side is
            // at least half a meter, so two clicks on the same grid point still give a 0.5 by 0.5
            // pool.
            Vector2 size = new Vector2(Math.abs(endRect.x - startRect.x), Math.abs(endRect.y - startRect.y));
            size.x = Math.max(size.x, 0.5f);
            size.y = Math.max(size.y, 0.5f);

            // The centre is the midpoint of the two corners. For example, corners (1, 2) and (3,
            // 2) give centre (2, 2) and size (2, 0.5) after the minimum is applied.
            Vector2 position = new Vector2(startRect.x + endRect.x, startRect.y + endRect.y);
            position.x /= 2.0f;
            position.y /= 2.0f;

            em.add(new Lava(null, position, size, withSurface, null, s));

            // Cleared so the next click starts a new rectangle.
            startRect = null;
        }

        return null;
    }
}
