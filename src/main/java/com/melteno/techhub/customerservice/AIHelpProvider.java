/*
 * Wraps the AIHelp customer service SDK as a support provider whose availability is built up from
 * SDK events. initialize stores the config, registers four async event listeners and starts the
 * SDK. The initialization event sets isInitialized and then either logs in with the configured
 * userId or marks login as done; the login event sets isLoginSuccess. Both paths report
 * isAvailable through the event listener. Message and task count events keep two counters and
 * report their sum. setContext and setEventListener should be called before initialize, because
 * the context is handed to the SDK and the listener is read as events arrive.
 */
package com.melteno.techhub.customerservice;

import android.content.Context;
import android.text.TextUtils;

import java.util.concurrent.atomic.AtomicInteger;

import net.aihelp.config.UserConfig;
import net.aihelp.config.enums.PublishCountryOrRegion;
import net.aihelp.event.Acknowledgment;
import net.aihelp.event.AsyncEventListener;
import net.aihelp.event.EventType;
import net.aihelp.init.AIHelpSupport;

import org.json.JSONObject;

/**
 * AIHelp Provider 实现
 * <p>
 * 异步初始化流程：
 * 1. 调用 initialize() 后，AIHelp SDK 在后台初始化
 * 2. 初始化完成后，会触发 handleInitializationEvent() 回调
 * 3. 如果配置了 userId，会自动触发登录，完成后调用 handleLoginEvent()
 * 4. 只有在初始化和登录都成功后，才认为 AIHelp 可用
 * <p>
 * 注意：当前未处理初始化失败或登录失败后的重试机制。
 */
public class AIHelpProvider implements ISupportProvider {

    private static final String TAG = "AIHelpProvider";

    /**
     * Both flags are volatile because SDK callbacks write them, while isAvailable and show may
     * read them on other threads.
     */
    private volatile boolean isInitialized = false;
    private volatile boolean isLoginSuccess = false;
    /**
     * Each counter holds the latest value from its event and is replaced, not added to. For
     * example, msgCount 3 then taskCount 2 reports 5, and a later msgCount 0 reports 2.
     */
    private AtomicInteger unreadMsgCount = new AtomicInteger(0);
    private AtomicInteger unreadTaskCount = new AtomicInteger(0);
    private Context context;
    private CustomerServiceConfig config;
    private AIHelpEventListener eventListener;

    @Override
    public void initialize(CustomerServiceConfig config) {
        // The config is stored before the null check, so after a null config isAvailable returns
        // false instead of using an old config.
        this.config = config;

        if (config == null) {
            CSLogger.e("CustomerServiceConfig is null, cannot initialize AIHelp");
            return;
        }

        // 验证必要配置
        if (TextUtils.isEmpty(config.getAiHelpDomain()) || TextUtils.isEmpty(config.getAiHelpAppId())) {
            CSLogger.e("AIHelp domain or appId is empty, cannot initialize");
            return;
        }
        try {
            // 注册初始化事件监听
            AIHelpSupport.registerAsyncEventListener(EventType.INITIALIZATION, new AsyncEventListener() {
                @Override
                public void onAsyncEventReceived(String msg, Acknowledgment ack) {
                    handleInitializationEvent(msg);
                }
            });

            // 注册登录事件监听
            AIHelpSupport.registerAsyncEventListener(EventType.USER_LOGIN, new AsyncEventListener() {
                @Override
                public void onAsyncEventReceived(String msg, Acknowledgment ack) {
                    handleLoginEvent(msg);
                }
            });

            AIHelpSupport.registerAsyncEventListener(EventType.MESSAGE_ARRIVAL, new AsyncEventListener() {
                @Override
                public void onAsyncEventReceived(String msg, Acknowledgment ack) {
                    handleMessageArrivalEvent(msg);
                }
            });

            AIHelpSupport.registerAsyncEventListener(EventType.UNREAD_TASK_COUNT, new AsyncEventListener() {
                @Override
                public void onAsyncEventReceived(String msg, Acknowledgment ack) {
                    handleUnreadTaskEvent(msg);
                }
            });

            // 设置国家/地区，支持中国用户和印度用户
            if ("CN".equalsIgnoreCase(config.getUserCountry())) {
                AIHelpSupport.additionalSupportFor(PublishCountryOrRegion.CN);
            } else if ("IN".equalsIgnoreCase(config.getUserCountry())) {
                AIHelpSupport.additionalSupportFor(PublishCountryOrRegion.IN);
            }

            // 初始化 AIHelp
            if (TextUtils.isEmpty(config.getLanguage())) {
                AIHelpSupport.initialize(context, config.getAiHelpDomain(), config.getAiHelpAppId());
            } else {
                AIHelpSupport.initialize(context, config.getAiHelpDomain(), config.getAiHelpAppId(), config.getLanguage());
            }

            // 异步等待初始化事件回调
            CSLogger.i("AIHelp initialization started, waiting for callback...");

        } catch (Exception e) {
            CSLogger.e("Failed to initialize AIHelp", e);
            // A synchronous failure clears the flag but sends no status notification; the listener
            // is only told through the event handlers.
            isInitialized = false;
        }
    }

