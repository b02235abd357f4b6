/*
 * Saves the level being edited and starts playing it from the clicked point. A click writes the
 * map, entities, camera and background through a LevelWriter, using the file name looked up for
 * the world and level. It then returns a game screen for the given slot that spawns at the snapped
 * cursor position.
 */
package mapeditor.modes;

import background.BackgroundObjectManager;

import camera.Camera;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;

import entities.EntityManager;

import levels.LevelList;

import map.Map;

import mapeditor.LevelWriter;

import physics.Simulator;

import screens.GameScreen;

import utils.ActionResolver;
import utils.Screen;

public class SpawnMode extends Mode {

    /**
     * Fixed at construction. World and level pick the file to write, and together with slot they
     * also configure the game screen.
     */
    private final int world, level, slot;
    private final ActionResolver ar;
    private final Map map;
    private final BackgroundObjectManager bom;

    public SpawnMode(String name, int key, boolean requiresShift, int slot, int world, int level, ActionResolver ar, EntityManager em, Map map, BackgroundObjectManager bom, Simulator s) {
        super(name, key, requiresShift, em, s);

        this.world = world;
        this.level = level;
        this.slot = slot;
        this.ar = ar;
        this.map = map;
        this.bom = bom;
    }

    @Override
    public void draw(SpriteBatch sb, Camera camera) {
        super.draw(sb, camera);

    }

    @Override
    public void handleKeys(Camera camera) {
        super.handleKeys(camera);
    }

    /**
     * Unlike the other modes, a click here returns a screen instead of null.
     */
    @Override
    public Screen handleClick(Camera camera) {
        // This snapped point is the spawn position handed to the game screen, not a placed entity.
        Vector2 position = getMousePositionInWorldCoords(camera, true);

        // save level
        LevelWriter lw = new LevelWriter(LevelList.getFilename(world, level), map, em, camera, bom, ar.createXMLWriter());
        lw.write(false, "/Users/devuser/Projects/Rico/RicoAndroid/assets/", true);
        // launch game
        return new GameScreen(slot, world, level, position, ar);
    }
}
