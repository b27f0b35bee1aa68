// Stand-in for the AMap camera update: a new target, a new zoom, or bounds to fit, applied to the kept camera position.
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

public final class CameraUpdate {

    private static final float MIN_ZOOM = 3f;
    private static final float MAX_ZOOM = 19f;
    private static final double TILE_SIZE = 256;

    private final LatLng target;
    private final Float zoom;
    private final LatLngBounds bounds;
    private final int paddingLeft, paddingRight, paddingTop, paddingBottom;

    CameraUpdate(LatLng target, Float zoom, LatLngBounds bounds, int left, int right, int top, int bottom) {
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
        paddingLeft = left;
        paddingRight = right;
        paddingTop = top;
        paddingBottom = bottom;
    }

    /**
     * Bounds centre the camera on them and pick the largest zoom at which they fit in the view less
     * the padding (Web Mercator, 256 px tiles); before the view has a size the zoom is kept.
     */
    CameraPosition apply(CameraPosition current, int viewWidth, int viewHeight) {
        if (bounds == null) {
            return new CameraPosition(target != null ? target : current.target, zoom != null ? zoom : current.zoom);
        }
        LatLng centre = new LatLng((bounds.southwest.latitude + bounds.northeast.latitude) / 2,
                (bounds.southwest.longitude + bounds.northeast.longitude) / 2);
        int width = viewWidth - paddingLeft - paddingRight;
        int height = viewHeight - paddingTop - paddingBottom;
        if (width <= 0 || height <= 0) {
            return new CameraPosition(centre, current.zoom);
        }
        double lonFraction = (bounds.northeast.longitude - bounds.southwest.longitude) / 360;
        double latFraction = (mercatorY(bounds.northeast.latitude) - mercatorY(bounds.southwest.latitude)) / (2 * Math.PI);
        double fit = MAX_ZOOM;
        if (lonFraction > 0) fit = Math.min(fit, log2(width / (TILE_SIZE * lonFraction)));
        if (latFraction > 0) fit = Math.min(fit, log2(height / (TILE_SIZE * latFraction)));
        return new CameraPosition(centre, (float) Math.max(MIN_ZOOM, fit));
    }

    private static double mercatorY(double latitude) {
        return Math.log(Math.tan(Math.PI / 4 + Math.toRadians(latitude) / 2));
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2);
    }
}
