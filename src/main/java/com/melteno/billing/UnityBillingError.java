/*
 * Billing failure kinds, each carrying a fixed numeric code: 1 through 17 in declaration order,
 * then 99 for UNKNOWN.
 */
package com.melteno.billing;

public enum UnityBillingError {
    USER_CANCEL(1),
    BILLING_UNAVAILABLE(2),
    VERIFY_FAILED(3),
    PURCHASE_IS_NOT_EXIST(4),
    PURCHASE_CANNOT_USE(5),

    SERVICE_TIMEOUT(6),
    FEATURE_NOT_SUPPORTED(7),
    SERVICE_DISCONNECTED(8),
    SERVICE_UNAVAILABLE(9),
    ITEM_UNAVAILABLE(10),
    DEVELOPER_ERROR(11),
    ERROR(12),
    ITEM_ALREADY_OWNED(13),
    ITEM_NOT_OWNED(14),
    NETWORK_ERROR(15),
    NOT_INIT(16),
    SERVER_ERROR(17),
    UNKNOWN(99),;

    /**
     * Public and also returned by getCode. The value is not the ordinal: USER_CANCEL has ordinal 0
     * but code 1.
     */
    public final int code;

    UnityBillingError(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
