package com.melteno.engage.te.domain;

import android.util.Log;

import com.melteno.engage.te.model.TEABtestConfig;
import com.melteno.engage.te.model.TEStrategyInfo;
import com.melteno.engage.te.util.CommonUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 存储多个 Map 的存取，以及 activityStrategyInfo 相关的逻辑等。
 */
public class TeInfoData {

    private String userId; // 客户端上报的 userId
    // key：templateID，value: TEABtestConfig
    private Map<String, TEABtestConfig> abTestConfig = new HashMap<>();
    private Map<String, String> activityStrategyInfo = new HashMap<>();// key：templateID，value: TEStrategyInfo

    private Map<String, String> abTestStrategyInfo = new HashMap<>(); // key：templateID，value: TEStrategyInfo
    private Map<String, Boolean> abTestOver = new HashMap<>(); // 实验过程是否结束 key：templateID，value: true(已结束)/false(未结束)
    private Map<String, Boolean> abTestActivateState = new HashMap<>(); // 实验过程是否激活 key：templateID，value: true(已激活)/false(未激活)

    // 跟踪每个 tplId 是否正在激活
    private Map<String, Boolean> abTestActivating = new HashMap<>();

    private Map<String, Long> enterTimestamp = new HashMap<>(); // 开始时的时间戳（秒）
    private Map<String, Integer> timeDuration = new HashMap<>(); // 持续的有效时间（小时）

    // 来自服务端 AB 实验更新携带过来的实验条件数据
    private Map<String, TeActivateData> serverActivateData = new HashMap<>(); // key：templateID，value: 服务端 AB 实验更新携带的实验条件数据
    private TeActivateData clientActivateData;

    private final TeUserPrefs userPrefs;
    private final Gson gson = new Gson();

    public TeInfoData(TeUserPrefs userPrefs) {
        this.userPrefs = userPrefs;
    }

    /**
     * 从本地获取信息
     */
    public void getInfoFromPrefs() {
        // Each anonymous TypeToken subclass keeps the generic type at runtime so Gson can rebuild
        // typed maps. Every map is replaced by what prefs return.
        Type abTestConfigType = new TypeToken<Map<String, TEABtestConfig>>() {
        }.getType();
        abTestConfig = userPrefs.getMap("abTestConfig", abTestConfigType);

        Type activityStrategyInfoType = new TypeToken<Map<String, String>>() {
        }.getType();
        activityStrategyInfo = userPrefs.getMap("activityStrategyInfo", activityStrategyInfoType);

        Type abTestStrategyInfoType = new TypeToken<Map<String, String>>() {
        }.getType();
        abTestStrategyInfo = userPrefs.getMap("abTestStrategyInfo", abTestStrategyInfoType);

        Type booleanType = new TypeToken<Map<String, Boolean>>() {
        }.getType();
        abTestOver = userPrefs.getMap("abTestOver", booleanType);
        abTestActivateState = userPrefs.getMap("abTestActivateState", booleanType);

        Type longType = new TypeToken<Map<String, Long>>() {
        }.getType();
        enterTimestamp = userPrefs.getMap("enterTimestamp", longType);

        Type intType = new TypeToken<Map<String, Integer>>() {
        }.getType();
        timeDuration = userPrefs.getMap("timeDuration", intType);

        Type activateDataType = new TypeToken<Map<String, TeActivateData>>() {
        }.getType();
        serverActivateData = userPrefs.getMap("serverActivateData", activateDataType);

        // The client data is loaded separately because it is stored as a single JSON string, not a
        // map.
        clientActivateDataGetPrefs();
    }

    /**
     * 设置 userId
     *
     * @param userId 客户端上报的 userId
     */
    public void setUserId(String userId) {
        this.userId = userId;
        CommonUtils.debugLog("客户端上报的UserId：" + this.userId);
    }

    /**
     * 获取 userId
     *
     * @return 客户端上报的 userId
     */
    public String getUserId() {
        return this.userId;
    }

