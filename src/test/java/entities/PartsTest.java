/*
 * Drives the game frame by frame under Robolectric. Each test opens a level with a chosen
 * difficulty and set of upgrades, moves the hero by teleporting it or by touches at fixed screen x
 * positions, and checks health, positions and entity state, reading private fields by name. open
 * must run before any other helper, because they all use d and level. tearDown finishes only the
 * last device, so tests that open twice finish the first device themselves.
 */
package entities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import com.badlogic.gdx.physics.box2d.Body;

import entities.hero.Hero;
import entities.hero.HeroUpgrades;

import host.Device;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import levels.Difficulty;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import progress.LevelProgress;
import progress.ProgressManager;

import screens.GameScreen;

import utils.ActionResolver;

/**
 * Every part of a level, played in the tests' own levels (world 9, src/test/assets) inside
 * GameAndroid: w9l1 the hero and pickups, w9l2 hazards and enemies, w9l3 world objects, w9l4 to
 * w9l8 the bosses. Their parts stand 15 units apart.
 */
@RunWith(RobolectricTestRunner.class)
public class PartsTest {
	/**
	 * Screen x positions for touches at height LOW_Y. Holding RIGHT_X walks right, SHOOT_X fires
	 * and JUMP_X jumps, as the tests that use them show.
	 */
	static final float RIGHT_X = 150, SHOOT_X = 620, JUMP_X = 790, LOW_Y = 400;
	/**
	 * The flags follow the order of the HeroUpgrades constructor: WHIP sets the sixth, PISTOL the
	 * second and DOUBLE_JUMP the third.
	 */
	static final HeroUpgrades NONE = new HeroUpgrades(false, false, false, false, false, false, false, false);
	static final HeroUpgrades WHIP = new HeroUpgrades(false, false, false, false, false, true, false, false);
	static final HeroUpgrades PISTOL = new HeroUpgrades(false, true, false, false, false, false, false, false);
	static final HeroUpgrades DOUBLE_JUMP = new HeroUpgrades(false, false, true, false, false, false, false, false);

	Device d;
	ActionResolver ar;
	/**
	 * The GameScreen the test opened. entities falls back to it whenever the device's current
	 * screen is something else.
	 */
	GameScreen level;

	@After
	public void tearDown() {
		// d is null when a test has already finished its own device and cleared it, as the boss
		// test does, so no device is finished twice.
		if (d != null) d.finish();
	}

	/** Opens level w9l<n> of slot 1 the way the loading screen does; the hero has landed. */
	void open(int n, Difficulty difficulty, HeroUpgrades upgrades) throws Exception {
		// Passes on the verbose system property, which is false when it is unset.
		d = new Device(Boolean.getBoolean("verbose"));
		d.waitFor(1);
		d.tap(400, 240);
		ar = (ActionResolver) Device.field(d.app.getApplicationListener(), "ar");
		ProgressManager.setDifficulty(difficulty, 1, ar);
		// Slot 1 gets its difficulty and a saved progress at world 9, level n, with no coins and
		// the chosen upgrades. All of this happens before the GameScreen for slot 1 is made, and
		// the health and upgrade assertions rely on it.
		ProgressManager.saveLevel(1, new LevelProgress(9, n, difficulty, false, new HashSet<Long>()), upgrades, ar);
		level = new GameScreen(1, 9, n, ar);
		// Sets the listener's private screen field, so the device runs this level from the next
		// frame on.
		Field screen = d.app.getApplicationListener().getClass().getDeclaredField("screen");
		screen.setAccessible(true);
		screen.set(d.app.getApplicationListener(), level);
		landed();
	}

	void landed() {
		// Runs up to 500 frames while the player has no health yet or the hero is still marked as
		// just spawned. The cap prevents a hang, but the loop gives no sign when it runs out.
		for (int i = 0; i < 500 && (d.player().getHealth() == 0 || Device.field(hero(), "justSpawned").equals(true)); i++)
			d.frame();
	}

	Hero hero() {
		return (Hero) Device.field(d.player(), "controlled");
	}

	/** Puts the hero at a place of the level, at rest. */
	void teleport(float x, float y) {
		Body b = (Body) Device.field(hero(), "body");
		b.setTransform(x, y, 0);
		// Zeroing the velocity removes any fall speed carried over. The frame after it lets
		// contacts at the new place register, so a check right after a teleport, such as the coin
		// count, already sees them.
		b.setLinearVelocity(0, 0);
		d.frame();
	}

	float heroX() {
		return d.player().getHeroPosition().x;
	}

	float heroY() {
		return d.player().getHeroPosition().y;
	}

