package unnamed;

/**
 * A dot thrown out of a hit or a landing: it moves from its centre along angle by speed each
 * frame, and its radius (the dot's diameter) shrinks by 1 once counter passes limit.
 */
final class HitSpark {
	int centerX;
	int centerY;
	int angle;
	int distance;
	int radius;
	int speed;
	int counter;
	int limit;
}