    /**
     * 设置 AB 实验配置
     *
     * @param config 包含实验配置的 TEABtestConfig 对象
     */
    public void setABTestConfig(TEABtestConfig config) {
        // Configs are keyed by template ID, so a new config with the same template ID replaces the
        // old one.
        String tplId = config.getExperimentTplId();
        abTestConfig.put(tplId, config);
        // 同时设置对应的实验时间与激活条件（服务端配的激活条件）
        setServerActivateData(tplId, config);
        setTimeDuration(tplId, config.getTimeDuration());
        userPrefs.putMap("abTestConfig", abTestConfig);
    }

    /**
     * 获取所有 AB 实验配置
     *
     * @return key 为模板 ID、value 为 TEABtestConfig 的 Map
     */
    public Map<String, TEABtestConfig> getABTestConfig() {
        return abTestConfig;
    }

    /**
     * 获取 AB 实验配置
     *
     * @param templateID 模板 ID
     * @return 包含实验配置的 TEABtestConfig 对象
     */
    public TEABtestConfig getABTestConfig(String templateID) {
        return abTestConfig.get(templateID);
    }

    /**
     * 设置客户端的激活条件
     *
     * @param activateData 包含激活条件的 ActivateData 对象
     */
    public void setClientActivateData(TeActivateData activateData) {
        this.clientActivateData = activateData;
        clientActivateDataPutPrefs();
    }

    /**
     * 通过 abTestId 获取 templateID
     *
     * @param abTestId 需要获取的 abTestId
     * @return templateID
     */
    public String getTplId(String abTestId) {
        // Linear scan over an unordered HashMap. If several configs share abTestId, which
        // template ID is returned is unspecified. Returns null when none match.
        for (Map.Entry<String, TEABtestConfig> entry : abTestConfig.entrySet()) {
            String templateID = entry.getKey();
            TEABtestConfig config = entry.getValue();
            if (config.getId().equals(abTestId)) {
                return templateID;
            }
        }
        return null;
    }

    /**
     * 获取客户端的激活条件
     *
     * @return 包含激活条件的 ActivateData 对象
     */
    public TeActivateData getClientActivateData() {
        if (clientActivateData == null) {
            // The lazily created empty object is not persisted until setClientActivateData is
            // called.
            clientActivateData = new TeActivateData();
        }
        return clientActivateData;
    }

    /**
     * 设置服务端 AB 实验更新携带过来的激活条件
     *
     * @param tplId  模板 ID
     * @param config 包含激活条件的 TEABtestConfig 对象
     */
    public void setServerActivateData(String tplId, TEABtestConfig config) {
        // With no conditions, or conditions that serialize empty, nothing changes and any earlier
        // entry for tplId stays in place.
        if (config.getActivateConditions() == null) return;
        String json = gson.toJson(config.getActivateConditions());
        if (CommonUtils.isNullOrEmpty(json)) return;

        // Round-trips through JSON to copy the conditions into a TeActivateData by field name.
        TeActivateData activateData = gson.fromJson(json, TeActivateData.class);
        if (activateData == null) return;
        // The config's id overrides any id carried in the conditions.
        activateData.setId(config.getId()); // 设置 AB 实验 ID
        serverActivateData.put(tplId, activateData);
        userPrefs.putMap("serverActivateData", serverActivateData);
        CommonUtils.debugLog("客户端激活条件：" + json);
    }

    /**
     * 获取服务端 AB 实验更新携带过来的激活条件
     *
     * @return 包含激活条件的 ActivateData 对象
     */
    public Map<String, TeActivateData> getServerActivateData() {
        return serverActivateData;
    }

    /**
     * 获取服务端 AB 实验更新携带过来的激活条件
     *
     * @return 包含激活条件的 ActivateData 对象
     */
    public TeActivateData getServerActivateData(String tplId) {
        return serverActivateData.get(tplId);
    }

