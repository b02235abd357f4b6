/*
 * Runs one playable level. The constructor parses the level file into the entity, background,
 * particle and spawnpoint managers and the map, then builds the Player, the HUD and an opening
 * curtain. Each frame, input() routes input either to the pause menu Stage or to the player.
 * update() advances the simulation while unpaused and decides the next screen: a post-game screen
 * after the level is won, or, after a death, a game-over screen or a freshly built GameScreen at
 * the current checkpoint. draw() renders the world layers back to front, then the HUD, curtain and
 * pause menu in screen space.
 */
package screens;

import background.BackgroundObjectManager;

import camera.Camera;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;

import curtains.ClosingCurtain;
import curtains.Curtain;
import curtains.FinalCurtain;
import curtains.OpeningCurtain;

import entities.EntityManager;
import entities.enemies.rico.Boss;
import entities.hero.Hero;
import entities.hero.HeroUpgrades;
import entities.hero.Spawnpoint;

import hud.HUD;

import java.util.Set;

import levels.AvailableCoinParser;
import levels.Difficulty;
import levels.FullLevelParser;
import levels.LevelList;

import map.Map;

import mapeditor.Mapeditor;

import music.MusicChoice;
import music.MusicManager;

import particles.ParticleManager;

import physics.Simulator;

import player.Player;
import player.SpawnpointManager;

import progress.LevelProgress;
import progress.ProgressManager;

import settings.IGamepadInput;

import utils.ActionResolver;
import utils.Constants;
import utils.Debug;
import utils.DrawUtils;
import utils.FontLoader;
import utils.InputUtils;
import utils.SB;
import utils.Screen;
import utils.TextureLoader;

public class GameScreen extends Screen {

	/**
	 * Returns the number of lives left depending on the difficulty
	 * 
	 * @param slot
	 *            Save slot
	 * @return Number of lives left
	 */
	private static int numLives(int slot, ActionResolver ar) {
		// Easy and Normal return -1, which update() never decrements and never treats as the last
		// life, so lives are unlimited. Hard starts at 5: each death passes livesLeft - 1 to the
		// respawned screen (5, 4, 3, 2, 1), and dying with 1 ends the game, so five deaths are
		// allowed.
		Difficulty difficulty = ProgressManager.getDifficulty(slot, ar);
		int lives = 1;
		switch (difficulty) {
		case Easy:
		case Normal:
			lives = -1;
			break;
		case Hard:
			lives = 5;
			break;
		default:
			lives = 1;
			break;
		}
		return lives;
	}

	/**
	 * Holds whichever pause, restart or exit Stage was built last; each recreate method disposes
	 * the previous one before replacing it.
	 */
	private Stage menu;
	private boolean paused = false;
	private final MusicChoice musicBoss = new MusicChoice("metaruka_boss.ogg",
			true);
	private final MusicChoice musicDead = new MusicChoice(true);
	private BackgroundObjectManager bom = new BackgroundObjectManager();
	private final Camera camera = new Camera();
	private EntityManager em = new EntityManager();
	private final BitmapFont rFont = FontLoader.load("04b03.ttf", 32);
	private SpawnpointManager spm = new SpawnpointManager();
	/**
	 * update() returns this value, which is normally the screen itself; menu button handlers
	 * replace it so that the switch happens on the next update, even while paused.
	 */
	private Screen screen = this;
	private Simulator simulator = new Simulator();
	private final MusicChoice musicLevel;
	private ParticleManager pm;

	private final int world;

	private final int level;

	private final int slot;

	/**
	 * Is true when entering through a public constructor and false after any death-respawn; it is
	 * saved into LevelProgress when the level is beaten.
	 */
	private final boolean perfect;

	/**
	 * A value of -1 means unlimited lives, and 1 means the next death leads to GameOverScreen.
	 */
	private final int livesLeft;

	private Map map;

	private Player player;

	/**
	 * Is taken from the entity manager after parsing, so it is null in levels without a boss.
	 */
	private final Boss boss;

	private HUD hud;

	private Curtain curtain;

	/**
	 * If directSpawnPosition is non-null, the hero appears there instead of at the spawnpoint, and
	 * the opening curtain is skipped.
	 */
	public GameScreen(final int slot, int world, int level,
			final Vector2 directSpawnPosition, ActionResolver ar) {
		this(slot, world, level, Debug.USE_CUSTOM_SPAWNPOINT ? Debug.CUSTOM_SPAWNPOINT
				: 0, true, numLives(slot, ar), ProgressManager
				.getCollectedCoins(slot, world, level, ar),
				directSpawnPosition, ar);
	}

