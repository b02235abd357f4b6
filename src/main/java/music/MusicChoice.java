package music;

/**
 * The music a screen asks for; MusicManager.takeMusicChoice plays it. An empty name means silence.
 */
public class MusicChoice {
	public final String music;
	public final boolean force;

	public MusicChoice(String music, boolean force) {
		this.music = music;
		this.force = force;
	}

	public MusicChoice(boolean force) {
		this("", force);
	}
}
