/*
 * Five garage categories, with DEFAULT first in ordinal order.
 */
package com.dorderex.api.models;

public enum GarageType {
   DEFAULT,
   PARK_AND_RIDE,
   CARPARK,
   DISABLED,
   DELIVERY
}
