/*
 * Places floating platforms with two clicks. The second click creates a platform at its own point,
 * with two path values taken from the clicks, the chosen size and active flag, a fresh id and 1.5
 * as a fixed argument. Plain digit keys set the orientation, size and active flag, shift with 1 or
 * 2 sets circular, and draw shows all four.
 */
package mapeditor.modes;

import camera.Camera;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;

import entities.EntityManager;
import entities.blocks.FloatingPlatform;

import physics.Simulator;

import utils.IDGenerator;
import utils.Screen;

public class FPMode extends Mode {
    /**
     * Starts false, so the vertical branch is used until key 2 is pressed.
     */
    private boolean horizontal;
    private boolean circular = false;
    private boolean active = true;

    private int sX = 1;
    private int sY = 1;
    private Vector2 startRect = null;

    public FPMode(String name, int key, EntityManager em, Simulator s) {
        super(name, key, em, s);
    }

    @Override
    public void draw(SpriteBatch sb, Camera camera) {
        super.draw(sb, camera);

        font.draw(sb, "Floating platform horizontal: " + (horizontal ? "true" : "false"), -Gdx.graphics.getWidth() / 2 + 10, Gdx.graphics.getHeight() / 2 - 30);
        font.draw(sb, "sX: " + sX + " sY: " + sY, -Gdx.graphics.getWidth() / 2 + 10, Gdx.graphics.getHeight() / 2 - 50);
        font.draw(sb, "active: " + (active ? "true" : "false"), -Gdx.graphics.getWidth() / 2 + 10, Gdx.graphics.getHeight() / 2 - 70);
        font.draw(sb, "circular: " + (circular ? "true" : "false"), -Gdx.graphics.getWidth() / 2 + 10, Gdx.graphics.getHeight() / 2 - 90);
    }

    @Override
    public void handleKeys(Camera camera) {
        super.handleKeys(camera);

        // Shift combinations are tested before plain digits, so shift with 1 changes only circular
        // and leaves horizontal alone.
        if (Gdx.input.isKeyPressed(Input.Keys.NUM_1) && Gdx.input.isKeyPressed(Input.Keys.SHIFT_LEFT)) {
            circular = false;
        } else if (Gdx.input.isKeyPressed(Input.Keys.NUM_2) && Gdx.input.isKeyPressed(Input.Keys.SHIFT_LEFT)) {
            circular = true;
        } else if (Gdx.input.isKeyPressed(Input.Keys.NUM_1)) {
            horizontal = false;
        } else if (Gdx.input.isKeyPressed(Input.Keys.NUM_2)) {
            horizontal = true;
        } else if (Gdx.input.isKeyPressed(Input.Keys.NUM_3)) {
            // Each axis is set directly to 1, 2 or 3 rather than stepped.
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
        } else if (Gdx.input.isKeyPressed(Input.Keys.NUM_9)) {
            active = true;
        } else if (Gdx.input.isKeyPressed(Input.Keys.NUM_0)) {
            active = false;
        }
    }

    @Override
    public Screen handleClick(Camera camera) {
        if (startRect == null) {
            startRect = getMousePositionInWorldCoords(camera, true);
        } else {
            Vector2 endRect = getMousePositionInWorldCoords(camera, true);

            if (!circular) {
                // When not circular, the two path values are the x of both clicks if horizontal,
                // else the y of both. For example, horizontal clicks at (2,5) then (8,5) give 2
                // and 8, with the platform placed at (8,5).
                if (horizontal) {
                    em.add(new FloatingPlatform(IDGenerator.create(), endRect, true, startRect.x, endRect.x, circular, new Vector2(sX, sY), active, 1.5f, null, s));
                } else {
                    em.add(new FloatingPlatform(IDGenerator.create(), endRect, false, startRect.y, endRect.y, circular, new Vector2(sX, sY), active, 1.5f, null, s));
                }
            } else {
                // When circular, the path values are the first click's x and y. horizontal is
                // passed as true whatever it is set to.
                em.add(new FloatingPlatform(IDGenerator.create(), endRect, true, startRect.x, startRect.y, circular, new Vector2(sX, sY), active, 1.5f, null, s));
            }

            // Cleared after every branch, so the next click begins a new platform.
            startRect = null;
        }
        return null;
    }
}