	/**
	 * Every touch is at LOW_Y; only x selects the control.
	 */
	void press(float x) {
		d.touch(MotionEvent.ACTION_DOWN, x, LOW_Y);
	}

	void release(float x) {
		d.touch(MotionEvent.ACTION_UP, x, LOW_Y);
	}

	void hold(float x, float seconds) {
		press(x);
		d.waitFor(seconds);
		release(x);
		// The extra frame lets the release take effect before the caller looks.
		d.frame();
	}

	/** One whip swing (or shot) by a hero standing at x, then the weapon's cooldown. */
	void lash(float x) {
		// 2.7 is the height the tests use for a hero standing on the floor.
		teleport(x, 2.7f);
		hold(SHOOT_X, 0.1f);
		// 0.6 s is longer than the pistol's 0.4 s shoot time, so the next lash fires again.
		d.waitFor(0.6f);
	}

	/** The highest the hero gets within the given time. */
	float apex(float seconds) {
		float top = heroY();
		// Counts frames as 16 ms each. For 1.5 s the loop runs while i < 93.75, which is 94
		// frames.
		for (int i = 0; i < seconds / 0.016f; i++) {
			d.frame();
			top = Math.max(top, heroY());
		}
		return top;
	}

	/** The attributes an entity saves, as the level writer hands them on. */
	static java.util.Map<String, String> saved(Entity e) {
		final java.util.Map<String, String> atts = new java.util.HashMap<String, String>();
		// Every setAttribute goes into the map, and children and text are dropped. Because each
		// createElement call returns this same element, the attributes of children also land in
		// the map.
		final xml.IElementWrapper element = new xml.IElementWrapper() {
			public void setAttribute(String name, String value) {
				atts.put(name, value);
			}

			public void appendChild(xml.IElementWrapper child) {
			}

			public void setTextContent(String text) {
			}
		};
		e.serialize(tag -> element, element);
		return atts;
	}

	@SuppressWarnings("unchecked")
	<E> List<E> entities(Class<E> type) {
		List<E> found = new ArrayList<E>();
		// Reads em from the device's screen while that screen is a GameScreen, so a level
		// restarted after a death is seen. Otherwise it reads em from the level the test opened.
		Object em = Device.field(d.screen() instanceof GameScreen ? d.screen() : level, "em");
		if (em == null) return found; // between a death and the level's new start
		for (Entity e : (List<Entity>) Device.field(em, "entities"))
			if (type.isInstance(e)) found.add(type.cast(e));
		return found;
	}

	// The hero

	@Test
	public void aLongFallHurtsOnNormalButOnEasyHealthIsDoubledAndFallsAreHarmless() throws Exception {
		open(1, Difficulty.Normal, NONE);
		assertEquals(3, d.player().getHealth());
		teleport(8, 17);
		d.waitFor(3);
		// On Normal, the fall from height 17 costs two of the three health points.
		assertEquals(1, d.player().getHealth());
		d.finish();

		open(1, Difficulty.Easy, NONE);
		assertEquals(6, d.player().getHealth());
		teleport(8, 17);
		d.waitFor(3);
		assertEquals(6, d.player().getHealth());
	}

	@Test
	public void aHeldJumpGoesHigherThanATapAndOnlyDoubleJumpJumpsAgainInTheAir() throws Exception {
		open(1, Difficulty.Normal, NONE);
		// ground is the standing height; each jump height below is the apex minus ground.
		float ground = heroY();
		press(JUMP_X);
		d.waitFor(0.05f);
		release(JUMP_X);
		// A 0.05 s press counts as a tap. The held jump below stays pressed through its whole
		// apex.
		float tap = apex(1.5f) - ground;
		press(JUMP_X);
		float held = apex(1.5f) - ground;
		release(JUMP_X);
		// The 0.5 margin stops small differences in frame timing from passing as a higher jump.
		assertTrue(tap + " < " + held, tap + 0.5f < held);

		d.waitFor(1);
		hold(JUMP_X, 0.2f);
		// The second jump starts 0.2 s after the first, while the hero is in the air. Without the
		// upgrade it should add no height.
		hold(JUMP_X, 0.2f);
		float without = apex(1.5f) - ground;
		d.finish();

		open(1, Difficulty.Normal, DOUBLE_JUMP);
		hold(JUMP_X, 0.2f);
		hold(JUMP_X, 0.2f);
		// Reuses ground from the first opening, which assumes the hero lands at the same height
		// both times.
		float with = apex(1.5f) - ground;
		assertTrue(without + " < " + with, without + 0.5f < with);
	}

