/*
 * Stand-in for the AMap SDK's BusRouteResult: the answer type of bus route searches. The app only
 * names it in RouteSearch.OnRouteSearchListener and never asks for such a route, so none is ever made.
 */
package com.amap.api.services.route;

public class BusRouteResult {

    private BusRouteResult() {
    }
}
