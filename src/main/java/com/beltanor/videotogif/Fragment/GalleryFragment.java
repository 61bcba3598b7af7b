/*
 * Shows a list of GIFs with share and delete modes, through a three-state edit flag. After the
 * view is created, setupFragment binds the toolbar buttons, the ad and the list adapter, and
 * finally enters mode 0. Button taps call SetFlag, which updates the title, the button visibility
 * and the adapter for the chosen mode. A list tap then does different things by mode: mode 0 opens
 * the player fragment, mode 1 shares and mode 2 asks for confirmation before deleting. Back and
 * the back button both replace this fragment with MainFragment through MainActivity.m_instance.
 */
package com.beltanor.videotogif.Fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.beltanor.videotogif.Adapters.GalleryAdapter;
import com.beltanor.videotogif.MainActivity;
import com.beltanor.videotogif.R;
import com.beltanor.videotogif.Utils.Utils;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class GalleryFragment extends BaseFragment 
{
	ListView m_listView;
	ImageView m_btnDelete;
	ImageView m_btnShare;
	TextView m_btnCancel;
	TextView m_txtTitle;
	GalleryAdapter m_galleryAdapter;
	
	/**
	 * Current mode: 0 browse, 1 share, 2 delete; read by the cell click listener to pick the
	 * action.
	 */
	int		m_nEditFlag;
	
	/**
	 * Static, so other code can check it without a reference to this fragment; it is set true once
	 * the view is set up.
	 */
	public static boolean m_bShow = false;
	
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
        View view = inflater.inflate(R.layout.fragment_gallery, null);
        return view;
    }
	
	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) 
	{
		super.onViewCreated(view,savedInstanceState);
		setupFragment(view);
	}

	/**
	 * Runs from onViewCreated, so every findViewById lookup here works against the freshly
	 * inflated layout.
	 */
	void setupFragment(View parent)
	{
		m_nEditFlag = 0;
		m_bShow = true;
		
		AdView mAdView = (AdView)parent.findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);
		
		ImageView btnBack = (ImageView)parent.findViewById(R.id.btn_back);
		btnBack.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
			backToMain();
        }});		
		
		m_txtTitle = (TextView)parent.findViewById(R.id.txt_title);
		m_btnShare = (ImageView)parent.findViewById(R.id.btn_share);
		m_btnShare.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
			SetFlag(1);
        }});		

		m_btnDelete = (ImageView)parent.findViewById(R.id.btn_remove);
		m_btnDelete.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
			SetFlag(2);
        }});		

		m_btnCancel = (TextView)parent.findViewById(R.id.btn_cancel);
		m_btnCancel.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
			SetFlag(0);
        }});		
		
		// The adapter must exist before SetFlag runs, because SetFlag always ends by calling
		// refreshListWithFlag on it.
		m_galleryAdapter = new GalleryAdapter(getActivity(),Utils.m_videos);
		m_listView = (ListView)parent.findViewById(R.id.listVieo);
		m_listView.setOnItemClickListener(CellClickListener);
		m_listView.setAdapter(m_galleryAdapter);

		m_txtTitle.setText(getActivity().getResources().getString(R.string.title_video_list,getActivity().getResources().getString(R.string.gallery_list)));
		m_galleryAdapter.refreshList(Utils.m_gifs);
		
		// Called last, once all views and the adapter are assigned, because SetFlag dereferences
		// them without null checks.
		SetFlag(0);
	}

	///////////////////////////////////////////////////////////////////////////////////

	void SetFlag(int nFlag)
	{
		// Stored before the UI update so that list taps right after use the new mode; a value
		// other than 0, 1 or 2 is stored and passed to the adapter, but leaves the title and
		// buttons unchanged.
		m_nEditFlag = nFlag;
		
		if(nFlag == 0)
		{
			m_txtTitle.setText(getActivity().getResources().getString(R.string.title_gif_list,
					getActivity().getResources().getString(R.string.gallery_list)));
			m_btnShare.setVisibility(View.VISIBLE);
			m_btnDelete.setVisibility(View.VISIBLE);
			// Cancel is shown only in share or delete mode, as the way back to mode 0.
			m_btnCancel.setVisibility(View.GONE);			
		}
		else if(nFlag == 1)
		{
			m_txtTitle.setText(getActivity().getResources().getString(R.string.title_gif_list,
					getActivity().getResources().getString(R.string.gallery_share)));
			m_btnShare.setVisibility(View.GONE);
			m_btnDelete.setVisibility(View.GONE);
			m_btnCancel.setVisibility(View.VISIBLE);
		}
		else if(nFlag == 2)
		{
			m_txtTitle.setText(getActivity().getResources().getString(R.string.title_gif_list,
					getActivity().getResources().getString(R.string.gallery_delete)));
			m_btnShare.setVisibility(View.GONE);
			m_btnDelete.setVisibility(View.GONE);
			m_btnCancel.setVisibility(View.VISIBLE);
		}
		
		m_galleryAdapter.refreshListWithFlag(nFlag);
	}
	
	///////////////////////////////////////////////////////////////////////////////////
	
	private AdapterView.OnItemClickListener CellClickListener = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			// With mode 0, tapping row 3 passes position 3 under Utils.m_keygalleryIndex to a new
			// PlayerGifFragment.
			if(m_nEditFlag == 0)
			{
				Bundle args = new Bundle();
				args.putInt(Utils.m_keygalleryIndex,position);
				PlayerGifFragment playerFragment = new PlayerGifFragment();
				playerFragment.setArguments(args);
				MainActivity.m_instance.replaceFragment(playerFragment,1,false);
			}
			else if(m_nEditFlag == 1)
				Utils.shareGif(position);
			else if(m_nEditFlag == 2)
				showDialog(position);
		}
	};
	
	///////////////////////////////////////////////////////////////////////////////////
	
	public void showDialog(int nPos)
	{
		// Copied into a final local so the anonymous click listener below can capture it.
		final int nPosition = nPos;
	    AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.m_instance);

	    builder.setTitle(getActivity().getResources().getString(R.string.dialog_title));
	    builder.setMessage(getActivity().getResources().getString(R.string.dialog_message));
	    builder.setPositiveButton(getActivity().getResources().getString(R.string.dialog_yes),
	    		new DialogInterface.OnClickListener() 
	         {
	            public void onClick(DialogInterface dialog, int which) 
	            {
	               // The entry is removed from Utils.m_gifs first, and only then is the adapter
	               // notified, so the list redraws without the deleted row.
	               Utils.RemoveInfo(nPosition,Utils.m_gifs);
	               m_galleryAdapter.notifyDataSetChanged();
	               dialog.dismiss();
	            }
	         });

	    builder.setNegativeButton(getActivity().getResources().getString(R.string.dialog_no), new DialogInterface.OnClickListener() {
	       public void onClick(DialogInterface dialog, int which) 
	       {
	           dialog.dismiss();
	       }
	    });

	    AlertDialog alert = builder.create();
	    alert.show();
	}

	///////////////////////////////////////////////////////////////////////////////////
	
	void backToMain()
	{
		MainActivity.m_instance.replaceFragment(new MainFragment(),2,false);
	}

	///////////////////////////////////////////////////////////////////////////////////
	
	public void onBackPressed()
	{
		// Overrides the base behaviour of finishing the activity, so back returns to the main
		// screen instead.
		backToMain();
	}
}