	/**
	 * Initializes the level
	 * 
	 * @param slot
	 *            Save slot
	 * @param world
	 *            Current world
	 * @param level
	 *            Current level
	 */
	public GameScreen(final int slot, int world, int level, ActionResolver ar) {
		this(slot, world, level, Debug.USE_CUSTOM_SPAWNPOINT ? Debug.CUSTOM_SPAWNPOINT
				: 0, true, numLives(slot, ar), ProgressManager
				.getCollectedCoins(slot, world, level, ar), null, ar);
	}

	/**
	 * Shared by both entry points and by the respawn after death, which passes the checkpoint
	 * index, the remaining lives and the coins collected so far.
	 */
	private GameScreen(final int slot, int world, int level, int spawnpoint,
			boolean perfect, int livesLeft, Set<Long> collectedCoins,
			Vector2 directSpawnPosition, ActionResolver ar) {
		super(ar);
		// The track is picked by level parity: level 3 gives the "interlacing" track and level 2
		// the "again" track.
		this.musicLevel = new MusicChoice((level % 2 == 1) ? "bunnymajs_interlacing.ogg"
				: "bunnymajs_again.ogg", true);
		boolean particlePhysics = ar.getSettings().getParticlePhysics();
		this.pm = new ParticleManager(simulator, particlePhysics);
		this.world = world;
		this.level = level;
		this.slot = slot;
		this.perfect = perfect;
		this.livesLeft = livesLeft;
		AvailableCoinParser acp = new AvailableCoinParser(
				ar.createXMLReader());
		// The HeroLocator reads the `player` field at call time rather than capturing it, so it
		// relies on player having been assigned further down in this constructor.
		FullLevelParser lp = new FullLevelParser(em, bom, pm, spm, camera,
				collectedCoins, slot, new Boss.HeroLocator() {

					@Override
					public Vector2 locate() {
						return player.getHeroPosition();
					}

				}, new Spawnpoint.SpawnpointReached() {

					@Override
					public void reached(Spawnpoint sp, Hero hero) {
						// Effects, healing and the coin save happen only when spm.setCurrent
						// reports true for this spawnpoint.
						if (spm.setCurrent(sp)) {
							// Spawn particle effect
							pm.add("spawnpoint", sp.getPosition().x, sp
									.getPosition().y);
							MusicManager.playOmnipresentSound("spawnpoint.ogg",
									0.7f);
							hero.restoreHealth();
							player.saveCoins();
						}
					}

				}, simulator, ar);
		// Both parsers read the same level file: acp only counts the available coins passed to
		// Player, while lp builds the entities, background and map.
		acp.read(LevelList.getFilename(world, level));
		lp.read(LevelList.getFilename(world, level));
		map = lp.getMap(simulator);
		// The chosen checkpoint index may resolve to null, in which case the camera keeps its
		// default position.
		Spawnpoint checkpoint = spm.setCurrent(spawnpoint);
		if (checkpoint != null) {
			camera.setCenter(checkpoint.getSpawnPosition(), true);
		}
		// Buttons are 20 mm, capped at a quarter of the screen width; on an 800 px wide screen
		// where 20 mm is 250 px, the size is min(250, 200) = 200.
		float buttonSize = Math.min(ar.convertMMtoPixels(20),
				Gdx.graphics.getWidth() / 4);
		player = new Player(buttonSize, spm, world, level, slot, acp
				.getNumAvailableCoins(), collectedCoins, new Player.HeroSpawner() {

			@Override
			public Hero spawn(Vector2 position, boolean facingRight,
					boolean isFirst, boolean withJetpack, HeroUpgrades upgrades) {
				// Easy doubles hero health and turns off fall damage; every other difficulty uses
				// multiplier 1 with fall damage.
				Difficulty difficulty = ProgressManager.getDifficulty(slot, ar);
				int healthMultiplier = difficulty == Difficulty.Easy ? 2 : 1;
				boolean fallDamage = difficulty != Difficulty.Easy;
				// A direct spawn position overrides both the spawnpoint position and isFirst, so
				// even the first hero gets the non-first spawn effect and sound below.
				Hero hero = new Hero(directSpawnPosition != null ? directSpawnPosition
						: position, facingRight,
						directSpawnPosition != null ? false : isFirst,
						withJetpack, healthMultiplier, fallDamage, upgrades,
						em, pm, simulator);
				em.add(hero);
				if (!isFirst) {
					pm.add("spawnpoint", hero.getPosition().x, hero
							.getPosition().y);
					MusicManager.playOmnipresentSound("spawn.ogg", 1f);
				}
				return hero;
			}

		}, ar);
		boss = em.getBoss();
		// The HUD receives the possibly null boss.
		hud = new HUD(buttonSize, player, livesLeft, boss);
		// Bounds the camera to the whole map, from the top-left (0, height) to the bottom-right
		// (width, 0).
		camera
				.setRegion(new Vector2(0, map.getHeight()), new Vector2(map
						.getWidth(), 0));
		camera.resize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
		curtain = new OpeningCurtain(Gdx.graphics.getWidth(),
				Gdx.graphics.getHeight(), world, level, spawnpoint);
		if (directSpawnPosition != null) {
			curtain.skip();
		}
		ar.setupGamepad();
		System.gc();
	}

