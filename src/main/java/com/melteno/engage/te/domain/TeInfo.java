/*
 * Process-wide facade over the te service's user state: the constructor builds one TeInfoData
 * backed by TeUserPrefs, a TeTATracker that reads that data together with TeTAData, and a
 * TeInfoCheck wired to both plus the network and analytics singletons. Because the three share the
 * same TeInfoData, anything stored through a setter here is what the tracker reports and the
 * checker examines. Each public method forwards to one of the three helpers; setClientActivateData
 * alone chains a store with a check.
 */
package com.melteno.engage.te.domain;

import com.melteno.engage.te.model.TEABtestConfig;
import com.melteno.engage.te.model.TEStrategyInfo;

import java.util.List;

/**
 * 用户相关信息
 */
public class TeInfo {
    /**
     * Created lazily by getInstance and kept for the life of the class, so every caller shares the
     * same helpers and stored state.
     */
    private static TeInfo INSTANCE;

    //te服务相关数据
    private final TeInfoData infoData;
    //te服务打点上报
    private final TeTATracker taTracker;
    //te服务相关检查数据
    private final TeInfoCheck infoCheck;

    /**
     * Construction order matters: infoData must exist before the tracker and the checker receive
     * it, and the tracker before the checker, which takes it as an argument.
     */
    private TeInfo() {
        infoData = new TeInfoData(TeUserPrefs.getInstance());
        taTracker = new TeTATracker(infoData, TeTAData.getInstance());
        infoCheck = new TeInfoCheck(infoData, taTracker, TeTAData.getInstance(), TeNetworkManager.getInstance(), ClientDataAnalytics.getInstance());
    }

