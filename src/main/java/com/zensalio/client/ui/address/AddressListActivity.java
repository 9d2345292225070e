/*
 * Shows the user's saved addresses and lets the user pick the selected one, add a new one or edit
 * an existing one. Addresses come from AddressManager's cache; when the cache is null or empty, a
 * request is made instead, and its reply arrives through the AddressListener callbacks. Tapping a
 * row stores it as AddressManager's selected address. The edit button opens AddressDetailActivity
 * with request code 2 and records editPosition, and the create button opens it with request code
 * 1. Results from those screens patch the adapter's list in place: a new address is inserted at
 * the top, and an edited row is replaced or removed at editPosition. Back and the back key both
 * finish with RESULT_OK and a slide-down transition.
 */
package com.zensalio.client.ui.address;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.baidu.mapapi.model.LatLng;
import com.zensalio.client.MyApplication;
import com.zensalio.client.R;
import com.zensalio.client.adapter.AddressListAdapter;
import com.zensalio.client.base.AnalyticsActivity;
import com.zensalio.client.cache.AddressListener;
import com.zensalio.client.cache.AddressManager;
import com.zensalio.client.http.entities.Address;

import java.io.Serializable;
import java.util.List;

public class AddressListActivity extends AnalyticsActivity implements View.OnClickListener, AddressListener {

    AddressListAdapter addressAdapter;
    private ListView listView;
    /**
     * Row being edited. It is read back when request code 2 returns, so the list must not change
     * in between; it is kept in the saved instance state across recreation.
     */
    int editPosition;

    private void initViews() {
        addressAdapter = new AddressListAdapter(getApplicationContext());
        listView = (ListView) findViewById(R.id.list_view);
        findViewById(R.id.tv_create_address).setOnClickListener(this);
        findViewById(R.id.tv_back).setOnClickListener(this);
        addressAdapter.setOnEditClickListener(new AddressListAdapter.OnEditClickListener() {
            @Override
            public void onEditClick(int position) {
                Intent intent = new Intent(getApplicationContext(), AddressDetailActivity.class);
                intent.putExtra("extra_is_modify", true);
                // The Address is cast to Serializable because the detail screen reads it back with
                // getSerializableExtra.
                intent.putExtra("extra_address", (Serializable) addressAdapter.getItem(position));
                startActivityForResult(intent, 2);
                editPosition = position;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AddressManager.getInstance(getApplicationContext()).setSelectedAddress(addressAdapter.getItem(position));
                addressAdapter.notifyDataSetChanged();
            }
        });
        listView.setAdapter(addressAdapter);
    }

    private void loadAddresses() {
        List<Address> addresses = AddressManager.getInstance(getApplicationContext()).getAddresses();
        // With a null or empty cache, the list fills later in onAddressesLoaded, or an error
        // reaches onAddressError.
        if (addresses == null || addresses.isEmpty()) {
            AddressManager.getInstance(getApplicationContext()).requestAddresses();
        } else {
            addressAdapter.setData(addresses);
        }
    }

    private void closeActivity() {
        finish();
        // The transition is overridden right after finish so the close uses the bottom push
        // animations.
        overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_list);
        // Registered before loadAddresses so a reply to requestAddresses is not missed. It is
        // paired with remove in onDestroy.
        AddressManager.getInstance(getApplicationContext()).add((AddressListener) this);
        if (savedInstanceState != null) editPosition = savedInstanceState.getInt("editPosition");
        initViews();
        loadAddresses();
    }

    @Override
    protected void onDestroy() {
        AddressManager.getInstance(getApplicationContext()).remove(this);
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("editPosition", editPosition);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    Address address = (Address) data.getSerializableExtra("extra_address");
                    AddressManager.getInstance(getApplicationContext()).setSelectedAddress(address);
                    // A newly created address becomes selected at once and is inserted at index 0.
                    addressAdapter.addData(0, address);
                    break;
                case 2:
                    // RESULT_OK without data means the detail screen deleted the address.
                    if (data == null) {
                        // The ids are compared before the row is removed, because after removal
                        // editPosition refers to a different address or none.
                        boolean needSetDefault = addressAdapter.getItem(editPosition).getId() == AddressManager.getInstance(getApplicationContext()).getSelectedAddressId();
                        addressAdapter.getData().remove(editPosition);
                        // If the deleted row was selected, the first remaining row becomes
                        // selected, and if none remain the selection is cleared. For example,
                        // deleting the selected row 1 of 3 selects the new row 0.
                        if (needSetDefault && addressAdapter.getCount() > 0) {
                            AddressManager.getInstance(getApplicationContext()).setSelectedAddress(addressAdapter.getItem(0));
                        } else if (addressAdapter.getCount() == 0) {
                            AddressManager.getInstance(getApplicationContext()).setSelectedAddress(null);
                        }
                        addressAdapter.notifyDataSetChanged();
                    } else {
                        Address editedAddress = (Address) data.getSerializableExtra("extra_address");
                        // Replaces the row with the server's copy of the edited address.
                        addressAdapter.getData().set(editPosition, editedAddress);
                        addressAdapter.notifyDataSetChanged();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_create_address:
                startActivityForResult(new Intent(getApplicationContext(), AddressDetailActivity.class), 1);
                break;
            case R.id.tv_back:
                // RESULT_OK is returned on every exit, whether or not anything changed.
                setResult(RESULT_OK);
                closeActivity();
                break;
        }
    }

    /**
     * Location callbacks from AddressManager are ignored on this screen.
     */
    @Override
    public void onLocationChanged(LatLng latlng) {

    }

    @Override
    public void onLocationError(String errorMsg) {

    }

    @Override
    public void onAddressError(String errorMsg) {
        MyApplication.getInstance().showSnackbar(listView, errorMsg);
    }

    @Override
    public void onAddressesLoaded(List<Address> addresses) {
        // Replaces the adapter's data with the addresses delivered after requestAddresses.
        addressAdapter.setData(addresses);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first key-down counts, so holding back does not close repeatedly. Returning
        // true stops the default back handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && (event.getRepeatCount() == 0)) {
            setResult(RESULT_OK);
            closeActivity();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
