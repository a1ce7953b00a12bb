/*
 * Holds the contacts reply parsed by Gson: a status flag and a list of contacts.
 */
package com.galleto.api.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SubCategoriesResponse {

    @SerializedName(value = "status")
    private boolean status;

    @SerializedName(value = "data")
    private List<SubCategory> data;

    public boolean isStatus() {
        return status;
    }

    public List<SubCategory> getData() {
        return data;
    }

    /**
     * One contact. SubCategoryAdapter shows and filters on its name, email, code and numbers,
     * sends id when moving it to another category, and passes category to CallingActivity.
     */
    public static class SubCategory {

        @SerializedName(value = "category")
        private String category;

        @SerializedName(value = "id")
        private String id;

        @SerializedName(value = "name")
        private String name;

        @SerializedName(value = "email")
        private String email;

        /**
         * All of a contact's numbers come as one string, which is shown and searched as it is.
         */
        @SerializedName(value = "numbers")
        private String numbers;

        @SerializedName(value = "code")
        private String code;

        public String getCategory() {
            return category;
        }

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getEmail() {
            return email;
        }

        public String getNumbers() {
            return numbers;
        }

        public String getCode() {
            return code;
        }
    }
}
