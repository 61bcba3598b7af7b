/*
 * Tests the Trim screen. The tests drag the range bar over a 10-minute video and trim to work.mp4
 * behind a progress dialog. They also cover an encoder failure that shows an error and goes home,
 * the Back key stopping the playback polling thread, range thumbs that cannot cross, and Next
 * without trimming. Where a test drags the range bar, prepareVideoView runs first, because the
 * range depends on the prepared duration.
 */
package com.beltanor.videotogif;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import com.beltanor.videotogif.Fragment.CropFragment;
import com.beltanor.videotogif.Fragment.MainFragment;
import com.beltanor.videotogif.Fragment.TrimFragment;
import com.beltanor.videotogif.ProgressBar.ACProgressPie;
import com.beltanor.videotogif.Utils.Utils;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

public class TrimTest extends AppTestCase {

    /**
     * Turns "mm:ss" into seconds: "01:40" gives 100. Any fields after the second are ignored.
     */
    static double seconds(CharSequence strTime) {
        String[] parts = strTime.toString().split(":");
        return Integer.parseInt(parts[0]) * 60 + Integer.parseInt(parts[1]);
    }

    @Test
    public void trimLongVideoToChosenRange() throws Exception {
        // 10 minutes: duration in ms times a range end of MAX_SEEK is past an int
        String strVideo = makeVideo("64x48", 1, 600);
        pickVideo(strVideo);
        // Picking a video must already have written its frame file.
        assertTrue(new File(Utils.m_strFrame).exists());
        assertEquals(strVideo, shadowOf((VideoView) view(R.id.videoView)).getVideoPath());
        prepareVideoView(strVideo, 600000);

        View bar = view(R.id.rangeSeekBar);
        // A drag from the left end takes the start thumb and a drag from the right end takes the
        // end thumb. The bounds are loose, 100 and 500 around a quarter and three quarters of 600
        // s, because the thumb inset shifts the values.
        drag(bar, 0, bar.getHeight() / 2, bar.getWidth() / 4, bar.getHeight() / 2);
        drag(bar, bar.getWidth(), bar.getHeight() / 2, bar.getWidth() * 3 / 4, bar.getHeight() / 2);
        double fStart = seconds(((TextView) view(R.id.txt_start)).getText());
        double fEnd = seconds(((TextView) view(R.id.txt_end)).getText());
        assertTrue(fStart > 100 && fEnd < 500);

        // The progress dialog must be showing while the trim runs, and must close before the Crop
        // screen appears.
        view(R.id.lay_bottom).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ACProgressPie && dialog.isShowing());
        waitFor(() -> currentFragment() instanceof CropFragment);
        assertFalse(dialog.isShowing());
        assertEquals(Utils.OUT_FOLDER_PATH + "/work.mp4", Utils.m_strVideo);
        // The trimmed length may differ from the chosen range by up to 2 seconds.
        assertEquals(fEnd - fStart, videoSeconds(Utils.m_strVideo), 2);
        // The temp video must be removed after the trim.
        assertFalse(new File(Utils.getTempVideoName()).exists());
    }

    @Test
    public void failedTrimShowsErrorAndGoesHome() throws Exception {
        // Odd sizes in 4:2:0 colour, which the trim's encoder refuses
        File video = File.createTempFile("odd", ".mp4");
        video.deleteOnExit();
        // Builds a 65x49 video with the mpeg4 codec for 1 second.
        run("ffmpeg", "-y", "-loglevel", "quiet", "-f", "lavfi", "-i", "testsrc=size=65x49:rate=5", "-t", "1",
                "-c:v", "mpeg4", video.getPath());
        pickVideo(video.getPath());
        prepareVideoView(video.getPath(), 1000);

        click(R.id.lay_bottom);
        // The test waits until the progress dialog closes, whatever the outcome.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("There is problem in sound's codec.", ShadowToast.getTextOfLatestToast());
        assertTrue(currentFragment() instanceof MainFragment);
        // After the failure the picked path stays as the current video.
        assertEquals(video.getPath(), Utils.m_strVideo);
    }

    @Test
    public void systemBackStopsPlaybackPolling() throws Exception {
        String strVideo = makeVideo("64x48", 5, 1);
        pickVideo(strVideo);
        pressBackStopping(prepareVideoView(strVideo, 1000));
        assertTrue(currentFragment() instanceof MainFragment);
    }

    @Test
    public void rangeThumbsNeverCross() throws Exception {
        pickVideo(makeVideo("64x48", 5, 1));
        View bar = view(R.id.rangeSeekBar);
        drag(bar, 0, bar.getHeight() / 2, bar.getWidth() * 3 / 4, bar.getHeight() / 2);
        // The end thumb, dragged from the right end to 0, must stop on the start thumb that was
        // dragged to three quarters of the width.
        drag(bar, bar.getWidth(), bar.getHeight() / 2, 0, bar.getHeight() / 2);
        TrimFragment fragment = (TrimFragment) currentFragment();
        assertTrue(fragment.m_nSeekStart > 5000);
        assertEquals(fragment.m_nSeekStart, fragment.m_nSeekEnd);
    }

    @Test
    public void nextKeepsVideoAndBackGoesHome() throws Exception {
        String strVideo = makeVideo("64x48", 5, 1);
        pickVideo(strVideo);
        // Next without trimming keeps the picked file as the current video.
        click(R.id.btn_next);
        assertTrue(currentFragment() instanceof CropFragment);
        assertEquals(strVideo, Utils.m_strVideo);

        // Back from Crop goes to Trim, and Back from Trim goes home.
        click(R.id.btn_back);
        click(R.id.btn_back);
        assertTrue(currentFragment() instanceof MainFragment);
    }
}