	@Test
	public void inDeepWaterStrokesLiftTheHeroAndItsAirRunsOut() throws Exception {
		open(1, Difficulty.Normal, NONE);
		teleport(20, 8);
		d.waitFor(1.5f);
		// sunk is where the hero ends up after 1.5 s of sinking with no strokes.
		float sunk = heroY();
		teleport(20, 8);
		for (int i = 0; i < 3; i++) hold(JUMP_X, 0.2f);
		d.waitFor(0.5f);
		// Three strokes from the same start must end more than one unit above where sinking alone
		// leaves the hero.
		assertTrue(sunk + " < " + heroY(), heroY() > sunk + 1);
		teleport(8, 2.7f);
		d.waitFor(2); // air refills out of the water
		teleport(20, 4);
		d.waitFor(3);
		assertEquals(3, d.player().getHealth());
		d.waitFor(5);
		// After 3 s under water no health is lost, and after 5 s more some is, so the air runs out
		// in between.
		assertTrue(d.player().getHealth() < 3);
	}

	@Test
	public void aPlatformPressingTheHeroOntoTheGroundCrushesIt() throws Exception {
		open(1, Difficulty.Normal, NONE);
		teleport(150, 2.7f);
		// Allows up to 600 frames for the platform at x 150 to come down on the hero.
		for (int i = 0; i < 600 && !d.player().isDead(); i++) d.frame();
		assertTrue(d.player().isDead());
	}

	@Test
	public void aCheckpointHealsSavesCoinsAndGivesItsJetpackOnRespawn() throws Exception {
		open(1, Difficulty.Normal, NONE);
		teleport(180, 2.7f);
		// The coin at x 180 is taken during teleport's frame.
		assertEquals(1, d.player().getNumCollectedCoins());
		// hurt(2, ...) leaves 1 of 3 health, and the checkpoint at 115 fills it back up.
		hero().hurt(2, false, true);
		teleport(115, 2.7f);
		d.waitFor(0.5f);
		assertEquals(3, d.player().getHealth());
		assertTrue(d.player().getPersistentlyCollectedCoins().contains(1L));
		hero().hurt(3, false, true);
		// Losing all 3 health restarts the level through the loading screen. From then on the test
		// follows the device's new GameScreen.
		d.waitFor("LoadingScreen", 5);
		d.waitFor("GameScreen", 1);
		level = (GameScreen) d.screen();
		landed();
		// The respawn is at the checkpoint, not at the level start, within half a unit.
		assertEquals(115, d.player().getHeroPosition().x, 0.5f);
		assertTrue(d.player().hasJetpack());
	}

	// Pickups

	@Test
	public void aJetpackFliesOnFuelUntilARemoverTakesItAndAnInfiniteSupplyStays() throws Exception {
		open(1, Difficulty.Normal, NONE);
		List<entities.jetpack.Jetpack> jetpacks = entities(entities.jetpack.Jetpack.class);
		// The entity order does not follow position, so the list is put in x order.
		if (jetpacks.get(0).getPosition().x > 50) java.util.Collections.reverse(jetpacks); // at 40, then 70
		teleport(40, 2.7f);
		assertTrue(d.player().hasJetpack());
		// A plain jetpack is used up when taken, unlike the supply at 70 that is checked at the
		// end.
		assertTrue(jetpacks.get(0).isDead());
		float fuel = d.player().getJetpackFuel();
		float y = heroY();
		hold(JUMP_X, 0.5f);
		assertTrue(heroY() > y + 1);
		// Half a second of holding jump with a jetpack climbs more than one unit and burns fuel.
		assertTrue(d.player().getJetpackFuel() < fuel);
		// The remover at x 55, height 5, takes the jetpack.
		teleport(55, 5);
		assertFalse(d.player().hasJetpack());

		teleport(70, 2.7f);
		assertTrue(d.player().hasJetpack());
		assertFalse(jetpacks.get(1).isDead());
	}

