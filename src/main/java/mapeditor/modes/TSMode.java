package mapeditor.modes;

import camera.Camera;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;

import entities.EntityManager;

import java.util.ArrayDeque;
import java.util.Deque;

import map.Map;

import physics.Simulator;

import utils.DrawUtils;
import utils.Screen;

/**
 * Editor mode that paints a tileset index and a colorset index onto solid map tiles,
 * one tile at a time or by flood fill.
 */
public class TSMode extends Mode {
    /**
     * Each row holds nine channel values in 0–255. The row index is the colorset chosen with
     * shift+digit, and only the first three values are read here, as the RGB of the preview
     * swatch.
     */
    public final static int[][] COLORSETS = {
            {62, 50, 37, 55, 43, 31, 35, 27, 20},
            {112, 90, 68, 103, 83, 63, 73, 52, 29},
            {63, 86, 88, 43, 76, 81, 20, 46, 50},
            {99, 127, 91, 86, 106, 77, 56, 68, 47},
            {82, 63, 88, 70, 54, 75, 65, 50, 69},
            {216,216,236,157, 157, 236, 200, 200, 200},
            {30,30,30,50, 50, 50, 0, 0, 0}
    };
    public final static int NUM_COLORSETS = COLORSETS.length;
    private boolean fPressed = false;
    private int tileset = 0;
    private int colorset = 0;
    private final Map map;
    private Texture tColor;

    public TSMode(String name, int key, EntityManager em, Simulator s, Map map) {
        super(name, key, em, s);
        this.map = map;
    }

    @Override
    public void draw(SpriteBatch sb, Camera camera) {
        super.draw(sb, camera);
        font.draw(sb, "TSMode:", -Gdx.graphics.getWidth()/2+10, Gdx.graphics.getHeight()/2-30);
        font.draw(sb, "CSMode:", -Gdx.graphics.getWidth()/2+10, Gdx.graphics.getHeight()/2-50);

        Pixmap color = new Pixmap(16,16, Pixmap.Format.RGBA8888);
        // Shift+digit can set the colorset up to 9, but there are only seven rows. This guard keeps
        // indices 7–9 from throwing, and the swatch is then filled without a chosen colour.
        if(colorset < NUM_COLORSETS){
            color.setColor(new Color(COLORSETS[colorset][0]/255f, COLORSETS[colorset][1]/255f, COLORSETS[colorset][2]/255f, 1));
        }
        color.fill();
        // The swatch of the frame before has been drawn by now, so its texture is freed.
        if(tColor != null) tColor.dispose();
        tColor = new Texture(color);
        // the texture holds its own copy of the pixels
        color.dispose();
        DrawUtils.draw(sb, tColor, -Gdx.graphics.getWidth()/2+80, Gdx.graphics.getHeight()/2-66);
    }

