// Stand-in for jrizani.jrspinner.JRSpinner (JRSpinner library, not served by Maven Central): a read-only
// text field that acts as a spinner. A tap opens a list of the items; picking one shows it in the field
// and reports its position to the OnItemClickListener.
package jrizani.jrspinner;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.EditText;

public class JRSpinner extends EditText {

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    private String[] items;
    private OnItemClickListener onItemClickListener;

    public JRSpinner(Context context) {
        this(context, null);
    }

    public JRSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The field shows the choice; it is never typed into.
        setKeyListener(null);
        setFocusable(false);
        setCursorVisible(false);
        setLongClickable(false);
        setClickable(true);
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.END);
    }

    /** Replaces the list; the text shown stays until another item is picked. */
    public void setItems(String[] items) {
        this.items = items;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    /** Shows the item at this position as the choice, without calling the listener. */
    @Override
    public void setSelection(int position) {
        if (items != null && position >= 0 && position < items.length) {
            setText(items[position]);
        }
    }

    /** Drops the choice: the field is empty again (its hint shows). */
    public void clear() {
        setText("");
    }

    @Override
    public boolean performClick() {
        boolean handled = super.performClick();
        if (isEnabled()) {
            showItems();
        }
        return handled;
    }

    private void showItems() {
        final String[] shown = items != null ? items : new String[0];
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        if (getHint() != null) {
            builder.setTitle(getHint());
        }
        builder.setItems(shown, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                setText(shown[which]);
                dialog.dismiss();
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(which);
                }
            }
        });
        builder.show();
    }
}
