/*
 * Shows a paged shop product list in a RecyclerView whose adapter also holds header rows: a search
 * box, a category strip, banners, title rows, product carousels and a sort/layout toggle.
 * Arguments read in onViewCreated pick a filter and up to two banner URLs. populateContent then
 * places header rows by position, and resetProducts and loadProducts fetch pages of products
 * through OrderApi with this fragment as the callback, so results land in onProductsLoaded or
 * onLoadFailed. onLoadMore advances the page, while the menu SearchView and the sort dialog
 * rewrite searchQuery or queryArgs and restart from page one. homeMode, set from the filter,
 * decides the header rows, the column count and whether search is visible.
 */
package shop.products;

import util.StringHelper;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import api.OrderApi;
import api.ProductQuery;
import collections.IndexedMap;
import com.radiotown.fi.HolderActivity;
import com.radiotown.fi.MainActivity;
import com.radiotown.fi.R;
import com.squareup.picasso.Picasso;
import constants.SortConstants;
import constants2.IntentKeys;
import decor.SpacingDecoration;
import model.CategoryItem;
import model.ImageItem;
import ui.ProductAdapter;
import util2.AppLog;
import util2.ColumnUtils;
import util2.LayoutHelper;
import util2.MenuHelper;
import util2.Paging;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * ProductListFragment loads in products into a Staggerd grid layout.
 * Recyclerview with an adapter for Products.
 */
public class ProductListFragment extends Fragment implements OrderApi.OrderCallback, Paging.PagingListener {

    private RecyclerView recyclerView;
    private ProductAdapter adapter;
    private LayoutHelper layoutHelper;
    /**
     * Product list handed to the main adapter at creation; resetProducts clears it and
     * onProductsLoaded appends each loaded page to it.
     */
    private List items;
    private SwipeRefreshLayout refreshLayout;

    private SearchView searchView;

