/*
 * Sends three kinds of network request through TEClientHelper: activity configs, A/B test configs
 * and A/B group activation. Each reply is applied to the shared TeInfo and TeTAData singletons.
 * Every request gets a fresh UUID. A reply is applied only when its error code is 0 and its tsn
 * equals TEClient's server signature of that UUID; otherwise the failure is only logged and
 * reported to TeInfo. Request parameters come from TeInfo's client activation data and
 * ClientDataAnalytics figures, except in requestActivity. requestABTest issues the activity
 * request before the A/B test request, and both use the same parameter object.
 */
package com.melteno.engage.te.domain;

import android.util.Log;

import com.melteno.engage.te.api.TEApiCallback;
import com.melteno.engage.te.api.TEClient;
import com.melteno.engage.te.api.TEClientHelper;
import com.melteno.engage.te.api.TESDKCallback;
import com.melteno.engage.te.model.TEABtestConfig;
import com.melteno.engage.te.model.TEABtestGroup;
import com.melteno.engage.te.model.TEStrategyInfo;
import com.melteno.engage.te.model.request.TEActivateRequest;
import com.melteno.engage.te.model.request.TEConfigsRequest;
import com.melteno.engage.te.model.request.TERequestParams;
import com.melteno.engage.te.model.response.TEResponse;
import com.melteno.engage.te.model.type.SignatureType;
import com.melteno.engage.te.util.CommonUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * 请求信息管理
 *
 */
public class TeNetworkManager {
    /**
     * Log tag shared by the log calls in this class.
     */
    private final String TAG = "TEABTest";

    private static TeNetworkManager INSTANCE;

    /**
     * Lazily creates the single shared manager; synchronized so two threads calling it first at
     * the same moment cannot build two instances.
     */
    public static synchronized TeNetworkManager getInstance() {
        if(INSTANCE == null) {
            INSTANCE = new TeNetworkManager();
        }

        return INSTANCE;
    }

    /**
     * Builds one parameter object from the user id and the current activation and analytics data,
     * and shares it between both requests. The activity request gets no callback, so its outcome
     * is seen only through TeInfo reporting and stored state.
     */
    public void requestABTest(String[] idStrs,String userId){
        TERequestParams requestParams = getRequestParams(userId);
        getActivityConfigs(idStrs, requestParams,null);

        getABTestConfigs(idStrs, requestParams);
    }


    /**
     * Sends parameters holding only the user id and the given version, so none of the activation
     * or analytics fields that getRequestParams adds are sent. It makes no isInitialized check,
     * and the result reaches the caller through listTESDKCallback.
     */
    public void requestActivity(String[] idStrs, String userId, String version,TESDKCallback<List<TEStrategyInfo>> listTESDKCallback){
        TERequestParams requestParams = new TERequestParams();
        requestParams.setUserId(userId);
        requestParams.setVersion(version);
        getActivityConfigs(idStrs, requestParams,listTESDKCallback);
    }

