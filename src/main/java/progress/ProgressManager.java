/*
 * Keeps each save slot's data as XML files under "s<slot>/": level progress in lp.xml, the slot's
 * difficulty in s.xml and hero upgrades in heroUpgrades.xml. Every method is static and shares
 * three caches: one slot's Progress, one slot's difficulty, and coin counts per level. Progress
 * entries are keyed by world, level and difficulty, and lookups use the slot's stored difficulty,
 * so only results at that difficulty count. isBeat is the basis for the percentages and for the
 * current world and level. updateFileStructure turns an older single-file layout into one slot per
 * difficulty.
 */
package progress;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;

import entities.hero.HeroUpgrades;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import levels.AvailableCoinParser;
import levels.Difficulty;
import levels.LevelList;

import utils.ActionResolver;

import xml.IAttributesWrapper;
import xml.IDocumentWrapper;
import xml.IElementWrapper;
import xml.IXMLReader;
import xml.IXMLReaderWrapper;
import xml.IXMLWriter;
import xml.IXMLWriterWrapper;
import xml.XMLUtils;

public class ProgressManager {

	/**
	 * Valid only together with cachedDifficultyForSlot. A value of -1 there means no slot's
	 * difficulty is cached yet.
	 */
	private static Difficulty cachedDifficulty = null;
	private static int cachedDifficultyForSlot = -1;

	/**
	 * Maps "w<world>l<level>" to the coin count parsed from that level's file. It is filled lazily
	 * and is never cleared, not even by deleteSlot.
	 */
	private static final Map<String, Integer> ACC = new HashMap<String, Integer>();
	/**
	 * The same object is returned to callers and mutated by saveLevel, so the cache stays equal to
	 * what was last written. Its null value forces a read even though cachedSlot starts at 0.
	 */
	private static Progress cachedProgress = null;
	private static int cachedSlot = 0;

	/**
	 * Does nothing for an empty map or for a target slot that already has an s.xml. Otherwise it
	 * writes the entries as the slot's lp.xml and moves the old per-difficulty upgrades file into
	 * the slot.
	 */
	private static void updateSlot(final Map<String, LevelProgress> oldLP,
			final Difficulty d, final int toSlot, final ActionResolver ar) {
		if (!oldLP.isEmpty()) {
			final Progress oldProgress = new Progress(oldLP);
			if (slotEmpty(toSlot, ar)) {
				final ProgressWriter pw = new ProgressWriter(toSlot,
						oldProgress, ar.createXMLWriter());
				pw.write(true, ar.getExternalPrefix(), false);

				// The old upgrades file sits in s1 and has the difficulty's string form in its
				// name, for example heroUpgradesHard.xml for the Hard entries.
				final FileHandle oldUpgrades = Gdx.files.external(ar
						.getExternalPrefix()
						+ "/s1/heroUpgrades"
						+ d.toString()
						+ ".xml");
				final FileHandle newUpgrades = Gdx.files.external(ar
						.getExternalPrefix()
						+ "/s"
						+ toSlot
						+ "/heroUpgrades.xml");
				if (oldUpgrades.exists()) {
					oldUpgrades.moveTo(newUpgrades);
				}

				// s.xml is written last. slotEmpty tests only this file, so writing lp.xml alone
				// does not mark the slot as used.
				final SlotSettingsWriter ssw = new SlotSettingsWriter(
						getSSFilename(toSlot), d, ar.createXMLWriter());
				ssw.write(true, ar.getExternalPrefix(), false);
			}
		}
	}

