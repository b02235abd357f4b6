/*
 * Queues added background objects and, on each update, moves them into a front list (z of 0) or a
 * back list (any other z), keeping both lists ordered by falling z. It then updates both lists.
 * Drawing, moving, removal, saving and unloading each walk one or both lists, and the caller
 * chooses when to draw the back and the front.
 */
package background;

import camera.Camera;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import physics.Simulator;

import xml.IDocumentWrapper;
import xml.IElementWrapper;

public class BackgroundObjectManager implements IBackgroundObjectManager {
	
	private class BGComparator implements Comparator<BackgroundObject> {
		@Override
		public int compare(BackgroundObject e1, BackgroundObject e2) {
			// Higher z sorts first, so drawBack paints the farthest layers (for example z 8 before
			// z 4) first and nearer ones over them.
			return e2.getZ() - e1.getZ();
		}
	}
	
	private final List<BackgroundObject> deferred = new ArrayList<BackgroundObject>();
	private final BGComparator comp = new BGComparator();
	private final List<BackgroundObject> objectsBack = new ArrayList<BackgroundObject>();
	private final List<BackgroundObject> objectsFront = new ArrayList<BackgroundObject>();
	
	
	public BackgroundObjectManager() {
		
	}
	
	
	@Override
	public void add(BackgroundObject bgo) {
		deferred.add(bgo);
	}
	
	
	/**
	 * Removes front objects whose position lies less than 1 unit from the point. The iterator's
	 * remove allows deletion during the walk, and back objects are never checked.
	 */
	public void destroyAt_(Vector2 SICoords) {
		Iterator<BackgroundObject> it = objectsFront.iterator();
		while (it.hasNext()) {
			BackgroundObject e = it.next();
			
			if (SICoords.dst(e.getPosition().x, e.getPosition().y) < 1.0f) {
				it.remove();
			}
		}
	}
	
	public void drawBack(SpriteBatch sb, Camera camera) {
		int l = objectsBack.size();
		for (int i = 0; i < l; i++) {
			objectsBack.get(i).draw(sb, camera);
		}
	}
	
	public void drawFront(SpriteBatch sb, Camera camera) {
		int l = objectsFront.size();
		for (int i = 0; i < l; i++) {
			objectsFront.get(i).draw(sb, camera);
		}
	}
	
	/**
	 * Only front objects shift; back layers keep their positions.
	 */
	public void move_(float dx, float dy) {
		for (BackgroundObject e : objectsFront) {
			e.move_(dx, dy);
		}
	}


	public void serialize(IDocumentWrapper d, IElementWrapper appendTo) {
		IElementWrapper e = d.createElement("backgroundObjects");
		for (BackgroundObject entity : objectsFront) {
			entity.serialize(d, e);
		}
		
		for (BackgroundObject entity : objectsBack) {
			entity.serialize(d, e);
		}
		appendTo.appendChild(e);
	}
	
	public void update(float dTime) {
		//add BackgroundObjects which were created in previous updates
		int l = deferred.size();
		for (int i = 0; i < l; i++) {
			BackgroundObject bgo = deferred.get(i);
			if (bgo.getZ() == 0) {
				objectsFront.add(bgo);
				// Sorting again after each insert keeps the list in z order for drawing.
				Collections.sort(objectsFront, comp);
			}else {
				objectsBack.add(bgo);
				Collections.sort(objectsBack, comp);
			}
		}
		deferred.clear();
		
		l = objectsBack.size();
		for (int i = 0; i < l; i++) {
			BackgroundObject e = objectsBack.get(i);
			e.update(dTime);
		}
		
		
		l = objectsFront.size(); 
		for (int i = 0; i < l; i++) {
			BackgroundObject e = objectsFront.get(i);
			e.update(dTime);
		}
	}
	
	public void unload(Simulator s) {
		for (BackgroundObject bo : objectsBack) {
			bo.unload(s);
		}
		for (BackgroundObject bo : objectsFront) {
			bo.unload(s);
		}
	}
}
