/*
 * Base for map layers: subclasses supply overlay options, and drawOverlays clears the previous
 * layer, adds each option to the map and keeps the returned overlays so clearOverlays and
 * zoomToFitMarkers can work on them. With a null map, drawOverlays, clearOverlays and
 * zoomToFitMarkers all return without doing anything.
 */
package com.zensalio.client.map;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;

/**
 * 百度地图的图层基类。
 */
public abstract class BaseOverlayManager implements BaiduMap.OnMarkerClickListener,
		BaiduMap.OnPolylineClickListener {
	/**
	 * 百度地图对象
	 */
	BaiduMap         map            = null;
	/**
	 * 要管理的覆盖物列表
	 */
	List<Overlay> overlays    = null;
	/**
	 * 用于设置覆盖物
	 */
	private List<OverlayOptions> overlayOptions = null;

	public BaseOverlayManager(BaiduMap map) {
		this.map = map;
		// The fields start null, so these checks always create fresh lists here.
		if (overlayOptions == null) {
			overlayOptions = new ArrayList<OverlayOptions>();
		}
		if (overlays == null) {
			overlays = new ArrayList<Overlay>();
		}
	}

	public abstract List<OverlayOptions> createOverlayOptions();

	/**
	 * 添加覆盖物
	 */
	public final void drawOverlays() {
		if (null == map) {
			return;
		}
		clearOverlays();
		// createOverlayOptions runs twice per draw, once for the null check and once for the items
		// that are added.
		if (createOverlayOptions() != null) {
			overlayOptions.addAll(createOverlayOptions());
		}
		for (OverlayOptions option : overlayOptions) {
			overlays.add(map.addOverlay(option));
		}
	}

	/**
	 * 清除覆盖物
	 */
	public final void clearOverlays() {
		if (null == map) {
			return;
		}
		for (Overlay overlay : overlays) {
			overlay.remove();
		}
		// Both lists are emptied so that the next draw starts only from newly created options.
		overlayOptions.clear();
		overlays.clear();
	}

	/**
	 * 缩放地图，使所有 Marker 都在合适的视野内。
	 */
	public void zoomToFitMarkers() {
		if (map==null || overlays.size() <= 0) {
			return;
		}
		LatLngBounds.Builder builder = new LatLngBounds.Builder();
		boolean hasMarker = false;
		for (Overlay overlay : overlays) {
			// 只按照 marker 做缩放。
			if (overlay instanceof Marker) {
				builder.include(((Marker) overlay).getPosition());
				hasMarker = true;
			}
		}
		// Without a marker the bounds would hold no points, so the map is left unchanged.
		if (hasMarker) {
			map.setMapStatus(MapStatusUpdateFactory.newLatLngBounds(builder.build()));
		}
	}

}