	/**
	 * Marks every level up to the target as beaten: all 8 levels of each earlier world, then
	 * levels 1 to level of the target world. The difficulty is stored first, so later lookups by
	 * the slot's difficulty match these entries. Each saveLevel call rewrites lp.xml and
	 * heroUpgrades.xml.
	 */
	public static void setToProgress(final int slot, final int world,
			final int level, final Difficulty d, final ActionResolver ar) {
		setDifficulty(d, slot, ar);

		for (int i = 1; i <= world; ++i) {
			// worlds before the target one are filled completely (8 levels)
			int l;
			if (i == world) {
				l = level;
			} else {
				l = 8;
			}

			for (int j = 1; j <= l; ++j) {
				final LevelProgress lp = new LevelProgress(i, j, d, false,
						new HashSet<Long>());
				final HeroUpgrades hu = new HeroUpgrades(false, false, false,
						false, false, false, false, false);
				// The upgrades depend on the target world, not on the loop world i. For world 3,
				// level 2 each save grants highJump, whip and doubleJump. For world 1 only levels
				// above 4 give highJump: level 5 does, level 3 does not.
				if (l > 4 || world > 1) {
					hu.highJump = true;
				}
				if (world > 1) {
					hu.whip = true;
				}
				if (world > 2) {
					hu.doubleJump = true;
				}
				if (world > 3) {
					hu.pistol = true;
				}
				saveLevel(slot, lp, hu, ar);
			}
		}
	}

	/**
	 * Runs only while the old s1/levelProgress.xml exists. Normal entries go to slot 1, Easy to 2,
	 * Hard to 3 and Insane to 4.
	 */
	public static void updateFileStructure(final ActionResolver ar) {
		if (Gdx.files.external(ar.getExternalPrefix() + "/s1/levelProgress.xml")
				.exists()) {
			final ProgressReader pr = new ProgressReader(ar.createXMLReader());
			pr.read("s1/levelProgress.xml");

			final Progress oldProgress = pr.getProgress();
			if (!oldProgress.levels.isEmpty()) {
				final Map<String, LevelProgress> oldLPEasy = new HashMap<String, LevelProgress>();
				final Map<String, LevelProgress> oldLPNormal = new HashMap<String, LevelProgress>();
				final Map<String, LevelProgress> oldLPHard = new HashMap<String, LevelProgress>();
				final Map<String, LevelProgress> oldLPInsane = new HashMap<String, LevelProgress>();

				for (final Map.Entry<String, LevelProgress> entry : oldProgress.levels
						.entrySet()) {
					final Difficulty d = entry.getValue().difficulty;
					switch (d) {
					case Easy:
						oldLPEasy.put(entry.getKey(), entry.getValue());
						break;
					case Hard:
						oldLPHard.put(entry.getKey(), entry.getValue());
						break;
					case Insane:
						oldLPInsane.put(entry.getKey(), entry.getValue());
						break;
					case Normal:
						oldLPNormal.put(entry.getKey(), entry.getValue());
						break;
					// An entry with any other difficulty value is not carried into any slot.
					default:
						break;
					}
				}

				updateSlot(oldLPNormal, Difficulty.Normal, 1, ar);
				updateSlot(oldLPEasy, Difficulty.Easy, 2, ar);
				updateSlot(oldLPHard, Difficulty.Hard, 3, ar);
				updateSlot(oldLPInsane, Difficulty.Insane, 4, ar);
			}

			// The old file is deleted even when it held no entries, so the migration never runs a
			// second time.
			final FileHandle oldLP = Gdx.files.external(ar.getExternalPrefix()
					+ "/s1/levelProgress.xml");
			if (oldLP.exists()) {
				oldLP.delete();
			}
		}
	}

	/**
	 * Deletes the files directly inside the slot directory and forgets what is cached of the slot.
	 * On iOS the path gets no external prefix.
	 */
	public static void deleteSlot(final int slot, final ActionResolver ar) {
		String path = "";
		if (Gdx.app.getType() != Application.ApplicationType.iOS) {
			path = ar.getExternalPrefix();
		}

		final FileHandle dir = Gdx.files.external(path + "s" + slot);
		final FileHandle[] fhs = dir.list();
		for (int i = 0; i < fhs.length; i++) {
			fhs[i].delete();
		}
		// Clearing the caches makes the next lookup read the now-deleted files again instead of
		// returning stale data.
		if (cachedSlot == slot) {
			cachedProgress = null;
		}
		if (cachedDifficultyForSlot == slot) {
			cachedDifficulty = null;
		}
	}