    /**
     * 处理初始化事件
     */
    private void handleInitializationEvent(String extras) {
        try {
            JSONObject json = new JSONObject(extras);
            // A missing isSuccess field counts as failure.
            boolean isSuccess = json.optBoolean("isSuccess", false);
            String message = json.optString("message", "");

            if (isSuccess) {
                isInitialized = true;
                CSLogger.i("AIHelp initialized successfully: " + message);

                // 初始化成功后，如果有配置 userId 则尝试登录
                if (!TextUtils.isEmpty(config.getUserId())) {
                    CSLogger.i("Starting user login with userId: " + config.getUserId());
                    // Availability waits for the USER_LOGIN event, which handleLoginEvent handles.
                    AIHelpSupport.login(config.getUserId());
                } else {
                    // 没有 userId，直接设置登录成功状态
                    isLoginSuccess = true;
                    fetchUnreadInfo();
                    notifyStatusChanged();
                }
            } else {
                isInitialized = false;
                CSLogger.e("AIHelp initialization failed: " + message);
                notifyStatusChanged();
            }
        } catch (Exception e) {
            CSLogger.e("Failed to parse initialization event", e);
            isInitialized = false;
            notifyStatusChanged();
        }
    }

    /**
     * 处理登录事件
     */
    private void handleLoginEvent(String extras) {
        try {
            JSONObject json = new JSONObject(extras);
            // A missing code defaults to -2 and is treated as an ordinary login failure; only code
            // 1 counts as success.
            int code = json.optInt("code", -2);
            String message = json.optString("message", "");

            switch (code) {
                case 1:
                    isLoginSuccess = true;
                    CSLogger.i("User login successful: " + message);
                    fetchUnreadInfo();
                    break;
                case -2:
                    isLoginSuccess = false;
                    CSLogger.e("User login failed: " + message);
                    break;
                case -1:
                    isLoginSuccess = false;
                    CSLogger.e("User login failed: Invalid user ID - " + message);
                    break;
                default:
                    isLoginSuccess = false;
                    CSLogger.e("User login failed with unknown code: " + code);
                    break;
            }

            // The listener is notified after every login result, so it sees availability turn both
            // on and off.
            notifyStatusChanged();
        } catch (Exception e) {
            CSLogger.e("Failed to parse login event", e);
            isLoginSuccess = false;
            notifyStatusChanged();
        }
    }

