/*
 * Binds a list of course question items (CDyItem) to rows showing the author, time, text, optional
 * image grid, reply count and like count. Callers supply the data through changData. getView
 * recycles rows through a ViewHolder and attaches new click listeners carrying the row position on
 * each bind. A like click updates the item in place, sends an UP request through H.doGet,
 * refreshes the list and signals the shared discussion handler. A reply click opens the detail
 * screen with the item, the course author id and the purchase flag.
 */
package com.dy.rcp.view.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dy.rcp.RCPApp;
import com.dy.rcp.activity.AskandAnswerDetailActivity;
import com.dy.rcp.activity.CourseCommentViewPageActivity;
import com.dy.rcp.bean.CDyItem;
import com.dy.rcp.cofig.Config;
import com.dy.rcp.util.HTMLRegex;
import com.dy.rcp.util.ToastUtil;
import com.dy.rcp.view.fragment.FragmentVPCommunication;
import com.dy.rcpsdk.R;
import com.dy.sdk.view.CGridGalleryView;
import com.dy.sso.util.Dysso;

import java.util.ArrayList;
import java.util.Arrays;

import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HCallback;
import org.cny.awf.net.http.HResp;
import org.cny.awf.view.ImageView;

/**
 * 课程动态Ask
 */
public class FragmentCDyIndexAskAdapter extends BaseAdapter {

    /**
     * Reassigned on every getView call, so it only holds the holder of the row being bound.
     */
    private ViewHolder viewHolder;
    private Context context;
    private LayoutInflater inflater;
    private ArrayList<CDyItem> cDyItemList = new ArrayList<CDyItem>();
    private Dysso sso;
    private int uid;
    private boolean hasPurchased;
    private FragmentVPCommunication.CourseDiscussOneHandler courseDiscussOneHandler;
    /**
     * The constructor casts the application context to RCPApp, so the adapter needs to run inside
     * that application. The discussion handler is taken from it once, at construction.
     */
    private RCPApp shareHandler;

    public FragmentCDyIndexAskAdapter(Context context, int uid,boolean hasPurchased) {
        this.context = context;
        this.uid = uid;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        sso = Dysso.createInstance(context);
        this.hasPurchased = hasPurchased;
        shareHandler = (RCPApp) context.getApplicationContext();
        this.courseDiscussOneHandler = shareHandler.getCourseDiscussOneHandler();
    }

    /**
     * Only swaps the list reference; the caller must call notifyDataSetChanged for rows to redraw.
     */
    public void changData(ArrayList<CDyItem> cDyItemList) {
        this.cDyItemList = cDyItemList;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.course_dynamic_index_fragment_ask_item, null);
            viewHolder = new ViewHolder();
            viewHolder.peopleIco = (ImageView) convertView.findViewById(R.id.fragment_cdy_index_people_ico);
            viewHolder.peopleName = (TextView) convertView.findViewById(R.id.fragment_cdy_index_people_name);
            viewHolder.peopleTime = (TextView) convertView.findViewById(R.id.fragment_cdy_index_people_time);
            viewHolder.hasSolve = (android.widget.ImageView) convertView.findViewById(R.id.fragment_cdy_index_has_solve);
            viewHolder.poepleText = (TextView) convertView.findViewById(R.id.fragment_cdy_index_poeple_text);
            viewHolder.grid_gallery_view = (CGridGalleryView) convertView.findViewById(R.id.grid_gallery_view);
            viewHolder.poepleReply = (LinearLayout) convertView.findViewById(R.id.fragment_cdy_index_poeple_reply);
            viewHolder.contentText = (TextView) convertView.findViewById(R.id.fragment_cdy_index_content_text);
            viewHolder.replyCount = (TextView) convertView.findViewById(R.id.fragment_cdy_index_replyCount);
            viewHolder.poepleTextContent = (TextView) convertView.findViewById(R.id.fragment_cdy_index_poeple_text_content);
            viewHolder.loveCount = (TextView) convertView.findViewById(R.id.fragment_cdy_index_loveCount);
            viewHolder.loveCountLinear = convertView.findViewById(R.id.fragment_cdy_index_loveCount_linear);
            viewHolder.replyCountLinear = convertView.findViewById(R.id.fragment_cdy_index_replyCount_linear);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        CDyItem item = cDyItemList.get(position);

