package utils;

import java.util.concurrent.atomic.AtomicLong;

public class IDGenerator {
	private static final AtomicLong last = new AtomicLong(System.currentTimeMillis());

	/** @return A new id, greater than any handed out before in this run. */
	public static long create() {
		return last.incrementAndGet();
	}
}