    //region ****************************** Configs ******************************
    private void getActivityConfigs(String[] idStrs, TERequestParams requestParams, TESDKCallback<List<TEStrategyInfo>> activityCallback) {
        // Stops with a log line when no parameter object is given; neither the callback nor any
        // TeInfo report is invoked in that case.
        if (requestParams == null) {
            Log.e(TAG, "TEInit must be called before request ActivityConfigs");
            return;
        }

        // Arrays.asList needs a non-null idStrs; the same array later decides which requested
        // template ids were answered.
        TEConfigsRequest configsRequest = new TEConfigsRequest(TEClient.INSTANCE.getAppId(), Arrays.asList(idStrs), requestParams);

        // Uses a fresh random id for each request. The reply's tsn is compared with TEClient's
        // server signature of this same guid, which ties each reply to the request that produced
        // it.
        String guid = UUID.randomUUID().toString();
        // The request is reported to TeInfo under the "activity" kind before it is sent; every
        // outcome below reports a matching TA_ConfigResponse with the same kind.
        TeInfo.getInstance().TA_ConfigRequest(idStrs, "activity");
        TEClientHelper.INSTANCE.getConfigs(guid, configsRequest, new TEApiCallback<TEResponse<List<TEStrategyInfo>>>() {
            @Override
            public void onError(Throwable error) {
                // Transport failures reach the caller with an empty code and the throwable's text,
                // while the TeInfo report gets the throwable's message.
                if(activityCallback!=null){
                    activityCallback.onError("",error.toString());
                }
                TeInfo.getInstance().TA_ConfigResponse(idStrs, null, false, "", error.getMessage(), "activity");

                Log.d(TAG, "error:" + error);
            }

            @Override
            public void onSuccess(TEResponse<List<TEStrategyInfo>> response) {
                CommonUtils.debugLog("Activity onSuccess:" + response.toString());
                try {
                    String serverTsn = TEClient.INSTANCE.signature(guid, SignatureType.Server);
                    // A reply is applied only when the server error is 0 and its tsn matches. A
                    // null tsn makes equals throw, which lands in the catch block and is reported
                    // as a failure.
                    if (response.getError() == 0 && response.getTsn().equals(serverTsn)) {
                        //删除该templeId所有数据
                        TeInfo.getInstance().cleanActivity(idStrs);

                        // Stored activity data for every requested id was cleared just above, so
                        // an id the server no longer answers loses its old strategy. This list
                        // collects the template ids that did come back.
                        List<String> strategyChangeTpl=new ArrayList<>();
                        // A null data list counts as no strategies: nothing is stored, and every
                        // requested id falls into the no-config branch below.
                        if (response.getData() != null) {
                            for (TEStrategyInfo strategyInfo : response.getData()) {
                                TeInfo.getInstance().setActivityStrategyInfo(strategyInfo);
                                strategyChangeTpl.add(strategyInfo.getTplId());
                            }
                        }

                        //TA上报
                        TeInfo.getInstance().TA_stateDetailProperty();
                        //策略变化（循环遍历所有ids）
                        for (String tplId : idStrs) {
                            TeInfo.getInstance().TA_strategyChange(tplId);
                            // Example: with idStrs [a, b, c] and strategies returned for a and c,
                            // only b gets TA_NoConfig and a warning dialog, while
                            // TA_strategyChange still runs for all three.
                            if(!strategyChangeTpl.contains(tplId)){
                                //未下发策略监控
                                TeInfo.getInstance().TA_NoConfig(tplId);

                                CommonUtils.showCommonDialog("警告", "模版id:"+tplId+"未下发策略，请联系相关人员排查配置","OK");
                            }
                        }

                        //回调
                        if(activityCallback!=null){
                            // The callback gets the raw data list, which may be null, before the
                            // success is reported to TeInfo with code "0".
                            activityCallback.onSuccess(response.getData());
                        }

                        TeInfo.getInstance().TA_ConfigResponse(idStrs, strategyChangeTpl, true, "0", "", "activity");
                    } else if (response.getError() == 0) {
                        CommonUtils.debugLog("error:Server tsn verification failed");
                        if(activityCallback!=null){
                            activityCallback.onError("","error:Server tsn verification failed");
                        }
                        TeInfo.getInstance().TA_ConfigResponse(idStrs, null, false, "", "error:Server tsn verification failed", "activity");
                    } else {
                        CommonUtils.debugLog(response.getErrormsg());
                        if(activityCallback!=null){
                            // A nonzero server error is passed on as its decimal string, together
                            // with the server's message.
                            activityCallback.onError(String.valueOf(response.getError()),response.getErrormsg());
                        }
                        TeInfo.getInstance().TA_ConfigResponse(idStrs, null, false, String.valueOf(response.getError()),response.getErrormsg(),"activity");
                    }
                } catch (Exception e) {
                    // Exceptions from signing, from the tsn comparison or from applying the data
                    // end up here; the requested ids may already be cleared or partly stored when
                    // this runs.
                    if(activityCallback!=null){
                        activityCallback.onError("",e.toString());
                    }
                    TeInfo.getInstance().TA_ConfigResponse(idStrs, null, false, "", e.getMessage(), "activity");
                    Log.e(TAG, "Response have null", e);
                }
            }
        });
    }

