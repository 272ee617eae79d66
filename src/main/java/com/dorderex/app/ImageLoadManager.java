/*
 * Keeps one process-wide image loader set-up. The first synchronized init call builds the engine
 * from its configuration and stores both.
 */
package com.dorderex.app;

/**
 * Holds the image loader's configuration and its engine once init has run.
 */
public final class ImageLoadManager {

    private static final ImageLoadManager INSTANCE = new ImageLoadManager();

    public ImageLoaderConfig configuration;
    private ImageLoadEngine engine;

    private ImageLoadManager() {
    }

    public static ImageLoadManager getInstance() {
        return INSTANCE;
    }

    public synchronized void init(ImageLoaderConfig configuration) {
        // A non-null configuration marks init as done, so later calls never replace the first
        // configuration or engine.
        if (this.configuration == null) {
            engine = new ImageLoadEngine(configuration);
            this.configuration = configuration;
        }
    }
}
