package jalnobex.game;

import java.util.Random;

/**
 * The laser's geometry: the emitter at the bottom centre of the screen and, for a touch point, the
 * beam as a jagged line from the emitter to that point, new on every call.
 */
public class GameEngine {
	
	private static final int SEGMENTS = 12;
	
	private final int screenWidth;
	private final int screenHeight;
	private final Random random = new Random();
	
	private float emitterX;
	private float emitterY;
	/** How far, at most, a bend of the beam leaves the straight line. */
	private float jitter;
	
	public GameEngine(int screenWidth, int screenHeight) {
		this.screenWidth = screenWidth;
		this.screenHeight = screenHeight;
	}
	
	/**
	 * Must run before buildBeam; until then the emitter sits at (0, 0) and jitter is 0.
	 */
	public void init() {
		emitterX = screenWidth / 2f;
		emitterY = screenHeight;
		// The bend limit is a thirtieth of the width: 24 pixels on a 720 wide screen.
		jitter = screenWidth / 30f;
	}
	
	/**
	 * The beam to (x, y) as line segments for Canvas.drawLines: each segment's start and end, the
	 * first starting at the emitter and the last ending at (x, y), the bends between them moved
	 * across the line by a random amount.
	 */
	public float[] buildBeam(float x, float y) {
		float dx = x - emitterX;
		float dy = y - emitterY;
		float length = (float) Math.sqrt(dx * dx + dy * dy);
		// unit normal of the straight line
		float nx = length == 0 ? 0 : -dy / length;
		float ny = length == 0 ? 0 : dx / length;
		
		float[] lines = new float[SEGMENTS * 4];
		float lastX = emitterX;
		float lastY = emitterY;
		for (int i = 1; i <= SEGMENTS; i++) {
			float px = emitterX + dx * i / SEGMENTS;
			float py = emitterY + dy * i / SEGMENTS;
			// The last point gets no offset, so the beam ends exactly at the touch.
			if (i < SEGMENTS) {
				float offset = (random.nextFloat() * 2 - 1) * jitter;
				px += nx * offset;
				py += ny * offset;
			}
			int k = (i - 1) * 4;
			lines[k] = lastX;
			lines[k + 1] = lastY;
			lines[k + 2] = lastX = px;
			lines[k + 3] = lastY = py;
		}
		return lines;
	}
}
