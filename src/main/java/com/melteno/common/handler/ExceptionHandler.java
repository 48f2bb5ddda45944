package com.melteno.common.handler;

import java.util.Map;

/**
 * Receives what AppContext reports for crash analysis: log lines, caught exceptions and custom keys.
 */
public interface ExceptionHandler {
    void log(String message);

    void onException(Throwable throwable);

    void setExceptionCustomKey(String key, String value);

    void setExceptionCustomKeys(Map<String, String> keys);
}