	private static String getSSFilename(final int slot) {
		return "s" + slot + "/s.xml";
	}

	/**
	 * Writing s.xml also makes slotEmpty report false for this slot. Updating the cache here
	 * spares getDifficulty a read.
	 */
	public static void setDifficulty(final Difficulty d, final int slot,
			final ActionResolver ar) {
		final SlotSettingsWriter ssw = new SlotSettingsWriter(
				getSSFilename(slot), d, ar.createXMLWriter());
		ssw.write(true, ar.getExternalPrefix(), false);
		cachedDifficulty = d;
		cachedDifficultyForSlot = slot;
	}

	/**
	 * The cache holds only the last slot asked for.
	 */
	public static Difficulty getDifficulty(final int slot,
			final ActionResolver ar) {
		// SlotSettingsReader starts at Normal, so a slot whose file gives no settings element
		// reports Normal, and that value is cached too.
		if (cachedDifficulty == null || cachedDifficultyForSlot != slot) {
			final SlotSettingsReader ssr = new SlotSettingsReader(
					ar.createXMLReader());
			ssr.read(getSSFilename(slot));
			cachedDifficulty = ssr.getDifficulty();
			cachedDifficultyForSlot = slot;
		}
		return cachedDifficulty;
	}

	/**
	 * A slot counts as empty only when s.xml is missing, whatever else the directory holds. As in
	 * deleteSlot, iOS paths get no prefix.
	 */
	public static boolean slotEmpty(final int slot, final ActionResolver ar) {
		String file = "";
		if (Gdx.app.getType() != Application.ApplicationType.iOS) {
			file = ar.getExternalPrefix();
		}
		file = file + getSSFilename(slot);
		final FileHandle fh = Gdx.files.external(file);

		return !fh.exists();
	}

	private static final String getHUFilename(final int slot) {
		return "s" + slot + "/heroUpgrades.xml";
	}

	/**
	 * Read from the file on every call, with no cache. When no heroUpgrades element is found, an
	 * all-false instance is returned.
	 */
	public static HeroUpgrades getHeroUpgrades(final int slot,
			final ActionResolver ar) {
		final UpgradesReader ur = new UpgradesReader(ar.createXMLReader());
		ur.read(getHUFilename(slot));

		final HeroUpgrades hu = ur.getUpgrades();
		return hu == null ? new HeroUpgrades(false, false, false, false, false,
				false, false, false) : hu;
	}

	/**
	 * Loads the slot's progress through the cache, merges the new result into it, then rewrites
	 * the whole lp.xml.
	 */
	public static void saveLevel(final int slot, final LevelProgress lp,
			final HeroUpgrades hu, final ActionResolver ar) {
		final Progress progress = getProgress(slot, ar);
		final HeroUpgrades currentUpgrades = getHeroUpgrades(slot, ar);

		// The key takes lp's own difficulty, not the slot's stored one, so a result at another
		// difficulty becomes a separate entry.
		final String key = createStringKey(lp);
		if (!progress.levels.containsKey(key)) {
			progress.levels.put(key, lp);
		} else {
			final LevelProgress cur = progress.levels.get(key);
			cur.collectedCoins.addAll(lp.collectedCoins);
			cur.perfect = cur.perfect || lp.perfect;
		}

		final ProgressWriter pw = new ProgressWriter(slot, progress,
				ar.createXMLWriter());
		pw.write(true, ar.getExternalPrefix(), false);

		// The stored upgrades are merged into hu, and hu is what gets written below.
		hu.merge(currentUpgrades);

		// For world 99 the level entry is still saved, but the upgrades file is not written.
		if (lp.world != 99) {
			final UpgradesWriter uw = new UpgradesWriter(getHUFilename(slot),
					hu, ar.createXMLWriter());
			uw.write(true, ar.getExternalPrefix(), false);
		}
	}

