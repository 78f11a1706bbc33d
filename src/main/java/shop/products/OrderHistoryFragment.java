/*
 * Shows a paged list of orders with pull-to-refresh and a loading footer driven by paging
 * callbacks. resetAndLoad clears the list and requests page 1; onLoadMore advances the page;
 * OrderApi reports each page back through onProductsLoaded or onLoadFailed, which update the
 * shared items list and the adapter state. Tapping an order opens ProductListFragment with that
 * order's id, and the options menu hides search and opens the cart.
 */
package shop.products;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.radiotown.fi.HolderActivity;
import com.radiotown.fi.R;

import java.util.ArrayList;
import java.util.List;

import api.OrderApi;
import constants2.IntentKeys;
import model.CategoryItem;
import ui.OrderAdapter;
import util2.MenuHelper;
import util2.Paging;

public class OrderHistoryFragment extends Fragment implements
		OrderApi.OrderCallback,
		Paging.PagingListener,
		OrderAdapter.OrderListener {
	private RecyclerView recyclerView;
	private OrderAdapter adapter;
	private Activity activity;
	private List items;
	private SwipeRefreshLayout refreshLayout;
	/**
	 * Page to request next: 1 after each reset, then incremented by one on each onLoadMore.
	 */
	private int page = 1;

	private void setupInflater() {
		final LayoutInflater inflater = LayoutInflater.from(activity);
	}

	private void resetAndLoad() {
		// Clearing items and re-enabling hasMore before loading keeps a refresh from appending
		// page 1 after older pages.
		page = 1;
		items.clear();
		adapter.setHasMore(true);
		adapter.setState(3);
		loadPage();
	}

	private void loadPage() {
		// Loads whatever page is current; the result comes back through onProductsLoaded or
		// onLoadFailed.
		new OrderApi.OrderLoadTask(activity).load(this, page).execute();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		setHasOptionsMenu(true);
		recyclerView = view.findViewById(R.id.orders_history_list);
		refreshLayout = view.findViewById(R.id.order_history_refresh);
		// This list is handed to the adapter, and the callbacks below add to it and clear it.
		items = new ArrayList();
		adapter = new OrderAdapter(getContext(), items, this, this);
		adapter.setState(3);
		recyclerView.setAdapter(adapter);
		activity = getActivity();
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
		recyclerView.setLayoutManager(linearLayoutManager);
		recyclerView.setItemAnimator(new DefaultItemAnimator());
		// Must run after activity is set, because loadPage builds the task from activity.
		resetAndLoad();
		setupInflater();

		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				resetAndLoad();
			}
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_order_history, container, false);
	}

	@Override
	public void onProductsLoaded(ArrayList list) {
		// An empty page is taken as the end of the list: hasMore is turned off so no further pages
		// are requested.
		if (list.size() > 0) {
			items.addAll(list);
			adapter.setState(1);
		} else {
			adapter.setHasMore(false);
			adapter.setState(1);
		}

		// Stops the refresh spinner whichever branch ran.
		refreshLayout.setRefreshing(false);
	}

	@Override
	public void onLoadFailed() {
		adapter.setState(2);
		refreshLayout.setRefreshing(false);
	}

	@Override
	public void onLoadMore() {
		page++;
		loadPage();
	}

	@Override
	public void onOrderClick(CategoryItem order) {
		// The id travels as a one-element string array, e.g. order id 42 becomes {"42"}.
		HolderActivity.startWithData(
				getActivity(),
				ProductListFragment.class,
				IntentKeys.SHOP,
				new String[]{Long.toString(order.getId())}
		);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.main, menu);
		MenuItem search = menu.findItem(R.id.action_search);
		// Search stays hidden on this screen; the rest of the menu is set up by MenuHelper.
		search.setVisible(false);
		MenuHelper.setupMenu(menu, activity);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Opens the cart, then still defers to the superclass for the returned value.
		if (item.getItemId() == R.id.action_cart) {
			HolderActivity.start(getActivity(), CartFragment.class);
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onResume() {
		super.onResume();
	}
}
