/*
 * A countdown timer that subtracts elapsed time on each update call. Once time reaches zero, every
 * further update calls the optional delegate.
 */
package utils;

public class Timer {
	public static interface Delegate {
		public void fire(Timer t);
	}
	
	private float startTime;
	public float time;
	private final Delegate delegate;
	
	public Timer(float startTime) {
		this(startTime, null);
	}
	
	public Timer(float startTime, Delegate delegate) {
		this.startTime = startTime;
		this.time = startTime;
		this.delegate = delegate;
	}
	
	public boolean isFinished() {
		return time <= 0;
	}
	
	/**
	 * For example, startTime 2 and time 0.5 give 0.75. The result exceeds 1 once time has gone
	 * below zero.
	 */
	public float percentageFinished() {
		return 1-time/startTime;
	}
	
	public void reset() {
		time = startTime;
	}
	
	public void reset(float st) {
		startTime = st;
		time = startTime;
	}
	
	public void setToZero() {
		time = 0;
	}
	
	public void update(float dTime) {
		if (time > 0) {
			time -= dTime;
			// A negative dTime could raise time above its start value, so it is clamped back to
			// startTime.
			if (time > startTime) { // handle lag better?
				time = startTime; 
			}
		} else { // Time over
			if (delegate != null) {
				delegate.fire(this);
			}
		}
	}
}
