/*
 * Shows a full-screen popup with a grid of attachment kinds and reports the tapped kind to a
 * ClickCallback. The constructor builds the kind list first, then inflates the layout, wires the
 * views and sets the adapter, which reads that same list, so grid positions and kind strings stay
 * aligned. Tapping the cancel icon or the root layout dismisses the popup, while tapping a grid
 * cell only reports the kind and leaves dismissal to the callback. The kind strings are the ones
 * DoShortAnswer.clickSelFile switches on.
 */
package com.dy.ebssdk.doQuestion.action;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dy.ebssdk.R;
import com.dy.sdk.utils.SelectorLoader;

import java.util.ArrayList;
import java.util.List;

public class SelectFileTypePopWin extends PopupWindow implements View.OnClickListener,AdapterView.OnItemClickListener {

    private Context context;
    private View popView;
    private GridView gridView;
    /**
     * The order here is the grid order; onItemClick and the adapter both index into it by
     * position.
     */
    private List<String> types;
    MTypeAdapter mAdapter;
    /**
     * While null, taps on grid cells are ignored.
     */
    ClickCallback mCallback;
    boolean isResumeIntroduce;

    public void setmCallback(ClickCallback mCallback) {
        this.mCallback = mCallback;
    }

    /**
     * With isResumeIntroduce set, three kinds are offered (attach, audio, link); otherwise six,
     * adding text, image and markdown.
     */
    private void initTypes(){
        types = new ArrayList<>();
        if (isResumeIntroduce){
            types.add("attach");
            types.add("audio");
            types.add("link");
        } else {
            types.add("text");
            types.add("image");
            types.add("audio");
            types.add("attach");
            types.add("markdown");
            types.add("link");
        }
    }

    /**
     * The one-argument form gives the full six-kind list.
     */
    public SelectFileTypePopWin(Context context) {
        this(context,null,false);
    }

    public SelectFileTypePopWin(Context context, boolean isResumeIntroduce) {
        this(context,null,isResumeIntroduce);
    }

    public SelectFileTypePopWin(Context context, AttributeSet attrs,boolean isResumeIntroduce) {
        this(context, attrs,0,isResumeIntroduce);
    }

    public SelectFileTypePopWin(Context context, AttributeSet attrs, int defStyleAttr,boolean isResumeIntroduce) {
        super(context, attrs, defStyleAttr);
        this.isResumeIntroduce = isResumeIntroduce;
        this.context = context;
        // Must run before initAdapter, since the adapter reads types for its count and its cells.
        initTypes();
        setAnimationStyle(R.style.AnimationFadeTopBottom);
        //设置PopupWindow可获得焦点
        setFocusable(true);
        //设置PopupWindow可触摸
        setTouchable(true);
        //设置非PopupWindow区域可触摸
        setOutsideTouchable(true);
        //设置宽高
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        // Because the popup fills the window, the root layout covers the screen and its click
        // listener closes the popup on a tap outside the grid.
        setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        popView = LayoutInflater.from(context).inflate(R.layout.ebs_question_select_type,null);
        setContentView(popView);
        initViews();
        initAdapter();
    }

    private void initViews(){
        popView.findViewById(R.id.iv_cancel_select_action).setOnClickListener(this);
        gridView = (GridView) popView.findViewById(R.id.gv_file_every_type);
        // Clicks on the root layout dismiss the popup; see onClick.
        popView.findViewById(R.id.lin_question_select_type_root).setOnClickListener(this);
        gridView.setOnItemClickListener(this);
    }

    private void initAdapter(){
        // Created only once, even if initAdapter runs again.
        if (mAdapter == null)
            mAdapter = new MTypeAdapter(context);
        gridView.setAdapter(mAdapter);
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        // The cancel icon and the root layout both just dismiss.
        if (vId == R.id.iv_cancel_select_action){
            dismiss();
        } else if (vId == R.id.lin_question_select_type_root){
            dismiss();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position maps straight into types, so the grid must be backed by this same list.
        String type = types.get(position);
        // The popup stays open here; DoShortAnswer dismisses it in clickSelFile.
        if (mCallback != null){
            mCallback.clickSelFile(type);
        }
    }

    /**
     * adapter
     */
    private class MTypeAdapter extends BaseAdapter{

        private Context context;

        public MTypeAdapter(Context context){
            this.context = context;
        }

        @Override
        public int getCount() {
            // A null list shows an empty grid.
            return types == null ? 0 : types.size();
        }

        @Override
        public Object getItem(int position) {
            return types == null ? null : types.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Holder pattern: child views are looked up once per inflated cell and reused when
            // convertView is recycled.
            Holder holder;
            if (convertView == null){
                holder = new Holder();
                // The cell reuses the photo item layout, which is why dealDatas hides its delete
                // icon.
                convertView = LayoutInflater.from(context).inflate(R.layout.ebs_item_photo_view,null);
                holder.iv_type = (ImageView) convertView.findViewById(R.id.civ_photo_show);
                holder.tv_type = (TextView) convertView.findViewById(R.id.tv_photo_show_name);
                holder.iv_photo_delete = (ImageView) convertView.findViewById(R.id.iv_photo_delete);

                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            dealDatas(holder,position);
            return convertView;
        }

        private class Holder{
            private ImageView iv_type;
            private TextView tv_type;
            private ImageView iv_photo_delete;
        }

        private void dealDatas(Holder holder,int position){
            holder.iv_photo_delete.setVisibility(View.GONE);
            Drawable drawable;
            String type = types.get(position);
            // Each kind gets a selector drawable that switches between a normal and a pressed
            // image, plus a Chinese label.
            SelectorLoader loader = SelectorLoader.getInstance();
            // Any kind added to initTypes needs a case here, or a recycled cell keeps the icon and
            // label it last showed.
            switch (type){
                case "text":
                    drawable = loader.getPressStateSelectorDrawable(context,
                            R.drawable.ebs_img_text_express,R.drawable.ebs_img_text_express_press);
                    holder.iv_type.setImageDrawable(drawable);
                    holder.tv_type.setText("文本");
                    break;
                case "image":
                    drawable = loader.getPressStateSelectorDrawable(context,
                            R.drawable.img_file_type_image,R.drawable.img_file_type_image_press);
                    holder.iv_type.setImageDrawable(drawable);
                    holder.tv_type.setText("照片");
                    break;
                case "audio":
                    drawable = loader.getPressStateSelectorDrawable(context,
                            R.drawable.ebs_img_record_express,R.drawable.ebs_img_record_express_press);
                    holder.iv_type.setImageDrawable(drawable);
                    holder.tv_type.setText("录音");
                    break;
                case "attach":
                    drawable = loader.getPressStateSelectorDrawable(context,
                            R.drawable.img_file_type_zip,R.drawable.img_file_type_zip_press);
                    holder.iv_type.setImageDrawable(drawable);
                    holder.tv_type.setText("附件");
                    break;
                case "markdown":
                    drawable = loader.getPressStateSelectorDrawable(context,
                            R.drawable.img_file_type_text,R.drawable.img_file_type_text_press);
                    holder.iv_type.setImageDrawable(drawable);
                    holder.tv_type.setText("代码片");
                    break;
                case "link":
                    drawable = loader.getPressStateSelectorDrawable(context,
                            R.drawable.ebs_img_link_express,R.drawable.ebs_img_link_express_press);
                    holder.iv_type.setImageDrawable(drawable);
                    holder.tv_type.setText("链接");
                    break;
            }

        }
    }


    /**
     * Implemented by DoShortAnswer; type is one of the strings from initTypes.
     */
    public interface ClickCallback{
        void clickSelFile(String type);
    }
}
