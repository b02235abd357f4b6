/*
 * Places a goal at the mouse's world position on each click, facing right or left as chosen with
 * keys 1 and 2. draw shows the current direction.
 */
package mapeditor.modes;

import camera.Camera;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;

import entities.EntityManager;
import entities.Goal;

import physics.Simulator;

import utils.Screen;

public class GoalMode extends Mode {
    /**
     * Starts true, so goals face right until key 2 is pressed.
     */
    private boolean facingRight = true;

    public GoalMode(String name, int key, EntityManager em, Simulator s) {
        super(name, key, em, s);
    }

    @Override
    public void draw(SpriteBatch sb, Camera camera) {
        super.draw(sb, camera);

        font.draw(sb, "FacingRight: " + String.valueOf(facingRight), -Gdx.graphics.getWidth() / 2 + 10, Gdx.graphics.getHeight() / 2 - 30);
    }

    @Override
    public void handleKeys(Camera camera) {
        super.handleKeys(camera);

        if(Gdx.input.isKeyPressed(Input.Keys.NUM_1)) {
            facingRight = true;
        } else if(Gdx.input.isKeyPressed(Input.Keys.NUM_2)) {
            facingRight = false;
        }
    }

    @Override
    public Screen handleClick(Camera camera) {
        Vector2 position = getMousePositionInWorldCoords(camera, true);

        // Every goal placed here gets false as its third argument.
        em.add(new Goal(position, facingRight, false, s));

        return null;
    }
}
