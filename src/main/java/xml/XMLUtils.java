/*
 * Converts XML attribute strings to typed values and back. Each parse method reads the attribute
 * through getValue, which throws when a required attribute is absent. When an optional attribute
 * is absent, the method falls back to the given default, an empty collection, or null for vectors.
 * Sets are joined with commas and lists with "$$$", so each serialize method pairs with its parse
 * method.
 */
package xml;

import com.badlogic.gdx.math.Vector2;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class XMLUtils {
	public static interface ElementParser<E> {
		public E parse(String s);
	}
	
	public static interface ElementSerializer<E> {
		public String serialize(E elem);
	}
	
	/**
	 * Returns null for a missing optional attribute, and the callers read null as "use the
	 * default".
	 */
	public static String getValue(IAttributesWrapper atts, String name, boolean required) {
		String v = atts.getValue(name);
		if (v == null && required) {
			throw new RuntimeException("Couldn't find attribute " + name + ", but is required!");
		}
		return v;
	}
	
	public static boolean parseBoolean(IAttributesWrapper atts, String name, boolean required, boolean _default) {
		String s = getValue(atts, name, required);
		return (s != null) ? Boolean.parseBoolean(s) : _default;
	}
	
	public static <E extends Enum<E>> E parseEnum(Class<E> e, String s, E _default) {
		// Enum.valueOf throws IllegalArgumentException when the text names no constant, so a
		// present but unknown value is not replaced by the default.
		return (s != null) ? Enum.valueOf(e, s) : _default;
	}
	
	public static <E extends Enum<E>> E parseEnum(Class<E> e, IAttributesWrapper atts, String name, boolean required, E _default) {
		String s = getValue(atts, name, required);
		return parseEnum(e, s, _default);
	}
	
	public static float parseFloat(IAttributesWrapper atts, String name, boolean required, float _default) {
		String s = getValue(atts, name, required);
		return (s != null) ? Float.parseFloat(s) : _default;
	}
	
	public static int parseInteger(String s, int _default) {
		return (s != null) ? Integer.parseInt(s) : _default;
	}
	
	public static int parseInteger(IAttributesWrapper atts, String name, boolean required, int _default) {
		String s = getValue(atts, name, required);
		return parseInteger(s, _default);
	}
	
	public static long parseLong(IAttributesWrapper atts, String name, boolean required, long _default) {
		String s = getValue(atts, name, required);
		return (s != null) ? Long.parseLong(s) : _default;
	}
	
	public static <E> Set<E> parseSet(IAttributesWrapper atts, String name, boolean required, ElementParser<E> ep) {
		String s = getValue(atts, name, required);
		Set<E> set = new HashSet<E>();
		// An empty attribute gives an empty set instead of one element parsed from the empty
		// string. Repeated entries collapse because the result is a HashSet.
		if (s != null && s.length() > 0) {
			String[] elements = s.split(",");
			for (String element : elements) {
				set.add(ep.parse(element));
			}
		}
		return set;
	}
	
	public static <E> String serializeSet(Set<E> set) {
		String s = "";
		for (E e: set) {
			// Elements are written with toString, so that text must be accepted by the matching
			// ElementParser and must contain no comma, because parseSet splits on commas.
			s += e.toString() + ",";
		}
		if (s.length() > 0)
			s = s.substring(0, s.length()-1);
		return s;
	}
	
	public static <E> String serializeList(List<E> list, ElementSerializer<E> es) {
		String s = "";
		for (E e: list) {
			s += es.serialize(e) + "$$$";
		}
		if (s.length() > 0)
			s = s.substring(0, s.length()-3);
		return s;
	}
	
	public static <E> ArrayList<E> parseList(IAttributesWrapper atts, String name, boolean required, ElementParser<E> ep) {
		String s = getValue(atts, name, required);
		ArrayList<E> list = new ArrayList<E>();
		if (s != null && s.length() > 0) {
			// The dollar signs are escaped because split takes a regular expression, in which $ is
			// an end anchor.
			String[] elements = s.split("\\$\\$\\$");
			for (String element : elements) {
				list.add(ep.parse(element));
			}
		}
		return list;
	}
	
	public static Vector2 parseVector(IAttributesWrapper atts, String name, boolean required) {
		String str = getValue(atts, name, required);
		return parseVector(str);
	}
	
	public static Vector2 parseVector(String str) {
		Vector2 vector;
		if (str != null) {
			// Expects the "x,y" form written by serializeVector. For example, " 1.5, 2" trims to
			// 1.5 and 2. Parts after the second are ignored, and fewer than two parts throw.
			String tmp[] = str.split(",");
			float x = Float.parseFloat(tmp[0].trim());
			float y = Float.parseFloat(tmp[1].trim());
			vector = new Vector2(x, y);
		} else {
			vector = null;
		}
		return vector;
	}
	
	public static String serializeBoolean(boolean b) {
		return String.valueOf(b);
	}
	
	public static <E> String serializeEnum(E e) {
		return e.toString();
	}
	
	public static String serializeFloat(float f) {
		return String.valueOf(f);
	}
	
	public static String serializeInteger(int i) {
		return String.valueOf(i);
	}
	
	public static String serializeLong(long i) {
		return String.valueOf(i);
	}
	
	public static String serializeVector(Vector2 v) {
		// For example, (1, 2) gives "1.0,2.0", which parseVector reads back.
		return String.valueOf(v.x) + "," + String.valueOf(v.y);
	}
}
