/*
 * Keeps a small in-memory record of live broadcasts in progress, fed by intents, and shows or
 * hides a tip bar that reflects it. onReceive adds or removes a live by id according to the
 * intent's type, then saves the map as JSON to per-user SharedPreferences and redraws the tip.
 * updateLivingStatus reloads the map from storage whenever the signed-in uid differs from the one
 * last seen. Clicking the tip opens the single live or switches to the study tab, and any click
 * clears the record.
 */
package com.dy.rcp.view.fragment.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dy.imsa.bean.CourseTV;
import com.dy.rcp.activity.StudentMainActivity;
import com.dy.rcp.view.fragment.FragmentMainNewAty;
import com.dy.rcpsdk.R;
import com.dy.sdk.utils.CommonUtil;
import com.aldeza.util.GsonUtil;
import com.dy.sso.util.Dysso;
import com.google.gson.reflect.TypeToken;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TVLivingBroadcastReceiver extends BroadcastReceiver implements View.OnClickListener {
    protected static final Logger L = LoggerFactory.getLogger(FragmentMainNewAty.class);

    /**
     * The map is in access order, so get and put move an entry to the end, and removeEldestEntry
     * evicts the least recently accessed entry once size passes 5; for example, a sixth distinct
     * live drops whichever entry was accessed longest ago.
     */
    private LinkedHashMap<String, CourseTV> livingStatus = new LinkedHashMap<String, CourseTV>(10, 0.75f, true) {
        private static final int MAX_ENTRIES = 5;

        protected boolean removeEldestEntry(Map.Entry eldest) {
            return size() > MAX_ENTRIES;
        }
    };

    private View mTVLivingTip;
    private View mCloseTVLivingTip;
    private TextView mTVLivingDesc;

    private Context mContext;
    private String uid;

    /**
     * uid starts as "", so the first updateLivingStatus reloads the saved state for any non-empty
     * or null current uid.
     */
    public TVLivingBroadcastReceiver(Context context, View rootView) {
        mContext = context;
        uid = "";
        initViews(rootView);
        updateLivingStatus();
    }

    private void initViews(View rootView) {
        // The null check makes the view lookups and listener setup happen only once.
        if (mTVLivingTip == null) {
            L.debug("init tvlLiving");
            mTVLivingTip = rootView.findViewById(R.id.ll_tv_living);
            mTVLivingDesc = (TextView) rootView.findViewById(R.id.tv_living);
            mCloseTVLivingTip = rootView.findViewById(R.id.btn_close_tv_tip);
            mCloseTVLivingTip.setOnClickListener(this);
            mTVLivingTip.setOnClickListener(this);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        L.debug("TVLiving onReceive");
        String liveId = intent.getStringExtra("id");
        // A missing "type" extra gives -1, which ends handling early just like an empty id.
        int type = intent.getIntExtra("type", -1);

        // course may be null; it is still stored, and the tip then shows its generic text.
        CourseTV course = (CourseTV) intent.getSerializableExtra("courseTV");

        if (CommonUtil.isEmpty(liveId) || type == -1) {
            return;
        }

        // types 3 and 4 add the live, types 5 to 7 remove it
        switch (type) {
            case 3:
            case 4:
                livingStatus.put(liveId, course);
                break;
            case 5:
            case 6:
            case 7:
                livingStatus.remove(liveId);
                break;
            default:
                return;
        }

        // Saving and redrawing happen only after a change of types 3 to 7; any other type has
        // already returned.
        saveLivingStatus();
        handleLivingStatus();
        if (context instanceof StudentMainActivity) {
            ((StudentMainActivity) context).updateMyStudyQuietly();
        }
    }

    private void handleLivingStatus() {
        if (livingStatus.isEmpty()) {
            L.debug("setTVLiving gone");
            mTVLivingTip.setVisibility(View.GONE);
        } else {
            // Exactly one live shows its short name; two or more show a shared message.
            if (livingStatus.size() == 1) {
                CourseTV courseTV = getFirstCourseTV();
                if (courseTV != null) {
                    mTVLivingDesc.setText("《" + courseTV.getShortTVName() + "》直播正在进行中");
                } else {
                    mTVLivingDesc.setText("您有一个直播开始了");
                }
            } else {
                mTVLivingDesc.setText("您有多个直播正在进行中");
            }
            L.debug("setTVLiving visible");
            mTVLivingTip.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns the value of the first key in iteration order, or null when empty; since the map is
     * in access order, this get also moves that entry to the end.
     */
    public CourseTV getFirstCourseTV() {
        CourseTV courseTV = null;
        Set<String> keySet = livingStatus.keySet();
        Iterator<String> iterator = keySet.iterator();
        if (iterator.hasNext()) {
            String liveId = iterator.next();
            courseTV = livingStatus.get(liveId);
        }
        return courseTV;
    }

    @Override
    public void onClick(View v) {

        int viewId = v.getId();
        L.debug("livingStatus onClick invoke");
        // Tapping the bar with zero or one live opens that course, with a null course when the map
        // is empty; with several, it switches to the study tab when mContext is the main activity.
        if (viewId == R.id.ll_tv_living) {
            if (livingStatus.size() <= 1) {
                com.dy.rcp.bean.CourseTV.startIMCourseTV(mContext, getFirstCourseTV());
            } else {
                if (mContext instanceof StudentMainActivity) {
                    ((StudentMainActivity) mContext).changeTabToMyStudyAndRefresh();
                }
            }
        }
        // Any click, including the close button, clears every recorded live and saves the empty
        // state.
        livingStatus.clear();
        saveLivingStatus();
        handleLivingStatus();
    }

    private void saveLivingStatus() {
        // An empty map is saved as "", which updateLivingStatus skips parsing on reload.
        String json = "";

        if (!livingStatus.isEmpty()) {
            try {
                json = GsonUtil.getInstance().toJson(livingStatus, new TypeToken<LinkedHashMap<String, CourseTV>>() {}.getType());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The preferences file name includes the uid, so each user keeps a separate record.
        SharedPreferences sp = mContext.getSharedPreferences("living" + Dysso.getUid(), Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sp.edit();
        editor.putString("livingStatus", json);

        editor.apply();
        L.debug("saveLivingStatus success(), str : {}", json);
    }

    public void updateLivingStatus() {
        String currentUid = Dysso.getUid();

        // A null uid is stored as "", so it reloads again on every call until a uid is present.
        if (currentUid == null || !currentUid.equals(uid)) {
            uid = currentUid == null ? "" : currentUid;

            livingStatus.clear();
            String json = mContext.getSharedPreferences("living" + Dysso.getUid(), Context.MODE_PRIVATE)
                    .getString("livingStatus", "");
            if (!TextUtils.isEmpty(json)) {
                LinkedHashMap<String, CourseTV> readStatus = GsonUtil.fromJson(json,
                        new TypeToken<LinkedHashMap<String, CourseTV>>() {}.getType());
                if (readStatus != null) {
                    // putAll goes through removeEldestEntry, so stored entries beyond five are
                    // trimmed while loading.
                    livingStatus.putAll(readStatus);
                }
            }
            L.debug("updateLivingStatus size : {}, value : {}", livingStatus.size(), json);

            handleLivingStatus();
        }
    }
}
