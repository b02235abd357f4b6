/*
 * Places vanishing platforms whose width and height are chosen with number keys and shown by draw;
 * each click adds one platform of that size at the mouse position.
 */
package mapeditor.modes;

import camera.Camera;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;

import entities.EntityManager;
import entities.blocks.VanishingPlatform;

import physics.Simulator;

import utils.Screen;

public class VanishingPlatformMode extends Mode {
    private int sX = 1;
    private int sY = 1;

    public VanishingPlatformMode(String name, int key, boolean requiresShift, EntityManager em, Simulator s) {
        super(name, key, requiresShift, em, s);
    }

    @Override
    public void draw(SpriteBatch sb, Camera camera) {
        super.draw(sb, camera);
        font.draw(sb, "sX: " + String.valueOf(sX) + " sY: " + String.valueOf(sY), -Gdx.graphics.getWidth() / 2 + 10, Gdx.graphics.getHeight() / 2 - 30);
    }

    @Override
    public void handleKeys(Camera camera) {
        super.handleKeys(camera);

        // Keys 1 to 4 set the width and 5 to 8 the height, each to a value from 1 to 4. Because of
        // the else-if chain only the first matching key acts, so holding 2 and 6 sets just sX to
        // 2.
        if (Gdx.input.isKeyPressed(Input.Keys.NUM_1)) {
            sX = 1;
        } else if (Gdx.input.isKeyPressed(Input.Keys.NUM_2)) {
            sX = 2;
        } else if (Gdx.input.isKeyPressed(Input.Keys.NUM_3)) {
            sX = 3;
        } else if (Gdx.input.isKeyPressed(Input.Keys.NUM_4)) {
            sX = 4;
        } else if (Gdx.input.isKeyPressed(Input.Keys.NUM_5)) {
            sY = 1;
        } else if (Gdx.input.isKeyPressed(Input.Keys.NUM_6)) {
            sY = 2;
        } else if (Gdx.input.isKeyPressed(Input.Keys.NUM_7)) {
            sY = 3;
        } else if (Gdx.input.isKeyPressed(Input.Keys.NUM_8)) {
            sY = 4;
        }
    }

    @Override
    public Screen handleClick(Camera camera) {
        Vector2 position = getMousePositionInWorldCoords(camera, true);
        // The size vector is built from sX and sY on each click, so a change of keys affects only
        // platforms placed afterwards.
        em.add(new VanishingPlatform(position, new Vector2(sX, sY), null, s));
        return null;
    }
}
