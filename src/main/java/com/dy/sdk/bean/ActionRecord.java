/*
 * Carries one collected action, adding to the inherited key, host, uid and ext either a total cost
 * or an action key, value and cost. Constructors fill one group or the other, and isLegalTotalCost
 * and isLegalAction report whether each group holds usable values. toString turns the whole record
 * into JSON through CollectActionTool's Gson.
 */
package com.dy.sdk.bean;

import android.text.TextUtils;

import com.dy.sdk.utils.CollectActionTool;

public class ActionRecord extends ActionRecordKey {

    /** 总耗时 */
    private long totalCost;

    /** 动作key*/
    private String actionKey;
    /** 动作值*/
    private String actionValue;
    /** 动作耗时*/
    private long actionCost;

    public ActionRecord() {
    }

    /**
     * Copies all four own fields and the inherited ones; ext is assigned by reference, so the copy
     * and the source share one Ext.
     */
    public ActionRecord(ActionRecord actionRecord) {
        this.totalCost = actionRecord.getTotalCost();
        this.actionKey = actionRecord.getActionKey();
        this.actionValue = actionRecord.getActionValue();
        this.actionCost = actionRecord.getActionCost();

        super.host = actionRecord.getHost();
        super.key = actionRecord.getKey();
        super.uid = actionRecord.getUid();
        super.ext = actionRecord.ext;
    }

    public ActionRecord(String key, String host, String uid, long totalCost, Ext ext) {
        super.key = key;
        super.host = host;
        super.uid = uid;
        this.totalCost = totalCost;
        super.ext = ext;
    }

    public ActionRecord(String key, String host, String uid, long totalCost) {
        super.key = key;
        super.host = host;
        super.uid = uid;
        this.totalCost = totalCost;
    }

    /**
     *
     * @param actionKey 动作key
     * @param actionValue 动作值
     * @param actionCost 动作耗时
     */
    public ActionRecord(String key, String host, String uid, String actionKey, String actionValue, long actionCost) {
        super.key = key;
        super.host = host;
        super.uid = uid;
        this.actionKey = actionKey;
        this.actionValue = actionValue;
        this.actionCost = actionCost;
    }

    /**
     *
     * @param actionKey 动作key
     * @param actionValue 动作值
     * @param actionCost 动作耗时
     */
    public ActionRecord(String key, String host, String uid, String actionKey, String actionValue, long actionCost, String cid) {
        super.key = key;
        super.host = host;
        super.uid = uid;
        this.actionKey = actionKey;
        this.actionValue = actionValue;
        this.actionCost = actionCost;
    }

    public boolean isLegalTotalCost() {

        // Zero means unset; any non-zero value passes, so a totalCost of -5 returns true.
        return this.totalCost != 0;
    }

    public boolean isLegalAction() {
        // All three fields must be set: key "click" with value "" fails on the empty value, and a
        // cost of 0 fails even with key and value present.
        return !TextUtils.isEmpty(actionKey) && !TextUtils.isEmpty(actionValue) && actionCost != 0;
    }

    @Override
    public String toString() {

        return CollectActionTool.getGson().toJson(this);
    }

    public long getTotalCost() {
        return totalCost;
    }

    public void setTotalCost(long totalCost) {
        this.totalCost = totalCost;
    }

    public String getActionKey() {
        return actionKey;
    }

    public void setActionKey(String actionKey) {
        this.actionKey = actionKey;
    }

    public String getActionValue() {
        return actionValue;
    }

    public void setActionValue(String actionValue) {
        this.actionValue = actionValue;
    }

    public long getActionCost() {
        return actionCost;
    }

    public void setActionCost(long actionCost) {
        this.actionCost = actionCost;
    }
}
