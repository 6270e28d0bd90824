/*
 * One page of a multi-page onboarding guide. getArgumentsData packs the page index and page count
 * into a bundle, and onCreateView reads them back. It builds one indicator dot per page with the
 * current one checked, and picks the page's picture from the index and Config.isSrrelAikeXue. The
 * skip button, which the goto button simply clicks, opens the teacher or student main screen based
 * on the stored login role. It forwards the launching intent's extras and finishes the host
 * activity.
 */
package com.dy.rcp.view.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.dy.rcp.activity.StudentMainActivity;
import com.dy.rcp.activity.TeacherMainActivity;
import com.dy.rcp.cofig.Config;
import com.dy.rcp.listener.OnTouchViewStretchXYListener;
import com.dy.rcp.util.ScreenUtil;
import com.dy.rcpsdk.R;
import com.dy.sso.util.SpUtil;

public class GuideFragment extends Fragment {
    public static String KEY = "key";
    public static String MAX = "max";
    View rootView;
    Button bt_goto;
    private ImageView imageView;
    private Button bt_skip;
    private RadioGroup raG;

    /**
     * count is the zero-based index of this page and max is the total number of pages.
     */
    public static Bundle getArgumentsData(int count, int max) {
        Bundle bundle = new Bundle();
        bundle.putInt(KEY, count);
        bundle.putInt(MAX, max);
        return bundle;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.guide_fragment_layout, null);
        Bundle bundle = getArguments();
        // getArguments must be non-null, so the fragment has to be given getArgumentsData's bundle
        // before it is shown.
        int count = bundle.getInt(KEY);
        int MAX = bundle.getInt(GuideFragment.MAX);

        initView();
        initData(count, MAX);
        return rootView;
    }

    private void initView() {
        raG = (RadioGroup) rootView.findViewById(R.id.raG);
        imageView = (ImageView) rootView.findViewById(R.id.img);
        bt_skip = ((Button) rootView.findViewById(R.id.bt_skip));
        bt_goto = ((Button) rootView.findViewById(R.id.bt_goto));

        OnTouchViewStretchXYListener onTouchViewStretchXYListener = new OnTouchViewStretchXYListener(1.02f);
        bt_goto.setOnTouchListener(onTouchViewStretchXYListener);
        bt_goto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Delegating to skip keeps a single navigation path for both buttons.
                bt_skip.performClick();

            }
        });
        bt_skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (SpUtil.isLoginByTeacher(getActivity())) {
                    Intent intent = new Intent(getActivity(), TeacherMainActivity.class);
                    handleNotifyIntent(intent);
                    startActivity(intent);
                    // Finishing the host activity means Back from the main screen does not return
                    // to the guide.
                    getActivity().finish();
                } else {
                    Intent intent = new Intent(getActivity(), StudentMainActivity.class);
                    handleNotifyIntent(intent);
                    startActivity(intent);
                    getActivity().finish();
                }

            }
        });
    }

    private void initData(int count, int MAX) {
        // Clears any children the layout declares before adding exactly one dot per page.
        raG.removeAllViews();
        // For count 1 and max 3, three dots are added and the second is checked; a count outside 0
        // to max minus 1 leaves every dot unchecked.
        for (int i = 0; i < MAX; i++) {
            RadioButton ra = getRadioButton();
            raG.addView(ra);
            if (i == count) {
                ra.setChecked(true);
            }
        }
        // Pages 0 and 1 hide goto with INVISIBLE, which keeps its space, while page 2 leaves it
        // visible. Page 0 outside that config, and any count above 2, keep the layout's own image.
        if (count == 0) {
            if (Config.isSrrelAikeXue()) {
                imageView.setImageResource(R.drawable.guide_aikexue_chuanke);
            }
            bt_goto.setVisibility(View.INVISIBLE);
        } else if (count == 1) {
            if (Config.isSrrelAikeXue()) {
                imageView.setImageResource(R.drawable.guide_aikexue_shiyan);
            } else {
                imageView.setImageResource(R.drawable.guide_course);
            }
            bt_goto.setVisibility(View.INVISIBLE);
        } else if (count == 2) {
            if (Config.isSrrelAikeXue()) {
                imageView.setImageResource(R.drawable.guide_aikexue_community);
            } else {
                imageView.setImageResource(R.drawable.guide_question);
            }
        }
    }

    private void handleNotifyIntent(Intent intent) {
        //处理通知栏带来的intent内容
        if (getActivity().getIntent() != null) {
            // Copies extras from a notification launch so their data reaches the main screen.
            Bundle bundle = getActivity().getIntent().getExtras();
            if (bundle != null) {
                intent.putExtras(bundle);
            }
        }
    }

    public RadioButton getRadioButton() {
        RadioButton rb = new RadioButton(getActivity());

        // Each dot is an 8dp square with a 10dp right margin, and is disabled so taps cannot check
        // it. A transparent button drawable leaves the background selector to show the checked
        // state.
        RadioGroup.LayoutParams lp = new RadioGroup.LayoutParams(ScreenUtil.dip2px(getActivity(), 8), ScreenUtil.dip2px(getActivity(), 8));
        lp.setMargins(0, 0, ScreenUtil.dip2px(getActivity(), 10), 0);
        rb.setLayoutParams(lp);
        rb.setEnabled(false);
        rb.setButtonDrawable(R.color.transparent);
        rb.setBackgroundDrawable(getResources().getDrawable(R.drawable.select_circle_green_gray));

        return rb;
    }

}