	@Test
	public void pickedUpUpgradesWorkAndAreSavedToTheSlotWhenTheLevelIsBeaten() throws Exception {
		open(1, Difficulty.Normal, NONE);
		float ground = heroY();
		press(JUMP_X);
		// low is the plain jump height, measured before any upgrade is picked up.
		float low = apex(1.5f) - ground;
		release(JUMP_X);
		d.waitFor(1);
		for (float x : new float[] {85, 100, 195, 210}) { // whip, double jump, pistol, high jump
			teleport(x, 2.7f);
			d.waitFor(10);
		}
		HeroUpgrades got = hero().getUpgrades();
		assertTrue(got.whip && got.doubleJump && got.pistol && got.highJump);
		// With both the whip and the pistol, the hero's weapon is the pistol.
		assertTrue(Device.field(hero(), "weapon") instanceof entities.hero.weapons.HeroPistol);
		press(JUMP_X);
		assertTrue(apex(1.5f) - ground > low + 0.5f);
		release(JUMP_X);
		// Upgrades picked up during the level are not in slot 1 while the level is still running.
		assertFalse(ProgressManager.getHeroUpgrades(1, ar).whip);
		teleport(165, 2.7f);
		// x 165 is the level's end. The loop allows up to 500 frames for the screen to leave this
		// level, after which the slot holds the upgrades.
		for (int i = 0; i < 500 && d.screen() == level; i++) d.frame();
		HeroUpgrades saved = ProgressManager.getHeroUpgrades(1, ar);
		assertTrue(saved.whip && saved.doubleJump && saved.pistol && saved.highJump);
	}

	@Test
	public void aTriggeredPowerBringerLandsAndLeavesUltimatePowerThatLiftsTheHero() throws Exception {
		open(1, Difficulty.Normal, NONE);
		teleport(130, 2.7f);
		d.waitFor(3);
		teleport(135.6f, 2.7f);
		// Standing at 130 sets off the power bringer, and 3 s later the hero moves to 135.6 to
		// collect what it leaves. The loop allows up to 2000 frames for the upgrade to arrive.
		for (int i = 0; i < 2000 && !hero().getUpgrades().ultimatePower; i++) d.frame();
		assertTrue(hero().getUpgrades().ultimatePower);
		float y = heroY();
		d.waitFor(8);
		// Ultimate power lifts the hero more than 2 units within 8 s.
		assertTrue(heroY() > y + 2);
	}

	// Hazards and enemies

	@Test
	public void everyHazardAndEnemyHurtsTheHero() throws Exception {
		// Easy starts with 6 health, so a single hit shows as health below 6 without killing the
		// hero.
		open(2, Difficulty.Easy, NONE);
		List<Entity> all = new ArrayList<Entity>();
		for (Class<? extends Entity> type : java.util.Arrays.asList(entities.enemies.Mine.class, entities.enemies.Spike.class,
				entities.enemies.Turret.class, entities.enemies.Guard.class, entities.enemies.Drone.class,
				entities.enemies.Bat.class, entities.enemies.Jelly.class, entities.enemies.Mover.class,
				entities.enemies.Flower.class, entities.enemies.SandWorm.class))
			all.addAll(entities(type));
		for (Entity e : all) {
			if (e instanceof entities.enemies.Drone && Device.field(e, "active").equals(false)) continue;
			if (e.getPosition().x > 220) continue; // the turret behind a wall, shooting up
			hero().restoreHealth();
			// the bat swoops and the worm rises on a hero under it; jellies are met where they float;
			// spores land wide
			boolean under = e instanceof entities.enemies.Bat || e instanceof entities.enemies.Jelly
					|| e instanceof entities.enemies.SandWorm;
			// A bat is met at its low point, not where it hangs.
			float x = e instanceof entities.enemies.Bat ? ((com.badlogic.gdx.math.Vector2) Device.field(e, "low")).x : e.getPosition().x;
			if (e instanceof entities.enemies.Flower) x -= 2.2f;
			// Other entities are approached from 2.5 units to their left, and a flower from 2.2 +
			// 2.5 = 4.7 units.
			teleport(x - (under ? 0 : 2.5f), 2.7f);
			// Allows up to 600 frames for the first damage.
			for (int i = 0; i < 600 && d.player().getHealth() == 6; i++) d.frame();
			assertTrue(e.getClass().getSimpleName(), d.player().getHealth() < 6);
			d.waitFor(1.1f);
		}
	}

	// World objects

	entities.blocks.FloatingPlatform platform(long id) {
		// Finds a platform by its saved id; the tests use 11, 12 and 16 of w9l3.
		for (entities.blocks.FloatingPlatform p : entities(entities.blocks.FloatingPlatform.class))
			if (p.getID() == id) return p;
		throw new AssertionError("no platform " + id);
	}