    @Override
    public void handleKeys(Camera camera) {
        super.handleKeys(camera);

        // The digits are checked lowest first, so if several are held the lowest wins. Only the
        // left shift key selects the colorset; without it the digit sets the tileset.
        if (Gdx.input.isKeyPressed(Input.Keys.NUM_0)) {
            if(Gdx.input.isKeyPressed(Input.Keys.SHIFT_LEFT)){
                colorset = 0;
            }else {
                tileset = 0;
            }
        } else if (Gdx.input.isKeyPressed(Input.Keys.NUM_1)) {
            if(Gdx.input.isKeyPressed(Input.Keys.SHIFT_LEFT)){
                colorset = 1;
            }else {
                tileset = 1;
            }
        } else if (Gdx.input.isKeyPressed(Input.Keys.NUM_2)) {
            if(Gdx.input.isKeyPressed(Input.Keys.SHIFT_LEFT)){
                colorset = 2;
            }else {
                tileset = 2;
            }
        } else if (Gdx.input.isKeyPressed(Input.Keys.NUM_3)) {
            if(Gdx.input.isKeyPressed(Input.Keys.SHIFT_LEFT)){
                colorset = 3;
            }else {
                tileset = 3;
            }
        } else if (Gdx.input.isKeyPressed(Input.Keys.NUM_4)) {
            if(Gdx.input.isKeyPressed(Input.Keys.SHIFT_LEFT)){
                colorset = 4;
            }else {
                tileset = 4;
            }
        } else if (Gdx.input.isKeyPressed(Input.Keys.NUM_5)) {
            if(Gdx.input.isKeyPressed(Input.Keys.SHIFT_LEFT)){
                colorset = 5;
            }else {
                tileset = 5;
            }
        } else if (Gdx.input.isKeyPressed(Input.Keys.NUM_6)) {
            if(Gdx.input.isKeyPressed(Input.Keys.SHIFT_LEFT)){
                colorset = 6;
            }else {
                tileset = 6;
            }
        } else if (Gdx.input.isKeyPressed(Input.Keys.NUM_7)) {
            if(Gdx.input.isKeyPressed(Input.Keys.SHIFT_LEFT)){
                colorset = 7;
            }else {
                tileset = 7;
            }
        } else if (Gdx.input.isKeyPressed(Input.Keys.NUM_8)) {
            if (Gdx.input.isKeyPressed(Input.Keys.SHIFT_LEFT)) {
                colorset = 8;
            } else {
                tileset = 8;
            }
        } else if (Gdx.input.isKeyPressed(Input.Keys.NUM_9)) {
            if (Gdx.input.isKeyPressed(Input.Keys.SHIFT_LEFT)) {
                colorset = 9;
            } else {
                tileset = 9;
            }
        }

        // The fill runs once, when F is released, not on every call while F is held. The mouse
        // position at release picks the start tile.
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

    /**
     * set() changes tiles without rebuilding the map representation, so the rebuild happens here.
     */
    @Override
    public Screen handleClick(Camera camera) {
        map.recreateRepresentation_(s);
        return null;
    }

    private void set(float x, float y) {
        // The cast truncates toward zero, so x = 3.7 gives tile 3 but x = -0.4 gives tile 0, not
        // -1.
        int tx = (int) (x / Map.TILE_SIZE);
        int ty = (int) (y / Map.TILE_SIZE);

        // Non-solid tiles are left unchanged.
        if (map.getSolid_(tx, ty) != 0) {
            map.setSet_(tx, ty, tileset, colorset, s);
        }
    }

    // Recolours the connected solid tiles that share the starting tileset and colorset.
    private void floodFill(int x, int y, int fromWhatTS, int fromWhatCS, int toWhatTS, int toWhatCS) {
        // Tiles wait on a stack of their own instead of the call stack, so a large region cannot
        // overflow it. Each tile is spread from once.
        final Deque<int[]> todo = new ArrayDeque<int[]>();
        final boolean[][] done = new boolean[map.getWidth()][map.getHeight()];
        todo.push(new int[] {x, y});
        while (!todo.isEmpty()) {
            x = todo.peek()[0];
            y = todo.pop()[1];
            // A non-solid start tile is not recoloured, but its matching solid neighbours still
            // are.
            if (x >= 0 && y >= 0 && x < map.getWidth() && y < map.getHeight() && !done[x][y]) {
                done[x][y] = true;

                if (map.getSolid_(x, y) != 0) {
                    map.setSet_(x, y, toWhatTS, toWhatCS, s);
                }

                if (map.getSolid_(x + 1, y) != 0 && map.getTileset_(x + 1, y) == fromWhatTS && map.getColorset_(x + 1, y) == fromWhatCS) {
                    todo.push(new int[] {x + 1, y});
                }
                if (map.getSolid_(x - 1, y) != 0 && map.getTileset_(x - 1, y) == fromWhatTS && map.getColorset_(x - 1, y) == fromWhatCS) {
                    todo.push(new int[] {x - 1, y});
                }
                if (map.getSolid_(x, y + 1) != 0 && map.getTileset_(x, y + 1) == fromWhatTS && map.getColorset_(x, y + 1) == fromWhatCS) {
                    todo.push(new int[] {x, y + 1});
                }
                if (map.getSolid_(x, y - 1) != 0 && map.getTileset_(x, y - 1) == fromWhatTS && map.getColorset_(x, y - 1) == fromWhatCS) {
                    todo.push(new int[] {x, y - 1});
                }
            }
        }
    }

    private void floodfill(float x, float y) {
        int tx = (int) (x / Map.TILE_SIZE);
        int ty = (int) (y / Map.TILE_SIZE);

        int fromWhatTS = map.getTileset_(tx, ty);
        int fromWhatCS = map.getColorset_(tx, ty);
        // If the start tile already has the target pair, there is nothing to recolour. The
        // rebuild below runs even when nothing was filled.
        if (fromWhatTS != tileset || fromWhatCS != colorset) {
            floodFill(tx, ty, fromWhatTS, fromWhatCS, tileset, colorset);
        }
        map.recreateRepresentation_(s);
    }
}
