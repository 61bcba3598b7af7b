/*
 * Hosts the app's fragment screens and runs native video jobs (crop, GIF, trim, thumbnail) on a
 * background task, reporting each outcome through a stored callback. On creation it asks for
 * storage and camera access, prepares a workspace, sets up an interstitial ad that shows as soon
 * as it loads, and installs the main fragment. Callers register an FFMpegCallback with setCallback
 * and then call ProcessVideo, which starts an FFMpegTask; the task picks a native method by type
 * and hands its integer result to the callback on the UI thread. ShowProgress and HideProgress
 * share the m_bProgressing flag and the m_nProgress counter to drive a pie dialog that creeps
 * towards 97 percent until it is hidden.
 */
package com.beltanor.videotogif;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.widget.Toast;

import com.beltanor.videotogif.Fragment.MainFragment;
import com.beltanor.videotogif.ProgressBar.ACProgressConstant;
import com.beltanor.videotogif.ProgressBar.ACProgressPie;
import com.beltanor.videotogif.Utils.ComType;
import com.beltanor.videotogif.Utils.FFMpegCallback;
import com.beltanor.videotogif.Utils.Utils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

public class MainActivity extends BaseActivity {
    /**
     * Receives the outcome of every FFMpegTask; it must be set through setCallback before
     * ProcessVideo, since onPostExecute dereferences it.
     */
    public FFMpegCallback m_callback;
    /**
     * Set to the latest created activity; ProcessVideo hands it to the task, and the progress
     * thread posts its UI updates through it.
     */
    public static MainActivity m_instance;
    ACProgressPie mlDialog;
    /**
     * Cleared by HideProgress to end the progress thread's loop.
     */
    boolean m_bProgressing;
    /**
     * Simulated percentage, 0 to 97, advanced only on the UI thread.
     */
    int m_nProgress;
    /**
     * Becomes true once write access is known to be granted, either at check time or later in
     * onRequestPermissionsResult.
     */
    static boolean m_bAgreeAccess;
    InterstitialAd mInterstitialAd;
    private String playStoreUrl = "https://play.google.com/store/apps/details?id=";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_main);
        // The return value is ignored; when a prompt is shown, the grant arrives later through
        // onRequestPermissionsResult.
        verifyStoragePermissions(this);
        m_instance = this;
        Utils.initWorkspase();

        MobileAds.initialize(getApplicationContext(), getResources().getString(R.string.google_banner_id));

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.google_interstial_id));
        // The ad is shown as soon as it finishes loading, so a call to OpenAd both loads and
        // displays an ad.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                mInterstitialAd.show();
            }

            @Override
            public void onAdClosed() {
            }
        });
        replaceFragment(MainFragment.newInstance(), 0, false);
    }

    /**
     * Only starts loading; the ad appears later, from onAdLoaded.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    public void OpenAd(){
        requestNewInterstitial();
    }

    public void ShowErrorMessage() {
        Toast.makeText(this,"There is problem in sound's codec.",Toast.LENGTH_SHORT).show();
        replaceFragment(MainFragment.newInstance(), 2, false);
    }

    /**
     * Tries the store app's market scheme first; if no activity handles it,
     * ActivityNotFoundException falls back to the web address.
     */
    public void rateApp() {
        try {
            Intent rateIntent = rateIntentForUrl("market://details");
            startActivity(rateIntent);
        }
        catch (ActivityNotFoundException e) {
            Intent rateIntent = rateIntentForUrl("https://play.google.com/store/apps/details");
            startActivity(rateIntent);
        }
    }

    private Intent rateIntentForUrl(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format("%s?id=%s", url, getPackageName())));
        // NO_HISTORY keeps the store page off the back stack; API 21 and later add NEW_DOCUMENT to
        // open it as its own task, older versions use CLEAR_WHEN_TASK_RESET instead.
        int flags = Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            flags |= Intent.FLAG_ACTIVITY_NEW_DOCUMENT;
        } else {
            flags |= Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET;
        }
        intent.addFlags(flags);
        return intent;
    }

    public int getFragmentContainerId() {
        return R.id.fragment_container;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards every result to the current fragment without calling super, so a fragment must
        // already be installed.
        m_currentFragment.onActivityResult(requestCode, resultCode, data);
    }

    public void setCallback(FFMpegCallback callback) {
        m_callback = callback;
    }

    /**
     * Returns false without starting anything when the array is empty; otherwise it returns true
     * at once, before the native work ends. The array must hold as many entries as the branch for
     * the type reads: 6 for crop, 5 for GIF, 4 for trim, 2 for thumbnail.
     */
    public boolean ProcessVideo(int type, String[] strCommand) {
        boolean bret = false;

        if(strCommand.length != 0) {
            FFMpegTask task = new FFMpegTask(m_instance, type, strCommand);
            task.execute();
            bret = true;
        }

        return bret;
    }

    public void ShowProgress() {
        // The dialog is built once and reused by later calls.
        if(mlDialog == null) {
            mlDialog = new ACProgressPie.Builder(this)
                    .ringColor(Color.WHITE)
                    .pieColor(Color.WHITE)
                    .updateType(ACProgressConstant.PIE_MANUAL_UPDATE)
                    .build();
            mlDialog.setCancelable(false);
        }
        m_bProgressing = true;
        mlDialog.show();
        // Each call restarts the pie from zero.
        m_nProgress = 0;
        // Every 200 ms the ticker posts one update to the UI thread, so the pie gains about 5
        // percent a second and reaches 97 after about 19.4 seconds.
        new Thread(new Runnable() {
            @Override
            public void run() {
                do {
                    MainActivity.m_instance.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mlDialog.setPiePercentage(m_nProgress / 100.f);
                            // The cap keeps the pie below full until HideProgress; after 20 ticks,
                            // about 4 seconds, it shows 20 percent.
                            if(m_nProgress < 97)
                                m_nProgress++;
                        }
                    });
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } while(m_bProgressing);

            }
        }).start();
    }

    public void HideProgress() {
        if(mlDialog != null && mlDialog.isShowing())
            mlDialog.dismiss();
        // Ends the ticker loop once its current sleep finishes.
        m_bProgressing = false;
    }

    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {

        switch (requestCode) {
            // Code 100 matches the request made in verifyStoragePermissions; only the first
            // result, for write storage, decides the flag.
            case 100: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    m_bAgreeAccess = true;
                }
            }
        }
    }

    public static boolean verifyStoragePermissions(Activity activity) {
        // Reset before each check, so an earlier grant is not reported again until it is
        // confirmed.
        m_bAgreeAccess = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] PERMISSIONS_STORAGE = {
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    android.Manifest.permission.CAMERA,
                    android.Manifest.permission.READ_EXTERNAL_STORAGE
            };

            // Check if we have write permission
            int permission = ActivityCompat.checkSelfPermission(activity, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);

            // Only write access is checked; when it is missing, all three permissions are
            // requested and false is returned, because the answer comes later.
            if (permission != PackageManager.PERMISSION_GRANTED) {
                // We don't have permission so prompt the user
                ActivityCompat.requestPermissions(
                        activity,
                        PERMISSIONS_STORAGE,
                        100
                );
            }
            else
                m_bAgreeAccess = true;
        }
        else {
            // Below API 23, permissions are granted at install, so access is assumed.
            m_bAgreeAccess = true;
        }

        return m_bAgreeAccess;
    }

    public void shareActivity() {
        Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        String shareBody = "Download App from ";
        // The store link is the subject, and the text is "Download App from " followed by the same
        // link.
        String shareSub = playStoreUrl+getPackageName();
        sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, shareSub);
        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody+shareSub);
        startActivity(Intent.createChooser(sharingIntent, "Share using"));
    }

    static {
        // These load when the class is first initialised, before any native method below can run.
        System.loadLibrary("mp3lame");
        System.loadLibrary("x264_148");
        System.loadLibrary("avutil-54");
        System.loadLibrary("swresample-1");
        System.loadLibrary("avcodec-56");
        System.loadLibrary("avformat-56");
        System.loadLibrary("swscale-3");
        System.loadLibrary("postproc-53");
        System.loadLibrary("avfilter-5");
        System.loadLibrary("avdevice-56");
        System.loadLibrary("sfftranscoder");
    }

    /**
     * onPostExecute treats a return of 0 as success and any other value as an error code.
     */
    public static native int VideoTrim(String src, String dest, String startTime, String duration);
    public static native int VideoCrop(String src, String dest, String size, String saleX,String aspectR, String position);
    public static native int VideoThumb(String src, String dest);
    public static native int VideoGif(String src, String dest,String size, String frameRate, String length);

    /**
     * Static, so it keeps only the activity passed in explicitly.
     */
    private static class FFMpegTask extends AsyncTask<Void, Integer, Void> {
        MainActivity m_activity;
        int m_type;
        String[]  m_strCommand;
        int m_nResult;

        FFMpegTask(MainActivity pContext, int type, String[] strCommand) {
            m_activity = pContext;
            m_type = type;
            m_strCommand = strCommand;
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Void doInBackground(Void... params) {
            // Crop takes source, destination, size, saleX, aspect ratio and position, in that
            // array order.
            if(m_type == ComType.TYPE_CROP) {
                m_nResult = VideoCrop(m_strCommand[0], m_strCommand[1],
                        m_strCommand[2],m_strCommand[3],m_strCommand[4],m_strCommand[5] );
            }
            else if(m_type == ComType.TYPE_GIF) {
                m_nResult = VideoGif(m_strCommand[0], m_strCommand[1],
                        m_strCommand[2],m_strCommand[3],m_strCommand[4] );
            }
            else if(m_type == ComType.TYPE_TRIM) {
                m_nResult = VideoTrim(m_strCommand[0], m_strCommand[1],
                        m_strCommand[2],m_strCommand[3] );
            }
            else if(m_type == ComType.TYPE_THUMB) {
                m_nResult = VideoThumb(m_strCommand[0], m_strCommand[1] );
            }
            // An unknown type runs nothing and leaves m_nResult at 0, which onPostExecute reports
            // as success.
            return null;
        }

        @Override
        protected void onPostExecute(Void param) {
            // Runs on the UI thread; 0 gives (true, "OK"), while -1 gives (false, "Error -1").
            m_activity.m_callback.FFMpegCompleted(m_nResult == 0, m_nResult == 0 ? "OK" : "Error " + m_nResult);
        }
    }
}
