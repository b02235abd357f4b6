/*
 * Keeps the level's entities in a list ordered by ascending z, plus a sublist of those that also
 * draw a front layer. update first merges entities queued with addDeferred. It then destroys and
 * removes dead entities, updates the ones that are not hibernating, and lets the hibernation
 * manager act on the camera. Drawing culls entities against the camera rectangle, and the point
 * queries with a trailing underscore search or remove entities by distance from a position.
 */
package entities;

import camera.Camera;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;

import entities.enemies.rico.Boss;
import entities.enemies.rico.Rico5;
import entities.hibernation.HibernationGroup;
import entities.hibernation.HibernationManager;
import entities.hibernation.IHibernating;
import entities.trigger.ITrigger;
import entities.trigger.ITriggerable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import physics.Simulator;

import utils.Constants;
import utils.Debug;

import xml.IDocumentWrapper;
import xml.IElementWrapper;

public class EntityManager {
	private final List<Entity> entities = new ArrayList<Entity>();
	private final List<Entity> frontDrawnEntities = new ArrayList<Entity>();
	private final List<Entity> deferred = new ArrayList<Entity>();
	private final EntityComparator comp = new EntityComparator();
	private HibernationManager hm = new HibernationManager();

	public void add(Entity e) {
		this.entities.add(e);
		// Collections.sort is stable, so entities with equal z keep their insertion order; the
		// whole list is resorted on every add.
		Collections.sort(entities, comp);
		if (e.needsFrontDrawing()) {
			this.frontDrawnEntities.add(e);
		}
	}

	/**
	 * Queued entities join the main and front lists only at the start of the next update.
	 */
	public void addDeferred(Entity e) {
		this.deferred.add(e);
	}

	public void destroyAt_(Vector2 SICoords, Simulator s) {
		final Iterator<Entity> it = entities.iterator();
		while (it.hasNext()) {
			final Entity e = it.next();
			// Removes every entity strictly within 1 unit of the point, not just the nearest, and
			// destroys each one silently.
			if (SICoords.dst(e.getPosition().x, e.getPosition().y) < 1.0f) {
				e.destroy(s, true);
				it.remove();
				frontDrawnEntities.remove(e);
			}
		}
	}

	public ITrigger getTriggerAt_(Vector2 SICoords, Simulator s) {
		final Iterator<Entity> it = entities.iterator();
		while (it.hasNext()) {
			final Entity e = it.next();
			if (e instanceof ITrigger) {
				if (SICoords.dst(e.getPosition().x, e.getPosition().y) < 1.0f) {
					return (ITrigger)e;
				}
			}
		}
		return null;
	}

	public ITriggerable getTriggerableAt_(Vector2 SICoords, Simulator s) {
		final Iterator<Entity> it = entities.iterator();
		while (it.hasNext()) {
			final Entity e = it.next();
			if (e instanceof ITriggerable) {
				// Searches a wider 3 unit radius than the trigger lookup does; the first match in
				// z order wins.
				if (SICoords.dst(e.getPosition().x, e.getPosition().y) < 3.0f) {
					return (ITriggerable)e;
				}
			}
		}
		return null;
	}

	public void destroyHGAt_(Vector2 position) {
		this.hm.destroyAt_(position);
	}

	private boolean intersect(float x, float y, float sx, float sy, Vector3 cp, Vector2 cs) {
		// Entity values are in metres while the camera position is in pixels, so the camera
		// position is divided by PIXEL_PER_METER; the camera size is already in metres. Boxes are
		// centre-based, and touching edges count as overlapping.
		return !(x - (sx / 2.0f) > (cp.x / Constants.PIXEL_PER_METER) + cs.x / 2.0f)
				&& !((sx / 2.0f) + x < (cp.x / Constants.PIXEL_PER_METER) - cs.x / 2.0f)
				&& !(y - (sy / 2.0f) > (cp.y / Constants.PIXEL_PER_METER) + cs.y / 2.0f)
				&& !((sy / 2.0f) + y < (cp.y / Constants.PIXEL_PER_METER) - cs.y / 2.0f);
	}

	public void draw(SpriteBatch sb, float dTime, Camera c) {
		final Vector2 cs = c.getSizeSI();
		final Vector3 cp = c.getPosition();
		final int l = entities.size();
		for (int i = 0; i < l; i++) {
			final Entity e = entities.get(i);
			final Vector2 p = e.getPosition();
			final Vector2 s = e.getVisualSize();
			if (intersect(p.x, p.y, s.x, s.y, cp, cs)) {
				e.draw(sb, dTime);
			}
		}
		if (Debug.SHOW_ENTITY_GUIDES) {
			this.hm.draw(sb);
		}
	}

