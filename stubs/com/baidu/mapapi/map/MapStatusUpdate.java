// Stand-in for the Baidu map status change: a new status or bounds to fit.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

public final class MapStatusUpdate {
    private final MapStatus status;
    private final LatLngBounds bounds;

    MapStatusUpdate(MapStatus status, LatLngBounds bounds) {
        this.status = status;
        this.bounds = bounds;
    }

    /** Unset parts (no target, no zoom) keep the current ones. */
    MapStatus apply(MapStatus current) {
        // Bounds only move the centre to their midpoint and keep the old zoom; the real update
        // also zooms so that the whole rectangle fits.
        if (bounds != null) {
            return new MapStatus(new LatLng((bounds.northeast.latitude + bounds.southwest.latitude) / 2,
                    (bounds.northeast.longitude + bounds.southwest.longitude) / 2), current.zoom);
        }
        return new MapStatus(status.target != null ? status.target : current.target,
                Float.isNaN(status.zoom) ? current.zoom : status.zoom);
    }
}
