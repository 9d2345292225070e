// Stand-in for a Baidu map polyline (named by the click listener only).
package com.baidu.mapapi.map;

public final class Polyline extends Overlay {
}
