package jalnobex.laser;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

/**
 * The super flash: strobes the camera's flash LED while the laser is fired
 * (LaserSettingsActivity.lightningOn or LaserGameActivity.touching) and turns it off when that
 * clears. The constructor throws where there is no camera with a flash.
 */
public class SuperFlash {
	
	private Camera camera;
	private Camera.Parameters parameters;
	private boolean running = false;
	private boolean lit = false;
	private long period;
	private final Handler handler = new Handler(Looper.getMainLooper());
	
	/**
	 * The runnable posts itself again only while the laser is fired. After that it turns the LED
	 * off and clears running, so the next start posts it anew.
	 */
	private final Runnable strobe = new Runnable() {
		@Override
		public void run() {
			if (camera != null && (LaserSettingsActivity.lightningOn || LaserGameActivity.touching)) {
				setFlash(!lit);
				handler.postDelayed(this, period);
			} else {
				setFlash(false);
				running = false;
			}
		}
	};
	
	public SuperFlash() {
		open();
	}
	
	private void open() {
		camera = Camera.open();
		if (camera == null) {
			throw new RuntimeException("no back camera");
		}
		parameters = camera.getParameters();
		List<String> modes = parameters.getSupportedFlashModes();
		if (modes == null || !modes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
			// The camera is released before throwing, so a device without a flash LED is not left
			// holding it.
			camera.release();
			camera = null;
			throw new RuntimeException("no flash");
		}
	}
	
	/** Strobes every ms milliseconds until the laser stops; a call while strobing changes nothing. */
	public void start(long ms) {
		if (running || camera == null) return;
		running = true;
		period = ms;
		// The first toggle runs at once and each later one runs period ms after it, so 50 gives 10
		// on-off changes a second.
		handler.post(strobe);
	}
	
	public void schedule(long ms) {
		start(ms);
	}
	
	/** Stops the strobe and lets the camera go. */
	public void pause() {
		// The pending toggle is removed before the camera goes, so no posted run toggles a
		// released camera.
		handler.removeCallbacks(strobe);
		running = false;
		if (camera != null) {
			setFlash(false);
			camera.release();
			camera = null;
		}
	}
	
	/** Takes the camera back after pause. */
	public void resume() {
		if (camera != null) return;
		try {
			// A failed reopen is only printed. The camera stays null, so start does nothing until
			// a resume succeeds.
			open();
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
	}
	
	private void setFlash(boolean on) {
		// A call that matches the LED's state returns early, so setParameters runs only on a real
		// change.
		if (camera == null || lit == on) return;
		lit = on;
		parameters.setFlashMode(on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
		camera.setParameters(parameters);
	}
}