    private MenuItem searchMenuItem;
    /**
     * Page number for the next products request; reset to 1 by resetProducts and incremented by
     * onLoadMore.
     */
    private int page = 1;
    private Activity activity;
    /**
     * Filters for the main list, seeded from the first argument and rewritten by the sort dialog's
     * OK button.
     */
    private ProductQuery queryArgs;
    /**
     * Current URL-encoded search text; null means no search, which changes both the header rows
     * and the loading call.
     */
    private String searchQuery;
    /**
     * At most two banner image URLs, taken from the second and third arguments.
     */
    private List bannerUrls;
    /**
     * Last sort dialog shown, kept so the clear-filters button can dismiss it before opening a
     * fresh one.
     */
    private AlertDialog dialog = null;
    /**
     * Set only by applyFilterArg for the home filter; selects the home header rows, hides the
     * search menu item and keeps two columns.
     */
    private boolean homeMode = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.shop_fragment_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstance) {
        super.onViewCreated(view, savedInstance);
        setHasOptionsMenu(true);
        activity = getActivity();
        recyclerView = view.findViewById(R.id.recyclerView);
        refreshLayout = view.findViewById(R.id.refreshLayout);
        items = new ArrayList<>();
        adapter = new ProductAdapter(activity, items, this);
        adapter.setModeAndNotify(3);
        recyclerView.setAdapter(adapter);
        queryArgs = new ProductQuery();
        // The arguments bundle must hold a string array under MainActivity.FRAGMENT_DATA, since
        // both the bundle and the array are used without null checks.
        String[] opt = getArguments().getStringArray(MainActivity.FRAGMENT_DATA);
        //first opt is always filter
        if (opt.length > 0) {
            // Must run before setupLayout and populateContent, because a home filter sets homeMode
            // and both of them read it.
            queryArgs = applyFilterArg(queryArgs, opt[0]);
        }
        bannerUrls = new ArrayList<>();
        //If more options banners allowed
        if (opt.length > 1 && opt[1].startsWith("http")) {
            bannerUrls.add(opt[1]);
            if (opt.length > 2 && opt[2].startsWith("http")) {
                bannerUrls.add(opt[2]);
            }
        }
        // Creates the layout helper here, before addSortToggle needs it in highlightSelected.
        setupLayout();
        recyclerView.addItemDecoration(new SpacingDecoration((int) getResources().getDimension(R.dimen.shop_common_spacing), true));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setBackgroundColor(getResources().getColor(R.color.shopAuthBackground));
        //Very basic URL check
        if (!getString(R.string.shop_woo_url).isEmpty() && getString(R.string.shop_woo_url).startsWith("http")) {
            // Products and header rows load only when the shop URL resource starts with http;
            // otherwise the list stays empty and no refresh listener is set.
            resetProducts();
            populateContent();
            // Pull to refresh reloads products from page one but leaves the header rows as they
            // are.
            refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    resetProducts();
                }
            });
        } else {
            Toast.makeText(activity, "You need to enter a valid WooCommerce url and API tokens as documented!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Add widgets and content to adapter during pagination also
     * Adapter positions are offset
     */
    public void populateContent() {
        // Header rows are rebuilt from scratch on each call, and offset tracks each row's adapter
        // position. On the home page with two banners this gives search 0, categories 1, banner 2,
        // title 3, carousel 4, banner 5, title 6, carousel 7 and the all-products title 8.
        int offset = 0;
        adapter.clearViews();
        if (searchQuery != null) {
            // During a search only the sort toggle row is shown, at position 0.
            addSortToggle(offset);
            //When on HOME mode and performing not yet performing search
        } else if (homeMode) {
            addSearchBox(offset++);
            addCategoriesSection(offset++);
            if (bannerUrls.size() > 0) {
                addBannerImage(offset++, (String) bannerUrls.get(0), SortConstants.BANNER_ONE_LINK);
            }
            addTitleRow(offset++, SortConstants.SECTION_ONE_TITLE, SortConstants.SECTION_ONE_FILTER);
            addProductCarousel(offset++, SortConstants.SECTION_ONE_FILTER);

            if (bannerUrls.size() > 1) {
                addBannerImage(offset++, (String) bannerUrls.get(1), SortConstants.BANNER_TWO_LINK);
            }

            addTitleRow(offset++, SortConstants.SECTION_TWO_TITLE, SortConstants.SECTION_TWO_FILTER);
            addProductCarousel(offset++, SortConstants.SECTION_TWO_FILTER);
            //All Products now follow
            addTitleRow(offset++, getString(R.string.shop_all_products), "");

        } else {
            if (bannerUrls.size() > 0) {
                // Banners outside the home page get no link, so tapping them does nothing.
                addBannerImage(offset++, (String) bannerUrls.get(0), null);
            }
            //If banner displayed place toggle below, else 0
            offset = bannerUrls.size() > 0 ? 1 : 0;
            addSortToggle(offset);
        }
    }

    /**
     * Push a row containing list/grid toggle buttons and sorting to adapter as adapter view
     */
    private void addSortToggle(int pos) {
        ViewGroup header = (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.shop_row_toggle_widgets, null);

        final ImageButton gridToggle = header.findViewById(R.id.gridToggle);
        final ImageButton listToggle = header.findViewById(R.id.listToggle);
        Button sortButton = header.findViewById(R.id.sortButton);

        // Sets the starting opacity from the stored layout so the active toggle stands out.
        highlightSelected(gridToggle, listToggle);
        sortButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSortDialog();
            }
        });

        View.OnClickListener toggleListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A grid tap stores 1 and a list tap stores 0; setupLayout then builds a new
                // layout manager with the matching column count.
                layoutHelper.setLayout(!v.equals(listToggle) ? 1 : 0);

                setupLayout();
                highlightSelected(gridToggle, listToggle);
            }
        };

        gridToggle.setOnClickListener(toggleListener);
        listToggle.setOnClickListener(toggleListener);

        adapter.addView(header, pos);
    }

    /**
     * Add an image banner with an optional link by pushing an adapter view (view into adapter)
     */
    private void addBannerImage(int pos, String imageUrl, final String targetUrl) {
        // A null image URL adds no row at all.
        if (imageUrl != null) {
            ViewGroup banner = (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.shop_row_image_banner, null);
            ImageView imageView = banner.findViewById(R.id.bannerImage);
            Picasso.get().load(imageUrl).into(imageView);
            banner.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The target becomes the first argument of a new ProductListFragment, so
                    // applyFilterArg there reads it as a category id or a filter name.
                    if (!StringHelper.isEmpty(targetUrl)) {
                        HolderActivity.startWithData(activity, ProductListFragment.class, IntentKeys.SHOP, new String[]{targetUrl});
                    }
                }
            });
            adapter.addView(banner, pos);
        }
    }

    /**
     * Add Horizontal list of categories by pushing an adapter view (view into adapter)
     */
    private void addCategoriesSection(int pos) {
        // An empty placeholder row reserves this position at once; the async callback later swaps
        // it at the same position.
        final View categoryRow = new LinearLayout(activity);
        categoryRow.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        //Add row view before anything is loaded
        adapter.addView(categoryRow, pos);
        // Runs when categories arrive: it builds one card per category inside the row's holder and
        // then swaps out the placeholder at the same position.
        OrderApi.OrderCallback categoriesCallback = new OrderApi.OrderCallback() {
            @Override
            public void onProductsLoaded(ArrayList newItems) {

                LayoutInflater inflater = LayoutInflater.from(activity);
                ViewGroup row = (ViewGroup) inflater.inflate(R.layout.shop_row_category_section, null);
                for (final Object cat : newItems) {
                    ViewGroup category;
                    CategoryItem categoryItem = (CategoryItem) cat;
                    // Categories with an image get a full-image card. The rest get a colored card
                    // whose color cycles by list position, using indexOf, which returns the first
                    // matching element.
                    if (categoryItem.getImage() != null) {
                        final ImageItem image = categoryItem.getImage();
                        category = (ViewGroup) inflater.inflate(R.layout.shop_grid_card_full_image, null);
                        ImageView imageView = category.findViewById(R.id.productImageView);
                        Picasso.get().load(image.getUrl()).into(imageView);
                    } else {
                        category = (ViewGroup) inflater.inflate(R.layout.shop_grid_card_categories, null);
                        //Cycle through bg colors
                        category.findViewById(R.id.colorBackground).setBackgroundResource(indexColor(newItems.indexOf(cat)));
                    }
                    TextView name = category.findViewById(R.id.name);
                    name.setText(categoryItem.getName());
                    //onClick start intent WITH parent activity reference
                    category.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Opens a new list filtered by this category, since the numeric id
                            // string matches applyFilterArg's number pattern.
                            HolderActivity.startWithData(activity, ProductListFragment.class, IntentKeys.SHOP, new String[]{Long.toString(categoryItem.getId())});
                        }
                    });

                    LinearLayout holder = row.findViewById(R.id.holder);
                    holder.addView(category);
                }
                // replace foundation row view with dynamic row
                adapter.replaceView(row, pos);
                //fade in new row view
                row.setAlpha(0);
                // Fades the swapped-in row from the transparent alpha set just above to fully
                // visible over 500 ms.
                row.animate().alpha(1)
                        .setDuration(500)
                        .start();
            }

            // If the load fails, the empty placeholder row stays at its position.
            @Override
            public void onLoadFailed() {
            }
        };
        //Load categories menu
        new OrderApi.OrderLoadTask(activity).loadCategories(categoriesCallback, 1).execute();
    }


    /**
     * Small helper that maps an item index to a background color resource
     */
    private int indexColor(int index) {
        //application palette has 5 colors start at 1
        int spot = index % 5 + 1;
        // Index 0 gives 1 and 4 gives 5; index 5 wraps back to 1, 6 to 2 and so on.
        return ColumnUtils.getColorResource(spot);
    }

    /**
     * Add Horizontal list of Product by pushing an adapter view (view into adapter)
     */
    private void addProductCarousel(int offset, String options) {
        //Generate empty layout to be edited on load
        final View productRow = new LinearLayout(activity);
        // This empty placeholder holds position offset until the carousel products arrive.
        productRow.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        adapter.addView(productRow, offset);
        // On load, builds a horizontal RecyclerView with its own ProductAdapter over newItems,
        // passing no paging listener, and swaps it in at the same offset.
        OrderApi.OrderCallback carouselCallback = new OrderApi.OrderCallback() {
            @Override
            public void onProductsLoaded(ArrayList newItems) {
                LayoutInflater inflater = LayoutInflater.from(activity);
                ViewGroup row = (ViewGroup) inflater.inflate(R.layout.shop_row_product_carousel, null);
                RecyclerView recyclerView = row.findViewById(R.id.carouselRecyclerView);
                // generate independent ProductAdapter for row
                ProductAdapter productAdapter = new ProductAdapter(activity, newItems, null);
                productAdapter.setItemWidth(getResources().getDimension(R.dimen.shop_card_reg_width));
                recyclerView.setAdapter(productAdapter);
                LinearLayoutManager manager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
                recyclerView.setLayoutManager(manager);
                productAdapter.setModeAndNotify(1);
                productAdapter.notifyDataSetChanged();
                //Push row content to main ProductAdapter by replacing placeholder
                adapter.replaceView(row, offset);
                //fade in new row view
                row.setAlpha(0);
                row.animate().alpha(1)
                        .setDuration(500)
                        .start();
            }

            // If the load fails, the placeholder stays empty.
            @Override
            public void onLoadFailed() {
            }
        };
        // Builds the carousel filter on a fresh query, so the main list's queryArgs is left
        // untouched.
        ProductQuery q = applyFilterArg(new ProductQuery(), options);
        //Run async execute
        new OrderApi.OrderLoadTask(activity)
                .loadProducts(carouselCallback, 1, q)
                .execute();

    }

    /**
     * Add an inline search box row by pushing an adapter view (view into adapter)
     */
    private void addSearchBox(int pos) {
        ViewGroup row = (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.shop_row_search, null);
        final EditText inlineSearchView = row.findViewById(R.id.inlineSearchView);
        inlineSearchView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // On the keyboard's Done action, the inline text moves into the menu SearchView.
                // setQuery with submit true also changes its text, which fires onQueryTextChange
                // and runs the search. This relies on searchMenuItem and searchView having been
                // set by onCreateOptionsMenu.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // The menu item is hidden on the home page, so it is made visible before it is
                    // expanded.
                    searchMenuItem.setVisible(true);
                    searchView.onActionViewExpanded();
                    searchMenuItem.expandActionView();
                    searchView.setQuery(inlineSearchView.getText(), true);
                    return true;
                }
                // Other editor actions fall through to the default handling.
                return false;
            }
        });
        adapter.addView(row, pos);
    }

    /**
     * Display app cart as Activity fragment.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Opens the cart in a holder activity; the method still returns the superclass result for
        // every item.
        if (item.getItemId() == R.id.action_cart) {
            HolderActivity.start(getActivity(), CartFragment.class);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Add a colored separator view with title (string) and optional url, in a new row at adapter.
     */
    private void addTitleRow(int pos, String title, final String link) {
        ViewGroup row = (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.shop_row_heading, null);
        TextView header = row.findViewById(R.id.headerTitle);
        header.setText(title);
        // A null or empty link hides the header link. The all-products title passes an empty link,
        // so its link is hidden.
        if (link != null && link.length() > 0) {
            View button = row.findViewById(R.id.headerLink);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!StringHelper.isEmpty(link)) {
                        HolderActivity.startWithData(activity, ProductListFragment.class, IntentKeys.SHOP, new String[]{link});
                    }
                }
            });
        } else {
            row.findViewById(R.id.headerLink).setVisibility(View.GONE);
        }
        adapter.addView(row, pos);
    }

    /**
     * Reset list by clearing all products and loading from scratch
     */
    private void resetProducts() {
        // Page one, an empty list and hasMore true start a fresh load. Mode 3 is set on the
        // adapter before the request, as in onViewCreated.
        page = 1;
        items.clear();
        adapter.setHasMore(true);
        adapter.setModeAndNotify(3);
        loadProducts();
    }


    /**
     * Async load products using current Filters
     */
    private void loadProducts() {
        OrderApi.OrderLoadTask taskBuilder = new OrderApi.OrderLoadTask(activity);
        // If user typed in search query
        if (searchQuery != null) {
            // Search results still use queryArgs, so sort and filter choices also apply to
            // searches.
            taskBuilder.searchProducts(this, searchQuery, page, queryArgs)
                    .execute();
        } else {
            taskBuilder.loadProducts(this, page, queryArgs)
                    .execute();
        }
    }


    /**
     * Set up the staggered grid layout manager with one or two columns
     */
    private void setupLayout() {
        // Created lazily on the first call, so both onViewCreated and the toggle listener can rely
        // on it.
        if (layoutHelper == null) {
            layoutHelper = new LayoutHelper(getContext(), this.getClass());
        }
        // Two columns by default. One column only when the stored layout is 0 (list) and the list
        // is not the home page without a search.
        int spans = 2;
        //One column in list mode, except on the home page without a search
        if (layoutHelper.getLayout() == 0 &&
                (!homeMode || searchQuery != null)) {
            spans = 1;
        }
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(
                spans, StaggeredGridLayoutManager.VERTICAL);
        // A new manager replaces the old one on each call, which is how a toggle switches the
        // column count.
        recyclerView.setLayoutManager(layoutManager);
    }

    /**
     * This is called by ProductAdapter, to load extra products when user reached bottom of grid
     */
    @Override
    public void onLoadMore() {
        // The page advances before loading, so the first call after a reset asks for page 2.
        page++;
        loadProducts();
    }

    /**
     * Load is completed with new products in newItems ArrayList
     */
    @Override
    public void onProductsLoaded(ArrayList newItems) {
        // An empty page marks the adapter as having no more data; a non-empty one is appended to
        // items.
        if (newItems.size() > 0) {
            items.addAll(newItems);
        } else {
            adapter.setHasMore(false);
        }
        // Mode 1 is set on every successful load, empty or not, and the refresh spinner is
        // stopped.
        adapter.setModeAndNotify(1);
        refreshLayout.setRefreshing(false);
    }

    /**
     * Parse numeric category id, or one of the home, featured and sale filters
     */
    ProductQuery applyFilterArg(ProductQuery query, String filter) {
        // Examples: "15" sets category 15, "-3" sets category -3, "home" only sets homeMode, and
        // "sale" sets onSale; any other string leaves the query unchanged. A digit run too long
        // for a long makes parseLong throw NumberFormatException, which is not caught here.
        if (filter.matches("^-?\\d+$")) {
            query.categoryId(Long.parseLong(filter));
        } else if (filter.equals("home")) {
            //special filter for home page
            homeMode = true;
        } else if (filter.equals("featured")) {
            query.featured(true);
        } else if (filter.equals("sale")) {
            query.onSale(true);
        }
        // Returns the same query object it was given, now changed.
        return query;
    }

    /**
     * Load failed.
     */
    @Override
    public void onLoadFailed() {
        // Mode 2 is set on failure and the refresh spinner stops.
        adapter.setModeAndNotify(2);
        refreshLayout.setRefreshing(false);
    }

    /**
     * Set up the search view in the options menu.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        // A new SearchView is created each time the menu is built and attached as the search
        // item's action view.
        menuInflater.inflate(R.menu.shop_menu_main, menu);
        //Set up SearchView & MenuItem
        searchView = new SearchView(getActivity());
        searchView.setQueryHint(getResources().getString(R.string.search));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit to the default handling; the search itself runs on
                // every text change.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String q) {
                try {
                    // The text is URL-encoded as UTF-8, so "red shoes" becomes "red+shoes". If
                    // encoding fails, the raw text is kept and the error is logged.
                    q = URLEncoder.encode(q, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    AppLog.error(e);
                }
                searchView.clearFocus();
                //Update query and search
                searchQuery = q;
                // Reloads products for the new query from page one and rebuilds the header rows
                // for the search layout.
                resetProducts();
                populateContent();
                return true;
            }
        });

        searchView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {

            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                // When the search view leaves the window, the search is cleared, and the normal
                // header rows and unfiltered products return.
                searchQuery = null;
                populateContent();
                resetProducts();
            }
        });
        searchMenuItem = menu.findItem(R.id.action_search);
        searchMenuItem.setActionView(searchView);

        //On home page, hide search
        if (searchQuery == null && homeMode) {
            // On the home page with no search, the menu search item stays hidden until the inline
            // search box reveals it.
            searchMenuItem.setVisible(false);
        }
        MenuHelper.setupMenu(menu, activity);
    }

    //Show Dialog for Sorting and Filtering
    private void showSortDialog() {
        // Builds the sort and filter dialog from the current queryArgs and loads categories into
        // its picker asynchronously. On OK it writes every field back into queryArgs and reloads
        // from page one.
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        final LayoutInflater dialogInflater = activity.getLayoutInflater();
        final View viewInflated = dialogInflater.inflate(R.layout.shop_dialog_sort, null);
        final EditText lowerPriceBox = viewInflated.findViewById(R.id.lowerPriceBox);
        final EditText upperPriceBox = viewInflated.findViewById(R.id.upperPriceBox);
        final CheckBox featuredCheck = viewInflated.findViewById(R.id.featuredCheck);
        final CheckBox outStockCheck = viewInflated.findViewById(R.id.outStockCheck);
        final CheckBox onSaleCheck = viewInflated.findViewById(R.id.onSaleCheck);
        final Spinner orderBySpinner = viewInflated.findViewById(R.id.orderByDropdown);
        final Spinner categoryListSpinner = viewInflated.findViewById(R.id.categoryListSpinner);
        final TextView categoryListTextView = viewInflated.findViewById(R.id.categoryListTextView);
        final View clearFilters = viewInflated.findViewById(R.id.clearFilters);
        final TextView categoryClearText = viewInflated.findViewById(R.id.categoryClearText);
        //Add Sort By Option Spinner
        final IndexedMap sortByList = new IndexedMap();
        // The spinner lists these values, and the OK handler maps the chosen position back with
        // keyAt, so spinner positions must match map indexes. The keys are the orderBy values sent
        // with the query.
        sortByList.put("date", getString(R.string.date));
        sortByList.put("price", getString(R.string.price));
        sortByList.put("popularity", getString(R.string.popularity));
        sortByList.put("rating", getString(R.string.rating));


        orderBySpinner.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_dropdown_item,
                sortByList.values().toArray(new String[0])));

        //Set Spinner Gone while loading categories
        categoryListSpinner.setVisibility(View.GONE);
        // The category label shows while categories load; the spinner appears only if at least one
        // category comes back.
        categoryListTextView.setVisibility(View.VISIBLE);
        //Category map with options

        final IndexedMap categoryList = new IndexedMap();
        // Entry 0 of the category picker is either the current category labelled with its name, or
        // a plain Category entry with id 0.
        if (queryArgs.getCategoryId() > 0) {
            if (queryArgs.getCategoryName() != null) {
                categoryList.put(queryArgs.getCategoryId(), getString(R.string.category) + " " + queryArgs.getCategoryName());
                categoryClearText.setText(queryArgs.getCategoryName());
            } else {
                categoryList.put(0L, getString(R.string.category));
                // A current category without a name keeps the clear button hidden.
                clearFilters.setVisibility(View.GONE);
            }
            clearFilters.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clearing sets category id 0, reloads the list and reopens the dialog, so the
                    // picker is rebuilt without the old category.
                    queryArgs.categoryId(0L);
                    resetProducts();
                    //Remove old dialog and show fresh
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    showSortDialog();
                }
            });
        } else {
            clearFilters.setVisibility(View.GONE);
            categoryList.put(0L, getString(R.string.category));
        }

        //Load categories for picker
        new OrderApi.OrderLoadTask(activity).loadCategoriesFor(new OrderApi.OrderCallback() {

            @Override
            public void onProductsLoaded(ArrayList newItems) {
                // Loaded categories are appended after entry 0, and the current id is preselected.
                if (newItems.size() > 0) {
                    //Enable spinner
                    categoryListSpinner.setVisibility(View.VISIBLE);
                    for (Object o : newItems) {
                        CategoryItem category = (CategoryItem) o;
                        categoryList.put(category.getId(), category.getName());
                    }

                    ArrayAdapter<String> categoriesAdapter = new ArrayAdapter<>(getActivity(),
                            android.R.layout.simple_spinner_dropdown_item,
                            categoryList.values().toArray(new String[0]));
                    //Add categories list for sort/filter
                    categoryListSpinner.setAdapter(categoriesAdapter);
                    //Set current selected
                    categoryListSpinner.setSelection(categoryList.indexOfKey(queryArgs.getCategoryId()));
                } else {
                    //Hide text if no categories
                    if (clearFilters.getVisibility() == View.GONE) {
                        // With no categories and no clear button, the category label is hidden
                        // too.
                        categoryListTextView.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onLoadFailed() {
            }
        }, 1, queryArgs.getCategoryId()).execute();

        //Set text using string values
        TextView lowerPriceView = viewInflated.findViewById(R.id.lowPriceText);
        TextView topPriceView = viewInflated.findViewById(R.id.highPriceText);
        // Both price labels are filled through the shared price format with an empty string as the
        // argument.
        lowerPriceView.setText(String.format(SortConstants.priceFormat(), ""));
        topPriceView.setText(String.format(SortConstants.priceFormat(), ""));
        //Set old filter values
        if (queryArgs.getMinPrice() != 0) {
            // A saved bound of 0 counts as no bound and leaves the box empty. A bound of 5 is
            // shown as 5.0 by Double.toString.
            lowerPriceBox.setText(Double.toString(queryArgs.getMinPrice()));
        }
        if (queryArgs.getMaxPrice() != 0) {
            upperPriceBox.setText(Double.toString(queryArgs.getMaxPrice()));
        }
        // Each box shows its own saved filter, as the OK handler reads it back.
        if (queryArgs.isFeatured()) {
            featuredCheck.setChecked(true);
        }
        if (queryArgs.isInStock()) {
            outStockCheck.setChecked(true);
        }
        if (queryArgs.isOnSale()) {
            onSaleCheck.setChecked(true);
        }
        //Set sort selection
        if (queryArgs.getOrderBy() != null) {
            // A saved orderBy is preselected; otherwise date is.
            orderBySpinner.setSelection(sortByList.indexOfKey(queryArgs.getOrderBy()));
        } else {
            orderBySpinner.setSelection(sortByList.indexOfKey("date"));
        }

        builder.setView(viewInflated);
        builder.setTitle(getResources().getString(R.string.sort_filter));
        builder.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                double lowerPrice = 0;
                double upperPrice = 0;
                if (!lowerPriceBox.getText().toString().isEmpty()) {
                    // Empty boxes mean 0, no bound, and so does text that is no number, such as a
                    // lone "." or "-".
                    try {
                        lowerPrice = Double.parseDouble(lowerPriceBox.getText().toString());
                    } catch (NumberFormatException e) {
                    }
                }
                if (!upperPriceBox.getText().toString().isEmpty()) {
                    try {
                        upperPrice = Double.parseDouble(upperPriceBox.getText().toString());
                    } catch (NumberFormatException e) {
                    }
                }
                //Checkbox state
                boolean featured = featuredCheck.isChecked();
                boolean stock = outStockCheck.isChecked();
                boolean sale = onSaleCheck.isChecked();

                // The sort key comes from the spinner position, so position 1 gives price.
                String orderBy = (String) sortByList.keyAt(orderBySpinner.getSelectedItemPosition());

                long categoryId = queryArgs.getCategoryId();
                String categoryName = null;

                // Position 0 keeps the current category id with a null name; a higher position
                // takes that category's id and name.
                if (categoryListSpinner.getSelectedItemPosition() > 0) {
                    categoryId = (Long) categoryList.keyAt(categoryListSpinner.getSelectedItemPosition());
                    categoryName = (String) categoryList.valueAt(categoryListSpinner.getSelectedItemPosition());
                }

                // Price sorts ascending and every other key descending, so rating gives desc.
                String order = "desc";
                if (orderBy.equals("price")) {
                    order = "asc";
                }
                // All filters are overwritten together, so unchecked boxes and empty price boxes
                // clear earlier choices.
                queryArgs
                        .maxPrice(upperPrice)
                        .minPrice(lowerPrice)
                        .featured(featured)
                        .inStock(stock)
                        .onSale(sale)
                        .orderBy(orderBy)
                        .order(order)
                        .category(categoryId, categoryName);

                // Reloads products only; the header rows are left as they are.
                resetProducts();
            }
        });
        builder.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        dialog = builder.create();
        dialog.show();
    }

    /**
     * Full opacity marks the active layout: layout 1 highlights the grid toggle, and any other
     * value highlights the list toggle.
     */
    private void highlightSelected(View grid, View list) {
        if (layoutHelper.getLayout() == 1) {
            grid.setAlpha(1f);
            list.setAlpha(0.5f);
        } else {
            grid.setAlpha(0.5f);
            list.setAlpha(1f);
        }
    }

}
