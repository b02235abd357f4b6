package mapeditor.modes;

import camera.Camera;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.math.Vector2;

import entities.EntityManager;
import entities.Sign;

import physics.Simulator;

import utils.Screen;

/**
 * Each click asks for a text and places a Sign showing it at the snapped mouse position. A
 * canceled input places nothing.
 */
public class SignMode extends Mode {

    public SignMode(String name, int key, EntityManager em, Simulator s) {
        super(name, key, em, s);
    }

    @Override
    public Screen handleClick(Camera camera) {
        final Vector2 position = getMousePositionInWorldCoords(camera, true);
        Gdx.input.getTextInput(new Input.TextInputListener() {
            @Override
            public void input(String text) {
                em.add(new Sign(position, text, s));
            }

            @Override
            public void canceled() {
            }
        }, "Sign", "");

        return null;
    }
}
