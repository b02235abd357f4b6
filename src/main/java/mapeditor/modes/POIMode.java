/*
 * Adds points of interest to the camera rather than entities to the entity manager. Each click
 * registers the snapped cursor position with the current weight and type. Keys 1 to 5 set the
 * weight in steps of ten, from 10 to 50. Keys 0, 9 and 8 choose Attractor, PusherUp or PusherDown.
 */
package mapeditor.modes;

import camera.Camera;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;

import entities.EntityManager;

import physics.Simulator;

import utils.Screen;

public class POIMode extends Mode {

    /**
     * Always one of 10, 20, 30, 40 or 50, starting at 10.
     */
    private float weight;

    private Camera.POIType type;

    public POIMode(String name, int key, boolean requiresShift, EntityManager em, Simulator s) {
        super(name, key, requiresShift, em, s);

        weight = 10.0f;
        type = Camera.POIType.Attractor;
    }

    @Override
    public void draw(SpriteBatch sb, Camera cam) {
        super.draw(sb, cam);

        font.draw(sb, "Weight: " + String.valueOf(weight), -Gdx.graphics.getWidth() / 2 + 10, Gdx.graphics.getHeight() / 2 - 30);
        font.draw(sb, "Type: " + type, -Gdx.graphics.getWidth() / 2 + 10, Gdx.graphics.getHeight() / 2 - 50);
    }

    @Override
    public void handleKeys(Camera cam) {
        super.handleKeys(cam);

        // The weight keys are checked before the type keys. Holding 1 and 0 together therefore
        // changes only the weight in that call.
        if (Gdx.input.isKeyPressed(Input.Keys.NUM_1)) {
            weight = 10.0f;
        } else if (Gdx.input.isKeyPressed(Input.Keys.NUM_2)) {
            weight = 20.0f;
        } else if (Gdx.input.isKeyPressed(Input.Keys.NUM_3)) {
            weight = 30.0f;
        } else if (Gdx.input.isKeyPressed(Input.Keys.NUM_4)) {
            weight = 40.0f;
        } else if (Gdx.input.isKeyPressed(Input.Keys.NUM_5)) {
            weight = 50.0f;
        } else if (Gdx.input.isKeyPressed(Input.Keys.NUM_0)) {
            type = Camera.POIType.Attractor;
        } else if (Gdx.input.isKeyPressed(Input.Keys.NUM_9)) {
            type = Camera.POIType.PusherUp;
        } else if (Gdx.input.isKeyPressed(Input.Keys.NUM_8)) {
            type = Camera.POIType.PusherDown;
        }
    }

    @Override
    public Screen handleClick(Camera camera) {
        Vector2 position = getMousePositionInWorldCoords(camera, true);

        // The point goes to the camera passed into the click, and nothing is added to the entity
        // manager.
        camera.addPOI(position, weight, type);

        return null;
    }
}
