/*
 * Turns a level document into a live level. Each entity element name gets a handler that parses
 * its attributes into an entity and hands it to the entity manager. Background element names feed
 * the background manager, and poi and hibernationGroup elements go to the camera and the entity
 * manager. Entities that fire or receive triggers are also indexed by ID, so later connection
 * elements and a boss lookup can find them. The tiles, set and wallpaper text blocks fill a tile
 * grid that getMap wraps in a Map once parsing is done.
 */
package levels;

import background.BackgroundObjectManager;
import background.CloudStrip;
import background.Horizon;
import background.SimpleBackgroundObject;
import background.Skyline;

import camera.Camera;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;

import entities.Coin;
import entities.Entity;
import entities.EntityManager;
import entities.Goal;
import entities.PowerBringer;
import entities.Sign;
import entities.blocks.ConveyorBelt;
import entities.blocks.DestructibleBlock;
import entities.blocks.FloatingPlatform;
import entities.blocks.MovableBlock;
import entities.blocks.ToggleBlock;
import entities.blocks.VanishingPlatform;
import entities.enemies.Bat;
import entities.enemies.Drone;
import entities.enemies.Flower;
import entities.enemies.FlowerSpore;
import entities.enemies.Guard;
import entities.enemies.GuardBullet;
import entities.enemies.Jelly;
import entities.enemies.Mine;
import entities.enemies.Mover;
import entities.enemies.SandWorm;
import entities.enemies.Spike;
import entities.enemies.Turret;
import entities.enemies.TurretBullet;
import entities.enemies.rico.Boss;
import entities.enemies.rico.BounceBall;
import entities.enemies.rico.DBAppear;
import entities.enemies.rico.GhostBat;
import entities.enemies.rico.HomingMissile;
import entities.enemies.rico.Rico1;
import entities.enemies.rico.Rico2;
import entities.enemies.rico.Rico3;
import entities.enemies.rico.Rico4;
import entities.enemies.rico.Rico5;
import entities.fluids.Acid;
import entities.fluids.Lava;
import entities.fluids.QuickSand;
import entities.fluids.Water;
import entities.hero.Spawnpoint;
import entities.hero.Upgrade;
import entities.jetpack.Jetpack;
import entities.jetpack.JetpackRemover;
import entities.trigger.Connection;
import entities.trigger.ITrigger;
import entities.trigger.ITriggerable;
import entities.trigger.Trigger;

import java.util.HashMap;
import java.util.Set;

import map.Map;
import map.Tile;

import particles.ParticleManager;

import physics.Simulator;

import player.SpawnpointManager;

import progress.ProgressManager;

import utils.ActionResolver;

import xml.IAttributesWrapper;
import xml.XMLUtils;

public class FullLevelParser extends LevelParser {

	/**
	 * These maps index entities by their getID value as addEntity sees them. A later entity with
	 * the same ID replaces the earlier one, and an entity that implements both interfaces lands in
	 * both maps.
	 */
	private final HashMap<Long, ITrigger> triggerMap = new HashMap<>();
	private final HashMap<Long, ITriggerable> triggerableMap = new HashMap<>();

	/**
	 * The grid is indexed tiles[x][y], with y counting up from the bottom row of the text.
	 * startDocument resets it and the tiles element rebuilds it; the set and wallpaper elements
	 * also overwrite width and height with the size of their own text.
	 */
	private int width;
	private int height;
	private Tile[][] tiles;

	/**
	 * There is one running instance per fluid type. Each element of that type is parsed with the
	 * current instance, and the result becomes the new instance, so several elements of the same
	 * fluid build on one another.
	 */
	private Acid masterAcid = null;
	private Water masterWater = null;
	private QuickSand masterQuicksand = null;
	private Lava masterLava = null;

	private final Camera camera;
	private final EntityManager em;

