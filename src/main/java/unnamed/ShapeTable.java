/*
 * Returns hard-coded integer grids, five columns wide, keyed by a number from 1 to 7; any other
 * number yields null.
 */
package unnamed;

public final class ShapeTable {

    /** 按编号返回固定的格子布局，未知编号返回null */
    public static int[][] shapeFor(int index) {
		// Each branch allocates a new array on every call, so a caller may change the returned
		// grid without affecting later calls.
		if (index == 1) {
			return new int[][]{
                    new int[5],
					new int[]{0, 0, 0, 1, 1},
					new int[]{2, 2, 2, 2, 2},
					new int[]{2, 2, 2, 2, 1},
					new int[]{2, 2, 1, 3, 1}
			};
		}
		if (index == 2) {
			return new int[][]{
					new int[]{1, 1, 1, 1, 1},
					new int[]{2, 2, 2, 2, 2},
					new int[]{2, 2, 2, 4, 4},
					new int[]{4, 4, 4, 4, 4},
					new int[]{10, 2, 2, 2, 2}
			};
		}
		if (index == 3) {
			return new int[][]{
					new int[]{2, 2, 2, 2, 2},
					new int[]{2, 2, 2, 4, 4},
					new int[]{2, 2, 2, 2, 4},
					new int[]{4, 4, 4, 4, 4},
					new int[]{5, 4, 4, 4, 4}
			};
		}
		// Unlike the other grids, this one has only four rows.
		if (index == 4) {
			return new int[][]{
					new int[]{6, 6, 6, 0, 0},
					new int[]{0, 6, 6, 0, 6},
					new int[]{0, 6, 6, 6, 0},
					new int[]{0, 6, 0, 0, 0}
			};
		}
		if (index == 5) {
			return new int[][]{
					new int[]{7, 7, 7, 7, 1},
					new int[]{7, 1, 1, 7, 1},
					new int[]{0, 7, 0, 7, 0},
					new int[]{0, 0, 7, 0, 0},
					new int[]{0, 0, 0, 7, 0}
			};
		}
		if (index == 6) {
			return new int[][]{
					new int[]{8, 8, 8, 0, 0},
					new int[]{8, 0, 0, 8, 8},
					new int[]{1, 1, 1, 8, 8},
					new int[]{1, 8, 8, 1, 1},
					new int[]{0, 8, 8, 0, 0}
			};
		}
		if (index == 7) {
			return new int[][]{
					new int[]{9, 0, 0, 9, 0},
					new int[]{9, 9, 0, 9, 9},
					new int[]{9, 9, 9, 9, 9},
					new int[]{0, 9, 0, 0, 9},
					new int[]{9, 9, 0, 9, 0}
			};
		}
		// Callers must handle null for numbers outside 1 to 7, including 0 and negatives.
		return null;
	}
}
