/*
 * Two event directions, IN and OUT, carried by ParkingSpot.
 */
package com.dorderex.api.models;

public enum ParkingEventType {
   IN,
   OUT
}
