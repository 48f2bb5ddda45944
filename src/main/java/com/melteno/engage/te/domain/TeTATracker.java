/*
 * Builds A/B-test and strategy analytics payloads from the TeInfoData it is given and sends them
 * through the ThinkingData default instance, either as super properties that ride along on later
 * events or as named track events. TeTAData holds per-config flags and the last seen strategy per
 * template. Once-only events and change events check it before sending and update it afterwards.
 * The JSON building and sending in every method sit in a try block that logs to the "TEABTest"
 * tag, so a failure drops that event without reaching the caller. TA_setConfigTAProperty also
 * pushes a summary to Firebase Crashlytics through putFirebase.
 */
package com.melteno.engage.te.domain;

import android.util.Log;

import com.melteno.analytics.thinkingdata.TALabel;
import com.melteno.analytics.thinkingdata.ThinkingData;
import com.melteno.engage.te.model.TEABtestConfig;
import com.melteno.engage.te.model.TEABtestGroup;
import com.melteno.engage.te.model.TEStrategyInfo;
import com.melteno.engage.te.util.CommonUtils;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * TE数数统计
 * <p/>
 */

public class TeTATracker {

    /**
     * Persisted per-config once-only flags and, per template, the last reported strategy id and
     * type; read before sending to suppress repeats, and written only after the track call has
     * returned.
     */
    private final TeTAData taData;
    /**
     * Source of configs, group membership, strategy info, timestamps and user data; this class
     * only reads from it.
     */
    private final TeInfoData infoData;

    public TeTATracker(TeInfoData infoData, TeTAData taData) {
        this.infoData = infoData;
        this.taData = taData;
    }

    /**
     * 初始化成功
     * 主要设置SuperProperty
     */
    public void TA_setConfigTAProperty() {
        // Publishes the "abtest_object" super property with one entry per template the user has
        // entered, taking the experiment id and group fields from each config.
        try {
            JSONArray arr = new JSONArray();
            for (Map.Entry<String, TEABtestConfig> entry : infoData.getABTestConfig().entrySet()) {
                String key = entry.getKey();
                TEABtestConfig mABtestConfig = entry.getValue();

                //只处理已进组的模版
                if(!infoData.isInABTest(key)){
                    continue;
                }


                JSONObject objDatabase = new JSONObject();
                // A null config for an entered template adds nothing, while a config with no group
                // still adds an entry holding only the two experiment id fields.
                if (mABtestConfig != null) {
                    objDatabase.put("experimentId", mABtestConfig.getExpId());
                    // The id goes out twice, as its own value and as text, e.g. 42 and "42".
                    objDatabase.put("experimentId_str", String.valueOf(mABtestConfig.getExpId()));
                    if (mABtestConfig.getAbGroup() != null) {
                        objDatabase.put("abTreatmentId", mABtestConfig.getAbGroup().getAbTreatmentId());
                        objDatabase.put("abTreatmentName", mABtestConfig.getAbGroup().getAbTreatmentName());
                        objDatabase.put("abGroupID", mABtestConfig.getAbGroup().getAbGroupId());
                        objDatabase.put("abGroupName", mABtestConfig.getAbGroup().getAbGroupName());
                        objDatabase.put("reverseTreatmentId", mABtestConfig.getAbGroup().getReverseTreatmentId());
                    }
                    arr.put(objDatabase);
                }
            }
            //没有abtest的数据，占位置.
            if(arr.length()==0){
                // Example: with no entered template the property is set to [{}].
                JSONObject objDatabase = new JSONObject();
                arr.put(objDatabase);
            }

            JSONObject object = new JSONObject();
            object.put("abtest_object", arr);
            // ThinkingData attaches super properties to events tracked afterwards on the default
            // instance, so this must run before the events that should carry the group data.
            ThinkingData.sharedInstance(TALabel.DEFAULT).setSuperProperty(object);
            CommonUtils.debugLog("abtest_object:" + arr.toString());
        } catch (Exception e) {
            Log.e("TEABTest", e.toString());
        }
        // Outside the try, so the Crashlytics keys are still written when building the property
        // threw.
        putFirebase();
    }


