/*
 * Base for timed cutscene elements that hold a copied position and a visible window from in to
 * out; subclasses draw with the alpha that getAlpha derives from the time.
 */
package cutscene;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;

public abstract class CSElement {
	protected final Vector2 position = new Vector2();
	protected final float in;
	protected final float out;

	protected CSElement(Vector2 position, float in, float out) {
		this.position.set(position);
		this.in = in;
		this.out = out;
	}

	/**
	 * Fully opaque inside the window, fading linearly over one time unit on each side; for in = 5,
	 * time 4.5 gives 0.5 and time 3.9 gives 0.
	 */
	protected float getAlpha(float time) {
		return time >= in && time <= out ? 1.0f : 
			(time < in ? 
					Math.max(0.0f, 1.0f - (in - time)) :
					Math.max(0.0f, 1.0f - (time - out))
			);
	}

	public abstract void draw(SpriteBatch sb, float time);

	public abstract void reload();
}
