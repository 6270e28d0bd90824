/*
 * Builds a filter panel from one first-level category: a grid of clickable second-level labels
 * headed by an "all" entry, plus five fixed sort labels. It shows either a collapsed summary line
 * or the expanded detail. Callers set the category, optionally a name to preselect and a listener,
 * then call init once the layout holding the expected child ids is inside this view. Every label
 * carries a position tag: 0 to 4 are sort options and 5 upward are categories. setTextViewSelect
 * uses that split to keep one highlighted label per group, and updateCategoryResult joins the two
 * into the summary text.
 */
package com.dy.rcp.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.aldeza.view.FlowLayout;
import com.dy.sdk.utils.L;
import com.dy.rcp.bean.Category;
import com.dy.rcp.cofig.Config;
import com.dy.rcp.util.ScreenUtil;
import com.dy.rcp.util.ViewUtil;
import com.dy.rcpsdk.R;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 分类筛选界面
 *
 */
public class CourseCategoryView2 extends FrameLayout implements View.OnClickListener
{

    private Logger mLogger = LoggerFactory.getLogger(getClass());

    View mCategoryDetail;

    View mCategoryResultLayout;

    TextView mCategoryResult;

    TextView mLoadingResult;


    LinearLayout mSortLayout;
    private LinearLayout mPriceLayout;
    FlowLayout mFlowLayout;

    /**
     * These hold the highlighted sort label and the highlighted category label; both stay null
     * until init selects the defaults.
     */
    private TextView mSortSelectTV;
    private TextView mCategorySelectTV;

    /* 选中的分类 */
    Category.CategoryOne categoryOne;
    String categoryTwoName;

    /* 滑动的Y距离 */
    private int scrollY = 0;
    /**
     * Set only when the preselected category lies beyond the twentieth item, and read by
     * showCategoryDetail.
     */
    private boolean hasScroll = false;
    private ScrollView scrollView;

    /* 分类内容左边的填充长度 */
    int paddingLeft = ViewUtil.dip2px(getContext(), 15);

    int paddingTopOrBottom = ViewUtil.dip2px(getContext(), 5);

    /* 屏幕宽度 */
    int mScreenWidth = ScreenUtil.getScreenWidth(getContext());

    /* 屏幕高度 */
    int mScreenHeight = ScreenUtil.getScreenHeight(getContext());

    /* 分类总数 */
    int mTotalCateGaryNum = 0;

    /**
     * After init, the list holds the five sort labels at indices 0 to 4, then "all" at 5, then the
     * categories in input order, so each label's index equals its position tag.
     */
    ArrayList<TextView> textViewArrayList = new ArrayList<TextView>();

    /** 加载中 */
    public final String STATUS_LOADING = "加载中...";

    /** 加载失败 */
    public final String STATUS_FAIL = "加载失败, 请点击重试";

    OnCategorySelectedListener mOnCategorySelectedListener;

    public CourseCategoryView2(Context context)
    {
        super(context);
    }

