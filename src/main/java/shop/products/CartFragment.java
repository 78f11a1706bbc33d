/*
 * Shows the shopping cart as a list with a running tax-inclusive total, and starts checkout from
 * it. onViewCreated wires the views, gets the Cart through Cart.getInstance and registers this
 * fragment as its listener, so every cartChanged call re-runs updateTotal; onDestroyView removes
 * that listener. The checkout button runs a CheckoutTask over the cart items behind a loading
 * overlay. On success it opens CheckoutActivity and finishes the host activity; on failure it
 * hides the overlay and shows an error toast.
 */
package shop.products;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cart.Cart;
import cart.CartItem;
import cart.CheckoutTask;
import cart.PriceCalculator;
import cart.PriceFormatter;

import com.radiotown.fi.HolderActivity;
import com.radiotown.fi.R;
import com.radiotown.fi.providers.woocommerce.ui.CheckoutActivity;

import java.util.List;

import ui.CartAdapter;

public class CartFragment extends Fragment implements Cart.CartListener {
	private RecyclerView recyclerView;
	private CartAdapter adapter;
	private Cart cart;
	private Activity activity;
	private TextView totalText;
	private Button checkoutButton;
	private View rootView;
	private View loadingView;
	/**
	 * Last computed sum of tax-inclusive price times quantity over all cart items, rebuilt from
	 * zero on each updateTotal.
	 */
	private float total;

	/**
	 * Sets the empty-state view from the item count, then sums each item's tax-inclusive unit
	 * price times its quantity and shows the formatted sum.
	 */
	private void updateTotal() {
		if (cart.getItems().size() == 0) {
			rootView.findViewById(R.id.cartEmptyState).setVisibility(View.VISIBLE);
		} else {
			rootView.findViewById(R.id.cartEmptyState).setVisibility(View.GONE);
		}

		// Reset needed because total is a field: without it, each cartChanged call would add onto
		// the previous sum.
		total = 0.0f;
		for (CartItem item : cart.getItems()) {
			// If withTax returns 12.0 for an item with quantity 3, that item adds 36.0 to the
			// total.
			float price = PriceCalculator.withTax(item.getPrice(), item.getTaxRate());
			total += price * item.getQuantity();
		}
		totalText.setText(PriceFormatter.format(total));
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		rootView = view;
		activity = getActivity();

		if (activity instanceof HolderActivity) {
			HolderActivity holderActivity = (HolderActivity) activity;
			holderActivity.getSupportActionBar().setTitle(R.string.cart_title);
		}

		recyclerView = view.findViewById(R.id.cartList);
		totalText = view.findViewById(R.id.cartTotal);
		checkoutButton = view.findViewById(R.id.cartCheckout);
		loadingView = view.findViewById(R.id.cartLoadingOverlay);
		cart = Cart.getInstance(activity);
		// Registered here and removed in onDestroyView, so each created view has exactly one
		// registration.
		cart.addListener(this);

		adapter = new CartAdapter(activity, cart);
		recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
		recyclerView.setItemAnimator(new DefaultItemAnimator());
		recyclerView.setAdapter(adapter);

		// Renders the current cart once, since cartChanged only fires on later changes.
		updateTotal();

		checkoutButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty cart makes the click do nothing, so the overlay is never shown without
				// a task to hide it.
				if (cart.getItems().size() == 0) return;
				loadingView.setVisibility(View.VISIBLE);

				new CheckoutTask(activity, new CheckoutTask.CheckoutCallback() {
					@Override
					public void onSuccess(List items) {
						// Both callbacks post to the UI thread with runOnUiThread before touching
						// views or starting activities.
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								CheckoutActivity.start(activity, items);
								// On success the host activity finishes, so the overlay is never
								// hidden on this path.
								activity.finish();
							}
						});
					}

					@Override
					public void onFailure() {
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// Hiding the overlay on failure lets the user press checkout
								// again.
								loadingView.setVisibility(View.GONE);
								Toast.makeText(activity, R.string.checkout_error, Toast.LENGTH_LONG).show();
							}
						});
					}
				}).execute(cart.getItems());
			}
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_cart, container, false);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The cart outlives this screen, so it lets go of the screen and its views here.
		cart.removeListener(this);
	}

	@Override
	public void cartChanged() {
		updateTotal();
	}
}
