/*
 * Turns Android configuration changes into short readable text for logging. buildDiff compares an
 * old and a new Configuration through the framework's diff bit mask and reports only four tracked
 * fields, locale, layout direction, UI mode and font scale, each formatted by the helpers below.
 * With no old configuration it prints a full snapshot of the new one instead. The class holds no
 * state and cannot be instantiated.
 */
package com.ixnotia.android.unity;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.view.View;

final class ConfigurationChangeLogger {
    private ConfigurationChangeLogger() {
    }

    static String buildDiff(Configuration oldConfig, Configuration newConfig) {
        // A null baseline cannot be diffed, so every tracked field of the new configuration is
        // listed, e.g. old=null -> new={locale=en-US, layoutDir=ltr, uiMode=normal|night_no,
        // fontScale=1.0}.
        if (oldConfig == null) {
            return "old=null -> new={" + buildSnapshot(newConfig) + "}";
        }

        // Configuration.diff sets an ActivityInfo.CONFIG_* bit for each field that differs; each
        // appendChange call below tests one bit, and the output keeps this call order.
        int changedBits = oldConfig.diff(newConfig);
        StringBuilder sb = new StringBuilder();
        appendChange(
                sb,
                changedBits,
                ActivityInfo.CONFIG_LOCALE,
                "locale",
                localeToString(oldConfig),
                localeToString(newConfig)
        );
        appendChange(
                sb,
                changedBits,
                ActivityInfo.CONFIG_LAYOUT_DIRECTION,
                "layoutDir",
                layoutDirectionToString(oldConfig.getLayoutDirection()),
                layoutDirectionToString(newConfig.getLayoutDirection())
        );
        appendChange(
                sb,
                changedBits,
                ActivityInfo.CONFIG_UI_MODE,
                "uiMode",
                uiModeToString(oldConfig.uiMode),
                uiModeToString(newConfig.uiMode)
        );
        appendChange(
                sb,
                changedBits,
                ActivityInfo.CONFIG_FONT_SCALE,
                "fontScale",
                String.valueOf(oldConfig.fontScale),
                String.valueOf(newConfig.fontScale)
        );

        // Changes limited to untracked fields such as orientation or screen size still produce
        // this fixed text rather than an empty string.
        if (sb.length() == 0) {
            return "no tracked fields changed";
        }
        return sb.toString();
    }

    private static void appendChange(StringBuilder sb, int changedBits, int targetBit,
                                     String fieldName, String oldValue, String newValue) {
        // The caller computes both values even when the entry is skipped; only the bit decides
        // whether they are written.
        if ((changedBits & targetBit) == 0) {
            return;
        }
        // The separator goes before every entry except the first, e.g. locale: en-US -> fr-FR,
        // fontScale: 1.0 -> 1.3.
        if (sb.length() > 0) {
            sb.append(", ");
        }
        sb.append(fieldName).append(": ").append(oldValue).append(" -> ").append(newValue);
    }

    private static String buildSnapshot(Configuration configuration) {
        return "locale=" + localeToString(configuration)
                + ", layoutDir=" + layoutDirectionToString(configuration.getLayoutDirection())
                + ", uiMode=" + uiModeToString(configuration.uiMode)
                + ", fontScale=" + configuration.fontScale;
    }

    private static String localeToString(Configuration configuration) {
        // From API 24 the whole locale list is printed as comma-joined language tags, e.g.
        // en-US,fr-FR; older releases expose only the single locale field, which may be null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return configuration.getLocales().toLanguageTags();
        }
        return configuration.locale == null ? "null" : configuration.locale.toString();
    }

    private static String layoutDirectionToString(int layoutDirection) {
        switch (layoutDirection) {
            case View.LAYOUT_DIRECTION_LTR:
                return "ltr";
            case View.LAYOUT_DIRECTION_RTL:
                return "rtl";
            default:
                // Any value other than LTR or RTL is printed as its raw number.
                return String.valueOf(layoutDirection);
        }
    }

    private static String uiModeToString(int uiMode) {
        // uiMode packs the device type and the night flag into separate bit fields; for instance
        // 0x21 splits into normal (0x01) and night_yes (0x20) and prints as normal|night_yes.
        int typeValue = uiMode & Configuration.UI_MODE_TYPE_MASK;
        int nightValue = uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return uiModeTypeToString(typeValue) + "|" + uiModeNightToString(nightValue);
    }

    private static String uiModeTypeToString(int typeValue) {
        switch (typeValue) {
            case Configuration.UI_MODE_TYPE_UNDEFINED:
                return "undefined";
            case Configuration.UI_MODE_TYPE_NORMAL:
                return "normal";
            case Configuration.UI_MODE_TYPE_DESK:
                return "desk";
            case Configuration.UI_MODE_TYPE_CAR:
                return "car";
            case Configuration.UI_MODE_TYPE_TELEVISION:
                return "tv";
            case Configuration.UI_MODE_TYPE_APPLIANCE:
                return "appliance";
            case Configuration.UI_MODE_TYPE_WATCH:
                return "watch";
            case Configuration.UI_MODE_TYPE_VR_HEADSET:
                return "vr";
            default:
                // Types outside the listed constants are printed as numbers, so platform values
                // not named here still show up.
                return String.valueOf(typeValue);
        }
    }

    private static String uiModeNightToString(int nightValue) {
        switch (nightValue) {
            case Configuration.UI_MODE_NIGHT_UNDEFINED:
                return "night_undefined";
            case Configuration.UI_MODE_NIGHT_NO:
                return "night_no";
            case Configuration.UI_MODE_NIGHT_YES:
                return "night_yes";
            default:
                return String.valueOf(nightValue);
        }
    }
}
