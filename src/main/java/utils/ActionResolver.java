/*
 * Bridge the game calls for dialogs, toasts, event tracking, XML reader and writer creation,
 * settings, gamepad input, screen setup, version queries and millimetre-to-pixel conversion.
 * AndroidSettings uses createXMLReader, createXMLWriter and getExternalPrefix from it to load and
 * save its settings file. Dialog answers come back through DialogCallback.
 */
package utils;

import settings.IGamepadInput;
import settings.ISettings;

import xml.IXMLReader;
import xml.IXMLWriter;

public interface ActionResolver {
	
	public enum Version {
		Demo, Full, Half, Bonus
	}
	
	public void showToast(CharSequence text, int duration);
	
	public void showAlertBox(String alertBoxTitle, String alertBoxMessage, String alertBoxButtonText);
	
	public void showYesNoQuestion(String question, DialogCallback yes, DialogCallback no);

	public void showFullVersionQuestion(String notAvailableFunction, boolean plural);

	public void track(String event);

	public IXMLReader createXMLReader();

	public IXMLWriter createXMLWriter();

	public void lightsOut();

	public String getExternalPrefix();

	public ISettings getSettings();

	public IGamepadInput getGamepadInput();

	public void startMethodTracing(String tracename);

	public void stopMethodTracing();
	
	public Version getVersion();
	
	public Screen getOptionsScreen();

	public void openThisVersion();
	
	public void openFullVersion();
	
	public void setupGamepad();
	
	public void bringDownGamepad();
	
	public void setupScreen();
	
	public float convertMMtoPixels(float mm);

	boolean isLandscape();

	public String getPackageName();

	public String getAudioExtension();

	/**
	 * Passed as the yes and no arguments of showYesNoQuestion; onClick takes and returns nothing,
	 * so any state it needs must be held by the implementing object.
	 */
	public interface DialogCallback {
		public void onClick();
	}
}
