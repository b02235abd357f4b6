package mapeditor.modes;

import camera.Camera;

import com.badlogic.gdx.math.Vector2;

import entities.EntityManager;
import entities.Coin;

import physics.Simulator;

import utils.IDGenerator;
import utils.Screen;

/**
 * Places one uncollected Coin with a new id per click at the snapped mouse position.
 */
public class CoinMode extends Mode {

    public CoinMode(String name, int key, EntityManager em, Simulator s) {
        super(name, key, em, s);
    }

    @Override
    public Screen handleClick(Camera camera) {
        Vector2 position = getMousePositionInWorldCoords(camera, true);
        em.add(new Coin(position, IDGenerator.create(), false, null, s));

        return null;
    }
}