    /**
     * 设置激活策略信息
     *
     * @param strategyInfo 包含策略信息的 TEStrategyInfo 对象
     */
    public void setActivityStrategyInfo(TEStrategyInfo strategyInfo) {
        if (strategyInfo != null) {
            // Stored as a JSON string keyed by the strategy's template ID. A null argument still
            // rewrites the persisted map unchanged.
            String info = gson.toJson(strategyInfo);
            activityStrategyInfo.put(strategyInfo.getTplId(), info);
        }
        userPrefs.putMap("activityStrategyInfo", activityStrategyInfo);
    }

    /**
     * 获取激活策略信息
     *
     * @return 包含策略信息的 String 对象
     */
    public String getActivityStrategyInfo(String templateID) {
        return activityStrategyInfo.get(templateID);
    }

    /**
     * 设置 AB 实验策略信息
     *
     * @param strategyInfo 包含策略信息的 TEStrategyInfo 对象
     */
    public void setABTestStrategyInfo(TEStrategyInfo strategyInfo) {
        if (strategyInfo != null) {
            String templateID = strategyInfo.getTplId();
            String info = gson.toJson(strategyInfo);
            abTestStrategyInfo.put(templateID, info);
        }
        userPrefs.putMap("abTestStrategyInfo", abTestStrategyInfo);
    }

    /**
     * 获取 AB 实验策略信息
     *
     * @param templateID 模板 ID
     * @return 包含策略信息的 String 对象
     */
    public String getABTestStrategyInfo(String templateID) {
        return abTestStrategyInfo.get(templateID);
    }

    /**
     * 设置 AB 实验结束状态为未结束
     *
     * @param templateID 模板 ID
     */
    public void setAbTestOver(String templateID) {
        // Always stores false for this template ID.
        abTestOver.put(templateID, false);
        userPrefs.putMap("abTestOver", abTestOver);
    }

    /**
     * 获取 AB 实验结束状态
     *
     * @param templateID 模板 ID
     * @return AB 实验结束状态。true：已结束，false：未结束
     */
    public boolean getAbTestOver(String templateID) {
        // A null or empty template ID counts as over. An ID with no stored flag counts as not
        // over.
        if (CommonUtils.isNullOrEmpty(templateID)) { // 没有配实验
            return true;
        }
        Boolean ab = abTestOver.get(templateID);
        return Boolean.TRUE.equals(ab);
    }

    /**
     * 设置 AB 实验的开始时间戳
     * 注意：直接给 enterTimestamp 变量赋值只是临时改变了内存中的值，持久化存储也要同理更新
     *
     * @param templateID 模板 ID
     */
    public void setCurrTimestamp(String templateID) {
        // Only the first call records a start time. Later calls keep the original, so re-entering
        // does not extend the experiment window.
        Long timestamp = enterTimestamp.get(templateID);
        if (timestamp == null) {
            long currentTimestamp = System.currentTimeMillis() / 1000; // 获取当前时间戳（秒）
            enterTimestamp.put(templateID, currentTimestamp);
            userPrefs.putMap("enterTimestamp", enterTimestamp);
        }
    }

    /**
     * 获取 AB 实验的开始时间戳
     *
     * @param templateID 模板 ID
     */
    public long getEnterTimestamp(String templateID) {
        Long enter = enterTimestamp.get(templateID);
        return enter != null ? enter : 0;
    }

    /**
     * 设置 AB 实验持续的有效时间（小时）
     *
     * @param templateID 模板 ID
     * @param duration   持续的有效时间
     */
    public void setTimeDuration(String templateID, int duration) {
        timeDuration.put(templateID, duration);
        userPrefs.putMap("timeDuration", timeDuration);
        CommonUtils.debugLog("模板ID为 " + templateID + " 的AB实验持续时间（小时）：" + duration);
    }

    /**
     * 获取 AB 实验持续的有效时间（小时）
     *
     * @param templateID 模板 ID
     */
    public long getTimeDuration(String templateID) {
        Integer duration = timeDuration.get(templateID);
        return duration != null ? duration : 0;
    }

