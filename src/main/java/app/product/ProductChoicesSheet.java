/*
 * Shows a bottom sheet that lists choices read from a JSON payload and posts the one the user
 * picks for a given transaction id. show2 builds the list, title, optional HTML message and button
 * labels from data. Once the sheet is shown, it wires the buttons. Confirm calls submitChoice,
 * which posts the selected id to the payload's url. On success it opens the transaction details
 * screen, opens a redirect URL, shows a message, or asks again five seconds later. The
 * progressDialog field is shared state: created on the first submit and set back to null by
 * dismissProgress, which every response handler and pending retry checks before acting.
 */
package app.product;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.lautanpay.R;
import com.w38s.TransactionDetailsActivity;

import java.util.ArrayList;
import java.util.Map;

import widgets.ProgressDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import session.SessionStore;

import util.ApiClient;
import util.ToastHelper;

/**
 * Bottom sheet that lists product choices and submits the selected one for a transaction.
 */
public class ProductChoicesSheet {
    /**
     * Created in show2, so it is null until then; closed by the cancel button or by a success
     * response that carries an outcome.
     */
    private BottomSheetDialog bottomSheet;
    private final Activity activity;
    /**
     * show2 needs items, title, button.order_negative and button.order_positive, and
     * setupSheetButtons needs url; message and button.show_list are optional.
     */
    private final JSONObject data;
    private final int transactionId;
    /**
     * Built on the first submit and reused by every retry; only dismissProgress resets it to null,
     * which the response handlers take as the signal to stop.
     */
    private ProgressDialog progressDialog;
    
    public ProductChoicesSheet(Activity activity, int transactionId, JSONObject data) {
        this.activity = activity;
        this.transactionId = transactionId;
        this.data = data;
    }
    
    private void onCancelClicked(View v) {
        bottomSheet.dismiss();
    }
    
    /**
     * The url is captured when the show listener runs, so every click posts to the same endpoint;
     * with nothing selected only a toast appears and no request is sent.
     */
    private void onConfirmClicked(ChoicesAdapter adapter, String url, View v) {
        ChoicesAdapter.ChoiceItem item = adapter.getSelectedItem();
        if (item == null) {
            ToastHelper.makeText(activity, "Silakan pilih item terlebih dahulu!", Toast.LENGTH_SHORT, ToastHelper.DEFAULT_STYLE).show();
        } else {
            submitChoice(url, item);
        }
    }
    
    private void setupSheetButtons(View mainView, MaterialButton btnCancel, MaterialButton btnConfirm, ChoicesAdapter adapter, DialogInterface d) {
        // Size the sheet behaviour to the height of the content view
        FrameLayout bottomSheetView = ((BottomSheetDialog) d).findViewById(R.id.design_bottom_sheet);
        if (bottomSheetView != null) {
            BottomSheetBehavior<FrameLayout> bottomSheetBehavior = BottomSheetBehavior.from(bottomSheetView);
            // Peeks at the laid-out content height; mainView has been measured by the time the
            // show listener runs.
            bottomSheetBehavior.setPeekHeight(mainView.getHeight());
        }
        
        // Cancel button
        btnCancel.setOnClickListener(v -> onCancelClicked(v));
        
        // Setup Confirm button
        try {
            // If url is missing, the catch shows the exception text and the confirm button gets no
            // click listener, so confirming then does nothing.
            String url = data.getString("url");
            btnConfirm.setOnClickListener(v -> onConfirmClicked(adapter, url, v));
        } catch (JSONException e) {
            ToastHelper.makeText(activity, e.getMessage(), Toast.LENGTH_SHORT, ToastHelper.DEFAULT_STYLE).show();
        }
    }
    
