// Stand-in for Baidu's map SDK (com.baidu.mapapi), which no registry serves: a geocoding result.
package com.baidu.mapapi;

public class MKAddrInfo {
	public GeoPoint geoPt;
	public MKGeocoderAddressComponent addressComponents = new MKGeocoderAddressComponent();
}
