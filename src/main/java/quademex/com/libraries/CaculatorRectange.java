package quademex.com.libraries;

import android.graphics.PointF;

/**
 * Distances on the earth between points whose x is the latitude and y the longitude, in metres.
 */
public class CaculatorRectange {
	private static final double EARTH_RADIUS = 6371000;

	public static double getDistanceBetweenTwoPoints(PointF p1, PointF p2) {
		double lat1 = Math.toRadians(p1.x);
		double lat2 = Math.toRadians(p2.x);
		double dLat = lat2 - lat1;
		double dLng = Math.toRadians(p2.y - p1.y);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		// This is the haversine formula. min(1, …) keeps asin in range when rounding lifts the
		// root just above 1. Points one degree of latitude apart come out at about 111195 m.
		return 2 * EARTH_RADIUS * Math.asin(Math.min(1, Math.sqrt(a)));
	}

	public static boolean pointIsInCircle(PointF point, PointF center, float radius) {
		// Inclusive, so a point exactly radius metres away counts as inside.
		return getDistanceBetweenTwoPoints(point, center) <= radius;
	}
}
