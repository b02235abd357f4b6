/*
 * Places conveyor belts with two clicks. The second click builds a belt centred between the two
 * points, with a whole-number length, the chosen direction and active flag, and a fresh id. Keys 1
 * and 2 set the direction, keys 3 and 4 set the active flag, and draw shows both.
 */
package mapeditor.modes;

import camera.Camera;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;

import entities.EntityManager;
import entities.blocks.ConveyorBelt;

import physics.Simulator;

import utils.IDGenerator;
import utils.Screen;

public class ConveyorBeltMode extends Mode {
    private boolean right = true;
    private boolean active = true;
    /**
     * Point of the first click, or null between belts.
     */
    private Vector2 startRect = null;

    public ConveyorBeltMode(String name, int key, boolean requiresShift, EntityManager em, Simulator s) {
        super(name, key, requiresShift, em, s);
    }

    @Override
    public void draw(SpriteBatch sb, Camera camera) {
        super.draw(sb, camera);

        font.draw(sb, "Right: " + (right?"yes":"no"), -Gdx.graphics.getWidth() / 2 + 10, Gdx.graphics.getHeight() / 2 - 30);
        font.draw(sb, "Active: " + (active?"yes":"no"), -Gdx.graphics.getWidth() / 2 + 10, Gdx.graphics.getHeight() / 2 - 50);
    }

    @Override
    public void handleKeys(Camera camera) {
        super.handleKeys(camera);

        if(Gdx.input.isKeyPressed(Input.Keys.NUM_1)) {
            right = true;
        } else if(Gdx.input.isKeyPressed(Input.Keys.NUM_2)) {
            right = false;
        } else if(Gdx.input.isKeyPressed(Input.Keys.NUM_3)) {
            active = true;
        } else if(Gdx.input.isKeyPressed(Input.Keys.NUM_4)) {
            active = false;
        }
    }

    @Override
    public Screen handleClick(Camera camera) {

        if(startRect == null) {
            startRect = getMousePositionInWorldCoords(camera, true);
        } else {
            Vector2 endRect = getMousePositionInWorldCoords(camera, true);

            // Both x values are rounded before the size and centre are taken, so the ends and the
            // length are whole units. startRect is changed in place but cleared afterwards.
            startRect.x = Math.round(startRect.x);
            endRect.x = Math.round(endRect.x);

            Vector2 size = new Vector2(Math.abs(endRect.x - startRect.x), Math.abs(endRect.y - startRect.y));
            // The length is raised to at least 0.5 and then rounded, and Math.round(0.5f) is 1, so
            // two clicks at the same x give a length of 1. For example, x values 2.4 and 5.6 round
            // to 2 and 6, giving length 4 and centre x 4.
            size.x = Math.max(size.x, 0.5f);
            size.x = Math.round(size.x);

            // The centre y is the mean of the raw click y values, and only size.x is passed to the
            // belt.
            Vector2 position = new Vector2(startRect.x + endRect.x, startRect.y + endRect.y);
            position.x /= 2;
            position.y /= 2;

            em.add(new ConveyorBelt(IDGenerator.create(), position, size.x, active, right, s));

            startRect = null;
        }
        return null;
    }
}
