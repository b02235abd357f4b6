/*
 * A target that can be fired, identified by a long ID.
 */
package entities.trigger;

public interface ITriggerable {
	
	public void trigger();
	
	public long getID();
	
}
