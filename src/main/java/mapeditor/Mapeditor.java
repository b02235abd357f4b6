/*
 * Runs an interactive level editor screen. The constructor loads the level for a world and level
 * number, falling back to a blank 100×100 map if loading throws. It then centres the camera and
 * registers the editing modes. Each frame, `input` forwards mouse presses and clicks to the active
 * mode and switches levels on period or comma. It also saves on Ctrl+S, deletes with D, pans or
 * shifts the whole level with the arrows, and picks modes by key. `update` only advances the
 * camera and background objects. `draw` renders the world layers, then the active mode's overlay
 * in screen coordinates.
 */
package mapeditor;

import background.BackgroundObjectManager;

import camera.Camera;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Buttons;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;

import entities.EntityManager;
import entities.hero.Spawnpoint;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

import levels.FullLevelParser;
import levels.LevelList;

import map.Map;
import map.Tile;

import mapeditor.modes.AcidMode;
import mapeditor.modes.BGMode;
import mapeditor.modes.BatMode;
import mapeditor.modes.BlockMode;
import mapeditor.modes.CloudStripMode;
import mapeditor.modes.CoinMode;
import mapeditor.modes.ConnectionMode;
import mapeditor.modes.ConveyorBeltMode;
import mapeditor.modes.DestructibleBlockMode;
import mapeditor.modes.DroneMode;
import mapeditor.modes.FPMode;
import mapeditor.modes.FlowerMode;
import mapeditor.modes.GoalMode;
import mapeditor.modes.GuardMode;
import mapeditor.modes.HibernationGroupMode;
import mapeditor.modes.JellyMode;
import mapeditor.modes.JetpackMode;
import mapeditor.modes.JetpackRemoverMode;
import mapeditor.modes.LavaMode;
import mapeditor.modes.MineMode;
import mapeditor.modes.Mode;
import mapeditor.modes.MovableBlockMode;
import mapeditor.modes.MoverMode;
import mapeditor.modes.POIMode;
import mapeditor.modes.QuickSandMode;
import mapeditor.modes.SandWormMode;
import mapeditor.modes.SignMode;
import mapeditor.modes.SkylineMode;
import mapeditor.modes.SpawnMode;
import mapeditor.modes.SpawnPointMode;
import mapeditor.modes.SpikeMode;
import mapeditor.modes.TSMode;
import mapeditor.modes.ToggleBlockMode;
import mapeditor.modes.TriggerMode;
import mapeditor.modes.TurretMode;
import mapeditor.modes.VanishingPlatformMode;
import mapeditor.modes.WallpaperMode;
import mapeditor.modes.WaterMode;

import music.MusicChoice;

import particles.ParticleManager;

import physics.Simulator;

import player.SpawnpointManager;

import utils.ActionResolver;
import utils.Debug;
import utils.DrawUtils;
import utils.InputUtils;
import utils.Screen;

public class Mapeditor extends Screen {
	/**
	 * Records that the left button was down on an earlier frame, so releasing it triggers exactly
	 * one `handleClick`.
	 */
	private boolean mPressed = false;

	private final Simulator simulator = new Simulator();
	private final EntityManager em = new EntityManager();
	private final BackgroundObjectManager bom = new BackgroundObjectManager();
	private final SpawnpointManager spm = new SpawnpointManager();
	private final ParticleManager pm = new ParticleManager(simulator, false);
	private final Camera camera = new Camera();

	/**
	 * Order matters: the selection loop in `input` assigns every matching mode in turn, so the
	 * last match in this list wins when modes share a key.
	 */
	private final List<Mode> modes = new LinkedList<>();
	private Mode activeMode = null;

	private final MusicChoice mc = new MusicChoice(false);

	private final int level;
	private final int world;
	private final int slot;

	private Map map;

	public Mapeditor(int slot, int level, int world, Vector2 position, ActionResolver ar) {
		super(ar);

		this.level = level;
		this.world = world;
		this.slot = slot;

		FullLevelParser lp = new FullLevelParser(em, bom, pm, spm, camera, new HashSet<>(), slot, null, null, simulator, ar);
		// `read` wraps any load failure in a `RuntimeException`, which lands in the fallback
		// below.
		try {
			lp.read(LevelList.getFilename(world, level));
			map = lp.getMap(simulator);
		} catch (RuntimeException e) {
			// Fallback grid: every cell is not solid, with tileset 1, colorset 1 and wallpaper 0.
			Tile[][] tiles = new Tile[100][100];

			for (int i = 0; i < 100; i++) {
				for (int j = 0; j < 100; j++) {
					tiles[i][j] = new Tile(0, 1, 1, 0);
				}
			}
			map = new Map(tiles, simulator);
		}

		// The camera region spans the map from its top-left corner (0, height) to its bottom-right
		// corner (width, 0).
		camera.setRegion(new Vector2(0, map.getHeight()), new Vector2(map.getWidth(), 0));
		camera.resize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());

		// Without a given position, the camera starts at the first spawnpoint the parser
		// registered, or at the origin if there is none.
		if (position == null) {
			Spawnpoint sp = spm.getFirst();
			if (sp != null) {
				camera.setCenter(sp.getPosition(), true);
			} else {
				camera.setCenter(new Vector2(), true);
			}
		} else {
			camera.setCenter(position, true);
		}

