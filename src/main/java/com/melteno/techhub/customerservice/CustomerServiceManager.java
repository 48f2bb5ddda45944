/*
 * Picks and drives one customer-support channel at a time, either an AIHelp chat provider or an
 * email redirect. init merges the caller's JSON into a new config and turns it on. createProvider
 * then builds a controller-config URL. fetchControllerConfig downloads that file on a single
 * worker thread, falling back to a file cache, writes the AIHelp rules into the same config, and
 * posts selectProvider to the main thread. selectProvider applies the country, range and
 * percentage rules. Later calls (openSupport, updateLanguage, fetchUnreadInfo) go to
 * currentProvider; AIHelp status and unread events are reposted to listeners on the main thread,
 * and losing AIHelp swaps in email.
 */
package com.melteno.techhub.customerservice;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.melteno.analytics.thinkingdata.TALabel;
import com.melteno.analytics.thinkingdata.ThinkingData;
import com.melteno.common.AppContext;
import com.melteno.common.util.DeviceUtil;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 客服管理器类
 * 负责客服服务的初始化、配置管理和功能分发
 */
public class CustomerServiceManager {

    private static final String TAG = "CustomerService";
    
    // CDN 地址常量
    private static final String CDN_BIGCAKE = "https://res.cdn.example/platform/kf_control/";
    /**
     * Appended after the package name to form the default controller URL; which suffix is used
     * depends on isTestEnv at the moment createProvider runs.
     */
    private static final String SUFFIX_TEST = ".test.json";
    private static final String SUFFIX_RELEASE = ".prod.json";
    
    // 缓存文件名常量
    private static final String CONTROLLER_CONFIG_CACHE = "controller_config.json";
    /**
     * Holds the user's 0..99 bucket so the AIHelp/email split stays the same across launches once
     * it has been computed.
     */
    private static final String RANDOM_VALUE_CACHE = "aihelp_random_value.txt";

    // 单例实例
    private static volatile CustomerServiceManager instance;
    
    // 线程池和主线程 Handler
    private final ExecutorService executorService = Executors.newSingleThreadExecutor();
    /**
     * Provider selection and all listener callbacks are posted through this handler so they run on
     * the main thread, whatever thread reported the event.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    // 上下文和配置
    private Context appContext;
    /**
     * Created in init, then filled by parseConfig and, from the worker thread, by
     * parseControllerConfig; updateConfig can replace it.
     */
    private CustomerServiceConfig config;
    /**
     * Stays null until selectProvider runs after the controller fetch; a non-null value is what
     * init and both selectProvider overloads treat as already set up.
     */
    private ISupportProvider currentProvider;
    
    // 客服事件监听器
    public interface CustomerServiceEventListener {
        /**
         * 客服服务状态变化回调
         */
        void onStatusChanged(boolean isAvailable);

        /**
         * 未读信息数量回调
         * @param count 未读消息数量
         */
        void onUnreadInfo(int count);
    }

    // 是否使用测试环境的控制器配置
    private static boolean isTestEnv = false;

    // 事件监听器列表
    private final List<CustomerServiceEventListener> eventListeners = new CopyOnWriteArrayList<>();

    /**
     * 设置是否是调试模式
     * @param isDebug true-调试模式，false-正常模式
     * @param isTestEnv 是否使用测试环境
     */
    public static void setDebugMode(boolean isDebug, boolean isTestEnv) {
        // The flag is static and only read in createProvider, so it must be set before init to
        // change which default URL is fetched.
        CustomerServiceManager.isTestEnv = isTestEnv;
        CSLogger.setDebugMode(isDebug);
        if (isDebug) {
            CSLogger.d("Debug mode enabled, Test Env: " + isTestEnv);
        }
    }

    /**
     * 设置是否是调试模式（保持当前的测试环境设置）
     * @param isDebug true-调试模式，false-正常模式
     */
    public static void setDebugMode(boolean isDebug) {
        // Keeps whatever test-environment flag was last set, false if none.
        setDebugMode(isDebug, isTestEnv);
    }

