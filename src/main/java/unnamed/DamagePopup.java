package unnamed;

/**
 * A short-lived battle effect: a rising damage number or coin count, a falling star or a growing
 * ring, depending on which array holds it.
 */
final class DamagePopup {
	boolean active;
	boolean queued;
	int value;
	int direction;
	int x;
	int y;
	int velocity;
	int ticks;
	int amount;
	int timer;
	int posX;
	int posY;
	int frameDelay;
	int frame;
	int fallSpeed;
	int startAngle;
	int step;
	int sweep;
	int size;
	int maxSize;
}
