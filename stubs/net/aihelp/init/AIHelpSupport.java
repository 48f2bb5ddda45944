// Stand-in for the AIHelp customer-support SDK (net.aihelp.init.AIHelpSupport). There is no support server: it checks
// what it is given, answers through the registered async event listeners (posted to the main thread, as JSON) and
// records each call through android.util.Log (tag "AIHelp"). The support inbox is the SharedPreferences file
// "aihelp_inbox": per user id (or "anonymous" without login), "<user>.msgs" unread agent replies and "<user>.tasks"
// open tasks.
package net.aihelp.init;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import net.aihelp.config.UserConfig;
import net.aihelp.config.enums.PublishCountryOrRegion;
import net.aihelp.event.Acknowledgment;
import net.aihelp.event.AsyncEventListener;
import net.aihelp.event.EventType;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.EnumMap;
import java.util.Locale;
import java.util.Map;

public final class AIHelpSupport {
    private static final String TAG = "AIHelp";
    private static final Map<EventType, AsyncEventListener> listeners = new EnumMap<>(EventType.class);
    private static final Handler main = new Handler(Looper.getMainLooper());
    private static Context context;
    private static String language;
    private static String userId;

    private AIHelpSupport() {
    }

    public static synchronized void registerAsyncEventListener(EventType type, AsyncEventListener listener) {
        listeners.put(type, listener);
    }

    public static void additionalSupportFor(PublishCountryOrRegion region) {
        Log.i(TAG, "additionalSupportFor " + region);
    }

    public static void initialize(Context c, String domain, String appId) {
        initialize(c, domain, appId, Locale.getDefault().getLanguage());
    }

    public static void initialize(Context c, String domain, String appId, String lang) {
        boolean ok = c != null && !TextUtils.isEmpty(domain) && !TextUtils.isEmpty(appId);
        Log.i(TAG, "initialize domain=" + domain + " appId=" + appId + " language=" + lang + " ok=" + ok);
        context = ok ? c.getApplicationContext() : null;
        language = lang;
        userId = null;
        answer(EventType.INITIALIZATION, "isSuccess", ok, "message", ok ? "initialized " + appId : "context, domain and appId are required");
    }

    public static void login(String id) {
        int code = context == null ? -2 : TextUtils.isEmpty(id) || id.trim().isEmpty() ? -1 : 1;
        userId = code == 1 ? id : null;
        Log.i(TAG, "login " + id + " code=" + code);
        answer(EventType.USER_LOGIN, "code", code, "message", code == 1 ? "logged in " + id : code == -1 ? "invalid user id" : "not initialized");
    }

    public static void fetchUnreadMessageCount() {
        if (context != null) answer(EventType.MESSAGE_ARRIVAL, "msgCount", inbox().getInt(user() + ".msgs", 0), "userId", user());
    }

    public static void fetchUnreadTaskCount() {
        if (context != null) answer(EventType.UNREAD_TASK_COUNT, "taskCount", inbox().getInt(user() + ".tasks", 0), "userId", user());
    }

    /**
     * This stub only logs the user and config, while the AIHelp SDK applies the config to the
     * current user's support profile.
     */
    public static void updateUserInfo(UserConfig config) {
        Log.i(TAG, "updateUserInfo " + user() + " " + config);
    }

    /** Opens the support chat: here it records the entrance it was asked for. */
    public static void show(String entranceId) {
        if (context == null) {
            Log.w(TAG, "show " + entranceId + " ignored: not initialized");
            return;
        }
        Log.i(TAG, "show entrance=" + entranceId + " user=" + user() + " language=" + language);
    }

    public static void updateSDKLanguage(String lang) {
        language = lang;
        Log.i(TAG, "updateSDKLanguage " + lang);
    }

    /**
     * This stub only logs, while the AIHelp SDK's close dismisses any support page it has open.
     */
    public static void close() {
        Log.i(TAG, "close");
    }

    private static String user() {
        return userId == null ? "anonymous" : userId;
    }

    private static SharedPreferences inbox() {
        return context.getSharedPreferences("aihelp_inbox", Context.MODE_PRIVATE);
    }

    private static void answer(EventType type, String k1, Object v1, String k2, Object v2) {
        String msg;
        try {
            msg = new JSONObject().put(k1, v1).put(k2, v2).toString();
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        main.post(() -> {
            AsyncEventListener listener;
            synchronized (AIHelpSupport.class) {
                listener = listeners.get(type);
            }
            if (listener != null) listener.onAsyncEventReceived(msg, new Acknowledgment() {
            });
        });
    }
}
