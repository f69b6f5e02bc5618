/*
 * Concrete launch target of BaseOAuthClient.start, supplying no loading view.
 */
package com.norbelor.nativelib.vendor;

import android.view.View;

public class OAuthClient extends BaseOAuthClient {

	@Override
	protected View createLoadingView() {
		return null;
	}
}
