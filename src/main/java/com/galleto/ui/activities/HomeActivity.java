/*
 * Shows the categories of the event id that login saved under "event" in the "markzone"
 * preferences. They are fetched once in onCreate. The request runs asynchronously, and its
 * callback either fills the list with a CategoriesAdapter or shows a toast. If no event was saved,
 * an empty id is sent.
 */
package com.galleto.ui.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.Toast;

import com.galleto.R;
import com.galleto.adapters.CategoriesAdapter;
import com.galleto.api.ApiClient;
import com.galleto.api.ApiService;
import com.galleto.api.model.CategoriesResponse;
import com.galleto.utils.SharedPrefsHelper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Lists the categories of the saved event; each one opens its contacts.
 */
public class HomeActivity extends AppCompatActivity {

    private RecyclerView rvCategories;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        rvCategories = findViewById(R.id.rv_categories);
        rvCategories.setLayoutManager(new LinearLayoutManager(this));

        SharedPrefsHelper prefs = new SharedPrefsHelper(this, "markzone");
        ApiClient.getRetrofit().create(ApiService.class).getCategories(prefs.getString("event", ""))
                .enqueue(new Callback<CategoriesResponse>() {
                    @Override
                    public void onResponse(Call<CategoriesResponse> call, Response<CategoriesResponse> response) {
                        CategoriesResponse categoriesResponse = response.body();
                        // The body is used only on a 200 response; any other code shows the
                        // generic error without touching the body.
                        if (response.code() != 200) {
                            Toast.makeText(HomeActivity.this, R.string.unexpected_error, Toast.LENGTH_SHORT).show();
                        } else if (categoriesResponse.isStatus()) {
                            rvCategories.setAdapter(new CategoriesAdapter(HomeActivity.this, categoriesResponse.getData()));
                        } else {
                            Toast.makeText(HomeActivity.this, categoriesResponse.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<CategoriesResponse> call, Throwable t) {
                        // Reached when no response arrived at all, for example with no connection.
                        Toast.makeText(HomeActivity.this, R.string.msg_internet_conn, Toast.LENGTH_SHORT).show();
                    }
                });
    }
}
