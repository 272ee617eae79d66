/*
 * Describes one parking rule parsed by Gson: its rule type, an optional point restriction, a
 * sign-check flag, a name, start and end times, a maximum stay, and a list of costs with a
 * cost-unknown flag. Two helpers pick the cheapest entry from the cost list. equals compares rules
 * field by field, and hashCode is built over the same fields.
 */
package com.dorderex.api.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Objects;

public class TrafficRule implements Serializable {


    /**
     * Each constant is bound by SerializedName to a JSON string equal to its own name, so renaming
     * a constant in Java keeps the JSON value unchanged.
     */
    public enum RuleType {
        @SerializedName("PREFERRED")
        PREFERRED,
        @SerializedName("PUBLIC")
        PUBLIC,
        @SerializedName("NO_PARKING")
        NO_PARKING,
        @SerializedName("UNREGULATED")
        UNREGULATED,
        @SerializedName("NO_STREET_NEAR")
        NO_STREET_NEAR
    }

    /**
     * Uses the same name-to-JSON binding as RuleType, and the field that holds it is read from the
     * key pointRestrictionType.
     */
    public enum PointRestrictionType{
        @SerializedName("LOADING_ZONE")
        LOADING_ZONE,
        @SerializedName("DISABLED_PARKING")
        DISABLED_PARKING,
        @SerializedName("TAXI")
        TAXI,
        @SerializedName("CARSHARING")
        CARSHARING,
        @SerializedName("BUS_PARKING")
        BUS_PARKING,
        @SerializedName("ELECTRIC_CAR")
        ELECTRIC_CAR,
        @SerializedName("PROHIBITED")
        PROHIBITED,
        @SerializedName("MOTORBIKE")
        MOTORBIKE,
        @SerializedName("TRUCK")
        TRUCK,
        @SerializedName("DIPLOMAT")
        DIPLOMAT,
        @SerializedName("POLICE")
        POLICE,
        @SerializedName("BICYCLE")
        BICYCLE,
        @SerializedName("KISS_AND_RIDE")
        KISS_AND_RIDE,
        @SerializedName("VALET_PARKING")
        VALET_PARKING
    }


    /**
     * Read from the JSON key userType, not type.
     */
    @Expose
    @SerializedName("userType")
    RuleType type;

    @Expose
    @SerializedName("pointRestrictionType")
    PointRestrictionType restriction;

    public void setType(RuleType type) {
        this.type = type;
    }


    public RuleType getType() {
        return type;
    }

    public PointRestrictionType getPointRestrictionType() { return restriction; }

    @Expose
    @SerializedName("checkSigns")
    boolean checkSigns;

    public void setCheckSigns(boolean checkSigns) {
        this.checkSigns = checkSigns;
    }

    public boolean isCheckSigns() {
        return checkSigns;
    }


    @Expose
    @SerializedName("ruleName")
    String ruleName;

    public void setRuleName(String ruleName) {
        this.ruleName = ruleName;
    }

    public String getRuleName() {
        return ruleName;
    }

    @Expose
    @SerializedName("start")
    Date startTime;

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public Date getStartTime() {
        return startTime;
    }

    @Expose
    @SerializedName("end")
    Date endTime;

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    public Date getEndTime() {
        return endTime;
    }

    @Expose
    @SerializedName("maxStay")
    int maxStay;

    public void setMaxStay(int maxStay) {
        this.maxStay = maxStay;
    }

    public int getMaxStay() {
        return maxStay;
    }

    @Expose
    @SerializedName("costUnknown")
    boolean costUnknown;

    public boolean isCostUnknown() {
        return costUnknown;
    }

    public void setCostUnknown(boolean costUnknown) {
        this.costUnknown = costUnknown;
    }

    @Expose
    @SerializedName("cost")
    List<ParkingCost> parkingCost;

    public void setParkingCost(List<ParkingCost> parkingCost) {
        this.parkingCost = parkingCost;
    }

    public List<ParkingCost> getParkingCost() {
        return parkingCost;
    }

    /**
     * Returns the entry with the lowest price, zero included, so prices 0, 3.5 and 2 give the 0
     * entry. A null list gives null, while an empty list makes Collections.min throw
     * NoSuchElementException.
     */
    public ParkingCost getMinParkingCost() {
        if (getParkingCost() == null) {
            return null;
        } else {
            return Collections.min(getParkingCost(), new Comparator<ParkingCost>() {
                @Override
                public int compare(ParkingCost lhs, ParkingCost rhs) {
                    return Double.valueOf(lhs.getPrice()).compareTo(
                            rhs.getPrice());
                }
            });
        }

    }

    /**
     * Ranks every positive price ahead of zero or negative ones and orders the positives by value,
     * so prices 0, 3.5 and 2 give the 2 entry. When no price is positive, all entries compare
     * equal and Collections.min returns the first one. Null and empty lists behave as in
     * getMinParkingCost.
     */
    @Deprecated
    public ParkingCost getMinNonZeroParkingCost() {
        if (getParkingCost() == null) {
            return null;
        } else {
            return Collections.min(getParkingCost(), new Comparator<ParkingCost>() {
                @Override
                public int compare(ParkingCost lhs, ParkingCost rhs) {
                    if (lhs.getPrice() > 0 && rhs.getPrice() > 0) {
                        return Double.valueOf(lhs.getPrice()).compareTo(
                                rhs.getPrice());
                    } else {
                        if (lhs.getPrice() > 0) {
                            return -1;
                        }

                        if (rhs.getPrice() > 0) {
                            return 1;
                        }

                        return 0;
                    }
                }
            });
        }
    }

    /**
     * Compares name, sign check, maximum stay, type, both times and the cost list, while
     * restriction and costUnknown take no part. Each field's null-or-not check runs before its
     * value check, and the isEqual guard skips dereferencing once an earlier field has already
     * differed.
     */
    @Override
    public boolean equals(Object o) {
        boolean isEqual = true;


        if (o == null || !(o instanceof TrafficRule)) {
            return false;
        }
        TrafficRule other = (TrafficRule) o;
        isEqual &= ruleName.equals(other.ruleName);
        isEqual &= checkSigns == other.checkSigns;
        isEqual &= maxStay == other.maxStay;
        isEqual &= type == other.type;
        // Both start times must be null together or set together, and only then are the values
        // compared.
        isEqual &= (startTime == null) == (other.startTime == null);
        if (isEqual && startTime != null) {
            isEqual &= startTime.equals(other.startTime);
        }
        isEqual &= (endTime == null) == (other.endTime == null);
        if (isEqual && endTime != null) {
            isEqual &= endTime.equals(other.endTime);
        }
        // Costs must match in size and pairwise by position, so the same costs in a different
        // order make the rules unequal.
        isEqual &= (parkingCost == null) == (other.parkingCost == null);
        if (isEqual && parkingCost != null) {
            isEqual &= (parkingCost.size() == other.parkingCost.size());
            if (isEqual){
                for (int i =0; i< parkingCost.size(); i++){
                    isEqual &= (parkingCost.get(i).equals(other.parkingCost.get(i)));

                }
            }

        }
        return isEqual;
    }

    /**
     * Hashes the fields that equals compares, so equal rules hash alike.
     */
    @Override
    public int hashCode() {
        return Objects.hash(ruleName, checkSigns, maxStay, type, startTime, endTime, parkingCost);
    }


}