	public static boolean isBeat(final int slot, final int world,
			final int level, final ActionResolver.Version version, final ActionResolver ar) {
		boolean beat = false;
		// Demo allows only world 1 below level 8 (and worlds below 1). Half allows worlds below 3,
		// except world 2 level 8. Outside these ranges the result is false without reading any
		// file, even for saved levels.
		if ((version != ActionResolver.Version.Demo || world < 2 && (world != 1 || level != 8))
				&& (version != ActionResolver.Version.Half || world < 3 && (world != 2 || level != 8))) {

			final Progress p = getProgress(slot, ar);
			final Difficulty d = getDifficulty(slot, ar);
			beat = p.levels.containsKey(createStringKey(world, level, d));
		}
		return beat;
	}

	/**
	 * The mean of the world percentages, so every world weighs the same whatever its level count.
	 * Zero worlds give 0/0, which is NaN.
	 */
	public static float getProgressPercentage(final int slot,
			final ActionResolver.Version version, final ActionResolver ar) {
		final int l = LevelList.getNumWorlds();
		float p = 0.0f;

		for (int i = 1; i <= l; ++i) {
			p += getProgressPercentage(slot, i, version, ar);
		}

		return p / l;
	}

	public static float getProgressPercentage(final int slot,
			final int world, final ActionResolver.Version version, final ActionResolver ar) {
		final int l = LevelList.getNumLevels(world);
		float p = 0.0f;

		for (int i = 1; i <= l; ++i) {
			p += getProgressPercentage(slot, world, i, version, ar);
		}

		return p / l;
	}

	/**
	 * An unbeaten level is 0, a beaten level without coins is 1, and otherwise half for beating it
	 * plus half scaled by the share of coins. With 3 of 6 coins that is 0.5 * 0.5 + 0.5 = 0.75.
	 * The cast makes the division floating point.
	 */
	public static float getProgressPercentage(final int slot,
			final int world, final int level, final ActionResolver.Version version,
			final ActionResolver ar) {
		return !isBeat(slot, world, level, version, ar) ? 0.0f
				: getNumAvailableCoins(world, level, ar) == 0 ? 1.0f
						: (float) getNumCollectedCoins(slot, world, level, ar)
								/ getNumAvailableCoins(world, level, ar) * 0.5f + 0.5f;
	}

	/**
	 * Returns the first world whose last level is not beaten, or the last world if all are beaten.
	 * Demo always returns 1.
	 */
	public static int getCurrentWorld(final int slot, final ActionResolver.Version version,
			final ActionResolver ar) {
		if (version != ActionResolver.Version.Demo) {
			for (int i = 1; i <= LevelList.getNumWorlds(); ++i) {
				if (!isBeat(slot, i, LevelList.getNumLevels(i), version, ar)) {
					return i;
				}
			}
			return LevelList.getNumWorlds();
		}
		return 1;
	}

	/**
	 * Returns the first unbeaten level of the world, or its last level if all are beaten. Demo
	 * forces world 1.
	 */
	public static int getCurrentLevel(final int slot, int world,
			final ActionResolver.Version version, final ActionResolver ar) {
		if (version == ActionResolver.Version.Demo) {
			world = 1;
		}
		for (int i = 1; i <= LevelList.getNumLevels(world); ++i) {
			if (!isBeat(slot, world, i, version, ar)) {
				return i;
			}
		}
		return LevelList.getNumLevels(world);
	}

	/**
	 * Counts only the coins stored under the slot's current difficulty.
	 */
	public static int getNumCollectedCoins(final int slot, final int world,
			final int level, final ActionResolver ar) {
		return getCollectedCoins(slot, world, level, ar).size();
	}

	public static int getNumCollectedCoins(final int slot, final int world,
			final ActionResolver ar) {
		int sum = 0;

		for (int i = 1; i <= LevelList.getNumLevels(world); ++i) {
			sum += getNumCollectedCoins(slot, world, i, ar);
		}

		return sum;
	}

	/**
	 * Has no slot or difficulty part, since the count comes from the level file alone.
	 */
	private static String getACCKey(final int world, final int level) {
		return "w" + world + "l" + level;
	}

