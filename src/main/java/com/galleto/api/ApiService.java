/*
 * Declares the server endpoints as Retrofit calls, each path relative to ApiClient's base URL: a
 * GET for the event list, and form-encoded POSTs for the token, login, categories, the contacts of
 * a category and moving a contact to another category.
 */
package com.galleto.api;

import com.galleto.api.model.EventsResponse;
import com.galleto.api.model.CategoriesResponse;
import com.galleto.api.model.LoginResponse;
import com.galleto.api.model.StatusResponse;
import com.galleto.api.model.SubCategoriesResponse;
import com.galleto.api.model.TokenResponse;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;

public interface ApiService {

    @GET(value = "events.php")
    Call<EventsResponse> getEvents();

    @FormUrlEncoded
    @POST(value = "token.php")
    Call<TokenResponse> getToken(@Field(value = "identity") String id, @Field(value = "event") String event);

    @FormUrlEncoded
    @POST(value = "login.php")
    Call<LoginResponse> login(@Field(value = "email") String email, @Field(value = "password") String password,
                             @Field(value = "event") String event);

    @FormUrlEncoded
    @POST(value = "categories.php")
    Call<CategoriesResponse> getCategories(@Field(value = "event") String event);

    @FormUrlEncoded
    @POST(value = "contacts.php")
    Call<SubCategoriesResponse> getContacts(@Field(value = "event") String event,
                                           @Field(value = "category") String category, @Field(value = "user_id") String user_id);

    /**
     * SubCategoryAdapter calls this with the event and user_id from its preferences and the
     * contact's id.
     */
    @FormUrlEncoded
    @POST(value = "update_category.php")
    Call<StatusResponse> updateCategory(@Field(value = "event") String event, @Field(value = "category") String category,
                                       @Field(value = "user_id") String user_id, @Field(value = "contact_id") String contact_id);
}
