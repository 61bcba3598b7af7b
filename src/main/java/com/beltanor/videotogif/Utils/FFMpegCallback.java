/*
 * Reports a success flag and error text when a processing run ends.
 */
package com.beltanor.videotogif.Utils;

public interface FFMpegCallback {

    void FFMpegCompleted (boolean bComplete, String error);
}