	/**
	 * Builds a button style from two nine-patch textures with 15 px borders; pressed text shifts 2
	 * px right and 2 px down.
	 */
	private TextButton.TextButtonStyle createTBStyle() {
		NinePatchDrawable normalPatch = new NinePatchDrawable(new NinePatch(
				TextureLoader.load("gui/button.9.png"), 15, 15, 15, 15));
		NinePatchDrawable clickedPatch = new NinePatchDrawable(new NinePatch(
				TextureLoader.load("gui/buttonClicked.9.png"), 15, 15, 15, 15));
		TextButton.TextButtonStyle tbs = new TextButton.TextButtonStyle(
				normalPatch, clickedPatch, normalPatch, null);
		tbs.font = FontLoader.load("04b03.ttf", scaleFontSize(32));
		tbs.fontColor = Color.WHITE;
		tbs.pressedOffsetX = 2;
		tbs.pressedOffsetY = -2;
		return tbs;
	}

	private void recreateRestartMenu() {
		// Every menu builds a new Stage sized to the current screen, and the one it replaces is
		// disposed. input() hands the newest `menu` to Gdx each frame.
		if (menu != null) menu.dispose();
		menu = new Stage(Gdx.graphics.getWidth(), Gdx.graphics.getHeight(),
				false);
		Table window = new Table();
		window.setFillParent(true);
		menu.addActor(window);
		TextButton.TextButtonStyle buttonStyle = createTBStyle();
		NinePatchDrawable bg = new NinePatchDrawable(new NinePatch(
				TextureLoader.load("gui/borderlessBackground.9.png"), 5, 5, 5,
				5));

		Label.LabelStyle labelStyle = new Label.LabelStyle(FontLoader.load(
				"04b03.ttf", scaleFontSize(48)), Color.WHITE);
		Label label = new Label("Restart level?", labelStyle);
		window.add(label).pad(6f).colspan(2);
		window.row();

		TextButton noButton = new TextButton("No", buttonStyle);
		noButton.addListener(new ClickListener() {

			@Override
			public void clicked(InputEvent event, float x, float y) {
				recreateMainMenu();
				MusicManager.playOmnipresentSound("select.ogg", 0.7f);
			}

		});
		window.add(noButton).width(getPercentageWidth(0.3f)).height(
				getPercentageHeight(0.15f)).pad(0, 0, 0,
				getPercentageWidth(0.1f));
		TextButton yesButton = new TextButton("Yes", buttonStyle);
		yesButton.addListener(new ClickListener() {

			@Override
			public void clicked(InputEvent event, float x, float y) {
				// Uses the public constructor, so a restart begins again at the default spawnpoint
				// with full lives and perfect set to true.
				screen = new GameScreen(slot, world, level, ar);
				MusicManager.playOmnipresentSound("select.ogg", 0.7f);
			}

		});
		window.add(yesButton).width(getPercentageWidth(0.3f)).height(
				getPercentageHeight(0.15f)).pad(0, getPercentageWidth(0.1f),
				0, 0);

		window.setBackground(bg);
	}

