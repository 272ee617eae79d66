/*
 * Overrides the city lookup so the parent's selectCityForLocation runs inside a BackgroundTasks
 * task, which gets the same context and intent.
 */
package com.dorderex.app.receiver;

import android.content.Context;
import android.content.Intent;

import com.dorderex.app.BackgroundTasks;

public final class CityOnboardingReceiver_
    extends CityOnboardingReceiver
{


    @Override
    protected final void selectCityForLocation(final Context context, final Intent intent) {
        BackgroundTasks.run(new BackgroundTasks.BackgroundTask("", "") {


            @Override
            public final void execute() {
                try {
                    // A throwable from the lookup is handed to the default uncaught-exception
                    // handler along with the current thread, because execute does not rethrow it.
                    CityOnboardingReceiver_.super.selectCityForLocation(context, intent);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

}
