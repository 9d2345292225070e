/*
 * Lets the user pick a place on a Baidu map and returns it to the caller. On start it
 * reverse-geocodes the last known location, and map taps do the same; each successful result
 * becomes selectedPoi, is drawn with a marker and an info window, and heads the list ahead of
 * nearby places. Typing a keyword hides the map and runs a nearby search around selectedPoi.
 * Tapping a list row returns that PoiInfo under extra_poiInfo with RESULT_OK. The geocoder and the
 * search are asynchronous, so list content always comes from their listener callbacks.
 */
package com.zensalio.client.ui.address;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiNearbySearchOption;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.zensalio.client.MyApplication;
import com.zensalio.client.R;
import com.zensalio.client.adapter.base.ModelListAdapter;
import com.zensalio.client.base.AnalyticsActivity;
import com.zensalio.client.cache.AddressManager;
import com.galdarel.zkyutils.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class MapLocationActivity extends AnalyticsActivity implements TextWatcher, View.OnClickListener, OnGetGeoCoderResultListener, OnGetPoiSearchResultListener {
    private EditText keywordEdit;
    private MapView mapView;
    private BaiduMap baiduMap;
    ListView listView;
    ModelListAdapter<PoiInfo> poiAdapter;
    private GeoCoder geoCoder;
    private BitmapDescriptor locationIcon;
    private Marker centerMarker;
    /**
     * True only until the first showLocation call, so the zoom to level 16 is applied once and
     * later moves keep the user's zoom.
     */
    private boolean needsZoom;
    private InfoWindow infoWindow;
    private PoiSearch poiSearch;
    /**
     * Set only by a successful reverse geocode; it centres keyword searches and is put at the head
     * of search results.
     */
    private PoiInfo selectedPoi;

    /**
     * Searches within 1000 m of selectedPoi, or of a fixed coordinate before any geocode succeeds,
     * and asks only for page 0 with capacity results; the results arrive in onGetPoiResult.
     */
    private void searchPoi(int capacity, String keyword) {
        PoiNearbySearchOption searchOption = new PoiNearbySearchOption();
        if (selectedPoi != null) {
            searchOption.location(selectedPoi.location);
        } else {
            // fallback search centre when no position has been resolved yet
            searchOption.location(new LatLng(39.914714, 116.404269));
        }
        searchOption.keyword(keyword);
        searchOption.radius(1000);
        searchOption.pageNum(0);
        searchOption.pageCapacity(capacity);
        poiSearch.searchNearby(searchOption);
    }

    private void showLocation(LatLng location) {
        MapStatus.Builder statusBuilder = new MapStatus.Builder();
        statusBuilder.target(location);
        if (needsZoom) {
            statusBuilder.zoom(16);
        }
        needsZoom = false;
        MapStatusUpdate statusUpdate = MapStatusUpdateFactory.newMapStatus(statusBuilder.build());
        baiduMap.animateMapStatus(statusUpdate);
        // Anchor 0.5, 0.5 centres the icon on the point; the marker is created on the first call
        // and only moved afterwards, so a single marker is kept on the map.
        MarkerOptions markerOptions = new MarkerOptions().position(location).icon(locationIcon).zIndex(9).draggable(false).anchor(0.5f, 0.5f);
        if (centerMarker == null) {
            centerMarker = (Marker) baiduMap.addOverlay(markerOptions);
        } else {
            centerMarker.setPosition(location);
        }
    }

    private void showInfoWindow(PoiInfo poi) {
        // The view is never attached to the screen: BitmapDescriptorFactory.fromView renders it to
        // a bitmap, and -30 is the window's vertical pixel offset from the point.
        MapInfoWindow mapInfoWindow = new MapInfoWindow(getApplicationContext());
        mapInfoWindow.setAddress(poi.address);
        infoWindow = new InfoWindow(BitmapDescriptorFactory.fromView(mapInfoWindow), poi.location, -30, null);
        baiduMap.showInfoWindow(infoWindow);
    }


    private void reverseGeocode(LatLng location) {
        // Asynchronous: the answer arrives in onGetReverseGeoCodeResult, which updates the list,
        // the marker and selectedPoi.
        geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(location));
    }

    private void locateCurrent() {
        AddressManager addressManager = AddressManager.getInstance(getApplicationContext());
        // A null last location leaves the map unmoved and the list empty until the user taps the
        // map or types.
        BDLocation location = addressManager.getLastLocation();
        if (location != null) {
            LatLng position = new LatLng(location.getLatitude(), location.getLongitude());
            reverseGeocode(position);
            showLocation(position);
        }
    }


    /**
     * Must run before locateCurrent, since showLocation and the result callbacks use baiduMap,
     * listView and poiAdapter, which are set here.
     */
    private void initViews() {
        keywordEdit = (EditText) findViewById(R.id.et_keyword);
        mapView = (MapView) findViewById(R.id.bmapView);
        baiduMap = mapView.getMap();
        mapView.showScaleControl(false);
        mapView.showZoomControls(false);
        UiSettings uiSettings = baiduMap.getUiSettings();
        // Rotation, tilt and the compass are turned off so the map stays flat and north-up.
        uiSettings.setRotateGesturesEnabled(false);
        uiSettings.setOverlookingGesturesEnabled(false);
        uiSettings.setCompassEnabled(false);
        listView = (ListView) findViewById(R.id.list_view);
        findViewById(R.id.tv_back).setOnClickListener(this);
        poiAdapter = new ModelListAdapter<PoiInfo>(getApplicationContext());
        listView.setAdapter(poiAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Moves the check to the tapped row before the activity returns it.
                listView.setItemChecked(position, true);
                Intent intent = new Intent();
                // The cast relies on PoiInfo being Parcelable; callers read it back under the key
                // extra_poiInfo.
                intent.putExtra("extra_poiInfo", (Parcelable) poiAdapter.getItem(position));
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        locationIcon = BitmapDescriptorFactory.fromResource(R.mipmap.ic_map_current_location);
        baiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                reverseGeocode(latLng);
            }

            @Override
            public boolean onMapPoiClick(MapPoi mapPoi) {
                // POI taps do not reverse-geocode; only onMapClick does.
                return false;
            }
        });
        keywordEdit.addTextChangedListener(this);
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_back:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_location);
        // Set before locateCurrent so the first camera move also zooms in.
        needsZoom = true;
        initViews();
        geoCoder = GeoCoder.newInstance();
        geoCoder.setOnGetGeoCodeResultListener(this);
        poiSearch = PoiSearch.newInstance();
        poiSearch.setOnGetPoiSearchResultListener(this);
        // Runs last, after the geocoder and the search exist and their listeners are set, since it
        // may start a reverse geocode.
        locateCurrent();
    }

    @Override
    protected void onDestroy() {
        // Releases the marker bitmap, the map view and both search objects; mapView also receives
        // onPause and onResume so it follows the activity lifecycle.
        locationIcon.recycle();
        mapView.onDestroy();
        geoCoder.destroy();
        poiSearch.destroy();
        super.onDestroy();
    }

    @Override
    public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {

    }

    @Override
    public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {

    }

    @Override
    public void onGetPoiResult(PoiResult poiResult) {
        // A null or NOT_FOUND result lists only selectedPoi, if any. NO_ERROR puts selectedPoi, if
        // any, in front of the hits. Any other error keeps the current list and shows a snackbar.
        if (poiResult != null && poiResult.error != SearchResult.ERRORNO.RESULT_NOT_FOUND) {
            if (poiResult.error == SearchResult.ERRORNO.NO_ERROR) {
                List<PoiInfo> poiList = poiResult.getAllPoi();
                // Index 0 is the selected position once one is resolved, which is why row 0 is
                // pre-checked.
                if (selectedPoi != null) poiList.add(0, selectedPoi);
                poiAdapter.setData(poiList);
                // Row 0 is checked even when hits come without selectedPoi, so the first hit then
                // shows as selected.
                listView.setItemChecked(0, true);
            } else {
                MyApplication.getInstance().showSnackbar(keywordEdit, "没有查找到任何信息");
            }
        } else {
            // Replaces any earlier hits; with selectedPoi null this leaves an empty list.
            List<PoiInfo> dataList = new ArrayList<>();
            if (selectedPoi != null) dataList.add(selectedPoi);
            poiAdapter.setData(dataList);
            listView.setItemChecked(0, true);
        }
    }

    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
        if (reverseGeoCodeResult != null && reverseGeoCodeResult.error == SearchResult.ERRORNO.NO_ERROR) {
            List<PoiInfo> poiList = reverseGeoCodeResult.getPoiList();
            // The geocoded point itself becomes a synthetic PoiInfo with a fixed name, placed
            // ahead of the nearby POIs the geocoder returns.
            PoiInfo currentPlace = new PoiInfo();
            currentPlace.address = reverseGeoCodeResult.getAddress();
            currentPlace.location = reverseGeoCodeResult.getLocation();
            currentPlace.name = "当前位置";
            poiList.add(0, currentPlace);
            poiAdapter.setData(poiList);
            listView.setItemChecked(0, true);
            // Later keyword searches now centre on this point.
            selectedPoi = currentPlace;
            showLocation(currentPlace.location);
            showInfoWindow(currentPlace);
        } else {
            // On failure the list, the marker and selectedPoi keep their previous values.
            MyApplication.getInstance().showSnackbar(keywordEdit, "未搜索到任何信息");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Detached while handling and re-attached at the end, so a text change raised meanwhile
        // does not call back into this method.
        keywordEdit.removeTextChangedListener(this);
        String keyword = s.toString();
        // Blank input brings the map back but leaves the last list in place; any other text runs a
        // 15-result search on every change.
        if (StringUtils.isBlank(keyword)) {
            mapView.setVisibility(View.VISIBLE);
        } else {
            mapView.setVisibility(View.GONE);
            searchPoi(15, keyword);
        }
        keywordEdit.addTextChangedListener(this);
    }
}
