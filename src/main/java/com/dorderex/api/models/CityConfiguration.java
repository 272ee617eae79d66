/*
 * Gson model of a city's configuration: the city id, a version number, a list of ConfigurationItem
 * entries and free-text general information. equals compares all four fields by value, treats two
 * nulls as equal, and requires the exact same runtime class.
 */
package com.dorderex.api.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class CityConfiguration implements Serializable{

   private final static String TAG = "CityConfiguration";

   @Expose
   @SerializedName("cityId")
   String cityId;
   /**
    * Version sent by the server. It is part of equality, so a changed version alone makes two
    * configurations unequal.
    */
   @Expose
   @SerializedName("version")
   int version;
   @Expose
   @SerializedName("configurationItems")
   List<ConfigurationItem> configurationItems;

   @Expose
   @SerializedName("generalInformation")
   String generalInformation;

   public String getCityId() {
      return cityId;
   }

   public int getVersion() {
      return version;
   }

   // --------------------------
   // Getter / Setter
   // --------------------------

   public void setConfigurationItems(List<ConfigurationItem> configurationItems) {
      this.configurationItems = configurationItems;
   }

   public List<ConfigurationItem> getConfigurationItems() {
      return configurationItems;
   }

   public String getGeneralInformation() {
      return generalInformation;
   }

   public void setGeneralInformation(String generalInformation) {
      this.generalInformation = generalInformation;
   }

   public void setVersion(int version) {
      this.version = version;
   }

   /**
    * Checks the cheap fields first (version, then cityId, then generalInformation) before the
    * list. List equality relies on each ConfigurationItem's equals and on element order.
    */
   @Override
   public boolean equals(Object o) {
      if (this == o)
         return true;
      if (o == null || getClass() != o.getClass())
         return false;

      CityConfiguration that = (CityConfiguration) o;

      if (version != that.version)
         return false;
      if (cityId != null ? !cityId.equals(that.cityId) : that.cityId != null)
         return false;
      if (generalInformation != null
            ? !generalInformation.equals(that.generalInformation)
            : that.generalInformation != null) {
         return false;
      }
      return configurationItems != null
            ? configurationItems.equals(that.configurationItems)
            : that.configurationItems == null;

   }
}