    /**
     * 获取单例实例
     * @return CustomerServiceManager 实例
     */
    public static CustomerServiceManager getInstance() {
        // Double-checked locking; it depends on instance being volatile so other threads never see
        // a partly built object.
        if (instance == null) {
            synchronized (CustomerServiceManager.class) {
                if (instance == null) {
                    instance = new CustomerServiceManager();
                    try {
                        // Any error here is swallowed; if no global context is available,
                        // setContext must be called before init, because createProvider and the
                        // file caches read appContext.
                        if (AppContext.getContext() != null) {
                            instance.setContext(AppContext.getContext());
                        }
                    } catch (Throwable e){
                    }
                }
            }
        }
        return instance;
    }

    /**
     * 私有构造函数
     */
    private CustomerServiceManager() {
    }

    /**
     * 设置上下文
     * @param context 应用上下文
     */
    public void setContext(Context context) {
        // Keeps the application context rather than the one passed in, so the singleton does not
        // hold on to a shorter-lived context.
        this.appContext = context.getApplicationContext();
    }

    /**
     * 初始化客服服务
     * 配置基础参数并启动控制器配置获取流程
     * 
     * @param configJson 基础 JSON 配置字符串
     */
    public void init(String configJson) {
        // The guard only looks at currentProvider, which stays null until the background fetch
        // posts selectProvider.
        if (currentProvider != null) {
            CSLogger.w("Already inited");
            return;
        }
        
        CSLogger.i("CustomerService init version: 1.0.16");
        // Runs before any provider exists, so at this point the analytics flag ai_help_is_open is
        // sent as false.
        setAiHelpProperty();
        // 1. 获取国家代码
        String countryCode = DeviceUtil.getCountryCode(appContext);

        // 2. 创建配置对象
        this.config = new CustomerServiceConfig.Builder()
                .setUserCountry(countryCode)  // 初始化时直接设置
                .build();

        // 3. 解析 JSON 配置，成功后启用客服功能
        try {
            // If parsing throws, keys read before the failure stay applied but
            // setGlobalEnabled(true) is skipped, so createProvider continues only if the built
            // config was already enabled.
            parseConfig(config, configJson);
            config.setGlobalEnabled(true);
        } catch (Exception e) {
            CSLogger.e("Failed to parse config json", e);
        }
        
        // 4. 创建 Provider（使用 config 中保存的国家代码）
        createProvider();
    }
    
    /**
     * 解析 JSON 配置
     * 
     * @param config CustomerServiceConfig 对象
     * @param configJson JSON 配置字符串
     * @throws JSONException JSON 解析异常
     */
    private void parseConfig(CustomerServiceConfig config, String configJson) 
            throws JSONException {
        // Every key is optional and only present keys overwrite the config, which lets openSupport
        // reuse this method to merge partial user parameters; a non-numeric value for an int key
        // makes getInt throw and stops the remaining keys.
        JSONObject json = new JSONObject(configJson);
        
        // 解析基础配置
        if (json.has("language")) {
            config.setLanguage(json.getString("language"));
        }
        if (json.has("emailRecipient")) {
            config.setEmailRecipient(json.getString("emailRecipient"));
        }
        if (json.has("emailSubject")) {
            config.setEmailSubject(json.getString("emailSubject"));
        }
        if (json.has("emailBody")) {
            config.setEmailBody(json.getString("emailBody"));
        }
        if (json.has("userId")) {
            config.setUserId(json.getString("userId"));
        }
        if (json.has("userCountry")) {
            config.setUserCountry(json.getString("userCountry"));
        }
        if (json.has("userInfo")) {
            config.setUserInfo(json.getString("userInfo"));
        }
        if (json.has("userLevel")) {
            config.setUserLevel(json.getInt("userLevel"));
        }
        if (json.has("userActiveDay")) {
            config.setUserActiveDay(json.getInt("userActiveDay"));
        }
        if (json.has("userCohortDay")) {
            config.setUserCohortDay(json.getInt("userCohortDay"));
        }
        if (json.has("controllerCdnUrl")) {
            // A non-empty controllerCdnUrl replaces the default CDN address built in
            // createProvider.
            config.setControllerCdnUrl(json.getString("controllerCdnUrl"));
        }
    }
    
