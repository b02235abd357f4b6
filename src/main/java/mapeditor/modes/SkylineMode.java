/*
 * Adds skyline objects to the background object manager instead of the entity manager. Digits 0 to
 * 9 select the id. Holding left shift with a digit instead sets z to that digit plus one, so z
 * ranges from 1 to 10. Each click divides the snapped cursor position by z, creates a skyline with
 * the camera, id and z, and then asks the map to rebuild its representation using the simulator.
 */
package mapeditor.modes;

import background.BackgroundObjectManager;
import background.Skyline;

import camera.Camera;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;

import entities.EntityManager;

import map.Map;

import physics.Simulator;

import utils.Screen;

public class SkylineMode extends Mode {

    /**
     * Receives each new skyline.
     */
    private final BackgroundObjectManager bom;
    /**
     * Its representation is rebuilt after every placement.
     */
    private final Map map;

    /**
     * Selected with plain digits 0 to 9, and starts at 0.
     */
    private int id;
    /**
     * Never below 1, since it starts at 1 and shift plus a digit sets it from 1 to 10. The
     * division in handleClick therefore never divides by zero.
     */
    private int z;

    public SkylineMode(String name, int key, boolean requiresShift, EntityManager em, Simulator s, BackgroundObjectManager bom, Map map) {
        super(name, key, requiresShift, em, s);

        id = 0;
        z = 1;

        this.bom = bom;
        this.map = map;
    }

    @Override
    public void draw(SpriteBatch sb, Camera camera) {
        super.draw(sb, camera);

        font.draw(sb, "ID: " + String.valueOf(id), -Gdx.graphics.getWidth() / 2 + 10, Gdx.graphics.getHeight() / 2 - 30);
        font.draw(sb, "Z: " + String.valueOf(z), -Gdx.graphics.getWidth() / 2 + 10, Gdx.graphics.getHeight() / 2 - 50);
    }

    @Override
    public void handleKeys(Camera camera) {
        super.handleKeys(camera);

        // Each digit sets either z or id, depending on left shift, never both. For example,
        // shift+0 gives z = 1 and plain 0 gives id = 0.
        if (Gdx.input.isKeyPressed(Input.Keys.NUM_0)) {
            if (Gdx.input.isKeyPressed(Input.Keys.SHIFT_LEFT)) {
                z = 1;
            } else {
                id = 0;
            }
        } else if (Gdx.input.isKeyPressed(Input.Keys.NUM_1)) {
            if (Gdx.input.isKeyPressed(Input.Keys.SHIFT_LEFT)) {
                z = 2;
            } else {
                id = 1;
            }
        } else if (Gdx.input.isKeyPressed(Input.Keys.NUM_2)) {
            if (Gdx.input.isKeyPressed(Input.Keys.SHIFT_LEFT)) {
                z = 3;
            } else {
                id = 2;
            }
        } else if (Gdx.input.isKeyPressed(Input.Keys.NUM_3)) {
            if (Gdx.input.isKeyPressed(Input.Keys.SHIFT_LEFT)) {
                z = 4;
            } else {
                id = 3;
            }
        } else if (Gdx.input.isKeyPressed(Input.Keys.NUM_4)) {
            if (Gdx.input.isKeyPressed(Input.Keys.SHIFT_LEFT)) {
                z = 5;
            } else {
                id = 4;
            }
        } else if (Gdx.input.isKeyPressed(Input.Keys.NUM_5)) {
            if (Gdx.input.isKeyPressed(Input.Keys.SHIFT_LEFT)) {
                z = 6;
            } else {
                id = 5;
            }
        } else if (Gdx.input.isKeyPressed(Input.Keys.NUM_6)) {
            if (Gdx.input.isKeyPressed(Input.Keys.SHIFT_LEFT)) {
                z = 7;
            } else {
                id = 6;
            }
        } else if (Gdx.input.isKeyPressed(Input.Keys.NUM_7)) {
            if (Gdx.input.isKeyPressed(Input.Keys.SHIFT_LEFT)) {
                z = 8;
            } else {
                id = 7;
            }
        } else if (Gdx.input.isKeyPressed(Input.Keys.NUM_8)) {
            if (Gdx.input.isKeyPressed(Input.Keys.SHIFT_LEFT)) {
                z = 9;
            } else {
                id = 8;
            }
        } else if (Gdx.input.isKeyPressed(Input.Keys.NUM_9)) {
            if (Gdx.input.isKeyPressed(Input.Keys.SHIFT_LEFT)) {
                z = 10;
            } else {
                id = 9;
            }
        }
    }

    @Override
    public Screen handleClick(Camera camera) {
        Vector2 position = getMousePositionInWorldCoords(camera, true);

        // With z = 2, a click at (10, 4) becomes (5, 2). With z = 1 the position is unchanged.
        position.x /= z;
        position.y /= z;

        bom.add(new Skyline(position, camera, id, z));

        // Runs on every click, after the new skyline has been added to the manager.
        map.recreateRepresentation_(s);

        return null;
    }


}
