/*
 * Lets a dialog be set up by a chain of one-letter calls on top of AlertDialog.Builder. Each call
 * hands its arguments unchanged to one inherited setter and returns this, so the calls can come in
 * any order. The subclass keeps no state of its own: everything lives in the inherited builder
 * until a() ends the chain.
 */
package dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ListAdapter;

import androidx.appcompat.app.AlertDialog;

/**
 * AlertDialog.Builder with short-named setters; each calls the named setter and returns this,
 * and a() builds the dialog.
 */
public class AlertBuilder extends AlertDialog.Builder {
    /**
     * The theme id goes straight to AlertDialog.Builder, which uses it to style every dialog this
     * builder creates.
     */
    public AlertBuilder(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * Calls create(), which returns the dialog without showing it, so the caller must still call
     * show().
     */
    public AlertDialog a() {
        return create();
    }

    public AlertBuilder c(ListAdapter adapter, DialogInterface.OnClickListener onClickListener) {
        setAdapter(adapter, onClickListener);
        return this;
    }

    public AlertBuilder e(View view) {
        setCustomTitle(view);
        return this;
    }

    public AlertBuilder g(Drawable drawable) {
        setIcon(drawable);
        return this;
    }

    public AlertBuilder i(CharSequence message) {
        setMessage(message);
        return this;
    }

    /**
     * checkedItems gives each entry of items its starting checked state by index, so the two
     * arrays line up one to one.
     */
    public AlertBuilder j(CharSequence[] items, boolean[] checkedItems, DialogInterface.OnMultiChoiceClickListener onMultiChoiceClickListener) {
        setMultiChoiceItems(items, checkedItems, onMultiChoiceClickListener);
        return this;
    }

    public AlertBuilder l(CharSequence text, DialogInterface.OnClickListener onClickListener) {
        setPositiveButton(text, onClickListener);
        return this;
    }

    public AlertBuilder p(DialogInterface.OnKeyListener onKeyListener) {
        setOnKeyListener(onKeyListener);
        return this;
    }

    public AlertBuilder r(CharSequence text, DialogInterface.OnClickListener onClickListener) {
        setNeutralButton(text, onClickListener);
        return this;
    }

    /**
     * s and t differ only in where the rows come from, an adapter or a plain array; checkedItem
     * picks the row shown as selected, and -1 selects none.
     */
    public AlertBuilder s(ListAdapter adapter, int checkedItem, DialogInterface.OnClickListener onClickListener) {
        setSingleChoiceItems(adapter, checkedItem, onClickListener);
        return this;
    }

    public AlertBuilder t(CharSequence[] items, int checkedItem, DialogInterface.OnClickListener onClickListener) {
        setSingleChoiceItems(items, checkedItem, onClickListener);
        return this;
    }

    public AlertBuilder v(CharSequence title) {
        setTitle(title);
        return this;
    }

    public AlertBuilder w(View view) {
        setView(view);
        return this;
    }
}
