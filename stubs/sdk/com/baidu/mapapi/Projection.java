// Stand-in for Baidu's map SDK (com.baidu.mapapi), which no registry serves: a Web Mercator projection of the MapView's
// centre and zoom, 256 pixels to the world at zoom 0.
package com.baidu.mapapi;

import android.graphics.Point;

public class Projection {
	private static final double EARTH_CIRCUMFERENCE = 40075016.686;

	private final MapView mapView;

	Projection(MapView mapView) {
		this.mapView = mapView;
	}

	public Point toPixels(GeoPoint point, Point out) {
		if (out == null) {
			out = new Point();
		}
		double scale = worldPixels();
		out.x = (int) Math.round((worldX(point) - worldX(mapView.center)) * scale + mapView.getWidth() / 2.0);
		out.y = (int) Math.round((worldY(point) - worldY(mapView.center)) * scale + mapView.getHeight() / 2.0);
		return out;
	}

	public GeoPoint fromPixels(int x, int y) {
		double scale = worldPixels();
		double wx = worldX(mapView.center) + (x - mapView.getWidth() / 2.0) / scale;
		double wy = worldY(mapView.center) + (y - mapView.getHeight() / 2.0) / scale;
		double lng = (wx - 0.5) * 360;
		double lat = Math.toDegrees(Math.atan(Math.sinh((0.5 - wy) * 2 * Math.PI)));
		return new GeoPoint((int) Math.round(lat * 1e6), (int) Math.round(lng * 1e6));
	}

	public float metersToEquatorPixels(float meters) {
		return (float) (meters / EARTH_CIRCUMFERENCE * worldPixels());
	}

	private double worldPixels() {
		return 256 * Math.pow(2, mapView.zoom);
	}

	private static double worldX(GeoPoint point) {
		return point.getLongitudeE6() / 1e6 / 360 + 0.5;
	}

	private static double worldY(GeoPoint point) {
		double lat = Math.toRadians(point.getLatitudeE6() / 1e6);
		return 0.5 - Math.log(Math.tan(Math.PI / 4 + lat / 2)) / (2 * Math.PI);
	}
}
