/*
 * Single-fragment host. start and startWithData pack a fragment class, a provider string and a
 * data array into an intent. onCreate creates that class through the fragment factory and passes
 * the whole extras bundle as its arguments.
 */
package com.radiotown.fi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

/**
 * Hosts the fragment named by the intent; the intent's extras become its arguments.
 */
public class HolderActivity extends AppCompatActivity {

    public static void start(Context context, Class<?> fragment) {
        // An empty array rather than null, so the fragment still finds a data array in its
        // arguments.
        startWithData(context, fragment, null, new String[0]);
    }

    public static void startWithData(Context context, Class<?> fragment, String provider, String[] data) {
        Intent intent = new Intent(context, HolderActivity.class);
        intent.putExtra(MainActivity.FRAGMENT_CLASS, fragment);
        intent.putExtra(MainActivity.FRAGMENT_PROVIDER, provider);
        intent.putExtra(MainActivity.FRAGMENT_DATA, data);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on first creation; after recreation the fragment manager restores the existing
        // fragment, and replacing it here would create a second instance.
        if (savedInstanceState == null) {
            Class<?> fragmentClass = (Class<?>) getIntent().getSerializableExtra(MainActivity.FRAGMENT_CLASS);
            // With the default factory, the class needs a public no-argument constructor.
            Fragment fragment = getSupportFragmentManager().getFragmentFactory()
                    .instantiate(getClassLoader(), fragmentClass.getName());
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
        }
    }
}
