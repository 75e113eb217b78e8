package com.e.viewcompat;

import android.view.View;

import com.nineoldandroids.view.animation.AnimatorProxy;

/**
 * Static facade that sends each View property call either through AnimatorProxy or straight to the
 * View. AnimatorProxy.NEEDS_PROXY is read again on every call.
 */
public final class ViewPropertyCompat {

	public static float getX(View view) {
		if (AnimatorProxy.NEEDS_PROXY) {
			return AnimatorProxy.wrap(view).getX();
		}
		return LegacyViewAccessor.getX(view);
	}

	public static void setAlpha(View view, float alpha) {
		if (AnimatorProxy.NEEDS_PROXY) {
			AnimatorProxy.wrap(view).setAlpha(alpha);
		} else {
			LegacyViewAccessor.setAlpha(view, alpha);
		}
	}

	public static float getY(View view) {
		if (AnimatorProxy.NEEDS_PROXY) {
			return AnimatorProxy.wrap(view).getY();
		}
		return LegacyViewAccessor.getY(view);
	}

	public static void setTranslationX(View view, float translationX) {
		if (AnimatorProxy.NEEDS_PROXY) {
			AnimatorProxy.wrap(view).setTranslationX(translationX);
		} else {
			LegacyViewAccessor.setTranslationX(view, translationX);
		}
	}

	public static void setTranslationY(View view, float translationY) {
		if (AnimatorProxy.NEEDS_PROXY) {
			AnimatorProxy.wrap(view).setTranslationY(translationY);
		} else {
			LegacyViewAccessor.setTranslationY(view, translationY);
		}
	}

	public static void setX(View view, float x) {
		if (AnimatorProxy.NEEDS_PROXY) {
			AnimatorProxy.wrap(view).setX(x);
		} else {
			LegacyViewAccessor.setX(view, x);
		}
	}

	public static void setY(View view, float y) {
		if (AnimatorProxy.NEEDS_PROXY) {
			AnimatorProxy.wrap(view).setY(y);
		} else {
			LegacyViewAccessor.setY(view, y);
		}
	}

	/**
	 * Direct path, used when AnimatorProxy.NEEDS_PROXY is false. Each method forwards to the View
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
