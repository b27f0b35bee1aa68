// Stand-in for the AMap bus route result; the stand-in route search only answers drive routes, so none is ever made.
package com.amap.api.services.route;

public class BusRouteResult extends RouteResult {
}
