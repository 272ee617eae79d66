/*
 * Base addresses for the backend and for the geocoding, What3Words and directions services.
 */
package com.dorderex.app;

public final class ApiUrls {

  static String BASE_URL = "https://api.parking-backend.example";
  static String GEOCODER_URL = "https://pickpoint.io";
  static String W3W_URL = "https://api.what3words.com";
  static String DIRECTIONS_URL = "https://maps.googleapis.com";
}
