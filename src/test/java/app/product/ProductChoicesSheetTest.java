/*
 * Robolectric tests that drive ProductChoicesSheet through its order flow against a real local
 * HTTP server. setUp starts a server on a free port whose /order handler replies from the answers
 * queue and records each request body. data() builds the sheet's JSON pointing at that server, and
 * the helpers show the sheet, pick a card, tap a button and wait for requests. The HTTP call runs
 * on a background thread, but its callbacks land on the paused main looper. So the tests must idle
 * the looper after the server answers, before checking dialogs, toasts or started activities.
 */
package app.product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;
import com.lautanpay.R;
import com.sun.net.httpserver.HttpServer;
import com.w38s.TransactionDetailsActivity;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProductChoicesSheetTest {
    private Activity activity;
    private HttpServer server;
    /** What the server answers, "status body", one a request; the requests' bodies. */
    private final Queue<String> answers = new ConcurrentLinkedQueue<>();
    private final List<String> requests = new CopyOnWriteArrayList<>();
    /**
     * Set by show(): the sheet returned by show2() and the dialog it displayed.
     */
    private ProductChoicesSheet sheet;
    private Dialog sheetDialog;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Port 0 asks the system for a free port, which data() reads back, so tests never compete
        // for a fixed port.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/order", exchange -> {
            String request = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            try (OutputStream out = exchange.getResponseBody()) {
                // Takes the next queued answer and splits it at the first space into status and
                // body; "200 {success: true}" gives 200 and "{success: true}". An empty queue
                // throws, so a test must queue one answer for each request it expects.
                String[] answer = answers.remove().split(" ", 2);
                byte[] body = answer[1].getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(Integer.parseInt(answer[0]), body.length);
                out.write(body);
            } finally {
                // Recorded in finally, after the response is written, so awaitRequests counts a
                // request only once its answer is out, and counts it even if the answer failed.
                requests.add(request);
            }
        });
        server.start();
    }

    @After
    public void tearDown() {
        // Stops at once, without waiting for exchanges still in progress.
        server.stop(0);
    }

    /**
     * Built fresh on each call, so a test can edit its copy. The HTML in message and description,
     * and the second item's empty description, are what the text and visibility tests rely on.
     */
    private JSONObject data() throws JSONException {
        return new JSONObject("{title: 'Pilih paket', message: '<b>Pilih satu</b>',"
                + " url: 'http://127.0.0.1:" + server.getAddress().getPort() + "/order',"
                + " items: [{id: 'a1', name: 'Paket A', description: '<i>Murah</i>', price: 'Rp 10.000'},"
                + " {id: 'b2', name: 'Paket B', description: '', price: 'Rp 20.000'}],"
                + " button: {order_negative: 'BATAL', order_positive: 'PESAN'}}");
    }

    private static void idle() {
        // Runs everything queued on the paused main looper, including the callbacks the client
        // thread posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void show(JSONObject data) throws JSONException {
        // 7 is the id the sheet later sends as transaction_id, as the confirm test checks.
        sheet = new ProductChoicesSheet(activity, 7, data).show2();
        // Taken right after show2(), when the sheet's dialog is the latest one, before any
        // progress dialog exists.
        sheetDialog = ShadowDialog.getLatestDialog();
        idle();
    }

    private MaterialCardView card(int position) {
        RecyclerView list = sheetDialog.findViewById(R.id.recyclerView);
        // Needs the list's rows to be laid out already, so it is used only after show().
        return (MaterialCardView) list.findViewHolderForAdapterPosition(position).itemView;
    }

    private void pick(int position) {
        card(position).performClick();
        idle();
    }

    /** Clicks without idling, so that a fast answer is not handled before the test looks. */
    private void tap(int viewId) {
        sheetDialog.findViewById(viewId).performClick();
    }

    /** Waits until the server has answered this many requests, and handles the answers. */
    private void awaitRequests(int count) throws InterruptedException {
        // Polls up to 500 times at 10 ms, about five seconds in all, for the server to record the
        // requests.
        for (int i = 0; i < 500 && requests.size() < count; i++) Thread.sleep(10);
        // Then sleeps and idles twenty more times, giving the client thread time to post its
        // callback after the response and then handling it.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(10);
            idle();
        }
        // Fewer requests than expected means a timeout; more means an unexpected extra request,
        // which is what the zero-count call checks.
        assertEquals(count, requests.size());
    }

    private static String toastText() {
        // Null when no toast was made since the last reset; otherwise it reads the text, assuming
        // the toast's view is a TextView.
        return ShadowToast.getLatestToast() == null ? null : ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
    }

    /** Picks the first choice and confirms; the server gives this answer. Returns the progress dialog. */
    private Dialog order(String answer) throws Exception {
        answers.add(answer);
        show(data());
        pick(0);
        tap(R.id.sButton1);
        // Read before any idling, this is the progress dialog opened by the confirm tap, not the
        // sheet.
        Dialog progress = ShadowDialog.getLatestDialog();
        awaitRequests(1);
        return progress;
    }

    @Test
    public void showsTitleMessageChoicesAndButtons() throws Exception {
        show(data());
        assertTrue(sheetDialog.isShowing());
        assertEquals("Pilih paket", ((TextView) sheetDialog.findViewById(R.id.title)).getText().toString());
        TextView message = sheetDialog.findViewById(R.id.message);
        assertEquals(View.VISIBLE, message.getVisibility());
        // The message is HTML, so only its text remains and the bold tags don't show.
        assertEquals("Pilih satu", message.getText().toString());
        // sButton2 carries order_negative and sButton1 carries order_positive.
        assertEquals("BATAL", ((TextView) sheetDialog.findViewById(R.id.sButton2)).getText().toString());
        assertEquals("PESAN", ((TextView) sheetDialog.findViewById(R.id.sButton1)).getText().toString());
        assertEquals("Paket B", ((TextView) card(1).findViewById(R.id.name)).getText().toString());
        assertEquals("Rp 20.000", ((TextView) card(1).findViewById(R.id.price)).getText().toString());
    }

    @Test
    public void emptyMessageStaysHiddenAndMissingKeysThrow() throws Exception {
        JSONObject data = data().put("message", "");
        show(data);
        // An empty message hides its view rather than leaving a blank line.
        assertEquals(View.GONE, sheetDialog.findViewById(R.id.message).getVisibility());
        data.getJSONArray("items").getJSONObject(1).remove("price");
        // When an item has no price, showing the sheet throws JSONException rather than skipping
        // the item.
        assertThrows(JSONException.class, () -> new ProductChoicesSheet(activity, 7, data).show2());
    }

    @Test
    public void tappingCardsSelectsMovesAndClears() throws Exception {
        show(data());
        int primary = activity.getColor(R.color.colorPrimary);
        int gray = activity.getColor(R.color.gray);
        // Picking a card outlines it in colorPrimary and shows its body, with the description's
        // HTML tags stripped.
        pick(0);
        assertEquals(primary, card(0).getStrokeColor());
        assertEquals(View.VISIBLE, card(0).findViewById(R.id.body).getVisibility());
        assertEquals("Murah", ((TextView) card(0).findViewById(R.id.description)).getText().toString());

        // Picking another card moves the selection, so at most one card is outlined.
        pick(1);
        assertEquals(gray, card(0).getStrokeColor());
        assertEquals(View.GONE, card(0).findViewById(R.id.body).getVisibility());
        assertEquals(primary, card(1).getStrokeColor());
        // Its description is empty, so its body stays hidden.
        assertEquals(View.GONE, card(1).findViewById(R.id.body).getVisibility());

        pick(1);
        assertEquals(gray, card(1).getStrokeColor());
    }

    @Test
    public void cancelClosesTheSheet() throws Exception {
        show(data());
        // No idle is needed: the sheet is already closed when performClick returns.
        tap(R.id.sButton2);
        assertFalse(sheetDialog.isShowing());
    }

    @Test
    public void confirmWithNothingPickedOnlyHints() throws Exception {
        show(data());
        // The second pick clears the first, leaving nothing chosen.
        pick(0);
        pick(0);
        tap(R.id.sButton1);
        assertEquals("Silakan pilih item terlebih dahulu!", toastText());
        assertTrue(sheetDialog.isShowing());
        // Waiting for zero requests confirms that the confirm tap sent nothing.
        awaitRequests(0);
    }

    @Test
    public void confirmPostsTheChoiceAndOpensTheTransaction() throws Exception {
        // A value stored in the "session" preferences, which must appear in the posted body
        // alongside id and transaction_id.
        activity.getSharedPreferences("session", Context.MODE_PRIVATE).edit().putString("token", "s3cr3t").commit();
        answers.add("200 {success: true, transaction_id: 42}");
        show(data());
        pick(0);
        tap(R.id.sButton1);
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        ViewGroup layout = (ViewGroup) ((ViewGroup) progress.findViewById(android.R.id.content)).getChildAt(0);
        // The progress layout's second child holds the message, here R.string.processing.
        assertEquals(activity.getString(R.string.processing), ((TextView) layout.getChildAt(1)).getText().toString());

        awaitRequests(1);
        // Sorted because the order of parameters in the body is not fixed: the picked item's id,
        // the stored session value, and the sheet's id 7.
        assertEquals(List.of("id=a1", "token=s3cr3t", "transaction_id=7"), List.of(requests.get(0).split("&")).stream().sorted().toList());
        assertFalse(progress.isShowing());
        assertFalse(sheetDialog.isShowing());
        // A success with a transaction id closes both dialogs and opens TransactionDetailsActivity
        // with that id.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(TransactionDetailsActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(42, started.getIntExtra("id", 0));
    }

    @Test
    public void redirectOpensTheUrl() throws Exception {
        // transaction_id 0 together with a redirect_url makes the sheet open the URL instead of
        // the details screen.
        Dialog progress = order("200 {success: true, transaction_id: 0, redirect_url: 'https://pay.example/7'}");
        assertFalse(progress.isShowing());
        assertFalse(sheetDialog.isShowing());
        // Read from the application's shadow, because the view intent is started there rather than
        // on the activity.
        Intent started = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("https://pay.example/7", started.getDataString());
    }

    @Test
    public void messageShowsAToastInItsStyle() throws Exception {
        // A two-element message array carries the text and a toast style index, here 1.
        order("200 {success: true, message: ['Pesanan diterima', 1]}");
        assertFalse(sheetDialog.isShowing());
        assertEquals("Pesanan diterima", toastText());
        // The expected colour is read from entry 1 of R.array.toast_styles.
        int style1 = activity.getResources().obtainTypedArray(R.array.toast_styles).getColor(1, 0);
        assertEquals(style1, ((ColorDrawable) ShadowToast.getLatestToast().getView().getBackground()).getColor());
    }

    @Test
    public void failureShowsItsMessageAndKeepsTheSheet() throws Exception {
        // success false shows the server's message and keeps the sheet open for another try.
        Dialog progress = order("200 {success: false, message: 'Stok habis'}");
        assertFalse(progress.isShowing());
        assertEquals("Stok habis", toastText());
        assertTrue(sheetDialog.isShowing());
    }

    @Test
    public void badAnswersAndHttpErrorsShowAToast() throws Exception {
        // A body that is not JSON yields a toast naming the JSON failure.
        Dialog progress = order("200 <html>oops</html>");
        assertFalse(progress.isShowing());
        assertTrue(toastText(), toastText().contains("JSON"));

        // A 500 status counts as an error even though the body reports success.
        answers.add("500 {success: true, transaction_id: 1}");
        // The same sheet and selection are reused for the second confirm.
        tap(R.id.sButton1);
        awaitRequests(2);
        assertFalse(progress.isShowing());
        assertEquals("HTTP 500", toastText());
        assertTrue(sheetDialog.isShowing());
    }

    @Test
    public void missingUrlShowsTheErrorAndConfirmDoesNothing() throws Exception {
        JSONObject data = data();
        data.remove("url");
        // Without url the sheet still shows, but reports the missing key in a toast at once.
        show(data);
        assertTrue(toastText(), toastText().contains("url"));
        pick(0);
        ShadowToast.reset();
        // The confirm tap then neither shows a toast nor opens a progress dialog, since the latest
        // dialog is still the sheet.
        tap(R.id.sButton1);
        assertNull(ShadowToast.getLatestToast());
        assertEquals(sheetDialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void showListLabelFallsBack() throws Exception {
        // With no show_list under button, the label falls back to TAMPILKAN DAFTAR.
        assertEquals("TAMPILKAN DAFTAR", new ProductChoicesSheet(activity, 7, data()).getShowListLabel());
        JSONObject data = data();
        data.getJSONObject("button").put("show_list", "LIHAT SEMUA");
        assertEquals("LIHAT SEMUA", new ProductChoicesSheet(activity, 7, data).getShowListLabel());
    }

    @Test
    public void successWithNothingRetriesAfterFiveSeconds() throws Exception {
        // success true with no transaction id, redirect or message keeps the progress dialog up
        // and schedules a retry.
        Dialog progress = order("200 {success: true}");
        assertTrue(progress.isShowing());
        answers.add("200 {success: true, transaction_id: 9}");
        // Advances the looper clock by five seconds to fire the scheduled retry.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        awaitRequests(2);
        // The retry posts a body identical to the first.
        assertEquals(requests.get(0), requests.get(1));
        assertEquals(9, shadowOf(activity).getNextStartedActivity().getIntExtra("id", 0));
    }

    @Test
    public void dismissProgressDropsALateErrorAndAScheduledRetry() throws Exception {
        show(data());
        pick(0);
        // An error status with an empty body.
        answers.add("500 ");
        tap(R.id.sButton1);
        assertTrue(sheet.isProgressShowing());
        // Dismissing before the answer arrives must keep the late error from showing a toast.
        sheet.dismissProgress();
        assertFalse(sheet.isProgressShowing());
        awaitRequests(1);
        assertNull(toastText());

        answers.add("200 {success: true}");
        tap(R.id.sButton1);
        awaitRequests(2);
        // Dismissing after the answer that schedules a retry must cancel it; the second
        // awaitRequests(2) shows that no third request was made.
        sheet.dismissProgress();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        awaitRequests(2);
        // No progress dialog from a retry was left showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
