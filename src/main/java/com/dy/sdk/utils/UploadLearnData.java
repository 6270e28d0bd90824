/*
 * Periodically uploads collected learning-action records. A Timer calls uploadLearnData, which
 * turns the records held by CollectActionTool into merged JSON through getUploadJson and posts it
 * with the caller's token. A reply with code 0 clears the stored records and resets a shared
 * static failure counter. Errors, other codes and unreadable codes increment the counter, and
 * clearIfNeed drops the records once it passes four. GetParam lets the caller supply the token
 * fresh on each tick.
 */
package com.dy.sdk.utils;

import android.content.Context;
import android.text.TextUtils;

import com.dy.sdk.bean.ActionRecord;
import com.dy.sdk.bean.ActionRecordBean;
import com.dy.sdk.bean.ActionRecordKey;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.cny.awf.net.http.Args;
import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HCallback;
import org.cny.awf.net.http.HResp;
import org.json.JSONObject;

public class UploadLearnData {
    /**
     * Shared by every timer and callback in the process; it is reset only by a code 0 reply, not
     * when a timer is created.
     */
    public static int mFailTimes = 0;

    public static void doUploadDataTask(final Context context, final String url, long delay, long time, final GetParam gp) {
        // Each call starts its own Timer; runs repeat every time milliseconds after the first
        // delay, and the Timer is cancelled only when the application context is gone.
        final Timer mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (context.getApplicationContext() != null) {
                    // The token is fetched on each run, so a token that changes after scheduling
                    // is picked up; an empty token skips the post.
                    uploadLearnData(url, gp.getToken());
                } else {
                    mTimer.cancel();
                }
            }
        }, delay, time);
    }

    public static void clearIfNeed() {
        // The test is strictly greater than 4: with failures counted 1, 2, 3, 4, 5, the records
        // are cleared on the fifth.
        if (mFailTimes > 4)
            CollectActionTool.clear();
    }

    public static void uploadLearnData(String url, String token) {
        String json = getUploadJson();
        // Null means nothing was parsed, nothing was merged, or building the JSON threw; no
        // request is made then.
        if (json == null) {
            L.info("uploadLearnData read data from file is null");
        } else {
            L.info("uploadLearnData read data from file not null :{}", json);
            try {
                if (TextUtils.isEmpty(token)) {
                    L.debug("uploadLearnData token is null");
                } else {
                    L.debug("uploadLearnData token is set");
                    // The merged JSON is the POST body and the token goes as an argument; the
                    // stored records stay in place until a reply decides whether to clear them.
                    H.doPostDataNH(H.CTX, url, Args.A("token", token), json, new HCallback.HCacheCallback() {
                        @Override
                        public void onError(CBase c, String cache, Throwable err) throws Exception {
                            err.printStackTrace();
                            mFailTimes++;
                            clearIfNeed();
                            L.info("uploadLearnData onError: " + cache);
                        }

                        @Override
                        public void onSuccess(CBase c, HResp res, String cache) throws Exception {
                            JSONObject object = new JSONObject(cache);
                            try {
                                // A missing or non-integer code lands in the catch below and
                                // counts as a failure, just like a non-zero code.
                                int code = object.getInt("code");
                                if (code == 0) {
                                    mFailTimes = 0;
                                    // Records are cleared only after the server confirms, so they
                                    // survive failed attempts until the limit in clearIfNeed is
                                    // passed.
                                    CollectActionTool.clear();
                                    L.info("uploadLearnData onSuccess code 0----: " + cache);
                                } else {
                                    mFailTimes++;
                                    L.info("uploadLearnData success code  not  0---" + cache);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                mFailTimes++;
                                L.info("uploadLearnData success with  catch Exception");
                            }
                            // Runs after every parsed reply; after a success the counter is 0, so
                            // nothing more is cleared.
                            clearIfNeed();
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static String getUploadJson() {
        // The start time is used only for the debug logs that report how long building the JSON
        // took.
        long mStartTime = System.currentTimeMillis();

        try {
            String beforeJson = CollectActionTool.getJsonNow();

            Gson gson = new Gson();
            // The stored text is read as a JSON array of ActionRecord; a null result skips
            // straight to the null return.
            ArrayList<ActionRecord> ars = gson.fromJson(beforeJson, new TypeToken<ArrayList<ActionRecord>>() {
            }.getType());

            if (ars != null) {
                HashMap<ActionRecordKey, ActionRecordBean> datas = new HashMap<ActionRecordKey, ActionRecordBean>();
                for (ActionRecord ar : ars) {
                    // A copy of each record serves as both the map key and the base for its bean,
                    // so records whose copies compare equal as keys merge into one
                    // ActionRecordBean.
                    ActionRecord arCopy = new ActionRecord(ar);
                    ActionRecordBean arb = datas.get(arCopy);
                    if (arb == null) {
                        arb = new ActionRecordBean(arCopy);
                        datas.put(arCopy, arb);
                    }

                    if (ar.isLegalTotalCost()) {
                        // used sums the total cost of every legal record in the group; for
                        // example, totals of 120 and 80 give 200.
                        arb.setUsed(arb.getUsed() + ar.getTotalCost());
                    }

                    if (arCopy.isLegalAction()) {
                        // Per-action costs nest as action key, then action value, then a map
                        // holding val and used; each level's map is created on first use.
                        Map<String, Map<String, Map<String, Object>>> p = arb.getUserWrapper();
                        if (p == null) {
                            p = new HashMap<String, Map<String, Map<String, Object>>>();
                            arb.setUserWrapper(p);
                        }

                        Map<String, Map<String, Object>> g = p.get(arCopy.getActionKey());
                        if (g == null) {
                            g = new HashMap<String, Map<String, Object>>();
                            p.put(arCopy.getActionKey(), g);
                        }

                        Map<String, Object> tarCopy = g.get(arCopy.getActionValue());
                        if (tarCopy == null) {
                            tarCopy = new HashMap<String, Object>();
                            g.put(arCopy.getActionValue(), tarCopy);
                        }

                        tarCopy.put("val", arCopy.getActionValue());
                        // This loop only ever stores used as a boxed long, so the cast holds; two
                        // records with key video and value v1 costing 30 and 45 leave used at 75.
                        Long before = (Long) tarCopy.get("used");

                        long total;
                        if (before != null)
                            total = before + arCopy.getActionCost();
                        else
                            total = arCopy.getActionCost();

                        tarCopy.put("used", total);
                    }
                }

                // The second pass flattens each bean's nested wrapper into user, mapping each
                // action key to a list of its value maps, e.g. {video: [{val: v1, used: 75}]}.
                for (ActionRecordBean arb : datas.values()) {
                    Map<String, Map<String, Map<String, Object>>> p = arb.getUserWrapper();
                    if (p != null) {
                        Map<String, List<Map<String, Object>>> user = new HashMap<String, List<Map<String, Object>>>();
                        arb.setUser(user);

                        for (Map.Entry<String, Map<String, Map<String, Object>>> entry : p.entrySet()) {
                            arb.getUser().put(entry.getKey(), new ArrayList<Map<String, Object>>(entry.getValue().values()));
                        }
                    }
                }

                // An empty group map returns null, the same as a failure, so no empty array is
                // uploaded.
                if (!datas.isEmpty()) {
                    L.debug("uploadLearnData get upload json success and cost : {}", System.currentTimeMillis() - mStartTime);

                    // Serialized with CollectActionTool's Gson instance rather than the local one
                    // used for parsing.
                    return CollectActionTool.getGson().toJson(datas.values());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        L.debug("uploadLearnData get upload json fail and cost : {}", System.currentTimeMillis() - mStartTime);
        return null;
    }


    /**
     * The scheduler calls this to read the current token at each upload.
     */
    public interface GetParam {
        String getToken();
    }
}
