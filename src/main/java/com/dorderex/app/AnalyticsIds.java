/*
 * Holds distinct int ids from 1 to 6 for the tracked screens and the overlay event, and the class
 * cannot be instantiated.
 */
package com.dorderex.app;

/**
 * Ids of the tracked screens and menu events.
 */
public final class AnalyticsIds {

    public static final int mainScreen = 1;
    public static final int faq = 2;
    public static final int feedback = 3;
    public static final int settings = 4;
    public static final int news = 5;
    public static final int OVERLAY_OPENED = 6;

    private AnalyticsIds() {
    }
}
