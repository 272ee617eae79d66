package com.dorderex.api.models;

import android.location.Location;

import com.github.filosganga.geogson.model.Point;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Wraps a bbox list ordered [west lon, south lat, east lon, north lat]. Indices 0/1 form the
 * bottom-left corner and 2/3 the top-right one.
 */
public class BBox {
   private final static String TAG = "BBox";

   @SerializedName(value = "bbox")
   @Expose
   private List<Double> bbox;

   public BBox (List<Double> bbox){
      this.bbox = bbox;
   }

   public Point getLeftBottom(){
      if(bbox != null) {
         // Point.from takes longitude first. Expects at least two entries; a null list yields
         // null.
         return Point.from(bbox.get(0), bbox.get(1));
      }else{
         return null;
      }
   }

   public Point getRightTop(){
      if(bbox != null) {
         return Point.from(bbox.get(2), bbox.get(3));
      }else{
         return null;
      }
   }

   public List<Double> getBbox() {
      return bbox;
   }

   public void setBbox(List<Double> bbox) {
      this.bbox = bbox;
   }

   //Helper

   /**
    * The center point of the bounding box. Point is repesented as longitude/latitude.
    * @return Point representing the center of the bounding box
    */
   public Point  getCenter(){
      if(getLeftBottom() != null && getRightTop() !=null){
         // Takes the midpoint of each axis. Example: lon 16.2..16.6 and lat 48.1..48.3 give (16.4,
         // 48.2).
         return Point.from(getLeftBottom().lon()+((getRightTop().lon() - getLeftBottom().lon())/2), getLeftBottom().lat()+((getRightTop().lat() - getLeftBottom().lat())/2));
      }else{
         return null;
      }
   }

   /**
    * Radius diffrence beween the bbox center point and the bottom left corner coordinate.
    * @return Radius as float
    */
   public float getRadius(){
      // Returns the distance in metres (Location.distanceTo) from the centre to the bottom-left
      // corner, which is half the diagonal. Returns 0 when no box is set. "gps" only labels the
      // Location objects.
      Point mCenter = getCenter();
      if(mCenter != null){
         Location locationCenter = new Location("gps");
         locationCenter.setLatitude(mCenter.lat());
         locationCenter.setLongitude(mCenter.lon());
         Point mDownLeft = getLeftBottom();
         Location locationDownLeft = new Location("gps");
         locationDownLeft.setLatitude(mDownLeft.lat());
         locationDownLeft.setLongitude(mDownLeft.lon());
         return locationCenter.distanceTo(locationDownLeft);

      }else{
         return 0;
      }
   }

   /**
    * Check if a given Location is inside the defined bounding box
    * @param location the targeted full fledged Location instance
    * @return true or false
    */
   public boolean isLocationInsideBBox(Location location){
      Point mLeftBottom = getLeftBottom();
      Point mRightTop = getRightTop();
      if(mLeftBottom!=null && mRightTop!=null) {
         // Comparisons are strict, so a point exactly on an edge counts as outside. location must
         // not be null.
         return location.getLongitude() > mLeftBottom.lon() && location.getLongitude() < mRightTop.lon()
                 && location.getLatitude() > mLeftBottom.lat() && location.getLatitude() < mRightTop.lat();
      }else{
         return false;
      }
   }

   /**
    * The given longitude, latitude coordinate must be located within the square defined by the bounding box.
    *
    * @param geoPoint    access to the given latitude, longitude parameters encapsuated in one object instance which represents a point on the earth.
    * @return true if the latitude, longitude coordinate is located internally
    */
   public boolean isLocationInsideBBox(LatLng geoPoint){
      Point mLeftBottom = getLeftBottom();
      Point mRightTop = getRightTop();
      if(mLeftBottom!=null && mRightTop!=null) {
         // Uses the same strict edge rule as the Location overload, read from LatLng fields.
         return geoPoint.longitude > mLeftBottom.lon() && geoPoint.longitude < mRightTop.lon()
                 && geoPoint.latitude > mLeftBottom.lat() && geoPoint.latitude < mRightTop.lat();
      }else{
         return false;
      }
   }

   @Override
   public String toString() {
      return "BBox{" +
              "bbox=" + bbox +
              '}';
   }
}
