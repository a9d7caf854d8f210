package jalnobex.laser;

/**
 * Ticks a screen: calls its onRotatorTick with the gem total every rotatorPeriod ms (the menus
 * swap their button images on it), or every frame when rotatorPeriod is not set (the game screen
 * redraws its laser).
 */
public class FrameTimer extends Thread {
	
	private static final long FRAME_MS = 40;
	
	private final BaseGameActivity activity;
	private final long period;
	private volatile boolean running = true;
	private boolean paused = false;
	private final Object pauseLock = new Object();
	
	public FrameTimer(BaseGameActivity activity, long rotatorPeriod) {
		this.activity = activity;
		// A period of zero or less falls back to 40 ms, which is 25 ticks per second.
		this.period = rotatorPeriod > 0 ? rotatorPeriod : FRAME_MS;
		// A daemon thread does not keep the process alive on its own.
		setDaemon(true);
	}
	
	@Override
	public void run() {
		while (running) {
			try {
				// Sleeps first, so the first tick comes one period after start. A tick comes right
				// after unpausing.
				Thread.sleep(period);
				synchronized (pauseLock) {
					while (paused && running) pauseLock.wait();
				}
			} catch (InterruptedException e) {
				// An interrupt ends the thread.
				return;
			}
			// Checked again so that setRunning(false) during a wait ends the thread without a last
			// tick.
			if (running) activity.onRotatorTick(MainMenuActivity.getCoins());
		}
	}
	
	public void setRunning(boolean running) {
		synchronized (pauseLock) {
			this.running = running;
			pauseLock.notify();
		}
	}
	
	/** While paused the thread waits and calls nothing; unpausing wakes it. */
	public void setPaused(boolean paused) {
		synchronized (pauseLock) {
			this.paused = paused;
			pauseLock.notify();
		}
	}
}
