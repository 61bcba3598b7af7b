/*
 * Asks for the GIF's output size: it pulls a frame from the chosen video, shows it, and fills
 * editable width and height fields scaled so the longer side is 300 pixels. With the checkbox on,
 * editing one side recomputes the other from the frame's aspect ratio. Next and Done copy the size
 * into GifFragment's static fields and switch to GifFragment, while Back returns to CropFragment.
 * It also loads a banner ad and registers itself as MainActivity's processing callback.
 */
package com.beltanor.videotogif.Fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.beltanor.videotogif.MainActivity;
import com.beltanor.videotogif.R;
import com.beltanor.videotogif.Utils.FFMpegCallback;
import com.beltanor.videotogif.Utils.Utils;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class ResizeFragment extends BaseFragment implements FFMpegCallback {
    ImageView         m_imgFrame;

    CheckBox          m_checkBox;
    EditText          m_txtWidth;
    EditText          m_txtHeight;

    /**
     * Aspect lock, tied to the checkbox; it starts on.
     */
    boolean           m_bScale;

    int               m_nWidth;
    int               m_nHeight;
    /**
     * Frame width divided by height, fixed in initFragment and used by SetWidth and SetHeight.
     */
    float             m_fScale;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_resize, null);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupFragment(view);
    }

    void setupFragment(View parent) {

        AdView mAdView = (AdView) parent.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        ImageView btnBack = (ImageView)parent.findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backTo();
            }
        });

        ImageView btnNext = (ImageView)parent.findViewById(R.id.btn_next);
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MakeCommand(m_nWidth, m_nHeight);
            }
        });
        FrameLayout btnDone = (FrameLayout)parent.findViewById(R.id.lay_bottom);
        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Done ignores taps while either side is zero.
                if (m_nWidth == 0 || m_nHeight == 0)
                    return;
                MakeCommand(m_nWidth, m_nHeight);
            }
        });

        // After this, a finished processing job lands in FFMpegCompleted below.
        MainActivity.m_instance.setCallback(this);

        m_bScale = true;

        m_checkBox = (CheckBox)parent.findViewById(R.id.checkBox);
        m_txtWidth = (EditText)parent.findViewById(R.id.txtWidth);
        m_txtHeight = (EditText)parent.findViewById(R.id.txtHeight);

        m_checkBox.setChecked(m_bScale);
        m_checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                m_bScale = isChecked;
            }
        });

        m_txtWidth.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // The width takes effect only when the keyboard's Done action is pressed, not on
                // every keystroke; the height field works the same way.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    SetWidth();
                    hideKeyboard();
                    handled = true;
                }
                return handled;
            }
        });
        m_txtWidth.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        m_txtHeight.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    SetHeight();
                    hideKeyboard();
                    handled = true;
                }
                return handled;
            }
        });

        m_txtHeight.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        m_imgFrame = (ImageView)parent.findViewById(R.id.imgFrame);

        // If the frame cannot be prepared, initFragment never runs, so width and height stay 0 and
        // Done does nothing.
        if (Utils.prepareFrame(Utils.m_strVideo)) {
            initFragment();
        }
        else
        {
            MainActivity.m_instance.ShowErrorMessage();
        }
    }

    void initFragment() {
        Bitmap pImage = BitmapFactory.decodeFile(Utils.m_strFrame);
        // An unreadable frame falls back to 300 x 230 for the ratio.
        if (pImage != null) {
            m_nWidth = pImage.getWidth();
            m_nHeight = pImage.getHeight();
        }
        else {
            m_nWidth = 300;
            m_nHeight = 230;
        }
        m_fScale = (float)m_nWidth / m_nHeight;
        // The longer side becomes 300 and the other follows from the ratio, truncated. Example:
        // 1920 x 1080 gives a ratio of 1.778 and 300 x 168, 1080 x 1920 gives 168 x 300, and a
        // square frame takes the else branch and stays 300 x 300.
        if (m_nWidth > m_nHeight) {
            m_nWidth = 300;
            m_nHeight = (int)(m_nWidth / m_fScale);
        }
        else {
            m_nHeight = 300;
            m_nWidth = (int)(m_nHeight * m_fScale);
        }

        m_imgFrame.setImageBitmap(pImage);

        RefreshUI();
    }

    /**
     * Only stores the size for the scale filter in GifFragment.MakeCommand and navigates; nothing
     * is processed here.
     */
    public void MakeCommand(int nWidht, int nHeight) {
        GifFragment.m_nWidth = nWidht;
        GifFragment.m_nHeight = nHeight;

        nextTo();
    }

    @Override
    public void FFMpegCompleted(boolean bComplete, String error) {
        // Moves on only when the temp video was saved; bComplete and error are not read.
        if (Utils.saveTempVideo())
            nextTo();
    }

    void backTo() {
        MainActivity.m_instance.replaceFragment(new CropFragment(), 2, false);
    }

    void nextTo() {
        MainActivity.m_instance.replaceFragment(new GifFragment(), 1, false);
    }

    /**
     * Example: with a ratio of 1920 / 1080 and the lock on, typing width 320 gives height 180;
     * RefreshUI then writes both values back into the fields.
     */
    void SetWidth() {
        m_nWidth = Utils.StringToInt(m_txtWidth.getText().toString());
        if (m_bScale) {
            m_nHeight = (int)(m_nWidth / m_fScale);
        }
        RefreshUI();
    }
    /**
     * With the lock on, width is height times the ratio, so height 180 at a ratio of 1920 / 1080
     * gives width 320.
     */
    void SetHeight() {
        m_nHeight = Utils.StringToInt(m_txtHeight.getText().toString());
        if (m_bScale) {
            m_nWidth = (int)(m_nHeight * m_fScale);
        }
        RefreshUI();
    }
    /**
     * Setting the text does not call SetWidth or SetHeight, which run only on the Done action.
     */
    void RefreshUI() {
        m_txtWidth.setText(Utils.IntToString(m_nWidth));
        m_txtHeight.setText(Utils.IntToString(m_nHeight));
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the height field's window token; both fields share one window, so the keyboard is
        // hidden whichever field was edited.
        imm.hideSoftInputFromWindow(m_txtHeight.getWindowToken(), 0);
    }
    @Override
    public void onBackPressed() {
        backTo();
    }
}
