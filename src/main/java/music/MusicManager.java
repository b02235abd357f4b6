/*
 * Plays one-shot sounds and a single background music track through libGDX, all held in static
 * state. Sounds are cached in a map by file name, loaded on first use from "sounds/" (or
 * "assets/sounds/" if that fails) and reused by every later play, loop and stop call. update
 * stores the listener's box, which playSound uses to scale volume by distance. load should run
 * before playback, because it sets the extension that replaces ".ogg" (for sounds on iOS, for
 * music on every platform) and fills the sound cache.
 */
package music;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.GdxRuntimeException;

import java.util.HashMap;
import java.util.Map;

import utils.Constants;

public class MusicManager
{
	/**
	 * The one open track, or null when none is loaded; it stays set while paused or finished, so
	 * playMusic can resume it.
	 */
	private static Music currentMusic = null;
	private static String fileExtension;
	/**
	 * Name of currentMusic after the extension rewrite; playMusic compares against it to choose
	 * between resuming and loading a new track.
	 */
	private static String currentMusicFilename = "";
	/**
	 * Keys are file names after the iOS rewrite, so every lookup must rewrite the name the same
	 * way first.
	 */
	private static final Map<String, Sound> sounds = new HashMap<String, Sound>();
	/**
	 * Listener box size in meters and position in pixels, copied in by update so the caller's
	 * vectors are not held.
	 */
	private static final Vector2 listenerSize = new Vector2();
	private static final Vector3 listenerPos = new Vector3();
	private static boolean musicMute;
	private static boolean soundsMute;
	
	/**
	 * Destroys all the resources held.
	 */
	public static void unload()
	{
		if(currentMusic != null)
		{
			currentMusic.dispose();
		}
		currentMusic = null;
		currentMusicFilename = "";
		
		//sounds
		for(Sound sound : sounds.values())
		{
			sound.dispose();
		}
		sounds.clear();
	}
	
	/**
	 * Muting stops and frees a playing track; unmuting starts nothing, so a later takeMusicChoice
	 * is needed to hear music again.
	 */
	public static void muteMusic(boolean mute)
	{
		if(mute)
		{
			stopMusic();
		}
		musicMute = mute;
	}
	
	public static void setLooping(String sound, long id, boolean loop)
	{
		// On iOS the name is rewritten as the cache key is; unknown names are ignored.
		if(Gdx.app.getType() == Application.ApplicationType.iOS)
		{
			sound = sound.replace(".ogg", "."+fileExtension);
		}
		Sound s = sounds.get(sound);
		if(s != null)
			s.setLooping(id, loop);
	}
	
	public static void muteSounds(boolean mute)
	{
		soundsMute = mute;
	}
	
	/** Returns true if point x/y lies within threshold of the box
	 * (box position in pixels, box size in meters)
	 */
	private static boolean pointInAABB(float x, float y, float threshold, Vector3 boxPos, Vector2 boxSize)
	{
		// boxPos is divided by PIXEL_PER_METER to turn pixels into meters; size and threshold are
		// meters.
		// Example: pos.x 800 and size.x 20 give an x range of 90 to 110.
		if (x-threshold > boxPos.x/Constants.PIXEL_PER_METER + boxSize.x/2.0f) return false;
		if (x+threshold < boxPos.x/Constants.PIXEL_PER_METER - boxSize.x/2.0f) return false;
		if (y-threshold > boxPos.y/Constants.PIXEL_PER_METER + boxSize.y/2.0f) return false;
		if (y+threshold < boxPos.y/Constants.PIXEL_PER_METER - boxSize.y/2.0f) return false;
		return true;
	}
	
	public static long playSound(String filename, float volume, Vector2 pos)
	{
		return playSound(filename, volume, pos.x, pos.y);
	}
	
	/**
	 * Three bands around the listener box: inside it plays at full volume, within 1 meter at half,
	 * within 2 meters at a quarter, and farther away nothing plays and -1 is returned. Example:
	 * volume 0.8 at 1.5 meters outside the edge fails the first two tests and plays at 0.2.
	 */
	public static long playSound(String filename, float volume, float x, float y)
	{
		if(pointInAABB(x, y, 0, listenerPos, listenerSize))
		{
			return playOmnipresentSound(filename,volume);
		}
		else if(pointInAABB(x, y, 1, listenerPos, listenerSize))
		{
			return playOmnipresentSound(filename,volume/2);
		}
		else if(pointInAABB(x, y, 2, listenerPos, listenerSize))
		{
			return playOmnipresentSound(filename,volume/4);
		}
		return -1;
	}
	
