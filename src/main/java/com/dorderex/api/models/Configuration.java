/*
 * Gson model of one setting: its type, the allowed ConfigurationValue options, a default value
 * string, and a selectedValues set that holds chosen entries in insertion order. The nested enum
 * maps JSON type strings to constants. equals compares type, default, options and selection.
 */
package com.dorderex.api.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class Configuration implements Serializable {

   @Expose
   @SerializedName("type")
   ConfigurationType type;

   @Expose
   @SerializedName("values")
   List<ConfigurationValue> values;

   @Expose
   @SerializedName("default")
   String defaultValue;

   //Helper

   Set<String> selectedValues = new LinkedHashSet<>();

   /**
    * Each constant after UNKNOWN is read from the camel-case string in its annotation, such as
    * "boolean" for BOOLEAN. UNKNOWN has no annotation and matches only the literal name "UNKNOWN".
    */
   public enum ConfigurationType {
      UNKNOWN,
      @SerializedName("boolean")
      BOOLEAN,
      @SerializedName("keyValuePairSingleChoice")
      KEY_VALUE_PAIR_SINGLE_CHOICE,
      @SerializedName("keyValuePairMultipleChoice")
      KEY_VALUE_PAIR_MULTIPLE_CHOICE
   }

   public void setType(ConfigurationType type) {
      this.type = type;
   }

   public ConfigurationType getType() {
      return type;
   }

   public void setDefaultValue(String defaultValue) {
      this.defaultValue = defaultValue;
   }

   public String getDefaultValue() {
      return defaultValue;
   }

   public void setValues(List<ConfigurationValue> values) {
      this.values = values;
   }

   public List<ConfigurationValue> getValues() {
      return values;
   }

   public void setSelectedValues(Set<String> selectedValues) {
      this.selectedValues = selectedValues;
   }

   public Set<String> getSelectedValues() {
      return selectedValues;
   }

   @Override
   public boolean equals(Object o) {
      if (this == o)
         return true;
      if (o == null || getClass() != o.getClass())
         return false;

      Configuration that = (Configuration) o;

      if (type != that.type)
         return false;
      if (defaultValue != null ? !defaultValue.equals(that.defaultValue) : that.defaultValue != null)
         return false;
      if (values != null ? !values.equals(that.values) : that.values != null)
         return false;
      // The selection takes part in equality, so the same setting with different selections
      // compares unequal. Set.equals ignores the insertion order that LinkedHashSet keeps.
      return selectedValues != null ? selectedValues.equals(that.selectedValues) : that.selectedValues == null;

   }
}
