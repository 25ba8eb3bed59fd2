package algebra.solver;

public class LinearSystemSolver {
	/**
	 * Solves the linear system a * x = b by Gauss-Jordan elimination. The
	 * solution is written into b.
	 * 
	 * @param a
	 * @param b
	 * @return b holding the solution
	 */
	public static double[] solve(double[][] a, double[] b) {
		// The augmented matrix gets an extra leading row and column of zeros
		// so we don't have to do the index -1 shifts of a 0 start

		double[][] m = new double[a.length + 1][a[0].length + 1 + 1];

		// Now put in the values
		for (int row = 1; row <= (a.length); row++) {
			// Add the row
			for (int column = 1; column <= ((a[0].length + 1) - 1); column++) {
				// set the values to the other matrix
				// here we are removing the shifts, 1 for row and 1 for column

				m[row][column] = a[row - 1][column - 1];
			}
		}
		// The goals go into the last column
		for (int i = 1; i <= b.length; i++) {
			m[i][a[0].length + 1] = b[i - 1];
		}

		// w is the next row to receive a pivot. It advances only when a pivot is found, while
		// column advances every pass.
		int w = 1;
		int column = 1;

		while ((w <= a.length) && (column <= (a[0].length + 1))) {
			// Loop through finding the pivot row that has something non 0
			int pivotRow = w;

			for (int i = w; i <= a.length; i++) {
				if (m[i][column] != 0) {
					pivotRow = i;
					break;
				} else if (i == a.length) {
					// No nonzero entry at or below w in this column. The column is skipped and w
					// stays.
					pivotRow = -1;
				}

			}

			// Pivot row is -1 if there are no rows with a non 0 column

			if (pivotRow != -1) {
				// There is non 0 row
				if (pivotRow != w) {
					// Swap it with firstPosition row
					swapRows(m, w, pivotRow, column);
				}
				// Check if the current pivot row is already 1
				// If it is already a leading one, do not do it
				if (m[w][column] != 1.0) {

					// For 2x + y = 5 and x - y = 1, row 1 becomes [1, 0.5 | 2.5]. Elimination
					// turns row 2 into [0, -1.5 | -1.5], and the next pass gives x = 2, y = 1.
					normalizeRow(m, w, column);
				}

				eliminateColumn(m, w, column);
				w++;
			}
			// Loop incrementer
			column++;
		}

		// Copy the solution back into b

		for (int i = 0; i < b.length; i++) {

			b[i] = m[i + 1][a[0].length + 1];
		}

		return b;
	}

	/**
	 * 
	 * @param m
	 * @param row
	 * @param column
	 */
	static void eliminateColumn(
			double[][] m, int row, int column) {

		int stopn = m.length - 1;
		int stopTwo = (m[0].length - 1);
		for (int startn = 1; startn <= stopn; startn++) {
			// Skip the pivot and 0 items
			if ((startn == row) || (m[startn][column] == 0)) {

			} else {
				for (int ele2 = (column + 1); ele2 <= stopTwo; ele2++) {
					// this loop eliminates figures in a row
					m[startn][ele2] = m[startn][ele2] - (m[startn][column] * m[row][ele2]);
				}
				// The column entry is zeroed only after the inner loop, because every update above
				// reads it as the multiplier.
				m[startn][column] = 0;
			}
		}
		// End eliminate column
	}

	/**
	 * 
	 * @param m
	 * @param row
	 * @param pivotPoint
	 */
	static void normalizeRow(
			double[][] m, int row, int pivotPoint) {

		int i = (m[0].length - 1);
		// The pivot is the divisor for the entries to its right, so it is overwritten only after
		// they are divided.
		for (int startn = (pivotPoint + 1); startn <= i; startn++) {
			// this loop makes the row a 1 by dividing by the pivot

			// The coeffecient will now be 1 or close to it
			m[row][startn] = (m[row][startn]) / (m[row][pivotPoint]);
		}
		// SET PIVOT TO ONE
		m[row][pivotPoint] = (1);

		// End make it a 1
	}

	/**
	 * 
	 * @param rrefMatrix
	 * @param rowOne
	 * @param RowTwo
	 * @param startEle
	 */
	static void swapRows(
			double[][] rrefMatrix, int rowOne, int RowTwo, int startEle) {
		int l = (rrefMatrix[0].length - 1);
		// Entries left of startEle are zero in both rows at this point, so only the rest are
		// swapped.
		for (int ele = startEle; ele <= l; ele++) {
			// Swap the top and the bottom row
			double a = rrefMatrix[rowOne][ele];
			rrefMatrix[rowOne][ele] = rrefMatrix[RowTwo][ele];
			rrefMatrix[RowTwo][ele] = a;
		}
		// End swap rows
	}

}
