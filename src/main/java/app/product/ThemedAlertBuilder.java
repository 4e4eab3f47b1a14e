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
     * Every dialog built here uses R.style.AlertDialogTheme.
     */
    public ThemedAlertBuilder(Context context) {
        super(context, R.style.AlertDialogTheme);
    }
    
    /**
     * Overrides with short names forward to the named AlertDialog setter and narrow the return
     * type, so a chain keeps ThemedAlertBuilder.
     */
    @Override
    public ThemedAlertBuilder c(ListAdapter adapter, DialogInterface.OnClickListener onClickListener) {
        super.setAdapter(adapter, onClickListener);
        return this;
    }
    
    /**
     * Named setters that are not overrides follow the same rule: forward to super and return this.
     */
    public ThemedAlertBuilder setCancelable(boolean z) {
        super.setCancelable(z);
        return this;
    }
    
    @Override
    public ThemedAlertBuilder e(View view) {
        super.setCustomTitle(view);
        return this;
    }
    
    /**
     * Resource-id variant; g takes a Drawable instead.
     */
    public ThemedAlertBuilder setIconId(int i) {
        super.setIcon(i);
        return this;
    }
    
    /**
     * Adds nothing to super.a(); it returns the built AlertDialog, which ends the chain.
     */
    @Override
    public AlertDialog a() {
        return super.a();
    }
    
    @Override
    public ThemedAlertBuilder g(Drawable drawable) {
        super.setIcon(drawable);
        return this;
    }
    
    /**
     * Resource-id variant; i takes a CharSequence.
     */
    public ThemedAlertBuilder setMessageId(int i) {
        super.setMessage(i);
        return this;
    }
    
    @Override
    public ThemedAlertBuilder i(CharSequence charSequence) {
        super.setMessage(charSequence);
        return this;
    }
    
    /**
     * checkedItems holds the initial checked state of each entry in items.
     */
    @Override
    public ThemedAlertBuilder j(CharSequence[] items, boolean[] checkedItems, DialogInterface.OnMultiChoiceClickListener onMultiChoiceClickListener) {
        super.setMultiChoiceItems(items, checkedItems, onMultiChoiceClickListener);
        return this;
    }
    
    /**
     * Resource-id variant; l takes the button text instead.
     */
    public ThemedAlertBuilder setPositiveButtonId(int resId, DialogInterface.OnClickListener onClickListener) {
        super.setPositiveButton(resId, onClickListener);
        return this;
    }
    
    @Override
    public ThemedAlertBuilder l(CharSequence charSequence, DialogInterface.OnClickListener onClickListener) {
        super.setPositiveButton(charSequence, onClickListener);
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
    
    /**
     * Resource-id variant; r takes the button text instead.
     */
    public ThemedAlertBuilder setNeutralButtonId(int resId, DialogInterface.OnClickListener onClickListener) {
        super.setNeutralButton(resId, onClickListener);
        return this;
    }
    
    @Override
    public ThemedAlertBuilder r(CharSequence charSequence, DialogInterface.OnClickListener onClickListener) {
        super.setNeutralButton(charSequence, onClickListener);
        return this;
    }
    
    /**
     * i is the index of the initially checked entry.
     */
    @Override
    public ThemedAlertBuilder s(ListAdapter adapter, int i, DialogInterface.OnClickListener onClickListener) {
        super.setSingleChoiceItems(adapter, i, onClickListener);
        return this;
    }
    
    @Override
    public ThemedAlertBuilder t(CharSequence[] items, int i, DialogInterface.OnClickListener onClickListener) {
        super.setSingleChoiceItems(items, i, onClickListener);
        return this;
    }
    
    /**
     * Resource-id variant; v takes a CharSequence.
     */
    public ThemedAlertBuilder setTitleId(int i) {
        super.setTitle(i);
        return this;
    }
    
    @Override
    public ThemedAlertBuilder v(CharSequence charSequence) {
        super.setTitle(charSequence);
        return this;
    }
    
    @Override
    public ThemedAlertBuilder w(View view) {
        super.setView(view);
        return this;
    }
}
