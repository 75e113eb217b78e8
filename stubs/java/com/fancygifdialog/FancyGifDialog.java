// Stand-in for a FancyGifDialog-style alert-dialog library (the obfuscated com.b.a.b_2 and its builder
// b_2.a_2 in camera/FaceTrackerActivity). The library's real package could not be named with certainty
// and no such artifact is served by Maven Central, so this plain package is used. The dialog shows a
// picture (the "gif" resource), a title, a message and one button in the given colour; the button
// closes it and calls the listener.
package com.fancygifdialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class FancyGifDialog {

    private final Dialog dialog;

    private FancyGifDialog(final Builder builder) {
        Context context = builder.context;
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(builder.cancelable);

        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER_HORIZONTAL);
        content.setBackgroundColor(Color.WHITE);
        content.setPadding(pad, pad, pad, pad);

        if (builder.gifResource != 0) {
            ImageView image = new ImageView(context);
            image.setImageResource(builder.gifResource);
            image.setAdjustViewBounds(true);
            content.addView(image, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        if (builder.title != null) {
            TextView titleView = new TextView(context);
            titleView.setText(builder.title);
            titleView.setTextSize(18);
            titleView.setTypeface(Typeface.DEFAULT_BOLD);
            titleView.setTextColor(Color.BLACK);
            titleView.setGravity(Gravity.CENTER);
            titleView.setPadding(0, pad / 2, 0, 0);
            content.addView(titleView);
        }
        if (builder.message != null) {
            TextView messageView = new TextView(context);
            messageView.setText(builder.message);
            messageView.setGravity(Gravity.CENTER);
            messageView.setPadding(0, pad / 2, 0, pad / 2);
            content.addView(messageView);
        }
        Button positiveButton = new Button(context);
        positiveButton.setText(builder.positiveBtnText != null ? builder.positiveBtnText : "OK");
        if (builder.positiveBtnBackground != null) {
            positiveButton.setBackgroundColor(Color.parseColor(builder.positiveBtnBackground));
            positiveButton.setTextColor(Color.WHITE);
        }
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (builder.positiveListener != null) {
                    builder.positiveListener.OnClick();
                }
            }
        });
        content.addView(positiveButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        dialog.setContentView(content);
    }

    public static class Builder {

        private final Context context;
        private String title;
        private String message;
        private String positiveBtnText;
        private String positiveBtnBackground;
        private int gifResource;
        private boolean cancelable = true;
        private FancyGifDialogListener positiveListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setPositiveBtnText(String positiveBtnText) {
            this.positiveBtnText = positiveBtnText;
            return this;
        }

        /** Button colour as "#RRGGBB" or "#AARRGGBB". */
        public Builder setPositiveBtnBackground(String positiveBtnBackground) {
            this.positiveBtnBackground = positiveBtnBackground;
            return this;
        }

        public Builder setGifResource(int gifResource) {
            this.gifResource = gifResource;
            return this;
        }

        public Builder isCancellable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder OnPositiveClicked(FancyGifDialogListener listener) {
            positiveListener = listener;
            return this;
        }

        /** Builds the dialog and shows it. */
        public FancyGifDialog build() {
            FancyGifDialog fancyGifDialog = new FancyGifDialog(this);
            fancyGifDialog.dialog.show();
            return fancyGifDialog;
        }
    }
}
