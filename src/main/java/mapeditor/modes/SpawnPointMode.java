package mapeditor.modes;

import camera.Camera;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;

import entities.EntityManager;
import entities.hero.Spawnpoint;

import physics.Simulator;

import utils.Screen;

public class SpawnPointMode extends Mode {

    /**
     * Start as not first, facing right, normal difficulty and without jetpack.
     */
    private boolean withJetpack, facingRight, first, onHardDifficulty;

    public SpawnPointMode(String name, int key, EntityManager em, Simulator s) {
        super(name, key, em, s);

        withJetpack = false;
        facingRight = true;
        first = false;
        onHardDifficulty = false;
    }

    @Override
    public void draw(SpriteBatch sb, Camera camera) {
        super.draw(sb, camera);

        // The first flag is shown as "First" or "Normal", while the others print their boolean
        // value.
        font.draw(sb, "First: " + (first ? "First" : "Normal"), -Gdx.graphics.getWidth() / 2 + 10, Gdx.graphics.getHeight() / 2 - 30);
        font.draw(sb, "FacingRight: " + String.valueOf(facingRight), -Gdx.graphics.getWidth() / 2 + 10, Gdx.graphics.getHeight() / 2 - 50);
        font.draw(sb, "onHardDifficulty: " + String.valueOf(onHardDifficulty), -Gdx.graphics.getWidth() / 2 + 10, Gdx.graphics.getHeight() / 2 - 70);
        font.draw(sb, "withJetpack: " + String.valueOf(withJetpack), -Gdx.graphics.getWidth() / 2 + 10, Gdx.graphics.getHeight() / 2 - 90);
    }

    @Override
    public void handleKeys(Camera camera) {
        super.handleKeys(camera);

        // The on and off keys differ between pairs. Keys 2, 3, 5 and 8 switch their flag on, and
        // keys 1, 4, 6 and 7 switch it off.
        if (Gdx.input.isKeyPressed(Input.Keys.NUM_1)) {
            first = false;
        } else if (Gdx.input.isKeyPressed(Input.Keys.NUM_2)) {
            first = true;
        } else if (Gdx.input.isKeyPressed(Input.Keys.NUM_3)) {
            facingRight = true;
        } else if (Gdx.input.isKeyPressed(Input.Keys.NUM_4)) {
            facingRight = false;
        } else if (Gdx.input.isKeyPressed(Input.Keys.NUM_5)) {
            onHardDifficulty = true;
        } else if (Gdx.input.isKeyPressed(Input.Keys.NUM_6)) {
            onHardDifficulty = false;
        } else if (Gdx.input.isKeyPressed(Input.Keys.NUM_7)) {
            withJetpack = false;
        } else if (Gdx.input.isKeyPressed(Input.Keys.NUM_8)) {
            withJetpack = true;
        }
    }

    @Override
    public Screen handleClick(Camera camera) {
        Vector2 position = getMousePositionInWorldCoords(camera, true);

        // The flags are read at click time, so each spawn point gets the settings active when it
        // was placed. The remaining constructor arguments are the same for every click.
        em.add(new Spawnpoint(position, first, facingRight, onHardDifficulty, true, withJetpack, null, null, s));

        return null;
    }

}
