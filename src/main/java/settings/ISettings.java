/*
 * Boolean getters for user options: music, sound, fullscreen, particle physics, gamepad.
 */
package settings;

public interface ISettings {

	boolean getMusic();
	
	boolean getSound();
	
	boolean getFullscreen();

	boolean getParticlePhysics();

	boolean getGamepad();
}
