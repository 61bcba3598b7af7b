/*
 * Base class for Robolectric tests that start the real MainActivity from an empty output folder
 * and drive it the way a user and the system would. Before each test the folder is removed, the
 * activity goes through its whole setup and the paused main looper runs. After each test the
 * folder is removed again. Helpers run ffmpeg and ffprobe to make and measure real video files,
 * find and click views in the current fragment, answer the video picker and the VideoView's
 * prepare callback, and send drags. The main looper runs only when idle or waitFor is called, so
 * tests call one of them after each step that posts work.
 */
package com.beltanor.videotogif;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.VideoView;

import com.beltanor.videotogif.Fragment.BaseFragment;
import com.beltanor.videotogif.Utils.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.Set;
import java.util.function.BooleanSupplier;

/**
 * Starts the app as its launcher does, on an empty workspace, and acts as its user and its host
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    /**
     * Activity under test; a subclass may replace it to simulate a restart.
     */
    protected MainActivity m_activity;

    @Before
    public void startApp() {
        // The removal also runs before setup, so files left by an earlier run cannot appear in
        // this test.
        removeWorkspace();
        m_activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
    }

    @After
    public void removeWorkspace() {
        // listFiles gives null when the folder is absent. Only direct children are deleted, and
        // the folder's own delete fails quietly if anything remains in it.
        File[] files = new File(Utils.OUT_FOLDER_PATH).listFiles();
        if (files != null) {
            for (File file : files)
                file.delete();
        }
        new File(Utils.OUT_FOLDER_PATH).delete();
    }

    protected static String run(String... command) throws Exception {
        // Merging stderr into stdout leaves one stream to read. Reading all of it before waitFor
        // keeps the process from blocking on a full pipe.
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String strOutput = new String(process.getInputStream().readAllBytes()).trim();
        // A non-zero exit fails the test, with the command's output as the message.
        assertTrue(strOutput, process.waitFor() == 0);
        return strOutput;
    }

    // A test pattern video made by ffmpeg
    protected static String makeVideo(String strSize, int nRate, int nSeconds) throws Exception {
        File file = File.createTempFile("video", ".mp4");
        file.deleteOnExit();
        // "-y" lets ffmpeg overwrite the empty file that createTempFile already made. The lavfi
        // testsrc source gives nRate * nSeconds frames; "320x240" at 5 fps for 1 s makes 5 frames.
        run("ffmpeg", "-y", "-loglevel", "quiet", "-f", "lavfi", "-i", "testsrc=size=" + strSize + ":rate=" + nRate,
                "-t", Integer.toString(nSeconds), file.getPath());
        return file.getPath();
    }

    // "width,height" of a video's picture
    protected static String videoSize(String strPath) throws Exception {
        // Output is one CSV line such as "280,210".
        return run("ffprobe", "-v", "error", "-select_streams", "v:0", "-show_entries", "stream=width,height",
                "-of", "csv=p=0", strPath);
    }

    protected static double videoSeconds(String strPath) throws Exception {
        // Duration in seconds from the container, parsed as a decimal.
        return Double.parseDouble(run("ffprobe", "-v", "error", "-show_entries", "format=duration", "-of", "csv=p=0", strPath));
    }

    protected void idle() {
        // Advances the paused main looper's clock by 500 ms and runs every task due by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    // Runs the main looper until the condition holds, while background work goes on
    protected void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The limit is 60 seconds of wall-clock time, not looper time.
        long nEnd = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < nEnd);
            // Sleeping gives background threads time to work; idleFor then runs whatever they
            // posted to the main thread.
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        // One last idle lets the follow-up work of the change the test waited for settle.
        idle();
    }

    protected BaseFragment currentFragment() {
        // The cast throws if the fragment in the container is not a BaseFragment.
        return (BaseFragment) m_activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    protected View view(int nId) {
        // Looks the id up only inside the current fragment's view; it returns null when that view
        // has no such child.
        return currentFragment().getView().findViewById(nId);
    }

    protected void click(int nId) {
        view(nId).performClick();
        idle();
    }

    // The home screen's pick, answered by the system picker with this file
    protected void pickVideo(String strPath) {
        click(R.id.btn_pick);
        // The click must have started an activity for result. Reusing its intent makes the result
        // match that request.
        Intent picker = shadowOf(m_activity).getNextStartedActivityForResult().intent;
        shadowOf(m_activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(strPath))));
        idle();
    }

    // The host's part: the VideoView's player is prepared and knows the duration. Gives the thread the screen starts then.
    protected Thread prepareVideoView(String strPath, int nDuration) throws Exception {
        // Registers a duration for this data source with a preparation delay of 0, so the shadow
        // MediaPlayer can be prepared synchronously on the next lines.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(strPath), new ShadowMediaPlayer.MediaInfo(nDuration, 0));
        MediaPlayer player = new MediaPlayer();
        player.setDataSource(strPath);
        player.prepare();
        ShadowVideoView video = shadowOf((VideoView) view(R.id.videoView));
        // The shadow VideoView must also report the duration, because the screen may ask the view
        // rather than the player.
        video.setDuration(nDuration);
        // Takes a snapshot of the live threads before calling the listener. The thread returned is
        // the first one not in the snapshot, and get() throws if no new thread started.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        video.getOnPreparedListener().onPrepared(player);
        Thread started = Thread.getAllStackTraces().keySet().stream().filter(thread -> !before.contains(thread)).findFirst().get();
        idle();
        return started;
    }

    // The system back key, after which the screen's polling thread ends
    protected void pressBackStopping(Thread polling) throws InterruptedException {
        m_activity.onBackPressed();
        idle();
        // Waits at most a second for the thread to finish, then asserts it has ended.
        polling.join(1000);
        assertFalse(polling.isAlive());
    }

    protected static void drag(View view, float fFromX, float fFromY, float fToX, float fToY) {
        long nTime = SystemClock.uptimeMillis();
        // Sends one down, one move and one up event, 10 ms apart, with the same down time. The
        // view sees a single jump to the end point with no positions in between.
        view.dispatchTouchEvent(MotionEvent.obtain(nTime, nTime, MotionEvent.ACTION_DOWN, fFromX, fFromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(nTime, nTime + 10, MotionEvent.ACTION_MOVE, fToX, fToY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(nTime, nTime + 20, MotionEvent.ACTION_UP, fToX, fToY, 0));
    }
}