    /**
     * 创建 Provider
     * 构造CDN地址列表，优先使用JSON中的地址，否则使用默认地址
     */
    private void createProvider() {
        // 如果客服功能就是关闭的，则直接返回
        if (config == null || !config.isGlobalEnabled()) {
            currentProvider = null;
            return;
        }

        // fetchControllerConfig tries the listed URLs in order and stops at the first one that
        // downloads and parses.
        List<String> cdnUrls = new ArrayList<>();
        
        // 优先使用 JSON 中配置的 controllerCdnUrl
        String userCdnUrl = config.getControllerCdnUrl();
        if (userCdnUrl != null && !userCdnUrl.isEmpty()) {
            cdnUrls.add(userCdnUrl);
        } else {
            // 使用默认 CDN 地址（确保始终下载控制器配置）
            String packageName = appContext.getPackageName();
            // For example, a package com.a.b outside test mode gives the base address followed by
            // com.a.b.prod.json.
            String suffix = isTestEnv ? SUFFIX_TEST : SUFFIX_RELEASE;
            String defaultUrl = CDN_BIGCAKE + packageName + suffix;
            cdnUrls.add(defaultUrl);
        }
        
        if (!cdnUrls.isEmpty()) {
            // 有CDN地址，先下载控制器配置
            fetchControllerConfig(cdnUrls);
        } else {
            selectProvider();
        }
    }

