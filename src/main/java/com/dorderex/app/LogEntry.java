package com.dorderex.app;

import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Bounded in-memory log of engine events. The oldest entry is dropped once the limit is exceeded.
 */
public final class LogEntry {
    /**
     * Old entries are dropped only when the size exceeds this. With 1001 entries, the next log
     * polls one and adds one, so the queue stays at 1001.
     */
    private static int maxLogs = 1000;

    public enum LogType {
        // type of log entry
        LOG_TRACKING_ACTIVATED,
        LOG_TRACKING_DEACTIVATED,
        LOG_ENGINE_ACTIVATED,
        LOG_ENGINE_DEACTIVATED,
        LOG_GEOFENCE_ENTERED,
        LOG_GEOFENCE_EXITED,
        LOG_DEBUG,
        LOG_MISC,
        LOG_TRACKING_EVENT
    }

    public LogType type;

    // message of the log entry
    public String message;
    // time at which the log was created
    public long timestamp;

    private static Queue<LogEntry> logQueue = new LinkedBlockingQueue();
    public static synchronized void log(LogType type, String message) {
        if (logQueue.size() > maxLogs) {
            logQueue.poll();
        }
        logQueue.offer(new LogEntry(type, message));
    }

    public static synchronized Queue<LogEntry> getLogs() {
        // Returns the live queue, not a copy. Callers see later entries and can modify the queue.
        return logQueue;
    }

    private LogEntry(LogType type, String message) {
        this.type = type;
        this.message = message;
        // Wall-clock milliseconds at creation.
        timestamp = System.currentTimeMillis();
    }

}
