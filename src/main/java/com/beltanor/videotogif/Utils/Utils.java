/*
 * Static shared state and file helpers for the output folder. m_strVideo and m_strFrame track the
 * video being edited and its extracted frame. Four ContentInfo lists are stored in data.db, one
 * line per list, with entries separated by '#'. initWorkspase must run first, because the lists
 * stay null until LoadInfos. Processing writes temp.mp4 or temp.gif, which saveTempVideo and
 * saveTempGif rename to work.mp4 or to a timestamped GIF.
 */
package com.beltanor.videotogif.Utils;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;

import com.beltanor.videotogif.MainActivity;
import com.beltanor.videotogif.R;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Utils {

    public static final String OUT_FOLDER_PATH = "/sdcard/VideoToGIF";
    /**
     * The video currently being edited; saveTempVideo points it at work.mp4 after a trim.
     */
    public static String m_strVideo = "";
    public static String m_strFrame = "";

    /**
     * Null until LoadInfos runs; AddInfo, RemoveInfo and SaveInfos use all four lists.
     */
    public static List<ContentInfo> m_videos;
    public static List<ContentInfo> m_audios;
    public static List<ContentInfo> m_images;
    public static List<ContentInfo> m_gifs;

    public static String m_keygalleryIndex = "GalleryIndex";

    /**
     * Creates the output folder if needed, then loads the four lists.
     */
    public static void initWorkspase() {
        File dumpFolder = new File (OUT_FOLDER_PATH);
        if (!dumpFolder.exists())
            dumpFolder.mkdirs();

        LoadInfos ();
    }

    public static String IntToString (int nValue){
        return String.format("%d", nValue);
    }

    /**
     * Unparsable or negative input yields 0, so both "abc" and "-5" give 0.
     */
    public static int StringToInt (String strValue){
        int myNum = 0;
        try {
            myNum = Integer.parseInt(strValue);
        } catch(NumberFormatException nfe) {
        }
        if (myNum < 0) myNum = 0;
        return myNum;
    }

    /**
     * Fractions of a second are truncated: 3725000 ms is 3725 s, giving 1 h, 62 - 60 = 2 min and
     * 3725 - 3600 - 120 = 5 s, so "01:02:05". With zero hours the short form is used, so 75000
     * gives "01:15".
     */
    public static String getFomattedTime (long nDuration) {

        int duration = (int)(nDuration / 1000);
        int hours = duration / 3600;
        int minutes = duration / 60 - hours * 60;
        int seconds = duration - hours * 3600 - minutes * 60;

        String strTime;
        strTime = String.format("%02d:%02d:%02d", hours, minutes, seconds);

        if (hours == 0) {
            strTime = String.format("%02d:%02d", minutes, seconds);
        }

        return strTime;
    }

    public static String getTempVideoName () {
        return String.format("%s/%s", OUT_FOLDER_PATH, "temp.mp4");
    }

    public static String getTempGifName () {
        return String.format("%s/%s", OUT_FOLDER_PATH, "temp.gif");
    }

    /**
     * Deletes any old frame.jpg, then has MainActivity.VideoThumb write a new one; it returns
     * false only if an exception is thrown.
     */
    public static boolean prepareFrame(String strVideoPath) {

        boolean bResult = true;
        try {
            m_strFrame = String.format("%s/%s", OUT_FOLDER_PATH, "frame.jpg");

            File file = new File(m_strFrame);
            if (file.exists()) {
                file.delete();
            }

            MainActivity.VideoThumb(strVideoPath, m_strFrame);
        } catch (Exception e) {
            bResult = false;
        }

        return bResult;
    }

    /**
     * Returns true whenever temp.mp4 existed. That file replaces any work.mp4, and m_strVideo now
     * names work.mp4.
     */
    public static boolean saveTempVideo () {

        boolean bResult = false;
        File sourceFile = new File(String.format("%s/%s", OUT_FOLDER_PATH, "temp.mp4"));
        if (sourceFile.exists()) {
            m_strVideo = String.format("%s/%s", OUT_FOLDER_PATH, "work.mp4");

            File targetFile = new File(m_strVideo);
            if (targetFile.exists()) {
                targetFile.delete();
            }

            sourceFile.renameTo (targetFile);
            bResult = true;
        }

        return bResult;
    }

    /**
     * Deletes m_strVideo only when it lies inside the output folder, then renames temp.gif to a
     * timestamped name. It creates a thumbnail from m_strFrame and records the GIF with
     * strTimeLength as its duration.
     */
    public static boolean saveTempGif (String strTimeLength) {

        boolean bResult = true;
        if (m_strVideo.contains(OUT_FOLDER_PATH)) {
            File original = new File(m_strVideo);
            if (original.exists()) {
                original.delete();
            }
        }

        String strGif = String.format("%s/%s.gif", OUT_FOLDER_PATH, getHashString());
        File sourceFile = new File(String.format("%s/%s", OUT_FOLDER_PATH, "temp.gif"));
        File targetFile = new File(strGif);
        if (targetFile.exists()) {
            targetFile.delete();
        }
        sourceFile.renameTo (targetFile);

        String strThumb = String.format("%s/thumb_%s.jpg", OUT_FOLDER_PATH, getHashString());
        Bitmap bmpOrigin = BitmapFactory.decodeFile(m_strFrame);
        // If the frame cannot be decoded, the GIF is not added to m_gifs; an error is shown and
        // false is returned.
        if (bmpOrigin != null) {
            CreateThumb(bmpOrigin, strThumb);
            bmpOrigin.recycle();
            AddInfo (strGif, strThumb, strTimeLength, m_gifs);
        } else {
            MainActivity.m_instance.ShowErrorMessage();
            bResult = false;
        }

        return bResult;
    }

    /**
     * Appends one entry, stamped with the current time, and rewrites the whole data.db.
     */
    static void AddInfo (String strPath, String strThumb, String strDuration, List<ContentInfo> array) {
        ContentInfo info = new ContentInfo();
        info.strFile = strPath;
        info.strDate = getCurTimeString();
        info.strDuration = strDuration;
        info.strThumb = strThumb;
        array.add(info);

        SaveInfos ();
    }

    /**
     * Deletes the entry's file and thumbnail before removing it and saving; nIndex must be a valid
     * index into array.
     */
    public static void RemoveInfo (int nIndex, List<ContentInfo> array) {

        File file = new File(array.get(nIndex).strFile);
        if (file.exists()) {
            file.delete();
        }

        file = new File(array.get(nIndex).strThumb);
        if (file.exists()) {
            file.delete();
        }

        array.remove(nIndex);
        SaveInfos ();
    }

    static void LoadInfos() {

        // Fresh empty lists are made first, so a missing or unreadable data.db leaves all four
        // lists empty.
        m_videos = new ArrayList<>();
        m_audios = new ArrayList<>();
        m_images = new ArrayList<>();
        m_gifs = new ArrayList<>();

        try {
            String str;
            String filename = String.format("%s/%s", OUT_FOLDER_PATH, "data.db");
            BufferedReader in = new BufferedReader(new FileReader(filename));
            int nIndex = 0;
            // One line per list: videos, audios, images, gifs
            while ((str = in.readLine()) != null) {
                if (nIndex == 0) {
                    SetReadInfo(str, m_videos);
                } else if (nIndex == 1) {
                    SetReadInfo(str, m_audios);
                } else if (nIndex == 2) {
                    SetReadInfo(str, m_images);
                } else if (nIndex == 3) {
                    SetReadInfo(str, m_gifs);
                }
                // Lines past the fourth are counted but ignored.
                ++nIndex;
            }
            in.close();
        } catch (Exception e) {
        }
    }

    /**
     * Rewrites all four lines in the same order LoadInfos reads them. An empty list writes an
     * empty line, which SetReadInfo skips.
     */
    public static void SaveInfos () {

        String filename = String.format("%s/%s", OUT_FOLDER_PATH, "data.db");
        File file = new File(filename);
        if (file.exists()) {
            file.delete();
        }

        try {
            BufferedWriter outputWriter;
            outputWriter = new BufferedWriter(new FileWriter(filename));

            String strWrite;
            strWrite = GetWriteInfo(m_videos);
            outputWriter.write(strWrite);
            outputWriter.newLine();

            strWrite = GetWriteInfo(m_audios);
            outputWriter.write(strWrite);
            outputWriter.newLine();

            strWrite = GetWriteInfo(m_images);
            outputWriter.write(strWrite);
            outputWriter.newLine();

            strWrite = GetWriteInfo(m_gifs);
            outputWriter.write(strWrite);
            outputWriter.newLine();

            outputWriter.flush();
            outputWriter.close();
        } catch (Exception e) {
        }
    }

    /**
     * Splits a line on '#' and parses each part with ContentInfo.SetReadInfo, so no stored field
     * may contain '#'.
     */
    static void SetReadInfo (String strData, List<ContentInfo> array) {

        if (strData.equals ("")) return;
        ContentInfo newInfo;

        String[] readDatas = strData.split("#");
        for (int i = 0; i < readDatas.length; ++ i) {
            newInfo = new ContentInfo();
            newInfo.SetReadInfo(readDatas[i]);
            array.add(newInfo);
        }
    }

    /**
     * Joins each entry's GetWriteInfo with '#', with no separator before the first entry.
     */
    static String GetWriteInfo (List<ContentInfo> array) {
        String strResult = "";
        for (int i = 0; i < array.size(); ++ i) {
            if (strResult.equals ("")) {
                strResult = array.get(i).GetWriteInfo();
            } else {
                strResult += "#" + array.get(i).GetWriteInfo();
            }
        }
        return strResult;
    }

    /**
     * A timestamp to the second, used as the stem for GIF and thumbnail file names.
     */
    public static String getHashString () {

        DateFormat dateFormatter = new SimpleDateFormat("yyyyMMdd_hhmmss");
        dateFormatter.setLenient(false);
        Date today = new Date();
        String strHash = dateFormatter.format(today);
        return strHash;
    }

    public static String getCurTimeString () {

        DateFormat dateFormatter = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss");
        dateFormatter.setLenient(false);
        Date today = new Date();
        String strTime = dateFormatter.format(today);

        return strTime;
    }

    /**
     * Scales the bitmap to exactly 320×240 without keeping its aspect ratio, writes it as PNG and
     * returns the file size in whole kilobytes. For example, 51200 bytes gives "50Kb", and a
     * failed write gives "0Kb".
     */
    static String CreateThumb (Bitmap b, String strOutPath) {

        Bitmap out;
        File file;
        long nSize = 0;

        out = Bitmap.createScaledBitmap (b, 320, 240, false);
        file = new File (strOutPath);
        try {
            FileOutputStream fOut = new FileOutputStream (file);
            out.compress (Bitmap.CompressFormat.PNG, 100, fOut);
            fOut.flush ();
            fOut.close ();
            b.recycle ();
            out.recycle ();
            nSize = file.length();
        } catch (Exception e) {
        }
        out.recycle ();
        nSize /= 1024;

        return String.format("%dKb", (int)nSize);
    }

    /**
     * Opens a share chooser for the GIF at nIndex, passed as a file Uri.
     */
    public static void shareGif (int nIndex) {

        String strGif = m_gifs.get(nIndex).strFile;

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/gif");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, MainActivity.m_instance.getResources().getString(R.string.app_name));
        shareIntent.putExtra(Intent.EXTRA_TITLE, MainActivity.m_instance.getResources().getString(R.string.app_name));
        File media = new File(strGif);
        Uri mediaUri = Uri.fromFile(media);
        shareIntent.putExtra(Intent.EXTRA_STREAM, mediaUri);
        MainActivity.m_instance.startActivity(Intent.createChooser(shareIntent, "Share GIF"));
    }

    /**
     * Prepares a MediaPlayer synchronously just to read the length. Any failure returns "00:00",
     * and the player is released in both cases.
     */
    public static String getDuration(String videoFile) {

        MediaPlayer mp = new MediaPlayer();
        int millis = 0;
        try {
            mp.setDataSource(videoFile);
            mp.prepare();
            millis = mp.getDuration();
        } catch (Exception e) {
            return getFomattedTime(0);
        } finally {
            mp.release();
        }

        return getFomattedTime(millis);
    }
}