	@Test
	public void platformsMoveAndATriggerStartsItsPlatformAndTogglesItsBlock() throws Exception {
		open(3, Difficulty.Easy, NONE);
		// Platform 11 moves along a line and 16 on a circle. Their starting positions are compared
		// again after one second.
		float linear = platform(11).getPosition().x, circular = platform(16).getPosition().y;
		entities.blocks.ToggleBlock block = entities(entities.blocks.ToggleBlock.class).get(0);
		d.waitFor(1);
		float triggered = platform(12).getPosition().x; // at rest at the end of its first leg
		assertTrue(platform(11).getPosition().x != linear);
		assertTrue(platform(16).getPosition().y != circular);
		assertEquals(triggered, platform(12).getPosition().x, 0.001f);
		// Before its trigger, platform 12 has not moved and its ToggleBlock is inactive.
		assertEquals(false, Device.field(block, "active"));
		teleport(60, 2.7f);
		d.waitFor(3);
		assertTrue(Math.abs(platform(12).getPosition().x - triggered) > 1);
		// Walking into the trigger at x 60 moves platform 12 by more than a unit and activates the
		// block.
		assertEquals(true, Device.field(block, "active"));

		// with no wait at its ends a platform turns there at once
		int still = 0, longest = 0;
		for (int i = 0; i < 300; i++) {
			float x = platform(11).getPosition().x;
			d.frame();
			still = platform(11).getPosition().x == x ? still + 1 : 0;
			longest = Math.max(longest, still);
		}
		// Counts the longest run of frames in which platform 11's x is exactly the same. A run of
		// 20 frames or more means it paused at an end.
		assertTrue(longest + " frames at rest", longest < 20);
	}

	@Test
	public void blocksVanishUnderTheHeroAreMovedCarryItAndBreak() throws Exception {
		open(3, Difficulty.Easy, WHIP);
		teleport(80, 6.3f);
		d.waitFor(2.5f);
		// Standing on the vanishing platform at 80 makes it vanish, so within 2.5 s the hero has
		// fallen below 4.
		assertTrue(heroY() < 4);
		Entity vanished = entities(entities.blocks.VanishingPlatform.class).get(0);
		assertEquals("GONE", Device.field(vanished, "state").toString());
		// A vanished platform still saves its position, (80, 5), in the writer's vector form.
		assertEquals(xml.XMLUtils.serializeVector(new com.badlogic.gdx.math.Vector2(80, 5)), saved(vanished).get("position"));

		Entity movable = entities(entities.blocks.MovableBlock.class).get(0);
		float x = movable.getPosition().x;
		teleport(x - 1.5f, 2.7f);
		hold(RIGHT_X, 1);
		// Starting 1.5 units to the block's left, one second of walking right pushes it more than
		// half a unit.
		assertTrue(movable.getPosition().x > x + 0.5f);

		entities.blocks.ConveyorBelt belt = null, startsOff = null;
		// The belt left of x 200 runs from the start and the other starts off, as the first two
		// checks show.
		for (entities.blocks.ConveyorBelt b : entities(entities.blocks.ConveyorBelt.class))
			if (b.getPosition().x < 200) belt = b;
			else startsOff = b;
		assertTrue(carried(140));
		assertFalse(carried(225));
		belt.trigger();
		assertFalse(carried(140));
		belt.trigger();
		startsOff.trigger();
		assertTrue(carried(140));
		// Each trigger toggles a belt. The belt at 140 stops after one trigger and runs again
		// after a second, while the one at 225 runs after one.
		assertTrue(carried(225));

		for (Entity block : entities(entities.blocks.DestructibleBlock.class)) {
			boolean stone = Device.field(block, "type").toString().equals("Stone");
			lash(block.getPosition().x - 2.2f);
			assertEquals(!stone, block.isDead());
			lash(block.getPosition().x - 2.2f);
			// A stone block survives the first lash and breaks on the second. Other types break on
			// the first.
			assertTrue(block.isDead());
		}
	}

	/** Whether a belt at x carries a hero put on it. */
	boolean carried(float x) {
		teleport(x, 3.2f);
		d.waitFor(1);
		x = heroX();
		d.waitFor(1);
		// Height 3.2 puts the hero on the belt. The first second lets it settle, and during the
		// second it must move right by more than one unit.
		return heroX() > x + 1;
	}

	@Test
	public void acidAndLavaHurtAndQuicksandSwallows() throws Exception {
		open(3, Difficulty.Easy, NONE);
		// The two fluids that should hurt the hero.
		for (float x : new float[] {155, 170}) {
			hero().restoreHealth();
			teleport(x, 2.7f);
			d.waitFor(2);
			assertTrue("at " + x, d.player().getHealth() < 6);
		}
		hero().restoreHealth();
		teleport(185, 4.5f);
		d.waitFor(2);
		// Dropped into quicksand at 185 from height 4.5, the hero sinks below 3 within 2 s.
		assertTrue(heroY() < 3);
	}