    /**
     * tplId和ABtestid的状态全集
     */
    public void TA_stateDetailProperty() {

        // Publishes "template_state_detailObject", listing every template with a non-null config,
        // entered or not, with its current strategy id and the config's state flags.
        try {
            JSONArray arr = new JSONArray();
            for (Map.Entry<String, TEABtestConfig> entry : infoData.getABTestConfig().entrySet()) {
                String key = entry.getKey();
                TEABtestConfig mABtestConfig = entry.getValue();
                JSONObject objDatabase = new JSONObject();
                if (mABtestConfig != null) {
                    objDatabase.put("templateId", key);
                    // The strategy id comes from infoData by template key, not from the config.
                    objDatabase.put("current_strategy_id", infoData.getStrategyId(key));
                    objDatabase.put("experiment_id", mABtestConfig.getExpId());
                    objDatabase.put("experiment_id_str", String.valueOf(mABtestConfig.getExpId()));

                    JSONObject state_details_object = new JSONObject();
                    // Without a state detail the object stays {}, apart from the optional duration
                    // flag below.
                    if (mABtestConfig.getState_detail() != null) {
                        state_details_object.put("zk_state", mABtestConfig.getState_detail().getZk_state());
                        state_details_object.put("zk_switch", mABtestConfig.getState_detail().getZk_switch());
                        state_details_object.put("zk_exp_switch", mABtestConfig.getState_detail().getZk_exp_switch());
                        state_details_object.put("exp_state", mABtestConfig.getState_detail().getExp_state());
                        state_details_object.put("exp_ban_state", mABtestConfig.getState_detail().getExp_ban_state());
                        state_details_object.put("acv_switch", mABtestConfig.getState_detail().getAcv_switch());
                        state_details_object.put("acv_state", mABtestConfig.getState_detail().getAcv_state());
                    }
                    // The duration flag is added only once an enter timestamp is recorded for the
                    // config id, where 0 means none. It is looked up by getId(), while isOutOfTime
                    // takes the template key. The value sent is isOutOfTime(key): true once the duration is over.
                    if (infoData.getEnterTimestamp(mABtestConfig.getId()) != 0) {
                        state_details_object.put("exp_acv_durationExpired", infoData.isOutOfTime(key));
                    }
                    objDatabase.put("state_details", state_details_object);
                    arr.put(objDatabase);
                }
            }

            //没有abtest的数据，占位置.
            if(arr.length()==0){
                JSONObject objDatabase = new JSONObject();
                arr.put(objDatabase);
            }

            JSONObject object = new JSONObject();
            object.put("template_state_detailObject", arr);
            // Stored under a different key from TA_setConfigTAProperty, so the two methods do not
            // overwrite each other's property.
            ThinkingData.sharedInstance(TALabel.DEFAULT).setSuperProperty(object);
            CommonUtils.debugLog("template_state_detailObject:" + arr.toString());
        } catch (Exception e) {
            Log.e("TEABTest", e.toString());
        }
    }


    /**
     * 结果返回（true成功，false失败）和原因
     * 状态机改变
     *
     */
    public void TA_enterGroup(String templateId, boolean ifSucceed, String fail_reason) {

        // Unknown templates produce no event at all, whether the result was success or failure.
        TEABtestConfig mABtestConfig = infoData.getABTestConfig(templateId);
        if (mABtestConfig == null) {
            return;
        }

        try {
            JSONObject object = new JSONObject();
            object.put("result", ifSucceed);
            // A null fail_reason is dropped by JSONObject.put, so the key is left out rather than
            // sent as null.
            object.put("error_code", fail_reason);
            object.put("template_id", templateId);
            object.put("experiment_id", mABtestConfig.getExpId());
            object.put("experiment_id_str", String.valueOf(mABtestConfig.getExpId()));
            JSONObject extraInfo = new JSONObject();
            // Group ids, attribution data and the toast come only on a success that has a group. A
            // failure or a group-less success still sends the event, with extra_info as {}.
            if (mABtestConfig.getAbGroup() != null && ifSucceed) {
                object.put("ab_treatment_id", mABtestConfig.getAbGroup().getAbTreatmentId());
                object.put("ab_group_id", mABtestConfig.getAbGroup().getAbGroupId());
                //只有成功在这里上传
                TeActivateData clientInfo = infoData.getClientActivateData();
                if (clientInfo != null) {
                    // Each attribution field is added only when non-empty, so extra_info holds
                    // just the fields the client has.
                    if (!CommonUtils.isNullOrEmpty(clientInfo.getAdNetwork())) {
                        extraInfo.put("channel", clientInfo.getAdNetwork());
                    }
                    if (!CommonUtils.isNullOrEmpty(clientInfo.getCountrycode())) {
                        extraInfo.put("country_code", clientInfo.getCountrycode());
                    }
                    if (!CommonUtils.isNullOrEmpty(clientInfo.getMedia_source())) {
                        extraInfo.put("media_source", clientInfo.getMedia_source());
                    }
                    if (!CommonUtils.isNullOrEmpty(clientInfo.getCampaign())) {
                        extraInfo.put("campaign", clientInfo.getCampaign());
                    }
                }

                CommonUtils.debugLog("模版id为：" + templateId + "；" + "进组成功，当前用户为：" + mABtestConfig.getAbGroup().getAbTreatmentName() + "组；" + "具体分组为：" + mABtestConfig.getAbGroup().getAbGroupName());
                CommonUtils.showToast("模版id：" + templateId + "分组为：" + mABtestConfig.getAbGroup().getAbGroupName());
            }
            // Receipt properties are copied from the config map into a nested object under the
            // #-prefixed key, and are left out when the map is null or empty.
            if (mABtestConfig.getOpsReceiptProperties() != null && !mABtestConfig.getOpsReceiptProperties().isEmpty()) {
                object.put("#ops_receipt_properties", new JSONObject(mABtestConfig.getOpsReceiptProperties()));
            }
            object.put("extra_info", extraInfo);

            // No stored flag guards this event, so repeated calls send repeated events.
            ThinkingData.sharedInstance(TALabel.DEFAULT).track("enter_group", object);
            CommonUtils.debugLog("enter_group:" + object);
        } catch (Exception e) {
            Log.e("TEABTest", e.toString());
        }
    }