	public FullLevelParser(final EntityManager em,
			final BackgroundObjectManager bom, final ParticleManager pm,
			final SpawnpointManager spm, final Camera camera,
			final Set<Long> collectedCoins, final int slot,
			final Boss.HeroLocator hl,
			final Spawnpoint.SpawnpointReached spr, final Simulator s,
			final ActionResolver ar) {
		// The simulator goes to the superclass together with a reader created by the action
		// resolver; each handler below uses the Simulator argument s it is called with.
		super(s, ar.createXMLReader());
		this.camera = camera;
		this.em = em;
		
		// Each add call pairs an element name with a handler. Most handlers go through addEntity,
		// so triggers and triggerables are indexed before the entity reaches the manager.
		add("mine", new EntityParser() {

			@Override
			public void parse(final IAttributesWrapper atts, final Simulator s) {
				addEntity(em, Mine.parse(atts, pm, s));
			}
		});
		add("turret", new EntityParser() {

			@Override
			public void parse(final IAttributesWrapper atts, final Simulator s) {
				// Bullets from this spawner go through em.addDeferred instead of addEntity, so
				// they are never entered in the trigger maps.
				addEntity(em, Turret.parse(atts, new Turret.TurretBulletSpawner() {

					@Override
					public void spawn(final float x, final float y,
							final Turret.Direction direction) {
						em.addDeferred(new TurretBullet(new Vector2(x, y),
								direction, pm, s));
					}
				}, pm, s));
			}
		});
		add("jetpack", new EntityParser() {

			@Override
			public void parse(final IAttributesWrapper atts, final Simulator s) {
				addEntity(em, Jetpack.parse(atts, pm, s));
			}
		});
		add("jetpackRemover", new EntityParser() {

			@Override
			public void parse(final IAttributesWrapper atts, final Simulator s) {
				addEntity(em, JetpackRemover.parse(atts, s));
			}
		});
		add("jelly", new EntityParser() {

			@Override
			public void parse(final IAttributesWrapper atts, final Simulator s) {
				addEntity(em, Jelly.parse(atts, pm, s));
			}
		});
		add("sandWorm", new EntityParser() {

			@Override
			public void parse(final IAttributesWrapper atts, final Simulator s) {
				addEntity(
						em,
						SandWorm.parse(atts,
								new SandWorm.SandWormPartSpawner() {

									@Override
									public SandWorm.SandWormPart spawn(final SandWorm sw,
											final Vector2 position,
											final int numLeft,
											final SandWorm.SandWormPartSpawner swps,
											final Body toFollow) {
										// Each part is built as an inner instance of the worm sw,
										// added through addDeferred, and returned to the worm code
										// that asked for it, along with numLeft and the spawner
										// swps.
										final SandWorm.SandWormPart swp = sw.new SandWormPart(
												position, toFollow, numLeft,
												swps, s);
										em.addDeferred(swp);
										return swp;
									}
								}, hl, pm, s));
			}
		});
		add("spike", new EntityParser() {

			@Override
			public void parse(final IAttributesWrapper atts, final Simulator s) {
				addEntity(em, Spike.parse(atts, pm, s));
			}
		});
		add("mover", new EntityParser() {

			@Override
			public void parse(final IAttributesWrapper atts, final Simulator s) {
				addEntity(em, Mover.parse(atts, s));
			}
		});
		add("floatingPlatform", new EntityParser() {

			@Override
			public void parse(final IAttributesWrapper atts, final Simulator s) {
				addEntity(em, FloatingPlatform.parse(atts, pm, s));
			}
		});
		add("acid", new EntityParser() {

			@Override
			public void parse(final IAttributesWrapper atts, final Simulator s) {
				// The previous acid instance, or null for the first acid element, goes into
				// Acid.parse, and whatever comes back is stored and added; lava, water and
				// quicksand below follow the same pattern.
				masterAcid = Acid.parse(masterAcid, atts, pm, s);
				addEntity(em, masterAcid);
			}
		});
		add("lava", new EntityParser() {

			@Override
			public void parse(final IAttributesWrapper atts, final Simulator s) {
				masterLava = Lava.parse(masterLava, atts, pm, s);
				addEntity(em, masterLava);
			}
		});
		add("water", new EntityParser() {

			@Override
			public void parse(final IAttributesWrapper atts, final Simulator s) {
				masterWater = Water.parse(masterWater, atts, pm, s);
				addEntity(em, masterWater);
			}
		});
		add("quicksand", new EntityParser() {

			@Override
			public void parse(final IAttributesWrapper atts, final Simulator s) {
				masterQuicksand = QuickSand.parse(masterQuicksand, atts, pm, s);
				addEntity(em, masterQuicksand);
			}
		});
		add("coin", new EntityParser() {

			@Override
			public void parse(final IAttributesWrapper atts, final Simulator s) {
				// Every coin receives the same collectedCoins set that was given to the
				// constructor.
				addEntity(em, Coin.parse(atts, collectedCoins, pm, s));
			}
		});
		add("goal", new EntityParser() {

			@Override
			public void parse(final IAttributesWrapper atts, final Simulator s) {
				addEntity(em, Goal.parse(atts, s));
			}
		});
		add("trigger", new EntityParser() {

			@Override
			public void parse(final IAttributesWrapper atts, final Simulator s) {
				// Triggers go through addEntity like the other entities, which indexes them by ID
				// for later connection elements.
				addEntity(em, Trigger.parse(atts, s));
			}
		});
		add("drone", new EntityParser() {

			@Override
			public void parse(final IAttributesWrapper atts, final Simulator s) {
				addEntity(em, Drone.parse(atts, pm, s));
			}
		});
		add("guard", new EntityParser() {

			@Override
			public void parse(final IAttributesWrapper atts, final Simulator s) {
				addEntity(em, Guard.parse(atts, new Guard.GuardBulletSpawner() {

					@Override
					public void spawn(final float x, final float y,
							final boolean direction) {
						em.addDeferred(new GuardBullet(new Vector2(x, y),
								direction, pm, s));
					}
				}, pm, s));
			}
		});
		add("bat", new EntityParser() {

			@Override
			public void parse(final IAttributesWrapper atts, final Simulator s) {
				addEntity(em, Bat.parse(atts, pm, s));
			}
		});
		add("flower", new EntityParser() {

			@Override
			public void parse(final IAttributesWrapper atts, final Simulator s) {
				addEntity(em, Flower.parse(atts, new Flower.FlowerSporeSpawner() {

					@Override
					public void spawn(final float x, final float y,
							final float direction) {
						em.addDeferred(new FlowerSpore(new Vector2(x, y),
								direction, pm, s));
					}
				}, pm, s));
			}
		});
		add("upgrade", new EntityParser() {

			@Override
			public void parse(final IAttributesWrapper atts, final Simulator s) {
				addEntity(em, Upgrade.parse(atts, pm, s));
			}
		});
		add("movableBlock", new EntityParser() {

			@Override
			public void parse(final IAttributesWrapper atts, final Simulator s) {
				addEntity(em, MovableBlock.parse(atts, pm, s));
			}
		});
		add("destructibleBlock", new EntityParser() {

			@Override
			public void parse(final IAttributesWrapper atts, final Simulator s) {
				addEntity(em, DestructibleBlock.parse(atts, pm, s));
			}
		});
		add("toggleBlock", new EntityParser() {

			@Override
			public void parse(final IAttributesWrapper atts, final Simulator s) {
				addEntity(em, ToggleBlock.parse(atts, s));
			}
		});
		add("conveyorBelt", new EntityParser() {

			@Override
			public void parse(final IAttributesWrapper atts, final Simulator s) {
				addEntity(em, ConveyorBelt.parse(atts, s));
			}
		});
		add("vanishingPlatform", new EntityParser() {

			@Override
			public void parse(final IAttributesWrapper atts, final Simulator s) {
				addEntity(em, VanishingPlatform.parse(atts, pm, s));
			}
		});
		add("rico1", new EntityParser() {

			@Override
			public void parse(final IAttributesWrapper atts, final Simulator s) {
				// Each boss receives the coin count available in its own world and the count
				// collected in this save slot for that world: rico1 uses world 1, rico2 world 2,
				// and so on. rico5 receives neither.
				addEntity(em, Rico1.parse(atts,
						ProgressManager.getNumAvailableCoins(1, ar),
						ProgressManager.getNumCollectedCoins(slot, 1, ar),
						new Rico1.BounceBallSpawner() {

							@Override
							public void spawn(final Vector2 position,
									final float direction) {
								em.addDeferred(new BounceBall(position,
										direction, pm, s));
							}
						}, hl, pm, s));
			}
		});
		add("rico2", new EntityParser() {

			@Override
			public void parse(final IAttributesWrapper atts, final Simulator s) {
				addEntity(em, Rico2.parse(atts,
						ProgressManager.getNumAvailableCoins(2, ar),
						ProgressManager.getNumCollectedCoins(slot, 2, ar),
						new Rico2.DBAppearSpawner() {

							@Override
							public void spawn(final Vector2 position,
									final Vector2 size) {
								// The spawners nest: the DBAppear added here gets its own spawner,
								// which adds a glass DestructibleBlock of the given position and
								// size, also through addDeferred.
								em.addDeferred(new DBAppear(position, size, new DBAppear.DestructibleBlockSpawner() {

									@Override
									public void spawn(final Vector2 position,
											final Vector2 size) {
										em.addDeferred(new DestructibleBlock(position, size, DestructibleBlock.Type.Glass, pm, s));
									}
								}, s));
							}
						}, new Rico2.GhostBatSpawner() {

							@Override
							public GhostBat spawn(final Vector2 start,
									final Vector2 end) {
								// The bat is returned so that Rico2 holds a reference to the one
								// it spawned.
								final GhostBat gb = new GhostBat(start, end, hl, pm, s);
								em.addDeferred(gb);
								return gb;
							}
						}, pm, s));
			}
		});
		add("rico3", new EntityParser() {

			@Override
			public void parse(final IAttributesWrapper atts, final Simulator s) {
				addEntity(em, Rico3.parse(atts,
						ProgressManager.getNumAvailableCoins(3, ar),
						ProgressManager.getNumCollectedCoins(slot, 3, ar), hl,
						new Rico3.HomingBallSpawner() {

							@Override
							public HomingMissile spawn(final Vector2 position) {
								final HomingMissile hb = new HomingMissile(position, hl, pm, s);
								em.addDeferred(hb);
								return hb;
							}
						}, new Rico3.FPQuery() {

							@Override
							public ITriggerable[] getFP() {
								// The triggerable map is read when getFP is called, not when rico3
								// is parsed, so it sees whatever has been indexed by then. A
								// missing ID yields null, and the cast on the fourth entry throws
								// ClassCastException if that ID holds anything other than a
								// FloatingPlatform.
								return new ITriggerable[] {
										triggerableMap.get(4400376946866424832L),
										triggerableMap.get(4400376946866424833L),
										triggerableMap.get(4400376946866424834L),
										(FloatingPlatform) triggerableMap.get(4400376946866424835L)};
							}
						}, pm, s));
			}
		});
		add("rico5", new EntityParser() {

			@Override
			public void parse(final IAttributesWrapper atts, final Simulator s) {
				addEntity(em, Rico5.parse(atts, pm, s));
			}
		});
		add("rico4", new EntityParser() {

			@Override
			public void parse(final IAttributesWrapper atts, final Simulator s) {
				addEntity(em, Rico4.parse(atts,
						ProgressManager.getNumAvailableCoins(4, ar),
						ProgressManager.getNumCollectedCoins(slot, 4, ar), hl,
						new Rico4.HomingMissileSpawner() {

							@Override
							public HomingMissile spawn(final Vector2 position) {
								final HomingMissile hb = new HomingMissile(position, hl, pm, s); 
								em.addDeferred(hb);
								return hb;
							}
						}, new Rico4.BounceBallSpawner() {

							@Override
							public void spawn(final Vector2 position,
									final float direction) {
								em.addDeferred(new BounceBall(position,
										direction, pm, s));
							}
						}, pm, s));
			}
		});
		add("spawnpoint", new EntityParser() {

			@Override
			public void parse(final IAttributesWrapper atts, final Simulator s) {
				// Difficulty for the save slot is read at parse time. The spawnpoint goes straight
				// to em.add, so it is not indexed in the trigger maps, and it reaches the
				// spawnpoint manager only when one was supplied and the spawnpoint is active.
				final Spawnpoint sp = Spawnpoint.parse(atts, pm,
						ProgressManager.getDifficulty(slot, ar), spr, s);
				if (spm != null && sp.isActive())
					spm.add(sp);
				em.add(sp);
			}
		});
		add("powerBringer", new EntityParser() {

			@Override
			public void parse(final IAttributesWrapper atts, final Simulator s) {
				addEntity(em, PowerBringer.parse(atts, pm, new PowerBringer.UpgradeSpawner() {

					@Override
					public void spawn(final Vector2 position) {
						// This spawner uses addEntity rather than addDeferred, so the upgrade goes
						// through em.add and is indexed if it is a trigger or triggerable.
						addEntity(em, new Upgrade(position, Upgrade.Type.UltimatePower, pm, s));
					}
				}, s));
			}
		});
		add("connection", new EntityParser() {

			@Override
			public void parse(final IAttributesWrapper atts, final Simulator s) {
				// Both mappers read the trigger maps on demand, so a lookup finds only IDs whose
				// entities were indexed before it runs; an unknown ID gives null.
				em.add(Connection.parse(atts, new Connection.IDTriggerMapper() {

					@Override
					public ITrigger get(final long id) {
						return triggerMap.get(id);
					}
				}, new Connection.IDTriggerableMapper() {

					@Override
					public ITriggerable get(final long id) {
						return triggerableMap.get(id);
					}
				}, s));
			}
		});
		add("sign", new EntityParser() {

			@Override
			public void parse(final IAttributesWrapper atts, final Simulator s) {
				em.add(Sign.parse(atts, s));
			}
		});
		// Background handlers are keyed by element name in the boParser map, which is separate
		// from the entity handlers passed to add.
		boParser.put("sbgo", new BOParser() {

			@Override
			public void parse(final IAttributesWrapper atts, final Simulator s) {
				bom.add(SimpleBackgroundObject.parse(atts, s));
			}
		});
		boParser.put("cloudStrip", new BOParser() {

			@Override
			public void parse(final IAttributesWrapper atts, final Simulator s) {
				// tiles.length is the grid width, because the first index is x; before any tiles
				// element it is 1, from the startDocument placeholder. The zoom poller reads the
				// camera each time it is asked rather than once.
				bom.add(CloudStrip.parse(atts, tiles.length,
						new CloudStrip.IZoomfactorPoller() {

							@Override
							public int getZoomfactor() {
								return camera.getZoomfactor();
							}
						}, bom));
			}
		});
		boParser.put("skyline", new BOParser() {

			@Override
			public void parse(final IAttributesWrapper atts, final Simulator s) {
				bom.add(Skyline.parse(atts, camera, s));
			}

		});
		boParser.put("horizon", new BOParser() {

			@Override
			public void parse(final IAttributesWrapper atts, final Simulator s) {
				bom.add(Horizon.parse(atts, camera, s));
			}
		});
		boParser.put("sbo", new BOParser() {

			@Override
			public void parse(final IAttributesWrapper atts, final Simulator s) {
				// The sbo form builds the object directly from a position and an integer id with
				// default 0, whereas sbgo delegates to SimpleBackgroundObject.parse.
				final Vector2 position = XMLUtils.parseVector(atts, "position",
						true);
				final int id = XMLUtils.parseInteger(atts, "id", true, 0);
				bom.add(new SimpleBackgroundObject(position, id));
			}
		});
	}

