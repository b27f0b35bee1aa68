// Stand-in for the AMap POI search: searches the stand-in place list (Places) by keyword, city and distance from a centre, synchronously.
package com.amap.api.services.poisearch;

import android.content.Context;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.Places;

import java.util.ArrayList;
import java.util.Comparator;

public class PoiSearch {

    private final Query query;
    private SearchBound bound;

    public PoiSearch(Context context, Query query) {
        this.query = query;
    }

    public SearchBound getBound() {
        return bound;
    }

    public void setBound(SearchBound bound) {
        this.bound = bound;
    }

    /**
     * The places that contain the keyword in their name or address, lie in the query city and,
     * with a bound, within its radius, nearest first. The list has no categories, so the category
     * is not used to filter. Without keyword, city or bound there is nothing to search by.
     */
    public PoiResult searchPOI() throws AMapException {
        String keyword = query.queryString.trim();
        if (keyword.isEmpty() && query.city.isEmpty() && bound == null) {
            throw new AMapException(AMapException.AMAP_CLIENT_INVALID_PARAMETER);
        }
        ArrayList<PoiItem> pois = new ArrayList<>();
        for (Places.Place place : Places.ALL) {
            if (!keyword.isEmpty() && !place.name.contains(keyword) && !place.address.contains(keyword)) continue;
            if (!query.city.isEmpty() && !Places.inCity(place, query.city)) continue;
            int distance = -1;
            if (bound != null) {
                double metres = Places.distance(bound.center, place.point);
                if (metres > bound.range) continue;
                distance = (int) Math.round(metres);
            }
            pois.add(new PoiItem(place.point, place.name, distance));
        }
        pois.sort(Comparator.comparingInt(PoiItem::getDistance));
        return new PoiResult(pois);
    }

    public static class Query {

        private final String queryString;
        private final String city;

        public Query(String queryString, String category, String city) {
            this.queryString = queryString;
            this.city = city;
        }
    }

    public static class SearchBound {

        private final LatLonPoint center;
        private final int range;

        public SearchBound(LatLonPoint center, int radiusInMeters) {
            this.center = center;
            this.range = radiusInMeters;
        }
    }
}