    /**
     * On a verified reply, replaces the stored A/B configs and group strategies for the requested
     * ids, then drives enter-group and TA reporting. There is no caller callback, so results show
     * only in TeInfo and TeTAData state.
     */
    private void getABTestConfigs(String[] idStrs, TERequestParams requestParams) {
        // Requires a non-empty user id in TeInfo; otherwise it logs and returns before anything is
        // reported.
        if (!isInitialized()) {
            Log.e(TAG, "TEInit must be called before request ABTestConfigs");
            return;
        }

        TEConfigsRequest configsRequest = new TEConfigsRequest(TEClient.INSTANCE.getAppId(), Arrays.asList(idStrs), requestParams);

        String guid = UUID.randomUUID().toString();
        TeInfo.getInstance().TA_ConfigRequest(idStrs,"abtest");
        TEClientHelper.INSTANCE.getABtests(guid, configsRequest, new TEApiCallback<TEResponse<List<TEABtestConfig>>>() {
            @Override
            public void onError(Throwable error) {
                // Transport failures are only reported; stored A/B data is left as it was.
                TeInfo.getInstance().TA_ConfigResponse(idStrs,null,false,"",error.getMessage(),"abtest");
                Log.d(TAG, "error:" + error);
            }

            @Override
            public void onSuccess(TEResponse<List<TEABtestConfig>> response) {
                CommonUtils.debugLog("getABTest onSuccess:"+response.toString());
                try {
                    String serverTsn = TEClient.INSTANCE.signature(guid, SignatureType.Server);
                    // Same acceptance rule as the activity path: error 0 and a matching server
                    // tsn.
                    if (response.getError() == 0 && response.getTsn().equals(serverTsn)) {
                        //删除该templeId所有数据
                        TeInfo.getInstance().cleanABTest(idStrs);

                        // responseTplIds collects every returned experiment template id for the
                        // final report. enterGroupTpl holds only the templates whose auto-entered
                        // experiment is marked as entered for the first time in TeTAData.
                        List<String> responseTplIds=new ArrayList<>();
                        List<String> enterGroupTpl=new ArrayList<>();
                        if (response.getData() != null) {
                            for (TEABtestConfig abTestConfig : response.getData()) {
                                TeInfo.getInstance().setABTestConfig(abTestConfig);
                                TEABtestGroup enterGroup = abTestConfig.getAbGroup();
                                String tplId=abTestConfig.getExperimentTplId();
                                // A config without a group stores no group strategy, but it is
                                // still recorded and reported below.
                                if (enterGroup != null) {
                                    TEStrategyInfo strategyInfo = enterGroup.getGroupStrategy();
                                    TeInfo.getInstance().setABTestStrategyInfo(strategyInfo);
                                }

                                // Mode 0 is the automatic-entry case; any other mode only logs
                                // here and is neither marked as entered nor set as current.
                                if(abTestConfig.getActivateMod()==0){//自动激活用户must入组
                                    //设置当前实验id
                                    TeInfo.getInstance().setCurrTimestamp(abTestConfig.getId());
                                    // The enter-group flag is keyed by the experiment id, not the
                                    // template id, and it is set and persisted at once, so a
                                    // repeat reply for the same experiment adds nothing. A null or
                                    // empty id reads as already entered and is never added.
                                    if(!TeTAData.getInstance().getEnterGroupData(abTestConfig.getId())){
                                        enterGroupTpl.add(tplId);
                                        TeTAData.getInstance().setEnterGroup(abTestConfig.getId(),true);
                                    }
                                    TeInfo.getInstance().TA_firstGetStrategy(tplId);

                                    CommonUtils.debugLog("自动激活模式");
                                }else{
                                    CommonUtils.debugLog("客户端激活模式");
                                }
                                // Every returned config counts as answered, whatever its
                                // activation mode.
                                responseTplIds.add(abTestConfig.getExperimentTplId());
                                //策略反转上报
                                TeInfo.getInstance().TA_ReverseEnterGroup(tplId);
                                //实验流量反转
                                TeInfo.getInstance().TA_ExpTreatmentReverse(tplId);
                            }

                            //处理临时存储组别数据
                            TeInfo.getInstance().checkActivateData();
                            //设置用户属性
                            TeInfo.getInstance().TA_setConfigTAProperty();

                            //第一次获取策略，立即激活，上报数据
                            if(!enterGroupTpl.isEmpty()){
                                // These enter-group reports run only after all configs, group
                                // strategies and the config TA property are in place. Example:
                                // configs A (mode 0, never entered) and B (mode 1) give
                                // enterGroupTpl [A's template] and responseTplIds [A's template,
                                // B's template].
                                for (String tpl:enterGroupTpl) {
                                    TeInfo.getInstance().TA_enterGroup(tpl,true,"");
                                }
                            }
                        }
                        //设置StrategyState
                        TeInfo.getInstance().TA_stateDetailProperty();
                        //策略变化（循环遍历所有ids）
                        for (String tplId : idStrs) {
                            // Runs for every requested id, including ids absent from the reply.
                            // Ids that were returned get the reverse and traffic-reversal calls a
                            // second time here, this time after TA_stateDetailProperty.
                            TeInfo.getInstance().TA_strategyChange(tplId);
                            //策略反转上报
                            TeInfo.getInstance().TA_ReverseEnterGroup(tplId);
                            //实验流量反转
                            TeInfo.getInstance().TA_ExpTreatmentReverse(tplId);
                        }

                        // The success report lists the returned template ids; the list is empty
                        // when the data is null.
                        TeInfo.getInstance().TA_ConfigResponse(idStrs,responseTplIds,true,"0","","abtest");
                    } else{
                        // A rejected reply leaves stored A/B data unchanged; error 0 in this
                        // branch can only mean a tsn mismatch.
                        CommonUtils.debugLog("getABTest onFail:"+response.getError());
                        //TA上报
                        if (response.getError() == 0) {
                            CommonUtils.debugLog("error:Server tsn verification failed");
                            TeInfo.getInstance().TA_ConfigResponse(idStrs, null, false, "", "error:Server tsn verification failed", "abtest");
                        } else {
                            CommonUtils.debugLog(response.getErrormsg());
                            TeInfo.getInstance().TA_ConfigResponse(idStrs, null, false, String.valueOf(response.getError()), response.getErrormsg(), "abtest");
                        }
                    }
                } catch (Exception e) {
                    // An exception thrown after cleanABTest ran may leave the requested ids
                    // cleared or only partly filled.
                    TeInfo.getInstance().TA_ConfigResponse(idStrs,null,false,"",e.getMessage(),"abtest");
                    Log.e(TAG, "Response have null", e);
                }
            }
        });
    }

