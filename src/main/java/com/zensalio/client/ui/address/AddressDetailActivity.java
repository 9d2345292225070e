/*
 * Edits or creates one delivery address. onCreate reads the intent extras and fills the form. In
 * modify mode the data comes from the passed Address; in create mode it comes from the last cached
 * location and the stored mobile number. It then builds a horizontal owner-type picker. The
 * business field opens MapLocationActivity with request code 1, and the returned pick replaces
 * latLng and the business text. The complete button validates the four text fields and sends
 * either an add or an update call; delete sends a delete call. On success the activity finishes
 * with RESULT_OK. Add and update attach the server's Address under extra_address, while delete
 * attaches no data, which is how the list screen tells a deletion from an edit.
 */
package com.zensalio.client.ui.address;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.zensalio.client.MyApplication;
import com.zensalio.client.R;
import android.support.v7.widget.DividerItemDecoration;
import com.zensalio.client.adapter.OwnerTypeRecyclerAdapter;
import com.zensalio.client.base.AnalyticsActivity;
import com.zensalio.client.cache.AddressManager;
import com.zensalio.client.http.BaseResponse;
import com.zensalio.client.http.RetrofitUtils;
import com.zensalio.client.http.entities.Address;
import com.zensalio.client.http.entities.EmptyResponse;
import com.zensalio.client.http.interfaces.AddressService;
import com.zensalio.client.model.OwnerType;
import com.zensalio.client.Constants;
import com.zensalio.client.common.ErrorMessages;
import com.zensalio.client.common.PreferenceUtils;
import com.zensalio.client.common.UserSession;
import com.galdarel.zkyutils.util.StringUtils;

