/*
 * Places a Mover at each click, snapped to the half-meter grid, with a starting direction and a
 * right-favored flag. Keys 1 and 2 set the flag on or off. Keys 3 to 6 pick up, right, down and
 * left. Draw shows both settings beneath the mode name.
 */
package mapeditor.modes;

import camera.Camera;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;

import entities.EntityManager;
import entities.enemies.Mover;

import physics.Simulator;

import utils.Screen;

public class MoverMode extends Mode {

    /**
     * Direction given to each new Mover. It is RIGHT until changed.
     */
    private Mover.Direction d;
    private boolean rightFavored;


    public MoverMode(String name, int key, EntityManager em, Simulator s) {
        super(name, key, em, s);

        d = Mover.Direction.RIGHT;
        rightFavored = true;
    }

    @Override
    public void draw(SpriteBatch sb, Camera cam) {
        super.draw(sb, cam);

        font.draw(sb, "Right favored: " + (rightFavored ? "Yes" : "No"), -Gdx.graphics.getWidth() / 2 + 10, Gdx.graphics.getHeight() / 2 - 30);
        font.draw(sb, "Direction: " + d.toString(), -Gdx.graphics.getWidth() / 2 + 10, Gdx.graphics.getHeight() / 2 - 50);
    }

    @Override
    public void handleKeys(Camera cam) {
        super.handleKeys(cam);

        // Because the checks are else-if, only the lowest-numbered held key takes effect in each
        // call.
        if (Gdx.input.isKeyPressed(Input.Keys.NUM_1)) {
            rightFavored = true;
        } else if (Gdx.input.isKeyPressed(Input.Keys.NUM_2)) {
            rightFavored = false;
        } else if (Gdx.input.isKeyPressed(Input.Keys.NUM_3)) {
            d = Mover.Direction.UP;
        } else if (Gdx.input.isKeyPressed(Input.Keys.NUM_4)) {
            d = Mover.Direction.RIGHT;
        } else if (Gdx.input.isKeyPressed(Input.Keys.NUM_5)) {
            d = Mover.Direction.DOWN;
        } else if (Gdx.input.isKeyPressed(Input.Keys.NUM_6)) {
            d = Mover.Direction.LEFT;
        }
    }

    @Override
    public Screen handleClick(Camera camera) {
        Vector2 position = getMousePositionInWorldCoords(camera, true);

        // Both settings are read at click time, so each Mover gets the values active when it was
        // placed.
        em.add(new Mover(position, rightFavored, d, s));

        return null;
    }
}
