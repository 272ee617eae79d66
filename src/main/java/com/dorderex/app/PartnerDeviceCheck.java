/*
 * Gives the same answer as LinkedAccountStore.hasLinkedAccount: true exactly when PartnerIdStore
 * holds a partner id.
 */
package com.dorderex.app;

import android.content.Context;

/**
 * Tells whether this device is connected to a partner (car-maker) box. The stored partner id is
 * the only partner check there is, so this asks PartnerIdStore.
 */
public final class PartnerDeviceCheck {

    private PartnerDeviceCheck() {
    }

    public static boolean isPartnerDevice(Context context) {
        return PartnerIdStore.hasPartnerId(context);
    }
}
