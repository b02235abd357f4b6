package utils;

import com.badlogic.gdx.Gdx;

import java.util.HashMap;
import java.util.Map;

public class InputUtils {
	private static final Map<Integer, Boolean> down = new HashMap<Integer, Boolean>();

	/**
	 * True once, on the first call after a key that was down at the call before is let go.
	 */
	public static boolean isKeyReleased(int keycode) {
		final boolean now = Gdx.input.isKeyPressed(keycode);
		final Boolean before = down.put(keycode, now);
		return before != null && before && !now;
	}
}
