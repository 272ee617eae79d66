/*
 * Three parking categories: standard, park-and-ride and car park.
 */
package com.dorderex.api.models;

public enum ParkingType {
   STANDARD,
   PARK_AND_RIDE,
   CAR_PARK
}
