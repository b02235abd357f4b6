package progress;

import java.util.Map;

/**
 * The levels a slot has beaten, keyed as ProgressManager.createStringKey builds them.
 */
public class Progress {
	public Map<String, LevelProgress> levels;

	public Progress(Map<String, LevelProgress> levels) {
		this.levels = levels;
	}
}
