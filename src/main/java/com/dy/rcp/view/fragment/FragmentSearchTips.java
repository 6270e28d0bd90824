/*
 * Shows course suggestions for the text being typed in a search box. The host calls
 * shoudleUpdateListView with a key and a tag, and a request is sent only when the key is non-empty
 * and differs from the last key stored in the static field. updateListView fetches the suggestion
 * URL, parses the "courses" array into courseSearchResultsList and hands it to the adapter.
 * Tapping a row hides the keyboard and opens the course detail screen for that entry.
 */
package com.dy.rcp.view.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dy.rcp.activity.NewlyCourseDetailActivity;
import com.dy.rcp.bean.CourseSearchResult;
import com.dy.rcp.cofig.Config;
import com.dy.rcp.util.Tools;
import com.dy.rcp.view.adapter.FragmentSearchTipsAdapter;
import com.dy.rcpsdk.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HCallback;
import org.cny.awf.net.http.HResp;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FragmentSearchTips extends Fragment implements AdapterView.OnItemClickListener {
    private Logger mlogger = LoggerFactory.getLogger(this.getClass());
    private ViewGroup mContainer;
    private WindowManager wm;
    private DisplayMetrics dm;

    private int screenWidth, screenHeight;
    private FragmentSearchTipsAdapter fragmentSearchTipsAdapter;
    private ListView listView;
    /**
     * Replaced by each successful response; onItemClick indexes this same field, so row positions
     * match what the adapter shows.
     */
    private ArrayList<CourseSearchResult> courseSearchResultsList = new ArrayList<>();
    private String updateUrl;

    /**
     * Static, so the last key is shared by every instance and persists after the fragment is
     * recreated; a recreated fragment will not refetch the same key.
     */
    public static  String key = "" ;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        dm = new DisplayMetrics();
        wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);

        mContainer = (ViewGroup) inflater.inflate(R.layout.activity_searchtips_fragment, null);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        initView();
        return mContainer;
    }


    public void initView() {
        listView = (ListView) mContainer.findViewById(R.id.activity_searchtips_pull2listview);
        fragmentSearchTipsAdapter = new FragmentSearchTipsAdapter(getContext());
        fragmentSearchTipsAdapter.setScreenHeight(screenHeight);
        fragmentSearchTipsAdapter.setScreenWidth(screenWidth);
        fragmentSearchTipsAdapter.setList(courseSearchResultsList);
        listView.setAdapter(fragmentSearchTipsAdapter);
        listView.setOnItemClickListener(this);
        // Returning false keeps the list's scrolling and item clicks working; the keyboard is
        // hidden when the finger lifts.
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP){
                    Tools.hideSoftKeyboard(getActivity());
                }
                return false;
            }
        });
    }

    //第一步 根据判断看是否需要更新listview
    public void shoudleUpdateListView(String key, String tag) {
        // E.g. with key "java" stored, "java" again sends nothing and "jav" sends a request; a
        // null argument makes equals return false and is then stopped by the null check, and "" is
        // never sent.
        if ((FragmentSearchTips.key.equals("") || !FragmentSearchTips.key.equals(key)) && key != null && !key.equals("")) {
            setKey(key);
            updateListView(key, tag);
        }
    }

    //第二步
    public void setKey(String key) {
        FragmentSearchTips.key = key;
    }

    public static String getKey() {
        return key;
    }

    //第三步
    private void updateListView(String key, String tag) {
        updateUrl = Config.getSearchIntelligentUrl(key, tag);
        mlogger.info("search tips url---" + updateUrl);
        H.doGet(updateUrl, new HCallback.HCacheCallback() {
            @Override
            public void onSuccess(CBase cBase, HResp hResp, String s) throws Exception {
                mlogger.info("updateListView----" + s);
                JSONObject dataJson = null;
                try {
                    dataJson = new JSONObject(s);
                    // Only code 0 updates the list; any other code leaves the current suggestions
                    // on screen.
                    if (((Integer) dataJson.get("code")).intValue() == 0){
                        JSONObject dataLastJson = new JSONObject(dataJson.get("data").toString());
                        Gson gson = new Gson();
                        // A JSON null for "courses" prints as "null", and that case empties the
                        // list instead of parsing it.
                        if (!"null".equals(dataLastJson.get("courses").toString())) {
                            courseSearchResultsList = gson.fromJson(dataLastJson.getJSONArray("courses").toString(), new TypeToken<ArrayList<CourseSearchResult>>() {}.getType());
                        } else {
                            courseSearchResultsList.clear();
                        }
                        // Guards against the parser returning null before the list is passed to
                        // the adapter.
                        if (courseSearchResultsList != null){
                            fragmentSearchTipsAdapter.setList(courseSearchResultsList);
                            fragmentSearchTipsAdapter.notifyDataSetChanged();
                        }
                    } else {
                        mlogger.info("code not 0");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(CBase cBase, String s, Throwable throwable) throws Exception {
                throwable.printStackTrace();
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        Tools.hideSoftKeyboard(getActivity());
        // Row positions map straight to list indexes, as this list view has no header or footer.
        CourseSearchResult searchResult = courseSearchResultsList.get(position);
        // The detail screen gets the course's title and id.
        Intent intent = NewlyCourseDetailActivity.getIntent(getActivity(), searchResult.getTitle(),searchResult.getId());
        startActivity(intent);
    }
}
