/*
 * Base for the app's fragments: shown and activity-result hooks do nothing by default, and back
 * closes the hosting activity.
 */
package com.beltanor.videotogif.Fragment;

import android.content.Intent;
import android.support.v4.app.Fragment;

public abstract class BaseFragment extends Fragment
{
	public void onFragmentShown()
	{
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
	}
	
	public void onBackPressed()
	{
		getActivity().finish();
	}

}