	/**
	 * Indexes e in the trigger map, the triggerable map or both by getID before adding it to the
	 * manager, so that connections and the rico3 lookup can find it later.
	 */
	private void addEntity(final EntityManager em, final Entity e) {
		if (e instanceof ITrigger) {
			final ITrigger t = (ITrigger) e;
			triggerMap.put(t.getID(), t);
		}
		if (e instanceof ITriggerable) {
			final ITriggerable t = (ITriggerable) e;
			triggerableMap.put(t.getID(), t);
		}
		em.add(e);
	}

	@Override
	public void startElement(final String namespaceURI, final String localName,
			final String name, final IAttributesWrapper atts) {
		// The superclass handles the element first. poi and hibernationGroup are extra element
		// names that this parser acts on itself, and neither creates an entity.
		super.startElement(namespaceURI, localName, name, atts);
		if (name.equals("poi")) {
			final Vector2 position = XMLUtils.parseVector(atts, "position", true);
			// Weight is parsed with 0 as its default value, and type with Attractor as its default
			// value.
			final float weight = XMLUtils.parseFloat(atts, "weight", true, 0f);
			final Camera.POIType type = XMLUtils.parseEnum(Camera.POIType.class, atts,
					"type", false, Camera.POIType.Attractor);
			camera.addPOI(position, weight, type);
		} else if (name.equals("hibernationGroup")) {
			final Vector2 position = XMLUtils.parseVector(atts, "position", true);
			final Vector2 size = XMLUtils.parseVector(atts, "size", true);
			// The hibernation group is a region described by a position vector and a size vector,
			// and it goes to the entity manager.
			em.addHibernationGroup(position, size);
		}
	}

