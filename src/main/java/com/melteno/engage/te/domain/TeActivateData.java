/*
 * Holds one user's activation profile for the te service: the user's own current values (level,
 * active days, cohort days, accumulated paid amount, identity and attribution strings) beside
 * criteria fields (arrays and level thresholds) that the profile can be checked against. The user
 * values have setters, while the criteria fields expose only getters here, so within this class
 * they keep their defaults (null arrays, zero ints, null strings). The system list is the one
 * piece with rules: entries are lowercased and kept unique when added through the add method.
 */
package com.melteno.engage.te.domain;

import com.melteno.engage.te.util.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class TeActivateData {
    private String id;
    private String bundle_Id;//应用的bundleId
    private String countrycode;//国家区域
    private String ad_network;//用户归因的广告渠道
    private String app_version;

    /**
     * Starts at -1 while the day counters start at 0, so a level never set stays below every level
     * of 0 or more.
     */
    private int currLevel = -1;         //当前关
    private int currActiveDays = 0;     //当前活跃天数
    private int currCohortDays = 0;     //当前注册天数
    private float totalPaidAmount = 0f; //累计付费总金额
    /**
     * Getters for these arrays return the array itself, so a caller that changes an element
     * changes this object's state.
     */
    private float[] lastweek_paid_amount;           //近七天付费金额
    private float[] total_paid_amount;              //到目前为止的所有付费金额
    private int[] activeDay;            //符合的活跃天数
    private int[] cohortDay;            //符合的注册天数
    private int[] total_rv_watch_num;               //到目前为止激励广告观看次数
    private int[] lastweek_rv_watch_num;            //近七天激励广告观看次数
    private int[] total_fs_watch_num;               //到目前为止插屏广告观看次数
    private int[] lastweek_fs_watch_num;            //近七天插屏广告观看次数
    private int level_gt;               //关于level的判断，例如大于
    private int level_gte;              //关于level的判断，例如大于等于
    private int level;                  //关于level的判断，例如等于
    private String system_activate;     //关于系统的判断，包含ROM和android等
    private String media_source;        //记录用户激活时的媒体来源
    private String campaign;            //记录用户激活时的广告来源
    private int[] levelRange;           //关于level的范围判断

    /**
     * Initialised empty so its getter never returns null; entries added through
     * addClient_system_activate are lowercase and unique.
     */
    private List<String> client_system_activate = new ArrayList<String>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getBundleId() {
        return bundle_Id;
    }

    public void setBundleId(String bundle_Id) {
        this.bundle_Id = bundle_Id;
    }

    public String getCountrycode() {
        return countrycode;
    }

    public void setCountrycode(String countrycode) {
        this.countrycode = countrycode;
    }

    public String getAdNetwork() {
        return ad_network;
    }

    public void setAdNetwork(String ad_network) {
        this.ad_network = ad_network;
    }

    public String getAppVersion() {
        return app_version;
    }

    public void setAppVersion(String app_version) {
        this.app_version = app_version;
    }

    /**
     * Reads the criteria field level, not currLevel; the getCheckLevel getters return thresholds,
     * and getCurrLevel returns the user's own value.
     */
    public int getCheckLevel() {
        return level;
    }

    public int getCheckLevel_gt() {
        return level_gt;
    }

    public int getCheckLevel_gte() {
        return level_gte;
    }

    public int[] getLevelRange() {
        return levelRange;
    }


    public int getCurrLevel() {
        return currLevel;
    }

    public void setCurrLevel(int currLevel) {
        this.currLevel = currLevel;
    }

    public int getCurrActiveDays() {
        return currActiveDays;
    }

    public void setCurrActiveDays(int currActiveDays) {
        this.currActiveDays = currActiveDays;
    }

    public int[] getActiveDay() {
        return activeDay;
    }


    public int getCurrCohortDays() {
        return currCohortDays;
    }

    public void setCurrCohortDays(int currCohortDays) {
        this.currCohortDays = currCohortDays;
    }

    public int[] getCohortDay() {
        return cohortDay;
    }

    public float[] getTotal_paid_amount() {
        return total_paid_amount;
    }

    public float[] getLastweek_paid_amount() {
        return lastweek_paid_amount;
    }

    public int[] getTotal_rv_watch_num() {
        return total_rv_watch_num;
    }

    public int[] getLastweek_rv_watch_num() {
        return lastweek_rv_watch_num;
    }

    public int[] getTotal_fs_watch_num() {
        return total_fs_watch_num;
    }

    public int[] getLastweek_fs_watch_num() {
        return lastweek_fs_watch_num;
    }

    public String getSystem_activate() {
        return system_activate;
    }

    /**
     * Returns the live list, so anything added through it skips the lowercasing and duplicate
     * check of addClient_system_activate.
     */
    public List<String> getClient_system_activate() {
        return client_system_activate;
    }

    public void addClient_system_activate(String system_activate) {
        // Null or empty input adds nothing, as judged by CommonUtils.isNullOrEmpty.
        if (CommonUtils.isNullOrEmpty(system_activate)) {
            return;
        }
        // Lowercasing before the contains check makes "Android" and "android" one entry: adding
        // both leaves only "android".
        String temp_sa = system_activate.toLowerCase();
        if (!client_system_activate.contains(temp_sa)) {
            client_system_activate.add(temp_sa);
        }
    }

    public void removeClient_system_activate(String system_activate) {
        // Lowercases too, so "ANDROID" removes the stored "android"; a null argument throws
        // NullPointerException from toLowerCase.
        client_system_activate.remove(system_activate.toLowerCase());
    }

    public float getTotalPaidAmount() {
        return totalPaidAmount;
    }

    public void setTotalPaidAmount(float totalPaidAmount) {
        // Adds to the running total rather than replacing it: calls with 1.99 and then 4.99 leave
        // about 6.98, and there is no way here to lower or reset it.
        this.totalPaidAmount += totalPaidAmount;
    }

    public String getMedia_source() {
        return media_source;
    }

    public void setMedia_source(String media_source) {
        this.media_source = media_source;
    }

    public String getCampaign() {
        return campaign;
    }

    public void setCampaign(String campaign) {
        this.campaign = campaign;
    }
}
