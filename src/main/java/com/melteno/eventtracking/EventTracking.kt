/*
 * Fans tracking calls out to registered analytics listeners, each keyed by its platform name.
 * Listeners join through registerListener, which creates the shared listener collection on first
 * use and refuses a second listener whose name is already held in platformNames. Every track and
 * super-property call first checks the enable flag, then notifies the listeners and lets only
 * those whose name is among the target platforms act. Overloads without a platform array target
 * just the name set by setDefaultPlatform, so that name should be set before relying on them.
 */
package com.melteno.eventtracking

import com.melteno.common.DGLog
import com.melteno.common.Event
import org.json.JSONObject

class EventTracking : IEventTracking {
    /**
     * Combines the runtime simple class name with the version string, so each log line shows both.
     */
    private val tag = "${this.javaClass.simpleName}-${getVersion()}"
    /**
     * Stays null until the first registration; until then every notify call is skipped by the safe
     * call.
     */
    private var events: Event<EventTrackingListener>? = null
    /**
     * Starts false, so setEnable(true) must come before any tracking or property call has an
     * effect.
     */
    private var enable: Boolean = false
    private var defaultPlatformName: String = ""
    /**
     * Holds the names of registered listeners and is the only duplicate check, so platformName()
     * should return the same value at registration and removal.
     */
    private val platformNames: MutableList<String> = ArrayList()

    override fun getVersion(): String {
        return "1.0.0"
    }

    override fun setEnable(isEnabled: Boolean) {
        enable = isEnabled
    }

    override fun registerListener(listener: EventTrackingListener) {
        if (events == null) {
            events = Event()
        }
        if (platformNames.contains(listener.platformName()).not()) {
            platformNames.add(listener.platformName())
            events?.addListener(listener)
            DGLog.d(tag, "添加事件分析平台: ${listener.platformName()}")
        } else {
            DGLog.d(tag, "事件分析平台重复添加: ${listener.platformName()}")
        }
    }

    override fun unregisterListener(listener: EventTrackingListener) {
        // Removing the name lets a later listener register under it again; a listener refused as
        // a duplicate leaves the registered one's name in place.
        if (events?.removeListener(listener) == true) {
            platformNames.remove(listener.platformName())
        }
        // Logged whether or not the listener was actually removed.
        DGLog.d(tag, "移除事件分析平台: ${listener.platformName()}")
    }

    override fun setDefaultPlatform(platform: String) {
        defaultPlatformName = platform
    }

    override fun track(eventName: String, eventParams: JSONObject?) {
        track(eventName, eventParams, arrayOf(defaultPlatformName))
    }

    override fun track(eventName: String, eventParams: JSONObject?, eventPlatforms: Array<String>) {
        if (enable.not()) {
            DGLog.w(tag, "发送事件失败，模块已被禁用")
            return
        }
        // Example: with targets [a, b] and listeners named a and c registered, only a receives
        // onTrack, and one log line is written for it.
        events?.notifyListeners {
            if (eventPlatforms.contains(it.platformName())) {
                it.onTrack(eventName, eventParams)
                DGLog.d(
                    tag,
                    "事件发送: 事件名(${eventName}) 事件参数(${eventParams?.toString()}) 当前平台(${it.platformName()}) 目标平台(${eventPlatforms.joinToString(",")})"
                )
            }
        }
    }

    override fun setSuperProperty(superProperty: JSONObject) {
        setSuperProperty(superProperty, arrayOf(defaultPlatformName))
    }

    override fun setSuperProperty(superProperty: JSONObject, eventPlatforms: Array<String>) {
        if (enable.not()) {
            DGLog.w(tag, "设置公共属性失败，模块已被禁用")
            return
        }
        events?.notifyListeners {
            if (eventPlatforms.contains(it.platformName())) {
                it.onSetSuperProperty(superProperty)
                DGLog.d(tag, "设置公共属性: 公共属性($superProperty) 当前平台(${it.platformName()}) 目标平台(${eventPlatforms.joinToString(",")})")
            }
        }
    }

    /**
     * The keys are passed through unchanged, so an empty array still reaches each matching
     * listener.
     */
    override fun unsetSuperProperty(keys: Array<String>) {
        unsetSuperProperty(keys, arrayOf(defaultPlatformName))
    }

    override fun unsetSuperProperty(keys: Array<String>, eventPlatforms: Array<String>) {
        if (enable.not()) {
            DGLog.w(tag, "取消设置公共属性失败，模块已被禁用")
            return
        }
        events?.notifyListeners {
            if (eventPlatforms.contains(it.platformName())) {
                it.onUnsetSuperProperty(keys)
                DGLog.d(tag, "取消设置公共属性: 公共属性keys(${keys.joinToString(",")}) 当前平台(${it.platformName()}) 目标平台(${eventPlatforms.joinToString(",")})")
            }
        }
    }

    override fun clearSuperProperty() {
        clearSuperProperty(arrayOf(defaultPlatformName))
    }

    override fun clearSuperProperty(eventPlatforms: Array<String>) {
        if (enable.not()) {
            DGLog.w(tag, "移除所有公共属性失败，模块已被禁用")
            return
        }
        events?.notifyListeners {
            if (eventPlatforms.contains(it.platformName())) {
                it.onClearSuperProperty()
                DGLog.d(tag, "移除所有公共属性: 当前平台(${it.platformName()}) 目标平台(${eventPlatforms.joinToString(",")})")
            }
        }
    }
}
