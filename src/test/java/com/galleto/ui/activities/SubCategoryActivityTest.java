/*
 * Opens SubCategoryActivity for one category of a list passed in the intent, with event "1" and
 * user "11" in the preferences, and checks its contact list. Searching narrows the list, and
 * choosing another category in a row's spinner moves that contact out. A move the server refuses
 * keeps the row and shows the server's message. A row's call button starts CallingActivity with
 * that contact.
 */
package com.galleto.ui.activities;

import static com.galleto.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.galleto.R;
import com.galleto.TestSupport;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SubCategoryActivityTest {

    private SubCategoryActivity activity;
    private RecyclerView list;

    private void open(String category, int count) throws Exception {
        open(category, count, "Leads", "Customers", "Partners");
    }

    /**
     * items_id is the category's position in the list, so a category outside it would give -1.
     * open() returns only once the adapter holds count contacts.
     */
    private void open(String category, int count, String... categories) throws Exception {
        TestSupport.startApi();
        RuntimeEnvironment.getApplication().getSharedPreferences("markzone", Context.MODE_PRIVATE).edit()
                .putString("event", "1").putString("user_id", "11").commit();
        ArrayList<String> items = new ArrayList<>(Arrays.asList(categories));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SubCategoryActivity.class)
                .putStringArrayListExtra("items", items)
                .putExtra("category", category)
                .putExtra("items_id", items.indexOf(category));
        activity = Robolectric.buildActivity(SubCategoryActivity.class, intent).setup().get();
        list = activity.findViewById(R.id.rv_contacts);
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == count);
    }

    /**
     * A RecyclerView has no child views until it is measured and laid out, so the list is laid out
     * in a 480 by 2000 box before a row's name is read.
     */
    private String name(int row) {
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        return ((TextView) list.getChildAt(row).findViewById(R.id.tv_name)).getText().toString();
    }

    @Test
    public void searchNarrowsTheContacts() throws Exception {
        open("Leads", 3);

        ((EditText) activity.findViewById(R.id.et_search)).setText("NOVAK");

        // The count is checked right after setText without waiting, so filtering runs at once, and
        // upper-case "NOVAK" still finds the contact.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Eva Novak", name(0));
    }

    @Test
    public void movingAContactDropsItFromTheList() throws Exception {
        open("Partners", 2);
        assertEquals("Hugo Lind", name(1));

        ((Spinner) list.getChildAt(1).findViewById(R.id.spn_event_s)).setSelection(1);
        await(() -> list.getAdapter().getItemCount() == 1);

        assertEquals("Gina Rossi", name(0));
    }

    @Test
    public void aMoveTheServerRefusesShowsItsMessage() throws Exception {
        // With only two categories in the list, spinner position 1 asks for a move that the server
        // refuses with "Unknown category", and all three contacts stay.
        open("Leads", 3, "Leads", "Archive");

        ((Spinner) list.getChildAt(0).findViewById(R.id.spn_event_s)).setSelection(1);
        await(() -> "Unknown category".equals(ShadowToast.getTextOfLatestToast()));

        assertEquals(3, list.getAdapter().getItemCount());
    }

    @Test
    public void aRowsCallButtonOpensTheCall() throws Exception {
        open("Leads", 3);
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);

        list.getChildAt(0).findViewById(R.id.btn_call).performClick();

        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(CallingActivity.class.getName(), call.getComponent().getClassName());
        assertEquals("Carla Mendes", call.getStringExtra("caller_name"));
        assertEquals("+15550101", call.getStringExtra("caller_number"));
        assertEquals("Leads", call.getStringExtra("call-category"));
    }
}