	@Override
	public void endElement(final String uri, final String localName,
			final String name) {
		// Each branch below reads the accumulated text from builder and then empties it, so the
		// next block starts with no leftover text.
		super.endElement(uri, localName, name);
		if (name.equalsIgnoreCase("tiles")) {
			// The builder holds the element's accumulated text. Each line is one row of x cells,
			// and every trimmed row must be at least as long as the first or charAt throws.
			final String s = builder.toString();
			final String[] tmp = s.trim().split("\n");
			String[] rows = new String[tmp.length];
			height = rows.length;
			// For an empty block, trim().split("\n") returns one empty string, so height becomes
			// 1, width becomes 0 and the grid has no columns.
			width = rows.length > 0 ? tmp[0].trim().length() : 0;
			// A fresh grid replaces the placeholder. Its size comes from the row count and the
			// length of the first trimmed row.
			tiles = new Tile[width][height];
			for (int j = 0; j < height; j++)
				rows[j] = tmp[j].trim();
			for (int i = 0; i < width; i++) {
				for (int j = 0; j < height; j++) {
					// Only '1' makes a solid tile; any other character gives 0. Row j, counted
					// from the top, is stored at y = height-1-j, so with 3 rows the first text
					// line lands at y = 2 and the last at y = 0.
					final char c = rows[j].charAt(i);
					tiles[i][height - 1 - j] = new Tile(c == '1' ? 1 : 0, 1, 1, 0);
				}
			}
			// Clearing here stops the tile text from being read again as part of the set or
			// wallpaper text.
			builder.setLength(0);
		} else if (name.equalsIgnoreCase("set")) {
			final String s = builder.toString();
			final String[] tmp = s.trim().split("\n");
			String[] rows = new String[tmp.length];
			height = rows.length;
			// Each cell takes two digits, tileset then colorset, so a row "0312" gives width 2:
			// cell 0 has tileset 0 and colorset 3, and cell 1 has tileset 1 and colorset 2. A
			// non-digit makes Integer.valueOf throw NumberFormatException.
			width = rows.length > 0 ? tmp[0].trim().length() / 2 : 0;
			for (int j = 0; j < height; j++)
				rows[j] = tmp[j].trim();
			for (int i = 0; i < width; i++) {
				for (int j = 0; j < height; j++) {
					final String ts = rows[j].substring(i * 2, i * 2 + 1);
					final String cs = rows[j].substring(i * 2 + 1, i * 2 + 2);
					// Values are written into the grid built by the tiles element, so that grid
					// must be at least as wide and as tall as this block, or the indexing throws.
					if (tiles[i][height - 1 - j] != null) {
						tiles[i][height - 1 - j].tileset = Integer.valueOf(ts);
						tiles[i][height - 1 - j].colorset = Integer.valueOf(cs);
					}
				}
			}
			builder.setLength(0);
		} else if (name.equalsIgnoreCase("wallpaper")) {
			final String s = builder.toString();
			final String[] tmp = s.trim().split("\n");
			String[] rows = new String[tmp.length];
			height = rows.length;
			width = rows.length > 0 ? tmp[0].trim().length() : 0;
			for (int j = 0; j < height; j++)
				rows[j] = tmp[j].trim();
			for (int i = 0; i < width; i++) {
				for (int j = 0; j < height; j++) {
					// One digit per cell selects the wallpaper tileset, and rows are flipped
					// bottom-up exactly as in the tiles block.
					final String ts = rows[j].substring(i, i + 1);
					if (tiles[i][height - 1 - j] != null)
						tiles[i][height - 1 - j].wallpaperTS = Integer.valueOf(ts);
				}
			}
			builder.setLength(0);
		}
	}

	/**
	 * Wraps whatever grid is current, so call it after the document has been parsed; if no tiles
	 * element was parsed, the grid is the one-column placeholder with no cells.
	 */
	public Map getMap(final Simulator s) {
		return new Map(tiles, s);
	}

	@Override
	public void startDocument() {
		super.startDocument();
		// The placeholder has size 1 by 1 and a single empty column, so tiles.length can be read
		// before any tiles element arrives.
		height = 1;
		width = 1;
		tiles = new Tile[][] {new Tile[0]};
	}
}
