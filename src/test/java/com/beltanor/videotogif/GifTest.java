/*
 * Takes a 2-second 400x200 video at 25 fps through Trim's Next, Crop's Next and Resize's Done to
 * the GIF screen. From there it checks the GIF that is made, the Back key, and a failing save. The
 * GIF's size and frame count are read with javax.imageio, outside Android. The success test also
 * checks that temp files are removed and that the new entry is recorded in data.db.
 */
package com.beltanor.videotogif;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.beltanor.videotogif.Fragment.GalleryFragment;
import com.beltanor.videotogif.Fragment.GifFragment;
import com.beltanor.videotogif.Fragment.MainFragment;
import com.beltanor.videotogif.Fragment.ResizeFragment;
import com.beltanor.videotogif.Utils.ContentInfo;
import com.beltanor.videotogif.Utils.Utils;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;

public class GifTest extends AppTestCase {

    // A 400x200 video through Trim's and Crop's Next and Resize's Done, to the GIF screen
    String openGif() throws Exception {
        String strVideo = makeVideo("400x200", 25, 2);
        pickVideo(strVideo);
        click(R.id.btn_next);
        click(R.id.btn_next);
        // Resize's Done moves on with the default size.
        click(R.id.lay_bottom);
        assertTrue(currentFragment() instanceof GifFragment);
        return strVideo;
    }

    @Test
    public void makeGifOfResizedVideo() throws Exception {
        // 2000 ms is the duration the VideoView reports.
        prepareVideoView(openGif(), 2000);

        click(R.id.lay_bottom);
        waitFor(() -> currentFragment() instanceof GalleryFragment);
        assertEquals(1, Utils.m_gifs.size());
        ContentInfo info = Utils.m_gifs.get(0);
        // A duration of 2000 ms is shown as "00:02".
        assertEquals("00:02", info.strDuration);
        assertTrue(new File(info.strThumb).exists());
        assertFalse(new File(Utils.getTempGifName()).exists());
        assertFalse(new File(Utils.OUT_FOLDER_PATH + "/temp001.jpg").exists());
        assertTrue(Files.readString(Paths.get(Utils.OUT_FOLDER_PATH, "data.db")).contains(info.strFile));

        ImageReader reader = ImageIO.getImageReadersByFormatName("gif").next();
        reader.setInput(ImageIO.createImageInputStream(new File(info.strFile)));
        // The 400x200 source arrives as 300x150, with the 2:1 ratio kept.
        assertEquals(300, reader.getWidth(0));
        assertEquals(150, reader.getHeight(0));
        // At least 10 frames over 2 seconds of video.
        assertTrue(reader.getNumImages(true) >= 10);
    }

    @Test
    public void systemBackStopsPlaybackPolling() throws Exception {
        pressBackStopping(prepareVideoView(openGif(), 2000));
        assertTrue(currentFragment() instanceof ResizeFragment);
    }

    @Test
    public void unreadableFrameShowsErrorAndGoesHome() throws Exception {
        // The frame path points to a file that does not exist, and temp.gif is created empty. The
        // save must then fail, show the error toast, return home and add no entry.
        Utils.m_strFrame = Utils.OUT_FOLDER_PATH + "/frame.jpg";
        new File(Utils.getTempGifName()).createNewFile();
        assertFalse(Utils.saveTempGif("00:01"));
        idle();
        assertEquals("There is problem in sound's codec.", ShadowToast.getTextOfLatestToast());
        assertTrue(currentFragment() instanceof MainFragment);
        assertEquals(0, Utils.m_gifs.size());
    }
}
