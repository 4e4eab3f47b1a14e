/*
 * Builds alert dialogs under the app's AlertDialogTheme style by subclassing AlertBuilder. Each
 * method passes its arguments to the matching superclass setter and returns the same instance
 * typed as ThemedAlertBuilder, so calls chain without casts. Resource-id methods and single-letter
 * overrides form pairs for the same setting, e.g. setTitleId with v, setIconId with g,
 * setMessageId with i.
 */
package app.product;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ListAdapter;

import androidx.appcompat.app.AlertDialog;

import com.lautanpay.R;

import dialog.AlertBuilder;

/**
 * Alert dialog builder using the app's alert dialog theme; every setter returns this builder.
 */
public class ThemedAlertBuilder extends AlertBuilder {
    /**
     * The style is fixed here, so every dialog built through this class uses AlertDialogTheme.
     */
    public ThemedAlertBuilder(Context context) {
        super(context, R.style.AlertDialogTheme);
    }
    
    @Override
    public ThemedAlertBuilder c(ListAdapter adapter, DialogInterface.OnClickListener onClickListener) {
        super.setAdapter(adapter, onClickListener);
        return this;
    }
    
    public ThemedAlertBuilder setCancelable(boolean cancelable) {
        super.setCancelable(cancelable);
        return this;
    }
    
    @Override
    public ThemedAlertBuilder e(View view) {
        super.setCustomTitle(view);
        return this;
    }
    
    public ThemedAlertBuilder setIconId(int iconId) {
        super.setIcon(iconId);
        return this;
    }
    
    @Override
    public AlertDialog a() {
        return super.a();
    }
    
    @Override
    public ThemedAlertBuilder g(Drawable drawable) {
        super.setIcon(drawable);
        return this;
    }
    
    public ThemedAlertBuilder setMessageId(int messageId) {
        super.setMessage(messageId);
        return this;
    }
    
    @Override
    public ThemedAlertBuilder i(CharSequence message) {
        super.setMessage(message);
        return this;
    }
    
    @Override
    public ThemedAlertBuilder j(CharSequence[] items, boolean[] checkedItems, DialogInterface.OnMultiChoiceClickListener onMultiChoiceClickListener) {
        super.setMultiChoiceItems(items, checkedItems, onMultiChoiceClickListener);
        return this;
    }
    
    public ThemedAlertBuilder setPositiveButtonId(int resId, DialogInterface.OnClickListener onClickListener) {
        super.setPositiveButton(resId, onClickListener);
        return this;
    }
    
    @Override
    public ThemedAlertBuilder l(CharSequence text, DialogInterface.OnClickListener onClickListener) {
        super.setPositiveButton(text, onClickListener);
        return this;
    }
    
    public ThemedAlertBuilder setNegativeButtonId(int resId, DialogInterface.OnClickListener onClickListener) {
        super.setNegativeButton(resId, onClickListener);
        return this;
    }
    
    public ThemedAlertBuilder setNegativeButtonText(CharSequence negativeButtonText, DialogInterface.OnClickListener onClickListener) {
        super.setNegativeButton(negativeButtonText, onClickListener);
        return this;
    }
    
    public ThemedAlertBuilder setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
        super.setOnDismissListener(onDismissListener);
        return this;
    }
    
    @Override
    public ThemedAlertBuilder p(DialogInterface.OnKeyListener onKeyListener) {
        super.setOnKeyListener(onKeyListener);
        return this;
    }
    
    public ThemedAlertBuilder setNeutralButtonId(int resId, DialogInterface.OnClickListener onClickListener) {
        super.setNeutralButton(resId, onClickListener);
        return this;
    }
    
    @Override
    public ThemedAlertBuilder r(CharSequence text, DialogInterface.OnClickListener onClickListener) {
        super.setNeutralButton(text, onClickListener);
        return this;
    }
    
    /**
     * checkedItem is the index of the initially checked entry.
     */
    @Override
    public ThemedAlertBuilder s(ListAdapter adapter, int checkedItem, DialogInterface.OnClickListener onClickListener) {
        super.setSingleChoiceItems(adapter, checkedItem, onClickListener);
        return this;
    }
    
    @Override
    public ThemedAlertBuilder t(CharSequence[] items, int checkedItem, DialogInterface.OnClickListener onClickListener) {
        super.setSingleChoiceItems(items, checkedItem, onClickListener);
        return this;
    }
    
    public ThemedAlertBuilder setTitleId(int titleId) {
        super.setTitle(titleId);
        return this;
    }
    
    @Override
    public ThemedAlertBuilder v(CharSequence title) {
        super.setTitle(title);
        return this;
    }
    
    @Override
    public ThemedAlertBuilder w(View view) {
        super.setView(view);
        return this;
    }
}
