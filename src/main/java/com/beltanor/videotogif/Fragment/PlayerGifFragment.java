/*
 * Shows one saved GIF, picked by index into Utils.m_gifs, inside a WebView, and returns to the
 * gallery on the Back button or the system back key.
 */
package com.beltanor.videotogif.Fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import com.beltanor.videotogif.MainActivity;
import com.beltanor.videotogif.R;
import com.beltanor.videotogif.Utils.Utils;

public class PlayerGifFragment extends BaseFragment {

    int     m_nGifIndex;

    WebView m_webView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The index defaults to 0 when the fragment was created without arguments.
        m_nGifIndex = 0;

        if (getArguments() != null) {
            Bundle bundle = getArguments();
            m_nGifIndex = bundle.getInt(Utils.m_keygalleryIndex);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_player_gif, null);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupFragment(view);
    }

    void setupFragment(View parent) {
        ImageView btnBack = (ImageView)parent.findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backToGallery();
            }
        });

        m_webView = (WebView)parent.findViewById(R.id.webView);

        // The index must be valid for Utils.m_gifs by the time the view is built.
        String strGifName = Utils.m_gifs.get(m_nGifIndex).strFile;
        playGif(strGifName);
    }

    void playGif(final String strPath) {
        // Wraps the local path in an HTML img tag that uses a file URL; the relative 50% offsets
        // combined with the -50% translate center the image in the view.
        String fileName = "file:///" + strPath;
        String html = "<img style = \"left:50%; right:50%; top:50%; bottom:50%;transform: translate(-50%, -50%); position:relative;\" src=\"" + fileName + "\">";

        m_webView.loadDataWithBaseURL("", html, "text/html", "utf-8", "");
    }

    void backToGallery() {
        // Back always goes to a fresh GalleryFragment.
        MainActivity.m_instance.replaceFragment(new GalleryFragment(), 2, false);
    }

    @Override
    public void onBackPressed() {
        backToGallery();
    }
}
