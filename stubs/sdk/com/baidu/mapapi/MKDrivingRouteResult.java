// Stand-in for Baidu's map SDK (com.baidu.mapapi), which no registry serves: a result type this stand-in never fills.
package com.baidu.mapapi;

public class MKDrivingRouteResult {
}