		modes.add(new SpawnMode("Spawn", Keys.W, false, slot, world, level, ar, em, map, bom, simulator));
		modes.add(new BlockMode("Block", Keys.B, em, simulator, map));
		modes.add(new FPMode("Floating Platform", Keys.L, em, simulator));
		modes.add(new BGMode("BG", Keys.G, em, simulator, bom, map));
		modes.add(new SpawnPointMode("SP", Keys.S, em, simulator));
		modes.add(new CoinMode("Coin", Keys.C, em, simulator));
		modes.add(new GoalMode("Goal", Keys.O, em, simulator));
		modes.add(new MineMode("Mine", Keys.M, em, simulator));

		modes.add(new AcidMode("Acid", Keys.A, em, simulator));
		modes.add(new LavaMode("Lava", Keys.L, true, em, simulator));
		modes.add(new WaterMode("Water", Keys.W, true, em, simulator));
		modes.add(new QuickSandMode("QuickSand", Keys.Q, false, em, simulator));

		modes.add(new MoverMode("Mover", Keys.V, em, simulator));
		modes.add(new TurretMode("Turret", Keys.U, em, simulator));
		modes.add(new TSMode("Tileset", Keys.T, em, simulator, map));
		modes.add(new WallpaperMode("Wallpaper", Keys.P, em, simulator, map));

		modes.add(new CloudStripMode("CloudStrip", Keys.C, true, em, simulator, bom, map));
		modes.add(new SkylineMode("Skyline", Keys.S, true, em, simulator, bom, map));
		modes.add(new SpikeMode("Spike", Keys.K, em, simulator));

		modes.add(new DroneMode("Drone", Keys.R, em, simulator));
		modes.add(new GuardMode("Guard", Keys.U, true, em, simulator));
		modes.add(new SandWormMode("SandWorm", Keys.A, true, em, simulator));
		modes.add(new BatMode("Bat", Keys.B, true, em, simulator));
		modes.add(new MovableBlockMode("MovableBlock", Keys.M, true, em, simulator));
		modes.add(new DestructibleBlockMode("DestructibleBlock", Keys.E, false, em, simulator));

		modes.add(new JetpackMode("Jetpack", Keys.J, em, simulator));
		modes.add(new JetpackRemoverMode("JetpackRemover", Keys.J, true, em, simulator));

		modes.add(new TriggerMode("Trigger", Keys.T, true, em, simulator));
		modes.add(new ConnectionMode("Connection", Keys.O, true, em, simulator));
		modes.add(new SignMode("Sign", Keys.I, em, simulator));
		modes.add(new ToggleBlockMode("ToggleBlock", Keys.G, true, em, simulator));
		modes.add(new VanishingPlatformMode("VanishingPlatform", Keys.V, true, em, simulator));

		modes.add(new POIMode("POI", Keys.P, true, em, simulator));
		modes.add(new HibernationGroupMode("HibernationGroup", Keys.H, em, simulator));
		modes.add(new JellyMode("Jelly", Keys.Y, false, em, simulator));
		modes.add(new ConveyorBeltMode("ConveyorBelt", Keys.Y, true, em, simulator));
		modes.add(new FlowerMode("Flower", Keys.F, true, em, simulator));

