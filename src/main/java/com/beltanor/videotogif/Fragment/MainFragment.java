/*
 * Home screen with four buttons: pick a video, open the gallery, rate and share. Every button
 * works through the static MainActivity.m_instance. Picking starts the system video picker through
 * that activity. An OK result comes back to onActivityResult, which turns the returned Uri into a
 * file path. It stores the path in Utils.m_strVideo for the next screen and then swaps in
 * TrimFragment. Gallery swaps in GalleryFragment, while rate and share are left to MainActivity.
 */
package com.beltanor.videotogif.Fragment;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.beltanor.videotogif.MainActivity;
import com.beltanor.videotogif.R;
import com.beltanor.videotogif.Utils.Utils;

public class MainFragment extends BaseFragment {

    /**
     * Tags the picker request so that onActivityResult can ignore results for any other request.
     */
    static final int REQUEST_PICK_VIDEO = 1;

    public static MainFragment newInstance() {
        return new MainFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_main, null);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupFragment(view);
    }

    void setupFragment(View parent) {
        Button btnPick = (Button)parent.findViewById(R.id.btn_pick);
        btnPick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickVideo();
            }
        });

        Button btnGallery = (Button)parent.findViewById(R.id.btn_gallery);
        btnGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.m_instance.replaceFragment(new GalleryFragment(), 1, false);
            }
        });

        Button btnRate = (Button)parent.findViewById(R.id.btn_rate);
        btnRate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.m_instance.rateApp();
            }
        });

        Button btnShare = (Button)parent.findViewById(R.id.btn_share);
        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.m_instance.shareActivity();
            }
        });
    }

    void pickVideo() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        // Limits the picker to videos in shared external storage.
        intent.setDataAndType(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "video/*");
        // MainActivity hands the result on to the current fragment
        MainActivity.m_instance.startActivityForResult(intent, REQUEST_PICK_VIDEO);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick, another request or a result with no Uri returns without changing
        // anything.
        if (requestCode != REQUEST_PICK_VIDEO || resultCode != Activity.RESULT_OK || data == null || data.getData() == null)
            return;

        String strPath = getPath(data.getData());
        // When no path can be found nothing happens, and this screen stays.
        if (strPath != null) {
            Utils.m_strVideo = strPath;
            MainActivity.m_instance.replaceFragment(new TrimFragment(), 1, false);
        }
    }

    String getPath(Uri uri) {
        // A file Uri already carries the path.
        if ("file".equals(uri.getScheme()))
            return uri.getPath();

        String strPath = null;
        // Other Uris are looked up by their DATA column, first row only. The path stays null when
        // the query gives no cursor or no rows.
        Cursor cursor = getActivity().getContentResolver().query(uri, new String[] { MediaStore.Video.Media.DATA }, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst())
                strPath = cursor.getString(0);
            // Closed whenever a cursor came back, whether or not it had a row.
            cursor.close();
        }
        return strPath;
    }
}