	/**
	 * Returns the instance id from Sound.play, or -1 while sounds are muted.
	 */
	public static long playOmnipresentSound(String filename, float volume) 
	{
		if(!soundsMute)
		{
			if(Gdx.app.getType() == Application.ApplicationType.iOS)
			{
				filename = filename.replace(".ogg", "."+fileExtension);
			}
			Sound sound = sounds.get(filename);
			if(sound == null)
			{
				try
				{
					// If neither path loads, the second exception reaches the caller and nothing
					// is cached.
					FileHandle fh = Gdx.files.internal("sounds/"+filename);
					sound = Gdx.audio.newSound(fh);
				}
				catch(GdxRuntimeException e)
				{
					FileHandle fh = Gdx.files.internal("assets/sounds/"+filename);
					sound = Gdx.audio.newSound(fh);
				}
				sounds.put(filename, sound);
			}
			return sound.play(volume); 
		}
		else
		{
			return -1;
		}
	}
	
	public static void stopSound(String filename) 
	{
		if(Gdx.app.getType() == Application.ApplicationType.iOS)
		{
			filename = filename.replace(".ogg", "."+fileExtension);
		}
		Sound sound = sounds.get(filename);
		if(sound != null)
		{
			// Without an id this stops every playing instance of the sound.
			sound.stop();
		}
	}
	
	public static void stopSound(String filename, long id) 
	{
		if(Gdx.app.getType() == Application.ApplicationType.iOS)
		{
			filename = filename.replace(".ogg", "."+fileExtension);
		}
		Sound sound = sounds.get(filename);
		if(sound != null)
		{
			sound.stop(id);
		}
	}
	
	/**
	 * An empty name with force stops the music; a name with force switches to it; a name without
	 * force plays only when no track is loaded or the loaded one is not playing.
	 */
	public static void takeMusicChoice(MusicChoice choice)
	{
		if(choice != null)
		{
			if(choice.music.length() == 0)
			{
				if(choice.force)
				{
					stopMusic();
				}
			}
			else
			{
				if(choice.force)
				{
					playMusic(choice.music);
				}
				else if(currentMusic == null || (currentMusic != null && !currentMusic.isPlaying()))
				{
					playMusic(choice.music);
				}
			}
		}
	}
	
	/**
	 * Stops the current track if there is one playing
	 */
	public static void stopMusic()
	{
		// A paused or finished track is not freed here and keeps its filename.
		if(currentMusic != null && currentMusic.isPlaying())
		{
			currentMusic.stop();
			currentMusic.dispose();
			currentMusic = null;
			currentMusicFilename = "";
		}		
	}
	
	/**
	 * Plays the given track at 30 percent volume
	 * @param filename
	 */
	private static void playMusic(String filename)
	{
		if(!musicMute)
		{
			// Unlike the sound methods, music names are rewritten on every platform.
			filename = filename.replace(".ogg", "."+fileExtension);
			// The same name resumes the loaded track if it stopped, and does nothing while it
			// plays.
			if(!currentMusicFilename.equals(filename))
			{
				//we're playing a different track so stop and dispose the current one
				if(currentMusic != null)
				{
					currentMusic.stop();
					currentMusic.dispose();
				}
				try
				{
					FileHandle fh = Gdx.files.internal("music/"+filename);
					currentMusic = Gdx.audio.newMusic(fh);
				}
				catch(GdxRuntimeException e)
				{
					FileHandle fh = Gdx.files.internal("assets/music/"+filename);
					currentMusic = Gdx.audio.newMusic(fh);
				}
				currentMusic.play();
				currentMusicFilename = filename;
				currentMusic.setVolume(0.3f);
			}
			else if(currentMusic!= null && !currentMusic.isPlaying())
			{
				// Volume is set again after resuming.
				currentMusic.play();
				currentMusic.setVolume(0.3f);
			}
		}
	}
	
	/**
	 * Pauses the current track at its current position
	 * if it is playing
	 */
	public static void pauseMusic()
	{
		if(currentMusic != null && currentMusic.isPlaying())
		{
			currentMusic.pause();
		}
	}
	
	public static void update(Vector3 pos, Vector2 size)
	{
		listenerSize.set(size);
		listenerPos.set(pos);
	}
	
	/** Preloads all sounds and sets the extension used in place of .ogg
	 */
	public static void load(String extension)
	{
		// Set before preload, since preloading goes through playOmnipresentSound, which reads it
		// on iOS.
		fileExtension = extension;
		preload("wav");
		preload("mp3");
		preload("ogg");
	}
	private static void preload(String suffix)
	{
		FileHandle fh = Gdx.files.internal("sounds/");
		FileHandle[] files = fh.list(suffix);
		int length = files.length;
		for(int i=0; i < length; i++)
		{
			// Volume 0 only loads each file into the cache; the play call's id is discarded.
			playOmnipresentSound(files[i].name(),0);
		}
	}
}
