// Stand-in for Baidu's map SDK (com.baidu.mapapi), which no registry serves: the address parts of a geocoding result.
package com.baidu.mapapi;

public class MKGeocoderAddressComponent {
	public String city;
}
