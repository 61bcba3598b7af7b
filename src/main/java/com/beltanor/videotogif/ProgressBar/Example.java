/*
 * Activity whose onCreate only calls the base class and sets no content view.
 */
package com.beltanor.videotogif.ProgressBar;

import android.app.Activity;
import android.os.Bundle;

public class Example extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