import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public class AddressDetailActivity extends AnalyticsActivity implements View.OnClickListener {

    RecyclerView recyclerView;
    TextView mobileView;
    private TextView businessView;
    private TextView detailView;
    private TextView nameView;
    /**
     * True when the caller passed extra_is_modify. It decides which defaults fill the form,
     * whether delete is visible, whether complete updates or adds, and whether the picker is
     * preselected.
     */
    private boolean isModify;
    /**
     * Set only in modify mode. updateAddress and deleteAddress read its id, gender and street, so
     * they depend on isModify being true.
     */
    private Address address;
    private OwnerTypeRecyclerAdapter ownerTypeAdapter;
    /**
     * Coordinates sent with add and update. They come from the edited address, the last cached fix
     * or a map pick, whichever was set most recently.
     */
    private LatLng latLng;

    // 返回 true 表示输入有误
    private boolean validateInput(String business, String detail, String name, String mobile) {
        // Checks run in form order and stop at the first failure, so only one snackbar appears,
        // anchored to the failing field. For example, a blank detail together with a blank name
        // reports only detail.
        if (StringUtils.isBlank(business)) {
            MyApplication.getInstance().showSnackbar(businessView, "配送地址不能为空");
            return true;
        }
        if (StringUtils.isBlank(detail)) {
            MyApplication.getInstance().showSnackbar(detailView, "详细地址不能为空");
            return true;
        }
        if (StringUtils.isBlank(name)) {
            MyApplication.getInstance().showSnackbar(nameView, "姓名不能为空");
            return true;
        }
        // Mobile is checked for phone format rather than blankness, so an empty mobile also fails
        // at this step.
        if (!StringUtils.isPhoneNumber(mobile)) {
            MyApplication.getInstance().showSnackbar(mobileView, "手机格式不正确");
            return true;
        }
        return false;
    }

    private void loadExtras() {
        isModify = getIntent().getBooleanExtra("extra_is_modify", false);
        if (isModify) {
            // In create mode the extra is not read and address stays unset.
            address = (Address) getIntent().getSerializableExtra("extra_address");
        }
    }

    private void initViews() {
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        businessView = (TextView) findViewById(R.id.tv_business);
        detailView = (TextView) findViewById(R.id.tv_detail);
        nameView = (TextView) findViewById(R.id.tv_name);
        mobileView = (TextView) findViewById(R.id.tv_mobile);
        findViewById(R.id.tv_cancel).setOnClickListener(this);
        findViewById(R.id.tv_delete).setOnClickListener(this);
        findViewById(R.id.tv_complete).setOnClickListener(this);
        businessView.setOnClickListener(this);

        if (isModify) {
            businessView.setText(address.getBusiness());
            detailView.setText(address.getDetail());
            nameView.setText(address.getConsignee());
            mobileView.setText(address.getMobile());
            // Seeds latLng from the stored coordinates, so an update without a new map pick
            // resends the original position.
            latLng = new LatLng(address.getLatitude(),address.getLongitude());
        } else {
            // Create mode prefills business text and coordinates from AddressManager's last fix
            // when one exists. The mobile comes from preferences, which default to an empty string
            // when nothing is stored.
            BDLocation bdLocation = AddressManager.getInstance(getApplicationContext()).getLastLocation();
            if (bdLocation != null) {
                businessView.setText(bdLocation.getAddrStr());
                latLng = new LatLng(bdLocation.getLatitude(),bdLocation.getLongitude());
            }
            String mobile = PreferenceUtils.getInstance(getApplicationContext()).getString(Constants.KEY_MOBILE, "");
            mobileView.setText(mobile);
        }
        // INVISIBLE rather than GONE keeps the delete button's space in the layout while hiding
        // it, and an invisible view does not receive clicks.
        findViewById(R.id.tv_delete).setVisibility(isModify ? View.VISIBLE : View.INVISIBLE);
    }


    private void initRecyclerView() {
        recyclerView.setHasFixedSize(true);
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.HORIZONTAL));
        ownerTypeAdapter = new OwnerTypeRecyclerAdapter(getApplicationContext());
        if (isModify) {
            // Maps the address's stored owner-type flag back to an OwnerType so the picker starts
            // on it.
            ownerTypeAdapter.setSelectedType(OwnerType.getOwnerTypeByFlag(address.getOwner_type()));
        }
        ownerTypeAdapter.setOnItemClickLitener(new OwnerTypeRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                recyclerView.smoothScrollToPosition(position);
            }
        });
        recyclerView.setAdapter(ownerTypeAdapter);
        if (isModify) {
            // The selected type's ordinal is used as the adapter position, so picker items follow
            // OwnerType declaration order. The scroll comes after setAdapter so there are items to
            // scroll to.
            recyclerView.smoothScrollToPosition(ownerTypeAdapter.getSelectedType().ordinal());
        }
    }

    private void deleteAddress() {
        // Sends the session token and the address id. The callback finishes the activity only when
        // both the HTTP response and the body report success.
        RetrofitUtils.getRetrofit().create(AddressService.class)
                .deleteAddress(UserSession.getToken(getApplicationContext()), address.getId())
                .enqueue(new Callback<BaseResponse<EmptyResponse>>() {
                    @Override
                    public void onFailure(Throwable t) {
                        MyApplication.getInstance().showSnackbar(mobileView, ErrorMessages.getErrorMessage(t));
                    }

                    @Override
                    public void onResponse(Response<BaseResponse<EmptyResponse>> response, Retrofit retrofit) {
                        if (response.isSuccess() && response.body().isSuccess()) {
                            // RESULT_OK with no data intent is what the list screen reads as a
                            // deletion.
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            // If HTTP succeeded but the body reports failure, the body's error
                            // text is shown. If HTTP itself failed, the HTTP status message is
                            // shown.
                            MyApplication.getInstance().showSnackbar(mobileView, response.isSuccess() ? response.body().getError() : response.message());
                        }
                    }
                });
    }

    private void updateAddress() {
        final String business = businessView.getText().toString();
        String detail = detailView.getText().toString();
        final String name = nameView.getText().toString();
        String mobile = mobileView.getText().toString();
        if (validateInput(business, detail, name, mobile)) {
            return;
        }
        // The local address object is updated before the request, but the result returned to the
        // caller is the server's Address from the response, not this object.
        address.setBusiness(business);
        address.setDetail(detail);
        address.setConsignee(name);
        address.setMobile(mobile);
        // Gender and street are resent unchanged from the original address, while latLng may have
        // been replaced by a map pick. Coordinates are passed in longitude, latitude order.
        RetrofitUtils.getRetrofit().create(AddressService.class)
                .updateAddress(UserSession.getToken(getApplicationContext()),
                        address.getId(),//id
                        ownerTypeAdapter.getSelectedType().getFlag(),//owner type
                        address.getGender(),//gender
                        name,//consignee
                        mobile,//mobile
                        address.getStreet(),
                        business,//business
                        detail,
                        latLng.longitude,//lng
                        latLng.latitude)//lat
                .enqueue(new Callback<BaseResponse<Address>>() {
                    @Override
                    public void onFailure(Throwable t) {
                        MyApplication.getInstance().showSnackbar(mobileView, ErrorMessages.getErrorMessage(t));
                    }

                    @Override
                    public void onResponse(Response<BaseResponse<Address>> response, Retrofit retrofit) {
                        if (response.isSuccess() && response.body().isSuccess()) {
                            Intent data = new Intent();
                            // The server's saved Address goes back under extra_address so the list
                            // can replace the edited row.
                            data.putExtra("extra_address", response.body().getResponseParams());
                            setResult(RESULT_OK, data);
                            finish();
                        } else {
                            MyApplication.getInstance().showSnackbar(mobileView, response.isSuccess() ? response.body().getError() : response.message());
                        }
                    }
                });
    }

    private void addAddress() {
        final String business = businessView.getText().toString();
        String detail = detailView.getText().toString();
        final String name = nameView.getText().toString();
        String mobile = mobileView.getText().toString();
        if (validateInput(business, detail, name, mobile)) {
            return;
        }
        // Unlike update, gender is fixed at 1 and street is sent empty, as the form has no fields
        // for either.
        RetrofitUtils.getRetrofit().create(AddressService.class)
                .addAddress(
                        UserSession.getToken(getApplicationContext()),
                        ownerTypeAdapter.getSelectedType().getFlag(),//拥有者类型
                        1,//性别
                        name,//姓名
                        mobile,//手机号
                        "",//街道
                        business,//商区
                        detail,
                        latLng.longitude,//经度
                        latLng.latitude)//纬度
                .enqueue(new Callback<BaseResponse<Address>>() {
                    @Override
                    public void onFailure(Throwable t) {
                        MyApplication.getInstance().showSnackbar(mobileView, ErrorMessages.getErrorMessage(t));
                    }

                    @Override
                    public void onResponse(Response<BaseResponse<Address>> response, Retrofit retrofit) {
                        if (response.isSuccess() && response.body().isSuccess()) {
                            Intent data = new Intent();
                            // The created Address returned by the server goes back to the list,
                            // which selects it and inserts it at the top.
                            data.putExtra("extra_address", response.body().getResponseParams());
                            setResult(RESULT_OK, data);
                            finish();
                        } else {
                            MyApplication.getInstance().showSnackbar(mobileView, response.isSuccess() ? response.body().getError() : response.message());
                        }
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // Request code 1 is the map picker started from the business field.
            if (requestCode == 1) {
                PoiInfo poiInfo = data.getParcelableExtra("extra_poiInfo");
                latLng = poiInfo.location;
                businessView.setText(poiInfo.address);
                // Clears the detail text so a detail typed for the old location is not kept with
                // the new one.
                detailView.setText("");
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_business:
                startActivityForResult(new Intent(getApplicationContext(), MapLocationActivity.class), 1);
                break;
            case R.id.tv_cancel:
                finish();
                break;
            case R.id.tv_delete:
                deleteAddress();
                break;
            case R.id.tv_complete:
                // Complete dispatches on isModify. Delete is reachable only in modify mode because
                // its button is invisible otherwise.
                if (isModify) {
                    updateAddress();
                } else {
                    addAddress();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_detail);
        // Order matters here. loadExtras sets isModify and address, which initViews and
        // initRecyclerView both read, and initViews finds recyclerView before initRecyclerView
        // configures it.
        loadExtras();
        initViews();
        initRecyclerView();
    }
}
