/*
 * Checks SubCategoryAdapter.filter using four contacts built from JSON with Gson. The test reads
 * back the list it handed to the adapter, so it relies on filter changing that list in place while
 * keeping the full set to restore from.
 */
package com.galleto.adapters;

import static org.junit.Assert.assertEquals;

import com.galleto.api.model.SubCategoriesResponse.SubCategory;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SubCategoryAdapterTest {

    /**
     * The values go into the JSON unescaped, so they must not contain quotes or backslashes.
     */
    private static SubCategory contact(String name, String code, String email, String numbers) {
        return new Gson().fromJson(String.format(
                "{\"name\":\"%s\",\"code\":\"%s\",\"email\":\"%s\",\"numbers\":\"%s\"}", name, code, email, numbers),
                SubCategory.class);
    }

    private static String names(List<SubCategory> contacts) {
        StringBuilder sb = new StringBuilder();
        for (SubCategory c : contacts) {
            sb.append(c.getName()).append(';');
        }
        return sb.toString();
    }

    @Test
    public void filterMatchesAnyFieldOnceInOrderAndEmptyRestores() {
        List<SubCategory> shown = new ArrayList<>(Arrays.asList(
                contact("Abby", "AB1", "abby@x.example", "+1 555"),
                contact("Carl", "C2", "carl@ab.example", "+1 666"),
                contact("Dora", "D3", "dora@x.example", "+1 555 ab"),
                contact("Eve", "E4", "eve@x.example", "+1 777")));
        SubCategoryAdapter adapter = new SubCategoryAdapter(RuntimeEnvironment.getApplication(), shown,
                new ArrayList<>(Arrays.asList("Leads")), 0);

        // The match ignores case and looks at every field: Abby's name, Carl's email domain and
        // Dora's numbers. Abby still appears once, and the original order is kept.
        adapter.filter("aB");
        assertEquals("Abby;Carl;Dora;", names(shown));
        adapter.filter("666");
        assertEquals("Carl;", names(shown));
        // Eve was excluded by both earlier queries yet appears here, so each call filters the full
        // set, not the previous result.
        adapter.filter("e4");
        assertEquals("Eve;", names(shown));
        adapter.filter("zzz");
        assertEquals(0, adapter.getItemCount());
        // An empty query restores all four contacts in their original order.
        adapter.filter("");
        assertEquals("Abby;Carl;Dora;Eve;", names(shown));
    }
}
