/*
 * Integer codes for kinds of media job; the values skip 2 to 4.
 */
package com.beltanor.videotogif.Utils;

public class ComType {

    public static int TYPE_THUMB = 0;
    public static int TYPE_TRIM = 1;
    public static int TYPE_RESIZE = 5;
    public static int TYPE_GIF = 6;
    public static int TYPE_CROP = 7;
}