    /**
     * 处理新消息到达事件
     */
    private void handleMessageArrivalEvent(String extras) {
        try {
            JSONObject json = new JSONObject(extras);
            int msgCount = json.optInt("msgCount", 0);
            CSLogger.d("Received " + msgCount + " new messages");
            unreadMsgCount.set(msgCount);
            // The sum is taken from both counters so the listener always gets messages plus tasks,
            // whichever event arrived.
            int count = unreadMsgCount.get() + unreadTaskCount.get();
            if (null != eventListener) {
                eventListener.onUnreadInfo(count);
            }
        } catch (Exception e) {
            CSLogger.e("Failed to parse initialization event", e);
        }
    }

    private void handleUnreadTaskEvent(String extras) {
        try {
            JSONObject json = new JSONObject(extras);
            int taskCount = json.optInt("taskCount", 0);
            CSLogger.d("Received " + taskCount + " new tasks");
            unreadTaskCount.set(taskCount);
            int count = unreadMsgCount.get() + unreadTaskCount.get();
            if (null != eventListener) {
                eventListener.onUnreadInfo(count);
            }
        } catch (Exception e) {
            CSLogger.e("Failed to parse initialization event", e);
        }
    }

    /**
     * 通知状态变更
     */
    private void notifyStatusChanged() {
        if (eventListener != null) {
            eventListener.onStatusChanged(ProviderType.AIHelp, isAvailable());
        }
    }

    @Override
    public void fetchUnreadInfo(){
        // Both requests return nothing here; any counts come back through the events registered in
        // initialize.
        AIHelpSupport.fetchUnreadMessageCount();
        AIHelpSupport.fetchUnreadTaskCount();
    }

    void setContext(Context context) { this.context = context; }
    void setEventListener(AIHelpEventListener eventListener) { this.eventListener = eventListener; }
    @Override
    public boolean isAvailable() {
        // 检查1: 全局开关必须开启
        if (config == null || !config.isGlobalEnabled()) {
            return false;
        }

        // 检查2: AIHelp SDK 必须初始化成功
        if (!isInitialized) {
            return false;
        }

        // 检查3: 如果配置了用户ID，必须登录成功
        if (!TextUtils.isEmpty(config.getUserId()) && !isLoginSuccess) {
            return false;
        }

        // 所有条件都满足，AIHelp 可用
        return true;
    }

    @Override
    public void show() {
        if (!isAvailable()) {
            CSLogger.w("AIHelp is not available, cannot show. " +
                "isInitialized=" + isInitialized +
                ", isLoginSuccess=" + isLoginSuccess);
            return;
        }

        // Errors from JSON building or the SDK are logged and not thrown, and the track event is
        // sent only when showing succeeds.
        try {
            // 使用配置中的 entranceId
            if (!TextUtils.isEmpty(config.getAiHelpEntranceId())) {
                // 在显示前更新用户信息
                String customData = new JSONObject().put("userInfo", String.valueOf(config.getUserInfo())).toString();
                UserConfig userInfo = new UserConfig.Builder().setCustomData(customData).build();
                AIHelpSupport.updateUserInfo(userInfo);
                AIHelpSupport.show(config.getAiHelpEntranceId());
            } else {
                // 回退到默认行为
                CSLogger.w("No entrance ID configured, using default entrance");
                // An empty entrance ID is passed when none is configured; user info is not updated
                // on this path.
                AIHelpSupport.show("");
            }
            // 上报事件
            CustomerServiceManager.getInstance().trackEvent("ai_help_pop_show");
        } catch (Exception e) {
            CSLogger.e("Failed to show AIHelp", e);
        }
    }

    @Override
    public void updateLanguage(String language){
        AIHelpSupport.updateSDKLanguage(language);
    }

    @Override
    public void close() {
        AIHelpSupport.close();
    }

    /**
     * onStatusChanged receives the result of isAvailable, and onUnreadInfo receives the sum of the
     * unread message and task counts.
     */
    public interface AIHelpEventListener {
        void onStatusChanged(ProviderType providerType, boolean available);//客服是否可用
        void onUnreadInfo(int unread);//未读消息
    }
}
