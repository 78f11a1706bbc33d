/*
 * Checks the shop's home list, category lists, search, the sort and filter dialog and the grid or
 * list toggle against the local server's catalogue. Rows are read by creating and binding them
 * through the adapter, and each check polls the main looper until the adapter reaches the expected
 * count, since the lists fill after the screen is set up. Shared helpers open the clothing
 * category from the home list's first category button and open the sort dialog from a list's first
 * row.
 */
package shop.products;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.radiotown.fi.AppTest;
import com.radiotown.fi.MainActivity;
import com.radiotown.fi.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

public class ShopTest extends AppTest {

    /**
     * Rows without a name view, such as headers or the sort row, are skipped, so only product
     * names come back; binding each row also lets the last one start the next page.
     */
    private static List<String> names(RecyclerView list, int from) {
        List<String> names = new ArrayList<>();
        for (int i = from; i < list.getAdapter().getItemCount(); i++) {
            TextView name = row(list, i).findViewById(R.id.name);
            if (name != null) names.add(name.getText().toString());
        }
        return names;
    }

    /**
     * Waits for at least count rows rather than exactly, so a further page arriving meanwhile does
     * not stall the wait.
     */
    private static RecyclerView loaded(Activity activity, int count) {
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        waitFor(() -> list.getAdapter().getItemCount() >= count);
        return list;
    }

    @Test
    public void homeShowsSearchCategoriesBannersCarouselsAndProducts() {
        RecyclerView list = loaded(open("Shop"), 19);
        // The carousel and category rows fill in after the list itself, so their inner views are
        // awaited before the layout is checked.
        waitFor(() -> row(list, 7).findViewById(R.id.carouselRecyclerView) != null
                && row(list, 1).findViewById(R.id.holder) != null);
        // Expected home layout: row 0 search, row 1 three category buttons, rows 2 and 5 banners,
        // rows 3 and 8 section headers, row 4 a carousel of 5, products from row 9.
        assertNotNull(row(list, 0).findViewById(R.id.inlineSearchView));
        assertEquals(3, ((LinearLayout) row(list, 1).findViewById(R.id.holder)).getChildCount());
        assertNotNull(row(list, 2).findViewById(R.id.bannerImage));
        assertEquals("Featured", ((TextView) row(list, 3).findViewById(R.id.headerTitle)).getText().toString());
        assertEquals(5, ((RecyclerView) row(list, 4).findViewById(R.id.carouselRecyclerView)).getAdapter().getItemCount());
        assertNotNull(row(list, 5).findViewById(R.id.bannerImage));
        assertEquals("All products", ((TextView) row(list, 8).findViewById(R.id.headerTitle)).getText().toString());
        assertEquals(10, names(list, 9).size());
        // Showing the last product loads the next page, then the empty third page ends paging.
        waitFor(() -> names(list, 9).size() == 14);
    }

    @Test
    public void categoryTapListsItsProductsAndRefreshKeepsThem() throws Exception {
        RecyclerView home = loaded(open("Shop"), 19);
        waitFor(() -> row(home, 1).findViewById(R.id.holder) != null);
        ((LinearLayout) row(home, 1).findViewById(R.id.holder)).getChildAt(0).performClick();
        Activity clothing = started((Activity) home.getContext());
        // The first category button passes category id "1" as the first entry of the new screen's
        // data.
        assertEquals("1", clothing.getIntent().getStringArrayExtra(MainActivity.FRAGMENT_DATA)[0]);
        // Six rows are the sort row followed by the five clothing products.
        RecyclerView list = loaded(clothing, 6);
        assertNotNull(row(list, 0).findViewById(R.id.sortButton));
        assertEquals(List.of("Socks", "Zip hoodie", "Logo hoodie", "Scarf", "Radio T-shirt"), names(list, 1));
        refresh(clothing.findViewById(R.id.refreshLayout));
        // A refresh must reload the same five products, not add them a second time.
        waitFor(() -> names(list, 1).size() == 5);
        // The title link and the banner open the lists of their filters.
        row(home, 3).findViewById(R.id.headerLink).performClick();
        assertEquals(5, names(loaded(started((Activity) home.getContext()), 6), 1).size());
        ((ViewGroup) row(home, 2)).getChildAt(0).performClick();
        assertEquals("sale", started((Activity) home.getContext()).getIntent().getStringArrayExtra(MainActivity.FRAGMENT_DATA)[0]);
    }

