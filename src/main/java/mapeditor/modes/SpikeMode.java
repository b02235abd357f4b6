/*
 * Turns each editor click into a new Spike at the mouse's world position, built with the editor's
 * Simulator, and adds it to the EntityManager. This mode takes no shift flag, and handleClick
 * returns null, not a Screen.
 */
package mapeditor.modes;

import camera.Camera;

import com.badlogic.gdx.math.Vector2;

import entities.EntityManager;
import entities.enemies.Spike;

import physics.Simulator;

import utils.Screen;

/**
 * Places one Spike per click at the snapped mouse position.
 */
public class SpikeMode extends Mode {

    public SpikeMode(String name, int key, EntityManager em, Simulator s) {
        super(name, key, em, s);
    }

    @Override
    public Screen handleClick(Camera camera) {
        Vector2 position = getMousePositionInWorldCoords(camera, true);
        em.add(new Spike(position, null, s));

        return null;
    }
}