    /**
     * 进组后进行的激活条件属性
     *
     * @param tplId
     */
    public void TA_enterGroupActivate(String tplId) {

        TEABtestConfig mABtestConfig = infoData.getABTestConfig(tplId);
        // Configs with activateMod 0 send nothing.
        if (mABtestConfig == null||mABtestConfig.getActivateMod()==0) {
            return;
        }

        try {
            JSONObject object = new JSONObject();
            object.put("template_id", tplId);
            object.put("experiment_id", mABtestConfig.getExpId());
            object.put("experiment_id_str", String.valueOf(mABtestConfig.getExpId()));
            object.put("enter_group_ratio", mABtestConfig.getEnterGroupRatio());
            object.put("dayLimitNum", mABtestConfig.getDayLimitNum());

            Gson gson = new Gson();
            // The conditions are serialised with Gson and sent as one JSON string under
            // extra_info.server, not as a nested object.
            String serConditions = gson.toJson(mABtestConfig.getActivateConditions());

            JSONObject extraInfo = new JSONObject();
            if (!CommonUtils.isNullOrEmpty(serConditions)){
                extraInfo.put("server", serConditions);
            }
            object.put("extra_info", extraInfo);

            ThinkingData.sharedInstance(TALabel.DEFAULT).track("enter_group_activate", object);
            CommonUtils.debugLog("enter_group_activate:" + object);
        } catch (Exception e) {
            Log.e("TEABTest", e.toString());
        }
    }

    /**
     * app第一次拉取到后台配置信息，这个字段只会上报一次
     *
     * @param tplId
     */
    public void TA_firstGetStrategy(String tplId) {

        TEABtestConfig mABtestConfig = infoData.getABTestConfig(tplId);
        if (mABtestConfig == null) {
            return;
        }

        //只会上报一次
        if(taData.getAbTreatmentResult(mABtestConfig.getId())){
            return;
        }

        String strategyInfoJson = infoData.getABTestStrategyInfo(tplId);
        // A template with no stored strategy string sends nothing and leaves the flag unset, so a
        // later call can still report.
        if (strategyInfoJson == null) {
            return;
        }
        Gson gson = new Gson();
        // This parse is outside the try, so malformed JSON throws to the caller instead of being
        // logged.
        TEStrategyInfo sStrategyInfo = gson.fromJson(strategyInfoJson, TEStrategyInfo.class);

        try {
            // The result is true only when the parsed info belongs to the template asked for. For
            // example, asking for "A" when the info is for "B" sends result false with error_code
            // "NO StrategyInfo".
            boolean result = sStrategyInfo.getTplId().equals(tplId);
            String fail_reason = result ? "" : "NO StrategyInfo";

            JSONObject object = new JSONObject();
            object.put("result", result);
            object.put("error_code", fail_reason);
            object.put("template_id", tplId);
            object.put("experiment_id", mABtestConfig.getExpId());
            object.put("experiment_id_str", String.valueOf(mABtestConfig.getExpId()));

            if (mABtestConfig.getAbGroup() != null) {
                object.put("ab_treatment_id", mABtestConfig.getAbGroup().getAbTreatmentId());
                object.put("ab_group_id", mABtestConfig.getAbGroup().getAbGroupId());
            }

            ThinkingData.sharedInstance(TALabel.DEFAULT).track("fetch_abtreatment_result", object);
            // The flag is also set after a mismatch, so a false result counts as the single
            // report. If anything above throws, the flag stays unset and the next call tries
            // again.
            taData.setAbTreatmentResult(mABtestConfig.getId(),true);
            CommonUtils.debugLog("fetch_abtreatment_result:" + object);
        } catch (Exception e) {
            Log.e("TEABTest", e.toString());
        }

    }