    public CourseCategoryView2(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public CourseCategoryView2(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }


    public void init()
    {
        // Without a category, nothing is bound, and the show and update methods later return early
        // on their null checks.
        if (categoryOne == null)
        {
            return;
        }

        // getTags must return a list here, because its size is taken before the later null check.
        List<Category.CategoryOne.CategoryTwo> cts = categoryOne.getTags();
        mTotalCateGaryNum = cts.size();

        mCategoryDetail = findViewById(R.id.ll_category_detail);
        mCategoryResultLayout = findViewById(R.id.ll_category_result);
        mCategoryResultLayout.setOnClickListener(this);
        mCategoryResult = (TextView) findViewById(R.id.tv_category_result);
        mLoadingResult = (TextView) findViewById(R.id.tv_loading_result);
        mFlowLayout = (FlowLayout) findViewById(R.id.flow_layout);
        mSortLayout = (LinearLayout) findViewById(R.id.ll_sort);
        mPriceLayout = (LinearLayout) findViewById(R.id.ll_price);

        scrollView = (ScrollView) findViewById(R.id.scrollView);

        /* 分类内容的高度 */
        int needHeight = (int) (Math.ceil((mTotalCateGaryNum + 1) / 2.0) * 95);

        /* 需要滑动 */
        int provideHeight = mScreenHeight / 2;
        // Half the screen height is rounded down to a multiple of 95. For example, a 1920 screen
        // gives 960, which becomes 950.
        provideHeight = provideHeight - provideHeight % 95;
        // The scroll view is capped only when the content is taller than the allowance; otherwise
        // it keeps its layout height.
        if (needHeight > provideHeight)
        {
            LinearLayout.LayoutParams lp =
                    new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            provideHeight);
            scrollView.setLayoutParams(lp);
        }

        /* 设置分类内容 */
        if (categoryOne.getTags() != null)
        {
            /* 判断分类个数 */
            int columnNum = 2;
            // The category named 学科 gets three columns; every other category gets two, and each
            // label's width is screen width divided by the column count.
            if (categoryOne.getName().equals("学科"))
            {
                columnNum = 3;
            }
            // "all" is tagged 5 and selected first, so a category stays highlighted even when no
            // name matches.
            TextView all = getCategoryTextView("全部", columnNum, 5);
            mFlowLayout.addView(all);
            setTextViewSelect(all, 5);
            textViewArrayList.add(all);

            for (int i = 0; i < mTotalCateGaryNum; i++)
            {
                Category.CategoryOne.CategoryTwo ct = cts.get(i);
                TextView t = getCategoryTextView(ct.getName(),columnNum, i + 6);
                textViewArrayList.add(t);

                // A matching name moves the highlight away from "all"; if several labels match,
                // the last one stays highlighted.
                if (categoryTwoName != null && categoryTwoName.equals(ct.getName()))
                {
                    setTextViewSelect(t, (i + 6));
                    /* 滑动到相应的位置 */
                    if (i > 19)
                    {
                        hasScroll = true;
                        // (i - 1) / 2 is integer division, so floor changes nothing. For example,
                        // i = 25 gives 12 * 30 = 360, which showCategoryDetail later treats as dp.
                        scrollY = (int) (Math.floor((i - 1) / 2) * 30);
                    }
                }
                mFlowLayout.addView(t);
            }
        }

        TextView tv1 = getSortTextView("按最新", 0);
        TextView tv2 = getSortTextView("按开课时间", 1);
        TextView tv3 = getSortTextView("按热度", 2);
        TextView tv4 = getSortTextView("价格从低到高", 3);
        TextView tv5 = getSortTextView("价格从高到低", 4);
        mSortLayout.addView(tv1);
        mSortLayout.addView(tv2);
        mSortLayout.addView(tv3);
        mPriceLayout.addView(tv4);
        mPriceLayout.addView(tv5);
        // The first sort option, tag 0, is the default sort selection.
        setTextViewSelect(tv1,0);
        // Inserting at index 0 in reverse order leaves tv1 through tv5 at indices 0 to 4.
        textViewArrayList.add(0,tv5);
        textViewArrayList.add(0,tv4);
        textViewArrayList.add(0,tv3);
        textViewArrayList.add(0,tv2);
        textViewArrayList.add(0,tv1);
        // The panel starts collapsed, showing the summary built from the default selections.
        showCategoryResult();
        updateCategoryResult();
    }


    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        if (id == View.NO_ID)
        {
            // Labels carry NO_ID, which separates them from the summary layout; their position is
            // read from the tag stored under the NO_ID key.
            Object type_ = v.getTag(View.NO_ID);
            if (type_ != null && type_ instanceof Integer)
            {
                int type = (Integer) type_;
                TextView tv = (TextView) v;
                String str = tv.getText().toString();
                setTextViewSelect(tv, type);
                // The listener receives the tag itself, so for a category the input index is type
                // minus 6, and 5 means "all".
                if (type <= 4)
                {
                    /* 排序类型 */
                    if (getOnCategorySelectedListener() != null)
                    {
                        getOnCategorySelectedListener().onSortSelected(str, type);
                    }
                } else
                {
                    /* 分类 */
                    if (getOnCategorySelectedListener() != null)
                    {
                        getOnCategorySelectedListener().onCategorySelected(str,type);
                    }
                }
                // The summary text is refreshed after each choice, but the panel is not collapsed
                // here.
                updateCategoryResult();
            }
        } else if (id == R.id.ll_category_result)
        {
            showCategoryDetail();
        }
    }


    public void showCategoryResult()
    {
        if (mCategoryResultLayout == null || mCategoryDetail == null)
        {
            return;
        }
        mCategoryResultLayout.setVisibility(View.VISIBLE);
        mCategoryDetail.setVisibility(View.GONE);
    }

    public void showCategoryDetail()
    {
        if (mCategoryResultLayout == null || mCategoryDetail == null)
        {
            return;
        }
        mCategoryResultLayout.setVisibility(View.GONE);
        mCategoryDetail.setVisibility(View.VISIBLE);

        if (hasScroll)
        {
            /* 滑动到相应的位置 */
            scrollView.post(new Runnable()
            {
                @Override
                public void run()
                {
                    scrollView.scrollTo(0, ViewUtil.dip2px(getContext(), scrollY));
                }
            });
        }

    }

    public void updateCategoryResult()
    {
        // Both groups must have a selection, which holds only after init has run.
        if (mCategorySelectTV == null || mSortSelectTV == null)
        {
            return;
        }
        String str = mCategorySelectTV.getText().toString();
        if (str != null && str.length() > 12)
        {
            // Long category names are cut to 12 characters plus "..", and the result is shown as
            // category - sort.
            str = str.substring(0, 12) + "..";
        }
        mCategoryResult.setText(str + " - " + mSortSelectTV.getText());
    }

    private TextView getSortTextView(String str, int position)
    {
        TextView tv = new TextView(getContext());
        ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        tv.setLayoutParams(lp);
        // Sort labels use raw pixel padding, while category labels use padding converted from dp.
        tv.setPadding(15, 15, 25, 15);
        tv.setText(str);
        tv.setTextSize(16);
        tv.setId(View.NO_ID);
        tv.setTag(View.NO_ID, position);
        tv.setOnClickListener(this);
        return tv;
    }

    private TextView getCategoryTextView(String str, int columnNum, int position)
    {
        TextView tv = new TextView(getContext());
        // Each category label's width is a fixed share of the screen; for example, 1080 / 3 gives
        // 360 px per label, so the flow layout wraps after three.
        ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(mScreenWidth / columnNum,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        tv.setLayoutParams(lp);
        tv.setSingleLine(true);
        tv.setEllipsize(TextUtils.TruncateAt.END);
        tv.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        tv.setPadding(paddingLeft, paddingTopOrBottom, paddingTopOrBottom,
                paddingTopOrBottom);
        tv.setText(str);
        tv.setTextSize(16);
        tv.setId(View.NO_ID);
        tv.setTag(View.NO_ID, position);
        tv.setOnClickListener(this);
        return tv;
    }

    public void setTextViewSelect(TextView tv, int position)
    {
        tv.setTextColor(getResources().getColor(R.color.font_green));
        // Positions above 4 belong to the category group and the rest to the sort group. The
        // previous label in the same group is turned gray before the new one is stored.
        if (position > 4)
        {
            if (mCategorySelectTV != null)
            {
                mCategorySelectTV.setTextColor(getResources().getColor(R.color.font_gray));
            }
            mCategorySelectTV = tv;
        } else if (position <= 4)
        {
            if (mSortSelectTV != null)
            {
                mSortSelectTV.setTextColor(getResources().getColor(R.color.font_gray));
            }
            mSortSelectTV = tv;
        }
    }


    private void getCategory()
    {
        setCategoryLoading();
        L.debug("课程分类请求Url : {}", Config.getAllCourseURL());
    }

    public void setCategoryLoading()
    {
        // mLoadingResult is bound only by init, so this must be called after init.
        mLoadingResult.setText(STATUS_LOADING);
        mLoadingResult.setVisibility(View.VISIBLE);
    }

    public OnCategorySelectedListener getOnCategorySelectedListener()
    {
        return mOnCategorySelectedListener;
    }

    public void setOnCategorySelectedListener(OnCategorySelectedListener onCategorySelectedListener)
    {
        this.mOnCategorySelectedListener = onCategorySelectedListener;
    }

    public Category.CategoryOne getCategoryOne()
    {
        return categoryOne;
    }

    public void setCategoryOne(Category.CategoryOne categoryOne)
    {
        this.categoryOne = categoryOne;
    }

    public void setCategoryTwoName(String categoryTwoName)
    {
        this.categoryTwoName = categoryTwoName;
    }

    public ArrayList<TextView> getTextViewList()
    {
        // The field itself is returned, so callers see and change the same list the view fills.
        return textViewArrayList;
    }

    public interface OnCategorySelectedListener
    {
        public void onCategorySelected(final String categoryName, final int position);

        public void onSortSelected(final String sortName, final int position);
    }
}