    //endregion


    public void activateAbtestGroup(String abTestId) {
        // Asks the server to put the user into the group of one experiment id and applies the
        // returned config. It needs a non-empty user id in TeInfo; without one it only logs.
        if (!isInitialized()) {
            Log.e(TAG, "TEInit must be called before request ActivateAbtest");
            return;
        }

        // Parameters are rebuilt from TeInfo's current user id, so the latest activation and
        // analytics values are sent.
        TEActivateRequest activateRequest = new TEActivateRequest(TEClient.INSTANCE.getAppId(), abTestId, getRequestParams(TeInfo.getInstance().getUserId()));

        String guid = UUID.randomUUID().toString();

        TEClientHelper.INSTANCE.activiateAbtestGroup(guid, activateRequest, new TEApiCallback<TEResponse<TEABtestConfig>>() {
            @Override
            public void onError(Throwable error) {
                // On a transport failure the activating flag is cleared, and a failed enter-group
                // report is sent for the template that TeInfo maps to this experiment id.
                Log.d(TAG, "error:"+error);

                //解锁
                TeInfo.getInstance().setActivating(abTestId,false);

                //TA上报
                TeInfo.getInstance().TA_enterGroup(TeInfo.getInstance().getTplId(abTestId),false,String.valueOf(error));
            }


            @Override
            public void onSuccess(TEResponse<TEABtestConfig> response) {
                // The activating flag for abTestId is cleared at the end of this method, after the
                // try/catch, so it is released on acceptance, rejection and exceptions alike.
                CommonUtils.debugLog("Activate onSuccess:"+response.toString());
                try {
                    String serverTsn = TEClient.INSTANCE.signature(guid, SignatureType.Server);
                    if (response.getError() == 0 && response.getTsn().equals(serverTsn)) {
                        //删除该templeId所有数据
                        TeInfo.getInstance().cleanABTest(TeInfo.getInstance().getTplId(abTestId));
                        // The template's old A/B data is cleared and the cleared state saved to
                        // prefs before the new config is stored. If the data is null, the template
                        // stays cleared and no enter-group report is sent.
                        TeInfo.getInstance().setCleanABTest2Prefs();

                        TEABtestConfig abTestConfig = response.getData();
                        if (abTestConfig != null) {
                            TeInfo.getInstance().setABTestConfig(abTestConfig);
                            TEABtestGroup enterGroup = abTestConfig.getAbGroup();
                            if (enterGroup != null) {
                                TEStrategyInfo strategyInfo = enterGroup.getGroupStrategy();
                                TeInfo.getInstance().setABTestStrategyInfo(strategyInfo);
                            }

                            //设置用户激活实验
                            TeInfo.getInstance().setActivateFinish(abTestConfig.getId());
                            //设置当前实验id
                            TeInfo.getInstance().setCurrTimestamp(abTestConfig.getId());

                            //设置用户属性
                            String tplId=abTestConfig.getExperimentTplId();
                            // The config TA property and the state detail are updated before
                            // TA_enterGroup runs. Unlike the bulk path, entry here is reported on
                            // every accepted activation without checking TeTAData's enter-group
                            // flag.
                            TeInfo.getInstance().TA_setConfigTAProperty();
                            //设置StrategyState
                            TeInfo.getInstance().TA_stateDetailProperty();
                            TeInfo.getInstance().TA_enterGroup(tplId,true,"");
                            //策略变化
                            TeInfo.getInstance().TA_strategyChange(tplId);
                            //第一次获取到策略时准备上报数据
                            TeInfo.getInstance().TA_firstGetStrategy(tplId);
                            //策略反转上报
                            TeInfo.getInstance().TA_ReverseEnterGroup(tplId);
                            //实验流量反转
                            TeInfo.getInstance().TA_ExpTreatmentReverse(tplId);
                        }
                    } else {
                        CommonUtils.debugLog("Activate onFail:"+response.getError());
                        // Any rejection, including error 0 with a tsn mismatch, is reported as a
                        // failed entry carrying the numeric error, so a tsn mismatch shows as "0".
                        TeInfo.getInstance().TA_enterGroup(TeInfo.getInstance().getTplId(abTestId),false,String.valueOf(response.getError()));
                    }
                } catch (Exception e) {
                    TeInfo.getInstance().TA_enterGroup(TeInfo.getInstance().getTplId(abTestId),false,e.getMessage());
                    Log.e(TAG, "Response have null", e);
                }

                //解锁
                TeInfo.getInstance().setActivating(abTestId,false);
            }
        });
    }


