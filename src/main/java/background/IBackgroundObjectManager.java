/*
 * Collects background objects handed over one at a time through add.
 */
package background;

public interface IBackgroundObjectManager {
	public void add(BackgroundObject bgo);
}