	private void recreateExitMenu() {
		if (menu != null) menu.dispose();
		menu = new Stage(Gdx.graphics.getWidth(), Gdx.graphics.getHeight(),
				false);
		Table window = new Table();
		window.setFillParent(true);
		menu.addActor(window);
		TextButton.TextButtonStyle buttonStyle = createTBStyle();
		NinePatchDrawable bg = new NinePatchDrawable(new NinePatch(
				TextureLoader.load("gui/borderlessBackground.9.png"), 5, 5, 5,
				5));

		Label.LabelStyle labelStyle = new Label.LabelStyle(FontLoader.load(
				"04b03.ttf", scaleFontSize(48)), Color.WHITE);
		Label label = new Label("Exit?", labelStyle);
		window.add(label).pad(6f).colspan(2);
		window.row();

		TextButton noButton = new TextButton("No", buttonStyle);
		noButton.addListener(new ClickListener() {

			@Override
			public void clicked(InputEvent event, float x, float y) {
				recreateMainMenu();
				MusicManager.playOmnipresentSound("select.ogg", 0.7f);
			}

		});
		window.add(noButton).width(getPercentageWidth(0.3f)).height(
				getPercentageHeight(0.15f)).pad(0, 0, 0,
				getPercentageWidth(0.1f));
		TextButton yesButton = new TextButton("Yes", buttonStyle);
		yesButton.addListener(new ClickListener() {

			@Override
			public void clicked(InputEvent event, float x, float y) {
				// The Bonus version exits to the bonus level selection; every other version exits
				// to PlayerScreen.
				if (ar.getVersion() == ActionResolver.Version.Bonus) {
					screen = new BonusLevelSelectScreen(ar, slot);
				} else {
					screen = new PlayerScreen(ar, slot);
				}
				MusicManager.playOmnipresentSound("select.ogg", 0.7f);
			}

		});
		window.add(yesButton).width(getPercentageWidth(0.3f)).height(
				getPercentageHeight(0.15f)).pad(0, getPercentageWidth(0.1f),
				0, 0);

		window.setBackground(bg);
	}

	/**
	 * Builds the top-level pause menu: Resume unpauses, Restart and Exit swap in their
	 * confirmation menus, and their No buttons return here.
	 */
	private void recreateMainMenu() {
		if (menu != null) menu.dispose();
		menu = new Stage(Gdx.graphics.getWidth(), Gdx.graphics.getHeight(),
				false);
		Table window = new Table();
		window.setFillParent(true);
		menu.addActor(window);
		TextButton.TextButtonStyle buttonStyle = createTBStyle();
		NinePatchDrawable bg = new NinePatchDrawable(new NinePatch(
				TextureLoader.load("gui/borderlessBackground.9.png"), 5, 5, 5,
				5));

		Label.LabelStyle labelStyle = new Label.LabelStyle(FontLoader.load(
				"04b03.ttf", scaleFontSize(48)), Color.WHITE);
		Label label = new Label("- Pause -", labelStyle);
		window.add(label).pad(6f).colspan(2);
		window.row();

		TextButton resume = new TextButton("Resume", buttonStyle);
		resume.addListener(new ClickListener() {

			@Override
			public void clicked(InputEvent event, float x, float y) {
				unpause();
				MusicManager.playOmnipresentSound("select.ogg", 0.7f);
			}

		});
		window.add(resume).width(getPercentageWidth(0.5f)).height(
				getPercentageHeight(0.15f)).pad(0, 0,
				getPercentageHeight(0.03f), 0);
		window.row();

		TextButton restart = new TextButton("Restart level", buttonStyle);
		restart.addListener(new ClickListener() {

			@Override
			public void clicked(InputEvent event, float x, float y) {
				recreateRestartMenu();
				MusicManager.playOmnipresentSound("select.ogg", 0.7f);
			}

		});
		window.add(restart).width(getPercentageWidth(0.5f)).height(
				getPercentageHeight(0.15f)).pad(0, 0,
				getPercentageHeight(0.03f), 0);
		window.row();

		TextButton exit = new TextButton("Exit", buttonStyle);
		exit.addListener(new ClickListener() {

			@Override
			public void clicked(InputEvent event, float x, float y) {
				recreateExitMenu();
				MusicManager.playOmnipresentSound("select.ogg", 0.7f);
			}

		});
		window.add(exit).width(getPercentageWidth(0.5f)).height(
				getPercentageHeight(0.15f)).pad(0, 0, 0, 0);

		window.setBackground(bg);
	}

	/**
	 * The menu is built only on the transition from unpaused to paused, so repeated calls while
	 * paused keep the current menu, for example an open confirmation dialog.
	 */
	private void pause() {
		if (!paused) {
			paused = true;
			recreateMainMenu();
		}
	}

