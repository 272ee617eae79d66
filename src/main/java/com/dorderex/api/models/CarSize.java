/*
 * Three car size categories, which Gson serializes through CarSizeAdapter.
 */
package com.dorderex.api.models;

import com.google.gson.annotations.JsonAdapter;
import com.dorderex.app.CarSizeAdapter;

@JsonAdapter(CarSizeAdapter.class)
public enum CarSize {
   SMALL,
   MEDIUM,
   LARGE
}