    //region ****************************** RequestParams ******************************
    private static TERequestParams getRequestParams(String userId) {
        //请求参
        TERequestParams requestParams = new TERequestParams();
        // Sets activation fields from TeInfo when they exist, then ClientDataAnalytics figures.
        // These are grouped as running totals, per-day max, average and today values, per-week
        // max, average and current-week values, and last-seven-day values. A null source leaves
        // its fields unset.
        requestParams.setUserId(userId);

        //添加激活数据
        TeActivateData activateData = TeInfo.getInstance().getClientActivateData();
        // Without client activation data, the ad network, country, version, media source,
        // campaign, level and day-count fields stay unset.
        if (activateData != null) {
            requestParams.setAd_network(activateData.getAdNetwork());
            requestParams.setCountry(activateData.getCountrycode());
            requestParams.setVersion(activateData.getAppVersion());
            requestParams.setMedia_source(activateData.getMedia_source());
            requestParams.setCampaign(activateData.getCampaign());
            requestParams.setLevel(activateData.getCurrLevel());
            requestParams.setCohortDay(activateData.getCurrCohortDays());
            requestParams.setActiveDay(activateData.getCurrActiveDays());
        }

        //添加用户数据
        ClientDataAnalytics activateAnalytics = ClientDataAnalytics.getInstance();
        if (activateAnalytics != null) {
            // 注册分析+累计
            requestParams.setNewActiveDay(activateAnalytics.getActiveDays());
            requestParams.setTotal_paid_amount(activateAnalytics.getTotalPayAmount());
            requestParams.setTotal_paid_num(activateAnalytics.getTotalPayNum());
            requestParams.setTotal_clearlevel(activateAnalytics.getTotalClearLevel());
            requestParams.setTotal_levelconsume_factual(activateAnalytics.getTotalLevelConsume());
            requestParams.setTotal_ads_revenue(activateAnalytics.getTotalAdsRevenue());
            requestParams.setTotal_rv_watch_num(activateAnalytics.getTotalRVCount());
            requestParams.setTotal_fs_watch_num(activateAnalytics.getTotalFSCount());
            requestParams.setTotal_banner_watch_num(activateAnalytics.getTotalBannerCount());

            //日
            requestParams.setMax_paid_amount_Day(activateAnalytics.getMaxDailyPayAmount());
            requestParams.setMax_paid_num_Day(activateAnalytics.getMaxDailyPayNum());
            requestParams.setMax_clearlevel_Day(activateAnalytics.getMaxDailyClearLevel());
            requestParams.setMax_levelconsume_Day(activateAnalytics.getMaxDailyLevelConsume());
            requestParams.setMax_ads_revenue_Day(activateAnalytics.getMaxDailyAdsRevenue());
            requestParams.setMax_rv_watch_num_Day(activateAnalytics.getMaxDailyRVNum());
            requestParams.setMax_fs_watch_num_Day(activateAnalytics.getMaxDailyFSNum());
            requestParams.setMax_banner_watch_num_Day(activateAnalytics.getMaxDailyBannerNum());

            requestParams.setAvg_paid_amount_Day(activateAnalytics.getAvgActiveDaysPayAmount());
            requestParams.setAvg_paid_num_Day(activateAnalytics.getAvgActiveDaysPayNum());
            requestParams.setAvg_clearlevel_Day(activateAnalytics.getAvgActiveDaysClearLevel());
            requestParams.setAvg_levelconsume_Day(activateAnalytics.getAvgActiveDaysLevelConsume());
            requestParams.setAvg_ads_revenue_Day(activateAnalytics.getAvgActiveDaysAdsRevenue());
            requestParams.setAvg_rv_watch_num_Day(activateAnalytics.getAvgActiveDaysRVNum());
            requestParams.setAvg_fs_watch_num_Day(activateAnalytics.getAvgActiveDaysFSNum());
            requestParams.setAvg_banner_watch_num_Day(activateAnalytics.getAvgActiveDaysBannerNum());

            requestParams.setPaid_amount_curDay(activateAnalytics.getTodayPayAmount());
            requestParams.setPaid_num_curDay(activateAnalytics.getTodayPayNum());
            requestParams.setClearlevel_curDay(activateAnalytics.getTodayClearLevel());
            requestParams.setLevelconsume_curDay(activateAnalytics.getTodayLevelConsume());
            requestParams.setAds_revenue_curDay(activateAnalytics.getTodayAdsRevenue());
            requestParams.setRv_watch_num_curDay(activateAnalytics.getTodayRVNum());
            requestParams.setFs_watch_num_curDay(activateAnalytics.getTodayFSNum());
            requestParams.setBanner_watch_num_curDay(activateAnalytics.getTodayBannerNum());

            //周
            requestParams.setMax_paid_amount_Week(activateAnalytics.getMaxWeeklyPayAmount());
            requestParams.setMax_paid_num_Week(activateAnalytics.getMaxWeeklyPayNum());
            requestParams.setMax_clearlevel_Week(activateAnalytics.getMaxWeeklyClearLevel());
            requestParams.setMax_levelconsume_Week(activateAnalytics.getMaxWeeklyLevelConsume());
            requestParams.setMax_ads_revenue_Week(activateAnalytics.getMaxWeeklyAdsRevenue());
            requestParams.setMax_rv_watch_num_Week(activateAnalytics.getMaxWeeklyRVNum());
            requestParams.setMax_fs_watch_num_Week(activateAnalytics.getMaxWeeklyFSNum());
            requestParams.setMax_banner_watch_num_Week(activateAnalytics.getMaxWeeklyBannerNum());

            requestParams.setAvg_paid_amount_Week(activateAnalytics.getAvgActiveWeeksPayAmount());
            requestParams.setAvg_paid_num_Week(activateAnalytics.getAvgActiveWeeksPayNum());
            requestParams.setAvg_clearlevel_Week(activateAnalytics.getAvgActiveWeeksClearLevel());
            requestParams.setAvg_levelconsume_Week(activateAnalytics.getAvgActiveWeeksLevelConsume());
            requestParams.setAvg_ads_revenue_Week(activateAnalytics.getAvgActiveWeeksAdsRevenue());
            requestParams.setAvg_rv_watch_num_Week(activateAnalytics.getAvgActiveWeeksRVNum());
            requestParams.setAvg_fs_watch_num_Week(activateAnalytics.getAvgActiveWeeksFSNum());
            requestParams.setAvg_banner_watch_num_Week(activateAnalytics.getAvgActiveWeeksBannerNum());

            requestParams.setPaid_amount_curWeek(activateAnalytics.getWeeklyPayAmount());
            requestParams.setPaid_num_curWeek(activateAnalytics.getWeeklyPayNum());
            requestParams.setClearlevel_curWeek(activateAnalytics.getWeeklyClearLevel());
            requestParams.setLevelconsume_curWeek(activateAnalytics.getWeeklyLevelConsume());
            requestParams.setAds_revenue_curWeek(activateAnalytics.getWeeklyAdsRevenue());
            requestParams.setRv_watch_num_curWeek(activateAnalytics.getWeeklyRVNum());
            requestParams.setFs_watch_num_curWeek(activateAnalytics.getWeeklyFSNum());
            requestParams.setBanner_watch_num_curWeek(activateAnalytics.getWeeklyBannerNum());

            requestParams.setPaid_amount_latest7day(activateAnalytics.getRecent7DaysPayAmount());
            requestParams.setPaid_num_latest7day(activateAnalytics.getRecent7DaysPayNum());
            requestParams.setClearlevel_latest7day(activateAnalytics.getRecent7DaysClearLevel());
            requestParams.setLevelconsume_latest7day(activateAnalytics.getRecent7DaysLevelConsume());
            requestParams.setAds_revenue_latest7day(activateAnalytics.getRecent7DaysAdsRevenue());
            requestParams.setRv_watch_num_latest7day(activateAnalytics.getRecent7DaysRVNum());
            requestParams.setFs_watch_num_latest7day(activateAnalytics.getRecent7DaysFSNum());
            requestParams.setBanner_watch_num_latest7day(activateAnalytics.getRecent7DaysBannerNum());
        }

        // Every built parameter object is written to the debug log.
        CommonUtils.debugLog("刷新玩家请求参数成功"+requestParams);

        return requestParams;
    }

    //endregion

    private boolean isInitialized() {
        // Initialized here means only that TeInfo holds a non-null, non-empty user id.
        return !CommonUtils.isNullOrEmpty(TeInfo.getInstance().getUserId());
    }
}
