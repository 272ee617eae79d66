/*
 * Reports an account as linked exactly when PartnerIdStore holds a partner id, which LoginFragment
 * saves after sign-in.
 */
package com.dorderex.app;

import android.content.Context;

/**
 * Whether a partner account is linked to this app; the partner id in PartnerIdStore is that link.
 */
public final class LinkedAccountStore {

    public static boolean hasLinkedAccount(Context context) {
        return PartnerIdStore.hasPartnerId(context);
    }
}
