package com.dorderex.app;

/**
 * Integer constants for a two-valued state.
 */
public final class StateKind {

	protected StateKind() {}

	/**
	 * The state has exactly two values, MODE_ONE = 1 and MODE_TWO = 2.
	 */
	public static final int MODE_ONE = 1;

	public static final int MODE_TWO = 2;

	/**
	 * The image loader's default task processing kind.
	 */
	public static final int DEFAULT_TYPE = MODE_ONE;

	private static final int[] VALUES = new int[] {
			MODE_ONE,
			MODE_TWO
	};
}
