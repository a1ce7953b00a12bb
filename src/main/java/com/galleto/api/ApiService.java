package com.galleto.api;

import com.galleto.api.model.EventsResponse;
import com.galleto.api.model.CategoriesResponse;
import com.galleto.api.model.LoginResponse;
import com.galleto.api.model.StatusResponse;
import com.galleto.api.model.SubCategoriesResponse;
import com.galleto.api.model.TokenResponse;

import d.b_2;
import d.b.c_2;
import d.b.e;
import d.b.f;
import d.b.n;

/**
 * Every request except getEvents sends the current event under the field name event, so all other
 * results are tied to one event.
 */
public interface ApiService {

    @f(nd = "events.php")
    b_2<EventsResponse> getEvents();

    @e
    @n(nd = "token.php")
    b_2<TokenResponse> getToken(@c_2(nd = "identity") String id, @c_2(nd = "event") String event);

    @e
    @n(nd = "login.php")
    b_2<LoginResponse> login(@c_2(nd = "email") String email, @c_2(nd = "password") String password,
                             @c_2(nd = "event") String event);

    @e
    @n(nd = "categories.php")
    b_2<CategoriesResponse> getCategories(@c_2(nd = "event") String event);

    /**
     * SubCategoryAdapter reads user_id for updateCategory from saved preferences under the key
     * user_id.
     */
    @e
    @n(nd = "contacts.php")
    b_2<SubCategoriesResponse> getContacts(@c_2(nd = "event") String event,
                                           @c_2(nd = "category") String category, @c_2(nd = "user_id") String user_id);

    @e
    @n(nd = "update_category.php")
    b_2<StatusResponse> updateCategory(@c_2(nd = "event") String event, @c_2(nd = "category") String category,
                                       @c_2(nd = "user_id") String user_id, @c_2(nd = "contact_id") String contact_id);
}
