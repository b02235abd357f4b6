/*
 * Places turrets: keys 3 to 6 choose the direction a new turret faces, 7 and 8 step a slot number,
 * draw shows both, and each click adds a turret at the mouse position with those values.
 */
package mapeditor.modes;

import camera.Camera;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;

import entities.EntityManager;
import entities.enemies.Turret;

import physics.Simulator;

import utils.Screen;

public class TurretMode extends Mode {
    private int slot = 0;
    private Turret.Direction d = Turret.Direction.Right;

    public TurretMode(String name, int key, EntityManager em, Simulator s) {
        super(name, key, em, s);
    }

    @Override
    public void draw(SpriteBatch sb, Camera camera) {
        super.draw(sb, camera);
        font.draw(sb, "Direction: " + d.toString(), -Gdx.graphics.getWidth()/2+10, Gdx.graphics.getHeight()/2-30);
        font.draw(sb, "Slot: " + String.valueOf(slot), -Gdx.graphics.getWidth()/2+10, Gdx.graphics.getHeight()/2-50);
    }

    @Override
    public void handleKeys(Camera camera) {
        super.handleKeys(camera);

        if (Gdx.input.isKeyPressed(Input.Keys.NUM_3)) {
            d = Turret.Direction.Up;
        } else if (Gdx.input.isKeyPressed(Input.Keys.NUM_4)) {
            d = Turret.Direction.Right;
        } else if (Gdx.input.isKeyPressed(Input.Keys.NUM_5)) {
            d = Turret.Direction.Down;
        } else if (Gdx.input.isKeyPressed(Input.Keys.NUM_6)) {
            d = Turret.Direction.Left;
        } else if (Gdx.input.isKeyPressed(Input.Keys.NUM_7)) {
            // Each call while 7 is held steps slot down by one, and the max keeps it at 0 or
            // above.
            slot--;
            slot = Math.max(0, slot);
        } else if (Gdx.input.isKeyPressed(Input.Keys.NUM_8)) {
            // Likewise 8 steps up with a ceiling of 5, so slot stays in 0..5: from 5, pressing 8
            // gives 6 and then 5 again.
            slot++;
            slot = Math.min(5, slot);
        }
    }

    @Override
    public Screen handleClick(Camera camera) {
        Vector2 position = getMousePositionInWorldCoords(camera, true);
        em.add(new Turret(position, d, slot, null, null, s));
        return null;
    }
}
