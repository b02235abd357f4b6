/*
 * Drives the map editor inside a Device-hosted GameAndroid and checks what LevelWriter writes
 * against what FullLevelParser reads back, along with map growth, flood fills, texture release and
 * entity removal. setUp brings the app past the intro so the running game's ActionResolver can be
 * taken, and every save-and-read round trip uses that resolver's XML writer and reader. openEditor
 * swaps a Mapeditor straight into the game's screen field, skipping the menus. Each save goes to
 * its own temporary folder, and private fields and methods are reached through Device.field and
 * plain reflection.
 */
package mapeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import background.BackgroundObjectManager;

import camera.Camera;

import com.badlogic.gdx.math.Vector2;

import entities.Coin;
import entities.Entity;
import entities.EntityManager;
import entities.Sign;
import entities.blocks.ToggleBlock;
import entities.trigger.Connection;
import entities.trigger.Trigger;

import host.Device;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import levels.FullLevelParser;

import map.Map;
import map.Tile;

import mapeditor.modes.BlockMode;
import mapeditor.modes.WallpaperMode;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import particles.ParticleManager;

import physics.Simulator;

import player.SpawnpointManager;

import utils.ActionResolver;

import xml.IXMLReader;

/** The map editor inside the running app, and the writer and parser it rests on. */
@RunWith(RobolectricTestRunner.class)
public class EditorTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private Device d;
	private ActionResolver ar;
	private Simulator s;

	@Before
	public void setUp() {
		d = new Device();
		// One second moves past the loading screen to the intro, and the centre tap skips it, so
		// the game's fields, ar among them, are set before they are read.
		d.waitFor(1);
		d.tap(400, 240);
		ar = (ActionResolver) Device.field(d.app.getApplicationListener(), "ar");
		s = new Simulator();
	}

	@After
	public void tearDown() {
		// Destroys the activity after each test so the game's dispose runs.
		d.finish();
	}

	/** Writes a level as Ctrl+S does, into a temporary folder, and parses the written file. */
	private FullLevelParser saveAndRead(Map map, EntityManager em, Camera camera) throws Exception {
		// A new folder per call keeps one round trip's output out of the next; write(false,
		// folder, true) puts the file under folder/levels/, which is where the read looks.
		String folder = tmp.newFolder().getPath() + "/";
		new LevelWriter("w1l1.xml", map, em, camera, new BackgroundObjectManager(), ar.createXMLWriter())
				.write(false, folder, true);
		return read(folder + "levels/w1l1.xml");
	}

	private FullLevelParser read(String file) {
		// Each read gets new, empty managers, so every entity a test finds came from the parsed
		// file.
		FullLevelParser p = new FullLevelParser(new EntityManager(), new BackgroundObjectManager(),
				new ParticleManager(s, false), new SpawnpointManager(), new Camera(), new HashSet<Long>(), 1, null,
				null, s, ar);
		// The path is passed as Absolute because the file sits in a temporary folder outside the
		// app.
		ar.createXMLReader().read(file, IXMLReader.SourceType.Absolute, false, p);
		return p;
	}

	private static Map emptyMap(int width, int height, Simulator s) {
		Tile[][] tiles = new Tile[width][height];
		for (Tile[] column : tiles)
			for (int j = 0; j < height; j++) column[j] = new Tile(0, 1, 1, 0);
		return new Map(tiles, s);
	}

	@SuppressWarnings("unchecked")
	private static <E> List<E> entities(FullLevelParser p, Class<E> type) {
		List<E> found = new ArrayList<E>();
		// Reads the parser's private entity list and keeps those of the given type, so only
		// entities the parsed file made are counted.
		for (Entity e : (List<Entity>) Device.field(Device.field(p, "em"), "entities"))
			if (type.isInstance(e)) found.add(type.cast(e));
		return found;
	}

	/** Opens the editor on level 1 of world 1 in the running app and picks a mode by its key. */
	private Mapeditor openEditor(int modeKey) throws Exception {
		// Setting the listener's screen field directly skips the menus; the first frame lets the
		// editor run once, then a key down and up, a frame each, picks the mode bound to that key,
		// C for Coin or T for Tileset.
		Mapeditor editor = new Mapeditor(1, 1, 1, new Vector2(20, 5), ar);
		Field screen = d.app.getApplicationListener().getClass().getDeclaredField("screen");
		screen.setAccessible(true);
		screen.set(d.app.getApplicationListener(), editor);
		d.frame();
		d.key(modeKey, true);
		d.key(modeKey, false);
		return editor;
	}

	@Test
	public void theEditorPlacesACoinThatItsSavedLevelKeeps() throws Exception {
		Mapeditor editor = openEditor(KeyEvent.KEYCODE_C);
		assertEquals("Coin", Device.field(Device.field(editor, "activeMode"), "name"));
		// In Coin mode a tap at the screen centre places a coin there.
		d.tap(400, 240);

		FullLevelParser read = saveAndRead((Map) Device.field(editor, "map"), (EntityManager) Device.field(editor, "em"),
				(Camera) Device.field(editor, "camera"));
		List<Coin> coins = entities(read, Coin.class);
		// The counts check the whole saved level, so they depend on world 1 level 1's own content
		// as well as on the tapped coin.
		assertEquals(4, coins.size());
		assertEquals(48, ((Map) read.getMap(s)).getWidth());
	}

	@Test
	public void theWriterWritesWhatTheParserReads() throws Exception {
		Tile[][] tiles = new Tile[3][2];
		// Each tile gets its own combination of values; for example tiles[2][1] is Tile(1, 3, 4,
		// 2).
		for (int i = 0; i < 3; i++)
			for (int j = 0; j < 2; j++)
				tiles[i][j] = new Tile((i + j) % 2, i + 1, j + 3, i);
		EntityManager em = new EntityManager();
		Trigger trigger = new Trigger(7, new Vector2(1, 1), new Vector2(2, 2), s);
		ToggleBlock block = new ToggleBlock(8, new Vector2(2, 1), new Vector2(3, 1), false, s);
		// The Connection is added ahead of the two entities it links.
		em.add(new Connection(trigger, block, s));
		em.add(trigger);
		em.add(block);

		FullLevelParser read = saveAndRead(new Map(tiles, s), em, new Camera());
		Tile[][] back = read.getMap(s).tiles;
		assertEquals(3, back.length);
		for (int i = 0; i < 3; i++)
			for (int j = 0; j < 2; j++) {
				Tile t = back[i][j];
				// The four tile fields are joined into one string per tile, and the message is i
				// then j, so a failure names the tile that changed.
				assertEquals("" + i + j, "" + tiles[i][j].solid + tiles[i][j].tileset + tiles[i][j].colorset
						+ tiles[i][j].wallpaperTS, "" + t.solid + t.tileset + t.colorset + t.wallpaperTS);
			}
		ToggleBlock b = entities(read, ToggleBlock.class).get(0);
		assertEquals(8, b.getID());
		assertEquals(false, Device.field(b, "active"));
		Connection c = entities(read, Connection.class).get(0);
		assertNotNull(Device.field(c, "trigger"));
		// b is the parsed block, so this checks that the read Connection is linked to the block
		// that was read, not just that a Connection exists.
		assertEquals(b, Device.field(c, "triggerable"));
	}

	@Test
	public void rowsWithTrailingBlanksAreReadAtTheirTrimmedWidth() throws Exception {
		File level = tmp.newFile("w1l1.xml");
		// The first row of tiles, set and wallpaper ends in two blanks, so width 3 holds only if
		// they are trimmed; centre tile (1,1) reads solid 0 from 101 and wallpaper 2 from 020.
		java.nio.file.Files.write(level.toPath(), ("<level><tiles>111  \n101\n111</tiles>"
				+ "<set>414141  \n414141\n414141</set><wallpaper>000  \n020\n000</wallpaper></level>").getBytes("UTF-8"));
		Map map = (Map) read(level.getPath()).getMap(s);
		assertEquals(3, map.getWidth());
		assertEquals(0, map.getSolid_(1, 1));
		assertEquals(2, map.getWallpaperTS_(1, 1));
	}

	@Test
	public void aMapGrownInTheEditorIsDrawnWithItsNewTiles() {
		Map map = emptyMap(3, 2, s);
		map.resize_(40, 40, s);
		map.setWallpaper_(30, 30, 1, s);
		map.load(new com.badlogic.gdx.graphics.g2d.SpriteBatch());
	}

	@Test
	public void fillsSpreadOverALargeMap() throws Exception {
		Map map = emptyMap(300, 300, s);
		WallpaperMode wallpaper = new WallpaperMode("Wallpaper", 0, new EntityManager(), s, map);
		// floodfill is private and reached by reflection, and wallpaperTS is forced to 2 so the
		// value the wallpaper fill writes is known.
		Field ts = WallpaperMode.class.getDeclaredField("wallpaperTS");
		ts.setAccessible(true);
		ts.set(wallpaper, 2);
		for (Object mode : new Object[] {wallpaper, new BlockMode("Block", 0, new EntityManager(), s, map)}) {
			java.lang.reflect.Method fill = mode.getClass().getDeclaredMethod("floodfill", float.class, float.class);
			fill.setAccessible(true);
			fill.invoke(mode, 150.5f, 150.5f);
		}
		// Both fills start at the centre, 150.5,150.5, and the asserts look at far corners of the
		// 300x300 map of 90,000 tiles, so each fill must cover the whole blank area.
		assertEquals(2, map.getWallpaperTS_(299, 299));
		assertEquals(1, map.getSolid_(0, 299));
	}

	@Test
	public void theTilesetSwatchFreesTheTextureOfTheFrameBefore() throws Exception {
		Mapeditor editor = openEditor(KeyEvent.KEYCODE_T);
		assertEquals("Tileset", Device.field(Device.field(editor, "activeMode"), "name"));
		int textures = Device.liveTextures;
		// Half a second is 31 frames (0.5/0.016 rounds to 31); if every frame's swatch texture
		// were kept the count would rise by about that many, but only one more is allowed.
		d.waitFor(0.5f);
		assertTrue(Device.liveTextures + " > " + textures, Device.liveTextures <= textures + 1);
	}

	@Test
	public void entitiesRemovedInTheEditorAreNoLongerDrawnAndEqualDepthsCompareEqual() {
		EntityManager em = new EntityManager();
		Sign sign = new Sign(new Vector2(5, 5), "Hi", s);
		em.add(sign);
		// Removing the sign at its own position must also take it out of frontDrawnEntities.
		em.destroyAt_(new Vector2(5, 5), s);
		assertEquals(0, ((List<?>) Device.field(em, "frontDrawnEntities")).size());

		@SuppressWarnings("unchecked")
		java.util.Comparator<Entity> byZ = (java.util.Comparator<Entity>) Device.field(em, "comp");
		assertEquals(0, byZ.compare(sign, new Sign(new Vector2(9, 5), "Ho", s)));
		@SuppressWarnings("unchecked")
		java.util.Comparator<Object> byDepth = (java.util.Comparator<Object>) Device.field(new BackgroundObjectManager(), "comp");
		assertEquals(0, byDepth.compare(new background.SimpleBackgroundObject(new Vector2(1, 1), 1),
				new background.SimpleBackgroundObject(new Vector2(2, 1), 2)));
	}
}
