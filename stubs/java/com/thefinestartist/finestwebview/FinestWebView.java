// Stand-in for com.thefinestartist.finestwebview.FinestWebView (FinestWebView library, not served by Maven
// Central): its Builder opens a URL with a title in FinestWebViewActivity, a plain in-app WebView screen.
package com.thefinestartist.finestwebview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class FinestWebView {

    public static class Builder {

        private final Context context;
        private String titleDefault;

        public Builder(Context context) {
            this.context = context;
        }

        /** Title shown while the page loads and when the page has none. */
        public Builder titleDefault(String title) {
            titleDefault = title;
            return this;
        }

        public void show(String url) {
            Intent intent = new Intent(context, FinestWebViewActivity.class);
            intent.putExtra(FinestWebViewActivity.EXTRA_URL, url);
            intent.putExtra(FinestWebViewActivity.EXTRA_TITLE_DEFAULT, titleDefault);
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }
}