    /**
     * 是否超出了 AB 实验的有效时间
     *
     * @param templateID 模板 ID
     * @return true：超出，false：未超出
     */
    public boolean isOutOfTime(String templateID) {
        boolean outOfTime = true;
        TEABtestConfig config = getABTestConfig(templateID);
        if (config == null) return outOfTime;
        String abTestId = config.getId();
        // The start time is looked up by the config's id, not by templateID, so it is found only
        // if setCurrTimestamp was called with that id. With none stored the start is 0 and the
        // elapsed hours are huge, so the result is out of time.
        long abEnterTimestamp = getEnterTimestamp(abTestId);
        // A missing duration reads as 0, and elapsed hours are then never below it, so an
        // experiment with no duration is always out of time.
        long abTimeDuration = getTimeDuration(templateID);

        long currentTimestamp = System.currentTimeMillis() / 1000; // 获取当前时间戳（秒）
        // Integer division truncates to whole hours. Entered at 10:00 and duration 3: at 12:59
        // elapsed is 2 (still in time), and at 13:00 it is 3 (out of time).
        int elapsedHours = (int) ((currentTimestamp - abEnterTimestamp) / 3600); // 已经过的整小时数
        if (elapsedHours < abTimeDuration) { // 如果 A/B 实验没有超过时间
            outOfTime = false;
        }
        return outOfTime;
    }

    /**
     * 服务端 AB 实验未结束，即 experimentStatus == 0
     * 实验过程没有结束，即 AbTestOver 从开始到结束为 false
     * 实验过程未超过时间，即 isOutOfTime() 该函数返回必须为 false
     *
     * @param templateID 模板 ID
     * @return AB 实验状态。 true: AB 实验中 false: 非 AB 实验中
     */
    public boolean isInABTest(String templateID) {
        boolean isInTest = false;
        TEABtestConfig config = getABTestConfig(templateID);
        if (config == null) return isInTest;
        int experimentStatus = config.getExperimentStatus();
        // All three must hold: within the time window, server status 0, and not marked over.
        if (!isOutOfTime(templateID) && experimentStatus == 0 && !getAbTestOver(templateID)) {
            isInTest = true;
        }
        CommonUtils.debugLog("模板ID为 " + templateID + " 的AB实验状态为：" + isInTest);

        return isInTest;
    }

    /**
     * 根据 templateID 获取策略信息
     *
     * @param templateID 模板 ID
     * @return 策略信息
     */
    public String getStrategyInfo(String templateID) {
        String strategyInfo = "";
        String abTestInfo = getABTestStrategyInfo(templateID);
        // An AB strategy is used only while in the test and non-empty. Otherwise the activity
        // strategy is returned, which may be null when none is stored.
        if (isInABTest(templateID) && abTestInfo != null && !abTestInfo.isEmpty()) {
            strategyInfo = abTestInfo;
        } else {
            strategyInfo = getActivityStrategyInfo(templateID);
        }
        return strategyInfo;
    }

    /**
     * 获取 strategyId
     *
     * @param templateID 模板 ID
     * @return strategyId
     */
    public String getStrategyId(String templateID) {
        String strategyInfoJson = getStrategyInfo(templateID);
        if (!CommonUtils.isNullOrEmpty(strategyInfoJson)) {
            Gson gson = new Gson();
            TEStrategyInfo strategyInfo = gson.fromJson(strategyInfoJson, TEStrategyInfo.class);
            // Never returns null: a missing strategy or missing strategyId both give "".
            String strategyId = strategyInfo.getStrategyId();
            if (strategyId != null) {
                return strategyId;
            }
        }
        return "";
    }

    /**
     * 获取实验信息
     *
     * @param templateID 模板 ID
     * @return 实验信息：包含 expId treatmentId isInABTest abGroupId
     */
    public String getExpInfo(String templateID) {
        try {
            JSONObject expObj = new JSONObject();
            // With no config this returns "{}". Any exception while building returns "" instead.
            TEABtestConfig config = getABTestConfig(templateID);
            if (config != null) {
                expObj.put("expId", config.getExpId());
                // getStrategyId and isInABTest each re-check the time window, so both can differ
                // if the hour boundary passes between the calls.
                expObj.put("treatmentId", getStrategyId(templateID));
                expObj.put("isInABTest", isInABTest(templateID));
                if (config.getAbGroup() != null) {

                    expObj.put("abGroupId", config.getAbGroup().getAbGroupId());
                }
            }
            return expObj.toString();
        } catch (Exception e) {
            Log.e("TEABTest", "getAllExpInfo:" + e.getMessage());
            return "";
        }
    }

