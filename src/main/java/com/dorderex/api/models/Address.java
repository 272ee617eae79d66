/*
 * Gson model of a postal address: each @Expose field maps to the JSON key named in its
 * @SerializedName, and city and country are held as Region objects. Besides plain accessors,
 * getShortDisplayAddress builds a compact label from street and postcode, and falls back to the
 * server's display text.
 */
package com.dorderex.api.models;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Address implements Serializable{

    @Expose
    @SerializedName("display")
    String displayAddress ;
    @Expose
    @SerializedName("street")
    String street ;
    @Expose
    @SerializedName("number")
    String number ;
    @Expose
    @SerializedName("city")
    Region city ;
    @Expose
    @SerializedName("zipCode")
    String postcode ;
    @Expose
    @SerializedName("country")
    Region country ;

    public void setDisplayAddress(String address) {
        this.displayAddress = address;
    }

    public String getDisplayAddress() {
        return displayAddress;
    }

    /**
     * Picks the label by which parts are non-empty. Street "Main St" with postcode "1010" gives
     * "Main St, 1010", and street alone gives "Main St". With a null or empty street,
     * displayAddress is returned as is, even if a postcode is set. The house number is never
     * included.
     */
    public String getShortDisplayAddress(){
        if(!TextUtils.isEmpty(getStreet())){
            if(!TextUtils.isEmpty(getPostcode())) {
                return getStreet() + ", " + getPostcode();
            }else{
                return getStreet();
            }
        }else{
            return displayAddress;
        }
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getStreet() {
        return street;
    }

    public void setPostcode(String postcode){
        this.postcode = postcode;
    }

    public String getPostcode() {
        return postcode;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getNumber() {
        return number;
    }

    public void setCity(Region city) {
        this.city = city;
    }

    public Region getCity() {
        return city;
    }

    public void setCountry(Region country) {
        this.country = country;
    }

    public Region getCountry() {
        return country;
    }
}
