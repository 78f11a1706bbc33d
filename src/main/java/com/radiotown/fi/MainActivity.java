/*
 * Each entry of the screens string array is split on '|'. Field 0 fills a plain ListView. A click
 * loads field 1 as a class by name and passes field 2 as the provider and every later field as the
 * data array to HolderActivity.
 */
package com.radiotown.fi;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Arrays;

/**
 * The launcher: lists the app's screens from the screens resource (title, fragment, provider,
 * options) and opens each in HolderActivity.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * Intent extra keys shared with HolderActivity; they also become the fragment's argument keys.
     */
    public static final String FRAGMENT_DATA = "fragment_data";
    public static final String FRAGMENT_CLASS = "fragment_class";
    public static final String FRAGMENT_PROVIDER = "fragment_provider";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String[] screens = getResources().getStringArray(R.array.screens);
        String[] titles = new String[screens.length];
        for (int i = 0; i < screens.length; i++) {
            // split takes a regular expression, so the bar is escaped.
            titles[i] = screens[i].split("\\|")[0];
        }
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, titles));
        list.setOnItemClickListener((parent, view, position, id) -> {
            String[] parts = screens[position].split("\\|");
            try {
                // An entry needs at least three fields, and with exactly three the data array is
                // empty; 'Shop|a.B|woo|5|x' gives provider 'woo' and data {'5', 'x'}.
                HolderActivity.startWithData(this, Class.forName(parts[1]), parts[2],
                        Arrays.copyOfRange(parts, 3, parts.length));
            } catch (ClassNotFoundException e) {
                // A class name in the resource that does not resolve crashes the click with an
                // unchecked exception.
                throw new IllegalStateException(e);
            }
        });
        setContentView(list);
    }
}
