/*
 * Runs an OAuth authorization flow inside a WebView. onAttach requires the host to implement the
 * listener, and onCreate reads the vendor and scope from the arguments. onCreateView builds the
 * WebView, gets a vendor client wrapper whose callback refers back to this fragment, and loads the
 * authorization URL. Every navigation is handed to the wrapper's grantAccess. Token refresh
 * results go to the listener and are broadcast within the app's own package. An invalid token
 * restarts the flow.
 */
package com.norbelor.nativelib.vendor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.norbelor.nativelib.Constants;
import com.norbelor.nativelib.StringCallback;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class OAuthClientFragment extends Fragment {
	public static final String ACTION_TOKEN_REFRESH = "nativelib.intent.ACTION_OAUTH_TOKEN_REFRESH";
	public static final String EXTRA_VENDOR = "nativelib.intent.EXTRA_OAUTH_VENDOR";
	public static final String EXTRA_SCOPE = "nativelib.intent.EXTRA_OAUTH_SCOPE";
	public static final String EXTRA_IS_TOKEN_VALID = "nativelib.intent.EXTRA_OAUTH_IS_TOKEN_VALID";
	public static final String EXTRA_ERROR = "nativelib.intent.EXTRA_OAUTH_ERROR";
	private static final String TAG = OAuthClientFragment.class.getSimpleName();
	/**
	 * Package-private so the static callback can drop refreshes meant for another vendor.
	 */
	short mVendor;
	/**
	 * Set in onAttach and cleared in onDetach. The callback checks for null because a refresh can
	 * arrive after detach.
	 */
	OnFragmentInteractionListener mListener;
	private ArrayList<String> mScope;
	private OauthClientWrapper mOAuthClient;
	private WebView mWebView;
	/**
	 * Kept only in a field and not in the arguments, so a fragment recreated by the framework has
	 * no loading view.
	 */
	private View mLoadingView;

	/**
	 * Passes a null scope, which onCreate replaces with the vendor's default.
	 */
	public static OAuthClientFragment newInstance(short vendor) {
		return newInstance(vendor, null);
	}

	public static OAuthClientFragment newInstance(short vendor,
			ArrayList<String> scope) {
		OAuthClientFragment fragment = new OAuthClientFragment();
		Bundle args = new Bundle();
		args.putShort(EXTRA_VENDOR, vendor);
		args.putStringArrayList(EXTRA_SCOPE, scope);
		fragment.setArguments(args);
		return fragment;
	}

	public static OAuthClientFragment newInstance(short vendor,
			ArrayList<String> scope, View loadingView) {
		OAuthClientFragment fragment = new OAuthClientFragment();
		Bundle args = new Bundle();
		args.putShort(EXTRA_VENDOR, vendor);
		args.putStringArrayList(EXTRA_SCOPE, scope);
		fragment.setArguments(args);
		fragment.mLoadingView = loadingView;
		return fragment;
	}

	public OAuthClientFragment() {
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (activity instanceof OnFragmentInteractionListener) {
			mListener = (OnFragmentInteractionListener) activity;
		} else {
			throw new RuntimeException(activity.toString()
					+ " must implement OnFragmentInteractionListener");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			mVendor = getArguments().getShort(EXTRA_VENDOR);
			mScope = getArguments().getStringArrayList(EXTRA_SCOPE);
			// Vendors without a case in initDefaultScope keep a null scope.
			if (mScope == null)
				initDefaultScope();
		}
	}

	@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = null;
		// With no container, no WebView or wrapper is created and no URL is loaded.
		if (container != null) {
			mWebView = new WebView(getActivity());
			mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			WebSettings mWebSettings = mWebView.getSettings();
			mWebSettings.setSupportZoom(false);
			mWebSettings.setJavaScriptEnabled(true);
			mWebView.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// Returning true stops the WebView from loading the URL itself, so the wrapper
					// decides per navigation.
					return mOAuthClient.grantAccess(url);
				}

				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
					// The overlay is hidden on the first finished or failed load.
					if (mLoadingView != null) {
						mLoadingView.setVisibility(View.GONE);
					}
				}

				@Override
				public void onReceivedError(WebView view,
						WebResourceRequest request, WebResourceError error) {
					super.onReceivedError(view, request, error);
					if (mLoadingView != null) {
						mLoadingView.setVisibility(View.GONE);
					}
				}
			});
			if (mLoadingView != null) {
				// The loading view is added as a child of the WebView so it is drawn over the
				// page.
				mWebView.addView(mLoadingView);
			}

			// Must run before fetchAuthorizationCode, which dereferences mOAuthClient and
			// mWebView.
			mOAuthClient = OauthClientWrapper.get(mVendor,
					new OAuthClientCallback(this));
			if (mOAuthClient == null) {
				throw new IllegalArgumentException("Invalid oauth type!");
			}
			rootView = mWebView;
			fetchAuthorizationCode();
		}
		return rootView;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (mWebView != null) {
			// Child views and history are cleared, and the WebView is detached from its parent
			// before destroy.
			mWebView.removeAllViews();
			mWebView.clearHistory();

			ViewGroup parent = (ViewGroup) mWebView.getParent();
			if (parent != null) {
				parent.removeView(mWebView);
			}
			mWebView.destroy();
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mListener = null;
	}

	// vendor 4 builds its authorization URL asynchronously
	void fetchAuthorizationCode() {
		// If the callback yields a null or empty URL, the error is only logged and the WebView
		// stays blank.
		if (mVendor == 4) {
			mOAuthClient.generateAuthorizationUrlWithCallback(mScope, null,
					new StringCallback() {
						@Override
						public void onResult(String url) {
							if (url != null && !url.isEmpty()) {
								mWebView.loadUrl(url);
							} else {
								Log.e("TwitterOAuthClient", "onResult=> error");
							}
						}
					});
		} else {
			mWebView.loadUrl(mOAuthClient
					.generateAuthorizationUrl(mScope, null));
		}
	}

	private void initDefaultScope() {
		// Any other vendor leaves mScope null.
		switch (mVendor) {
		case 2:
			mScope = new ArrayList<String>(1);
			mScope.add("public_profile");
			break;
		case 5:
			mScope = new ArrayList<String>(1);
			mScope.add("https://www.googleapis.com/auth/plus.login");
			break;
		case 3:
			mScope = new ArrayList<String>(1);
			mScope.add("basic");
			break;
		case 1:
			mScope = new ArrayList<String>(1);
			mScope.add("r_basicprofile");
			break;
		}
	}

	public interface OnFragmentInteractionListener {
		public void onOAuthSuccess();

		public void onOAuthFailure(String error);
	}

	/**
	 * Holds the fragment through a WeakReference so the callback does not keep it reachable. The
	 * broadcast uses the application context, read once in the constructor, which requires the
	 * fragment to be attached at that point.
	 */
	private static class OAuthClientCallback extends OauthCallback {
		private final WeakReference<OAuthClientFragment> mOwnerFragmentRef;
		private final Context mAppContext;

		OAuthClientCallback(OAuthClientFragment fragment) {
			mOwnerFragmentRef = new WeakReference<OAuthClientFragment>(fragment);
			mAppContext = fragment.getActivity().getApplicationContext();
		}

		@Override
		public void onTokenRefresh(short vendor, boolean valid, String error) {
			try {
				if (Constants.isDebugLoggingEnabled()) {
					Log.d(TAG, "Token updated for " + vendor + "; valid? "
							+ valid + ", error: " + error);
				}
				final OAuthClientFragment fragment = mOwnerFragmentRef.get();
				// A refresh for a different vendor, or one arriving after the fragment is gone,
				// skips the listener but is still broadcast.
				if (fragment != null && fragment.mVendor == vendor) {
					if (valid) {
						if (fragment.mListener != null) {
							fragment.mListener.onOAuthSuccess();
						}
					} else {
						if (fragment.mListener != null) {
							fragment.mListener.onOAuthFailure(error);
						}
						// After reporting the failure, the authorization URL is loaded again.
						fragment.fetchAuthorizationCode();
					}
				}
				// broadcast intent
				mAppContext.sendBroadcast(new Intent(ACTION_TOKEN_REFRESH)
						.putExtra(EXTRA_VENDOR, vendor)
						.putExtra(EXTRA_IS_TOKEN_VALID, valid)
						.putExtra(EXTRA_ERROR, error).setPackage(
								mAppContext.getPackageName()));
			} catch (Exception ex) {
				// Exceptions from the listener or the broadcast are printed and swallowed, so they
				// do not reach the wrapper.
				ex.printStackTrace();
			}
		}
	}
}