	/**
	 * Each level file is parsed at most once per process. Later calls are answered from ACC.
	 */
	public static int getNumAvailableCoins(final int world, final int level,
			final ActionResolver ar) {
		final String key = getACCKey(world, level);
		if (!ACC.containsKey(key)) {
			final AvailableCoinParser acp = new AvailableCoinParser(
					ar.createXMLReader());
			acp.read(LevelList.getFilename(world, level));

			ACC.put(key, acp.getNumAvailableCoins());
		}
		return ACC.get(key);
	}

	public static int getNumAvailableCoins(final int world,
			final ActionResolver ar) {
		int sum = 0;

		for (int i = 1; i <= LevelList.getNumLevels(world); ++i) {
			sum += getNumAvailableCoins(world, i, ar);
		}

		return sum;
	}

	/**
	 * Returns a new set, so a caller changing it cannot alter the cached progress. A level with no
	 * entry gives an empty set.
	 */
	public static Set<Long> getCollectedCoins(final int slot, final int world,
			final int level, final ActionResolver ar) {
		final Progress progress = getProgress(slot, ar);
		final Difficulty d = getDifficulty(slot, ar);

		final String key = createStringKey(world, level, d);

		return !progress.levels.containsKey(key) ? new HashSet<Long>()
				: new HashSet<Long>(progress.levels.get(key).collectedCoins);
	}

	/**
	 * Only one slot is cached, so alternating between two slots rereads lp.xml each time.
	 */
	private static Progress getProgress(final int slot, final ActionResolver ar) {
		if (cachedProgress == null || slot != cachedSlot) {
			final ProgressReader pr = new ProgressReader(ar.createXMLReader());
			pr.read("s" + slot + "/lp.xml");
			cachedProgress = pr.getProgress();
			cachedSlot = slot;
		}
		return cachedProgress;
	}

	private static String createStringKey(final LevelProgress lp) {
		return createStringKey(lp.world, lp.level, lp.difficulty);
	}

	/**
	 * For world 2, level 5 the key is "2 5 " followed by the difficulty's string form. Keys are
	 * rebuilt on every read and never stored in the file.
	 */
	private static String createStringKey(final int world, final int level,
			final Difficulty difficulty) {
		return world + " " + level + " " + difficulty;
	}

	/**
	 * Writes every entry as a child of the root "lp" element in s<slot>/lp.xml. The path argument
	 * is the storage prefix, and each call rewrites the whole file.
	 */
	private static class ProgressWriter implements IXMLWriterWrapper {
		private final int slot;
		private final Progress progress;
		private final IXMLWriter writer;

		public ProgressWriter(final int slot, final Progress progress,
				final IXMLWriter writer) {
			this.slot = slot;
			this.progress = progress;
			this.writer = writer;
		}

		public void write(final boolean encrypt, final String path, boolean absolute) {
			writer.write("s" + slot + "/lp.xml", "lp", encrypt, path, absolute, this);
		}

		public void createXML(final IElementWrapper root, final IDocumentWrapper doc) {
			for (final LevelProgress p : progress.levels.values()) {
				p.serialize(doc, root);
			}
		}

	}

	/**
	 * Gathers each levelProgress element under its key. If two elements share a key, the later one
	 * wins. Read exceptions are printed and swallowed, so a missing or broken file yields whatever
	 * was gathered, possibly nothing.
	 */
	private static class ProgressReader implements IXMLReaderWrapper {
		private final Map<String, LevelProgress> levels = new HashMap<String, LevelProgress>();
		private final IXMLReader reader;

		public ProgressReader(final IXMLReader reader) {
			this.reader = reader;
		}

		public void read(final String file) {
			try {
				reader.read(file, IXMLReader.SourceType.External, true, this);
			} catch (final Exception e) {
				e.printStackTrace();
			}
		}

		public void startElement(final String namespaceURI,
				final String localName, final String name,
				final IAttributesWrapper atts) {
			if (name.equals("levelProgress")) {
				final LevelProgress lp = LevelProgress.parse(atts);
				this.levels.put(ProgressManager.createStringKey(lp), lp);
			}
		}

