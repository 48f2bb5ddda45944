package com.melteno.common.util;

import java.util.Arrays;
import java.util.IllegalFormatException;
import java.util.Locale;

public class StringUtil {
    /**
     * String.format in Locale.US. Where the format does not fit the arguments (e.g. %d given a
     * boolean) it does not throw: the format is returned followed by the arguments.
     */
    public static String format(String format, Object... args) {
        try {
            return String.format(Locale.US, format, args);
        } catch (IllegalFormatException e) {
            return format + " " + Arrays.toString(args);
        }
    }
}
