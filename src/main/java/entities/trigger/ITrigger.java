/*
 * A source that reports whether it has fired, identified by ID.
 */
package entities.trigger;

public interface ITrigger {
	
	public boolean isTriggered();
	
	public long getID();
	
}