	/**
	 * The menu Stage stays allocated; input() simply stops routing input to it once paused is
	 * false.
	 */
	private void unpause() {
		if (paused) {
			paused = false;
		}
	}

	@Override
	public MusicChoice getMusicChoice() {
		// Dying takes priority over a visible boss, and the boss track takes priority over the
		// level track.
		return player.isDying() ? musicDead : (boss != null && boss.isVisible()) ? musicBoss
				: musicLevel;

	}

	@Override
	public void draw(SpriteBatch sb, float dTime) {
		// Method tracing starts only when map.load reports true and the debug flag is set.
		if (map.load(sb) && Debug.METHOD_TRACE) {
			ar.startMethodTracing("rico");
		}
		Gdx.gl.glClearColor(69f / 255f, 76f / 255f, 166f / 255f, 1);
		sb.setProjectionMatrix(camera.getCombinedMatrix());
		bom.drawBack(sb, camera);
		map.drawBack(sb, camera);
		bom.drawFront(sb, camera);
		// Passing 0 as the time step while paused draws entities without advancing them.
		if (paused) {
			em.draw(sb, 0, camera);
		} else {
			em.draw(sb, dTime, camera);
		}
		map.drawFront(sb, camera);
		pm.draw(sb, camera);
		em.drawFront(sb, camera);
		// The batch is flushed before the simulator draws its debug shapes.
		if (Debug.DRAW_BOUNDINGBOXES) {
			sb.end();
			sb.begin();
			simulator.draw(camera);
		}
		// Everything after this point is drawn with the camera's default projection instead of the
		// world camera's combined matrix.
		sb.setProjectionMatrix(camera.getDefaultProjectionMatrix());
		if (!Debug.HIDE_HUD) {
			hud.draw(sb);
		}
		if (curtain != null) {
			curtain.draw(sb, camera);
		}
		if (Debug.SHOW_FPS) {
			DrawUtils.drawText(sb, rFont, SB.i()
					.add("FPS: ").add(Gdx.graphics.getFramesPerSecond()).get(),
					Gdx.graphics.getWidth() / 2 - 100,
					Gdx.graphics.getHeight() / 2 - 30, BitmapFont.HAlignment.CENTER);
		}
		// The batch is flushed before the Stage draws, since a Stage renders with its own batch.
		if (paused) {
			if (!Debug.SCREENSHOT_PAUSE && menu != null) {
				sb.end();
				sb.begin();
				menu.draw();
			}
		}

		if (Debug.TAKE_SCREENSHOT && Gdx.input.isKeyPressed(Keys.S)) {
			sb.end();
			sb.begin();
			DrawUtils.saveScreenshot("screen" + String.valueOf(dTime));
		}
	}

	@Override
	public Screen input() {
		// The input processor is reassigned every frame, so a newly built menu Stage receives
		// input from the next frame on.
		if (paused) {
			Gdx.input.setInputProcessor(menu);
		} else {
			Gdx.input.setInputProcessor(null);
		}
		if (!paused) {
			if (Debug.HIDE_MOUSE) {
				Gdx.input.setCursorCatched(true);
			}
			IGamepadInput gamepadInput = ar.getGamepadInput();
			// A touch or the gamepad's shoot input fast-forwards the current curtain.
			if (curtain != null
					&& (Gdx.input.isTouched() || gamepadInput.getShoot())) {
				curtain.skip();
			}
			boolean handled = player.handleInput(gamepadInput);
			// A true result from player.handleInput also pauses, as do Back, an Escape release and
			// the gamepad pause input.
			if (Gdx.input.isKeyPressed(Keys.BACK)
					|| InputUtils.isKeyReleased(Keys.ESCAPE) || handled
					|| gamepadInput.getPause()) {
				pause();
				if (Debug.METHOD_TRACE) {
					ar.stopMethodTracing();
				}
			}
		} else {
			Gdx.input.setCursorCatched(false);
			// While paused, Escape goes straight back to play whichever menu is showing; the other
			// ways back are the menu buttons.
			if (InputUtils.isKeyReleased(Keys.ESCAPE)) {
				unpause();
			}
		}
		// Opens the map editor at the camera position, converted from pixels to meters.
		if (Gdx.input.isKeyPressed(Keys.F2) && Debug.ALLOW_MAPEDITOR) {
			return new Mapeditor(slot, level, world, new Vector2(camera
					.getPosition().x / Constants.PIXEL_PER_METER, camera
					.getPosition().y / Constants.PIXEL_PER_METER), ar);
		}
		return this;
	}

