/*
 * Persists app state in the default SharedPreferences: flags, start time, selected city, per-city
 * news and configurations, recognition areas, and two saved locations. setContext must run before
 * any other method, because every read and write resolves the preferences through the stored
 * context. Objects are written as Gson JSON strings and read back with either a Class or a
 * reflective Type, so generic lists and maps keep their element types. Writes use apply(), which
 * updates the in-memory preferences at once and writes to disk in the background, so a read right
 * after a write sees the new value.
 */
package com.dorderex.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.dorderex.api.models.CarSize;
import com.dorderex.api.models.City;
import com.dorderex.api.models.CityConfiguration;
import com.dorderex.api.models.CityNews;
import com.dorderex.api.models.Configuration;
import com.dorderex.api.models.ConfigurationItem;
import com.dorderex.api.models.RecognitionArea;
import com.dorderex.api.models.UserConfiguration;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class PreferenceStore {
    
    @SuppressWarnings("unused")
    private static final String TAG = "PreferenceStore";
    
    /**
     * Shared by every method here, and null until setContext is called.
     */
    private static Context appContext;
    
    /**
     * A single Gson instance with default settings serializes every stored object.
     */
    private static Gson gson = new GsonBuilder().create();
    
    public static void setContext(Context appContext) {
        PreferenceStore.appContext = appContext;
    }
    
    /**
     * Returns the same default preferences that every method here reads and writes.
     */
    public static SharedPreferences getPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(appContext);
    }
    
    public static String getStringRes(int resId) {
        return appContext.getResources().getString(resId);
    }
    
    public static void putString(String key, String value) {
        PreferenceManager.getDefaultSharedPreferences(appContext).edit()
                .putString(key, value).apply();
    }
    
    public static void putBoolean(String key, boolean value) {
        PreferenceManager.getDefaultSharedPreferences(appContext).edit()
                .putBoolean(key, value).apply();
    }
    
    public static void putLong(String key, long value) {
        PreferenceManager.getDefaultSharedPreferences(appContext).edit()
                .putLong(key, value).apply();
    }
    
    /**
     * Stores the value as a JSON string, so it must be read back with getObject using a matching
     * class or type.
     */
    public static void putObject(String key, Object value) {
        PreferenceManager.getDefaultSharedPreferences(appContext).edit()
                .putString(key, gson.toJson(value)).apply();
    }
    
    public static void removePreference(String key) {
        PreferenceManager.getDefaultSharedPreferences(appContext).edit().remove(key).apply();
    }
    
    /**
     * Returns null when the key is absent. JSON that Gson rejects with JsonSyntaxException
     * surfaces as IllegalArgumentException instead.
     */
    private static <T> T getObject(String key, Class<T> clazz) {
        String jsonObject = PreferenceManager.getDefaultSharedPreferences(appContext).getString(key, null);
        if (jsonObject == null) return null;
        
        try{
            return gson.fromJson(jsonObject, clazz);
        }catch( JsonSyntaxException e ){
            throw new IllegalArgumentException("Object stored with key "+key+" is instance of other class");
        }

    }
    
    /**
     * Same as the Class overload but takes a Type from a TypeToken, so generic collections such as
     * List<CityNews> deserialize with their element type.
     */
    public static <T> T getObject(String key, Type type) {
        String jsonObject = PreferenceManager.getDefaultSharedPreferences(appContext).getString(key, null);
        if (jsonObject == null) return null;
        
        try{
            return gson.fromJson(jsonObject, type);
        }catch( JsonSyntaxException e ){
            throw new IllegalArgumentException("Object stored with key "+key+" is instance of other class");
        }

    }
    
    public static String getString(String key, String defaultValue) {
        return PreferenceManager.getDefaultSharedPreferences(appContext).getString(key, defaultValue);
    }
    
    public static long getLong(String key, long defaultValue) {
        return PreferenceManager.getDefaultSharedPreferences(appContext).getLong(key, defaultValue);
    }
    
    public static boolean getBoolean(String key, boolean defaultValue) {
        return PreferenceManager.getDefaultSharedPreferences(appContext).getBoolean(key, defaultValue);
    }

    //------------- CITY NEWS -------------/

    public static boolean setCityNews(String cityId, List<CityNews> cityNews) {
        // Uses one key per city; for example, city id 42 is stored under pref_city_news_key_42. An
        // empty or null id stores nothing and returns false.
        if (TextUtils.isEmpty(cityId) == false) {
            putObject("pref_city_news_key_" + cityId, cityNews);
            return true;
        }
        return false;
    }

    public static List<CityNews> getCityNews(String cityId) {
        // A valid id with nothing stored yields null, while an empty id yields an empty list, so
        // callers must handle both.
        if (TextUtils.isEmpty(cityId) == false) {
            return getObject("pref_city_news_key_" + cityId, new TypeToken<List<CityNews>>() {}.getType());
        }
        return new ArrayList<CityNews>();
    }

    public static boolean setCityNewsLatestUpdate(String cityId, Date date) {
        if (TextUtils.isEmpty(cityId) == false) {
            // Stored as epoch milliseconds, and date must not be null.
            putLong("pref_city_news_latest_update_" + cityId, date.getTime());
            return true;
        }
        return false;
    }

    public static String getCityNewsLatestUpdateText(String cityId) {
        Date date = null;
        // Without an id, or with no stored timestamp (0), date stays null and an empty string is
        // returned.
        if (TextUtils.isEmpty(cityId) == false) {
            long latestUpdate = getLong("pref_city_news_latest_update_" + cityId, 0L);
            if (latestUpdate > 0L) {
                date = new Date(latestUpdate);   
            }
        }
        // The literal Z says UTC, so the time is formatted in UTC.
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        // For example, a stored value of 1000 ms formats as 1970-01-01T00:00:01.000Z.
        return date != null ? utc.format(date) : "";
    }

    public static boolean isRemindersActivated() {
        boolean activated = getBoolean("pref_reminders_activated", false);
        return activated;
    }
    
    public static void setRemindersActivated(boolean activated) {
        putBoolean("pref_reminders_activated", activated);
    }
    
    public static boolean isOverlayToggleOffstreet() {
        boolean offstreet = getBoolean("pref_overlay_toggle_offstreet", false);
        return offstreet;
    }
    
    public static void setOverlayToggleOffstreet(boolean offstreet) {

        putBoolean("pref_overlay_toggle_offstreet", offstreet);
    }

    public static boolean isRealTimeSpotsEnabled() {
        return getBoolean("pref_overlay_toggle_realtime", false);
    }

    public static void setRealTimeSpotsEnabled(boolean enabled) {
        putBoolean("pref_overlay_toggle_realtime", enabled);
    }

    public static boolean isHandyparkenDontAskAgain() {
        // Defaults to true when never written; resetHandyparkenDontAskAgain is the only writer
        // here, and it stores false.
        boolean dontAskAgain = getBoolean("pref_handyparken_dont_ask_again", true);
        return dontAskAgain;
    }
    
    public static void resetHandyparkenDontAskAgain() {
        putBoolean("pref_handyparken_dont_ask_again", false);
    }
    
    @Deprecated
    public static CarSize getDefaultCarSize() {
        // Returns a fixed size and reads no preference.
        return CarSize.MEDIUM;
    }
    
    public static boolean isParkfinderIconShown() {
        boolean showIcon = getBoolean("pref_parkfinder_icon_shown", true);
        return showIcon;
    }

    public static void setParkfinderIconShown(boolean shown) {
        putBoolean("pref_parkfinder_icon_shown", shown);
    }
    
    public static boolean shouldShowIntro() {
        // A nonzero stored start time means saveFirstStartTime has already run.
        boolean firstStart = getPreviousStartTime() != 0;
        boolean showIntro = getBoolean("pref_intro_key", false);
        // Clears the intro flag on every call, so a true value is honored only once.
        putBoolean("pref_intro_key", false);
        
        // True when no start time has been saved yet, or when the just-cleared flag was set and
        // introEnabled is set on the instance from DorderexSdk.peekInstance().
        return !firstStart || (showIntro && DorderexSdk.peekInstance().config.introEnabled);
    }
    
    private static long getPreviousStartTime() {
        // getLong throws ClassCastException when the key holds a non-long value. The catch
        // overwrites it with 0 and reads again, which returns 0 because apply updates memory
        // immediately.
        try{
            return getLong("pref_previously_started", 0);
        }catch(Exception e){
            // Something unforeseen
            putLong("pref_previously_started", 0);
            return getLong("pref_previously_started", 0);
        }
    } 
    
    public static void saveFirstStartTime() {
        // Records the time only once, and later calls keep the first value.
        if (getPreviousStartTime() == 0) {
            putLong("pref_previously_started", System.currentTimeMillis());
        }
    }
    
    /**
     * shouldShowNoLocationNotification returns true until this has written false.
     */
    public static void resetNoLocationNotification() {
        putBoolean("pref_show_no_location_notification", false);
    }

    public static boolean shouldShowNoLocationNotification() {
        boolean show = getBoolean("pref_show_no_location_notification", true);
        return show;
    }
    
    public static void setCity(City city) {
        putObject("pref_city_key", city);
    }
    
    public static City getCity() {
        // Uses the Class overload and returns null when no city was saved.
        City city = getObject("pref_city_key", City.class);
        return city;
    }
    
    public static void saveCityConfiguration(CityConfiguration cityConfiguration) {

        // Loads the whole map, replaces or adds the entry for this city id, and writes the map
        // back as one JSON string under a single key.
        Map<String, CityConfiguration> map = getCityConfigurations();

        if (map == null){
            // Covers the first save, when no map is stored yet.
            map = new HashMap<String, CityConfiguration>();
        }

        map.put(cityConfiguration.getCityId(), cityConfiguration);

        putObject("pref_configuration_key", map);
    }

    private static Map<String, CityConfiguration> getCityConfigurations() {
        // Null when no configuration has been saved or after clearCityConfigurations.
        Map<String, CityConfiguration> map = getObject("pref_configuration_key", new TypeToken<HashMap<String, CityConfiguration>>() {}.getType());
        return map;
    }

    public static List<UserConfiguration> getUserConfigurations() {
        City city = getCity();
        List<UserConfiguration> l = new ArrayList<UserConfiguration>();
        // Builds entries only for the saved city; without a city or its stored configuration, the
        // result is an empty list.
        if (city != null) {
            CityConfiguration config = getCityConfiguration(city.getCityId());
            if (config != null) {
                for (ConfigurationItem ci : config.getConfigurationItems()) {
                   Configuration c = ci.getConfiguration();
                    if (c != null) {
                        UserConfiguration userConfiguration = new UserConfiguration();
                        userConfiguration.setConfigurationId(ci.getId());
                        // Skips items with a null configuration or no selected values, so the list
                        // can be shorter than getConfigurationItems. Each kept entry gets its own
                        // copy of the selected values.
                        if (c.getSelectedValues() != null && !c.getSelectedValues().isEmpty()) {
                            userConfiguration.setConfigurationValues(new ArrayList<>(c.getSelectedValues()));
                            l.add(userConfiguration);
                        }
                    }
                }
            }
        }

        return l;
    }
    
    public static CityConfiguration getCityConfiguration(String cityId) {
        // An empty or null id returns null without reading preferences.
        if (TextUtils.isEmpty(cityId)){
            return null;
        }
        
        Map<String, CityConfiguration> map = getCityConfigurations();
        return map != null ? map.get(cityId) : null;
    }
    
    /**
     * Removes every city's configuration at once, since all share one key.
     */
    public static void clearCityConfigurations() {
        removePreference("pref_configuration_key");
    }
    
    public static void saveParkingSpotLocation(Location location) {
        // SharedPreferences has no double type, so latitude and longitude are kept as raw IEEE-754
        // bits in longs and decoded with longBitsToDouble. The stored time is when this method
        // runs, not the location's own fix time.
        PreferenceManager.getDefaultSharedPreferences(appContext).edit()
                .putLong("com.dorderex.service.util.ParkingSpotStorage.location.lat", Double.doubleToRawLongBits(location.getLatitude()))
                .putLong("com.dorderex.service.util.ParkingSpotStorage.location.lng", Double.doubleToRawLongBits(location.getLongitude()))
                .putLong("com.dorderex.service.util.ParkingSpotStorage.location.time", System.currentTimeMillis())
                .apply();
    }

    public static void clearParkingSpotLocation() {
        PreferenceManager.getDefaultSharedPreferences(appContext).edit()
                .remove("com.dorderex.service.util.ParkingSpotStorage.location.lat")
                .remove("com.dorderex.service.util.ParkingSpotStorage.location.lng")
                .remove("com.dorderex.service.util.ParkingSpotStorage.location.time")
                .apply();
    }
    
    public static Location getParkingSpotLocation() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(appContext);
        
        // Only the longitude key decides whether a spot exists; saving writes all three keys in
        // one edit, and clearParkingSpotLocation removes them together.
        if(preferences.contains("com.dorderex.service.util.ParkingSpotStorage.location.lng")) {
            // The provider name is always gps, whatever source produced the saved location.
            Location parkedAt = new Location("gps");
            parkedAt.setLatitude(Double.longBitsToDouble(preferences.getLong("com.dorderex.service.util.ParkingSpotStorage.location.lat", 0)));
            parkedAt.setLongitude(Double.longBitsToDouble(preferences.getLong("com.dorderex.service.util.ParkingSpotStorage.location.lng", 0)));
            parkedAt.setTime(preferences.getLong("com.dorderex.service.util.ParkingSpotStorage.location.time", 0));
            return parkedAt;
        } else {
            return null;
        }
    }

    public static void setRecognitionAreas(List<RecognitionArea> recognitionAreas) {
        // Stored as one JSON list; getRecognitionAreas returns null when nothing was saved.
        putObject("pref_recognition_engine_recognition_areas", recognitionAreas);
    }

    public static List<RecognitionArea> getRecognitionAreas() {
        return getObject("pref_recognition_engine_recognition_areas", new TypeToken<ArrayList<RecognitionArea>>() {}.getType());
    }

    public static Location getLastKnownLocation() {
        String location = getString("last_known_location", "");

        // setLastKnownLocation stores the value in the form lat;lng;accuracy;time; with a trailing
        // separator.
        if (location == null || location.isEmpty()) {
            return null;
        }
        
        // split drops trailing empty strings, so 1.5;2.5;12.0;5000; gives four parts, and fewer
        // than two parts yields null.
        String[] coords = location.split(";");
        if ( coords.length < 2 ){
            return null;
        }
        Location result = new Location("gps");
        result.setLatitude(Double.valueOf(coords[0]));
        result.setLongitude(Double.valueOf(coords[1]));
        // A missing accuracy defaults to 30 m and a missing time to now, so a two-part value never
        // counts as stale. A malformed number throws NumberFormatException.
        result.setAccuracy(coords.length > 2 ? Float.valueOf(coords[2]) : 30f);
        result.setTime(coords.length > 3 ? Long.valueOf(coords[3]) : System.currentTimeMillis());

        // A location older than 5 minutes is not returned
        if(System.currentTimeMillis() > (result.getTime() + (5 * 60 * 1000))) {
            // For example, a saved time of 1000 ms read at 301001 ms gives 301001 > 1000 + 300000,
            // so the result is null.
            return null;
        } else {
            return result;
        }
    }

    public static void setLastKnownLocation(Location location) {
        // A null location is ignored, keeping the previously stored value.
        if(location == null) {
            return;
        }

        String locationString = "";
        locationString += location.getLatitude() + ";";
        locationString += location.getLongitude() + ";";
        locationString += location.getAccuracy() + ";";
        locationString += location.getTime() + ";";

        // Numbers use Java's default string forms, which the valueOf calls in getLastKnownLocation
        // parse back.
        putString("last_known_location", locationString);
    }
}
