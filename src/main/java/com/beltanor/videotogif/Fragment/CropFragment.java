/*
 * Lets the user pick a crop rectangle on a still frame of the chosen video, runs a crop job
 * through MainActivity, then moves on to the resize step. setupFragment registers this fragment as
 * the FFmpeg callback and wires the buttons. It then extracts a frame, which initFragment loads
 * into the crop view. MakeCommand passes six strings in order: source path, temp output name,
 * width, height, left and top, so a rect from (10,20) to (110,70) yields "100","50","10","20".
 * FFMpegCompleted ends the job and, on success, saves the temp video and advances. m_bProcessing
 * blocks navigation and new jobs while a job runs.
 */
package com.beltanor.videotogif.Fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.beltanor.videotogif.Crop.CropImageView;
import com.beltanor.videotogif.MainActivity;
import com.beltanor.videotogif.R;
import com.beltanor.videotogif.Utils.ComType;
import com.beltanor.videotogif.Utils.FFMpegCallback;
import com.beltanor.videotogif.Utils.Utils;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class CropFragment extends BaseFragment implements FFMpegCallback 
{
	/**
	 * Assigned in setupFragment before initFragment runs, and read again by MakeCommand for the
	 * selected rectangle.
	 */
	CropImageView m_cropView;
	/**
	 * True from MakeCommand until FFMpegCompleted; the click handlers, backTo and nextTo all check
	 * it.
	 */
	boolean		m_bProcessing;
	
	@Override
    public void onCreate(@Nullable Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);
    }
	
	@Nullable
	@Override
	    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) 
	{
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_crop, null);
        return view;
    }
	
	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) 
	{
		super.onViewCreated(view, savedInstanceState);
		setupFragment(view);
	}

	void setupFragment(View parent)
	{
		AdView mAdView = (AdView)parent.findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);

		m_bProcessing = false;

		// Routes the activity's FFmpeg completion to this fragment; it must be registered before
		// MakeCommand can start a job.
		MainActivity.m_instance.setCallback(this);
		ImageView btnBack = (ImageView)parent.findViewById(R.id.btn_back);
		btnBack.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
				if(!m_bProcessing)
					backTo();
        }});

		ImageView btnNext = (ImageView)parent.findViewById(R.id.btn_next);
		btnNext.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
			if(!m_bProcessing)
				nextTo();
		}});

		FrameLayout btnDone = (FrameLayout)parent.findViewById(R.id.lay_bottom);
		btnDone.setOnClickListener(new View.OnClickListener() { public void onClick(View v)
		{
			if(!m_bProcessing)
				MakeCommand();
		}});

        // Must be looked up before the frame check below, because initFragment uses it
        // immediately.
        m_cropView = (CropImageView)parent.findViewById(R.id.CropWindow);

		// On success initFragment reads the frame from Utils.m_strFrame; on failure the crop view
		// stays uninitialized and only the error is shown.
		if(Utils.prepareFrame(Utils.m_strVideo))
			initFragment();
		else
			MainActivity.m_instance.ShowErrorMessage();
	}
	
	//////////////////////////////////////////////////////////////////////////////
	
	void initFragment()
	{
		Bitmap bitmap = BitmapFactory.decodeFile(Utils.m_strFrame);
		// A fresh CropParam with its default values.
		CropImageView.CropParam params = new CropImageView.CropParam();
		m_cropView.initialize(bitmap,params);
	}

	//////////////////////////////////////////////////////////////////////////////
	
	public void MakeCommand()
	{
		//début de la progression
		MainActivity.m_instance.ShowProgress();

		//On récupère les paramètres de recadrage
        Rect rect = m_cropView.getCropRect();

		//On fait savoir qu'on est en train de processer
		//afin d'empêcher d'autres évènements de se produire
		m_bProcessing = true;

		//On créé la commande de recadrage
		String[] strParam = {
				Utils.m_strVideo,
				Utils.getTempVideoName(),
				String.format("%d",rect.width()),
				String.format("%d",rect.height()),
				String.format("%d",rect.left),
				String.format("%d",rect.top),
		};

		//On lance le processus de recadrage
		MainActivity.m_instance.ProcessVideo(ComType.TYPE_CROP,strParam);
	}
	
	//////////////////////////////////////////////////////////////////////////////

	@Override
	public void FFMpegCompleted(boolean bComplete, String error)
	{
		//fin du traitement,
		//on détruit donc la barre de progression
		m_bProcessing = false;
		// The flag is cleared before nextTo is reached below, otherwise nextTo's own guard would
		// stop the move; if saveTempVideo returns false, the fragment stays on this screen.
		MainActivity.m_instance.HideProgress();

		//En cas d'échec du recadrage, on affiche l'erreur ;
		//sinon, si la vidéo temporaire est enregistrée, on passe à la prochaine étape
		//(redimensionnement)
		if(!bComplete)
			MainActivity.m_instance.ShowErrorMessage();
		else if(Utils.saveTempVideo())
			nextTo();
	}
	
	//////////////////////////////////////////////////////////////////////////////

	void backTo()
	{
		// Repeats the click guard so that onBackPressed, which has no check of its own, is also
		// blocked during processing.
		if(!m_bProcessing)
			MainActivity.m_instance.replaceFragment(new TrimFragment(),2,false);
	}

	//////////////////////////////////////////////////////////////////////////////
	
	void nextTo()
	{
		if(!m_bProcessing)
			MainActivity.m_instance.replaceFragment(new ResizeFragment(),1,false);
	}
	
	//////////////////////////////////////////////////////////////////////////////

	public void onBackPressed()
	{
		// The hardware back key takes the same path as the back button.
		backTo();
	}
}
