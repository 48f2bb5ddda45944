/*
 * Provides two startup hooks for the combined ad mediation package. beforeMaxInit initializes
 * ColumbusHelper. afterMaxInit only writes debug lines under the "version" tag, listing each
 * bundled wrapper and SDK version. The first hook must run before the initialization its comment
 * names. The second changes no state, so calling it again only repeats the log lines.
 */
package com.melteno.lowmediationcombine

import com.melteno.columbusadapter.ColumbusHelper
import com.melteno.googlead.common.utils.DGAdLog

object DGLowMediationHelper {

    /**
     * 在 MAX 初始化之前调用
     */
    fun beforeMaxInit() {
        // This is the only setup work done here, and afterMaxInit does not repeat it.
        ColumbusHelper.init()
    }

    fun afterMaxInit() {
        // Every entry is a hard-coded string passed to DGAdLog.d, so these lines must be edited by
        // hand whenever a bundled library changes, because nothing is read at runtime.
        DGAdLog.d("version", "low mediation combine自家封装版本 : 1.0.2.4-batchUpdate_columbus_combine")

        DGAdLog.d("version", "chartboost自家封装版本 : 9.8.2.1.0")
        DGAdLog.d("version", "chartboost版本 : 9.8.2.1")

        DGAdLog.d("version", "bytedance自家封装版本 : 6.5.0.3.0.0-maxPartUpdate")
        DGAdLog.d("version", "bytedance版本 : 6.5.0.3.0")

        DGAdLog.d("version", "vungle自家封装版本 : 7.4.2.1.0")
        DGAdLog.d("version", "vungle版本 : 7.4.2.1")

        DGAdLog.d("version", "verve自家封装版本 : 3.2.1.0.0")
        DGAdLog.d("version", "verve版本 : 3.2.1.0")

        DGAdLog.d("version", "smaato自家封装版本 : 22.7.1.1.0")
        DGAdLog.d("version", "smaato版本 : 22.7.1.1")

        DGAdLog.d("version", "ironsource自家封装版本 : 8.9.1.0.0.0")
        DGAdLog.d("version", "ironsource版本 : 8.9.1.0.0")

        DGAdLog.d("version", "bigo自家封装版本 : 5.3.0.1.0")
        DGAdLog.d("version", "bigo版本 : 5.3.0.1")

        DGAdLog.d("version", "moloco自家封装版本 : 3.9.0.0.0")
        DGAdLog.d("version", "moloco版本 : 3.9.0.0")

        DGAdLog.d("version", "columbus自家封装版本 : 13.0.1.2.1-batchUpdate_columbus")
        DGAdLog.d("version", "columbus版本 : 13.0.1.2")

        DGAdLog.d("version", "line自家封装版本 : 2025.5.19.0-batchUpdate_columbus_combine")
        DGAdLog.d("version", "line版本 : 2025.5.19.0")

        DGAdLog.d("version", "ogury自家封装版本 : 6.1.0.1-batchUpdate_columbus_combine")
        DGAdLog.d("version", "ogury版本 : 6.1.0.1")

        DGAdLog.d("version", "zMaticoo自家封装版本 : 1.8.5.0")
        DGAdLog.d("version", "zMaticoo适配器版本 : 1.1.0")
        // This last network logs three lines instead of two, with a separate adapter version.
        DGAdLog.d("version", "zMaticoo版本 : 1.8.5")
    }
}
