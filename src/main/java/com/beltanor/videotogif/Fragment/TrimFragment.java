/*
 * Plays the current video and lets the user choose a trim range, then hands that range to the
 * activity to be cut. Range-bar positions run from 0 to MAX_SEEK and are turned into milliseconds
 * as m_nDuration * position / MAX_SEEK. Playback is kept inside the range by a polling thread and
 * by the completion and touch listeners, which all rewind to the range start. Tapping the bottom
 * bar starts MakeCommand. FFMpegCompleted then clears m_bProcessing and moves on to cropping, and
 * while m_bProcessing is set, buttons and range changes are ignored.
 */
package com.beltanor.videotogif.Fragment;

import android.media.MediaPlayer;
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
import com.beltanor.videotogif.R;
import com.beltanor.videotogif.Utils.ComType;
import com.beltanor.videotogif.Utils.FFMpegCallback;
import com.beltanor.videotogif.Utils.Utils;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.drarara.rangeseekbar.OnRangeChangeListener;
import com.drarara.rangeseekbar.RangeSeekbar;

public class TrimFragment extends BaseFragment implements OnRangeChangeListener, FFMpegCallback {

    /**
     * Set by MakeCommand and cleared in FFMpegCompleted; the click handlers and onRangeChanged
     * return early while it is true.
     */
    boolean m_bProcessing;
    VideoView m_video;
    RangeSeekbar m_rangeSeekbar;
    TextView m_txtStartTime, m_txtEndTime;

