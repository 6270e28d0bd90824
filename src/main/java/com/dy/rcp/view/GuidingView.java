/*
 * Shows a list of entries, each with an avatar, a name and content, with only the first entry
 * visible until an expand row is tapped. init builds four stacked children once: a hidden header
 * that receives the first entry, a hidden vertical container for the remaining entries, a hidden
 * expand row and a divider. setData clears earlier entries through initView and then refills both
 * areas. ClickMore toggles the container with a short vertical scale animation and swaps the
 * expand row's label, keeping the previous label in tempStr until the next collapse.
 */
package com.dy.rcp.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldeza.util.ScreenUtil;
import com.dy.rcpsdk.R;

import java.util.List;

public class GuidingView extends LinearLayout {

    private View headView;
    private LinearLayout linear_guiding;
    private TextView tv_title;
    private TextView tv_more;
    private View viewMor;

    public GuidingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public GuidingView(Context context) {
        super(context);
        init();
    }

    private void init() {

        this.setOrientation(VERTICAL);
        // The header layout needs a ViewGroup root, because setData and initView cast headView to
        // ViewGroup and append entries to it.
        headView = View.inflate(getContext(), R.layout.guidinglayout, null);
        tv_title = (TextView) headView.findViewById(R.id.tv_title);
        headView.setVisibility(View.GONE);
        addView(headView);

        linear_guiding = new LinearLayout(getContext());
        linear_guiding.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        linear_guiding.setLayoutParams(params);
        linear_guiding.setVisibility(View.GONE);
        headView.setPadding(0, 0, 0, ScreenUtil.dip2px(getContext(), 10));
        addView(linear_guiding);

        viewMor = View.inflate(getContext(), R.layout.guidingmore, null);
        viewMor.setVisibility(View.GONE);
        addView(viewMor);
        View bottomView = View.inflate(getContext(), R.layout.course_detai_line, null);
        addView(bottomView);

        // The listener is attached once here and serves every later setData call.
        viewMor.setOnClickListener(new ClickMore());
        tv_more = (TextView) viewMor.findViewById(R.id.tv_more);
    }

    /**
     * Example: with three entries, entry 0 goes into the header and entries 1 and 2 go into
     * linear_guiding, which stays hidden until the expand row is tapped. With one entry the expand
     * row stays hidden. With null or an empty list everything stays hidden after initView.
     */
    public void setData(List<DataEntity> dataList) {
        initView();
        if (dataList != null && !dataList.isEmpty()) {
            headView.setVisibility(View.VISIBLE);
            if (dataList.size() > 1) {
                viewMor.setVisibility(View.VISIBLE);
            }
            int i = dataList.size() - 1;

            // The label is reset on each refill so it matches the collapsed state, since initView
            // has just hidden linear_guiding.
            tv_more.setText("显示全部");

            for (int index = 0; index < dataList.size(); index++) {
                ViewGroup viewGroup = null;
                if (index == 0) {
                    viewGroup = (ViewGroup) headView;
                } else {
                    viewGroup = linear_guiding;
                }

                DataEntity entity = dataList.get(index);
                View item = View.inflate(getContext(), R.layout.guidingitems, null);
                TextView tv_name = (TextView) item.findViewById(R.id.tv_name);
                TextView tv_content = (TextView) item.findViewById(R.id.tv_content);
                CircleImageView imageView = (CircleImageView) item.findViewById(R.id.img_photo);
                tv_name.setText(entity.name);
                tv_content.setText(entity.content);
                String url = entity.imgUrl;
                // An entry whose image URL is null or empty gets the bundled default avatar and
                // starts no load.
                if (url == null || url.equals("")) {
                    imageView.setImageResource(R.drawable.user_head);
                } else {
                    imageView.setUrl(url);
                }
                viewGroup.addView(item);
            }
        }
    }

    private void initView() {
        ViewGroup headViewGroup = (ViewGroup) headView;
        // The first two children are kept as part of the header layout; only children from index 2
        // onward are entries that setData added.
        while (headViewGroup.getChildCount() > 2) {
            headViewGroup.removeViewAt(2);
        }
        linear_guiding.removeAllViews();
        linear_guiding.setVisibility(View.GONE);
        viewMor.setVisibility(View.GONE);
        headView.setVisibility(View.GONE);
    }

    public void setTitile(String stitle) {
        tv_title.setText(stitle);
    }

    class ClickMore implements OnClickListener {

        @Override
        public void onClick(View v) {

            // Collapse: scaleY shrinks from 1 to 0 over 100 ms, and the container is set to GONE
            // only when the animation ends, so it stays laid out while it shrinks.
            if (linear_guiding.getVisibility() == View.VISIBLE) {
                linear_guiding.setPivotX(1);
                ObjectAnimator anima = ObjectAnimator.ofFloat(linear_guiding, "scaleY", 1F, 0F);
                anima.setDuration(100);
                anima.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator arg0) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator arg0) {

                    }

                    @Override
                    public void onAnimationEnd(Animator arg0) {
                        linear_guiding.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationCancel(Animator arg0) {

                    }
                });
                anima.start();

                // This restores the label saved by the expand branch, which is the only place
                // tempStr is filled; it is then cleared until the next expand.
                tv_more.setText(tempStr);
                tempStr = "";
            } else {
                // Expand: the container is made visible before scaleY animates from 0 to 1, so the
                // growth is actually drawn.
                linear_guiding.setVisibility(View.VISIBLE);
                linear_guiding.setPivotX(0);
                ObjectAnimator anima = ObjectAnimator.ofFloat(linear_guiding, "scaleY", 0F, 1F);
                anima.setDuration(100);
                anima.start();


                tempStr = tv_more.getText().toString();
                tv_more.setText("收起");
            }
        }
    }

    /**
     * Shared by the two ClickMore branches: it holds the expand label while the collapse label is
     * shown.
     */
    String tempStr;

    /**
     * Holder for one entry; imgUrl may be null or empty, in which case the default avatar is used.
     */
    public static class DataEntity {
        public String imgUrl;
        public String name;
        public String content;

    }
}
