package com.radiotown.fi;

import android.app.Application;

import androidx.fragment.app.FragmentManager;

import com.squareup.picasso.Picasso;

import sources.RadioSource;

/**
 * The application: sets Picasso's singleton, since no content provider hands Picasso a context
 * here, points the track sources at the track service's URL setting and picks the fragment state
 * manager.
 */
public class App extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        try {
            Picasso.setSingletonInstance(new Picasso.Builder(this).build());
        } catch (IllegalStateException alreadySet) {
            // A host that creates the application again in one process keeps the first instance.
        }
        RadioSource.setApiUrl(getString(R.string.tracks_url));
        // The order screens rebuild their view by detaching and attaching themselves in one
        // transaction, which only the classic fragment state manager carries out.
        FragmentManager.enableNewStateManager(false);
    }
}
