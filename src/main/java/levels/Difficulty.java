/*
 * The four difficulties a save slot can be set to, declared from Easy to Insane.
 */
package levels;

public enum Difficulty {
	Easy, Normal, Hard, Insane
}
