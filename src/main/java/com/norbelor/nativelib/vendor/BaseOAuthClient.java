/*
 * Launches and hosts the OAuth sign-in screen. The static start methods always target the concrete
 * OAuthClient subclass and pass the vendor and an optional scope as extras. onCreate builds a bare
 * FrameLayout as the fragment container. It then adds an OAuthClientFragment built from those
 * extras and the loading view that subclasses supply through createLoadingView. When the fragment
 * reports success, the activity sets RESULT_OK and finishes.
 */
package com.norbelor.nativelib.vendor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;

public abstract class BaseOAuthClient extends Activity implements
		OAuthClientFragment.OnFragmentInteractionListener {
	private static final String TAG = BaseOAuthClient.class.getSimpleName();

	@SuppressWarnings("unused")
	public static void start(Context context, short vendor) {
		start(context, vendor, null, 0);
	}

	@SuppressWarnings("unused")
	public static void start(Context context, short vendor, int requestCode) {
		start(context, vendor, null, requestCode);
	}

	@SuppressWarnings("unused")
	public static void start(Context context, short vendor,
			ArrayList<String> scope, int requestCode) {
		Intent intent = new Intent(context, OAuthClient.class).putExtra(
				OAuthClientFragment.EXTRA_VENDOR, vendor);
		// An empty list is treated like null and the extra is left out. The fragment then reads a
		// null scope and falls back to its vendor default.
		if (scope != null && scope.size() > 0) {
			intent.putExtra(OAuthClientFragment.EXTRA_SCOPE, scope);
		}
		// A requestCode of 0 or below, or a non-Activity context, starts without a result.
		// FLAG_ACTIVITY_NEW_TASK is needed when the caller is not an Activity.
		if (requestCode > 0 && context instanceof Activity) {
			((Activity) context).startActivityForResult(intent, requestCode);
		} else {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FrameLayout layout = new FrameLayout(this);
		// This id is both the container the fragment is added to and where the fragment manager
		// restores it after recreation.
		layout.setId(android.R.id.custom);
		setContentView(layout);
		// On recreation the fragment manager restores the fragment into the layout above, so
		// adding one here would stack a second copy.
		if (savedInstanceState != null) {
			return;
		}
		final Intent intent = getIntent();
		// A missing vendor extra reads as 0.
		OAuthClientFragment fragment = OAuthClientFragment.newInstance(intent
				.getShortExtra(OAuthClientFragment.EXTRA_VENDOR, (short) 0),
				intent.getStringArrayListExtra(OAuthClientFragment.EXTRA_SCOPE),
				createLoadingView());
		getFragmentManager().beginTransaction()
				.add(android.R.id.custom, fragment).commit();
	}

	@Override
	public void onOAuthSuccess() {
		// The caller only receives this result when the activity was started through
		// startActivityForResult.
		setResult(RESULT_OK);
		finish();
	}

	@Override
	public void onOAuthFailure(String error) {

	}

	/**
	 * Subclasses may return null, and the fragment then shows no loading overlay.
	 */
	protected abstract View createLoadingView();
}
