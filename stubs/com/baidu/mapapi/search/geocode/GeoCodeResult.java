// Stand-in for the Baidu search SDK's com.baidu.mapapi.search.geocode.GeoCodeResult (the SDK is not
// served by any registry): the result type of a forward geocode, which the app never asks for.
package com.baidu.mapapi.search.geocode;

public class GeoCodeResult {
}
