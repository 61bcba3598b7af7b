/*
 * Holds four strings for one item, joined into one '&'-separated line by GetWriteInfo and split
 * back into fields by SetReadInfo.
 */
package com.beltanor.videotogif.Utils;

public class ContentInfo {

    public String strFile;
    public String strDate;
    public String strDuration;
    public String strThumb;

    ContentInfo () {
        strFile = "";
        strDate = "";
        strDuration = "";
        strThumb = "";
    }

    public String GetWriteInfo () {
        String strResult = strFile + "&" + strDate + "&" + strDuration + "&" + strThumb;
        return strResult;
    }

    public void SetReadInfo (String strInfo) {
        String[] data = strInfo.split("&");
        // split drops trailing empty parts, so a line written with an empty strThumb gives three
        // parts and is ignored.
        if (data.length < 4) return;
        strFile = data[0];
        strDate = data[1];
        strDuration = data[2];
        strThumb = data[3];
    }
}
