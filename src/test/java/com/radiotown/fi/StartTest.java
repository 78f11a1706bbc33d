/*
 * Opens each launcher title in turn and checks the class of the first fragment that the resulting
 * holder screen carries, so every launcher entry is tied to the screen it must open.
 */
package com.radiotown.fi;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import app.playlist.PlaylistFragment;
import shop.products.OrderHistoryFragment;
import shop.products.OrdersLoginFragment;
import shop.products.ProductListFragment;

public class StartTest extends AppTest {

    @Test
    public void launcherOpensEachScreenWithItsFragment() {
        String[] titles = {"Shop", "Order history", "My orders", "Tracks", "Playlist", "Radio"};
        // Matched to titles by index; the last three titles all expect the same playlist fragment
        // class.
        Class<?>[] fragments = {ProductListFragment.class, OrderHistoryFragment.class, OrdersLoginFragment.class,
                PlaylistFragment.class, PlaylistFragment.class, PlaylistFragment.class};
        for (int i = 0; i < titles.length; i++) {
            HolderActivity screen = open(titles[i]);
            assertEquals(fragments[i], screen.getSupportFragmentManager().getFragments().get(0).getClass());
        }
    }
}
