/*
 * Computes a fingerprint of the app's signing certificate, using the context that AppContext
 * holds.
 */
package com.melteno.common;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.security.MessageDigest;
import java.util.Locale;

public class Security {
    /**
     * SHA-1 of the app's signing certificate as colon-separated upper-case hex ("AB:CD:..."), or
     * null when it cannot be read.
     */
    public static String getCertificateSHA1() {
        try {
            // This is null before AppContext.onCreate; the NullPointerException that follows is
            // caught below and gives null.
            Context context = AppContext.getContext();
            Signature[] signatures = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
            // Only the first signature is hashed; an empty signatures array throws and is caught
            // below.
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(signatures[0].toByteArray());
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // A colon goes before every byte but the first, so a 20-byte SHA-1 digest gives 20
                // hex pairs and 19 colons.
                if (sb.length() > 0) sb.append(':');
                sb.append(String.format(Locale.US, "%02X", b));
            }
            return sb.toString();
        } catch (Exception e) {
            return null;
        }
    }
}
