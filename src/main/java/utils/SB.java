/*
 * One lazily created StringBuilder of initial capacity 100, reached through i(); add calls chain,
 * and clear empties it for reuse.
 */
package utils;

public class SB {
	private StringBuilder sb;
	private SB() {
		sb = new StringBuilder(100);
	}
	/**
	 * Singleton
	 */
	private static SB instance = null;
	
	public void clear() {
		sb.setLength(0);
	}
	
	public SB add(String s) {
		sb.append(s);
		return this;
	}
	
	public SB add(int i) {
		sb.append(i);
		return this;
	}
	
	public StringBuilder get() {
		return sb;
	}
	
	public static SB i() {
		if(instance == null) instance = new SB();
		return instance;
	}
}
