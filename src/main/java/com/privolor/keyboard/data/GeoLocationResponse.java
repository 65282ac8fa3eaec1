package com.privolor.keyboard.data;

/**
 * Where the geolocation API places the device.
 */
public class GeoLocationResponse {
    private String countryCode;
    private String regionName;

    public String getCountryCode() {
        return countryCode;
    }

    public String getRegionName() {
        return regionName;
    }
}
