/*
 * Lists contacts in a RecyclerView with a search filter, a spinner that moves a contact to another
 * category, and a button that opens CallingActivity for that contact. Each row shows a contact's
 * name, email, code and numbers. Its spinner lists categoryNames and starts on selectedIndex, and
 * picking any other entry sends the change to the server through ApiService.updateCategory while a
 * progress dialog that can't be cancelled is shown. A successful update is announced with a local
 * "change-event" broadcast, and failures show a toast. filter rebuilds the shown list from
 * allItems, so a search can narrow the list and later restore it.
 */
package com.galleto.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.galleto.R;
import com.galleto.api.ApiClient;
import com.galleto.api.ApiService;
import com.galleto.api.model.StatusResponse;
import com.galleto.api.model.SubCategoriesResponse;
import com.galleto.ui.activities.CallingActivity;
import com.galleto.utils.CustomTextView;
import com.galleto.utils.CustomTextViewBold;
import com.galleto.utils.SharedPrefsHelper;
import com.galleto.utils.ProgressDialogHelper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SubCategoryAdapter extends RecyclerView.Adapter {

    /**
     * The caller's own list is kept here, and filter clears and refills it, so the caller sees it
     * change.
     */
    private List<SubCategoriesResponse.SubCategory> items;
    /**
     * Holds every contact, unfiltered and set once at construction; filter searches this list and
     * never items.
     */
    private ArrayList<SubCategoriesResponse.SubCategory> allItems;
    private Context mContext;
    private SharedPrefsHelper session;
    private ArrayList<String> categoryNames;
    private int selectedIndex;
    private ProgressDialogHelper progressDialog;

    // Adapter callbacks delegate to the typed methods below
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindSubCategory((ListItemViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createSubCategoryViewHolder(parent, viewType);
    }

    /**
     * selectedIndex must be a valid index into categoryNames, and it marks the contact's current
     * category in every row's spinner.
     */
    public SubCategoryAdapter(Context mContext, List<SubCategoriesResponse.SubCategory> items,
                              ArrayList<String> categoryNames, int selectedIndex) {
        this.mContext = mContext;
        this.items = items;
        this.categoryNames = categoryNames;
        this.selectedIndex = selectedIndex;

        // The copy is taken before any filtering, so every contact stays available after filter
        // empties items.
        this.allItems = new ArrayList<>();
        this.allItems.addAll(items);
    }

    public ListItemViewHolder createSubCategoryViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.single_sub_catagories, parent, false);
        return new ListItemViewHolder(view);
    }

    public void bindSubCategory(ListItemViewHolder holder, int pos) {
        final SubCategoriesResponse.SubCategory subCategory = items.get(pos);
        holder.tvName.setText(subCategory.getName());
        holder.tvMailId.setText(subCategory.getEmail());
        holder.tvCode.setText(subCategory.getCode());
        holder.tvNumber.setText(subCategory.getNumbers());

        // Every bind makes a new ArrayAdapter over the shared categoryNames, so each row's spinner
        // lists the same names.
        ArrayAdapter adapter = new ArrayAdapter<String>(mContext, R.layout.tv_spinner, categoryNames) {
            @Override
            public View getDropDownView(int position, View convertView,
                                        ViewGroup parent) {
                View v = super.getDropDownView(position, convertView, parent);
                v.setVisibility(View.VISIBLE);
                ViewGroup.LayoutParams params = v.getLayoutParams();
                // Each dropdown entry is made visible and set to 80 pixels tall, whatever the
                // tv_spinner layout says.
                params.height = 80;
                v.setLayoutParams(params);
                return v;
            }
        };

        holder.spnEventS.setAdapter(adapter);
        // Setting the selection before the listener resets a recycled row's spinner to the
        // contact's current category.
        holder.spnEventS.setSelection(selectedIndex);
        holder.spnEventS.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // Picking the current category sends nothing, and that includes the selection the
                // spinner reports for its first setSelection. Any other pick sends that name for
                // this contact; e.g. with selectedIndex 0, picking index 2 sends
                // categoryNames.get(2).
                if (pos != selectedIndex) {
                    String category = categoryNames.get(pos);
                    sendCategoryUpdate(category, subCategory.getId());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        holder.btnCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mContext.startActivity(new Intent(mContext, CallingActivity.class)
                        .putExtra("caller_name", subCategory.getName())
                        .putExtra("caller_number", subCategory.getNumbers())
                        .putExtra("call-category", subCategory.getCategory()));
            }
        });
    }

    private void sendCategoryUpdate(String category, String contactId) {
        // The event and user id come from the "markzone" preferences, and a missing key is sent as
        // an empty string.
        session = new SharedPrefsHelper(mContext, "markzone");

        progressDialog = new ProgressDialogHelper(mContext);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(mContext.getString(R.string.d_msg_update));
        // The user can't dismiss the dialog, so it stays until one of the callbacks hides it.
        progressDialog.showDialog();

        // enqueue runs the request in the background; on Android Retrofit runs the callbacks on
        // the main thread, which the toasts and the broadcast need.
        ApiClient.getRetrofit().create(ApiService.class)
                .updateCategory(session.getString("event", ""), category, session.getString("user_id", ""), contactId)
                .enqueue(new Callback<StatusResponse>() {
                    @Override
                    public void onResponse(Call<StatusResponse> call, Response<StatusResponse> response) {
                        progressDialog.hideDialog();
                        StatusResponse statusResponse = response.body();
                        // The body is read only on HTTP 200, and any other code shows the generic
                        // error toast.
                        if (response.code() == 200) {
                            // A 200 reply with status false shows the server's message instead of
                            // broadcasting.
                            if (statusResponse.isStatus()) {
                                // Tell listeners that the contact's category changed
                                Intent intent = new Intent("change-event");
                                intent.putExtra("confirm", true);
                                // Receivers registered for "change-event" with the local broadcast
                                // manager get confirm=true; the adapter doesn't change its rows
                                // here.
                                LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                            } else {
                                Toast.makeText(
                                        mContext,
                                        statusResponse.getMessage(),
                                        Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(
                                    mContext,
                                    R.string.unexpected_error,
                                    Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<StatusResponse> call, Throwable t) {
                        // Network errors and replies that can't be parsed end here: the dialog is
                        // hidden and a connection message is shown.
                        progressDialog.hideDialog();
                        Toast.makeText(
                                mContext,
                                R.string.msg_internet_conn,
                                Toast.LENGTH_SHORT).show();
                    }
                });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void filter(String charText) {
        // Matching ignores case: the query and each field are lowercased with the default locale.
        charText = charText.toLowerCase(Locale.getDefault());
        // items is emptied first and rebuilt from allItems, so the result never depends on the
        // filter before it.
        items.clear();

        // An empty query restores every contact in its original order.
        if (charText.length() == 0) {
            items.addAll(this.allItems);
        } else {
            // A contact is kept if its name, code, email or numbers contain the query, and results
            // keep the order of allItems. For example, "ann" keeps a contact named "Joanna" and
            // one with code "ANN7".
            for (SubCategoriesResponse.SubCategory subCategory : this.allItems) {
                if (subCategory.getName().toLowerCase(Locale.getDefault()).contains(charText)) {
                    // These contains checks stop a contact that matches in several fields from
                    // being added more than once.
                    if (!items.contains(subCategory)) {
                        items.add(subCategory);
                    }
                }

                if (subCategory.getCode().toLowerCase(Locale.getDefault()).contains(charText)) {
                    if (!items.contains(subCategory)) {
                        items.add(subCategory);
                    }
                }

                if (subCategory.getEmail().toLowerCase(Locale.getDefault()).contains(charText)) {
                    if (!items.contains(subCategory)) {
                        items.add(subCategory);
                    }
                }

                if (subCategory.getNumbers().toLowerCase(Locale.getDefault()).contains(charText)) {
                    if (!items.contains(subCategory)) {
                        items.add(subCategory);
                    }
                }
            }
        }

        // All rows are redrawn, since the list may have changed anywhere.
        notifyDataSetChanged();
    }

    /**
     * Holds one row's views, which ButterKnife fills in when the holder is constructed.
     */
    public static final class ListItemViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tv_name)
        CustomTextViewBold tvName;

        @BindView(R.id.tv_number)
        CustomTextViewBold tvNumber;

        @BindView(R.id.tv_mail_id)
        CustomTextView tvMailId;

        @BindView(R.id.tv_code)
        CustomTextView tvCode;

        @BindView(R.id.btn_call)
        Button btnCall;

        @BindView(R.id.spn_event_s)
        Spinner spnEventS;

        public ListItemViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
