/*
 * Turns walking and driving transitions into parking reports to the backend. A STOP remembers the
 * current location for five minutes. A later START, or a HEADPHONE action, reuses that location if
 * still fresh, and otherwise asks for a new one, then hands it to a background task. The task
 * posts a recognition update tagged IN for the "WALKING_START" key and OUT otherwise, with recent
 * tracking log entries attached. For IN it also fetches the parking rules around the spot.
 * Failures come back as a RulesContext whose radius holds a negative code, which onPostExecute
 * sorts into a log message, while real rules are dispatched to the SDK. KEEP, ENTER and EXIT
 * actions have no effect here.
 */
package com.dorderex.sdk.detect;

import android.location.Location;
import android.os.AsyncTask;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;
import com.dorderex.api.models.GarageType;
import com.dorderex.api.models.MetaData;
import com.dorderex.api.models.ParkingEventType;
import com.dorderex.api.models.ParkingSpot;
import com.dorderex.api.models.ParkingType;
import com.dorderex.api.models.RulesContext;
import com.dorderex.api.models.SpotLocation;
import com.dorderex.api.models.request.RecognitionUpdateRequest;
import com.dorderex.api.models.request.RulesContextRequest;
import com.dorderex.api.models.response.RecognitionUpdateResponse;
import com.dorderex.api.models.response.RulesContextResponse;
import com.dorderex.app.ApiClient;
import com.dorderex.app.AwarenessEngine;
import com.dorderex.app.LocationProvider;
import com.dorderex.app.LogEntry;
import com.dorderex.app.DorderexConfig;
import com.dorderex.app.DorderexSdk;
import com.dorderex.app.PreferenceStore;
import com.dorderex.detection.receiver.tracking.AwarenessReceiver;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Implements the onFenceChanged() method from the abstract AwarenessReceiver class.
 *
 * The method handles starting, stopping and headphone events and then further processes them depending on their parameters
 */

public class ParkingReceiver extends AwarenessReceiver {

