/*
 * Translates Google Play billing response codes into this module's own error set and then into the
 * matching UnityBillingError. toBillingError is the entry point for a raw Google code, and
 * toUnityBillingError finishes the trip by matching constants by name. The two steps share no
 * state, so they can be called in any order or alone.
 */
package com.melteno.iap.googleplay;

import com.melteno.billing.UnityBillingError;

public enum BillingError {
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
    
    UNKNOWN(99);

    /**
     * This module's own numbering, separate from the Google code that produced the constant. For
     * example, Google code 3 becomes BILLING_UNAVAILABLE, whose code is 2.
     */
    public final int code;
    
    BillingError(int code){
        this.code = code;
    }
    public int getCode(){
        return this.code;
    }

    /**
     * Maps each constant to the UnityBillingError of the same name. UNKNOWN has no case here, so
     * it reaches the fallback below. A constant added to this enum without a case here will also
     * come out as UNKNOWN.
     */
    public UnityBillingError toUnityBillingError() {
        switch (this){
            case USER_CANCEL:
                return UnityBillingError.USER_CANCEL;
            case BILLING_UNAVAILABLE:
                return UnityBillingError.BILLING_UNAVAILABLE;
            case VERIFY_FAILED:
                return UnityBillingError.VERIFY_FAILED;
            case PURCHASE_IS_NOT_EXIST:
                return UnityBillingError.PURCHASE_IS_NOT_EXIST;
            case FEATURE_NOT_SUPPORTED:
                return UnityBillingError.FEATURE_NOT_SUPPORTED;
            case PURCHASE_CANNOT_USE:
                return UnityBillingError.PURCHASE_CANNOT_USE;
            case SERVICE_TIMEOUT:
                return UnityBillingError.SERVICE_TIMEOUT;
            case SERVICE_DISCONNECTED:
                return UnityBillingError.SERVICE_DISCONNECTED;
            case SERVICE_UNAVAILABLE:
                return UnityBillingError.SERVICE_UNAVAILABLE;
            case ITEM_UNAVAILABLE:
                return UnityBillingError.ITEM_UNAVAILABLE;
            case DEVELOPER_ERROR:
                return UnityBillingError.DEVELOPER_ERROR;
            case ERROR:
                return UnityBillingError.ERROR;
            case ITEM_ALREADY_OWNED:
                return UnityBillingError.ITEM_ALREADY_OWNED;
            case ITEM_NOT_OWNED:
                return UnityBillingError.ITEM_NOT_OWNED;
            case NETWORK_ERROR:
                return UnityBillingError.NETWORK_ERROR;
            case NOT_INIT:
                return UnityBillingError.NOT_INIT;
        }
        // Reached by UNKNOWN and by any constant that has no case in the switch.
        return UnityBillingError.UNKNOWN;
    }

    /**
     * Checks the raw Google response code against each known value in turn. The result's own code
     * usually differs from the input; for example, an input of 2 gives SERVICE_UNAVAILABLE, whose
     * code is 9.
     */
    public static BillingError toBillingError(int googleCode){
        if(googleCode == 1)//BILLING_RESPONSE_RESULT_USER_CANCELED
            return USER_CANCEL;
        else if(googleCode == 3)//BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE
            return BILLING_UNAVAILABLE;
        else if(googleCode == 2)//BILLING_RESPONSE_RESULT_SERVICE_UNAVAILABLE
            return SERVICE_UNAVAILABLE;
        else if(googleCode == -1)//SERVICE_DISCONNECTED
            return SERVICE_DISCONNECTED;
        else if(googleCode == -3)//RESPONSE_SERVICE_TIMEOUT
            return SERVICE_TIMEOUT;
        else if(googleCode == 6)//BILLING_RESPONSE_RESULT_ERROR
            return ERROR;
        else if(googleCode == 4)//BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE
            return ITEM_UNAVAILABLE;
        else if(googleCode == 8)//BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED
            return ITEM_NOT_OWNED;
        else if(googleCode == 12)//BILLING_RESPONSE_RESULT_NETWORK_ERROR
            return NETWORK_ERROR;
        else if(googleCode == 7)//BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED
            return ITEM_ALREADY_OWNED;
        else if(googleCode == 5)//BILLING_RESPONSE_RESULT_DEVELOPER_ERROR
            return DEVELOPER_ERROR;
        else if(googleCode == -2)//BILLING_RESPONSE_RESULT_FEATURE_NOT_SUPPORTED
            return FEATURE_NOT_SUPPORTED;
        // Any other input ends here, including 0 and values such as 9, 10 or 11.
        return UNKNOWN;
    }

}
