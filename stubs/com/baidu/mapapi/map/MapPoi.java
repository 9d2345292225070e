// Stand-in for a Baidu map point of interest tapped on the base map (the stand-in map has none).
package com.baidu.mapapi.map;

public final class MapPoi {
}
