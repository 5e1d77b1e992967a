/*
 * Base screen that sets up the shared base layout, an optional full-screen mode, and helpers that
 * subclasses call to add their content and to show or hide the loading layer and splash view.
 * onCreate must run before the content and loading helpers, since it finds the views they use;
 * until then those helpers do nothing and getInflater returns null.
 */
package hu.alrovo.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import hu.alrovo.R;
import hu.alrovo.analytics.GATracker;
import hu.alrovo.global.App;
import hu.alrovo.util.AnimationHelper;

public class AlroVoBaseActivity extends BaseActivity {

	private static final String TAG = AlroVoBaseActivity.class.getSimpleName();
	/**
	 * Subclasses set this before calling super.onCreate to get a title-less full-screen window;
	 * onCreate clears it after use.
	 */
	protected boolean enableFullScreen = false;
	private RelativeLayout contentHolder, splashLayout, loadingLayer;
	private LayoutInflater inflater;
	private boolean isSplashScreenVisible, isLoadingLayerVisible;

	public AlroVoBaseActivity() {
		new App();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GATracker.getInstance().setContext(getApplicationContext());
		// The title feature must be requested before setContentView below, or Android throws.
		if (enableFullScreen) {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}

		inflater = LayoutInflater.from(getApplicationContext());
		setContentView(R.layout.layout_base);
		contentHolder = (RelativeLayout) findViewById(R.id.rla_base_content);
		loadingLayer = (RelativeLayout) findViewById(R.id.rla_loading_layer);
		enableFullScreen = false;
	}

	public LayoutInflater getInflater() {
		return inflater;
	}

	public void inflateView(View v) {
		if (contentHolder != null) {
			contentHolder.addView(v);
		}
	}

	public void showLoadingLayer() {
		if (loadingLayer != null) {
			isLoadingLayerVisible = true;
			loadingLayer.setVisibility(View.VISIBLE);

		}
	}

	public void hideLoadingLayer() {
		if (loadingLayer != null) {
			isLoadingLayerVisible = false;
			loadingLayer.setVisibility(View.GONE);

		}
	}

	public void showSplashScreen() {
		// Looked up on each call, so a splash view added after onCreate is still found.
		splashLayout = (RelativeLayout) findViewById(R.id.loadingLayout);

		if (splashLayout != null) {
			splashLayout.setVisibility(View.VISIBLE);
			isSplashScreenVisible = true;
		}
	}

	public void hideSplashScreen() {
		// Acts only after a successful showSplashScreen, which is also what sets splashLayout.
		if (isSplashScreenVisible) {
			if (splashLayout != null) {
				splashLayout.setAnimation(AnimationHelper.fadeOutAnimation());
				splashLayout.setVisibility(View.GONE);
				isSplashScreenVisible = false;
			}
		}
	}
}
