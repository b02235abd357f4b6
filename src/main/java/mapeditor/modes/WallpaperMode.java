/*
 * Paints a wallpaper index onto map tiles, either one tile under the cursor on a mouse press or a
 * whole region by flood fill when F is released. Digit keys choose the index that both paths
 * write, and draw shows it. Each path ends by asking the map to rebuild its representation. The
 * fill covers only non-solid tiles that are connected to the start tile and carry the start tile's
 * wallpaper, while handleClick does nothing and returns null.
 */
package mapeditor.modes;

import camera.Camera;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;

import entities.EntityManager;

import java.util.ArrayDeque;
import java.util.Deque;

import map.Map;

import physics.Simulator;

import utils.Screen;

public class WallpaperMode extends Mode {
    /**
     * Remembers that F was down, so the fill runs once when the key is released rather than on
     * every call while it is held.
     */
    private boolean fPressed = false;
    private int wallpaperTS = 0;
    private final Map map;

    public WallpaperMode(String name, int key, EntityManager em, Simulator s, Map map) {
        super(name, key, em, s);
        this.map = map;
    }

    @Override
    public void draw(SpriteBatch sb, Camera camera) {
        super.draw(sb, camera);
        font.draw(sb, "wallpaperTS: " + String.valueOf(wallpaperTS), -Gdx.graphics.getWidth() / 2 + 10, Gdx.graphics.getHeight() / 2 - 30);
    }

    @Override
    public void handleKeys(Camera camera) {
        super.handleKeys(camera);

        if (Gdx.input.isKeyPressed(Input.Keys.NUM_0)) {
            wallpaperTS = 0;
        } else if (Gdx.input.isKeyPressed(Input.Keys.NUM_1)) {
            wallpaperTS = 1;
        } else if (Gdx.input.isKeyPressed(Input.Keys.NUM_2)) {
            wallpaperTS = 2;
        } else if (Gdx.input.isKeyPressed(Input.Keys.NUM_3)) {
            wallpaperTS = 3;
        } else if (Gdx.input.isKeyPressed(Input.Keys.NUM_4)) {
            wallpaperTS = 4;
        } else if (Gdx.input.isKeyPressed(Input.Keys.NUM_5)) {
            wallpaperTS = 5;
        } else if (Gdx.input.isKeyPressed(Input.Keys.NUM_6)) {
            wallpaperTS = 6;
        } else if (Gdx.input.isKeyPressed(Input.Keys.NUM_7)) {
            wallpaperTS = 7;
        } else if (Gdx.input.isKeyPressed(Input.Keys.NUM_8)) {
            wallpaperTS = 8;
        } else if (Gdx.input.isKeyPressed(Input.Keys.NUM_9)) {
            wallpaperTS = 9;
        }

        if (Gdx.input.isKeyPressed(Input.Keys.F)) {
            fPressed = true;
        }
        if (fPressed && !Gdx.input.isKeyPressed(Input.Keys.F)) {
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
        return null;
    }

    private void set(float x, float y) {
        int tx = (int) (x / Map.TILE_SIZE);
        int ty = (int) (y / Map.TILE_SIZE);

        // Unlike the flood fill, this writes to whatever tile is under the cursor, solid or not,
        // and rebuilds the representation after every single tile.
        map.setWallpaper_(tx, ty, wallpaperTS, s);
        map.recreateRepresentation_(s);
    }

    private void floodFill(int x, int y, int fromWhat, int toWhat) {
        // Tiles wait on a stack of their own instead of the call stack, so a large region cannot
        // overflow it. Each tile is spread from once.
        final Deque<int[]> todo = new ArrayDeque<int[]>();
        // Holds one flag per tile. The bounds test below runs before indexing it, so a start tile
        // or neighbour with a negative or too large coordinate is dropped without being read.
        final boolean[][] done = new boolean[map.getWidth()][map.getHeight()];
        todo.push(new int[] {x, y});
        while (!todo.isEmpty()) {
            // peek and then pop read the same top entry, so x and y come from one pushed pair.
            x = todo.peek()[0];
            y = todo.pop()[1];
            if (x >= 0 && y >= 0 && x < map.getWidth() && y < map.getHeight() && !done[x][y]) {
                done[x][y] = true;

                // A solid start tile keeps its wallpaper, but its matching non-solid neighbours
                // are still filled.
                if (map.getSolid_(x, y) == 0) {
                    map.setWallpaper_(x, y, toWhat, s);
                }

                // Neighbours are queued only if they are non-solid and still carry the start
                // wallpaper, so the fill stops at walls and at other wallpapers; e.g. filling with
                // 2 from the middle of a 3x3 open area of 0s paints all nine tiles.
                if (map.getSolid_(x + 1, y) == 0 && map.getWallpaperTS_(x + 1, y) == fromWhat) {
                    todo.push(new int[] {x + 1, y});
                }
                if (map.getSolid_(x - 1, y) == 0 && map.getWallpaperTS_(x - 1, y) == fromWhat) {
                    todo.push(new int[] {x - 1, y});
                }
                if (map.getSolid_(x, y + 1) == 0 && map.getWallpaperTS_(x, y + 1) == fromWhat) {
                    todo.push(new int[] {x, y + 1});
                }
                if (map.getSolid_(x, y - 1) == 0 && map.getWallpaperTS_(x, y - 1) == fromWhat) {
                    todo.push(new int[] {x, y - 1});
                }
            }
        }
    }

    private void floodfill(float x, float y) {
        int tx = (int) (x / Map.TILE_SIZE);
        int ty = (int) (y / Map.TILE_SIZE);

        int fromWhat = map.getWallpaperTS_(tx, ty);
        // If the start tile already has the target wallpaper, there is nothing to fill. The
        // rebuild below runs even when nothing was filled.
        if (fromWhat != wallpaperTS) {
            floodFill(tx, ty, fromWhat, wallpaperTS);
        }
        map.recreateRepresentation_(s);
    }
}