        // The icon is reset to the default on every bind, so a recycled row never keeps another
        // user's picture.
        viewHolder.peopleIco.setImageResource(R.drawable.default_user_icon);
        viewHolder.peopleName.setText(item.getUname());
        viewHolder.peopleTime.setText(item.getTime());
        viewHolder.poepleText.setText(item.getName());
        viewHolder.contentText.setText(item.getTag());
        // Shows one less than the floor count; for example, an item with 5 floors shows 4 replies.
        viewHolder.replyCount.setText(Integer.toString(item.getFloorsCount() - 1));
        viewHolder.poepleTextContent.setText(HTMLRegex.delHTMLTag(item.getMsg()));
        viewHolder.loveCount.setText(Integer.toString(item.getUp()));
        if (item.getAttrs() != null) {
            if (item.getAttrs().getImg() != null && !"".equals(item.getAttrs().getImg())) {
                // Image URLs are joined with '|', so "a.jpg|b.jpg" yields two entries for the
                // grid.
                String[] images = item.getAttrs().getImg().split("\\|");
                if (images != null && images.length > 0) {
                    int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
                    int margin = context.getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin);
                    // The grid gets the screen width minus both horizontal margins; for example,
                    // 1080 px with 32 px margins gives 1016 px.
                    int imageWith = screenWidth - (margin *2);
                    viewHolder.grid_gallery_view.setData(context, new ArrayList<String>(Arrays.asList(images)), imageWith);
                    viewHolder.grid_gallery_view.setVisibility(View.VISIBLE);
                }
            } else {
                viewHolder.grid_gallery_view.setVisibility(View.GONE);
            }
        } else {
            viewHolder.grid_gallery_view.setVisibility(View.GONE);
        }

        if (item.getIsUp()) {
            Drawable img = context.getResources().getDrawable(R.drawable.love_down_press_small);
            // setCompoundDrawables uses the drawable's own bounds, so they are set to its minimum
            // size first or the icon would not be sized.
            img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
            viewHolder.loveCount.setCompoundDrawables(img, null, null, null);
        } else {
            Drawable img = context.getResources().getDrawable(R.drawable.love_icon);
            img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
            viewHolder.loveCount.setCompoundDrawables(img, null, null, null);
        }

        // New listeners are made on each bind so a recycled row acts on the position it now shows.
        viewHolder.loveCountLinear.setOnClickListener(new GoodClick(position));
        viewHolder.replyCountLinear.setOnClickListener(new ReplyDetaiClick(position));
        return convertView;
    }

    @Override
    public int getCount() {
        return cDyItemList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position index itself, not the CDyItem.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    class ViewHolder {
        ImageView peopleIco;
        TextView peopleName;
        TextView peopleTime;
        android.widget.ImageView hasSolve;
        CGridGalleryView grid_gallery_view;
        TextView poepleText;
        LinearLayout poepleReply;
        TextView contentText;
        TextView replyCount;
        TextView poepleTextContent;
        TextView loveCount;
        View loveCountLinear;
        View replyCountLinear;
    }

    private class GoodClick implements View.OnClickListener {
        private int position;

        public GoodClick(int argPosition) {
            position = argPosition;
        }

        @Override
        public void onClick(View v) {
            // Read before any change, so the check below sees the state shown when the user
            // tapped.
            boolean like = cDyItemList.get(position).getIsUp();

            if (!sso.isSessionValid()) {
                ToastUtil.toastShort("未登录,不能赞");
            } else if (like == false) {
                // The item is marked liked and its count raised before the request returns.
                // notifyDataSetChanged then redraws the row with the pressed icon and the new
                // count.
                cDyItemList.get(position).setIsUp(true);
                cDyItemList.get(position).setUp(cDyItemList.get(position).getUp() + 1);
                H.doGet(Config.UpAndDownURL(cDyItemList.get(position).getTid(), "UP", "TOPIC", sso.getToken()), upDownCb);
                notifyDataSetChanged();
                // A message with what set to -1 is sent to the shared handler, when one exists, so
                // it can react to the like.
                Message msg = new Message();
                msg.what = -1;
                if(courseDiscussOneHandler!=null){
                    courseDiscussOneHandler.sendMessage(msg);
                }
            } else {
                ToastUtil.toastShort("已赞过");
            }
        }
    }

    private class ReplyDetaiClick implements View.OnClickListener {
        private int position;

        public ReplyDetaiClick(int argPosition) {
            position = argPosition;
        }

        @Override
        public void onClick(View v) {
            CDyItem cDyItem = cDyItemList.get(position);
            Intent intent = new Intent(context, AskandAnswerDetailActivity.class);
            intent.putExtra("position", position);
            // The whole item is passed as an extra together with its position, the course author
            // id and the purchase flag.
            intent.putExtra("cDyItem", cDyItem);
            intent.putExtra("courseAuthorId", uid);
            intent.putExtra("hasPurchased", hasPurchased);
            context.startActivity(intent);

        }
    }


    /**
     * Shared callback for like requests. A failure shows a network-unavailable toast, and a
     * success does nothing further because the like was already applied locally.
     */
    protected HCallback.HCacheCallback upDownCb = new HCallback.HCacheCallback() {
        @Override
        public void onError(CBase call, String cache, Throwable error) throws Exception {
            ToastUtil.toastShort("当前网络不可用，请检查");
        }

        @Override
        public void onSuccess(CBase call, HResp response, String data) throws Exception {

        }
    };

    /**
     * Opens the image pager with the image URLs and the index of the image tapped.
     */
    private class ImageClickListener implements View.OnClickListener {

        private int positions;
        private String[] imgattr;

        public ImageClickListener(int argPosition, String[] imgattr) {
            positions = argPosition;
            this.imgattr = imgattr;
        }

        @Override
        public void onClick(View view) {

            Intent intent = new Intent();
            intent.putExtra("imgs", imgattr);
            intent.putExtra("position", positions);
            intent.setClass(context, CourseCommentViewPageActivity.class);
            context.startActivity(intent);
        }
    }
}
