/*
 * Places numbered background objects. handleKeys picks an id from the digit keys. Each click adds
 * a SimpleBackgroundObject with that id at the mouse's world position, and the map representation
 * is then rebuilt through the simulator. draw prints the current id.
 */
package mapeditor.modes;

import background.BackgroundObjectManager;
import background.SimpleBackgroundObject;

import camera.Camera;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;

import entities.EntityManager;

import map.Map;

import physics.Simulator;

import utils.Screen;

public class BGMode extends Mode {
    /**
     * Id given to the next object, 0 to 9. It keeps its value while no digit key is held.
     */
    private int id = 0;
    private final BackgroundObjectManager bom;
    private final Map map;

    public BGMode(String name, int key, EntityManager em, Simulator s, BackgroundObjectManager bom, Map map) {
        super(name, key, em, s);
        this.bom = bom;
        this.map = map;
    }

    @Override
    public void draw(SpriteBatch sb, Camera camera) {
        super.draw(sb, camera);

        font.draw(sb, "BGMode: " + id, -Gdx.graphics.getWidth() / 2 + 10, Gdx.graphics.getHeight() / 2 - 30);
    }

    @Override
    public void handleKeys(Camera camera) {
        super.handleKeys(camera);

        // Keys are checked from 0 up to 9, so when several digits are held the lowest one wins.
        if(Gdx.input.isKeyPressed(Input.Keys.NUM_0)) {
            id = 0;
        } else if(Gdx.input.isKeyPressed(Input.Keys.NUM_1)) {
            id = 1;
        } else if(Gdx.input.isKeyPressed(Input.Keys.NUM_2)) {
            id = 2;
        } else if(Gdx.input.isKeyPressed(Input.Keys.NUM_3)) {
            id = 3;
        } else if(Gdx.input.isKeyPressed(Input.Keys.NUM_4)) {
            id = 4;
        } else if(Gdx.input.isKeyPressed(Input.Keys.NUM_5)) {
            id = 5;
        } else if(Gdx.input.isKeyPressed(Input.Keys.NUM_6)) {
            id = 6;
        } else if(Gdx.input.isKeyPressed(Input.Keys.NUM_7)) {
            id = 7;
        } else if(Gdx.input.isKeyPressed(Input.Keys.NUM_8)) {
            id = 8;
        } else if(Gdx.input.isKeyPressed(Input.Keys.NUM_9)) {
            id = 9;
        }
    }

    @Override
    public Screen handleClick(Camera camera) {
        Vector2 position = getMousePositionInWorldCoords(camera, true);

        bom.add(new SimpleBackgroundObject(position, id));
        
        // The representation is rebuilt on every click, right after each single object is added,
        // rather than once after several.
        map.recreateRepresentation_(s);
        
        return null;
    }
}
