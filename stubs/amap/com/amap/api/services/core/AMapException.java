// Stand-in for the AMap search error, thrown when a search is asked without what it needs.
package com.amap.api.services.core;

public class AMapException extends Exception {

    public static final String AMAP_CLIENT_INVALID_PARAMETER = "无效的参数 - IllegalArgumentException";

    public AMapException(String message) {
        super(message);
    }
}