    /**
     * Called by the confirm button and again by the delayed retry; the isShowing check keeps
     * polling from showing the already visible dialog a second time.
     */
    private void submitChoice(String url, ChoicesAdapter.ChoiceItem item) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog.ProgressDialogBuilder(activity)
                    .setMessage(activity.getString(R.string.processing))
                    .setCancelable(false)
                    .build();
        }
        if (!progressDialog.isShowing()) progressDialog.show();
        
        // The request body is the session's params plus transaction_id and the chosen id; each
        // retry puts these two keys again from the same captured item.
        SessionStore session = SessionStore.getInstance(activity);
        Map<String, String> params = session.getParams();
        params.put("transaction_id", String.valueOf(transactionId));
        params.put("id", item.getId());
        
        new ApiClient(activity).post(url, params, new ApiClient.ApiCallback() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    if (json.getBoolean("success")) {
                        // Missing keys fall back to an empty URL, a null array and id 0, so the
                        // checks below take the first outcome present in the order transaction id,
                        // redirect URL, message.
                        String redirectUrl = json.has("redirect_url") ? json.getString("redirect_url") : "";
                        JSONArray messageArray = json.has("message") ? json.getJSONArray("message") : null;
                        // This local shadows the field of the same name and holds the id returned
                        // by the server, not the one the sheet was opened with.
                        int transactionId = json.has("transaction_id") ? json.getInt("transaction_id") : 0;
                        
                        // A null dialog means dismissProgress ran while the request was in flight,
                        // so the response is ignored.
                        if (progressDialog == null) return;
                        
                        // Example: a response with transaction_id 57 and also a redirect_url
                        // closes both dialogs and opens details for 57, ignoring the URL.
                        if (transactionId != 0) {
                            progressDialog.dismiss();
                            bottomSheet.dismiss();
                            startTransactionDetailsActivity(transactionId);
                            return;
                        } else if (!redirectUrl.isEmpty()) {
                            progressDialog.dismiss();
                            bottomSheet.dismiss();
                            session.openUrl(redirectUrl);
                            return;
                        } else if (messageArray != null) {
                            progressDialog.dismiss();
                            bottomSheet.dismiss();
                            // Entry 0 is the toast text and entry 1 is read as an int toast style;
                            // a shorter array or a non-int second entry throws and is reported by
                            // the catch.
                            ToastHelper.makeText(activity, messageArray.getString(0), Toast.LENGTH_SHORT, messageArray.getInt(1)).show();
                        } else {
                            // Try again, unless dismissProgress has run in the meantime.
                            new Handler(Looper.getMainLooper()).postDelayed(() -> activity.runOnUiThread(() -> {
                                // With the 5 * 1000 ms delay this polls every five seconds, with
                                // the progress dialog still up, until a response carries an
                                // outcome, fails, or dismissProgress clears the dialog.
                                if (progressDialog != null) submitChoice(url, item);
                            }), 5 * 1000);
                            return;
                        }
                    } else {
                        // When success is false the sheet stays open so another choice can be
                        // submitted; a missing message key throws and is reported by the catch
                        // instead.
                        if (progressDialog == null) return;
                        progressDialog.dismiss();
                        ToastHelper.makeText(activity, json.getString("message"), Toast.LENGTH_SHORT, ToastHelper.DEFAULT_STYLE).show();
                    }
                } catch (JSONException e) {
                    if (progressDialog == null) return;
                    progressDialog.dismiss();
                    ToastHelper.makeText(activity, e.getMessage(), Toast.LENGTH_SHORT, ToastHelper.DEFAULT_STYLE).show();
                }
            }
            
            @Override
            public void onError(String error) {
                // The error text from ApiClient is shown as given, and the sheet stays open.
                if (progressDialog == null) return;
                progressDialog.dismiss();
                ToastHelper.makeText(activity, error, Toast.LENGTH_SHORT, ToastHelper.DEFAULT_STYLE).show();
            }
        });
    }
    
    /**
     * Falls back to the fixed label when button or its show_list entry is absent.
     */
    public String getShowListLabel() {
        try {
            return data.getJSONObject("button").getString("show_list");
        } catch (JSONException e) {
            return "TAMPILKAN DAFTAR";
        }
    }
    
    /**
     * Reports whether a progress dialog object exists, not whether it is visible: true from the
     * first submit until dismissProgress, even after a response has dismissed it.
     */
    public boolean isProgressShowing() {
        return progressDialog != null;
    }
    
    /**
     * Throws JSONException before the sheet is created if items, title, any item's id, name,
     * description or price, or either order button label is missing.
     */
    public ProductChoicesSheet show2() throws JSONException {
        View mainView = View.inflate(activity, R.layout.product_choices_dialog, null);
        
        // Setup RecyclerView
        RecyclerView recyclerView = mainView.findViewById(R.id.recyclerView);
        ChoicesAdapter itemAdapter = new ChoicesAdapter();
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(itemAdapter);
        // The adapter is its own select listener, so a tap toggles selection inside the adapter;
        // onBindViewHolder attaches click handlers only when a listener is set.
        itemAdapter.setOnItemSelectListener(itemAdapter::selectItem);
        
        // Add items list
        JSONArray items = data.getJSONArray("items");
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            ChoicesAdapter.ChoiceItem choice = new ChoicesAdapter.ChoiceItem();
            choice.setId(item.getString("id"));
            choice.setName(item.getString("name"));
            choice.setDescription(item.getString("description"));
            choice.setPrice(item.getString("price"));
            itemAdapter.addItem(choice);
        }
        
        ((TextView) mainView.findViewById(R.id.title)).setText(data.getString("title"));
        
        if (data.has("message") && !data.getString("message").isEmpty()) {
            TextView message = mainView.findViewById(R.id.message);

            // The fromHtml overload with flags exists from API 24 (N); older devices use the
            // single-argument form.
            message.setText(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? Html.fromHtml(data.getString("message"), Html.FROM_HTML_MODE_LEGACY) : Html.fromHtml(data.getString("message")));
            message.setVisibility(View.VISIBLE);
        }
        
        MaterialButton cancelButton = mainView.findViewById(R.id.sButton2);
        cancelButton.setText(data.getJSONObject("button").getString("order_negative"));
        MaterialButton confirmButton = mainView.findViewById(R.id.sButton1);
        confirmButton.setText(data.getJSONObject("button").getString("order_positive"));
        
        bottomSheet = new BottomSheetDialog(activity);
        bottomSheet.setContentView(mainView);
        // Wiring waits for the show callback so the sheet's container can be found and mainView
        // already has a height for the peek.
        bottomSheet.setOnShowListener(d -> setupSheetButtons(mainView, cancelButton, confirmButton, itemAdapter, d));
        bottomSheet.show();
        return this;
    }
    
    /**
     * Nulling the field also stops pending polls and late responses, since they all check
     * progressDialog before acting.
     */
    public void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
    
    private void startTransactionDetailsActivity(int transactionId) {
        Intent intent = new Intent(activity, TransactionDetailsActivity.class);
        // Passes the id returned by the server under the extra key id.
        intent.putExtra("id", transactionId);
        activity.startActivity(intent);
    }
    
    /**
     * Single-selection adapter whose selection lives in each ChoiceItem's selected flag;
     * selectItem keeps at most one flag set and notifies only the rows it changed.
     */
    static class ChoicesAdapter extends RecyclerView.Adapter<ChoicesAdapter.ChoiceViewHolder> {
        ArrayList<ChoiceItem> items = new ArrayList<>();
        ItemSelectListener itemListener;
        
        @Override
        public ChoiceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_choices_list_item, parent, false);
            return new ChoiceViewHolder(itemView);
        }
        
        @Override
        public void onBindViewHolder(ChoiceViewHolder itemHolder, int position) {
            ChoiceItem item = items.get(position);
            
            itemHolder.nameView.setText(item.getName());
            itemHolder.priceView.setText(item.getPrice());
            
            // Rows are reused, so both branches reset stroke, description and body visibility; the
            // icon tint and divider below take the same colour.
            int color;
            MaterialCardView card = (MaterialCardView) itemHolder.itemView;
            if (item.isSelected()) {
                color = itemHolder.itemView.getContext().getResources().getColor(R.color.colorPrimary);
                card.setStrokeColor(color);
                if (item.getDescription() != null && !item.getDescription().isEmpty()) {
                    itemHolder.descriptionView.setText(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? Html.fromHtml(item.getDescription(), Html.FROM_HTML_MODE_LEGACY) : Html.fromHtml(item.getDescription()));
                    itemHolder.bodyView.setVisibility(View.VISIBLE);
                } else {
                    itemHolder.descriptionView.setText("");
                    itemHolder.bodyView.setVisibility(View.GONE);
                }
            } else {
                color = itemHolder.itemView.getContext().getResources().getColor(R.color.gray);
                card.setStrokeColor(color);
                itemHolder.descriptionView.setText("");
                itemHolder.bodyView.setVisibility(View.GONE);
            }
            
            itemHolder.iconView.setImageTintList(ColorStateList.valueOf(color));
            itemHolder.dividerView.setBackgroundColor(color);
            
            if (itemListener != null) {
                // Captures the bind-time position; addItem only appends at the end, so positions
                // of bound rows stay valid.
                itemHolder.itemView.setOnClickListener(v -> onItemClick(position, v));
            }
        }
        
        @Override
        public int getItemCount() {
            return items.size();
        }
        
        public void addItem(ChoiceItem item) {
            items.add(item);
            // Notifies only the new last index, e.g. the third item added is reported at position
            // 2.
            notifyItemInserted(items.size() - 1);
        }
        
        private void onItemClick(int pos, View v) {
            itemListener.onItemSelected(pos);
        }
        
        public void setOnItemSelectListener(ItemSelectListener listener) {
            itemListener = listener;
        }
        
        // Selects the item at pos; tapping the already selected item deselects it
        public void selectItem(int pos) {
            // MAX_VALUE stands for no previous selection; it never equals a real position, so the
            // tapped item is then always selected.
            int oldPos = Integer.MAX_VALUE;
            
            for (int i = 0; i < items.size(); i++) {
                ChoiceItem item = items.get(i);
                if (item.isSelected()) {
                    item.setSelected(false);
                    items.set(i, item);
                    notifyItemChanged(i);
                    oldPos = i;
                }
            }
            
            // Example: with item 2 selected, tapping 2 clears it and oldPos equals pos, leaving
            // nothing selected; tapping 4 clears 2, selects 4 and refreshes rows 2 and 4.
            if (oldPos != pos) {
                ChoiceItem newItem = items.get(pos);
                newItem.setSelected(true);
                items.set(pos, newItem);
                notifyItemChanged(pos);
            }
        }
        
        /**
         * Returns the first item whose flag is set, or null, which onConfirmClicked treats as no
         * choice made.
         */
        public ChoiceItem getSelectedItem() {
            for (int i = 0; i < items.size(); i++) {
                ChoiceItem item = items.get(i);
                if (item.isSelected()) {
                    return item;
                }
            }
            return null;
        }
        
        interface ItemSelectListener {
            void onItemSelected(int pos);
        }
        
        /**
         * Holds the strings from one items entry; price is shown as given, and selected is the
         * only field changed after loading.
         */
        static class ChoiceItem {
            private String id;
            private String name;
            private String price;
            private String description;
            private boolean selected;
            
            public String getDescription() {
                return description;
            }
            
            public String getId() {
                return id;
            }
            
            public String getName() {
                return name;
            }
            
            public String getPrice() {
                return price;
            }
            
            public boolean isSelected() {
                return selected;
            }
            
            public void setDescription(String description) {
                this.description = description;
            }
            
            public void setId(String id) {
                this.id = id;
            }
            
            public void setName(String name) {
                this.name = name;
            }
            
            public void setPrice(String price) {
                this.price = price;
            }
            
            public void setSelected(boolean selected) {
                this.selected = selected;
            }
        }
        
        /**
         * Looks up the row's views once per inflated row; bodyView holds the description and is
         * hidden for unselected rows.
         */
        static class ChoiceViewHolder extends RecyclerView.ViewHolder {
            private final ImageView iconView;
            private final TextView nameView;
            private final TextView priceView;
            private final TextView descriptionView;
            private final View dividerView;
            private final LinearLayout bodyView;
            
            ChoiceViewHolder(View itemView) {
                super(itemView);
                iconView = itemView.findViewById(R.id.icon);
                nameView = itemView.findViewById(R.id.name);
                priceView = itemView.findViewById(R.id.price);
                descriptionView = itemView.findViewById(R.id.description);
                bodyView = itemView.findViewById(R.id.body);
                dividerView = itemView.findViewById(R.id.divider);
            }
        }
    }
}
