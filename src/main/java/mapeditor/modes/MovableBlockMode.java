/*
 * Turns each editor click into a new MovableBlock at the mouse's world position, built with the
 * editor's Simulator, and adds it to the EntityManager. requiresShift goes to Mode with the key,
 * and handleClick returns null, not a Screen.
 */
package mapeditor.modes;

import camera.Camera;

import com.badlogic.gdx.math.Vector2;

import entities.EntityManager;
import entities.blocks.MovableBlock;

import physics.Simulator;

import utils.Screen;

/**
 * Places one MovableBlock per click at the snapped mouse position.
 */
public class MovableBlockMode extends Mode {

    public MovableBlockMode(String name, int key, boolean requiresShift, EntityManager em, Simulator s) {
        super(name, key, requiresShift, em, s);
    }

    @Override
    public Screen handleClick(Camera camera) {
        Vector2 position = getMousePositionInWorldCoords(camera, true);
        em.add(new MovableBlock(position, null, s));

        return null;
    }
}
