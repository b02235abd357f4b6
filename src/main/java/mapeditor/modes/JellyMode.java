/*
 * Collects a Jelly's route from successive clicks, each snapped to the half-meter grid, and places
 * the Jelly when space is pressed with at least two points. Number keys choose whether the route
 * loops or runs back and forth, and whether the Jelly is invincible. Draw shows both settings
 * beneath the mode name.
 */
package mapeditor.modes;

import camera.Camera;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;

import entities.EntityManager;
import entities.enemies.Jelly;

import java.util.ArrayList;
import java.util.List;

import physics.Simulator;

import utils.Screen;

public class JellyMode extends Mode {

    /**
     * Points clicked so far, in click order. The first point is also the Jelly's start position.
     */
    private final List<Vector2> path;
    private boolean circular;
    private boolean invincible;

    public JellyMode(String name, int key, boolean requiresShift, EntityManager em, Simulator s) {
        super(name, key, requiresShift, em, s);
        path = new ArrayList<>();
        circular = true;
        invincible = false;
    }

    @Override
    public void draw(SpriteBatch sb, Camera camera) {
        super.draw(sb, camera);

        font.draw(sb, "Circular: " + (circular ? "yes" : "no"), -Gdx.graphics.getWidth() / 2 + 10, Gdx.graphics.getHeight() / 2 - 30);
        font.draw(sb, "Invincible: " + (invincible ? "yes" : "no"), -Gdx.graphics.getWidth() / 2 + 10, Gdx.graphics.getHeight() / 2 - 50);
    }

    @Override
    public void handleKeys(Camera camera) {
        super.handleKeys(camera);

        // The two-point minimum also stops a held space from placing again, because the path is
        // emptied right after a placement.
        if (Gdx.input.isKeyPressed(Input.Keys.SPACE)) { // done
            if (path.size() >= 2) {
                Vector2 position = path.get(0);
                // A back-and-forth route is written out by walking back over the inner points, so
                // A,B,C,D becomes A,B,C,D,C,B. With only two points nothing is appended.
                if (!circular && path.size() > 2) {
                    // create full path
                    for (int i = path.size() - 2; i >= 1; i--) { // skip last slot
                        path.add(new Vector2(path.get(i)));
                    }
                }
                em.add(new Jelly(position, path, invincible, null, s));
                path.clear();
            }
        } else if (Gdx.input.isKeyPressed(Input.Keys.NUM_1)) {
            // The else-if chain means that when several keys are held, only the first one checked
            // takes effect in that call.
            circular = true;
        } else if (Gdx.input.isKeyPressed(Input.Keys.NUM_2)) {
            circular = false;
        } else if (Gdx.input.isKeyPressed(Input.Keys.NUM_3)) {
            invincible = true;
        } else if (Gdx.input.isKeyPressed(Input.Keys.NUM_4)) {
            invincible = false;
        }
    }

    @Override
    public Screen handleClick(Camera camera) {
        path.add(getMousePositionInWorldCoords(camera, true));
        return null;
    }
}