	@Test
	public void lavasSurfaceIsAsWideAsTheLava() throws Exception {
		open(3, Difficulty.Easy, NONE);
		Entity lava = entities(entities.fluids.Lava.class).get(0);
		final float[] widest = {0};
		// The batch override only records the widest region drawn; nothing reaches the screen.
		lava.draw(new com.badlogic.gdx.graphics.g2d.SpriteBatch() {
			@Override
			public void draw(com.badlogic.gdx.graphics.g2d.TextureRegion region, float x, float y, float width, float height) {
				widest[0] = Math.max(widest[0], width);
			}
		}, 0);
		// The expected width is the visual width times 8, so lava 2 units wide must draw a surface
		// 16 wide.
		assertEquals(lava.getVisualSize().x * 8, widest[0], 0.1f);
	}

	@Test
	public void aNinePatchsCornersAreNotDrawnOverByItsEdges() throws Exception {
		open(3, Difficulty.Easy, NONE);
		// the patch of a 3 by 3 destructible block: 26 pixels with 9-pixel corners
		final utils.TiledNinePatch patch = new utils.TiledNinePatch(
				utils.TextureLoader.loadPacked("entities", "destructibleBlock2"), 9, 9, 26, 26);
		// The corner regions are read from the patch so that each recorded draw can be flagged as
		// a corner or not.
		final List<Object> corners = new ArrayList<Object>();
		for (String corner : new String[] {"topLeft", "topRight", "bottomLeft", "bottomRight"})
			corners.add(Device.field(patch, corner));
		final List<float[]> drawn = new ArrayList<float[]>(); // x, y, width, height, 1 for a corner
		patch.draw(new com.badlogic.gdx.graphics.g2d.SpriteBatch() {
			@Override
			public void draw(com.badlogic.gdx.graphics.g2d.TextureRegion region, float x, float y, float width, float height) {
				drawn.add(new float[] {x, y, width, height, corners.contains(region) ? 1 : 0});
			}
		}, new com.badlogic.gdx.math.Vector2(0, 0));
		for (int i = 0; i < drawn.size(); i++)
			for (int j = i + 1; j < drawn.size(); j++) {
				float[] a = drawn.get(i), b = drawn.get(j);
				boolean overlap = a[0] < b[0] + b[2] && b[0] < a[0] + a[2] && a[1] < b[1] + b[3] && b[1] < a[1] + a[3];
				// Checks every pair of draws and fails when a later draw's rectangle overlaps an
				// earlier corner. The comparisons are strict, so merely touching does not count: a
				// corner ending at x 9 and an edge starting at 9 do not overlap.
				assertFalse("draw " + j + " over corner " + i, a[4] == 1 && overlap);
			}
	}

	@Test
	public void aSignShowsItsTextWhileTheHeroTouchesIt() throws Exception {
		open(3, Difficulty.Easy, NONE);
		Sign sign = entities(Sign.class).get(0);
		physics.BeginEndContactHandler touch = (physics.BeginEndContactHandler) Device.field(sign, "touchCH");
		assertFalse(touch.isHitting());
		teleport(20, 2.7f);
		// The sign's touchCH handler turns to hitting once the hero stands at x 20.
		assertTrue(touch.isHitting());
	}

	@Test
	public void groupsSleepOutOfViewAndTheBackgroundIsBuilt() throws Exception {
		open(3, Difficulty.Easy, NONE);
		Entity block = entities(entities.blocks.DestructibleBlock.class).get(0);
		assertTrue(block.isHibernating());
		teleport(110, 2.7f);
		d.waitFor(0.5f);
		// The first destructible block sleeps while out of view and wakes within 0.5 s of the hero
		// arriving at x 110.
		assertFalse(block.isHibernating());

		Object bom = Device.field(level, "bom");
		d.waitFor(3);
		// The back and front object lists are searched, as strings, for each class name.
		String background = Device.field(bom, "objectsBack").toString() + Device.field(bom, "objectsFront");
		for (String part : new String[] {"Cloud", "Skyline", "Horizon", "SimpleBackgroundObject"})
			assertTrue(part, background.contains(part));
		// The camera has exactly one point of interest here.
		assertEquals(1, ((List<?>) Device.field(Device.field(level, "camera"), "poi")).size());
	}

	// Bosses

