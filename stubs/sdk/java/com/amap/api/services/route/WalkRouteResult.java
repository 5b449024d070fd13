/*
 * Stand-in for the AMap SDK's WalkRouteResult: the answer type of walk route searches. The app only
 * names it in RouteSearch.OnRouteSearchListener and never asks for such a route, so none is ever made.
 */
package com.amap.api.services.route;

public class WalkRouteResult {

    private WalkRouteResult() {
    }
}
