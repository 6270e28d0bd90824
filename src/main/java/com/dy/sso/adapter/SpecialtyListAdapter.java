/*
 * Displays resume specialties in a RecyclerView: one editable "self" card of removable tag chips
 * on top, followed by cards whose data goes to a SpecialtyProgressView. refresh normalizes the
 * incoming list in place and keeps that same list as the adapter's data. CheckData drops stray
 * entries and lifts the first "self" entry to the top, then judgeNotData makes sure a "self" entry
 * exists, marking an empty one with a placeholder id. addTab writes into the "self" entry's tag
 * list, and chip clicks remove tags from it. Chip TextViews are recycled through a pool shared by
 * all holders, and a chip's removal animation ends by rebinding the whole list.
 */
package com.dy.sso.adapter;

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

import com.dy.sdk.view.SearchHotFlowLayout;
import com.dy.sso.bean.BeanResume;
import com.dy.sso.view.SpecialtyProgressView;
import com.dy.ssosdk.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Entries whose type is "self" use item_specialty_layout, and every other entry, including one
 * with a null type, uses item_specialty_two_layout.
 */
public class SpecialtyListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<BeanResume.Specialty> mList;
    private Context mContext;
    /**
     * Key for the second, keyed tag on each chip, which holds the tag text; the plain tag on the
     * same chip holds its SpecialtyViewHolder, so the two must stay separate.
     */
    private int TAB_ID = R.id.specialtyTabId;
    /**
     * Pool of detached chip views. addViewToFowlLayout fills it when a flow layout shrinks, and
     * getTextView drains it from the front before inflating new chips.
     */
    private List<TextView> mTextList;
    private String mResumeId;
    public static final int TYPE_SELF = 1;
    public static final int TYPE_PLATFORM = 2;

    public SpecialtyListAdapter(Context mContext) {
        this.mContext = mContext;
        mList = new ArrayList<>();
        mTextList = new ArrayList<>();
    }


    /**
     * A null argument becomes an empty list, and judgeNotData then inserts a placeholder "self"
     * entry. The result always has at least one item, for example a single card with id
     * "[%notData%]" that shows the no-data message.
     */
    public void refresh(List<BeanResume.Specialty> data) {
        if (data == null) {
            data = new ArrayList<>();
        }
        CheckData(data);
        judgeNotData(data);
        mList = data;
        notifyDataSetChanged();
    }

    // Keeps only the first "self" entry plus "platform" entries, and moves the "self" entry to the top.
    private void CheckData(List<BeanResume.Specialty> data) {
        // Only the first "self" entry counts; later ones are treated as duplicates below.
        BeanResume.Specialty self = null;
        for (int i = 0; i < data.size(); i++) {
            BeanResume.Specialty bean = data.get(i);
            if (bean.getType() != null && bean.getType().equals("self")) {
                self = bean;
                break;
            }
        }
        // Filtering happens only when a "self" entry exists. Without one, entries of unknown or
        // null type stay, and getItemViewType renders them as the second card type.
        if (self != null) {
            List<BeanResume.Specialty> removeData = null;
            for (int i = 0; i < data.size(); i++) {
                BeanResume.Specialty bean = data.get(i);
                if (!judgeType(bean.getType())) {
                    if (removeData == null) {
                        removeData = new ArrayList<>();
                    }
                    removeData.add(bean);
                    continue;
                }
                if (bean.getType().equals("self")) {
                    // The comparison is by reference, so a later "self" entry with identical
                    // content is still queued for removal.
                    if (bean != self) {
                        if (removeData == null) {
                            removeData = new ArrayList<>();
                        }
                        removeData.add(bean);
                        continue;
                    }
                }
            }
            if (removeData != null) {
                data.removeAll(removeData);
            }
        }


        // Example: [platform A, self S, self T, type "x"] filters to [A, S], and S is then moved
        // to index 0, giving [S, A].
        if (self != null) {
            int position = data.indexOf(self);
            if (position != 0) {
                data.remove(position);
                data.add(0, self);
            }
        }
    }

    private boolean judgeType(String type) {
        return type!=null&&(type.equals("self") || type.equals("platform"));
    }

    // Marks an empty "self" entry (or inserts one) with the no-data placeholder id.
    private void judgeNotData(List<BeanResume.Specialty> data) {
        // Only the first "self" entry is examined. One that has tags keeps its real id and is
        // shown as content.
        boolean isContains = false;
        for (int i = 0; i < data.size(); i++) {
            BeanResume.Specialty bean = data.get(i);
            if (bean.getType() == null) {
                continue;
            }
            if (bean.getType().equals("self")) {
                isContains = true;
                if (bean.getTags() == null || bean.getTags().isEmpty()) {
                    bean.set_id("[%notData%]");
                }
                break;
            }
        }

        // Inserting at index 0 keeps the "self" card on top, matching where CheckData already puts
        // an existing one.
        if (!isContains) {
            BeanResume.Specialty bean = new BeanResume.Specialty();
            bean.set_id("[%notData%]");
            bean.setType("self");
            data.add(0, bean);
        }

    }

    public void setResumeId(String resumeId) {
        this.mResumeId = resumeId;
    }


    /**
     * Appends without running CheckData or judgeNotData, so any "self" entries in the appended
     * data render as additional editable cards.
     */
    public void next(List<BeanResume.Specialty> data) {
        if (data != null && !data.isEmpty()) {
            mList.addAll(data);
            notifyDataSetChanged();
        }
    }

    /**
     * Only String elements are used, and each String overwrites the previous one. A null element
     * stops the scan. Example: {"a", 5, "b"} sets "b", while {"a", null, "b"} sets "a".
     */
    public void other(Object[] objects) {
        try {
            if (objects != null && objects.length != 0) {
                for (Object o : objects) {
                    if (o == null) {
                        break;
                    }
                    if (o instanceof String) {
                        mResumeId = (String) o;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public List<BeanResume.Specialty> getList() {
        return mList;
    }

    public String getResumeId() {
        return mResumeId;
    }

    @Override
    public int getItemViewType(int position) {
        // The result drives both onCreateViewHolder and the holder cast in onBindViewHolder, so
        // both must use the same "self" test.
        BeanResume.Specialty bean = mList.get(position);
        return bean.getType() != null && bean.getType().equals("self") ? TYPE_SELF : TYPE_PLATFORM ;
    }

    /**
     * Returns true only when the tag was not already present and was inserted. A duplicate leaves
     * the list unchanged and triggers no redraw.
     */
    public boolean addTab(String tab) {
        boolean isAdd;
        BeanResume.Specialty vh = null;
        if (!mList.isEmpty()) {
            for (int i = 0; i < mList.size(); i++) {
                BeanResume.Specialty bean = mList.get(i);
                if (bean.getType() != null && bean.getType().equals("self")) {
                    vh = bean;
                    break;
                }
            }
            // A missing "self" entry or a null id becomes "", which matches no placeholder, so
            // remove is then never called with null. A placeholder-marked entry is removed so that
            // a real one can take its place.
            String mID = vh == null || vh.get_id() == null ? "" : vh.get_id();
            if (mID.equals("[%loadError%]") || mID.equals("[%netWork%]") || mID.equals("[%notData%]")) {
                mList.remove(vh);
            }
        }
        BeanResume.Specialty other = null;
        for (BeanResume.Specialty bean : mList) {
            String type = bean.getType();
            if (type != null && type.equals("self")) {
                other = bean;
                break;
            }
        }
        // After a placeholder is removed, no "self" entry remains, so a fresh one named "other" is
        // created at the top. Its name makes isOther true when it is bound.
        if (other == null) {
            other = new BeanResume.Specialty();
            mList.add(0, other);
            other.setType("self");
            other.setName("other");
        }

        if (other.getTags() == null) {
            other.setTags(new ArrayList<String>());
        }

        if (!other.getTags().contains(tab)) {
            // New tags go to the front, so the newest chip appears first.
            other.getTags().add(0, tab);
            notifyDataSetChanged();
            isAdd = true;
        } else {
            isAdd = false;
        }
        return isAdd;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;
        if (viewType == TYPE_SELF) {
            View item = LayoutInflater.from(mContext).inflate(R.layout.item_specialty_layout, parent, false);
            vh = new SpecialtyViewHolder(item);
        } else {
            View item = LayoutInflater.from(mContext).inflate(R.layout.item_specialty_two_layout, parent, false);
            vh = new SpecialtyTowViewHolder(item);
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder vh, int position) {
        BeanResume.Specialty specialtyBean = mList.get(position);
        int type = getItemViewType(position);
        if (type == TYPE_SELF) {
            SpecialtyViewHolder holder = (SpecialtyViewHolder) vh;
            holder.bean = specialtyBean;
            // The placeholder ids are checked before any content, so the error view wins even if
            // tags are present.
            if (specialtyBean.get_id() != null && specialtyBean.get_id().equals("[%netWork%]")) {
                holder.showError(mContext.getString(R.string.netWordError));
            } else if (specialtyBean.get_id() != null && specialtyBean.get_id().equals("[%notData%]")) {
                holder.showError(mContext.getString(R.string.sso_DidNotFindTheRelevantData));
            } else if (specialtyBean.get_id() != null && specialtyBean.get_id().equals("[%loadError%]")) {
                holder.showError(mContext.getString(R.string.loadDataError));
            } else {
                holder.showContent();
                String tabName = specialtyBean.getName();
                boolean isOther = isOther(tabName);
                holder.isOther = isOther;
                // The title shows the tag count, or 0 when the tag list is null.
                holder.tvTitle.setText(String.format(mContext.getString(R.string.sso_hasAddedSkills), specialtyBean.getTags() == null ? 0 : specialtyBean.getTags().size()));
                List<String> listTab = specialtyBean.getTags();
                addViewToFowlLayout(listTab, holder, isOther);
            }
        } else if (type == TYPE_PLATFORM) {
            SpecialtyTowViewHolder holder = (SpecialtyTowViewHolder) vh;
            holder.progressView.setData(specialtyBean);
        }


    }

    /**
     * Makes the number of chips equal the number of tags, then rebinds every chip by index.
     * Surplus chips are taken from the front and moved into the pool, and missing ones come from
     * getTextView. Example: with 5 chips and 3 tags, the first 2 chips go to the pool and the
     * remaining 3 are relabelled with tags 0 to 2.
     */
    private void addViewToFowlLayout(List<String> listTab, SpecialtyViewHolder holder, boolean isOther) {
        if (listTab != null && !listTab.isEmpty()) {
            holder.contentLayout.setVisibility(View.VISIBLE);
            holder.flowLayout.setVisibility(View.VISIBLE);

            TextView tv;
            int childCount = holder.flowLayout.getChildCount();
            if (childCount > listTab.size()) {
                while (holder.flowLayout.getChildCount() != listTab.size()) {

                    tv = (TextView) holder.flowLayout.getChildAt(0);
                    mTextList.add(tv);
                    holder.flowLayout.removeViewAt(0);
                }
            } else if (childCount < listTab.size()) {
                while (holder.flowLayout.getChildCount() != listTab.size()) {

                    tv = getTextView(holder);

                    holder.flowLayout.addView(tv);

                }


            }
            for (int i = 0; i < holder.flowLayout.getChildCount(); i++) {
                tv = (TextView) holder.flowLayout.getChildAt(i);
                String tabName = listTab.get(i);
                // OnClickTab reads the holder from the plain tag to reach the bound model, and
                // reads the tag text from the TAB_ID tag to know what to remove.
                tv.setTag(holder);
                tv.setTag(TAB_ID, tabName);
                // The appended multiplication sign marks the chip as tappable for removal.
                tv.setText(tabName + " \u00D7 ");
                tv.setTextColor(mContext.getResources().getColor(R.color.color_font_black_grey));
                tv.setBackgroundResource(R.drawable.sso_shape_chamfer_strte_rect_green);

            }
            holder.flowLayout.requestLayout();
        } else {
            // With no tags, chips are dropped from the layout directly rather than being returned
            // to mTextList.
            holder.flowLayout.removeAllViews();
            holder.contentLayout.setVisibility(View.GONE);
            holder.flowLayout.setVisibility(View.GONE);
        }
    }

    private boolean isOther(String titleName) {
        return titleName != null && titleName.equals("other");
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }


    public class SpecialtyViewHolder extends RecyclerView.ViewHolder {
        private boolean isOther;
        /**
         * Set on each bind so a chip click edits the model object the card currently shows.
         */
        private BeanResume.Specialty bean;
        private ImageView imgNotData;
        private TextView tvErrorStatus, tvTitle, tvNotData;
        private SearchHotFlowLayout flowLayout;
        private View errorLayout, contentLayout;

        public SpecialtyViewHolder(View itemView) {
            super(itemView);
            imgNotData = itemView.findViewById(R.id.imgNotData);
            tvErrorStatus = itemView.findViewById(R.id.tvErrorStatus);
            tvTitle = itemView.findViewById(R.id.tvTitle);
            flowLayout = itemView.findViewById(R.id.flowLayout);
            errorLayout = itemView.findViewById(R.id.errorLayout);
            contentLayout = itemView.findViewById(R.id.contentLayout);
            tvNotData = itemView.findViewById(R.id.tvNotData);

            // Starting visibilities; showContent and showError switch only errorLayout and
            // contentLayout afterwards.
            tvNotData.setVisibility(View.VISIBLE);
            tvTitle.setVisibility(View.VISIBLE);
            tvErrorStatus.setVisibility(View.GONE);
            imgNotData.setVisibility(View.GONE);
        }

        public void showContent() {
            contentLayout.setVisibility(View.VISIBLE);
            errorLayout.setVisibility(View.GONE);
        }

        public void showError(String errorInfo) {
            // The title shows a zero count in every error state, regardless of any tags the entry
            // holds.
            tvTitle.setText(String.format(mContext.getString(R.string.sso_hasAddedSkills), 0));
            tvErrorStatus.setText(errorInfo == null ? "" : errorInfo);
            contentLayout.setVisibility(View.GONE);
            errorLayout.setVisibility(View.VISIBLE);
        }
    }

    public class SpecialtyTowViewHolder extends RecyclerView.ViewHolder {
        SpecialtyProgressView progressView;

        public SpecialtyTowViewHolder(View itemView) {
            super(itemView);
            progressView = itemView.findViewById(R.id.progressView);
        }
    }


    /**
     * Only freshly inflated chips get a click listener. Pooled chips also came from this method,
     * so they already carry one.
     */
    private TextView getTextView(SpecialtyViewHolder vh) {
        TextView view;
        if (mTextList.isEmpty()) {
            view = (TextView) LayoutInflater.from(mContext).inflate(R.layout.item_specialty_text, vh.flowLayout, false);
            OnClickTab onClickTab = new OnClickTab();
            view.setOnClickListener(onClickTab);
        } else {
            view = mTextList.remove(0);
        }
        try {
            ViewParent parent = view.getParent();
            // A view that still has a parent cannot be added to another ViewGroup, so it is
            // detached first.
            if (parent != null) {
                ((ViewGroup) parent).removeView(view);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    /**
     * One listener per inflated chip. vh is refreshed from the view tag on each click, so a
     * recycled chip always acts on the holder that last bound it.
     */
    class OnClickTab implements View.OnClickListener {
        SpecialtyViewHolder vh;

        @Override
        public void onClick(final View v) {
            TextView tv = (TextView) v;
            vh = (SpecialtyViewHolder) v.getTag();

            if (vh != null) {
                try {
                    String tabName = (String) tv.getTag(TAB_ID);
                    if (vh.bean.getTags() != null) {
                        // The tag leaves the model at once, but the card is redrawn only when the
                        // animation ends, so the chip stays visible while it shrinks.
                        vh.bean.getTags().remove(tabName);
                        delTvAnimator(tv);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        private void delTvAnimator(final TextView tv) {
            // Both axes scale from 1 to 0 together over 200 ms, shrinking the chip to nothing.
            ObjectAnimator objY = ObjectAnimator.ofFloat(tv, View.SCALE_Y, 1, 0);
            objY.setDuration(200);
            ObjectAnimator objX = ObjectAnimator.ofFloat(tv, View.SCALE_X, 1, 0);
            objX.setDuration(200);
            AnimatorSet set = new AnimatorSet();
            set.play(objX).with(objY);
            set.addListener(new TvDelAnimationEnd(tv));
            set.start();
        }
    }

    public class TvDelAnimationEnd extends AnimatorListenerAdapter {
        private TextView tv;

        public TvDelAnimationEnd(TextView tv) {
            this.tv = tv;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            // Rebinding makes addViewToFowlLayout drop the extra chip. The scale is then reset
            // because the same view is reused, either kept or pooled, and would otherwise stay
            // invisible at scale 0.
            notifyDataSetChanged();
            tv.setScaleX(1);
            tv.setScaleY(1);
        }
    }
}
