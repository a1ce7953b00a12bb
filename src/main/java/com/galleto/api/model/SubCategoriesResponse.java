package com.galleto.api.model;

import com.a.a.a.c_2;

import java.util.List;

public class SubCategoriesResponse {

    @c_2(nd = "status")
    private boolean status;

    @c_2(nd = "data")
    private List<SubCategory> data;

    public boolean isStatus() {
        return status;
    }

    public List<SubCategory> getData() {
        return data;
    }

    /**
     * One contact within a category. filter in SubCategoryAdapter searches name, code, email and
     * numbers as lower-case text on every search.
     */
    public static class SubCategory {

        @c_2(nd = "category")
        private String category;

        @c_2(nd = "id")
        private String id;

        @c_2(nd = "name")
        private String name;

        @c_2(nd = "email")
        private String email;

        /**
         * The whole string is passed unchanged to CallingActivity as caller_number.
         */
        @c_2(nd = "numbers")
        private String numbers;

        @c_2(nd = "code")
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
