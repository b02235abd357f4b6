/*
 * Edits the map's solid tiles. The first handlePress of a stroke toggles the tile under the
 * cursor. Later calls in the same stroke write the value that toggle produced. A click ends the
 * stroke, unlocks it, and rebuilds the map's representation and bodies. After F has been held and
 * then let go, the connected region under the cursor is flood-filled with the opposite value and
 * rebuilt in the same way.
 */
package mapeditor.modes;

import camera.Camera;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.math.Vector2;

import entities.EntityManager;

import java.util.ArrayDeque;
import java.util.Deque;

import map.Map;

import physics.Simulator;

import utils.Screen;

public class BlockMode extends Mode {
    /**
     * Set while F is held, so the fill runs once, in the first handleKeys call that finds F up
     * again.
     */
    private boolean fPressed = false;
    /**
     * True after the first tile of a stroke has been toggled. From then on, every tile the stroke
     * touches gets lockedTo, so dragging over mixed tiles paints them all the same instead of
     * flipping each one.
     */
    private boolean isLocked = false;
    private int lockedTo = 0;
    private final Map map;

    public BlockMode(String name, int key, EntityManager em, Simulator s, Map map) {
        super(name, key, em, s);
        this.map = map;
    }

    @Override
    public void handleKeys(Camera camera) {
        super.handleKeys(camera);

        if(Gdx.input.isKeyPressed(Input.Keys.F)) {
            fPressed = true;
        }

        if(fPressed && !Gdx.input.isKeyPressed(Input.Keys.F)) {
            Vector2 p = getMousePositionInWorldCoords(camera, false);
            floodfill(p.x, p.y);
            fPressed = false;
        }
    }

    @Override
    public void handlePress(Camera camera) {
        Vector2 p = getMousePositionInWorldCoords(camera, false);
        set(p.x, p.y);
    }

    @Override
    public Screen handleClick(Camera camera) {
        isLocked = false;

        map.recreateRepresentation_(s);
        map.recreateBodies_(s);

        return null;
    }

    private void set(float x, float y) {
        // World coordinates become tile indices by dividing by the tile size and truncating toward
        // zero. For example, x equal to 2.5 tile sizes gives column 2.
        int tx = (int) (x / Map.TILE_SIZE);
        int ty = (int) (y / Map.TILE_SIZE);

        if(isLocked) {
            map.setSolid_(tx, ty, lockedTo, s);
        } else {
            map.changeSolid_(tx, ty, s);

            isLocked = true;
            // The value is read back after the toggle, so lockedTo is whatever changeSolid_ left
            // in that tile.
            lockedTo = map.getSolid_(tx, ty);
        }
    }

    private void floodFill(int x, int y, int toWhat) {
        // Tiles wait on a stack of their own instead of the call stack, so a large region cannot
        // overflow it. Each tile is spread from once.
        final Deque<int[]> todo = new ArrayDeque<int[]>();
        final boolean[][] done = new boolean[map.getWidth()][map.getHeight()];
        todo.push(new int[] {x, y});
        while (!todo.isEmpty()) {
            // peek and pop read the same top entry: x comes from the peek and y from the pop.
            x = todo.peek()[0];
            y = todo.pop()[1];
            // Tiles outside the map, or spread from already, stop the spreading.
            if(x < 0 || y < 0 || x >= map.getWidth() || y >= map.getHeight() || done[x][y]) {
                continue;
            }
            done[x][y] = true;

            // The tile is set before its neighbours are stacked, so they see it as done.
            map.setSolid_(x, y, toWhat, s);

            // Neighbours that already hold toWhat are not stacked, so the fill stops at tiles that
            // already have the target value.
            if(map.getSolid_(x + 1, y) != toWhat) {
                todo.push(new int[] {x + 1, y});
            }

            if(map.getSolid_(x - 1, y) != toWhat) {
                todo.push(new int[] {x - 1, y});
            }

            if(map.getSolid_(x, y + 1) != toWhat) {
                todo.push(new int[] {x, y + 1});
            }

            if(map.getSolid_(x, y - 1) != toWhat) {
                todo.push(new int[] {x, y - 1});
            }
        }
    }

    private void floodfill(float x, float y) {
        int tx = (int) (x / Map.TILE_SIZE);
        int ty = (int) (y / Map.TILE_SIZE);

        // The fill value is 1 when the start tile is 0 and 0 otherwise. For example, filling from
        // a tile of 0 makes the region 1.
        floodFill(tx, ty, map.getSolid_(tx, ty) == 0 ? 1 : 0);
        map.recreateRepresentation_(s);
        map.recreateBodies_(s);
    }
}
