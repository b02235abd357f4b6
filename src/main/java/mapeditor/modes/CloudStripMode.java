/*
 * Adds cloud strips to the background. Each click places a CloudStrip at the mouse's world y,
 * spanning the map's width, with the current height and cloudiness. Keys 1 and 2 change height by
 * 1, and keys 3 and 4 change cloudiness by 0.001, all checked through InputUtils.isKeyReleased.
 * draw shows both values.
 */
package mapeditor.modes;

import background.BackgroundObjectManager;
import background.CloudStrip;

import camera.Camera;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;

import entities.EntityManager;

import map.Map;

import physics.Simulator;

import utils.InputUtils;
import utils.Screen;

public class CloudStripMode extends Mode {
    private float height = 10;
    private float cloudiness = 0.01f;

    private final BackgroundObjectManager bom;
    private final Map map;

    public CloudStripMode(String name, int key, boolean requiresShift, EntityManager em, Simulator s, BackgroundObjectManager bom, Map map) {
        super(name, key, requiresShift, em, s);
        this.bom = bom;
        this.map = map;
    }

    @Override
    public void draw(SpriteBatch sb, Camera camera) {
        super.draw(sb, camera);

        font.draw(sb, "Height: " + height, -Gdx.graphics.getWidth() / 2 + 10, Gdx.graphics.getHeight() / 2 - 30);
        font.draw(sb, "Cloudiness: " + cloudiness, -Gdx.graphics.getWidth() / 2 + 10, Gdx.graphics.getHeight() / 2 - 50);
    }

    @Override
    public void handleKeys(Camera camera) {
        super.handleKeys(camera);

        // Only one of the four keys acts per call, tested in the order 1, 2, 3, 4.
        if(InputUtils.isKeyReleased(Input.Keys.NUM_1)) {
            height--;
        } else if(InputUtils.isKeyReleased(Input.Keys.NUM_2)) {
            height++;
        }
        else if(InputUtils.isKeyReleased(Input.Keys.NUM_3)) {
            // Repeated float steps of 0.001 add rounding error, so the printed cloudiness can
            // differ slightly from an exact multiple of 0.001.
            cloudiness-=0.001f;
        } else if(InputUtils.isKeyReleased(Input.Keys.NUM_4)) {
            cloudiness+=0.001f;
        }
    }

    @Override
    public Screen handleClick(Camera camera) {
        Vector2 position = getMousePositionInWorldCoords(camera, true);

        // Only the y of the click is used. The poller asks the camera for its zoom factor on every
        // call rather than copying it once, so the strip sees later zoom changes.
        bom.add(new CloudStrip(position.y, height, map.getWidth(), cloudiness, new CloudStrip.IZoomfactorPoller() {
            @Override
            public int getZoomfactor() {
                return camera.getZoomfactor();
            }
        }, bom));

        return null;
    }
}
