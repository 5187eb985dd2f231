/*
 * Builds the home screen in code: a ListView of gallery titles, where tapping row i starts
 * GALLERIES[i]. It extends AppCompatActivity directly, so AndromoActivity's Up handling, detail
 * style and delayed ad load do not apply here.
 */
package com.alrenor.design.appp1;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * The home screen, every gallery's parent: lists the galleries by title and opens the one tapped.
 */
public class HomeActivity extends AppCompatActivity {

    /**
     * GALLERIES and TITLES are parallel: the list row position indexes both, so their order and
     * length must match.
     */
    private static final Class<?>[] GALLERIES = {
            Gallery48007.class, Gallery48008.class, Gallery48009.class, Gallery48010.class,
            Gallery48011.class, Gallery48012.class, Gallery48013.class, Gallery48014.class
    };

    private static final int[] TITLES = {
            R.string.Gallery48007_activity_title, R.string.Gallery48008_activity_title,
            R.string.Gallery48009_activity_title, R.string.Gallery48010_activity_title,
            R.string.Gallery48011_activity_title, R.string.Gallery48012_activity_title,
            R.string.Gallery48013_activity_title, R.string.Gallery48014_activity_title
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ArrayAdapter needs the titles as text, so each resource id is turned into its string
        // before the adapter is built.
        String[] titles = new String[TITLES.length];
        for (int i = 0; i < TITLES.length; i++) {
            titles[i] = getString(TITLES[i]);
        }
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, titles));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list has TITLES.length rows, so the position stays inside GALLERIES only
                // while both arrays are the same length.
                startActivity(new Intent(HomeActivity.this, GALLERIES[position]));
            }
        });
        setContentView(list);
    }
}
