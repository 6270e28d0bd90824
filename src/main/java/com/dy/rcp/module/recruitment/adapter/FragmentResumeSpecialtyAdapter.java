/*
 * Feeds a RecyclerView with resume specialty groups: one editable "self" group shown as removable
 * tag chips or as an error message, and "platform" groups drawn by a progress view. refresh
 * reshapes the incoming list in place so the self group comes first and only self and platform
 * entries remain. When the self group is missing or has no tags, it marks a self item with a
 * sentinel id instead. addTab drops such a sentinel item and adds tags to the self group. Chip
 * TextViews are recycled between binds through an adapter-wide cache; clicking a chip removes its
 * tag, shrinks the chip, and rebinds the whole list when the animation ends.
 */
package com.dy.rcp.module.recruitment.adapter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.TextView;

import com.dy.rcp.entity.independent.ResumeInfoEntity;
import com.dy.rcp.view.SpecialtyProgressView;
import com.dy.sdk.view.SearchHotFlowLayout;
import com.dy.ssosdk.R;

import java.util.ArrayList;
import java.util.List;

public class FragmentResumeSpecialtyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type codes returned by getItemViewType and switched on in onCreateViewHolder and
     * onBindViewHolder.
     */
    public final static int TYPE_SELF = 1;
    public final static int TYPE_PLATFORM = 2;
    /**
     * Sentinel values stored in a self item's _id to mark a state instead of real data;
     * onBindViewHolder maps each one to an error message, and addTab removes an item carrying any
     * of them.
     */
    public final static String EXCEPTION_NET_WORK_ID = "[%netWork%]";
    public final static String EXCEPTION_LOAD_ERROR_ID = "[%loadError%]";
    public final static String EXCEPTION_NOT_DATA_ID = "[%notData%]";

    private Context mContext;
    private List<ResumeInfoEntity.Specialty> mList;
    //TextView的缓存
    private List<TextView> mTextList;
    //数据的tab的相关参数
    private int TAB_ID = R.id.specialtyTabId;
    /**
     * Set by setResumeId or other() and only handed back through getResumeId.
     */
    private String mResumeId;

    /**
     * Both lists start empty, so getItemCount is 0 until refresh or next is called.
     */
    public FragmentResumeSpecialtyAdapter(Context ctx) {
        mContext = ctx;
        mList = new ArrayList<>();
        mTextList = new ArrayList<>();
    }

    /**
     * A null list becomes empty, which leaves a single not-data placeholder. The caller's list is
     * edited in place and kept as the adapter's list. CheckData must run before judgeNotData so
     * that any placeholder is added after filtering.
     */
    public void refresh(List<ResumeInfoEntity.Specialty> list) {
        if (list == null) {
            list = new ArrayList<>();
        }
        CheckData(list);
        judgeNotData(list);
        this.mList = list;
        notifyDataSetChanged();
    }

    /**
     * Example: [platform A, self S1, X of unknown type, self S2] keeps S1 as the first self item,
     * removes X and S2, and reorders [A, S1] to [S1, A]. If no self item exists, nothing is
     * filtered, so unknown types survive.
     */
    private void CheckData(List<ResumeInfoEntity.Specialty> list) {
        //找到自己定义的那一组
        ResumeInfoEntity.Specialty spec = null;
        for (int i = 0; i < list.size(); i++) {
            ResumeInfoEntity.Specialty b = list.get(i);
            if (b.getType() != null && b.getType().equals("self")) {
                spec = b;
                break;
            }
        }

        if (spec != null) {
            List<ResumeInfoEntity.Specialty> removeList = null;
            for (int i = 0; i < list.size(); i++) {
                ResumeInfoEntity.Specialty b = list.get(i);
                if (judgeType(b.getType())) {
                    // Uses an identity comparison, so every self item except the first one found
                    // is treated as a duplicate.
                    if (b.getType().equals("self") && b != spec) {
                        //重复的自己定义的项
                        if (removeList == null) {
                            removeList = new ArrayList<>();
                        }
                        removeList.add(b);
                    }
                } else {
                    if (removeList == null) {
                        removeList = new ArrayList<>();
                    }
                    removeList.add(b);
                }
            }
            if (removeList != null) {
                list.removeAll(removeList);
            }
        }

        // The self group must sit at position 0, since addTab and the chip click handler work on
        // the front of the list.
        if (spec != null) {
            int index = list.indexOf(spec);
            if (index != 0) {
                list.remove(index);
                list.add(0, spec);
            }
        }
    }

    private boolean judgeType(String type) {
        if (type != null && (type.equals("self") || type.equals("platform")))
            return true;
        return false;
    }

    /**
     * Only the first self item is checked. If its tags are null or empty, its id becomes the
     * not-data sentinel. With no self item at all, a tagless placeholder is put at index 0.
     */
    private void judgeNotData(List<ResumeInfoEntity.Specialty> list) {
        boolean flage = false;
        for (int i = 0; i < list.size(); i++) {
            ResumeInfoEntity.Specialty spec = list.get(i);
            if (spec.getType() != null && spec.getType().equals("self")) {
                flage = true;
                if (spec.getTags() == null || spec.getTags().isEmpty()) {
                    spec.set_id(EXCEPTION_NOT_DATA_ID);
                }
                break;
            }
        }
        if (!flage) {
            ResumeInfoEntity.Specialty spec = new ResumeInfoEntity.Specialty();
            spec.set_id(EXCEPTION_NOT_DATA_ID);
            spec.setType("self");
            list.add(0, spec);
        }
    }

    public void setResumeId(String id) {
        mResumeId = id;
    }

    /**
     * Appends without running CheckData or judgeNotData, so duplicate or unknown entries in later
     * pages are kept.
     */
    public void next(List<ResumeInfoEntity.Specialty> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        mList.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Any String element becomes the resume id, so the last String wins. The loop stops at the
     * first null, so ["a", null, "b"] leaves "a".
     */
    public void other(Object[] obj) {
        if (obj == null || obj.length == 0) {
            return;
        }
        try {
            for (Object o : obj) {
                if (o == null) {
                    return;
                }
                if (o instanceof String) {
                    mResumeId = (String) o;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public List<ResumeInfoEntity.Specialty> getList() {
        return mList;
    }

    public String getResumeId() {
        return mResumeId;
    }

    @Override
    public int getItemViewType(int position) {
        // A null type and any type other than "self" both map to the platform layout.
        ResumeInfoEntity.Specialty bean = mList.get(position);
        if (bean.getType() != null && bean.getType().equals("self")) {
            return TYPE_SELF;
        }
        return TYPE_PLATFORM;
    }

    /**
     * Returns true only when the tag was new and was added; a duplicate tag returns false and
     * triggers no refresh.
     */
    public boolean addTab(String tab) {
        boolean ret = false;
        if (!mList.isEmpty()) {
            //判断是不是网络请求的错误信息
            ResumeInfoEntity.Specialty bean = null;
            for (int i = 0; i < mList.size(); i++) {
                ResumeInfoEntity.Specialty spec = mList.get(i);
                if (spec.getType() != null && spec.getType().equals("self")) {
                    bean = spec;
                    break;
                }
            }
            // A null id is treated as empty, so it matches no sentinel and the item is kept.
            String s = bean.get_id() == null ? "" : bean.get_id();
            if (s.equals(EXCEPTION_LOAD_ERROR_ID) || s.equals(EXCEPTION_NET_WORK_ID) || s.equals(EXCEPTION_NOT_DATA_ID)) {
                // Dropping a sentinel item lets the search below create a fresh self group for
                // real tags.
                mList.remove(bean);
            }

        }
        ResumeInfoEntity.Specialty other = null;
        for (ResumeInfoEntity.Specialty bean : mList) {
            String type = bean.getType();
            if (type != null && type.equals("self")) {
                other = bean;
                break;
            }
        }
        if (other == null) {
            // A group created here is named "other", so isOther reports true when it is bound.
            other = new ResumeInfoEntity.Specialty();
            mList.add(0, other);
            other.setType("self");
            other.setName("other");
        }
        if (other.getTags() == null) {
            other.setTags(new ArrayList<String>());
        }
        if (!other.getTags().contains(tab)) {
            // New tags go in front. With tags [Java], adding "Kotlin" gives [Kotlin, Java] and
            // returns true; adding "Java" again returns false.
            other.getTags().add(0, tab);
            notifyDataSetChanged();
            ret = true;
        }
        return ret;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;
        if (viewType == TYPE_SELF) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_specialty_layout, parent, false);
            vh = new SpecialtyViewHolder(view);
        } else {
            View view = LayoutInflater.from(mContext).inflate(com.dy.rcpsdk.R.layout.rcp_item_specialty_two_layout, parent, false);
            vh = new SpecialtyTowViewHolder(view);
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder vh, int position) {
        ResumeInfoEntity.Specialty specialtyBean = mList.get(position);
        int type = getItemViewType(position);
        if (type == TYPE_SELF) {
            final SpecialtyViewHolder holder = (SpecialtyViewHolder) vh;
            // The bean is stored on the holder before branching, so a chip click edits the item
            // that is currently bound.
            holder.bean = specialtyBean;
            if (specialtyBean.get_id() != null && specialtyBean.get_id().equals(EXCEPTION_NET_WORK_ID)) {
                //网络连接错误
                holder.showError(mContext.getString(R.string.netWordError));
            } else if (specialtyBean.get_id() != null && specialtyBean.get_id().equals(EXCEPTION_NOT_DATA_ID)) {
                //未发现数据
                holder.showError(mContext.getString(R.string.sso_DidNotFindTheRelevantData));
            } else if (specialtyBean.get_id() != null && specialtyBean.get_id().equals(EXCEPTION_LOAD_ERROR_ID)) {
                //加载失败
                holder.showError(mContext.getString(R.string.loadDataError));
            } else {
                holder.showContent();

                String tabName = specialtyBean.getName();
                boolean isOther = isOther(tabName);
                holder.isOther = isOther;
                // The title is formatted with the tag count, which is 0 when tags are null.
                holder.tvTitle.setText(String.format(mContext.getString(R.string.sso_hasAddedSkills), specialtyBean.getTags() == null ? 0 : specialtyBean.getTags().size()));
                List<String> listTab = specialtyBean.getTags();
                addViewToFowlLayout(listTab, holder, isOther);
            }
        } else if (type == TYPE_PLATFORM) {
            SpecialtyTowViewHolder holder = (SpecialtyTowViewHolder) vh;
            // Platform groups are drawn entirely by SpecialtyProgressView from the whole item.
            holder.progressView.setData(specialtyBean);
        }
    }

    /**
     * Matches the chip count to the tag count, then rebinds chip i to tag i. For 5 chips and 3
     * tags, 2 chips are taken from index 0 into the cache and the other 3 are rebound. An empty
     * list removes every chip without caching it and hides both layouts.
     */
    private void addViewToFowlLayout(List<String> listTab, SpecialtyViewHolder holder, boolean isOther) {
        if (listTab == null || listTab.isEmpty()) {
            holder.flowLayout.removeAllViews();
            holder.contentLayout.setVisibility(View.GONE);
            holder.flowLayout.setVisibility(View.GONE);
        } else {
            holder.contentLayout.setVisibility(View.VISIBLE);
            holder.flowLayout.setVisibility(View.VISIBLE);
            int currentTextCount = holder.flowLayout.getChildCount();
            if (currentTextCount > listTab.size()) {
                while (holder.flowLayout.getChildCount() != listTab.size()) {
                    TextView t = (TextView) holder.flowLayout.getChildAt(0);
                    mTextList.add(t);
                    holder.flowLayout.removeViewAt(0);
                }
            } else if (currentTextCount < listTab.size()) {
                //添加
                while (holder.flowLayout.getChildCount() != listTab.size()) {
                    TextView t = getTextView(holder);
                    holder.flowLayout.addView(t);
                }
            }

            for (int i = 0; i < holder.flowLayout.getChildCount(); i++) {
                TextView tv = (TextView) holder.flowLayout.getChildAt(i);

                String tabName = listTab.get(i);

                // OnClickTab reads the holder from the plain tag and the tag name from the TAB_ID
                // slot, so both must be set on every rebind.
                tv.setTag(holder);
                tv.setTag(TAB_ID, tabName);

                // The " × " suffix is display only; the TAB_ID tag keeps the bare name used for
                // removal.
                tv.setText(tabName + " × ");
                tv.setTextColor(mContext.getResources().getColor(R.color.color_font_black_grey));
                tv.setBackgroundResource(R.drawable.sso_shape_chamfer_strte_rect_green);
            }

            holder.flowLayout.requestLayout();
        }
    }

    private boolean isOther(String titleName) {
        return (titleName != null && titleName.equals("other"));
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Only chips inflated here get a click listener. Cached chips came from this method earlier,
     * so they already have one.
     */
    private TextView getTextView(SpecialtyViewHolder vh) {
        TextView tv = null;
        if (mTextList.isEmpty()) {
            tv = (TextView) LayoutInflater.from(mContext).inflate(R.layout.item_specialty_text, vh.flowLayout, false);
            OnClickTab onClickTab = new OnClickTab();
            tv.setOnClickListener(onClickTab);
        } else {
            tv = mTextList.remove(0);
        }

        // addView throws if a view still has a parent, so a chip that is somehow still attached is
        // detached before it is returned.
        try {
            ViewParent parent = tv.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(tv);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return tv;
    }

    /**
     * Holds one self group's views; bean and isOther are refreshed on each bind. The constructor
     * sets the fixed visibilities once, and showContent or showError then switch between the
     * content and error layouts.
     */
    public class SpecialtyViewHolder extends RecyclerView.ViewHolder {

        private ImageView imgNotData;
        private TextView tvErrorStatus;
        private TextView tvTitle;
        private SearchHotFlowLayout flowLayout;
        private View errorLayout, contentLayout;
        private TextView tvNotData;

        private ResumeInfoEntity.Specialty bean;
        private boolean isOther = false;

        public SpecialtyViewHolder(View itemView) {
            super(itemView);
            imgNotData = (ImageView) itemView.findViewById(R.id.imgNotData);
            tvErrorStatus = (TextView) itemView.findViewById(R.id.tvErrorStatus);
            tvTitle = (TextView) itemView.findViewById(R.id.tvTitle);
            flowLayout = (SearchHotFlowLayout) itemView.findViewById(R.id.flowLayout);
            errorLayout = itemView.findViewById(R.id.errorLayout);
            contentLayout = itemView.findViewById(R.id.contentLayout);
            tvNotData = (TextView) itemView.findViewById(R.id.tvNotData);

            tvNotData.setVisibility(View.VISIBLE);
            tvTitle.setVisibility(View.VISIBLE);
            tvErrorStatus.setVisibility(View.GONE);
            imgNotData.setVisibility(View.GONE);
        }

        public void showContent() {
            contentLayout.setVisibility(View.VISIBLE);
            errorLayout.setVisibility(View.GONE);
        }

        public void showError(String msg) {
            // The title always shows a count of 0 in the error state, whatever tags the item has.
            tvTitle.setText(String.format(mContext.getString(R.string.sso_hasAddedSkills), 0));
            tvErrorStatus.setText(msg == null ? "" : msg);
            contentLayout.setVisibility(View.GONE);
            errorLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Holder for platform groups, which wraps only the progress view.
     */
    public class SpecialtyTowViewHolder extends RecyclerView.ViewHolder {
        SpecialtyProgressView progressView;

        public SpecialtyTowViewHolder(View itemView) {
            super(itemView);
            progressView = (SpecialtyProgressView) itemView.findViewById(com.dy.rcpsdk.R.id.progressView);
        }
    }

    /**
     * Once the shrink finishes, a full rebind drops the chip whose tag is already gone from the
     * data. The scale is then reset to 1 so the recycled chip is not invisible when it is reused.
     */
    public class TvDelAnimationEnd extends AnimatorListenerAdapter {

        private TextView tv;

        public TvDelAnimationEnd(TextView tv) {
            this.tv = tv;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            notifyDataSetChanged();
            tv.setScaleX(1.0f);
            tv.setScaleY(1.0f);
        }
    }

    /**
     * One instance is created per inflated chip; the holder is looked up again on every click
     * because a chip can be rebound to another holder.
     */
    class OnClickTab implements View.OnClickListener {

        SpecialtyViewHolder vh;

        @Override
        public void onClick(View v) {
            TextView tv = (TextView) v;
            vh = (SpecialtyViewHolder) v.getTag();
            // A chip with no holder in its tag is ignored.
            if (vh != null) {
                try {
                    String tabName = (String) tv.getTag(TAB_ID);
                    if (vh.bean.getTags() != null) {
                        // The data changes at once, but the chip stays on screen until
                        // TvDelAnimationEnd rebinds the list.
                        vh.bean.getTags().remove(tabName);
                        delTvAnimator(tv);
                        mList.get(0).getTags().remove(tabName);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Shrinks both axes from 1 to 0 together over 200 ms, then hands off to TvDelAnimationEnd.
         */
        private void delTvAnimator(TextView tv) {
            ObjectAnimator objY = ObjectAnimator.ofFloat(tv, View.SCALE_Y, new float[]{1.0f, 0f});
            objY.setDuration(200);
            ObjectAnimator objX = ObjectAnimator.ofFloat(tv, View.SCALE_X, new float[]{1.0f, 0f});
            objX.setDuration(200);
            AnimatorSet set = new AnimatorSet();
            set.play(objX).with(objY);
            set.addListener(new TvDelAnimationEnd(tv));
            set.start();
        }
    }
}
