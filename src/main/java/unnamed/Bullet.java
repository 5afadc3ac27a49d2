package unnamed;

/**
 * A skill or magic projectile in battle, at a polar offset (distance, angle) from its anchor
 * (posX, posY); hitBox is {x, y, w, h}.
 */
final class Bullet {
	boolean active;
	int posX;
	int posY;
	int distance;
	int angle;
	int speed;
	int timer;
	int frameIndex;
	int frameBase;
	int screenX;
	int screenY;
	int sortY;
	/**
	 * The four slots are allocated with the bullet, so the hit box is written in place rather than
	 * replaced.
	 */
	int[] hitBox = new int[4];
	boolean flipped;
	boolean burst;
	int facing;
	Bullet[] trail;
	int subFrame;
	int stepTimer;
}
