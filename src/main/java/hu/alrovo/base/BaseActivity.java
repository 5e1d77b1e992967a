/*
 * Base activity that applies the Fade window animation style to each screen's window right after
 * super.onCreate.
 */
package hu.alrovo.base;

import android.app.Activity;
import android.os.Bundle;

import hu.alrovo.R;

public class BaseActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().getAttributes().windowAnimations = R.style.Fade;
	}
}