    @Override
    public final void onFenceChanged(final String fenceKey, final int action) {
        if (action == FenceAction.STOP) {
            AwarenessEngine awarenessEngine = AwarenessEngine.getInstance();
            Location location = LocationProvider.getLastLocation();
            // lastLocationTime holds an expiry rather than the stop time: a stop at 1,000,000 ms
            // stores 1,300,000, so a start at 1,200,000 gives -100,000 and reuses the stored
            // location, while one at 1,400,000 gives 100,000 and does not.
            awarenessEngine.lastLocationTime = System.currentTimeMillis() + 300000L;
            awarenessEngine.lastLocation = location;
        } else if (action == FenceAction.START || action == FenceAction.HEADPHONE) {
            if (action == FenceAction.HEADPHONE) {
                Toast.makeText(DorderexSdk.peekInstance().appContext, "Headphone fence triggered", Toast.LENGTH_SHORT).show();
            }

            AwarenessEngine awarenessEngine = AwarenessEngine.getInstance();
            Location locationFound = null;

            // the location stored on stop is only used until its waiting time has passed
            if (System.currentTimeMillis() - awarenessEngine.lastLocationTime <= 0L) {
                locationFound = awarenessEngine.lastLocation;
            }

            // Falls back to a fresh location when the stored one has expired or was never set.
            if (locationFound == null) {
                locationFound = LocationProvider.getLastLocation();
            }

            AsyncTask<Location, Void, RulesContext> parkingTask = new AsyncTask<Location, Void, RulesContext>() {
                @Override
                protected final RulesContext doInBackground(Location[] params) {
                    return fetchRulesContext(params);
                }

                @Override
                protected final void onPostExecute(RulesContext asyncResult) {
                    super.onPostExecute(asyncResult);
                    if (asyncResult != null) {
                        // Radius values below -1 are error codes set by fetchRulesContext: -2 and
                        // -3 for a failed update request (IN and OUT), -5 and -6 for an update the
                        // backend rejected, -4 for an IOException while loading rules and -7 for a
                        // null rules response.
                        if (asyncResult.getRadius() < -1) {
                            if (asyncResult.getRadius() == -2) {
                                LogEntry.log(LogEntry.LogType.LOG_DEBUG, "network request failed");
                                return;
                            }
                            if (asyncResult.getRadius() == -3) {
                                LogEntry.log(LogEntry.LogType.LOG_DEBUG, "network request failed");
                                return;
                            }
                            if (asyncResult.getRadius() == -4) {
                                LogEntry.log(LogEntry.LogType.LOG_DEBUG, "failed to load rules context");
                                return;
                            }
                            if (asyncResult.getRadius() == -5) {
                                LogEntry.log(LogEntry.LogType.LOG_DEBUG, "recognition update failed");
                                return;
                            }
                            if (asyncResult.getRadius() == -6) {
                                LogEntry.log(LogEntry.LogType.LOG_DEBUG, "failed to load rules context");
                                return;
                            }
                            if (asyncResult.getRadius() == -7) {
                                LogEntry.log(LogEntry.LogType.LOG_DEBUG, "error when loading rulesContext, null returned");
                                return;
                            }
                            // Reached only for a radius below -7, a code fetchRulesContext never
                            // sets itself.
                            LogEntry.log(LogEntry.LogType.LOG_DEBUG, "unknown error case:  " + asyncResult.getRadius());
                        } else if (asyncResult.getRadius() == -1) {
                            LogEntry.log(LogEntry.LogType.LOG_TRACKING_EVENT, "detected park out event");
                        } else {
                            // Any radius of -1 or more besides -1 itself is treated as real rules
                            // returned by the backend.
                            LogEntry.log(LogEntry.LogType.LOG_TRACKING_EVENT, "detected park in event - show to user " + asyncResult.getRulesContextNotification().getShowNotification());
                            DorderexSdk.peekInstance().dispatchRules(asyncResult);
                        }
                    } else {
                        // Every path in fetchRulesContext builds a RulesContext except the one
                        // that returns the backend's rules, so only that path can lead here.
                        LogEntry.log(LogEntry.LogType.LOG_DEBUG, "unknown error");
                    }
                }

                private RulesContext fetchRulesContext(Location... params) {
                    RulesContext rulesContext;

                    RecognitionUpdateRequest updateRequest = new RecognitionUpdateRequest();
                    updateRequest.setLoc(new SpotLocation(params[0]));
                    updateRequest.setCarSize(DorderexConfig.peekInstance().getCarSize());
                    // The base class passes "WALKING_START" both for that fence and for the
                    // headphone fence, so both count as a park-in.
                    updateRequest.setEventType("WALKING_START".equals(fenceKey) ? ParkingEventType.IN : ParkingEventType.OUT);
                    updateRequest.setGarageType(GarageType.DEFAULT);
                    updateRequest.setEngineModel("AwarenessAPI");
                    updateRequest.setAddress(ApiClient.GeocodingApi.reverseGeocode(params[0]));

                    String eventHistory = "";
                    ArrayList<LogEntry> recognitionUpdates = new ArrayList<>();

                    // Only tracking events, the start and stop lines logged by the base receiver,
                    // go into the history.
                    for (LogEntry logEntry : LogEntry.getLogs()) {
                        if (logEntry.type.equals(LogEntry.LogType.LOG_TRACKING_EVENT)) {
                            recognitionUpdates.add(logEntry);
                        }
                    }

                    SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
                    int history = 15;

                    // Below 25 entries the whole list is sent; from 25 on only the newest 15 are,
                    // so 24 entries send all 24 while 30 send entries 15 to 29.
                    if (recognitionUpdates.size() < 25) {
                        for (LogEntry log : recognitionUpdates) {
                            // Each entry becomes one line: the raw timestamp, the time as HH:mm:ss
                            // and the message, separated by comma-quote pairs and ended by a
                            // quote, semicolon and newline.
                            eventHistory = eventHistory + log.timestamp + ",\"" + format.format(log.timestamp) + ",\"" + log.message + "\";\n";
                        }
                    } else {
                        for (int i = recognitionUpdates.size() - history; i < recognitionUpdates.size(); i++) {
                            eventHistory = eventHistory + recognitionUpdates.get(i).timestamp + ",\"" + format.format(recognitionUpdates.get(i).timestamp) + ",\"" + recognitionUpdates.get(i).message + "\";\n";
                        }
                    }

                    MetaData metaData = new MetaData();
                    metaData.setEventHistory(eventHistory);

                    updateRequest.setMetaData(metaData);

                    RecognitionUpdateResponse response;
                    try {
                        // execute() makes the call synchronously, which is why it must run inside
                        // doInBackground.
                        response = ApiClient.getUserService().postRecognitionUpdate(updateRequest).execute().body();
                    } catch (IOException e) {
                        e.printStackTrace();

                        // A network failure stops here with -2 for IN or -3 for OUT, so no rules
                        // are requested.
                        rulesContext = new RulesContext();
                        if (updateRequest.getEventType() == ParkingEventType.IN) {
                            rulesContext.setRadius(-2);
                        } else {
                            rulesContext.setRadius(-3);
                        }

                        return rulesContext;
                    }

                    // A null body passes this check and continues as if the update succeeded.
                    if (response != null && !response.getResult().isOK()) {
                        rulesContext = new RulesContext();
                        if (updateRequest.getEventType() == ParkingEventType.IN) {
                            rulesContext.setRadius(-5);
                        } else {
                            rulesContext.setRadius(-6);
                        }
                        return rulesContext;
                    }

                    // OUT events end here with -1 once the update was accepted; only the
                    // walking-start key goes on to fetch rules.
                    if (!("WALKING_START".equals(fenceKey))) {
                        rulesContext = new RulesContext();
                        rulesContext.setRadius(-1);
                        return rulesContext;
                    }

                    String loc = ApiClient.GeocodingApi.reverseGeocode(params[0]);

                    new ParkingSpot(
                            params[0],
                            loc,
                            new Date(params[0].getTime()),
                            ParkingType.STANDARD,
                            DorderexConfig.peekInstance().getCarSize(),
                            ParkingEventType.IN);

                    // Asks for rules within radius 40 around the spot, filtered, using the user's
                    // stored configuration.
                    RulesContextRequest rulesContextRequest = new RulesContextRequest(new LatLng(params[0].getLatitude(), params[0].getLongitude()), PreferenceStore.getUserConfigurations());
                    rulesContextRequest.setRadius(40);
                    rulesContextRequest.setFilter(true);

                    try {
                        RulesContextResponse rulesContextResponse = ApiClient.BackendApi.getRulesContext(rulesContextRequest);

                        // A null response is turned into code -7 rather than returned as null.
                        if (rulesContextResponse != null) {
                            rulesContext = rulesContextResponse.getRules();
                        } else {
                            rulesContext = new RulesContext();
                            rulesContext.setRadius(-7);
                            return rulesContext;
                        }

                        return rulesContext;
                    } catch (IOException e) {
                        // A failed rules request reports -4, distinct from the -2 and -3 of the
                        // update request.
                        rulesContext = new RulesContext();
                        rulesContext.setRadius(-4);
                        return rulesContext;
                    }
                }
            };
            // The chosen location becomes params[0] for every request the task builds.
            parkingTask.execute(locationFound);
        }
    }
}
