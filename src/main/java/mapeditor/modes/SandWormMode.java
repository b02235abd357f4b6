package mapeditor.modes;

import camera.Camera;

import com.badlogic.gdx.math.Vector2;

import entities.EntityManager;
import entities.enemies.SandWorm;

import physics.Simulator;

import utils.IDGenerator;
import utils.Screen;

/**
 * Places one SandWorm with a new id per click at the snapped mouse position.
 */
public class SandWormMode extends Mode {

    public SandWormMode(String name, int key, boolean requiresShift, EntityManager em, Simulator s) {
        super(name, key, requiresShift, em, s);
    }

    @Override
    public Screen handleClick(Camera camera) {
        Vector2 position = getMousePositionInWorldCoords(camera, true);
        em.add(new SandWorm(position, IDGenerator.create(), null, null, null, s));

        return null;
    }
}