	public void drawFront(SpriteBatch sb, Camera c) {
		final Vector2 cs = c.getSizeSI();
		final Vector3 cp = c.getPosition();
		final int l = frontDrawnEntities.size();
		for (int i = 0; i < l; i++) {
			final Entity e = frontDrawnEntities.get(i);
			final Vector2 p = e.getPosition();
			final Vector2 s = e.getVisualSize();
			if (intersect(p.x, p.y, s.x, s.y, cp, cs)) {
				e.drawFront(sb);
			}
		}
	}

	public void move_(float dx, float dy) {
		for (Entity e : entities) {
			e.move_(dx, dy);
		}
		this.hm.move_(dx, dy);
	}

	public void serialize(IDocumentWrapper d, IElementWrapper appendTo) {
		final IElementWrapper e = d.createElement("entities");
		for (Entity entity : entities) {
			entity.serialize(d, e);
		}
		appendTo.appendChild(e);
		final IElementWrapper hg = d.createElement("hg");
		this.hm.serialize(d, hg);
		appendTo.appendChild(hg);
	}

	public void onResume() {
		for (Entity entity : entities) {
			entity.onResume();
		}
	}

	private boolean intersect(Vector2 p1, Vector2 s1, Vector2 cp, Vector2 cs) {
		// Both boxes are centre-based and in the same units; an entity at x 5 with width 1 and an
		// area at x 6 with width 1 meet at 5.5 and count as overlapping.
		return !(p1.x + s1.x / 2.0f < cp.x - cs.x / 2.0f)
				&& !(p1.x - s1.x / 2.0f > cp.x + cs.x / 2.0f)
				&& !(p1.y + s1.y / 2.0f < cp.y - cs.y / 2.0f)
				&& !(p1.y - s1.y / 2.0f > cp.y + cs.y / 2.0f);
	}

	public void addHibernationGroup(Vector2 position, Vector2 size) {
		final List<IHibernating> list = new ArrayList<IHibernating>();
		final int l = entities.size();
		for (int i = 0; i < l; i++) {
			final Entity e = entities.get(i);
			if (e.canHibernate()) {					
				final Vector2 ep = e.getPosition();
				final Vector2 es = e.getVisualSize();
				if (intersect(ep, es, position, size)) {
					list.add(e);
				}
			}
		}
		if (!list.isEmpty()) {
			hm.add(new HibernationGroup(list, position, size));			
		}
	}

	public void update(float dTime, Camera c, Simulator s) {
		//add deferred entities
		int l = deferred.size();
		int i;
		for (i = 0; i < l; i++) {
			final Entity toAdd = deferred.get(i);
			entities.add(toAdd);
			if (toAdd.needsFrontDrawing()) {
				frontDrawnEntities.add(toAdd);
			}
		}
		// Sorting only when something was added keeps the z order without resorting every frame.
		if (l > 0) {
			Collections.sort(entities, comp);
		}
		deferred.clear();
		l = entities.size();
		for (i = 0; i < l; i++) {
			final Entity e = entities.get(i);
			if (e.isDead()) {
				e.destroy(s, false);
				// After index i is removed, the next entity shifts into i, so i and l are stepped
				// back to avoid skipping it.
				entities.remove(i);
				if (e.needsFrontDrawing()) {
					frontDrawnEntities.remove(e);
				}
				i--;
				l--;
			} else {
				// Hibernating entities stay in the list but get no update, so their position is
				// not refreshed from the body.
				if (!e.isHibernating()) {
					e.update(dTime);
				}
			}
		}
		this.hm.update(c);
	}

	public void unload(Simulator s) {
		final Iterator<Entity> it = entities.iterator();
		while (it.hasNext()) {
			it.next().destroy(s, true);
			it.remove();
		}
		this.hm.unload();
		// hm is null afterwards, so the manager must not be updated, drawn, moved or serialized
		// after unload.
		this.hm = null;
	}

	public Boss getBoss() {
		final int l = entities.size();
		for (int i = 0; i < l; i++) {
			final Entity e = entities.get(i);
			// Returns the first Boss in z order that is not a Rico5, or null if there is none.
			if ((e instanceof Boss) && !(e instanceof Rico5)) {
				return (Boss)e;
			}
		}
		return null;
	}

	public class EntityComparator implements Comparator<Entity> {
		@Override
		public int compare(Entity e1, Entity e2) {
			// Ascending z: entities with lower z come first and so are drawn first, under those
			// with higher z.
			return e1.getZ() - e2.getZ();
		}
	}
}