	@Test
	public void eachRicoAppearsWhenTriggeredAndEachBossBringsItsMusicAndAttacks() throws Exception {
		// what each throws (any one of its attacks; rico5 has none)
		String[] attacks = {"BounceBall", "GhostBat|DBAppear", "HomingMissile", "HomingMissile|BounceBall", ""};
		// i from 1 to 5 opens w9l4 to w9l8, each on Easy with the whip. attacks[i - 1] lists
		// entity class names separated by |, and any one of them counts.
		for (int i = 1; i <= 5; i++) {
			open(3 + i, Difficulty.Easy, WHIP);
			// rico5 only appears: it is no level's boss
			entities.enemies.rico.Boss boss = i < 5 ? (entities.enemies.rico.Boss) Device.field(level, "boss")
					: entities(entities.enemies.rico.Rico5.class).get(0);
			assertFalse(boss.isVisible());
			teleport(20, 2.7f);
			for (int f = 0; f < 1000 && !boss.isVisible(); f++) d.frame();
			// The boss stays hidden until the hero reaches x 20, then must be visible within 1000
			// frames.
			assertTrue("rico" + i, boss.isVisible());
			// An identity check: the music choice must be the very object in musicBoss, or in
			// musicLevel for rico5.
			assertTrue(level.getMusicChoice() == Device.field(level, i < 5 ? "musicBoss" : "musicLevel"));
			java.util.Set<String> seen = new java.util.HashSet<String>();
			// The empty name goes in first. For rico5, splitting "" gives [""], which is met at
			// once, so its loop ends immediately and the assertion passes.
			seen.add("");
			java.util.List<String> attack = java.util.Arrays.asList(attacks[i - 1].split("\\|"));
			for (int f = 0; f < 4000 && java.util.Collections.disjoint(seen, attack); f++) {
				// Health is refilled every frame so the hero lives long enough to see an attack.
				// The null checks cover frames in which there is no player or hero.
				if (d.player() != null && hero() != null) hero().restoreHealth();
				d.frame();
				for (Entity e : entities(Entity.class)) seen.add(e.getClass().getSimpleName());
			}
			assertFalse("rico" + i + " " + attacks[i - 1] + " " + seen, java.util.Collections.disjoint(seen, attack));
			d.finish();
			// The device is finished here and d is cleared, so the next round's open starts fresh
			// and tearDown does not finish this device again.
			d = null;
		}
	}

	@Test
	public void rico4RecoversFromAHitInFourSeconds() throws Exception {
		open(7, Difficulty.Easy, NONE);
		entities.enemies.rico.Rico4 boss = (entities.enemies.rico.Rico4) Device.field(level, "boss");
		teleport(20, 2.7f);
		for (int f = 0; f < 1000 && !boss.isVisible(); f++) d.frame();
		Field shield = boss.getClass().getDeclaredField("hasShield");
		shield.setAccessible(true);
		// The shield is switched off through reflection so that hurt(1) lands.
		shield.setBoolean(boss, false);
		boss.hurt(1);
		d.waitFor(1); // a level runs 1.25 s of its time in a second of frames
		// After one second the timer shows 4 - 1.25 = 2.75 s left.
		assertEquals(4 - 1.25f, ((utils.Timer) Device.field(boss, "hurtTimer")).time, 0.05f);
	}

	@Test
	public void aBossIsAsWideAsItSays() throws Exception {
		open(4, Difficulty.Easy, NONE);
		com.badlogic.gdx.math.Vector2 size = ((Entity) Device.field(level, "boss")).getVisualSize();
		assertEquals(1f, size.x, 0.001f);
		assertEquals(1.2f, size.y, 0.001f);
	}

	// Particles

	@Test
	public void effectsCollideWithGroundOnlyWithParticlePhysicsOnAndPreloadedOnesAreFoundByName() throws Exception {
		open(1, Difficulty.Normal, NONE);
		particles.ParticleManager pm = (particles.ParticleManager) Device.field(level, "pm");
		java.util.Map<?, ?> masters = (java.util.Map<?, ?>) Device.field(pm, "masters");
		int preloaded = masters.size();
		assertTrue(masters.containsKey("coin"));
		assertTrue(pm.add("coin", 5, 5, null, null) instanceof particles.MyParticleEffectBox2D);
		// Adding a preloaded effect by name gives a Box2D effect and adds no new master, so the
		// count stays at preloaded.
		assertEquals(preloaded, masters.size());
		d.finish();

		open(1, Difficulty.Normal, NONE);
		((settings.AndroidSettings) ar.getSettings()).saveAndroid(true, true, false);
		// A new GameScreen is made after the settings change so that its ParticleManager is built
		// with particle physics off.
		level = new GameScreen(1, 9, 1, ar);
		pm = (particles.ParticleManager) Device.field(level, "pm");
		// An exact class check: the effect must be a plain ParticleEffect, not the Box2D subclass.
		assertEquals(com.badlogic.gdx.graphics.g2d.ParticleEffect.class, pm.add("coin", 5, 5, null, null).getClass());
	}

