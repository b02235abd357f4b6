/*
 * Places acid pools with two clicks that mark opposite corners of a rectangle. The first click
 * stores one corner. The second click adds an Acid centred between the two corners and clears the
 * stored corner, so clicks alternate between starting and finishing a pool. Keys 1 and 2 choose
 * whether the next pool has a surface, and draw prints that choice.
 */
package mapeditor.modes;

import camera.Camera;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;

import entities.EntityManager;
import entities.fluids.Acid;

import physics.Simulator;

import utils.Screen;

public class AcidMode extends Mode {
    private boolean withSurface = true;
    /**
     * Corner from the first click, or null when no pool is in progress.
     */
    private Vector2 startRect = null;

    public AcidMode(String name, int key, EntityManager em, Simulator s) {
        super(name, key, em, s);
    }

    @Override
    public void draw(SpriteBatch sb, Camera camera) {
        super.draw(sb, camera);

        font.draw(sb, "With Surface: " + (withSurface?"yes":"no"), -Gdx.graphics.getWidth() / 2 + 10, Gdx.graphics.getHeight() / 2 - 30);
    }

    @Override
    public void handleKeys(Camera camera) {
        super.handleKeys(camera);

        if(Gdx.input.isKeyPressed(Input.Keys.NUM_1)) {
            withSurface = true;
        } else if(Gdx.input.isKeyPressed(Input.Keys.NUM_2)) {
            withSurface = false;
        }
    }

    @Override
    public Screen handleClick(Camera camera) {
        if(startRect == null) {
            startRect = getMousePositionInWorldCoords(camera, true);
        } else {
            Vector2 endRect = getMousePositionInWorldCoords(camera, true);

            Vector2 size = new Vector2(Math.abs(endRect.x - startRect.x), Math.abs(endRect.y - startRect.y));
            // Each side is at least 0.5, so two clicks on the same spot give a 0.5 by 0.5 pool
            // instead of one with zero size.
            size.x = Math.max(size.x, 0.5f);
            size.y = Math.max(size.y, 0.5f);
            // The centre is the mean of the two corners. For example, corners (2,1) and (6,3) give
            // centre (4,2) and size (4,2).
            Vector2 position = new Vector2(startRect.x + endRect.x, startRect.y + endRect.y);
            position.x /= 2;
            position.y /= 2;

            em.add(new Acid(null, position, size, withSurface, null, s));

            startRect = null;
        }
        return null;
    }
}
