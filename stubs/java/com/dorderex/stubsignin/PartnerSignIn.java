package com.dorderex.stubsignin;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the car maker's partner sign-in service, which cannot be had here (a sign-in
 * service is not rebuilt). It knows no account of its own, so every sign-in is refused, unless a
 * test has registered an account with addAccount.
 */
public final class PartnerSignIn {

    private static final Map<String, String[]> ACCOUNTS = new HashMap<>();

    private PartnerSignIn() {
    }

    /**
     * Registers an account; only tests call this.
     */
    public static synchronized void addAccount(String user, String password, String partnerId) {
        ACCOUNTS.put(user, new String[]{password, partnerId});
    }

    /**
     * @return the partner id of the account, or null when the sign-in is refused
     */
    public static synchronized String signIn(String user, String password) {
        String[] account = ACCOUNTS.get(user);
        return account != null && account[0].equals(password) ? account[1] : null;
    }
}
