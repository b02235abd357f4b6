/*
 * Places a mine at each click position, snapped to the half-meter grid. Key 1 or 2 turns the
 * in-air flag off or on for later placements, and draw shows the current choice.
 */
package mapeditor.modes;

import camera.Camera;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;

import entities.EntityManager;
import entities.enemies.Mine;

import physics.Simulator;

import utils.Screen;

public class MineMode extends Mode {

    /**
     * False until key 2 is pressed. It only applies to mines placed after it changes.
     */
    private boolean inAir;

    public MineMode(String name, int key, EntityManager em, Simulator s) {
        super(name, key, em, s);

        inAir = false;
    }

    @Override
    public void draw(SpriteBatch sb, Camera camera) {
        super.draw(sb, camera);

        font.draw(sb, "in Air: " + String.valueOf(inAir), -Gdx.graphics.getWidth() / 2 + 10, Gdx.graphics.getHeight() / 2 - 30);
    }

    @Override
    public void handleKeys(Camera camera) {
        super.handleKeys(camera);

        if (Gdx.input.isKeyPressed(Input.Keys.NUM_1)) {
            inAir = false;
        } else if (Gdx.input.isKeyPressed(Input.Keys.NUM_2)) {
            inAir = true;
        }
    }

    @Override
    public Screen handleClick(Camera camera) {
        Vector2 position = getMousePositionInWorldCoords(camera, true);
        em.add(new Mine(position, inAir, null, s));

        return null;
    }

}
