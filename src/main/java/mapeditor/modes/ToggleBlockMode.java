/*
 * Places toggle blocks: number keys pick a width, a height and whether a block starts active, draw
 * prints the three values, and each click adds a block built from them at the mouse position.
 */
package mapeditor.modes;

import camera.Camera;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;

import entities.EntityManager;
import entities.blocks.ToggleBlock;

import physics.Simulator;

import utils.IDGenerator;
import utils.Screen;

public class ToggleBlockMode extends Mode {
    private boolean active = true;
    private int sX = 1;
    private int sY = 1;

    public ToggleBlockMode(String name, int key, boolean requiresShift, EntityManager em, Simulator s) {
        super(name, key, requiresShift, em, s);
    }

    @Override
    public void draw(SpriteBatch sb, Camera camera) {
        super.draw(sb, camera);
        font.draw(sb, "sX: " + String.valueOf(sX) + " sY: " + String.valueOf(sY), -Gdx.graphics.getWidth() / 2 + 10, Gdx.graphics.getHeight() / 2 - 30);
        font.draw(sb, "active: " + (active ? "true" : "false"), -Gdx.graphics.getWidth() / 2 + 10, Gdx.graphics.getHeight() / 2 - 50);
    }

    @Override
    public void handleKeys(Camera camera) {
        super.handleKeys(camera);

        // One else-if chain, so only one key acts per call: holding 3 and 6 together changes only
        // sX. Keys 3 to 5 give widths 1 to 3, 6 to 8 give heights 1 to 3, and 1 and 2 set active
        // to true and false.
        if (Gdx.input.isKeyPressed(Input.Keys.NUM_3)) {
            sX = 1;
        } else if (Gdx.input.isKeyPressed(Input.Keys.NUM_4)) {
            sX = 2;
        } else if (Gdx.input.isKeyPressed(Input.Keys.NUM_5)) {
            sX = 3;
        } else if (Gdx.input.isKeyPressed(Input.Keys.NUM_6)) {
            sY = 1;
        } else if (Gdx.input.isKeyPressed(Input.Keys.NUM_7)) {
            sY = 2;
        } else if (Gdx.input.isKeyPressed(Input.Keys.NUM_8)) {
            sY = 3;
        } else if (Gdx.input.isKeyPressed(Input.Keys.NUM_1)) {
            active = true;
        } else if (Gdx.input.isKeyPressed(Input.Keys.NUM_2)) {
            active = false;
        }
    }

    @Override
    public Screen handleClick(Camera camera) {
        Vector2 position = getMousePositionInWorldCoords(camera, true);
        // Each block gets a new id from IDGenerator, and its size comes from the current fields,
        // e.g. (3, 2) after pressing 5 and then 7.
        em.add(new ToggleBlock(IDGenerator.create(), position, new Vector2(sX, sY), active, s));
        return null;
    }
}
