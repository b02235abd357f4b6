/*
 * Holds the hibernation groups and, on each update, wakes groups whose rectangle overlaps the
 * camera view and hibernates the rest. Rectangles are centred boxes; the camera position arrives
 * in pixels and is divided by PIXEL_PER_METER, while its size is already in metres. Edge contact
 * counts as overlap because the tests use strict comparisons.
 */
package entities.hibernation;

import camera.Camera;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;

import java.util.ArrayList;
import java.util.List;

import utils.Constants;

import xml.IDocumentWrapper;
import xml.IElementWrapper;

public class HibernationManager {

    private final List<HibernationGroup> groups = new ArrayList<>();

    public void add(HibernationGroup h) {
        groups.add(h);
    }

    private boolean intersect(Vector2 p1, Vector2 s1, Vector3 cp, Vector2 cs) {
        return !(p1.x + s1.x / 2 < cp.x / Constants.PIXEL_PER_METER - cs.x / 2
                || p1.x - s1.x / 2 > cp.x / Constants.PIXEL_PER_METER + cs.x / 2
                || p1.y + s1.y / 2 < cp.y / Constants.PIXEL_PER_METER - cs.y / 2
                || p1.y - s1.y / 2 > cp.y / Constants.PIXEL_PER_METER + cs.y / 2);
    }

    /**
     * Point test: true when p2 lies inside or on the border of the box centred at p1.
     */
    private boolean intersect(Vector2 p1, Vector2 s1, Vector2 p2) {
        return !(p1.x + s1.x / 2 < p2.x
                || p1.x - s1.x / 2 > p2.x
                || p1.y + s1.y / 2 < p2.y
                || p1.y - s1.y / 2 > p2.y);
    }

    public void draw(SpriteBatch sb) {
        for (int i = 0, j = groups.size(); i < j; ++i) {
            groups.get(i).draw(sb);
        }
    }

    public void serialize(IDocumentWrapper doc, IElementWrapper root) {
        for (int i = 0, j = groups.size(); i < j; ++i) {
            groups.get(i).serialize(doc, root);
        }
    }

    public void update(Camera c) {
        Vector3 cp = c.getPosition();
        Vector2 cs = c.getSizeSI();

        for (int i = 0, j = groups.size(); i < j; ++i) {
            HibernationGroup hg = groups.get(i);

            boolean intersects = intersect(hg.position, hg.size, cp, cs);

            hg.hibernate(!intersects);
        }
    }

    /**
     * Drops the groups without calling hibernate on them, so members keep whatever state they were
     * last given.
     */
    public void unload() {
        groups.clear();
    }

    /**
     * Removes only the first group containing the position; break stops the loop right after
     * removal so the stale bound j is never used.
     */
    public void destroyAt_(Vector2 position) {
        for (int i = 0, j = groups.size(); i < j; ++i) {
            HibernationGroup hg = groups.get(i);

            if (intersect(hg.position, hg.size, position)) {
                groups.remove(hg);
                break;
            }
        }
    }

    public void move_(float dx, float dy) {
        for (int i = 0, j = groups.size(); i < j; ++i) {
            HibernationGroup hg = groups.get(i);
            hg.move_(dx, dy);
        }
    }
}
