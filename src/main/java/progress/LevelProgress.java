/*
 * Records what a player achieved in one level at one difficulty, and converts that record to and
 * from a single "levelProgress" XML element. serialize writes the perfect flag, the coin set and
 * the world, level and difficulty as attributes of a new element, which it appends under the given
 * parent. parse reads the same attributes back through XMLUtils, passing a default for each one.
 */
package progress;

import java.util.HashSet;
import java.util.Set;

import levels.Difficulty;

import xml.IAttributesWrapper;
import xml.IDocumentWrapper;
import xml.IElementWrapper;
import xml.XMLUtils;

public class LevelProgress {
	/**
	 * The reference is final but the set is not: ProgressManager.saveLevel adds newly collected
	 * coins into it when it merges a second result for the same level.
	 */
	public final Set<Long> collectedCoins = new HashSet<Long>();
	public final int world;
	public final int level;
	public final Difficulty difficulty;
	/**
	 * Left non-final because saveLevel ORs a new result into it, so once a level is perfect it
	 * stays perfect.
	 */
	public boolean perfect;

	public LevelProgress(final int world, final int level,
			final Difficulty difficulty, final boolean perfect,
			final Set<Long> collectedCoins) {
		this.world = world;
		this.level = level;
		this.difficulty = difficulty;
		this.perfect = perfect;
		// Copies the elements into this object's own set, so later changes to the caller's set do
		// not reach it. A null set throws NullPointerException here.
		this.collectedCoins.addAll(collectedCoins);
	}

	public void serialize(final IDocumentWrapper d, final IElementWrapper appendTo) {
		final IElementWrapper e = d.createElement("levelProgress");
		
		e.setAttribute("perfect",
				XMLUtils.serializeBoolean(this.perfect));
		e.setAttribute("collectedCoins",
				XMLUtils.serializeSet(this.collectedCoins));

		e.setAttribute("world", XMLUtils.serializeInteger(this.world));
		e.setAttribute("level", XMLUtils.serializeInteger(this.level));
		e.setAttribute("difficulty",
				XMLUtils.serializeEnum(this.difficulty));

		appendTo.appendChild(e);

	}

	public static LevelProgress parse(final IAttributesWrapper atts) {
		final int world = XMLUtils.parseInteger(atts, "world", true, 0);
		final int level = XMLUtils.parseInteger(atts, "level", true, 0);

		final Difficulty difficulty = XMLUtils.parseEnum(Difficulty.class,
				atts, "difficulty", true, Difficulty.Normal);
		final boolean perfect = XMLUtils.parseBoolean(atts, "perfect", true,
				false);

		final Set<Long> collectedCoins = XMLUtils.parseSet(atts,
				"collectedCoins", true, new XMLUtils.ElementParser<Long>() {
					@Override
					public Long parse(final String s) {
						// Each element of the coin list must be a decimal long, or Long.parseLong
						// throws NumberFormatException.
						return Long.parseLong(s);
					}
				});

		return new LevelProgress(world, level, difficulty,
				perfect, collectedCoins);
	}

}
