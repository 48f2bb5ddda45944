package com.melteno.appsflyer

/**
 * Values in installData may be null.
 */
interface DGAFConversionListener {
    /***This API is trigger when the conversion data is received
     * @param installData Map<String, Any> the conversion data
     */
    fun onAFConversionSuccess(installData:Map<String, Any?>)

    /***This API is trigger while there is any error happen when caching the conversion callback
     * @param error String error description
     */
    fun onAFConversionFailure(error:String)
}
