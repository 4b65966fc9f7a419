/*
 * Draws a field of slanted falling streaks: each render call respawns dead particles, moves the
 * live ones, then draws every particle as a line from its previous to its current point.
 * Coordinates and speeds are fixed point with 8 fractional bits, so pixel values are shifted by 8
 * both ways.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;

public class ParticleSystem {
	protected Random random = new Random();
	private final int maxParticles = 80;
	/**
	 * One row per particle, read through the idx constants; a new particle starts with life 0, so
	 * the first spawn fills it.
	 */
	int[][] particles = new int[maxParticles][9];
	private final byte idxX = 0, idxY = 1, idxDx = 2, idxDy = 3, idxAlpha = 4, idxLife = 5, idxLifeStep = 6, 
			idxPrevX = 7, idxPrevY = 8;
	int speedNumerator = 1, speedDenominator = 1;
	int width = 0, height = 0;
	
	public ParticleSystem(int n, int d, int w, int h) {
		speedNumerator = n;
		speedDenominator = d;
		width = w;
		height = h;
	}

	void spawn(int x, int y) { //respawns every particle whose life has run out
		for (int i = 0; i < maxParticles; i++) {
			if (particles[i][idxLife] <= 0) {
				// Spreads x over 0 to 239 pixels right of x (61440 >> 8 = 240).
				particles[i][idxX] = x + nextRandom(61440);
				particles[i][idxY] = y + nextRandom(2560);
				particles[i][idxPrevX] = particles[i][idxX];
				particles[i][idxPrevY] = particles[i][idxY];
				particles[i][idxDy] = 2560 + nextRandom(2560);
				// Slope comes from the ratio: with 1/2 and dy 2560 (10 px), dx is 1280 (5 px);
				// otherwise dx keeps its old value.
				if (speedDenominator > 0)
					particles[i][idxDx] = (particles[i][idxDy] * speedNumerator) / speedDenominator;
				particles[i][idxAlpha] = 256;
				particles[i][idxLife] = 1 + nextRandom(40);
				particles[i][idxLifeStep] = 1 + nextRandom(2);
			}
		}
	}

	void update() {
		for (int i = 0; i < maxParticles; i++) {
			if (particles[i][idxLife] > 0) {
				particles[i][idxPrevX] = particles[i][idxX];
				particles[i][idxPrevY] = particles[i][idxY];
				particles[i][idxX] += particles[i][idxDx];
				particles[i][idxY] += particles[i][idxDy];
				particles[i][idxLife] -= particles[i][idxLifeStep];
				
				//a particle leaving the area dies; spawn() revives it on the next frame
				if (particles[i][idxX] >= (width << 8) || particles[i][idxY] >= (height << 8))
					particles[i][idxLife] = 0;
			}
		}
	}
	
	void render(Graphics g) {
		// -17920 is -70 pixels, so slanted streaks also enter from the left edge.
		spawn(-17920, 0);	
		update();
		g.setColor(0x655D3E);
		for (int i = 0; i < maxParticles; i++) {
			g.drawLine(particles[i][idxPrevX] >> 8, particles[i][idxPrevY] >> 8, particles[i][idxX] >> 8, particles[i][idxY] >> 8);
		}
	}
	
	protected int nextRandom(int b) {
	    // Clearing the sign bit keeps the result in 0..b-1; b must be positive.
	    return (random.nextInt() & 0x7fffffff) % b;
	}
}