    /**
     * Range-bar resolution: a position is a fraction of 10000 of the duration, so with 60000 ms of
     * video, position 2500 maps to 60000 * 2500 / 10000 = 15000 ms.
     */
    int MAX_SEEK = 10000;
    /**
     * Keeps the polling thread's loop alive; it is cleared by back, next, done and onBackPressed.
     */
    boolean m_running = false;
    /**
     * Because this is a long, products such as m_nDuration * m_nSeekEnd are computed in 64-bit
     * arithmetic.
     */
    long m_nDuration = 0;
    /**
     * Both range fields hold range-bar units from 0 to MAX_SEEK, not milliseconds.
     */
    public int m_nSeekStart = 0;
    public int m_nSeekEnd = 0;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate (R.layout.fragment_trim, null);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupFragment (view);
    }

    void setupFragment (View parent) {

        AdView mAdView = (AdView) parent.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        // Calls the activity's OpenAd only when the gallery flag is set, then clears the flag so
        // the next visit skips it.
        if (GalleryFragment.m_bShow) {
            MainActivity.m_instance.OpenAd();
            GalleryFragment.m_bShow = false;
        }

        m_bProcessing = false;
        m_nSeekStart = 0;
        m_nSeekEnd = MAX_SEEK;

        // Registers this fragment with the activity as its FFMpegCallback before the done handler
        // exists, so it is in place before MakeCommand can run.
        MainActivity.m_instance.setCallback(this);

        ImageView btnBack = (ImageView) parent.findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (m_bProcessing) return;
                // Clearing m_running ends the polling thread's loop before the fragment is
                // replaced.
                m_running = false;
                backTo ();
            }
        });

        ImageView btnNext = (ImageView) parent.findViewById(R.id.btn_next);
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (m_bProcessing) return;
                m_running = false;
                nextTo ();
            }
        });

        FrameLayout btnDone = (FrameLayout) parent.findViewById(R.id.lay_bottom);
        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (m_bProcessing) return;
                m_running = false;
                // Pauses the video and rewinds it to the range start before the trim job is
                // queued.
                completeVideo ();
                MakeCommand ();
            }
        });

        m_txtStartTime = (TextView)parent.findViewById(R.id.txt_start);
        m_txtEndTime = (TextView)parent.findViewById(R.id.txt_end);

        m_rangeSeekbar = (RangeSeekbar) parent.findViewById(R.id.rangeSeekBar);
        // The range bar spans the same 0..MAX_SEEK scale that m_nSeekEnd was reset to, so the full
        // video is selected at first.
        m_rangeSeekbar.setMaxValue(MAX_SEEK);
        m_rangeSeekbar.setOnRangeListener(this);

        m_video = (VideoView)parent.findViewById(R.id.videoView);

        // Playback is set up only if a frame of the video could be extracted to m_strFrame;
        // otherwise the activity shows an error.
        if (Utils.prepareFrame(Utils.m_strVideo)) prepareVideo();
        else MainActivity.m_instance.ShowErrorMessage();
    }

    /**
     * Attaches the prepared, completion and touch listeners, loads Utils.m_strVideo and starts
     * playback.
     */
    void prepareVideo () {

        if (m_video.isPlaying())
            m_video.seekTo(0);

        m_video.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                m_running = true;
                // duration bounds the polling loop and fills the end label, while m_nDuration
                // scales range positions.
                final int duration = m_video.getDuration();
                m_nDuration = mp.getDuration();
                m_txtEndTime.setText(Utils.getFomattedTime(duration));
                // Polls playback and stops it once the end of the selected range is reached
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Every 30 ms the check is posted to the UI thread; for example, with
                        // 60000 ms and m_nSeekEnd 7500, playback is stopped and rewound once it
                        // reaches 45000 ms.
                        do {
                            m_txtStartTime.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (m_video.isPlaying () && m_video.getCurrentPosition() >= m_nDuration * m_nSeekEnd / MAX_SEEK)
                                        completeVideo ();
                                }
                            });

                            try {
                                Thread.sleep(30);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        } while (m_running && m_video.getCurrentPosition() < duration);
                    }
                }).start();
            }
        });

        m_video.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // A natural end also rewinds to the range start rather than to zero.
                completeVideo ();
            }
        });

        m_video.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent motionEvent) {
                // Each touch toggles play and pause and jumps back to the range start; returning
                // false leaves the event unconsumed.
                playVideo ();
                m_video.seekTo((int)(m_nDuration * m_nSeekStart / MAX_SEEK));
                return false;
            }
        });

        m_video.setVideoPath(Utils.m_strVideo);
        m_txtStartTime.setText (Utils.getFomattedTime(0));
        // onPrepared overwrites this label with the duration of the prepared player.
        m_txtEndTime.setText (Utils.getFomattedTime(m_video.getDuration()));

        playVideo ();

        // Because playVideo toggles, this delayed call reverses the state set just above, so if
        // playback started there it is paused again after 500 ms.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                playVideo ();
            }
        }, 500);
    }

    /**
     * Builds the trim arguments: source path, temp output path, start time and length. For
     * example, with 60000 ms, start 2500 and end 7500, it passes "00:15" and 60000 * 5000 / 10000
     * = 30000 ms, that is "00:30".
     */
    public void MakeCommand () {

        m_bProcessing = true;

        String[] strParam = new String[4];
        strParam[0] = Utils.m_strVideo;
        strParam[1] = Utils.getTempVideoName();
        strParam[2] = Utils.getFomattedTime(m_nDuration * m_nSeekStart / MAX_SEEK);
        strParam[3] = Utils.getFomattedTime(m_nDuration * (m_nSeekEnd - m_nSeekStart) / MAX_SEEK);

        MainActivity.m_instance.ShowProgress ();
        MainActivity.m_instance.ProcessVideo (ComType.TYPE_TRIM, strParam);
    }

    @Override
    public void FFMpegCompleted(boolean bComplete, String error) {
        m_bProcessing = false;
        MainActivity.m_instance.HideProgress ();
        if (!bComplete) MainActivity.m_instance.ShowErrorMessage ();
        else if (Utils.saveTempVideo ()) nextTo();
    }

    @Override
    public void onRangeChanged(View view, double minPosition, double maxPosition) {
        if (m_bProcessing) return;

        int nMin = (int) minPosition;
        int nMax = (int) maxPosition;
        if (m_nSeekStart != nMin) {
            m_video.seekTo((int)(m_nDuration * nMin / MAX_SEEK));
            m_txtStartTime.setText (Utils.getFomattedTime((int)(m_nDuration * minPosition / MAX_SEEK)));
        }
        else if (m_nSeekEnd != nMax) {
            m_video.seekTo((int)(m_nDuration * nMax / MAX_SEEK));
            m_txtEndTime.setText (Utils.getFomattedTime((int)(m_nDuration * maxPosition / MAX_SEEK)));
        }
        m_nSeekStart = nMin;
        m_nSeekEnd = nMax;
    }

    /**
     * Toggles the video between playing and paused.
     */
    void playVideo () {
        if (m_video.isPlaying()) {
            m_video.pause();
        } else {
            m_video.start();
        }
    }

    /**
     * Pauses the video and returns it to the start of the selected range, not to zero.
     */
    void completeVideo () {
        m_video.pause();
        m_video.seekTo((int)(m_nDuration * m_nSeekStart / MAX_SEEK));
    }

    void backTo () {
        // Both navigation helpers do nothing while a trim is running.
        if (!m_bProcessing)
            MainActivity.m_instance.replaceFragment(new MainFragment(), 2, false);
    }

    void nextTo () {
        if (!m_bProcessing)
            MainActivity.m_instance.replaceFragment(new CropFragment(), 1, false);
    }

    @Override
    public void onBackPressed() {
        // Stops the polling thread, then goes back as the back button does.
        m_running = false;
        backTo ();
    }
}
