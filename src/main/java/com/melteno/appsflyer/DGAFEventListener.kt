package com.melteno.appsflyer

/***This listener is used for the event upload callback
 * @see DGAFListener.logAdRevenue()
 * @see DGAFListener.logCrossPromoteImpression()
 * @see DGAFListener.logAndOpenStore()
 */
interface DGAFEventListener {
    /***The API is trigger while successfully uploaded the event or cache the event to the server
     * @param eventName String event name
     * @param eventParams Map<String, Any> event params to add to the event as properties
     */
    fun onAFEventSuccess(eventName:String, eventParams:Map<String, Any?>)

    /***The API is trigger while failed to upload the event or cache the event to the server
     * @param eventName String event name
     * @param eventParams Map<String, Any> event params to add to the event as properties
     * @param code the response code from the server when the event is upload failed
     * @param message Error description of the event upload failed
     */
    fun onAFEventFailure(eventName:String, eventParams:Map<String, Any?>, code:Int, message:String)
}
