/*
 * Checks through Robolectric that the home screen lists eight rows labelled Gallery 1 to Gallery
 * 8, and that tapping a row starts the matching gallery activity.
 */
package com.alrenor.design.appp1;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @Test
    public void listsTheGalleriesAndOpensTheOneTapped() {
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        // The list is taken as the first child of the content frame, so the ListView must stay the
        // root of the home layout for this cast to hold.
        ListView list = (ListView) ((ViewGroup) home.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(8, list.getCount());
        for (int i = 0; i < 8; i++) {
            assertEquals("Gallery " + (i + 1), ((TextView) list.getChildAt(i)).getText().toString());
        }
        // Position 5 is the sixth row, labelled Gallery 6, which the assertion below expects to
        // open Gallery48012.
        list.performItemClick(list.getChildAt(5), 5, 5);
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(Gallery48012.class.getName(), started.getComponent().getClassName());
    }
}
