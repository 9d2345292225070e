/*
 * Opens a brand's restaurant page when an item in the brand grid is tapped. The tapped position
 * indexes the fragment's brands list, and the new BrandRestaurantFragment is shown only when the
 * host activity is MainActivity.
 */
package com.zensalio.client.ui.menu;

import android.view.View;
import android.widget.AdapterView;

import com.zensalio.client.ui.MainActivity;

class BrandItemClickListener implements AdapterView.OnItemClickListener {
    final BrandStadiumFragment fragment;
    BrandItemClickListener(BrandStadiumFragment fragment) {
        this.fragment = fragment;
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (fragment.getActivity() instanceof MainActivity) {
            ((MainActivity)fragment.getActivity()).showFragment(new BrandRestaurantFragment().withBrand(fragment, fragment.brands.get(position)));
        }
    }
}
