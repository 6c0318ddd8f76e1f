package com.baidu.mapapi.search.route;

/**
 * Stands in for the Baidu search SDK's PlanNode: a route end given by city and place name, which
 * RoutePlanSearch looks up in the stand-in's POI list.
 */
public class PlanNode {
    final String city;
    final String placeName;

    private PlanNode(String city, String placeName) {
        this.city = city;
        this.placeName = placeName;
    }

    public static PlanNode withCityNameAndPlaceName(String city, String placeName) {
        return new PlanNode(city, placeName);
    }
}
