/*
 * Robolectric tests that build real AlertDialogs with ThemedAlertBuilder, show them, and check
 * both what the dialog's views display and which listeners fire, in what order. Each listener
 * appends a tag to calls, so one equality check on that list covers which callbacks ran, with what
 * index, and in what sequence. The main looper is idled after showing and after each click, so
 * that posted clicks and dismissals have run before anything is checked.
 */
package app.product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ThemedAlertBuilderTest {
    private Activity activity;
    /**
     * Shared by every listener within a test; JUnit makes a new instance for each test, so the
     * list starts empty.
     */
    private final List<String> calls = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Shows the dialog, then idles so that work posted while showing has run before its views are
     * looked up.
     */
    private AlertDialog show(AlertDialog dialog) {
        dialog.show();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    private static String text(AlertDialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private void click(ListView list, int position) {
        // A fresh row view from the adapter stands in for the clicked child, and the position
        // doubles as the row id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void buildsAnAlertWhoseButtonsAndListenersRun() {
        ColorDrawable icon = new ColorDrawable(0xFF1565C0);
        AlertDialog dialog = show(new ThemedAlertBuilder(activity)
                .v("Konfirmasi").i("Lanjutkan pembayaran?").g(icon)
                .l("YA", (d, which) -> calls.add("positive " + which))
                .setNegativeButtonText("TIDAK", (d, which) -> calls.add("negative " + which))
                .r("NANTI", (d, which) -> calls.add("neutral " + which))
                .setCancelable(false)
                .setOnDismissListener(d -> calls.add("dismiss"))
                .p((d, keyCode, event) -> calls.add("key " + keyCode))
                .a());

        // The title lives in AppCompat's alertTitle view and the message in android.R.id.message.
        assertEquals("Konfirmasi", text(dialog, androidx.appcompat.R.id.alertTitle));
        assertEquals("Lanjutkan pembayaran?", text(dialog, android.R.id.message));
        // assertSame checks that the very drawable passed in is the one shown.
        assertSame(icon, ((ImageView) dialog.findViewById(android.R.id.icon)).getDrawable());
        assertEquals("YA", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals("TIDAK", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        assertEquals("NANTI", dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
        // Cancelability is read through the shadow, because Dialog has no getter for it.
        assertFalse(shadowOf(dialog).isCancelable());

        // The key event is sent before the click, so the key listener's tag is expected first in
        // calls.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The button's listener gets BUTTON_NEUTRAL as which, and the click also dismisses the
        // dialog, so the dismiss listener's tag comes last.
        assertEquals(List.of("key " + KeyEvent.KEYCODE_VOLUME_UP, "neutral " + DialogInterface.BUTTON_NEUTRAL, "dismiss"), calls);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void takesResourceIdsACustomTitleAndAView() {
        TextView title = new TextView(activity);
        TextView content = new TextView(activity);
        AlertDialog dialog = show(new ThemedAlertBuilder(activity)
                .setTitleId(android.R.string.dialog_alert_title).setMessageId(android.R.string.untitled)
                .setIconId(android.R.drawable.ic_dialog_alert).e(title).w(content)
                .setPositiveButtonId(android.R.string.ok, (d, which) -> calls.add("positive"))
                .setNegativeButtonId(android.R.string.cancel, (d, which) -> calls.add("negative"))
                .setNeutralButtonId(android.R.string.no, null)
                .a());

        // Resource ids resolve to the same strings the activity returns for them.
        assertEquals(activity.getString(android.R.string.untitled), text(dialog, android.R.id.message));
        assertEquals(activity.getString(android.R.string.ok), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals(activity.getString(android.R.string.no), dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
        // The custom title and content views are attached only if the dialog put them into its
        // window.
        assertTrue(title.isAttachedToWindow());
        assertTrue(content.isAttachedToWindow());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The neutral button was given a null listener; only the negative click is recorded.
        assertEquals(List.of("negative"), calls);
    }

    @Test
    public void choiceListsCallTheListenerWithTheIndex() {
        String[] items = {"Pulsa", "Data", "Token"};
        AlertDialog single = show(new ThemedAlertBuilder(activity)
                .t(items, 1, (d, which) -> calls.add("single " + which)).a());
        // Starting index 1 shows as the list's checked position before any click.
        assertEquals(1, single.getListView().getCheckedItemPosition());
        click(single.getListView(), 2);

        boolean[] checked = {true, false, false};
        AlertDialog multi = show(new ThemedAlertBuilder(activity)
                .j(items, checked, (d, which, isChecked) -> calls.add("multi " + which + " " + isChecked)).a());
        // checked[0] set to true makes row 0 start out checked.
        assertTrue(multi.getListView().isItemChecked(0));
        // Clicking unchecked row 1 reports it as now checked.
        click(multi.getListView(), 1);

        ArrayAdapter<String> adapter = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, items);
        // A plain adapter list reports the clicked row, 0, to its listener.
        click(show(new ThemedAlertBuilder(activity).c(adapter, (d, which) -> calls.add("list " + which)).a()).getListView(), 0);
        AlertDialog singleAdapter = show(new ThemedAlertBuilder(activity)
                .s(adapter, 0, (d, which) -> calls.add("adapter " + which)).a());
        assertEquals(0, singleAdapter.getListView().getCheckedItemPosition());
        click(singleAdapter.getListView(), 2);

        // One entry per click, in click order; the multi entry shows isChecked flipped to true.
        assertEquals(List.of("single 2", "multi 1 true", "list 0", "adapter 2"), calls);
    }
}
