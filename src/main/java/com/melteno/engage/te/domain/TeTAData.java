/*
 * Keeps per-key flags and strings used by TA reporting, each in its own map. After every change
 * the whole map is written to TeUserPrefs under a fixed key. The maps start empty and reflect
 * stored values only after getDataFromPrefs replaces them with what TeUserPrefs returns. A missing
 * key reads as false for the flag maps and null for the string maps.
 */
package com.melteno.engage.te.domain;

import com.melteno.engage.te.util.CommonUtils;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class TeTAData {
    private static TeTAData INSTANCE;
    //enter_group 信息
    private Map<String, Boolean> enterGroup = new HashMap<>();
    //结果魔法值
    private Map<String, Boolean> abTreatmentResult = new HashMap<>();
    //策略反转上报
    private Map<String, Boolean> reverseEnterGroup = new HashMap<>();
    //实验流量反转上报
    private Map<String, Boolean> expTreatmentReverse = new HashMap<>();
    //实验策略内容是否变化
    private Map<String, String> templateTreatmentChange = new HashMap<>();
    //实验策略类型是否变化
    private Map<String, String> templateTreatmentChangeType = new HashMap<>();

    /**
     * Lazily creates the single shared instance; synchronized so concurrent first calls cannot
     * create two.
     */
    public static synchronized TeTAData getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new TeTAData();
        }

        return INSTANCE;
    }

    public void getDataFromPrefs() {
        // TypeToken keeps the generic Map<String, Boolean> type at runtime so getMap can rebuild a
        // map of that type; a second token is built below for the string maps.
        Type boolType = new TypeToken<Map<String, Boolean>>() {
        }.getType();
        enterGroup = TeUserPrefs.getInstance().getMap("enterGroup", boolType);
        abTreatmentResult = TeUserPrefs.getInstance().getMap("abTreatmentResult", boolType);
        reverseEnterGroup = TeUserPrefs.getInstance().getMap("reverseEnterGroup", boolType);
        expTreatmentReverse = TeUserPrefs.getInstance().getMap("expTreatmentReverse", boolType);

        Type stringType = new TypeToken<Map<String, String>>() {
        }.getType();
        templateTreatmentChange = TeUserPrefs.getInstance().getMap("templateTreatmentChange", stringType);
        templateTreatmentChangeType = TeUserPrefs.getInstance().getMap("templateTreatmentChangeType", stringType);
    }

    //enter_group
    public boolean getEnterGroupData(String templateId) {
        // Null or empty ids read as true, so a caller that adds an id only when this is false
        // skips such ids.
        if (CommonUtils.isNullOrEmpty(templateId)) return true;
        return Boolean.TRUE.equals(enterGroup.get(templateId));
    }

    public void setEnterGroup(String templateId, boolean value) {
        enterGroup.put(templateId, value);
        // The whole map is written back after each put, so a set flag is saved straight away.
        TeUserPrefs.getInstance().putMap("enterGroup",enterGroup);
    }

    //abTreatmentResult
    public boolean getAbTreatmentResult(String templateId) {
        // Same guard as getEnterGroupData: null or empty ids read as true.
        if (CommonUtils.isNullOrEmpty(templateId)) return true;
        return Boolean.TRUE.equals(abTreatmentResult.get(templateId));
    }

    public void setAbTreatmentResult(String templateId, boolean value) {
        abTreatmentResult.put(templateId, value);
        TeUserPrefs.getInstance().putMap("abTreatmentResult",abTreatmentResult);
    }

    //策略反转上报
    public boolean getReverseEnterGroup(String templateId){
        // No empty-id guard here: a null or absent id reads as false, because only a stored TRUE
        // counts.
        return Boolean.TRUE.equals(reverseEnterGroup.get(templateId));
    }

    public  void setReverseEnterGroup(String templateId,boolean value){
        reverseEnterGroup.put(templateId,value);
        TeUserPrefs.getInstance().putMap("reverseEnterGroup",reverseEnterGroup);
    }

    //实验流量反转上报
    public boolean getExpTreatmentReverse(String templateId){
        return Boolean.TRUE.equals(expTreatmentReverse.get(templateId));
    }

    public  void setExpTreatmentReverse(String templateId,boolean value){
        expTreatmentReverse.put(templateId,value);
        TeUserPrefs.getInstance().putMap("expTreatmentReverse",expTreatmentReverse);
    }

    //同一个实验，策略内容每次变化都需要TA上报(templateId)
    public String getTemplateTreatmentChange(String templateId){
        // Returns null when nothing has been stored for the id.
        return templateTreatmentChange.get(templateId);
    }

    public void setTemplateTreatmentChange(String templateId,String change){
        templateTreatmentChange.put(templateId,change);
        TeUserPrefs.getInstance().putMap("templateTreatmentChange",templateTreatmentChange);
    }

    //同一个实验策略变化类型（由无策略到有策略、由有策略到无策略等）
    public String getTemplateTreatmentChangeType(String templateId){
        // Returns null when no change type has been stored for the id.
        return templateTreatmentChangeType.get(templateId);
    }

    public void setTemplateTreatmentChangeType(String templateId,String changeType){
        templateTreatmentChangeType.put(templateId,changeType);
        TeUserPrefs.getInstance().putMap("templateTreatmentChangeType",templateTreatmentChangeType);
    }
}
