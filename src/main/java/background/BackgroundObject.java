/*
 * Base for scenery objects: it keeps a position that subclasses draw from and that move_ shifts,
 * and leaves drawing, depth and XML output to subclasses. Update and unload do nothing unless
 * overridden.
 */
package background;

import camera.Camera;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;

import physics.Simulator;

import xml.IDocumentWrapper;
import xml.IElementWrapper;

public abstract class BackgroundObject {

	protected final Vector2 position = new Vector2();
	
	public BackgroundObject(Vector2 position) {
		// Copies the components into this object's own vector, so later changes to the caller's
		// vector do not move the object.
		this.position.set(position);
	}
	
	public Vector2 getPosition() {
		return position;
	}
	
	public abstract void draw(SpriteBatch sb, Camera camera);
	
	public abstract int getZ();
	public abstract void serialize(IDocumentWrapper d, IElementWrapper appendTo);
	
	public void move_(float dx, float dy) {
		position.x += dx;
		position.y += dy;
	}
	
	public void update(float dTime) {	
		
	}

	public void unload(Simulator s) {
		
	}
	
}