    /**
     * 判断ab分组是否变化
     * sp中存储变化前所处的具体状态(主要判断状态机状态)strategyId
     *
     * @param templateID
     */
    public void TA_strategyChange(String templateID) {

        // Compares the template's current type and strategy id with the pair stored at the last
        // reported change. It sends template_treatment_change only when either one differs, then
        // stores the new pair.
        try {
            String strategyInfoJson = infoData.getStrategyInfo(templateID);
            String newStrategyId = "";
            TEStrategyInfo mTEStrategyInfo = null;
            // With no strategy string, the new id is "" and mTEStrategyInfo stays null.
            if (strategyInfoJson != null && !strategyInfoJson.isEmpty()) {
                Gson gson = new Gson();
                mTEStrategyInfo = gson.fromJson(strategyInfoJson, TEStrategyInfo.class);
                newStrategyId = mTEStrategyInfo.getStrategyId();
                if (newStrategyId == null){
                    newStrategyId = "";
                }
            }
            String storedStrategyId = taData.getTemplateTreatmentChange(templateID);
            String oldStrategyId = storedStrategyId != null ? storedStrategyId : "";
            String oldStrategyType = taData.getTemplateTreatmentChangeType(templateID);

            // Type precedence is "exp" when the user is in the template's test, else "zk" when a
            // strategy id exists, else the literal text "null".
            String newStrategyType = infoData.isInABTest(templateID) ? "exp" : ((newStrategyId != null && !newStrategyId.isEmpty())?"zk":"null");
            // A missing stored type reads as "null". This matches the new type of a template with
            // neither a test nor a strategy, so a first call for such a template sends nothing.
            oldStrategyType = oldStrategyType!=null&&!oldStrategyType.isEmpty()?oldStrategyType:"null";

            CommonUtils.debugLog("oldState:" + oldStrategyType + " newState:" + newStrategyType + " oldStrategyId:" + oldStrategyId + " newStrategyId:" + newStrategyId);

            // Example: stored "zk"/"s1" and now "zk"/"s1" returns here, while now "exp"/"s1" goes
            // on because the type alone changed.
            if (oldStrategyType.equals(newStrategyType) && oldStrategyId.equals(newStrategyId)) {
                return;
            }

            JSONObject object = new JSONObject();
            object.put("template_id", templateID);

            TEABtestConfig mABtestConfig = infoData.getABTestConfig(templateID);
            if (mABtestConfig != null) {
                object.put("experiment_id", mABtestConfig.getExpId());
                object.put("experiment_id_str", String.valueOf(mABtestConfig.getExpId()));
            }


            object.put("from_treatment_id", oldStrategyId);
            object.put("to_treatment_id", newStrategyId);

            JSONObject extraInfo = new JSONObject();
            // Only the new type is sent; the old type is not part of the event.
            extraInfo.put("type", newStrategyType);

            object.put("extra_info", extraInfo);
            if (mTEStrategyInfo != null && mTEStrategyInfo.getOpsReceiptProperties() != null && !mTEStrategyInfo.getOpsReceiptProperties().isEmpty()) {
                object.put("#ops_receipt_properties", new JSONObject(mTEStrategyInfo.getOpsReceiptProperties()));
            }

            //state  empty  normal durationExpired expgroup finish error
            if (oldStrategyId.isEmpty() && !newStrategyId.isEmpty()) {
                object.put("state", "normal");
            } else if (newStrategyId.isEmpty()) {
                object.put("state", "empty");
            } else if (newStrategyType.equals("exp")) {
                object.put("state", "expgroup");
            } else if (infoData.isOutOfTime(templateID)) {
                object.put("state", "durationExpired");
            } else if (mABtestConfig!=null&&mABtestConfig.getExperimentStatus() == 1) {
                object.put("state", "finish");
            } else {
                object.put("state", "error");
            }

            ThinkingData.sharedInstance(TALabel.DEFAULT).track("template_treatment_change", object);
            // The pair is stored only after the track call returns. If an earlier step throws,
            // nothing is stored and the next call compares against the old pair again.
            taData.setTemplateTreatmentChange(templateID, newStrategyId);
            taData.setTemplateTreatmentChangeType(templateID, newStrategyType);
            CommonUtils.debugLog("template_treatment_change:" + object);
        } catch (Exception e) {
            Log.e("TEABTest", e.toString());
        }
    }