    /**
     * 根据 templateID 清除 activityStrategyInfo 中对应的模板信息
     *
     * @param templateIDArray templateID 数组
     */
    public void cleanActivity(String[] templateIDArray) {
        if (templateIDArray == null) {
            return;
        }
        for (String templateID : templateIDArray) {
            // Removing an absent template ID is harmless. The map is persisted once after the
            // loop.
            activityStrategyInfo.remove(templateID);
        }
        userPrefs.putMap("activityStrategyInfo", activityStrategyInfo);
    }

    /**
     * 根据 templateID 清除AB实验的所有信息
     *
     * @param templateIDArray templateID 数组
     */
    public void cleanABTest(String[] templateIDArray) {
        if (templateIDArray == null) {
            return;
        }
        for (String templateID : templateIDArray) {
            cleanABTest(templateID);

        }
        // Persisted once after the whole loop rather than per id.
        setCleanABTest2Prefs();
    }

    /**
     * 根据 templateID 清除AB实验的所有信息
     *
     * @param templateID 模板 ID
     */
    public void cleanABTest(String templateID) {
        if (CommonUtils.isNullOrEmpty(templateID)) {
            return;
        }
        // abTestOver, abTestActivateState, enterTimestamp and activityStrategyInfo are kept. A
        // config re-added under the same templateID inherits its old over flag, activation state
        // and start time.
        abTestConfig.remove(templateID);
        abTestStrategyInfo.remove(templateID);
        timeDuration.remove(templateID);
        serverActivateData.remove(templateID);
    }

    /**
     * Writes the four maps that cleanABTest(String) changes. Callers of the single-id cleanABTest
     * must call this, or the removals are lost on the next getInfoFromPrefs.
     */
    public void setCleanABTest2Prefs() {
        userPrefs.putMap("abTestConfig", abTestConfig);
        userPrefs.putMap("abTestStrategyInfo", abTestStrategyInfo);
        userPrefs.putMap("timeDuration", timeDuration);
        userPrefs.putMap("serverActivateData", serverActivateData);
    }

    /**
     * 设置 AB 实验已激活
     *
     * @param templateID 模板 ID
     */
    public void setActivateFinish(String templateID) {
        abTestActivateState.put(templateID, true);
        userPrefs.putMap("abTestActivateState", abTestActivateState);
    }

    /**
     * 获取 AB 实验是否激活
     *
     * @param templateID 模板 ID
     */
    public boolean getAbTestActivateState(String templateID) {
        Boolean isActivate = abTestActivateState.get(templateID);
        return Boolean.TRUE.equals(isActivate);
    }

    /**
     * 设置激活状态
     *
     * @param templateID   模板 ID
     * @param isActivating 激活状态
     */
    public void setActivating(String templateID, boolean isActivating) {
        if (CommonUtils.isNullOrEmpty(templateID)) return;
        abTestActivating.put(templateID, isActivating);
    }

    /**
     * 获取激活状态
     *
     * @param templateID 模板 ID
     * @return 激活状态
     */
    public boolean getActivating(String templateID) {
        Boolean isActivating = abTestActivating.get(templateID);
        return Boolean.TRUE.equals(isActivating);
    }

    private void clientActivateDataPutPrefs() {
        // A null value is not written, so a previously stored JSON string stays in prefs.
        if (clientActivateData != null) {
            String json = gson.toJson(clientActivateData);
            userPrefs.putString("clientActivateData", json);
        }
    }

    private void clientActivateDataGetPrefs() {
        String json = userPrefs.getString("clientActivateData", null);
        // An absent or empty string leaves the current in-memory value unchanged.
        if (json != null && !json.isEmpty()) {
            clientActivateData = gson.fromJson(json, TeActivateData.class);
        }
    }

}
