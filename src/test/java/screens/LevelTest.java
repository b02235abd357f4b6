/*
 * Plays World 1 of the game on a simulated Android device under Robolectric by tapping labels and
 * screen points and stepping frames, then checks screen names, private fields and saved files.
 * Each test first calls toPlayerScreen, which builds a fresh Device in the shared field that
 * tearDown finishes, so the helpers startLevel, landed, walkRightPast and finishLevel only work
 * after it. Every frame loop in the helpers has a count limit, so a level that never reaches the
 * wanted state moves on to the assertions rather than looping forever.
 */
package screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import com.badlogic.gdx.Gdx;

import host.Device;

import levels.Difficulty;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import progress.ProgressManager;

import utils.ActionResolver;

/** World 1 played through GameAndroid: levels, progress, level select, pause, death, ending. */
@RunWith(RobolectricTestRunner.class)
public class LevelTest {
	/** Screen pixels of the on-screen controls (800x480): the right strip, jump, pause icon. */
	static final float RIGHT_X = 150, JUMP_X = 790, LOW_Y = 400, PAUSE_Y = 50;

	/**
	 * Replaced by each test in toPlayerScreen; it stays null if no Device was made, which is why
	 * tearDown checks it.
	 */
	private Device d;

	@After
	public void tearDown() {
		if (d != null) d.finish();
	}

	/**
	 * Reads the private "ar" field of the running application listener by reflection, so it needs
	 * d to exist already.
	 */
	private ActionResolver ar() {
		return (ActionResolver) Device.field(d.app.getApplicationListener(), "ar");
	}

	/** From the start to the player screen of slot 1, new or set to have beaten levels 1 to beaten. */
	private void toPlayerScreen(String difficulty, int beaten) {
		d = new Device();
		d.waitFor(1);
		d.tap(400, 240);
		// Progress is written before "Play" is tapped, so the slot list shown next already
		// reflects it.
		if (beaten > 0) ProgressManager.setToProgress(1, 1, beaten, Difficulty.valueOf(difficulty), ar());
		d.tap("Play");
		if (beaten == 0) {
			d.tap("Empty");
			d.tap(difficulty);
			d.tap("OK");
		} else {
			// With beaten at 7 the slot label reads "World: 1 Level: 8", the first level not yet
			// beaten.
			d.tap("World: 1 Level: " + (beaten + 1) + "\nDifficulty: " + difficulty);
		}
		assertEquals("PlayerScreen", d.screenName());
	}

	/** Plays from the player screen into the level, skipping a cutscene; the hero has landed. */
	private void startLevel() {
		d.tap("Play");
		d.waitFor(0.1f);
		// Only some levels open with a cutscene, so after a short wait it is skipped only if one
		// is showing.
		if (d.screenName().equals("CutsceneScreen")) d.tap("Skip");
		d.waitFor("GameScreen", 1);
		landed();
	}

	/** Lets the level run until its hero has appeared, landed and takes input. */
	private void landed() {
		// Steps at most 500 frames and stops once health is nonzero and the controlled object's
		// justSpawned flag is no longer true.
		for (int i = 0; i < 500 && (d.player().getHealth() == 0
				|| Device.field(Device.field(d.player(), "controlled"), "justSpawned").equals(true)); i++) d.frame();
	}

	/** Holds the right strip until the hero is past x or the level has ended. */
	private void walkRightPast(float x) {
		d.touch(MotionEvent.ACTION_DOWN, RIGHT_X, LOW_Y);
		// Stops after 1000 frames, once player() is null or once the hero's x reaches the target;
		// the release and the extra frame let the lifted touch take effect.
		for (int i = 0; i < 1000 && d.player() != null && d.player().getHeroPosition().x < x; i++) d.frame();
		d.touch(MotionEvent.ACTION_UP, RIGHT_X, LOW_Y);
		d.frame();
	}

	/** Walks to the goal of a plain level and stands there until the level ends. */
	private void finishLevel() {
		// The current screen object is kept so the loop below can tell when it has been replaced.
		Object level = d.screen();
		walkRightPast(60);
		// Waits up to 500 frames for a new screen to replace this one.
		for (int i = 0; i < 500 && d.screen() == level; i++) d.frame();
	}

	@Test
	public void levelOnePlaysFromItsCutsceneToTheGoalThenLevelTwoStarts() {
		toPlayerScreen("Normal", 0);
		d.tap("Play");
		d.waitFor("CutsceneScreen", 1);
		Object cutscene = Device.field(d.screen(), "cutscene");
		d.tap(400, 240);
		// A tap in mid-screen moves the cutscene clock to about 2 seconds, within 0.1.
		assertEquals(2f, (Float) Device.field(cutscene, "time"), 0.1f);
		d.resize(2048, 1536);
		// At 2048x1536 the cutscene camera zoom must be exactly 0.25; the Device's own size is
		// then restored before skipping.
		assertEquals(0.25f, ((com.badlogic.gdx.graphics.OrthographicCamera) Device.field(d.screen(), "camera")).zoom, 0);
		d.resize(Device.WIDTH, Device.HEIGHT);
		d.tap("Skip");
		d.waitFor("GameScreen", 1);
		assertTrue(d.describe(), d.describe().endsWith("World 1 Level 1"));
		landed();

		float y = d.player().getHeroPosition().y;
		d.touch(MotionEvent.ACTION_DOWN, JUMP_X, LOW_Y);
		d.waitFor(0.3f);
		// Holding the jump point must lift the hero more than one unit within 0.3 seconds; the 1.5
		// second wait below lets it land.
		assertTrue(d.player().getHeroPosition().y > y + 1);
		d.touch(MotionEvent.ACTION_UP, JUMP_X, LOW_Y);
		d.waitFor(1.5f);

		walkRightPast(25);
		assertEquals(3, d.player().getNumCollectedCoins());
		assertEquals(3, d.player().getNumAvailableCoins());
		finishLevel();
		d.waitFor("CutsceneScreen", 1);
		d.tap("Skip");
		d.waitFor("GameScreen", 2);
		// The level field is read boxed, so it is compared with the Integer 2.
		assertEquals(2, Device.field(d.screen(), "level"));
	}

