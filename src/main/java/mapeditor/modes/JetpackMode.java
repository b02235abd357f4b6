/*
 * Places a jetpack at each click, snapped to the half-meter grid. Key 1 selects a limited supply
 * and key 2 an infinite one, and the current choice is shown beneath the mode name.
 */
package mapeditor.modes;

import camera.Camera;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;

import entities.EntityManager;
import entities.jetpack.Jetpack;

import physics.Simulator;

import utils.Screen;

public class JetpackMode extends Mode {

    /**
     * Read when a jetpack is placed, so a change only affects jetpacks placed afterward.
     */
    private boolean infiniteSupply;

    public JetpackMode(String name, int key, EntityManager em, Simulator s) {
        super(name, key, em, s);

        infiniteSupply = false;
    }

    @Override
    public void draw(SpriteBatch sb, Camera camera) {
        super.draw(sb, camera);

        // Drawn 20 pixels below the mode name that the base class draws.
        font.draw(sb, "Infinite supply: " + String.valueOf(infiniteSupply), -Gdx.graphics.getWidth() / 2 + 10, Gdx.graphics.getHeight() / 2 - 30);
    }

    @Override
    public void handleKeys(Camera camera) {
        super.handleKeys(camera);

        if (Gdx.input.isKeyPressed(Input.Keys.NUM_1)) {
            infiniteSupply = false;
        } else if (Gdx.input.isKeyPressed(Input.Keys.NUM_2)) {
            infiniteSupply = true;
        }
    }

    @Override
    public Screen handleClick(Camera camera) {
        Vector2 position = getMousePositionInWorldCoords(camera, true);
        em.add(new Jetpack(position, infiniteSupply, null, s));

        return null;
    }
}
