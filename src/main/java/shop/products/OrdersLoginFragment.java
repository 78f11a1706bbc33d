/*
 * Shows the signed-in user's orders, or a login prompt when there is no session, in one list whose
 * adapter also shows messages, actions and an account header. When logged in, pages are requested
 * with the session token and arrive through onProductsLoaded or onLoadFailed, following the same
 * paging flow as the order history screen. Signing out, or coming back from the login screen,
 * detaches and re-attaches this fragment so onViewCreated runs again and picks the branch for the
 * current login state. loginRequested carries the fact that login was started from startActivity
 * through to the next onResume.
 */
package shop.products;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.radiotown.fi.HolderActivity;
import com.radiotown.fi.R;
import com.radiotown.fi.providers.woocommerce.ui.WooCommerceLoginActivity;

import java.util.ArrayList;
import java.util.List;

import api.OrderApi;
import constants.SessionManager;
import constants2.IntentKeys;
import ui.AccountAdapter;
import util2.MenuHelper;
import util2.Paging;

public class OrdersLoginFragment extends Fragment implements
		OrderApi.OrderCallback,
		Paging.PagingListener {
	private RecyclerView recyclerView;
	private AccountAdapter adapter;
	private Activity activity;
	private List items;
	private SwipeRefreshLayout refreshLayout;
	private int page = 1;
	/**
	 * Set when the login screen is launched and cleared in onResume, so only that return triggers
	 * a rebuild.
	 */
	private boolean loginRequested = false;

	/**
	 * Builds the header showing the logged-in username with a sign-out control and hands it to the
	 * adapter.
	 */
	private void showAccountHeader() {
		ViewGroup headerView = (ViewGroup) LayoutInflater
				.from(activity)
				.inflate(R.layout.account_header_component, null);
		TextView loginInfo = headerView.findViewById(R.id.account_header_info);
		View signOut = headerView.findViewById(R.id.account_header_signout);
		loginInfo.setText(String.format(getString(R.string.account_logged_in_as), SessionManager.getUsername(activity)));

		signOut.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				signOut();
			}
		});

		adapter.setHeader(headerView);
	}

	private void resetAndLoad() {
		// Restarts from page 1 with an empty list so a refresh does not append onto earlier pages.
		page = 1;
		items.clear();
		adapter.setHasMore(true);
		adapter.setState(3);
		loadPage();
	}

	private void loadPage() {
		// The token is read from SessionManager on every request, so each page uses the current
		// session.
		new OrderApi.OrderLoadTask(activity).loadForUser(this, SessionManager.getToken(activity), page).execute();
	}

	/**
	 * Clears the session, tells the user, then rebuilds the view so it shows the logged-out
	 * prompt.
	 */
	private void signOut() {
		SessionManager.logout(activity);
		Toast.makeText(activity, R.string.account_signed_out_message, Toast.LENGTH_SHORT).show();
		// Re-attach this fragment so its view is rebuilt for the new login state
		getParentFragmentManager()
				.beginTransaction()
				.detach(this)
				.attach(this)
				.commit();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		setHasOptionsMenu(true);
		recyclerView = view.findViewById(R.id.orders_history_list);
		refreshLayout = view.findViewById(R.id.order_history_refresh);
		items = new ArrayList();
		adapter = new AccountAdapter(getContext(), items, this);
		adapter.setState(3);
		recyclerView.setAdapter(adapter);
		activity = getActivity();
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
		recyclerView.setLayoutManager(linearLayoutManager);
		recyclerView.setItemAnimator(new DefaultItemAnimator());

		// Logged in: load orders and show the header. Logged out: show the login message and
		// button instead, and request nothing.
		if (SessionManager.isLoggedIn(activity)) {
			resetAndLoad();
			showAccountHeader();
		} else {
			adapter.setMessage(getString(R.string.orders_login_title), getString(R.string.orders_login_copy));
			adapter.setPrimaryAction(getResources().getString(R.string.button_log_in), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(new Intent(activity, WooCommerceLoginActivity.class));
					// The flag is checked in onResume when the user comes back from the login
					// activity.
					loginRequested = true;
				}
			});
			adapter.setState(2);
		}

		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// With no session there is nothing to load, so only the spinner is stopped.
				if (SessionManager.isLoggedIn(activity)) {
					resetAndLoad();
				} else {
					refreshLayout.setRefreshing(false);
				}
			}
		});
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_order_history, container, false);
	}

	@Override
	public void onProductsLoaded(ArrayList list) {
		// A page that arrives after sign-out belongs to the old session, so it is dropped.
		if (!SessionManager.isLoggedIn(activity)) {
			return;
		}
		// Three cases: a non-empty page is appended; an empty page with nothing loaded yet shows a
		// no-orders message with explore and sign-out actions; an empty page after earlier pages
		// ends paging. E.g. page 1 returning 0 items gives the message, while page 3 returning 0
		// after 20 loaded items turns off hasMore.
		if (list.size() > 0) {
			items.addAll(list);
			adapter.setState(1);
		} else if (list.size() == 0 && items.size() == 0) {
			adapter.setMessage(String.format(getString(R.string.account_logged_in_as), SessionManager.getUsername(activity)), getString(R.string.account_logged_in_no_order));
			adapter.setPrimaryAction(getString(R.string.account_logged_in_explore), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Opens the product list with an empty data array under the category key.
					HolderActivity.startWithData(activity, ProductListFragment.class, IntentKeys.CATEGORY, new String[]{});
				}
			});
			adapter.setSecondaryAction(getString(R.string.account_sign_out), new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					signOut();
				}
			});

			adapter.setState(2);
		} else {
			adapter.setHasMore(false);
			adapter.setState(1);
		}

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
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.main, menu);
		MenuItem search = menu.findItem(R.id.action_search);
		search.setVisible(false);
		MenuHelper.setupMenu(menu, activity);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_cart) {
			HolderActivity.start(getActivity(), CartFragment.class);
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onResume() {
		super.onResume();

		if (loginRequested) {
			// Clearing the flag first means later resumes, including the one after this re-attach,
			// do not rebuild again.
			loginRequested = false;
			// Returning from the login screen: rebuild the view for the new login state
			getParentFragmentManager()
					.beginTransaction()
					.detach(this)
					.attach(this)
					.commit();
		}
	}
}
