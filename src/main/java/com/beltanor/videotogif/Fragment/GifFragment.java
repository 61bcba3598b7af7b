/*
 * Lets the user pick a time range of the chosen video, previews it looping inside that range, and
 * then turns that range into an animated GIF. The range seekbar works in units from 0 to MAX_SEEK,
 * and each time is derived as duration times position divided by MAX_SEEK. On Done, MakeCommand
 * hands MainActivity the video path, a numbered JPEG pattern, the start, the length and a scale
 * filter. When FFMpegCompleted reports success, GIFTask encodes the numbered JPEG frames into a
 * GIF, saves it and moves to the gallery. The output size comes from the static m_nWidth and
 * m_nHeight, which ResizeFragment fills in before switching to this fragment.
 */
package com.beltanor.videotogif.Fragment;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.beltanor.videotogif.MainActivity;
import com.beltanor.videotogif.ProgressBar.ACProgressConstant;
import com.beltanor.videotogif.ProgressBar.ACProgressPie;
import com.beltanor.videotogif.R;
import com.beltanor.videotogif.Utils.ComType;
import com.beltanor.videotogif.Utils.FFMpegCallback;
import com.beltanor.videotogif.Utils.GifEncoder;
import com.beltanor.videotogif.Utils.Utils;
import com.drarara.rangeseekbar.OnRangeChangeListener;
import com.drarara.rangeseekbar.RangeSeekbar;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class GifFragment extends BaseFragment implements OnRangeChangeListener, FFMpegCallback {

    /**
     * Target size in pixels, written by ResizeFragment.MakeCommand before it navigates here; being
     * static, it can be set without an instance of this fragment.
     */
    public static  int        m_nWidth;
    public static  int        m_nHeight;
    /**
     * Formatted length of the selected range; MakeCommand sets it and GIFTask passes it to
     * Utils.saveTempGif.
     */
    public static  String     m_strTimeLength = "";
    /**
     * Instance that last ran setupFragment; the static GIFTask navigates through it when encoding
     * ends and then clears it.
     */
    public static  GifFragment m_instance = null;

    RangeSeekbar  m_rangeSeekbar;
    VideoView     m_video;
    TextView      m_txtStartTime;
    TextView      m_txtEndTime;

    /**
     * Resolution of the range seekbar: a position p maps to m_nDuration * p / MAX_SEEK
     * milliseconds.
     */
    int           MAX_SEEK = 10000;
    /**
     * Keeps the polling thread started in onPrepared alive; cleared by Back, Done and
     * onBackPressed.
     */
    boolean       m_running = false;

    /**
     * Video length in milliseconds from the MediaPlayer; it is zero until onPrepared runs, so any
     * seek made before then goes to 0.
     */
    long          m_nDuration = 0;
    /**
     * Range thumbs in seekbar units; setupFragment resets them to 0 and MAX_SEEK, which selects
     * the whole video.
     */
    public long   m_nSeekStart = 0;
    public long   m_nSeekEnd = 0;

    /**
     * True from MakeCommand until FFMpegCompleted; while set, range changes, Done and navigation
     * are ignored.
     */
    boolean       m_bProcessing;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_gif, null);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupFragment(view);
    }

    void setupFragment(View parent) {
        m_instance = this;
        m_bProcessing = false;
        m_nSeekStart = 0;
        m_nSeekEnd = MAX_SEEK;

        // MainActivity reports the processing result back through FFMpegCompleted.
        MainActivity.m_instance.setCallback(this);

        ImageView btnBack = (ImageView)parent.findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_running = false;
                backTo();
            }
        });

        FrameLayout btnDone = (FrameLayout)parent.findViewById(R.id.lay_bottom);
        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses and rewinds the preview, stops the polling thread, then builds the job;
                // taps are ignored while a job is running.
                if (!m_bProcessing) {
                    completeVideo();
                    m_running = false;
                    MakeCommand();
                }
            }
        });

        m_txtStartTime = (TextView)parent.findViewById(R.id.txt_start);
        m_txtEndTime   = (TextView)parent.findViewById(R.id.txt_end);

        m_rangeSeekbar = (RangeSeekbar)parent.findViewById(R.id.rangeSeekBar);
        m_rangeSeekbar.setMaxValue(MAX_SEEK);

        m_rangeSeekbar.setOnRangeListener(this);

        m_video      = (VideoView)parent.findViewById(R.id.videoView);

        prepareVideo();
    }

    public void MakeCommand() {
        m_bProcessing = true;
        MainActivity.m_instance.ShowProgress();

        String strSize = "";
        // Landscape fixes the width and anything else fixes the height; -2 has the ffmpeg scale
        // filter derive the other side from the aspect ratio, rounded to an even number.
        if (m_nWidth > m_nHeight) {
            strSize = String.format("scale=%d:-2", m_nWidth);
        }
        else {
            strSize = String.format("scale=-2:%d", m_nHeight);
        }

        // Example: a duration of 20000 ms with thumbs at 2500 and 7500 gives a start of 5000 ms
        // and a length of 10000 ms; long arithmetic keeps duration times 10000 from overflowing
        // int.
        m_strTimeLength = Utils.getFomattedTime(m_nDuration * (m_nSeekEnd - m_nSeekStart) / MAX_SEEK);
        // Parameter order is input video, frame output pattern, start time, length, scale filter;
        // GIFTask later reads the frames back as temp001.jpg, temp002.jpg and so on.
        final String[] strParam = new String[] {
                Utils.m_strVideo,
                Utils.OUT_FOLDER_PATH + "/temp%03d.jpg",
                Utils.getFomattedTime(m_nDuration * m_nSeekStart / MAX_SEEK),
                m_strTimeLength,
                strSize

        };

        MainActivity.m_instance.ProcessVideo(ComType.TYPE_GIF, strParam);
    }

    @Override
    public void FFMpegCompleted(boolean bComplete, String error) {
        // Cleared first, so the screen is usable again even when the job failed.
        m_bProcessing = false;

        MainActivity.m_instance.HideProgress();
        if (!bComplete) {
            MainActivity.m_instance.ShowErrorMessage();
            return;
        }
        // On success, the extracted frames are encoded off the UI thread.
        GIFTask gifTask = new GIFTask(MainActivity.m_instance);
        gifTask.execute();
    }

    @Override
    public void onRangeChanged(View view, double minPosition, double maxPosition) {
        if (m_bProcessing)
            return;
        // The seekbar delivers doubles; stored positions are truncated to whole units.
        int nMin = (int)minPosition;
        int nMax = (int)maxPosition;
        // Only one thumb is handled per event: if the start moved, the preview seeks there and the
        // end is not checked; otherwise a moved end seeks to the end point.
        if (m_nSeekStart != nMin) {
            m_video.seekTo((int)(m_nDuration * nMin / MAX_SEEK));
            m_txtStartTime.setText(Utils.getFomattedTime((int)(m_nDuration * minPosition / MAX_SEEK)));
        }
        else if (m_nSeekEnd != nMax) {
            m_video.seekTo((int)(m_nDuration * nMax / MAX_SEEK));
            m_txtEndTime.setText(Utils.getFomattedTime((int)(m_nDuration * maxPosition / MAX_SEEK)));
        }
        // Both values are stored even when neither changed, so the next event compares against the
        // latest positions.
        m_nSeekStart = nMin;
        m_nSeekEnd   = nMax;
    }

    void playVideo() {
        if (m_video.isPlaying())
        {
            m_video.pause();
        }
        else {
            m_video.start();
        }
    }
    void prepareVideo() {
        // Rewinds a video that is already playing before the new path is loaded.
        if (m_video.isPlaying())
            m_video.seekTo(0);
        m_video.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                m_running = true;
                final int duration = m_video.getDuration();
                m_nDuration = mp.getDuration();
                m_txtEndTime.setText(Utils.getFomattedTime(duration));

                // Polls every 30 ms on a worker thread and posts each check to the UI thread,
                // pausing and rewinding once playback passes the range end, so the preview loops
                // inside the range; the worker stops when m_running is cleared or the position
                // reaches the full duration.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        do {
                            m_txtStartTime.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (m_video.isPlaying()) {
                                        if (m_video.getCurrentPosition() >= m_nDuration * m_nSeekEnd / MAX_SEEK) {
                                            completeVideo();
                                        }
                                    }
                                }
                            });
                            try {
                                Thread.sleep(30);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }while (m_running && m_video.getCurrentPosition() < duration);
                    }
                }).start();
            }
        });
        // Reaching the end of the file also rewinds to the range start.
        m_video.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                completeVideo();
            }
        });

        m_video.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A touch toggles play or pause and always jumps back to the range start;
                // returning false leaves the event unconsumed.
                playVideo();
                m_video.seekTo((int)(m_nDuration * m_nSeekStart / MAX_SEEK));

                return false;
            }
        });
        m_video.setVideoPath(Utils.m_strVideo);
        m_txtStartTime.setText(Utils.getFomattedTime(0L));
        // onPrepared overwrites this label once the real duration is known.
        m_txtEndTime.setText(Utils.getFomattedTime(m_video.getDuration()));

        // Starts playback now and toggles it again 500 ms later, which pauses it unless something
        // toggled it in between.
        playVideo();
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                playVideo();
            }
        }, 500);
    }

    /**
     * Called at the range end, on file completion and before building the job: it pauses, then
     * rewinds to the range start.
     */
    void completeVideo() {
        m_video.pause();
        m_video.seekTo((int)(m_nDuration * m_nSeekStart / MAX_SEEK));
    }

    /**
     * Both navigations are refused while a job runs, so the fragment stays in place until
     * FFMpegCompleted.
     */
    void backTo() {
        if (m_bProcessing)
            return;
        MainActivity.m_instance.replaceFragment(new ResizeFragment(), 2, false);
    }

    void nextTo() {
        if (m_bProcessing)
            return;
        MainActivity.m_instance.replaceFragment(new GalleryFragment(), 1, false);
    }

    @Override
    public void onBackPressed() {
        m_running = false;
        backTo();
    }

    /**
     * Encodes the numbered JPEG frames into a GIF in the background while a non-cancelable pie
     * dialog shows progress; it is static and reaches the fragment only through m_instance.
     */
    private static class GIFTask extends AsyncTask<Void, Integer, Void> {
        Activity m_activity;
        ACProgressPie mlDialog;
        boolean m_bProgressing;
        int     m_nProgress;

        GIFTask(Activity pContext){
            m_activity = pContext;
            m_bProgressing = false;
        }

        @Override
        protected void onPreExecute() {
            // In manual update mode the pie moves only when the progress thread calls
            // setPiePercentage.
            mlDialog = new ACProgressPie.Builder(m_activity)
                    .ringColor(Color.WHITE)
                    .pieColor(Color.WHITE)
                    .updateType(ACProgressConstant.PIE_MANUAL_UPDATE)
                    .build();
            mlDialog.setCancelable(false);
            mlDialog.show();
        }

        @Override
        protected Void doInBackground(Void... param) {
            // ImageToGif writes m_nProgress, and the helper thread below pushes it to the dialog
            // every 100 ms on the UI thread until onPostExecute clears m_bProgressing.
            m_bProgressing = true;
            m_nProgress = 0;

            new Thread (new Runnable() {
                @Override
                public void run() {
                    do {
                        m_activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mlDialog.setPiePercentage(m_nProgress / 100.0f);
                            }
                        });
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }while(m_bProgressing);
                }
            }).start();
            ImageToGif();
            return null;
        }

        @Override
        protected void onPostExecute(final Void unused) {
            if (mlDialog != null && mlDialog.isShowing()) {
                mlDialog.dismiss();
            }
            // Stops the progress thread; the GIF is then saved under the range length, and only on
            // success does the app move to the gallery and drop the static handle.
            m_bProgressing = false;
            if (Utils.saveTempGif(m_strTimeLength)) {
                m_instance.nextTo();
                m_instance = null;
            }
        }

        /**
         * Frames are numbered from 1 with no gaps expected, since both loops stop at the first
         * missing file.
         */
        public void ImageToGif() {
            String strGifName = Utils.getTempGifName();
            File file;
            String strFrame;
            int nTotalCount = 1;
            int nIndex = 1;
            strFrame = Utils.OUT_FOLDER_PATH + String.format("/temp%03d.jpg", nIndex);
            file = new File(strFrame);
            while (file.exists()) {
                nIndex ++;
                strFrame = Utils.OUT_FOLDER_PATH + String.format("/temp%03d.jpg", nIndex);
                file = new File(strFrame);
            }
            // first missing frame index, used as the progress denominator
            nTotalCount = nIndex;

            // The whole GIF is built in memory and written to the temp name only after finish().
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            Bitmap bm;

            GifEncoder encoder = new GifEncoder();
            encoder.setRepeat(0);
            encoder.setFrameRate(10);
            encoder.setQuality(15);
            encoder.start(bos);

            nIndex = 1;
            strFrame = Utils.OUT_FOLDER_PATH + String.format("/temp%03d.jpg", nIndex);
            file = new File(strFrame);
            // Each frame is decoded, added, recycled and deleted, so the folder holds no frames
            // for a later run.
            while (file.exists()) {
                bm = BitmapFactory.decodeFile(strFrame);
                encoder.addFrame(bm);
                bm.recycle();

                file.delete();

                nIndex++;

                strFrame = Utils.OUT_FOLDER_PATH + String.format("/temp%03d.jpg", nIndex);
                file = new File(strFrame);

                // Example: 40 frames give nTotalCount 41; after frame 1 progress is 2 * 100 / 41 =
                // 4, and after frame 40 it is 41 * 100 / 41 = 100. With no frames the loop never
                // runs and an empty GIF is written.
                m_nProgress = nIndex * 100 / nTotalCount;
            }

            encoder.finish();
            // Write errors are only printed; onPostExecute still runs and calls saveTempGif.
            try {
                FileOutputStream outStream = new FileOutputStream(strGifName);
                outStream.write(bos.toByteArray());
                outStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
