/*
 * Binds a `QaEntity` to a question row. The row shows the question number, date, question text and
 * images, like and read counts, and an answer block tagged "A" with its own text and images.
 * `initViewHolder` finds each view once. `setItemView` then reads the question content and answer
 * from attrs.question. If there is no question content, it clears the row and stops. Otherwise it
 * fills the date, then the question part through `setQData`, then the answer part through
 * `setAData`. Each holder has one click listener, which every bind re-targets; it opens
 * `ActivityQaDetail` with the bound entity. The date formatter and the `Date` object are created
 * on first use and then reused.
 */
package com.dy.rcp.module.qa.adapter.holder;

import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.aldeza.util.TextViewHighlightUtil;
import com.aldeza.view.grid.image.GridImageView;
import com.aldeza.view.helper.adapter.multiple.holder.ItemHolder;
import com.aldeza.view.helper.holder.CommonHolder;
import com.dy.rcp.entity.independent.QaEntity;
import com.dy.rcp.module.qa.activity.ActivityQaDetail;
import com.dy.rcp.module.qa.adapter.FragmentQaListAdapter;
import com.dy.rcpsdk.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class FragmentQaListAdapterHolder extends ItemHolder<FragmentQaListAdapter, QaEntity> {

    /**
     * One listener per holder, re-targeted on every bind.
     */
    private OnClickItem mClickItem;

    private TextView mTvNumber;
    private TextView mTvTime;
    /**
     * The question and answer blocks contain children with the same ids (tvTitle, tvTag,
     * gridImage), so their views are looked up inside each block.
     */
    private View mQLayout;
    private TextView mTvQText;
    private TextView mTvQTag;
    private GridImageView mQGrid;

    private View mALayout;
    private TextView mTvAText;
    private TextView mTvATag;
    private GridImageView mAGrid;

    private TextView mTvLike;
    private TextView mTvLook;

    /**
     * Both are created together on the first `formatTime` call and reused for later rows.
     */
    private SimpleDateFormat mFormat;
    private Date mDate;

    public FragmentQaListAdapterHolder(int i) {
        super(i);
    }

    @Override
    public int getItemLayoutId() {
        return R.layout.rcp_item_qa;
    }

    @Override
    public void initViewHolder(CommonHolder commonHolder) {
        super.initViewHolder(commonHolder);

        mClickItem = new OnClickItem();
        commonHolder.getItemView().setOnClickListener(mClickItem);

        mQLayout = commonHolder.findViewById(R.id.qLayout);
        mALayout = commonHolder.findViewById(R.id.aLayout);

        mTvNumber = (TextView) commonHolder.findViewById(R.id.tvNum);
        mTvTime = (TextView) commonHolder.findViewById(R.id.tvTime);

        // These are searched within `mQLayout` only, because a search of the whole row could
        // return the answer block's view with the same id.
        mTvQText = (TextView) mQLayout.findViewById(R.id.tvTitle);
        mTvQTag = (TextView) mQLayout.findViewById(R.id.tvTag);
        mQGrid = (GridImageView) mQLayout.findViewById(R.id.gridImage);

        mTvAText = (TextView) mALayout.findViewById(R.id.tvTitle);
        mTvATag = (TextView) mALayout.findViewById(R.id.tvTag);
        mAGrid = (GridImageView) mALayout.findViewById(R.id.gridImage);

        mTvLike = (TextView) commonHolder.findViewById(R.id.tvLike);
        mTvLook = (TextView) commonHolder.findViewById(R.id.tvLook);

        // The answer tag does not depend on the item, so its background, colour and "A" text are
        // set once here; binds only change the answer block's visibility and content.
        mTvATag.setBackgroundResource(R.drawable.rcp_shape_qa_grey_tag);
        mTvATag.setTextColor(commonHolder.getItemView().getContext().getResources().getColor(R.color.kx_font_one));
        mTvATag.setText("A");

        // The answer text shares the tvTitle id with the question title; its style is forced to
        // normal here.
        mTvAText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
    }

    @Override
    public void setItemView(FragmentQaListAdapter adapter, QaEntity qaEntity, CommonHolder commonHolder, int i) {

        // This runs before the early return, so even a row with no question content opens this
        // entity when tapped.
        mClickItem.setEntity(adapter, qaEntity);

        QaEntity.AttrsBean.QuestionBean.ContentBean qBean = null;
        QaEntity.AttrsBean.QuestionBean.ContentBean aBean = null;
        QaEntity.AttrsBean.QuestionBean qBeen = null;

        if(qaEntity.getAttrs() != null && qaEntity.getAttrs().getQuestion() != null){

            qBeen = qaEntity.getAttrs().getQuestion();

            QaEntity.AttrsBean attrBean = qaEntity.getAttrs();

            if(qBeen != null){
                qBean = attrBean.getQuestion().getContent();
                aBean = attrBean.getQuestion().getAnswer();
            }

        }

        // Without question content the method returns here. The row's views are cleared first so
        // nothing from the previous bind stays shown.
        if(qBean == null) {
            mTvNumber.setText("");
            mTvTime.setText("");
            mTvQText.setText("");
            mQGrid.setVisibility(View.GONE);
            mALayout.setVisibility(View.GONE);
            mTvLike.setText("");
            mTvLook.setText("");
            return;
        }

        // The raw time value goes straight into a `Date`, which treats it as milliseconds since
        // the epoch.
        long time = qaEntity.getTime();

        // The format is year-month-day, using the device's default time zone.
        mTvTime.setText(formatTime(time));

        setQData(adapter, qBeen, qBean);

        setAData(aBean);

    }


    /**
     * The first call creates the formatter and the `Date` together, so `mDate` is non-null
     * whenever `mFormat` is. Each call moves the shared `Date` to the given time and formats it.
     */
    private String formatTime(long time) {

        if(mFormat == null){
            mFormat = new SimpleDateFormat("yyyy-MM-dd");
            mDate = new Date(time);
        }

        // This is needed because every call after the first reuses the `Date` built for the first
        // row's time.
        mDate.setTime(time);

        return mFormat.format(mDate);
    }

    private void setAData(QaEntity.AttrsBean.QuestionBean.ContentBean aBean) {

        // The answer block hides when there is no answer, or when the answer has neither text nor
        // images. Otherwise it shows, and hides whichever of text or grid is empty. For an answer
        // with only images, the block is visible, the text is gone and the grid is shown.
        if(aBean == null){
            mALayout.setVisibility(View.GONE);
        } else {
            String aText = aBean.getText();
            List<String> aImgs = aBean.getImgs();

            if(TextUtils.isEmpty(aText) && (aImgs == null || aImgs.isEmpty())) {
                mALayout.setVisibility(View.GONE);
            } else {
                mALayout.setVisibility(View.VISIBLE);

                if(TextUtils.isEmpty(aText)){
                    mTvAText.setVisibility(View.GONE);
                } else {
                    mTvAText.setVisibility(View.VISIBLE);
                    mTvAText.setText(aText == null ? "" : aText);
                }

                if(aImgs == null || aImgs.isEmpty()) {
                    mAGrid.setVisibility(View.GONE);
                } else {
                    // The grid receives the image id list before it is made visible.
                    mAGrid.setDataIds(aImgs);
                    mAGrid.setVisibility(View.VISIBLE);
                }

            }

        }

    }

    private void setQData(FragmentQaListAdapter adapter, QaEntity.AttrsBean.QuestionBean qBeen, QaEntity.AttrsBean.QuestionBean.ContentBean qBean) {

        // The number fills the `rcp_qa_num` format, while the like and read counts are shown as
        // plain numbers.
        int num = qBeen.getNum();
        int likeCount = qBeen.getLikeCount();
        int readCount = qBeen.getReadcount();

        String qText = qBean.getText();

        List<String> qImgs = qBean.getImgs();

        // Concatenating with "" turns the count into a string, so the text overload of `setText`
        // is used rather than the int overload that takes a resource id.
        mTvLike.setText(""+likeCount);
        mTvLook.setText(""+readCount);

        mTvNumber.setText(String.format(mTvNumber.getContext().getResources().getString(R.string.rcp_qa_num),num));

        // Without a key, a null question text shows as ""; with a key, the text and the key go to
        // `TextViewHighlightUtil.highlight`.
        if(TextUtils.isEmpty(adapter.getContentKey())){
            mTvQText.setText(qText == null ? "" : qText);
        } else {

            TextViewHighlightUtil.highlight(mTvQText,qText,adapter.getContentKey());

        }

        // A null or empty image list hides the question grid.
        if(qImgs == null || qImgs.isEmpty()) {
            mQGrid.setVisibility(View.GONE);
        } else {
            mQGrid.setDataIds(qImgs);
            mQGrid.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean isSelectItem(FragmentQaListAdapter adapter, int i, Object o) {
        // Any `QaEntity` item is drawn with this row type.
        return o instanceof QaEntity;
    }

    class OnClickItem implements View.OnClickListener{

        private QaEntity mEntity;

        private FragmentQaListAdapter mAdapter;

        public void setEntity(FragmentQaListAdapter adapter, QaEntity entity) {
            mAdapter = adapter;
            mEntity = entity;
        }

        @Override
        public void onClick(View v) {

            // The entity is null until the first bind, so an earlier tap does nothing.
            if(mEntity != null){
                // The whole bound entity, not just an id, is handed to
                // `ActivityQaDetail.getJumpIntent`.
                v.getContext().startActivity(ActivityQaDetail.getJumpIntent(v.getContext(),mEntity));
            }

        }
    }
}
