/*
 * Builds a toast whose view is a padded white-text TextView, with a background colour taken from
 * R.array.toast_styles at the given style index. The toast is returned unshown, so the caller must
 * call show().
 */
package util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.widget.TextView;
import android.widget.Toast;

import com.lautanpay.R;

/**
 * Toasts whose background colour is picked by a style index into R.array.toast_styles.
 */
public class ToastHelper {
    public static final int DEFAULT_STYLE = 0;

    public static Toast makeText(Context context, CharSequence text, int duration, int style) {
        TypedArray colors = context.getResources().obtainTypedArray(R.array.toast_styles);
        // Out-of-range styles, negatives included, fall back to index 0; for example, style 9 with
        // a three-entry array uses entry 0.
        int index = style >= 0 && style < colors.length() ? style : DEFAULT_STYLE;
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(Color.WHITE);
        view.setPadding(32, 16, 32, 16);
        // Dark gray is used if the entry holds no colour; recycle() must come after this last read
        // of the array.
        view.setBackgroundColor(colors.getColor(index, Color.DKGRAY));
        colors.recycle();

        Toast toast = new Toast(context);
        toast.setDuration(duration);
        toast.setView(view);
        return toast;
    }
}
