package com.melteno.common.util;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class PrivacyUtil {
    /** ISO codes of the European Economic Area: the 27 EU members, Iceland, Liechtenstein, Norway. */
    private static final List<String> EEA = Arrays.asList(
            "AT", "BE", "BG", "HR", "CY", "CZ", "DK", "EE", "FI", "FR", "DE", "GR", "HU", "IE", "IT",
            "LV", "LT", "LU", "MT", "NL", "PL", "PT", "RO", "SK", "SI", "ES", "SE", "IS", "LI", "NO");

    /** Case-insensitive; null or unknown codes are not EEA. */
    public static boolean isEEAUser(String countryCode) {
        return countryCode != null && EEA.contains(countryCode.toUpperCase(Locale.US));
    }
}
