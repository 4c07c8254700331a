/*
 * Gson fills the category list and each Category's id and name from the response body.
 */
package au.jallemex.app.api.respone;

import java.util.ArrayList;

/**
 * Response of get-categories-list: the service categories a customer can browse.
 */
public class CategoriesServicesResponse {

    /**
     * Null, not empty, when the body has no categories key; a Category sent without an id reads as
     * 0.
     */
    private ArrayList<Category> categories;

    public ArrayList<Category> getCategories() {
        return categories;
    }

    public static class Category {
        private int category_id;
        private String category_name;

        public int getCategory_id() {
            return category_id;
        }

        public String getCategory_name() {
            return category_name;
        }
    }
}
