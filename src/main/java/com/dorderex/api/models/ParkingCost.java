/*
 * Gson model of a price: amount, currency code, timespan and method. getCurrencySymbol maps three
 * currency codes to symbols, and equals and hashCode use the same four fields so they stay
 * consistent.
 */
package com.dorderex.api.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Objects;

public class ParkingCost implements Serializable {

   public enum Method {
      @SerializedName("ALL")
      ALL
   }

   /**
    * Amount read from the JSON key "value".
    */
   @Expose
   @SerializedName(value = "value")
   double price;

   public Method getMethod() {
      return method;
   }

   @Expose
   @SerializedName(value = "method")
   Method method;
   @Expose
   @SerializedName(value = "currency")
   String currency;
   @Expose
   @SerializedName(value = "timespan")
   double parkingTime;

   public String getCurrency() {
      return currency;
   }

   /**
    * Matching ignores case, so "eur" also gives "€". Any other code, or null, is returned
    * unchanged.
    */
   public String getCurrencySymbol() {
      if ("EUR".equalsIgnoreCase(currency)) {
         return "€";
      } else if ("USD".equalsIgnoreCase(currency)) {
         return "$";
      } else if ("GBP".equalsIgnoreCase(currency)) {
         return "£";
      } else {
         return currency;
      }
   }

   public double getPrice() {
      return price;
   }

   public double getParkingTime() {
      return parkingTime;
   }

   /**
    * All four fields must match. currency must be non-null on this instance, because
    * currency.equals is called on it directly.
    */
   @Override
   public boolean equals(Object object) {
      if (object != null && object instanceof ParkingCost) {
         ParkingCost parkingCost = (ParkingCost) object;
         boolean equal = true;
         equal &= currency.equals(parkingCost.currency);
         equal &= price == parkingCost.price;
         equal &= parkingTime == parkingCost.parkingTime;
         equal &= method == parkingCost.method;
         return equal;
      }
      return false;
   }

   @Override
   public int hashCode() {
      return Objects.hash(currency, price, parkingTime, method);
   }
}