    /**
     * 在后台线程下载控制器配置
     * 如果所有网络请求都失败，则使用缓存中的配置
     * 
     * @param cdnUrls CDN地址列表
     */
    private void fetchControllerConfig(List<String> cdnUrls) {
        // With no URL there is nothing to download, so selection runs at once using whatever the
        // config already holds.
        if (cdnUrls == null || cdnUrls.isEmpty()) {
            selectProvider();
            return;
        }

        // The single-thread executor runs fetches one at a time; this thread writes config fields
        // that selectProvider later reads.
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                boolean success = false;
                // 依次尝试每个CDN地址
                for (String cdnUrl : cdnUrls) {
                    CSLogger.d("Fetching controller config from: " + cdnUrl);
                    BufferedReader reader = null;
                    HttpURLConnection connection = null;
                    try {
                        URL url = new URL(cdnUrl);
                        connection = (HttpURLConnection) url.openConnection();
                        connection.setRequestMethod("GET");
                        // Each attempt can wait up to 10 s to connect and 10 s per read before the
                        // loop moves on to the next URL.
                        connection.setConnectTimeout(10000);
                        connection.setReadTimeout(10000);

                        int responseCode = connection.getResponseCode();
                        if (responseCode == HttpURLConnection.HTTP_OK) {
                            // Lines are joined without separators, which is harmless for JSON but
                            // drops line breaks inside the body.
                            reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
                            StringBuilder response = new StringBuilder();
                            String line;
                            while ((line = reader.readLine()) != null) {
                                response.append(line);
                            }
                            
                            String jsonString = response.toString();
                            
                            // 解析 JSON
                            parseControllerConfig(jsonString);
                            
                            // 缓存下载到的配置
                            FileCache.save(appContext, CONTROLLER_CONFIG_CACHE, jsonString);
                            
                            success = true;
                            CSLogger.d("Controller config fetched successfully from network: " + cdnUrl);
                            break; // 成功后退出循环
                        } else {
                            // Any status other than 200 is logged and the loop tries the next URL.
                            CSLogger.e("Controller config response not successful: " + responseCode + ", url: " + cdnUrl);
                        }
                    } catch (Exception e) {
                        CSLogger.e("Failed to fetch controller config from network: " + cdnUrl, e);
                    } finally {
                        if (reader != null) {
                            try {
                                reader.close();
                            } catch (Exception e) {
                            }
                        }
                        if (connection != null) {
                            connection.disconnect();
                        }
                    }
                }
                
                // 如果所有网络请求都失败，尝试使用缓存中的配置
                if (!success) {
                    CSLogger.d("All network requests failed, trying to load from cache");
                    // The cache is only consulted when every URL failed; a cached file written by
                    // an earlier successful run then supplies the rules.
                    String cachedJson = FileCache.load(appContext, CONTROLLER_CONFIG_CACHE);
                    if (cachedJson != null && !cachedJson.isEmpty()) {
                        CSLogger.d("Using cached controller config as fallback");
                        try {
                            parseControllerConfig(cachedJson);
                        } catch (Exception e) {
                            CSLogger.e("Failed to parse cached config", e);
                        }
                    }
                }
                
                // 回到主线程选择 Provider
                mainHandler.post(new Runnable() {
                    // Selection is posted even when neither the network nor the cache gave data;
                    // in that case the countries list stays unset and shouldUseAIHelp returns
                    // false, giving email.
                    @Override
                    public void run() {
                        selectProvider();
                    }
                });
            }
        });
    }
    
    /**
     * 解析控制器配置 JSON
     * 
     * @param jsonString JSON 字符串
     * @throws JSONException JSON 解析异常
     */
    private void parseControllerConfig(String jsonString) throws JSONException {
        // Only keys present in the file are applied, so rules from an earlier parse stay in place
        // when a later file omits them.
        JSONObject json = new JSONObject(jsonString);

        if (json.has("aihelp_appid")) {
            config.setAiHelpAppId(json.getString("aihelp_appid"));
        }

        if (json.has("aihelp_entrance_id")) {
            config.setAiHelpEntranceId(json.getString("aihelp_entrance_id"));
        }
        
        if (json.has("countries")) {
            // Entries are kept as given; shouldUseAIHelp compares them with the user country
            // without regard to case.
            JSONArray countriesArray = json.getJSONArray("countries");
            List<String> countries = new ArrayList<>();
            for (int i = 0; i < countriesArray.length(); i++) {
                countries.add(countriesArray.getString(i));
            }
            config.setAiHelpCountries(countries);
        }
        
        if (json.has("rate")) {
            double rate = json.getDouble("rate");
            // Rounded to whole percent. For example, rate 0.29 gives 29 and rate 1.0 gives 100.
            int ratioPercent = (int) Math.round(rate * 100);
            config.setAiHelpRatio(ratioPercent);
        }
        
        if (json.has("conditions")) {
            JSONObject conditions = json.getJSONObject("conditions");
            if (conditions.has("levelRange")) {
                JSONArray levelRangeArray = conditions.getJSONArray("levelRange");
                // Each range needs at least two elements or getInt throws and the remaining
                // conditions are not read; elements past the second are ignored.
                int[] levelRange = new int[2];
                levelRange[0] = levelRangeArray.getInt(0);
                levelRange[1] = levelRangeArray.getInt(1);
                config.setAiHelpLevelRange(levelRange);
            }
            if (conditions.has("activeDay")) {
                JSONArray activeDayRangeArray = conditions.getJSONArray("activeDay");
                int[] activeDayRange = new int[2];
                activeDayRange[0] = activeDayRangeArray.getInt(0);
                activeDayRange[1] = activeDayRangeArray.getInt(1);
                config.setAiHelpActiveDayRange(activeDayRange);
            }
            if (conditions.has("cohortDay")) {
                JSONArray cohortDayRangeArray = conditions.getJSONArray("cohortDay");
                int[] cohortDayRange = new int[2];
                cohortDayRange[0] = cohortDayRangeArray.getInt(0);
                cohortDayRange[1] = cohortDayRangeArray.getInt(1);
                config.setAiHelpCohortDayRange(cohortDayRange);
            }
        }
    }
    
    /**
     * 选择并创建 Provider
     * 根据条件选择使用 AIHelp 还是 Email Provider
     */
    private void selectProvider() {
        // 如果 Provider 已经创建，直接返回
        if (currentProvider != null) {
            CSLogger.d("Provider already created, skipping");
            return;
        }
        
        // 选择 Provider
        if (shouldUseAIHelp()) {
            currentProvider = createAIHelpProvider();
        } else {
            currentProvider = createEmailProvider();
        }
        
        // Provider 创建后检查状态
        if (currentProvider != null) {
            // initialize always receives the manager's current config object before the provider
            // is used.
            currentProvider.initialize(config);
            CSLogger.d("CustomerService initialized with provider: " + (currentProvider instanceof AIHelpProvider ? "aihelp" : "email"));
        }
    }

    /**
     * 创建指定类型的 Provider
     * 仅在当前没有 Provider 时生效
     */
    private void selectProvider(ProviderType type) {
        // 如果 Provider 已经创建，直接返回
        if (currentProvider != null) {
            CSLogger.d("Provider already created, skipping");
            return;
        }

        // 选择指定类型的 Provider
        if (type == ProviderType.AIHelp) {
            currentProvider = createAIHelpProvider();
        } else if (type == ProviderType.Email) {
            currentProvider = createEmailProvider();
        }

        // Provider 创建后检查状态
        if (currentProvider != null) {
            currentProvider.initialize(config);
            CSLogger.d("CustomerService initialized with provider: " +
                       (currentProvider instanceof AIHelpProvider ? "aihelp" : "email"));
        }
    }

    /**
     * 创建 Email Provider
     */
    private ISupportProvider createEmailProvider() {
        EmailRedirectProvider provider = new EmailRedirectProvider();
        provider.setContext(appContext);
        return provider;
    }

    /**
     * 创建 AIHelp Provider
     */
    private ISupportProvider createAIHelpProvider() {
        AIHelpProvider provider = new AIHelpProvider();
        provider.setContext(appContext);
        // AIHelp events may arrive on any thread; both handlers repost to the main thread before
        // touching listeners or the provider.
        provider.setEventListener(new AIHelpProvider.AIHelpEventListener() {
            @Override
            public void onStatusChanged(ProviderType providerType, boolean isAvailable) {
                notifyStatusChanged(providerType, isAvailable);
            }

            @Override
            public void onUnreadInfo(int count) {
                CustomerServiceManager.this.onUnreadInfo(count);
            }
        });
        return provider;
    }

    /**
     * 判断是否应该使用 AIHelp
     * 
     * 展示规则：
     * 1. 国家限制：国家码必须在 controller_config 的 countries 列表中
     * 2. 条件范围：level、activeDay、cohortDay 必须在配置的范围内
     * 3. 比例控制：根据用户 id 生成 0~99 的数（无用户 id 时随机生成），小于 rate 则展示 AIHelp，否则展示 Email
     * 4. 随机数缓存：首次生成后缓存到本地文件，下次优先使用缓存
     * 
     * @return 是否使用 AIHelp
     */
    private boolean shouldUseAIHelp() {
        String userCountry = config.getUserCountry();

        // 1. 国家限制判断（必选）
        List<String> countries = config.getAiHelpCountries();
        // An unset or empty list, as after a failed download with no cache, always sends the user
        // to email.
        if (countries == null || countries.isEmpty()) {
            CSLogger.d("AIHelp countries list is empty");
            return false;
        }

        if (userCountry == null || userCountry.isEmpty()) {
            CSLogger.d("User country is not set");
            return false;
        }

        boolean countryMatch = false;
        for (String country : countries) {
            // Matching ignores case, so a list entry "us" accepts the user country "US"; null
            // entries are skipped.
            if (country != null && country.equalsIgnoreCase(userCountry)) {
                countryMatch = true;
                break;
            }
        }
        if (!countryMatch) {
            CSLogger.d("User country " + userCountry + " is not in allowed list");
            return false;
        }

        // 2. 条件范围判断（level、activeDay、cohortDay）
        if (!checkConditions()) {
            CSLogger.d("User does not meet conditions");
            return false;
        }
        
        // 3. 比例控制：获取或生成随机数
        int ratio = Math.max(0, config.getAiHelpRatio());
        if (ratio <= 0) {
            CSLogger.d("AIHelp ratio is 0 or negative");
            return false;
        }
        
        // 如果 ratio >= 100，直接返回 true（所有用户都展示 AIHelp）
        if (ratio >= 100) {
            CSLogger.d("AIHelp ratio is 100, always use AIHelp");
            return true;
        }
        
        // 尝试从缓存读取随机数
        String cachedValue = FileCache.load(appContext, RANDOM_VALUE_CACHE);
        int randomValue = -1;
        
        if (cachedValue != null && !cachedValue.isEmpty()) {
            try {
                randomValue = Integer.parseInt(cachedValue);
                CSLogger.d("Using cached random value: " + randomValue);
            } catch (NumberFormatException e) {
                CSLogger.e("Failed to parse cached random value", e);
            }
        }
        
        // 如果缓存不存在或无效，生成新的随机数
        if (randomValue < 0 || randomValue >= 100) {
            String userId = config.getUserId();
            
            // 根据用户 id 生成 0~99 的数
            if (userId != null && !userId.isEmpty()) {
                // hash % 100 lies in -99..99 and abs maps it to 0..99; for example a hashCode of
                // -1234 gives -34 and then bucket 34.
                int hash = userId.hashCode();
                randomValue = Math.abs(hash % 100);
            } else {
                // 如果没有 userId，使用随机数（用户未登录）
                randomValue = (int)(Math.random() * 100);
            }
            
            // 缓存到本地文件
            FileCache.save(appContext, RANDOM_VALUE_CACHE, String.valueOf(randomValue));
            CSLogger.d("Generated and cached random value: " + randomValue);
        }
        
        // 4. 小于 ratio 则展示 AIHelp，否则展示 Email
        // With ratio 30, buckets 0..29 give AIHelp and 30..99 give Email.
        return randomValue < ratio;
    }
    
    /**
     * 检查用户是否满足条件
     * 检查 level、activeDay、cohortDay 是否在配置的范围内
     * 
     * @return 是否满足条件
     */
    private boolean checkConditions() {
        // 检查等级范围
        int[] levelRange = config.getAiHelpLevelRange();
        // A range absent from the controller config is not checked, so any user value passes it.
        if (levelRange != null && levelRange.length == 2) {
            int userLevel = config.getUserLevel();
            if (!checkRange(userLevel, levelRange[0], levelRange[1])) {
                CSLogger.d("User level " + userLevel + " not in range [" + levelRange[0] + ", " + levelRange[1] + "]");
                return false;
            }
        }
        
        // 检查活跃天数范围
        int[] activeDayRange = config.getAiHelpActiveDayRange();
        if (activeDayRange != null && activeDayRange.length == 2) {
            int userActiveDay = config.getUserActiveDay();
            if (!checkRange(userActiveDay, activeDayRange[0], activeDayRange[1])) {
                CSLogger.d("User active day " + userActiveDay + " not in range [" + activeDayRange[0] + ", " + activeDayRange[1] + "]");
                return false;
            }
        }
        
        // 检查队列天数范围
        int[] cohortDayRange = config.getAiHelpCohortDayRange();
        if (cohortDayRange != null && cohortDayRange.length == 2) {
            int userCohortDay = config.getUserCohortDay();
            if (!checkRange(userCohortDay, cohortDayRange[0], cohortDayRange[1])) {
                CSLogger.d("User cohort day " + userCohortDay + " not in range [" + cohortDayRange[0] + ", " + cohortDayRange[1] + "]");
                return false;
            }
        }
        
        return true;
    }
    
    /**
     * 检查值是否在范围内
     * 
     * @param value 要检查的值
     * @param min 最小值
     * @param max 最大值（-1 表示无上限）
     * @return 是否在范围内
     */
    private boolean checkRange(int value, int min, int max) {
        // Equal bounds require an exact match, for example [5, 5] accepts only 5; [10, -1] accepts
        // 10 and above; [1, 30] accepts 1 through 30 inclusive.
        if (min == max) {
            return value == min;
        }
        if (max == -1) {
            return value >= min;
        }
        return value >= min && value <= max;
    }

    /**
     * 检查客服功能是否可用
     * 
     * @return true-可用，false-不可用
     */
    public boolean isAvailable() {
        return currentProvider != null && currentProvider.isAvailable();
    }

    /**
     * 打开客服界面
     * 当前 Provider 不可用时降级到 Email
     * 在打开前会用传入的参数更新配置
     * 
     * @param userParams JSON 格式的用户参数
     */
    public void openSupport(String userParams) {
        openSupport(userParams, false);
    }
    
    /**
     * 打开客服界面
     * 当前 Provider 不可用时降级到 Email
     * 在打开前会用传入的参数更新配置
     * 
     * @param userParams JSON 格式的用户参数
     * @param isFallback 是否为降级后的再次调用（不再重复上报点击事件）
     */
    private void openSupport(String userParams, boolean isFallback) {
        // The click is tracked only on the caller's request, not again on the internal email
        // retry.
        if (!isFallback) {
            trackEvent("feedback_click");
        }
        
        if (!isAvailable()) {
            CSLogger.w("CustomerService is not available");
            // 如果当前 Provider 不是 Email，尝试降级到 Email
            if (!(currentProvider instanceof EmailRedirectProvider)) {
                switchToEmail();
                openSupport(userParams, true);
            }
            return;
        }

        // 更新用户信息
        if (userParams != null && !userParams.isEmpty()) {
            // User parameters are merged into the shared config only when a provider is available,
            // right before it is shown.
            try {
                parseConfig(config, userParams);
            } catch (JSONException e) {
                CSLogger.e("Failed to parse config json", e);
            }
        }

        currentProvider.show();
    }

    /**
     * 切换到 Email 渠道
     * 直接切换到 Email 渠道
     */
    private void switchToEmail() {
        CSLogger.d("AIHelp is not available, switching to Email provider");

        // 如果是 Email，则不需要切换了
        if (currentProvider instanceof EmailRedirectProvider) {
            return;
        }

        // The old provider is closed and cleared first, because selectProvider does nothing while
        // currentProvider is non-null.
        if (currentProvider != null) {
            currentProvider.close();
            currentProvider = null;
        }

        // 切换到 Email 渠道
        selectProvider(ProviderType.Email);
    }

    /**
     * 获取当前配置
     * 
     * @return CustomerServiceConfig 配置对象
     */
    public CustomerServiceConfig getConfig() {
        return config;
    }

    /**
     * 更新配置
     * 
     * @param config 新的配置对象
     */
    public void updateConfig(CustomerServiceConfig config) {
        // Replaces the object read by later manager calls; it is not passed to an already-created
        // provider's initialize.
        this.config = config;
    }
    
    /**
     * 更新语言设置
     * 
     * @param language 语言代码
     */
    public void updateLanguage(String language) {
        // Both checks must pass before the language is stored, so a change made while unavailable
        // is not kept in the config.
        if (!isAvailable()) {
            CSLogger.w("CustomerService is not available");
            return;
        }
        
        if (config == null) {
            CSLogger.w("Config is null, cannot update language");
            return;
        }
        
        // 更新配置中的语言
        config.setLanguage(language);
        
        // 通知 Provider 更新语言
        currentProvider.updateLanguage(language);
        
        CSLogger.d("Language updated to: " + language);
    }
    
    /**
     * 添加事件监听器
     * 
     * @param listener 事件监听器
     */
    public void addEventListener(CustomerServiceEventListener listener) {
        // The contains check prevents duplicate registration; the copy-on-write list lets posted
        // callbacks iterate while listeners are added or removed.
        if (listener != null && !eventListeners.contains(listener)) {
            eventListeners.add(listener);
        }
    }
    
    /**
     * 移除事件监听器
     * 
     * @param listener 事件监听器
     */
    public void removeEventListener(CustomerServiceEventListener listener) {
        eventListeners.remove(listener);
    }

    /**
     * 主动获取未读消息数量
     * 
     * 注意：
     * - 由当前 Provider 拉取未读消息数量，结果通过 onUnreadInfo 回调返回
     * - 如果客服不可用，不会触发回调
     */
    public void fetchUnreadInfo() {
        // With no usable provider nothing is requested, so listeners get no onUnreadInfo call.
        if (!isAvailable()) {
            CSLogger.w("CustomerService is not available");
            return;
        }
        currentProvider.fetchUnreadInfo();
    }

    /**
     * 通知所有监听器状态变化
     * 确保在主线程中执行回调
     * 
     * @param isAvailable 是否可用
     */
    private void notifyStatusChanged(final ProviderType type, final boolean isAvailable) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                CSLogger.d("Status changed: isAvailable=" + isAvailable);
                // Losing AIHelp switches to email before listeners are told, so a listener that
                // calls isAvailable sees the email provider's state, while the argument it
                // receives is AIHelp's.
                if (type == ProviderType.AIHelp) {
                    if (!isAvailable) {
                        switchToEmail();
                    }
                }
                for (CustomerServiceEventListener listener : eventListeners) {
                    listener.onStatusChanged(isAvailable);
                }
                // Refreshed after any switch, so the analytics flag reflects the provider that is
                // now current.
                setAiHelpProperty();
            }
        });
    }

    /**
     * 通知所有监听器未读数量变化
     * 确保在主线程中执行回调
     * 
     * @param allUnreadCount 总未读消息数量
     */
    private void onUnreadInfo(final int allUnreadCount) {
        // Posted so listeners always receive counts on the main thread, whatever thread the
        // provider reported from.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                CSLogger.d("UnreadInfo count changed: " + allUnreadCount);
                for (CustomerServiceEventListener listener : eventListeners) {
                    listener.onUnreadInfo(allUnreadCount);
                }
            }
        });
    }

    /**
     * 设置是否使用 AIHelp 的公共属性
     */
    public void setAiHelpProperty() {
        try {
            JSONObject properties = new JSONObject();
            properties.put("ai_help_is_open", isAiHelpOpen());
            ThinkingData.sharedInstance(TALabel.DEFAULT).setSuperProperty(properties);
        } catch (JSONException e) {
            CSLogger.e("Failed to set AiHelp Property", e);
        }
    }

    /**
     * 跟踪事件
     */
    public void trackEvent(String eventName) {
        try {
            JSONObject properties = new JSONObject();
            properties.put("ai_help_is_open", isAiHelpOpen());
            // Each event carries the same flag as the super property, computed when the event is
            // tracked.
            ThinkingData.sharedInstance(TALabel.DEFAULT).track(eventName, properties);
        } catch (JSONException e) {
            CSLogger.e("Failed to set AiHelp Property", e);
        }
    }

    /**
     * 当前是否使用可用的 AIHelp
     */
    private boolean isAiHelpOpen() {
        return (currentProvider instanceof AIHelpProvider) && isAvailable();
    }

}