    @Test
    public void searchListsMatchesUnderSortRowAndClosingRestoresHome() {
        Activity activity = open("Shop");
        RecyclerView list = loaded(activity, 19);
        EditText box = row(list, 0).findViewById(R.id.inlineSearchView);
        box.setText("hood");
        // The done action submits the query; the results replace the home rows with a sort row and
        // the two matching products.
        box.onEditorAction(EditorInfo.IME_ACTION_DONE);
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        assertNotNull(row(list, 0).findViewById(R.id.sortButton));
        assertEquals(List.of("Zip hoodie", "Logo hoodie"), names(list, 1));
        // Back is sent as a down and up pair through the decor view; closing the search must bring
        // back the home rows with the first ten products.
        activity.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        waitFor(() -> names(list, 9).size() == 10);
        assertNotNull(row(list, 0).findViewById(R.id.inlineSearchView));
    }

    private static RecyclerView clothing() {
        RecyclerView home = loaded(open("Shop"), 19);
        waitFor(() -> row(home, 1).findViewById(R.id.holder) != null);
        ((LinearLayout) row(home, 1).findViewById(R.id.holder)).getChildAt(0).performClick();
        return loaded(started((Activity) home.getContext()), 6);
    }

    private static AlertDialog sortDialog(RecyclerView list) {
        row(list, 0).findViewById(R.id.sortButton).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Waits until either the category spinner or the clear-category control is visible; later
        // in this class the clear control is the one shown once a category has been picked.
        waitFor(() -> dialog.findViewById(R.id.categoryListSpinner).getVisibility() == View.VISIBLE
                || dialog.findViewById(R.id.clearFilters).getVisibility() == View.VISIBLE);
        return dialog;
    }

    @Test
    public void sortDialogAppliesPriceRangeChecksOrderAndCategory() {
        RecyclerView list = clothing();
        AlertDialog dialog = sortDialog(list);
        // A lone dot is no price and sets no bound.
        ((EditText) dialog.findViewById(R.id.lowerPriceBox)).setText(".");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Each apply closes the dialog, so a fresh one is fetched before every further change.
        dialog = sortDialog(list);
        ((EditText) dialog.findViewById(R.id.lowerPriceBox)).setText("15");
        ((EditText) dialog.findViewById(R.id.upperPriceBox)).setText("46");
        ((CheckBox) dialog.findViewById(R.id.featuredCheck)).setChecked(true);
        ((Spinner) dialog.findViewById(R.id.orderByDropdown)).setSelection(1);
        // Bounds 15 to 46, featured only and the second ordering leave two clothing products, the
        // T-shirt ahead of the hoodie.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> names(list, 1).equals(List.of("Radio T-shirt", "Logo hoodie")));
        dialog = sortDialog(list);
        // The featured box keeps its state from one opening of the dialog to the next.
        assertTrue(((CheckBox) dialog.findViewById(R.id.featuredCheck)).isChecked());
        ((Spinner) dialog.findViewById(R.id.categoryListSpinner)).setSelection(1);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Spinner position 1 narrows the list to the one featured hoodie within the price range.
        waitFor(() -> names(list, 1).equals(List.of("Logo hoodie")));
        dialog = sortDialog(list);
        assertEquals("Hoodies", ((TextView) dialog.findViewById(R.id.categoryClearText)).getText().toString());
        // Clearing the category keeps the other filters: featured, 15 to 46, by price.
        dialog.findViewById(R.id.clearFilters).performClick();
        // The vinyl is not among the five clothing products, so clearing also removes the clothing
        // restriction the screen was opened with.
        waitFor(() -> names(list, 1).equals(List.of("Radio T-shirt", "Vinyl: Live at Radiotown", "Logo hoodie")));
    }

    @Test
    public void layoutToggleSwitchesColumnsAndIsRemembered() {
        RecyclerView list = clothing();
        // A category list starts as a two-column staggered grid.
        assertEquals(2, ((StaggeredGridLayoutManager) list.getLayoutManager()).getSpanCount());
        row(list, 0).findViewById(R.id.listToggle).performClick();
        assertEquals(1, ((StaggeredGridLayoutManager) list.getLayoutManager()).getSpanCount());
        // A newly opened clothing screen also starts with one column, so the choice outlives the
        // screen that made it.
        assertEquals(1, ((StaggeredGridLayoutManager) clothing().getLayoutManager()).getSpanCount());
        row(list, 0).findViewById(R.id.gridToggle).performClick();
        assertEquals(2, ((StaggeredGridLayoutManager) list.getLayoutManager()).getSpanCount());
    }
}