    /**
     * getconfig发起请求时应上报 以获得有效统计数据
     *
     * @param tplId config参数tpllist
     */
    public void TA_ConfigRequest(String[] tplId, String cfgType) {
        try {
            // A null or empty list sends nothing.
            if (tplId == null || tplId.length == 0) {
                return;
            }

            // Sorts the caller's array in place, so its order changes after the call. Sorting
            // makes the same set always give the same list, e.g. {"b","a"} becomes ["a","b"].
            Arrays.sort(tplId);
            JSONArray arr = new JSONArray(Arrays.asList(tplId));

            JSONObject object = new JSONObject();
            object.put("config_template_list", arr);
            object.put("cfg_type", cfgType);
            ThinkingData.sharedInstance(TALabel.DEFAULT).track("SDK_getConfig_request", object);
            CommonUtils.debugLog("SDK_getConfig_request: " + object.toString());
        } catch (Exception e) {
            Log.e("TEABTest", e.toString());
        }
    }

    /**
     * getconfig返回结果后应上报 以获得有效统计数据
     *
     * @param tplId   config参数tpllist
     * @param repTplId    返回tpllist
     * @param result      返回结果
     * @param error_code      如果返回失败，具体错误码
     * @param error_msg   如果返回失败，具体错误信息
     */
    public void TA_ConfigResponse(String[] tplId, List<String> repTplId, boolean result, String error_code, String error_msg, String cfgType) {
        try {
            JSONObject object = new JSONObject();
            if (tplId != null && tplId.length > 0) {
                // Sorts the caller's array in place, as TA_ConfigRequest does.
                Arrays.sort(tplId);
                JSONArray arrTpllist = new JSONArray(Arrays.asList(tplId));
                object.put("config_template_list", arrTpllist);
            }
            if (repTplId != null && !repTplId.isEmpty()) {
                // The returned list is copied into an array before sorting, so unlike tplId the
                // caller's list keeps its order.
                String[] result_tpllist = repTplId.toArray(new String[0]);
                Arrays.sort(result_tpllist);
                JSONArray arrRepTplId = new JSONArray(Arrays.asList(result_tpllist));
                object.put("config_template_list_reponse", arrRepTplId);
            }
            object.put("cfg_type", cfgType);
            object.put("result", result);
            // Error fields are sent only on failure, and each one only when non-null; an absent or
            // empty template list simply omits its key.
            if (!result) {
                if (error_code != null) {
                    object.put("error_code", error_code);
                }
                if (error_msg != null) {
                    object.put("error_msg", error_msg);
                }
            }
            ThinkingData.sharedInstance(TALabel.DEFAULT).track("SDK_getConfig_response", object);
            CommonUtils.debugLog("SDK_getConfig_response: " + object.toString());
        } catch (Exception e) {
            Log.e("TEABTest", e.toString());
        }
    }


    /**
     * 使用模版有误，上报结果
     * @param tplId     config参数tpllist
     */
    public void TA_NoConfig(String tplId) {
        try {
            JSONObject object = new JSONObject();
            // A null tplId leaves template_id out of the event, since JSONObject.put drops null
            // values.
            object.put("template_id", tplId);
            ThinkingData.sharedInstance(TALabel.DEFAULT).track("warning_tpl_no_config_fetched", object);
            CommonUtils.debugLog("warning_tpl_no_config_fetched: " + object);
        } catch (Exception e) {
            Log.e("TEABTest", e.toString());
        }
    }

