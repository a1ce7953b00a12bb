/*
 * Opens HomeActivity after TestSupport.startApi with an event id seeded in the "markzone"
 * preferences and checks the category list it loads. A tap on a category starts
 * SubCategoryActivity with all category names, the chosen name and its index. An event id the
 * server does not know shows the server's message as a toast.
 */
package com.galleto.ui.activities;

import static com.galleto.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.galleto.R;
import com.galleto.TestSupport;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    private HomeActivity start(String event) throws Exception {
        TestSupport.startApi();
        RuntimeEnvironment.getApplication().getSharedPreferences("markzone", Context.MODE_PRIVATE)
                .edit().putString("event", event).commit();
        return Robolectric.setupActivity(HomeActivity.class);
    }

    @Test
    public void aCategoryOpensItsContacts() throws Exception {
        HomeActivity activity = start("1");
        final RecyclerView list = activity.findViewById(R.id.rv_categories);
        // The rows appear only after the API replies, so the test waits for all three before
        // clicking the second.
        await(() -> list.getChildCount() == 3);

        list.getChildAt(1).performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SubCategoryActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(Arrays.asList("Leads", "Customers", "Partners"), next.getStringArrayListExtra("items"));
        assertEquals("Customers", next.getStringExtra("category"));
        assertEquals(1, next.getIntExtra("items_id", -1));
    }

    @Test
    public void anUnknownEventShowsTheServersMessage() throws Exception {
        start("9");
        await(() -> "Unknown event".equals(ShadowToast.getTextOfLatestToast()));
    }
}
