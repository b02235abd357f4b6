/*
 * Places one destructible block per click at the mouse's world position, sized sX by sY and of
 * type glass or stone. Keys 1 to 4, read through InputUtils.isKeyReleased, step the size down or
 * up. Keys 5 and 6 pick the type, and draw shows the current values.
 */
package mapeditor.modes;

import camera.Camera;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;

import entities.EntityManager;
import entities.blocks.DestructibleBlock;

import physics.Simulator;

import utils.InputUtils;
import utils.Screen;

public class DestructibleBlockMode extends Mode {
    /**
     * Block width in whole units, kept at 1 or more by handleKeys. sY follows the same rule for
     * height.
     */
    private int sX = 1;
    private int sY = 1;
    private DestructibleBlock.Type type = DestructibleBlock.Type.Glass;

    public DestructibleBlockMode(String name, int key, boolean requiresShift, EntityManager em, Simulator s) {
        super(name, key, requiresShift, em, s);
    }

    @Override
    public void draw(SpriteBatch sb, Camera camera) {
        super.draw(sb, camera);

        font.draw(sb, "sX: " + sX + " sY: " + sY, -Gdx.graphics.getWidth() / 2 + 10, Gdx.graphics.getHeight() / 2 - 30);
        font.draw(sb, "Type: " + type, -Gdx.graphics.getWidth() / 2 + 10, Gdx.graphics.getHeight() / 2 - 50);
    }

    @Override
    public void handleKeys(Camera camera) {
        super.handleKeys(camera);

        // Sizes change on key release, one step per tap, and never go below 1.
        if(InputUtils.isKeyReleased(Input.Keys.NUM_1)) {
            sX = Math.max(1, sX - 1);
        } else if(InputUtils.isKeyReleased(Input.Keys.NUM_2)) {
            sX++;
        } else if(InputUtils.isKeyReleased(Input.Keys.NUM_3)) {
            sY = Math.max(1, sY - 1);
        } else if(InputUtils.isKeyReleased(Input.Keys.NUM_4)) {
            sY++;
        } else if(InputUtils.isKeyReleased(Input.Keys.NUM_5)) {
            // Glass is also the starting type.
            type = DestructibleBlock.Type.Glass;
        } else if(InputUtils.isKeyReleased(Input.Keys.NUM_6)) {
            type = DestructibleBlock.Type.Stone;
        }
    }

    @Override
    public Screen handleClick(Camera camera) {
        Vector2 position = getMousePositionInWorldCoords(camera, true);

        // Nothing here checks for an existing block, so clicking the same spot twice adds two
        // overlapping blocks.
        em.add(new DestructibleBlock(position, new Vector2(sX, sY), type, null, s));

        return null;
    }
}