    /**
     * 逆流策略触发时触发
     *
     * @param tplId
     */
    public void TA_ReverseEnterGroup(String tplId) {

        TEABtestConfig mABtestConfig = infoData.getABTestConfig(tplId);
        // Sends nothing unless the template has a config and the user is in its test.
        if (mABtestConfig == null || !infoData.isInABTest(tplId)) {
            return;
        }

        //只会上报一次
        if(taData.getReverseEnterGroup(mABtestConfig.getId())){
            return;
        }

        TEABtestGroup abGroup = mABtestConfig.getAbGroup();
        // A group with ifReverse 0 sends nothing.
        if (abGroup == null || abGroup.getIfReverse() == 0) {
            return;
        }


        try {
            JSONObject object = new JSONObject();
            object.put("experiment_id", mABtestConfig.getExpId());
            // Uses getConfigAbTreatmentId, whereas the enter-group and fetch events send
            // getAbTreatmentId.
            object.put("ab_treatment_id", abGroup.getConfigAbTreatmentId());
            // Derived from the reverse id: 7 sends true with 7, and -1 sends false with -1.
            object.put("if_in_reverseRatio", abGroup.getReverseTreatmentId() != -1);
            object.put("reverse_treatment_id", abGroup.getReverseTreatmentId());
            object.put("ab_group_id", abGroup.getAbGroupId());

            ThinkingData.sharedInstance(TALabel.DEFAULT).track("reverse_enter_group", object);
            taData.setReverseEnterGroup(mABtestConfig.getId(),true);
            CommonUtils.debugLog("reverse_enter_group:" + object);
        } catch (Exception e) {
            Log.e("TEABTest", e.toString());
        }


    }

    /**
     * 显示出转换后触发
     *
     * @param tplId
     */
    public void TA_ExpTreatmentReverse(String tplId) {

        TEABtestConfig mABtestConfig = infoData.getABTestConfig(tplId);
        if (mABtestConfig == null || !infoData.isInABTest(tplId)) {
            return;
        }

        //只会上报一次
        if(taData.getExpTreatmentReverse(mABtestConfig.getId())){
            return;
        }

        TEABtestGroup abGroup = mABtestConfig.getAbGroup();
        // Uses the same guards as TA_ReverseEnterGroup, and a reverse id of -1 also sends nothing.
        // So this fires only where reverse_enter_group would send if_in_reverseRatio true.
        if (abGroup == null || abGroup.getIfReverse() == 0
                || abGroup.getReverseTreatmentId() == -1) {
            return;
        }


        try {
            JSONObject object = new JSONObject();
            object.put("experiment_id", mABtestConfig.getExpId());
            object.put("ab_treatment_id", abGroup.getConfigAbTreatmentId());
            object.put("reverse_treatment_id", abGroup.getReverseTreatmentId());
            object.put("ab_group_id", abGroup.getAbGroupId());

            ThinkingData.sharedInstance(TALabel.DEFAULT).track("exp_treatment_reverse", object);
            // Marked under its own per-config flag only after the track call returns.
            taData.setExpTreatmentReverse(mABtestConfig.getId(),true);
            CommonUtils.debugLog("exp_treatment_reverse:" + object);
        } catch (Exception e) {
            Log.e("TEABTest", e.toString());
        }
    }

    /**
     * 在firebase中设置abtest字段
     */
    public void putFirebase(){
        try {
            JSONArray arr = new JSONArray();
            // Lists every non-null config, entered or not; experimentid holds the template key,
            // not the config's expId.
            for (Map.Entry<String, TEABtestConfig> entry : infoData.getABTestConfig().entrySet()) {
                String key = entry.getKey();
                TEABtestConfig mABtestConfig = entry.getValue();
                JSONObject objDatabase = new JSONObject();
                if (mABtestConfig != null) {
                    objDatabase.put("experimentid", key);
                    if (mABtestConfig.getAbGroup() != null) {
                        objDatabase.put("treatmentid", mABtestConfig.getAbGroup().getAbTreatmentId());//实验分组ID
                        objDatabase.put("abgroupid", mABtestConfig.getAbGroup().getAbGroupId());//abgroup
                    }
                    arr.put(objDatabase);
                }
            }

            // Also callable on its own. The user id goes both to the Crashlytics user id and to
            // the abuserid key, and the abtest key holds the array as text.
            FirebaseCrashlytics.getInstance().setUserId(infoData.getUserId());
            FirebaseCrashlytics.getInstance().setCustomKey("abuserid", infoData.getUserId());
            FirebaseCrashlytics.getInstance().setCustomKey("abtest", arr.toString());

        }catch (Exception e) {
            Log.e("TEABTest", e.toString());
        }
    }
}
