/*
 * Lists the contacts of the category named in the launching intent, for the event and user saved
 * in the "markzone" preferences, and narrows the list as the search text changes. The intent's
 * "items" list and "items_id" are passed unchanged to each adapter. Every load, whether from
 * onCreate or from a "change-event" broadcast, builds a new SubCategoryAdapter and swaps it in.
 * The receiver is registered in onCreate and unregistered in onDestroy.
 */
package com.galleto.ui.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.Toast;

import com.galleto.R;
import com.galleto.adapters.SubCategoryAdapter;
import com.galleto.api.ApiClient;
import com.galleto.api.ApiService;
import com.galleto.api.model.SubCategoriesResponse;
import com.galleto.utils.SharedPrefsHelper;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The contacts of one category, with a search field. A "change-event" broadcast, sent after a
 * contact is moved, loads them again.
 */
public class SubCategoryActivity extends AppCompatActivity {

    private RecyclerView rvContacts;
    private SubCategoryAdapter adapter;
    private ArrayList<String> items;
    private String category;
    private int itemsId;

    private BroadcastReceiver changeEventReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadContacts();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sub_category);
        // When the extras are missing, items and category are null and itemsId defaults to 0.
        items = getIntent().getStringArrayListExtra("items");
        category = getIntent().getStringExtra("category");
        itemsId = getIntent().getIntExtra("items_id", 0);

        rvContacts = findViewById(R.id.rv_contacts);
        rvContacts.setLayoutManager(new LinearLayoutManager(this));
        EditText etSearch = findViewById(R.id.et_search);
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // adapter is null until the first load succeeds, so text typed before then has
                // nothing to filter.
                if (adapter != null) {
                    adapter.filter(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // The receiver is registered before the first load, so a broadcast that arrives during
        // that load starts another one.
        LocalBroadcastManager.getInstance(this).registerReceiver(changeEventReceiver, new IntentFilter("change-event"));
        loadContacts();
    }

    private void loadContacts() {
        SharedPrefsHelper prefs = new SharedPrefsHelper(this, "markzone");
        // Missing preference values are sent as empty strings.
        ApiClient.getRetrofit().create(ApiService.class)
                .getContacts(prefs.getString("event", ""), category, prefs.getString("user_id", ""))
                .enqueue(new Callback<SubCategoriesResponse>() {
                    @Override
                    public void onResponse(Call<SubCategoriesResponse> call, Response<SubCategoriesResponse> response) {
                        if (response.code() == 200 && response.body().isStatus()) {
                            // Each load replaces the adapter field, so later keystrokes filter the
                            // newest list.
                            adapter = new SubCategoryAdapter(SubCategoryActivity.this, response.body().getData(), items, itemsId);
                            rvContacts.setAdapter(adapter);
                        } else {
                            Toast.makeText(SubCategoryActivity.this, R.string.unexpected_error, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<SubCategoriesResponse> call, Throwable t) {
                        Toast.makeText(SubCategoryActivity.this, R.string.msg_internet_conn, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops broadcasts from reloading into a destroyed activity and releases the
        // manager's reference to the receiver.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(changeEventReceiver);
    }
}