	// Weapons

	@Test
	public void theWhipKillsWhatIsVulnerableWithinReachButNoInvincibleJelly() throws Exception {
		open(2, Difficulty.Easy, WHIP);
		for (Class<? extends Entity> type : java.util.Arrays.asList(entities.enemies.Turret.class,
				entities.enemies.Guard.class, entities.enemies.Drone.class, entities.enemies.Jelly.class,
				entities.enemies.Flower.class)) {
			Entity e = entities(type).get(0);
			// If the first jelly in the list is invincible, the second one is used instead.
			if (type == entities.enemies.Jelly.class && Device.field(e, "invincible").equals(true)) e = entities(type).get(1);
			for (int i = 0; i < 10 && !e.isDead(); i++) {
				hero().restoreHealth();
				// Up to 10 lashes from 1.3 units to the left, with health refilled before each.
				lash(e.getPosition().x - 1.3f);
			}
			assertTrue(type.getSimpleName(), e.isDead());
		}
		Entity bat = entities(entities.enemies.Bat.class).get(0);
		for (int i = 0; i < 8 && !bat.isDead(); i++) {
			hero().restoreHealth();
			lash(108.7f);
		}
		assertTrue("Bat", bat.isDead());
		Entity invincible = null;
		for (Entity jelly : entities(entities.enemies.Jelly.class))
			if (Device.field(jelly, "invincible").equals(true)) invincible = jelly;
		for (int i = 0; i < 4; i++) lash(invincible.getPosition().x - 1.3f);
		assertFalse(invincible.isDead());
	}

	@Test
	public void theWhipDoesNotReachThroughGround() throws Exception {
		open(2, Difficulty.Easy, WHIP);
		List<entities.enemies.Turret> turrets = entities(entities.enemies.Turret.class);
		Entity walled = turrets.get(turrets.get(0).getPosition().x > 200 ? 0 : 1); // behind a wall at 226
		// The walled turret stands at 227.5, so lashing from 225.3 puts the wall at 226 between
		// them.
		assertEquals(227.5f, walled.getPosition().x, 0.01f);
		for (int i = 0; i < 6; i++) lash(225.3f);
		assertFalse(walled.isDead());
	}

	@SuppressWarnings("unchecked")
	@Test
	public void aGuardDoesNotSeeTheHeroBehindCloserGround() throws Exception {
		open(2, Difficulty.Easy, NONE);
		Entity guard = entities(entities.enemies.Guard.class).get(0);
		com.badlogic.gdx.physics.box2d.RayCastCallback sight = (com.badlogic.gdx.physics.box2d.RayCastCallback) Device
				.field(guard, "rcb");
		// Any body of the map serves as the closer ground.
		Body ground = ((List<Body>) Device.field(Device.field(level, "map"), "bodies")).get(0);
		com.badlogic.gdx.math.Vector2 point = new com.badlogic.gdx.math.Vector2(), normal = point.cpy();
		// Box2D reports what a ray crosses in no set order: here the hero first, then closer ground
		sight.reportRayFixture(((Body) Device.field(hero(), "body")).getFixtureList().get(0), point, normal, 0.8f);
		sight.reportRayFixture(ground.getFixtureList().get(0), point, normal, 0.3f);
		// The ray reaches ground at fraction 0.3, before the hero at 0.8, so after both reports
		// sensingHero is null.
		assertEquals(null, Device.field(guard, "sensingHero"));
	}

	@Test
	public void pistolBulletsHurtEnemiesAndDieOnGround() throws Exception {
		open(2, Difficulty.Easy, PISTOL);
		Entity guard = entities(entities.enemies.Guard.class).get(0);
		for (int i = 0; i < 10 && !guard.isDead(); i++) {
			hero().restoreHealth();
			teleport(guard.getPosition().x - 5, 2.7f);
			// Each round shoots for half a second from 5 units to the guard's left, for up to 10
			// rounds.
			hold(SHOOT_X, 0.5f);
		}
		assertTrue(guard.isDead());
		teleport(230, 2.7f);
		hold(SHOOT_X, 0.1f);
		assertEquals(1, entities(entities.hero.weapons.HeroPistolBullet.class).size());
		d.waitFor(3);
		// At x 230 one short press fires one bullet. Within 3 s it hits ground and is removed.
		assertEquals(0, entities(entities.hero.weapons.HeroPistolBullet.class).size());
	}
}
