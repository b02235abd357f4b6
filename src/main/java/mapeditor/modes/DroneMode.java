/*
 * Places one drone per click at the mouse's world position. Key 1 makes the next drone inactive
 * and key 2 makes it active, and draw shows the choice.
 */
package mapeditor.modes;

import camera.Camera;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;

import entities.EntityManager;
import entities.enemies.Drone;

import physics.Simulator;

import utils.Screen;

public class DroneMode extends Mode {
    /**
     * Starts as Java's default false, so drones placed before any key press are inactive.
     */
    private boolean active;

    public DroneMode(String name, int key, EntityManager em, Simulator s) {
        super(name, key, em, s);
    }

    @Override
    public void draw(SpriteBatch sb, Camera camera) {
        super.draw(sb, camera);

        font.draw(sb, "Active: " + active, -Gdx.graphics.getWidth() / 2 + 10, Gdx.graphics.getHeight() / 2 - 30);
    }

    @Override
    public void handleKeys(Camera camera) {
        super.handleKeys(camera);

        if(Gdx.input.isKeyPressed(Input.Keys.NUM_1)) {
            active = false;
        } else if(Gdx.input.isKeyPressed(Input.Keys.NUM_2)) {
            active = true;
        }
    }

    @Override
    public Screen handleClick(Camera camera) {
        Vector2 position = getMousePositionInWorldCoords(camera, true);

        em.add(new Drone(position, active, null, s));

        return null;
    }
}
