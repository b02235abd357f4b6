/*
 * Clamped random integers and rounding up to powers of two.
 */
package utils;

public class MathUtils {
	public static int randomInteger(int min, int max) {
		return Math.max(min, Math.min(max, (int) Math.round(min + Math.random() * (max - min))));
	}
	
    public static int nextPow2(int a)
    {
        // Spreads the top set bit rightward, then adds one: 5 becomes 4, then 7, then 8, while 8
        // stays 8.
        int newval = a - 1;
        newval |= newval >> 1;
        newval |= newval >> 2;
        newval |= newval >> 4;
        newval |= newval >> 8;
        newval |= newval >> 16;
        newval++;
        return newval;
    }
    
    public static int nextPow2(float a) {
    	return nextPow2((int)Math.ceil(a));
    }
    
}
