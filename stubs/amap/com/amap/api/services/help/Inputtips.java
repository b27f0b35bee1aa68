// Stand-in for the AMap input tips: matches the keyword against the stand-in place list (Places), synchronously.
package com.amap.api.services.help;

import android.content.Context;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.Places;

import java.util.ArrayList;
import java.util.List;

public class Inputtips {

    private final InputtipsQuery query;

    public Inputtips(Context context, InputtipsQuery query) {
        this.query = query;
    }

    /**
     * The places whose name or address contains the keyword, only those in the query city when the
     * query is city-limited (an empty city limits nothing); an empty list when none match.
     */
    public List<Tip> requestInputtips() throws AMapException {
        String keyword = query.getKeyword().trim();
        if (keyword.isEmpty()) {
            throw new AMapException(AMapException.AMAP_CLIENT_INVALID_PARAMETER);
        }
        String city = query.getCity();
        List<Tip> tips = new ArrayList<>();
        for (Places.Place place : Places.ALL) {
            if (!place.name.contains(keyword) && !place.address.contains(keyword)) continue;
            if (query.getCityLimit() && !city.isEmpty() && !Places.inCity(place, city)) continue;
            Tip tip = new Tip();
            tip.setName(place.name);
            tip.setAddress(place.address);
            tip.setPostion(place.point);
            tips.add(tip);
        }
        return tips;
    }
}