	@Override
	public void cleanup() {
		// Entities, background and map are unloaded from the simulator before the simulator itself
		// is unloaded, and then each field is nulled.
		ar.bringDownGamepad();
		Gdx.input.setCursorCatched(false);
		em.unload(simulator);
		em = null;
		bom.unload(simulator);
		bom = null;
		map.unload(simulator);
		map = null;
		simulator.unload();
		simulator = null;
		pm.unload();
		pm = null;
		player.unload();
		player = null;
		spm.unload();
		spm = null;
		hud.unload();
		hud = null;
		if (menu != null) menu.dispose();
		curtain = null;
		screen = null;
		System.gc();
	}

	@Override
	public void onPause() {
		// Rebuilds the map's representation in the simulator and stops the music.
		map.recreateRepresentation_(simulator);
		MusicManager.stopMusic();
	}

	/**
	 * recreateMainMenu runs first so that a fresh menu exists even if the game was already paused,
	 * because pause() only builds a menu when it was not paused.
	 */
	@Override
	public void onResume() {
		hud.reload();
		em.onResume();
		recreateMainMenu();
		pause();
	}

	@Override
	public void resize(int width, int height) {
		camera.resize(width, height);
		// Resizing while paused always swaps in the top-level pause menu, which drops any open
		// confirmation dialog.
		if (paused) {
			recreateMainMenu();
		}
	}

	@Override
	public Screen update(float dTime) {
		// The frame time is capped at 1/30 s and then scaled by 1.25: 0.016 s becomes 0.02 s, and
		// a 0.1 s stall becomes about 0.0417 s.
		dTime = Math.min(dTime, 1f / 30f) * 1.25f;
		if (!paused) {
			camera.setCenter(player.getInterestingPosition(), false);
			bom.update(dTime);
			em.update(dTime, camera, simulator);
			pm.update(dTime, camera);
			simulator.update(dTime);
			camera.update(dTime, true);
			MusicManager.update(camera.getPosition(), camera.getSizeSI());
			// The player is frozen until the opening curtain finishes.
			if (curtain == null || curtain.isFinished()) {
				player.update(dTime);
			}
			if (player.beatLevel()) {
				// The closing curtain is created only once; later frames keep the same instance so
				// it can run to completion.
				if (!(curtain instanceof ClosingCurtain)) {
					curtain = new ClosingCurtain(Gdx.graphics.getWidth(),
							Gdx.graphics.getHeight());
				}
				if (curtain.isFinished()) {
					// Once the curtain ends, coins, level progress and hero upgrades are saved,
					// then the post-game screen is shown.
					player.saveCoins();
					Difficulty difficulty = ProgressManager.getDifficulty(slot,
							ar);
					ProgressManager.saveLevel(slot, new LevelProgress(world,
							level, difficulty, perfect, player
									.getPersistentlyCollectedCoins()), player
							.getHeroUpgrades(), ar);
					return new PostGameScreen(slot, world, level, ar);
				}
			} else if (player.isDead()) {
				if (!(curtain instanceof FinalCurtain)) {
					curtain = new FinalCurtain(Gdx.graphics.getWidth(),
							Gdx.graphics.getHeight());
				}
				if (curtain.isFinished()) {
					// With livesLeft at 1 the run ends; otherwise the level is rebuilt at the
					// current checkpoint index with perfect set to false, the coins collected so
					// far, and one life fewer, or still -1.
					if (livesLeft == 1) {
						return new GameOverScreen(slot, level, world, ar);
					} else {
						final int spawnIndex = spm.getCurrentNumber();
						final Set<Long> coins = player
								.getPersistentlyCollectedCoins();
						final int nextLives = livesLeft == -1 ? -1
								: livesLeft - 1;
						final int savedWorld = world;
						final int savedLevel = level;
						final int savedSlot = slot;
						return new LoadingScreen(new LoadingScreen.LoadCallback() {

							@Override
							public Screen load() {
								return new GameScreen(savedSlot, savedWorld,
										savedLevel, spawnIndex, false,
										nextLives, coins, null, ar);
							}

						}, false, ar);
					}
				}
			}
			if (player.isDying()) {
				MusicManager.stopMusic();
			}
			// The curtain is advanced only until it reports that it is finished.
			if (!curtain.isFinished()) {
				curtain.update(dTime);
			}
		}
		// While paused this still returns `screen`, which is how the restart and exit buttons take
		// effect.
		return screen;
	}

}
