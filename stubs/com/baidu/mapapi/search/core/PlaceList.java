// Stand-in data for Baidu search and geocoding: the places of places.txt (name|lat|lng|address), nearest first.
package com.baidu.mapapi.search.core;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class PlaceList {
    private static List<String[]> places;

    private PlaceList() {
    }

    /** Places within radius metres of the point whose name or address holds the keyword (null: any). */
    public static List<PoiInfo> near(LatLng point, int radius, String keyword) {
        List<PoiInfo> found = new ArrayList<>();
        for (String[] p : load()) {
            LatLng at = new LatLng(Double.parseDouble(p[1]), Double.parseDouble(p[2]));
            if (distance(point, at) <= radius && (keyword == null || p[0].contains(keyword) || p[3].contains(keyword))) {
                PoiInfo poi = new PoiInfo();
                poi.name = p[0];
                poi.location = at;
                poi.address = p[3];
                found.add(poi);
            }
        }
        found.sort(Comparator.comparingDouble(poi -> distance(point, poi.location)));
        return found;
    }

    public static double distance(LatLng a, LatLng b) {
        double dy = (a.latitude - b.latitude) * 110540;
        double dx = (a.longitude - b.longitude) * 111320 * Math.cos(Math.toRadians((a.latitude + b.latitude) / 2));
        return Math.sqrt(dx * dx + dy * dy);
    }

    /** Results reach listeners later, on the main thread, as the SDK's do. */
    public static void deliver(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    private static synchronized List<String[]> load() {
        if (places == null) {
            places = new ArrayList<>();
            try (BufferedReader in = new BufferedReader(new InputStreamReader(
                    PlaceList.class.getResourceAsStream("places.txt"), "UTF-8"))) {
                for (String line; (line = in.readLine()) != null; ) {
                    if (line.contains("|")) places.add(line.split("\\|"));
                }
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return Collections.unmodifiableList(places);
    }
}
