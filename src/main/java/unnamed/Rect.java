/*
 * Holds four mutable int fields, left, top, right and bottom, with no methods.
 */
package unnamed;

final class Rect {
	int left;
	int top;
	int right;
	int bottom;

}
