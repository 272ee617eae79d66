/*
 * Parcelable holder of a location, address text, timestamp, ParkingType, CarSize and
 * ParkingEventType. It is filled by the full constructor or restored from a Parcel, and afterwards
 * only eventType can change. writeToParcel and readFromParcel must keep the same field order,
 * because the parcel stores values by position.
 */
package com.dorderex.api.models;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class ParkingSpot implements Parcelable {

   private Location location;
   private String address;
   private Date timestamp;
   private ParkingType parkingType;
   private CarSize carSize;
   private ParkingEventType eventType;

   /**
    * Leaves every field null.
    */
   public ParkingSpot() {
   }

   public ParkingSpot(Location location, String address, Date timestamp, ParkingType parkingType, CarSize carSize,
                      ParkingEventType eventType) {
      this.location = location;
      this.address = address;
      this.timestamp = timestamp;
      this.parkingType = parkingType;
      this.carSize = carSize;
      this.eventType = eventType;
   }

   public String getAddress() {
      return address;
   }

   public Date getTimestamp() {
      return timestamp;
   }

   public ParkingType getParkingType() {
      return parkingType;
   }

   public CarSize getCarSize() {
      return carSize;
   }

   public Location getLocation() {
      return location;
   }

   public ParkingEventType getEventType() {
      return eventType;
   }

   public void setEventType(ParkingEventType eventType){
      this.eventType = eventType;
   }

   @Override
   public String toString() {
      return "ParkingSpot{" +
              "location=" + location +
              ", address='" + address + '\'' +
              ", timestamp=" + timestamp +
              ", parkingType=" + parkingType +
              ", carSize=" + carSize +
              ", eventType=" + eventType +
              '}';
   }




   // ----------------------
   // Parcelable
   // ----------------------

   protected ParkingSpot (Parcel in){
      // CREATOR uses this constructor to rebuild an instance from parcel data.
      readFromParcel(in);
   }

   @Override
   public int describeContents() {
      return 0;
   }

   /**
    * Reads in the order writeToParcel wrote: location, address, timestamp, type, size, event.
    */
   public void readFromParcel(Parcel in) {
      location = (Location) in.readValue(Location.class.getClassLoader());
      address = in.readString();
      final long timestampValue = in.readLong();
      // -1 marks a missing timestamp, so a Date at exactly -1 ms from the epoch also comes back as
      // null.
      timestamp = timestampValue != -1 ? new Date(timestampValue) : null;
      parkingType = (ParkingType) in.readValue(ParkingType.class.getClassLoader());
      carSize = (CarSize) in.readValue(CarSize.class.getClassLoader());
      eventType = (ParkingEventType) in.readValue(ParkingEventType.class.getClassLoader());
   }

   @Override
   public void writeToParcel(android.os.Parcel dest, int flags) {
      // writeValue tags each value with its type, so nulls and enums survive the round trip.
      // readValue needs the class loaders passed on the read side.
      dest.writeValue(location);
      dest.writeString(address);
      dest.writeLong(timestamp != null ? timestamp.getTime() : -1);
      dest.writeValue(parkingType);
      dest.writeValue(carSize);
      dest.writeValue(eventType);
   }

   /**
    * Required by the Parcelable contract. newArray allocates an empty typed array of the requested
    * size.
    */
   public static final Parcelable.Creator<ParkingSpot> CREATOR = new Parcelable.Creator<ParkingSpot>() {
      @Override
      public ParkingSpot createFromParcel(Parcel source) {
         return new ParkingSpot(source);
      }

      @Override
      public ParkingSpot[] newArray(int size) {
         return new ParkingSpot[size];
      }
   };
}
