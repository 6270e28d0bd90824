/*
 * Shows a course's total study time and opens a timeline screen for that course. onCreate takes a
 * JSON string from the arguments and reads the entry keyed by the page id, which can replace the
 * course id and supplies the total time. onCreateView reuses one root view across calls, detaching
 * it from any previous parent before binding the text and the timeline click handler.
 */
package com.dy.rcp.view.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dy.rcp.activity.LearnTimeLineActivity;
import com.dy.rcp.util.DateUtil;
import com.dy.rcpsdk.R;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FragmentStudyTime extends Fragment {
    /**
     * Argument keys used by newInstance and read back in onCreate.
     */
    private static final String ARG_DATA = "param1";
    private static final String ARG_PAGE_ID = "param2";
    private static final String ARG_COURSE_ID = "param3";
    private static Logger L = LoggerFactory.getLogger(FragmentStudyTime.class);

    private String data;
    private String pageId;
    private int courseId;
    private long totalTime;

    private View rootView;
    private TextView studytime;
    private TextView studytime_beat;
    private ImageView timeline;

    public static FragmentStudyTime newInstance(String data, String pageId, int couseId) {
        FragmentStudyTime fragment = new FragmentStudyTime();
        Bundle args = new Bundle();
        args.putString(ARG_DATA, data);
        args.putString(ARG_PAGE_ID, pageId);
        args.putInt(ARG_COURSE_ID, couseId);
        fragment.setArguments(args);
        return fragment;
    }

    public FragmentStudyTime() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            data = getArguments().getString(ARG_DATA);
            pageId = getArguments().getString(ARG_PAGE_ID);
            courseId = getArguments().getInt(ARG_COURSE_ID);
        }

        // The JSON object is indexed by pageId; "oid" overrides the argument courseId and "total"
        // becomes totalTime. optInt and optLong return 0 for missing keys, and a parse failure
        // leaves courseId from the arguments and totalTime at 0.
        if (data != null && !"".equals(data)){
            try {
                JSONObject jsonObject = new JSONObject(data);
                JSONObject subJson = jsonObject.getJSONObject(pageId);
                courseId = subJson.optInt("oid");
                totalTime = subJson.optLong("total");
            } catch (Exception e) {
                L.warn("解析jsons数据失败", e.toString());
            }
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_studytime, null);
        }
        // The root view is inflated only once and kept, so it must be removed from its old parent,
        // because a view can have only one parent.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        initView();
        initViewListener();
        return rootView;
    }

    private void initView(){
        // The null checks bind each view once, since onCreateView may run again on the same kept
        // root.
        if (studytime == null){
            studytime = (TextView) rootView.findViewById(R.id.text_studytime);
        }
        if (studytime_beat == null){
            studytime_beat = (TextView) rootView.findViewById(R.id.text_studytime_beat);
        }
        if (timeline == null){
            timeline = (ImageView) rootView.findViewById(R.id.image_timeline);
        }

        studytime.setText(DateUtil.getStayTimeFormat(totalTime));
    }

    /**
     * Splits milliseconds into days, hours and minutes. For example, 90,000,000 gives day 1, hour
     * 25-24=1 and min 1500-1440-60=0, producing "1天01时00分钟".
     */
    public String calcDay(Long date) {
        String calc = "";
        long day = date / (1000 * 60 * 60 * 24);
        long hour = (date / (1000 * 60 * 60) - day * 24);
        long min = ((date / (60 * 1000)) - day * 24 * 60 - hour * 60);
        if (day != 0) {
            calc += day + "天";
        }
        // Zero hours are omitted, while minutes are always shown and padded to two digits.
        if (hour < 10 && hour > 0) {
            calc += "0" + hour + "时";
        } else if (hour >= 10) {
            calc += hour + "时";
        }
        if (min < 10) {
            calc += "0" + min + "分钟";
        } else {
            calc += min + "分钟";
        }
        return calc;
    }

    private void initViewListener(){
        timeline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the timeline for the resolved courseId, passed under the "courseId" extra.
                Intent intent=new Intent(getActivity(), LearnTimeLineActivity.class);
                Bundle bundle=new Bundle();
                bundle.putInt("courseId",courseId);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }
}