		public void endElement(final String uri, final String localName,
				final String name) {
		}

		public void characters(char[] ch, int start, int length) {
		}

		public void startDocument() {
		}
		public Progress getProgress() {
			return new Progress(levels);
		}

	}

	/**
	 * The difficulty is stored as an attribute on the root "settings" element itself, not on a
	 * child.
	 */
	private static class SlotSettingsWriter implements IXMLWriterWrapper {
		private final Difficulty difficulty;
		private final IXMLWriter writer;
		private final String filename;

		public SlotSettingsWriter(final String filename, final Difficulty d, final IXMLWriter writer) {
			this.difficulty = d;
			this.writer = writer;
			this.filename = filename;
		}

		public void write(final boolean encrypt, final String path, boolean absolute) {
			writer.write(filename, "settings", encrypt, path, absolute, this);
		}

		public void createXML(final IElementWrapper root, final IDocumentWrapper doc) {
			root.setAttribute("difficulty",
					XMLUtils.serializeEnum(difficulty));
		}

	}

	private static class SlotSettingsReader implements IXMLReaderWrapper {
		/**
		 * Kept when no settings element is read, which is how getDifficulty reports Normal for a
		 * missing or unreadable file.
		 */
		private Difficulty d = Difficulty.Normal;

		private final IXMLReader reader;

		public SlotSettingsReader(final IXMLReader reader) {
			this.reader = reader;
		}

		public void read(final String file) {
			try {
				reader.read(file, IXMLReader.SourceType.External, true, this);
			} catch (final Exception e) {
				e.printStackTrace();
			}
		}

		public void startElement(final String namespaceURI,
				final String localName, final String name,
				final IAttributesWrapper atts) {
			if (name.equals("settings")) {
				this.d = XMLUtils.parseEnum(Difficulty.class,
						atts, "difficulty", false, Difficulty.Normal);
			}
		}

		public void endElement(final String uri, final String localName,
				final String name) {
		}

		public void characters(char[] ch, int start, int length) {
		}

		public void startDocument() {
		}

		public Difficulty getDifficulty() {
			return d;
		}
	}

	/**
	 * The root element is "hu", and HeroUpgrades.serialize adds its data beneath it.
	 */
	private static class UpgradesWriter implements IXMLWriterWrapper {
		private final String filename;
		private final HeroUpgrades hu;
		private final IXMLWriter writer;

		public UpgradesWriter(final String filename, final HeroUpgrades hu,
				final IXMLWriter writer) {
			this.filename = filename;
			this.hu = hu;
			this.writer = writer;
		}

		public void createXML(final IElementWrapper root, final IDocumentWrapper doc) {
			hu.serialize(doc, root);
		}

		public void write(final boolean encrypt, final String path, boolean absolute) {
			writer.write(filename, "hu", encrypt, path, absolute, this);
		}

	}

	private static class UpgradesReader implements IXMLReaderWrapper {
		/**
		 * Stays null when the file yields no heroUpgrades element. getHeroUpgrades swaps it for an
		 * all-false instance.
		 */
		private HeroUpgrades hu = null;

		private final IXMLReader reader;

		public UpgradesReader(final IXMLReader reader) {
			this.reader = reader;
		}

		public void read(final String file) {
			try {
				reader.read(file, IXMLReader.SourceType.External, true, this);
			} catch (final Exception e) {
				e.printStackTrace();
			}
		}

		public void startElement(final String namespaceURI,
				final String localName, final String name,
				final IAttributesWrapper atts) {
			if (name.equals("heroUpgrades")) {
				this.hu = HeroUpgrades.parse(atts);
			}
		}

		public void endElement(final String uri, final String localName,
				final String name) {
		}

		public void characters(char[] ch, int start, int length) {
		}

		public void startDocument() {
		}

		public HeroUpgrades getUpgrades() {
			return hu;
		}
	}
}