	@Test
	public void progressAndCoinsAreSavedEncryptedAndLastAcrossARestart() throws Exception {
		toPlayerScreen("Normal", 0);
		startLevel();
		finishLevel();
		byte[] saved = Gdx.files.external(".Rico/s1/lp.xml").readBytes();
		// The saved progress must not contain the plain tag text, so the file is not readable XML.
		assertFalse(new String(saved, "UTF-8").contains("levelProgress"));

		// The app is rebuilt over the same external files, so slot 1 must still offer level 2 at
		// 3% with three coins recorded for level 1.
		d.restart();
		d.waitFor(1);
		d.tap(400, 240);
		d.tap("Play");
		d.tap("World: 1 Level: 2\nDifficulty: Normal");
		assertTrue(d.texts().toString(), d.texts().contains("World: 1\nLevel: 2\nDifficulty: Normal\nComplete: 3%"));
		assertEquals(3, ProgressManager.getNumCollectedCoins(1, 1, 1, ar()));
	}

	@Test
	public void levelSelectPicksABeatenLevelButNoLaterOneNorAnotherWorld() {
		toPlayerScreen("Normal", 2);
		d.tap("Select level");
		assertTrue(d.texts().containsAll(java.util.Arrays.asList("World 1", "Level 3")));
		// The second argument chooses among buttons with the same label: index 0 leaves World 1
		// and index 1 leaves Level 3, the furthest level reachable after two beaten levels.
		d.tap(">", 0);
		assertTrue(d.texts().contains("World 1"));
		d.tap(">", 1);
		assertTrue(d.texts().contains("Level 3"));
		d.tap("<", 1);
		d.tap("<", 1);
		assertTrue(d.texts().contains("Level 1"));
		d.tap("Play");
		d.waitFor(0.1f);
		d.tap("Skip");
		d.waitFor("GameScreen", 1);
		assertEquals(1, Device.field(d.screen(), "level"));
	}

	@Test
	public void thePauseMenuResumesRestartsAndExits() {
		toPlayerScreen("Normal", 1);
		startLevel();
		Object level = d.screen();
		// The top right corner is where the pause icon sits.
		d.tap(JUMP_X, PAUSE_Y);
		assertTrue(d.texts().contains("- Pause -"));
		d.tap("Resume");
		assertEquals(false, Device.field(d.screen(), "paused"));
		// After the app is paused and resumed, the game screen must come back paused.
		d.pause();
		d.resume();
		assertEquals(true, Device.field(d.screen(), "paused")); // the app comes back to the pause menu
		d.tap("Resume");

		d.back();
		// The mesh count is taken before the confirm dialog and must match after No returns to the
		// pause menu.
		int meshes = Device.meshes();
		d.tap("Restart level");
		d.tap("No");
		assertTrue(d.texts().contains("- Pause -"));
		assertEquals(meshes, Device.meshes()); // each menu replaced frees its stage
		d.tap("Restart level");
		d.tap("Yes");
		assertEquals("GameScreen", d.screenName());
		assertTrue(d.screen() != level);

		d.back();
		d.tap("Exit");
		d.tap("No");
		assertTrue(d.texts().contains("- Pause -"));
		d.tap("Exit");
		d.tap("Yes");
		assertEquals("PlayerScreen", d.screenName());
	}

	@Test
	public void onNormalTheHeroComesBackAtTheLastCheckpoint() {
		toPlayerScreen("Normal", 1);
		startLevel();
		walkRightPast(60);
		// Here the hero dies on the way; a LoadingScreen comes first, and then the level is built
		// again.
		d.waitFor("LoadingScreen", 5);
		d.waitFor("GameScreen", 1);
		landed();
		assertEquals(14f, d.player().getHeroPosition().x, 0.5f);
	}

	@Test
	public void onInsaneDeathIsGameOverWhoseRetryPlaysAgainAndExitLeaves() {
		toPlayerScreen("Insane", 1);
		startLevel();
		// Insane gives one life, so the same death leads to GameOverScreen.
		assertEquals(1, Device.field(d.screen(), "livesLeft"));
		walkRightPast(60);
		d.waitFor("GameOverScreen", 5);
		d.tap("Retry");
		d.waitFor("GameScreen", 1);
		landed();
		walkRightPast(60);
		d.waitFor("GameOverScreen", 5);
		d.tap("Exit");
		assertEquals("PlayerScreen", d.screenName());
	}

	/** Plays level 8, the last of the lite edition, and its closing cutscene. */
	private void toLiteEnding() {
		toPlayerScreen("Normal", 7);
		startLevel();
		finishLevel();
		d.waitFor("CutsceneScreen", 1);
		d.tap("Skip");
		d.waitFor("LiteEndingScreen", 1);
	}

	@Test
	public void finishingLevelEightShowsItsCutsceneThenTheLiteEnding() {
		toLiteEnding();
		d.tap("No, thanks!");
		assertEquals("MainmenuScreen", d.screenName());
	}

	@Test
	public void theLiteEndingsYesOpensTheFullVersion() {
		toLiteEnding();
		d.tap("Yes, please!");
		// Checks the data string of the activity that the ending's Yes button starts.
		assertEquals("market://details?id=rico.app", d.startedActivity().getDataString());
	}
}
