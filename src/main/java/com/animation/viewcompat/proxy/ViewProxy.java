package com.animation.viewcompat.proxy;

import android.view.View;

import com.nineoldandroids.view.animation.AnimatorProxy;

/**
 * View properties for releases whose View lacks them, handed on to NineOldAndroids' AnimatorProxy.
 */
public final class ViewProxy {

	public static final boolean needsProxy = AnimatorProxy.NEEDS_PROXY;

	private ViewProxy() {
	}

	public static AnimatorProxy wrap(View view) {
		return AnimatorProxy.wrap(view);
	}
}