		// The first registered mode, Spawn, is active at start.
		activeMode = modes.get(0);
	}

	@Override
	public Screen update(float dTime) {
		// The simulator and entities are not stepped, so the level stays frozen while it is
		// edited.
		camera.update(dTime, false);
		bom.update(dTime);
		return this;
	}

	@Override
	public void draw(SpriteBatch sb, float dTime) {
		map.load(sb);

		Gdx.gl.glClearColor(0.27058823529f, 0.29803921568f, 0.65098039215f, 1);

		// Layers are drawn back to front: background back, map back, background front, entities,
		// map front, entity fronts, spawnpoints, then the camera's own drawing.
		sb.setProjectionMatrix(camera.getCombinedMatrix());
		bom.drawBack(sb, camera);
		map.drawBack(sb, camera);
		bom.drawFront(sb, camera);
		em.draw(sb, dTime, camera);
		map.drawFront(sb, camera);
		em.drawFront(sb, camera);
		spm.draw(sb, camera);
		camera.draw(sb);

		// The caller must have begun the batch. Ending and restarting it flushes the world-space
		// drawing before the projection changes.
		sb.end();
		sb.begin();

		// The projection of a fresh camera sized to the window puts (0,0) at the screen centre and
		// uses pixel units, so the mode overlay ignores the world camera.
		OrthographicCamera tmp = new OrthographicCamera(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
		sb.setProjectionMatrix(tmp.projection);

		if (activeMode != null) {
			activeMode.draw(sb, camera);
		}
	}

	@Override
	public Screen input() {
		// Keeps the cursor free and visible so the mouse can point at world positions.
		Gdx.input.setCursorCatched(false);

		if (activeMode != null) {
			activeMode.handleKeys(camera);
		}

		Screen next;
		// `handlePress` runs on every frame the button is held. `handleClick` runs once on the
		// frame after release.
		if (Gdx.input.isButtonPressed(Buttons.LEFT)) {
			mPressed = true;

			if (activeMode != null) {
				activeMode.handlePress(camera);
			}
		} else if (!Gdx.input.isButtonPressed(Buttons.LEFT) && mPressed) {
			next = null;

			if (activeMode != null) {
				next = activeMode.handleClick(camera);
			}
			// If the click yields another screen, it is returned at once and `mPressed` is left
			// set. Otherwise the press is cleared.
			if (next != null) {
				return next;
			} else {
				mPressed = false;
			}
		}

		if (InputUtils.isKeyReleased(Keys.PERIOD)) {
			// Levels wrap within 1 to 8. For example, world 2 level 8 goes to world 3 level 1, and
			// comma at world 2 level 1 goes to world 1 level 8. A new editor reloads that level,
			// or a blank map if loading fails.
			int nextL = level == 8 ? 1 : level + 1;
			int nextW = level == 8 ? world + 1 : world;

			next = new Mapeditor(slot, nextL, nextW, null, ar);
		} else if (InputUtils.isKeyReleased(Keys.COMMA)) {
			int nextL = level == 1 ? 8 : level - 1;
			int nextW = level == 1 ? world - 1 : world;

			next = new Mapeditor(slot, nextL, nextW, null, ar);
		} else {
			next = this;

			// The actions below use `isKeyPressed`, not a release test, so they repeat on every
			// frame the keys are held. Ctrl+S saves each frame, and D keeps deleting whatever lies
			// under the mouse.
			if (Debug.TAKE_SCREENSHOT && Gdx.input.isKeyPressed(Keys.SPACE)) {
				DrawUtils.saveScreenshot("screen_w" + String.valueOf(world) + "_l" + String.valueOf(level));
			} else if (Gdx.input.isKeyPressed(Keys.S) && Gdx.input.isKeyPressed(Keys.CONTROL_LEFT)) {
				// Saves unencrypted to an absolute assets path. While it fires, no deletion,
				// movement or mode selection happens that frame.
				new LevelWriter(LevelList.getFilename(world, level), map, em, camera, bom, ar.createXMLWriter()).write(false, "/Users/dev/Projects/Game/GameAndroid/assets/", true);
			} else {
				if (Gdx.input.isKeyPressed(Keys.D)) {
					// Shift+D removes background objects at the mouse position. Plain D removes
					// entities there.
					if (Gdx.input.isKeyPressed(Keys.SHIFT_LEFT)) {
						Vector2 position = Mode.getMousePositionInWorldCoords(camera, false);
						bom.destroyAt_(position);
					} else {
						Vector2 position = Mode.getMousePositionInWorldCoords(camera, false);
						em.destroyAt_(position, simulator);
					}
				}

				if (Gdx.input.isKeyPressed(Keys.UP)) {
					// Shift+arrow shifts the map, the entities and the background objects together
					// by one unit per frame so they stay aligned. A plain arrow pans the camera
					// 1.1 units per frame.
					if (Gdx.input.isKeyPressed(Keys.SHIFT_LEFT)) {
						map.moveUp_(simulator);
						em.move_(0, 1);
						bom.move_(0, 1);
					} else {
						camera.move(0, 1.1f);
					}
				}

				if (Gdx.input.isKeyPressed(Keys.DOWN)) {
					if (Gdx.input.isKeyPressed(Keys.SHIFT_LEFT)) {
						map.moveDown_(simulator);
						em.move_(0, -1);
						bom.move_(0, -1);
					} else {
						camera.move(0, -1.1f);
					}
				}

				if (Gdx.input.isKeyPressed(Keys.LEFT)) {
					if (Gdx.input.isKeyPressed(Keys.SHIFT_LEFT)) {
						map.moveLeft_(simulator);
						em.move_(-1, 0);
						bom.move_(-1, 0);
					} else {
						camera.move(-1.1f, 0);
					}
				}

				if (Gdx.input.isKeyPressed(Keys.RIGHT)) {
					if (Gdx.input.isKeyPressed(Keys.SHIFT_LEFT)) {
						map.moveRight_(simulator);
						em.move_(1, 0);
						bom.move_(1, 0);
					} else {
						camera.move(1.1f, 0);
					}
				}

				for (Mode m : modes) {
					// A mode matches when its key is down and it either needs no Shift or Shift is
					// held. So a Shift mode can only win when Shift is down, and then it beats an
					// earlier shiftless mode on the same key.
					if (Gdx.input.isKeyPressed(m.getKey()) && (!m.requiresShift() || Gdx.input.isKeyPressed(Keys.SHIFT_LEFT))) {
						activeMode = m;
					}
				}
			}
		}

		// `this` unless a period or comma press built a new editor.
		return next;
	}

	@Override
	public void resize(int width, int height) {
		camera.resize(width, height);
	}

	@Override
	public void onPause() {

	}

	@Override
	public void onResume() {

	}

	@Override
	public MusicChoice getMusicChoice() {
		return mc;
	}
}