    /**
     * Synchronized so that two threads making the first call at the same time still create only
     * one instance; every later call also takes the lock.
     */
    public static synchronized TeInfo getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new TeInfo();
        }
        return INSTANCE;
    }

    public void getInfoFromPrefs() {
        infoData.getInfoFromPrefs();
    }

    public void setUserId(String userId) {
        infoData.setUserId(userId);
    }

    public String getUserId() {
        return infoData.getUserId();
    }

    /**
     * 客户端接口，本地存的实验房间数据
     */
    public void setABTestConfig(TEABtestConfig config) {
        infoData.setABTestConfig(config);
    }

    /**
     * 获取实验房间信息
     */
    public TEABtestConfig getABTestConfig(String templateID) {
        return infoData.getABTestConfig(templateID);
    }

    /**
     * 设置本地存储的用户信息，并检查激活数据
     */
    public void setClientActivateData(TeActivateData data) {
        // Storing first means the check that follows works on the data just passed in rather than
        // the previous value.
        infoData.setClientActivateData(data);
        checkActivateData();
    }

    /**
     * 获取tplid
     */
    public String getTplId(String id) {
        return infoData.getTplId(id);
    }

    /**
     * 客户端接口，本地存的用户信息
     */
    public TeActivateData getClientActivateData() {
        return infoData.getClientActivateData();
    }

    /**
     * 将activate相关信息存入本地缓存
     */
    public void setServerActivateData(String tplId, TEABtestConfig data) {
        infoData.setServerActivateData(tplId, data);
    }

    /**
     * 获取本地存的activate相关信息
     */
    public TeActivateData getServerActivateData(String tplId) {
        return infoData.getServerActivateData(tplId);
    }

    /**
     * 将activity的策略信息存入本地缓存
     */
    public void setActivityStrategyInfo(TEStrategyInfo strategyInfo) {
        infoData.setActivityStrategyInfo(strategyInfo);
    }

    public String getActivityStrategyInfo(String templateID) {
        return infoData.getActivityStrategyInfo(templateID);
    }

    /**
     * 将ABTesting的策略信息存入本地缓存
     */
    public void setABTestStrategyInfo(TEStrategyInfo strategyInfo) {
        infoData.setABTestStrategyInfo(strategyInfo);
    }

    public String getABTestStrategyInfo(String testName) {
        return infoData.getABTestStrategyInfo(testName);
    }

    /**
     * 激活该实验的结束标志位
     */
    public void setAbTestOver(String templateID) {
        infoData.setAbTestOver(templateID);
    }

    /**
     * 判断该实验是否结束
     */
    public boolean getAbTestOver(String testName) {
        return infoData.getAbTestOver(testName);
    }

    /**
     * 记录加入有效组时的时间戳
     *
     * @param name test name
     */
    public void setCurrTimestamp(String name) {
        // Stored through infoData under the given name; getEnterTimestamp later reads it back by
        // test name, so both calls need the same key.
        infoData.setCurrTimestamp(name);
    }

    public long getEnterTimestamp(String testName) {
        return infoData.getEnterTimestamp(testName);
    }

    public void setTimeDuration(String testName, int timeDuration) {
        infoData.setTimeDuration(testName, timeDuration);
    }

    public long getTimeDuration(String testName) {
        return infoData.getTimeDuration(testName);
    }

    public boolean isOutOfTime(String testName) {
        return infoData.isOutOfTime(testName);
    }

    public boolean isInABTest(String testName) {
        return infoData.isInABTest(testName);
    }

    public String getStrategyInfo(String name) {
        return infoData.getStrategyInfo(name);
    }

    public String getStrategyId(String name) {
        return infoData.getStrategyId(name);
    }

    public String getExpInfo(String testName) {
        return infoData.getExpInfo(testName);
    }

    /**
     * 清除activity策略
     */
    public void cleanActivity(String[] list) {
        infoData.cleanActivity(list);
    }

    /**
     * Two overloads: this one takes several names at once, the next a single name; both go to
     * infoData.
     */
    public void cleanABTest(String[] list) {
        infoData.cleanABTest(list);
    }

    public void cleanABTest(String name) {
        infoData.cleanABTest(name);
    }

    public void setCleanABTest2Prefs() {
        infoData.setCleanABTest2Prefs();
    }

    /**
     * 置当前状态为触发结束
     */
    public void setActivateFinish(String templateID) {
        infoData.setActivateFinish(templateID);
    }

    /**
     * 置触发状态为正在触发
     */
    public void setActivating(String templateID, boolean isActivating) {
        // The flag is passed on as given, so the same method both sets and clears the activating
        // state for a template.
        infoData.setActivating(templateID, isActivating);
    }

    /**
     * Public as well as called from setClientActivateData, so a caller can rerun the check without
     * storing new data.
     */
    public void checkActivateData() {
        infoCheck.checkActivateData();
    }

    /**
     * The TA_ methods all forward to taTracker, which reads the shared infoData, so what they
     * report reflects whatever the set and clean methods above last stored.
     */
    public void TA_setConfigTAProperty() {
        taTracker.TA_setConfigTAProperty();
    }

    public void TA_stateDetailProperty() {
        taTracker.TA_stateDetailProperty();
    }

    /**
     * failReason and ifSucceed reach the tracker unchanged; this layer adds no default for a null
     * reason.
     */
    public void TA_enterGroup(String templateId, boolean ifSucceed, String failReason) {
        taTracker.TA_enterGroup(templateId, ifSucceed, failReason);
    }

    public void TA_enterGroupActivate(String tplId) {
        taTracker.TA_enterGroupActivate(tplId);
    }

    public void TA_firstGetStrategy(String tplId) {
        taTracker.TA_firstGetStrategy(tplId);
    }

    public void TA_strategyChange(String templateID) {
        taTracker.TA_strategyChange(templateID);
    }

    public void TA_ConfigRequest(String[] tplId, String cfgType) {
        taTracker.TA_ConfigRequest(tplId, cfgType);
    }

    /**
     * Carries both the requested template ids and those in the response, along with the result and
     * error fields, so the tracker receives the request and its outcome in one call.
     */
    public void TA_ConfigResponse(String[] tplId, List<String> repTplId, boolean result, String errorCode, String errorMsg, String cfgType) {
        taTracker.TA_ConfigResponse(tplId, repTplId, result, errorCode, errorMsg, cfgType);
    }

    public void TA_NoConfig(String tplId) {
        taTracker.TA_NoConfig(tplId);
    }

    public void TA_ReverseEnterGroup(String tplId) {
        taTracker.TA_ReverseEnterGroup(tplId);
    }

    public void TA_ExpTreatmentReverse(String tplId) {
        taTracker.TA_ExpTreatmentReverse(tplId);
    }
}
