package unnamed;

/**
 * A dot drawn in towards its centre: delay is its distance from the centre, shrinking by timer
 * each tick.
 */
final class Sparkle {
	boolean active;
	int angle;
	int delay;
	int timer;
	int posX;
	int posY;
	int size;
}
