/*
 * Plays the main menu's jobs through a Device: the startup screens, options saved across a
 * restart, fonts, credits, the store links, the exit page, save slots, and pause and resume. Each
 * test starts a fresh Device, most of them through toMainMenu, and asserts on screen class names,
 * visible texts and the intents the app started. Taps name the text of a label or, for a button
 * without one, the screen's field name, as with sound and musicButton.
 */
package rico.lite.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.badlogic.gdx.Gdx;

import host.Device;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The menu jobs, played through GameAndroid. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {
	private Device d;

	@After
	public void tearDown() {
		// d is still null if the Device constructor threw, and then there is nothing to finish.
		if (d != null) d.finish();
	}

	/** Starts the app and skips the intro with a touch. */
	private void toMainMenu() {
		d = new Device();
		// One second, 63 frames of 16 ms, moves past the LoadingScreen to the intro, and a tap at
		// the centre of the 800x480 screen skips it.
		d.waitFor(1);
		d.tap(400, 240);
		assertEquals("MainmenuScreen", d.screenName());
	}

	@Test
	public void startShowsLoadingThenTheIntroThenAfterSixSecondsTheMainMenu() {
		d = new Device();
		assertEquals("LoadingScreen", d.screenName());
		d.waitFor(1);
		assertEquals("IntroScreen", d.screenName());
		// Eight seconds, 500 frames, leave room beyond the intro's six.
		d.waitFor(8);
		assertEquals("MainmenuScreen", d.screenName());
		assertTrue(d.texts().containsAll(Arrays.asList("Lite", "Play", "Options", "Rate", "Credits", "Exit")));
	}

	@Test
	public void aTouchSkipsTheIntro() {
		toMainMenu();
	}

	@Test
	public void optionsSaveEncryptedSettingsThatMuteAndLastAcrossARestart() throws Exception {
		toMainMenu();
		d.tap("Options");
		// describe ends with each checked Button field of the screen as name=on or name=off.
		assertTrue(d.describe(), d.describe().endsWith("sound=on musicButton=on particlePhysicsButton=on"));
		d.tap("sound");
		d.tap("musicButton");
		d.tap("particlePhysicsButton");
		d.tap("Save");
		assertEquals("MainmenuScreen", d.screenName());
		byte[] saved = Gdx.files.external(".Rico/settings.xml").readBytes();
		// The saved bytes must not contain the plain word settings, so the file is not stored as
		// readable XML.
		assertFalse(new String(saved, "UTF-8").contains("settings"));
		// The MusicManager statics show that the mute takes effect at once, before any restart.
		assertEquals(true, Device.staticField("music.MusicManager", "musicMute"));
		assertEquals(true, Device.staticField("music.MusicManager", "soundsMute"));

		// restart finishes the app and starts it again on the same storage, so the off states
		// below must outlast the restart.
		d.restart();
		d.waitFor(1);
		d.tap(400, 240);
		d.tap("Options");
		assertTrue(d.describe(), d.describe().endsWith("sound=off musicButton=off particlePhysicsButton=off"));
		d.tap("sound");
		// Leaving by Back after toggling sound still shows it off on reopening, so only Save keeps
		// a change.
		d.tap("Back");
		d.tap("Options");
		assertTrue(d.describe(), d.describe().endsWith("sound=off musicButton=off particlePhysicsButton=off"));
	}

	@Test
	public void eachFontFileGetsFontsOfItsOwn() {
		toMainMenu();
		// Needs the running app from toMainMenu; two font files at the same size must give
		// distinct objects.
		assertNotSame(utils.FontLoader.load("04b03.ttf", 20), utils.FontLoader.load("oblique.ttf", 20));
	}

	@Test
	public void creditsAndBack() {
		toMainMenu();
		int meshes = Device.meshes();
		d.tap("Credits");
		assertEquals("CreditsScreen", d.screenName());
		d.tap("Back");
		assertEquals("MainmenuScreen", d.screenName());
		assertEquals(meshes, Device.meshes()); // the screens left freed their stages
	}

	@Test
	public void rateOpensTheStorePageOfThisPackage() {
		toMainMenu();
		d.tap("Rate");
		Intent i = d.startedActivity();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals("market://details?id=rico.lite.app", i.getDataString());
		assertEquals("MainmenuScreen", d.screenName());
	}

	@Test
	public void exitOpensTheLiteExitPageWhoseNoClosesTheApp() {
		toMainMenu();
		d.tap("Exit");
		assertEquals("LiteExitScreenScreen", d.screenName());
		d.tap("No, thanks!");
		assertTrue(d.isFinishing());
		assertEquals(null, d.startedActivity());
	}

	@Test
	public void backOnTheMainMenuOpensTheLiteExitPageWhoseYesOpensTheFullVersion() {
		toMainMenu();
		d.back();
		assertEquals("LiteExitScreenScreen", d.screenName());
		d.tap("Yes, please!");
		assertEquals("market://details?id=rico.app", d.startedActivity().getDataString());
		assertTrue(d.isFinishing());
	}

	@Test
	public void aSlotIsMadeShownDeletedAndMadeAgainWithItsNewDifficulty() {
		toMainMenu();
		d.tap("Play");
		// Four slots, each an Empty label and an X button, sit between the title and Back; index 3
		// is the second slot's label.
		assertEquals(Arrays.asList("Select Slot", "Empty", "X", "Empty", "X", "Empty", "X", "Empty", "X", "Back"), d.texts());
		// nth 1 picks the second slot.
		d.tap("Empty", 1);
		d.tap("Insane");
		assertTrue(d.texts().contains("Insane (Contra)\n\n1 life\nfall damage\nno save points"));
		d.tap("OK");
		assertEquals("PlayerScreen", d.screenName());
		assertTrue(d.texts().contains("World: 1\nLevel: 1\nDifficulty: Insane\nComplete: 0%"));
		d.back();
		d.tap("Play");
		assertEquals("World: 1 Level: 1\nDifficulty: Insane", d.texts().get(3));

		// The second X deletes that slot, and its label returns to Empty.
		d.tap("X", 1);
		assertEquals("Empty", d.texts().get(3));
		d.tap("Empty", 1);
		d.tap("Easy");
		d.tap("OK");
		assertTrue(d.texts().contains("World: 1\nLevel: 1\nDifficulty: Easy\nComplete: 0%"));
		d.back();
		d.tap("Play");
		assertEquals("World: 1 Level: 1\nDifficulty: Easy", d.texts().get(3));
	}

	@Test
	public void theAppPausesAndResumes() {
		toMainMenu();
		d.tap("Play");
		// pause runs the GL thread's part of onPause; after resume and a second, the slot screen
		// is still up and still answers Back.
		d.pause();
		d.resume();
		d.waitFor(1);
		assertEquals("SlotSelectScreen", d.screenName());
		d.tap("Back");
		assertEquals("MainmenuScreen", d.screenName());
	}
}
