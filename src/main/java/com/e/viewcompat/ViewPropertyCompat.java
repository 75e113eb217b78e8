package com.e.viewcompat;

import android.view.View;

import com.animation.viewcompat.proxy.ViewProxy;

/**
 * Static facade that sends each View property call either through ViewProxy or straight to the
 * View. ViewProxy.needsProxy is read again on every call.
 */
public final class ViewPropertyCompat {

	public static float getX(View view) {
		if (ViewProxy.needsProxy) {
			return ViewProxy.wrap(view).getX();
		}
		return LegacyViewAccessor.getX(view);
	}

	public static void setAlpha(View view, float alpha) {
		if (ViewProxy.needsProxy) {
			ViewProxy.wrap(view).setAlpha(alpha);
		} else {
			LegacyViewAccessor.setAlpha(view, alpha);
		}
	}

	public static float getY(View view) {
		if (ViewProxy.needsProxy) {
			return ViewProxy.wrap(view).getY();
		}
		return LegacyViewAccessor.getY(view);
	}

	public static void setTranslationX(View view, float translationX) {
		if (ViewProxy.needsProxy) {
			ViewProxy.wrap(view).setTranslationX(translationX);
		} else {
			LegacyViewAccessor.setTranslationX(view, translationX);
		}
	}

	public static void setTranslationY(View view, float translationY) {
		if (ViewProxy.needsProxy) {
			ViewProxy.wrap(view).setTranslationY(translationY);
		} else {
			LegacyViewAccessor.setTranslationY(view, translationY);
		}
	}

	public static void setX(View view, float x) {
		if (ViewProxy.needsProxy) {
			ViewProxy.wrap(view).setX(x);
		} else {
			LegacyViewAccessor.setX(view, x);
		}
	}

	public static void setY(View view, float y) {
		if (ViewProxy.needsProxy) {
			ViewProxy.wrap(view).setY(y);
		} else {
			LegacyViewAccessor.setY(view, y);
		}
	}

	/**
	 * Direct path, used when ViewProxy.needsProxy is false. Each method forwards to the View
	 * method of the same name with the same arguments.
	 */
	private static final class LegacyViewAccessor {

		static float getX(View view) {
			return view.getX();
		}

		static void setAlpha(View view, float alpha) {
			view.setAlpha(alpha);
		}

		static float getY(View view) {
			return view.getY();
		}

		static void setTranslationX(View view, float translationX) {
			view.setTranslationX(translationX);
		}

		static void setTranslationY(View view, float translationY) {
			view.setTranslationY(translationY);
		}

		static void setX(View view, float x) {
			view.setX(x);
		}

		static void setY(View view, float y) {
			view.setY(y);
		}

	}
}
