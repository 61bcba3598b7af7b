package com.beltanor.videotogif.ProgressBar;

/**
 * Storing constant values
 */
public final class ACProgressConstant {
	// global const value use to control animation direction.
	public static final int DIRECT_CLOCKWISE = 100;
	public static final int DIRECT_ANTI_CLOCKWISE = 101;

	// pie progress update modes
	public static final int PIE_AUTO_UPDATE = 200;
	public static final int PIE_MANUAL_UPDATE = 201;
}
