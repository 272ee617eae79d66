package com.dorderex.app;

public final class ApiUrls {

  static String BASE_URL = "https://api.parking-backend.example";
}
