/*
 * Stand-in for the AMap SDK's RideRouteResult: the answer type of ride route searches. The app only
 * names it in RouteSearch.OnRouteSearchListener and never asks for such a route, so none is ever made.
 */
package com.amap.api.services.route;

public class RideRouteResult {

    private RideRouteResult() {
    }
}
