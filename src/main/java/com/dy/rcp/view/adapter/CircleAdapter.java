/*
 * Drives a list of discussion posts whose rows show author, time, course tag, text, an image grid,
 * a line of likers and a stack of replies, and handles liking, replying and deleting in place.
 * getView reuses rows through ViewHolder, re-pointing each row's listener objects at the current
 * DiscussEntity before setViewValue, judgePraiseCount, judgeReplyCount and setGridImage set text
 * and visibility. Avatars and grid images are deferred: binding gives them DEFAULTURL entries, and
 * OnScrollListen applies the real URLs to visible rows when scrolling idles, reaching them through
 * itemVieList. Callbacks such as ZanCall and MsmCall update the shared discuss and usr data,
 * redraw the row and report through SendMsmCall.
 */
package com.dy.rcp.view.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Layout;
import android.text.Selection;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dy.pull2refresh.view.Pull2RefreshListView;
import com.dy.rcp.BaseApp;
import com.dy.rcp.RCPApp;
import com.dy.rcp.activity.CircleActivity;
import com.dy.rcp.activity.DiscussSendActivity;
import com.dy.rcp.activity.NewlyCourseDetailActivity;
import com.dy.rcp.bean.CardBean;
import com.dy.rcp.cofig.Config;
import com.dy.rcp.listener.OnLongClickCopyReportListener;
import com.dy.rcp.util.LogUtil;
import com.dy.rcp.util.ScreenUtil;
import com.dy.rcp.util.ToastUtil;
import com.dy.rcp.util.Tools;
import com.dy.rcp.view.CircleListView;
import com.dy.rcp.view.PraiseLightTextView;
import com.dy.rcp.view.dialog.CopyDelReportPopupWindow;
import com.dy.rcpsdk.R;
import com.dy.sdk.listener.OnDialogButtonClickListener;
import com.dy.sdk.utils.CHtmlImageGetter;
import com.dy.sdk.utils.SelectorLoader;
import com.dy.sdk.utils.ShapeLoader;
import com.dy.sdk.utils.ThemeUtil;
import com.dy.sdk.view.CGridGalleryView;
import com.dy.sdk.view.CTextView;
import com.dy.sdk.view.GridGalleryView;
import com.dy.sdk.view.dialog.CommonDialog;
import com.dy.sdk.view.emoticon.EmoticonPickerUtil;
import com.dy.sso.util.Dysso;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HCallback;
import org.cny.awf.net.http.HResp;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Covers deprecated calls used below, such as Resources.getColor, Resources.getDrawable and the
 * no-argument BitmapDrawable constructor.
 */
@SuppressWarnings("deprecation")
public class CircleAdapter extends BaseAdapter {
    /**
     * Set only by the CardBean constructor; adapters built from separate lists, including those
     * made by cloneObj, leave it null.
     */
    public CardBean cardBean;

    /**
     * 红心图标样式
     */
    ImageSpan imageSpan;

    /**
     * True once the double-tap title hint has been shown, read from and written to the
     * SCROLL_STATE preference; OnScrollListen shows the hint only while it is false.
     */
    public boolean is_Scroll_state;
    /**
     * Created in init and registered on listView, so this adapter receives the list's scroll
     * callbacks.
     */
    public OnScrollListen onScrollListen;
    public boolean is_none;
    LogUtil l;
    /**
     * Owner ids that isEmpty checks on an entry whose root id is the no-data marker:
     * CHECKED_NONE_DATA shows the not_data view and CHECKED_LOADDING shows the load_data view.
     */
    public final static String CHECKED_NONE_DATA = "checked";
    public final static String CHECKED_LOADDING = "loadding";
    /**
     * Holds every row view getView has inflated, in inflation order, and never shrinks;
     * OnScrollListen and resetMarkeer walk it to reach rows by their ViewHolder.position, because
     * recycled rows are not tied to a fixed index.
     */
    public List<View> itemVieList = new ArrayList<View>();
    /**
     * The list this adapter feeds; isEmpty turns off its load-more, and OnScrollListen reads its
     * header count to turn visible positions into data indices.
     */
    private CircleListView listView;

    /**
     * 剪切板引用
     */
    ClipboardManager clipboard;
    /**
     * First visible item recorded when a fling begins; onScroll compares later positions against
     * it to detect a long scroll back toward the top.
     */
    private int fling_scroll_first_item;
    /**
     * Unsent reply drafts keyed by post root id: the input popup saves non-empty text here on
     * dismiss and restores it on reopen, and OnClickSend blanks the entry before sending.
     */
    private HashMap<String, String> replyTemp = new HashMap<String, String>();
    /**
     * Last scroll state recorded by onScrollStateChanged; a fling start is detected only when the
     * previous state was not already a fling.
     */
    private int state;
    private final String SCROLL_STATE = "scrollState";
    /**
     * URL value given to avatars and grid cells at bind time; OnScrollListen later applies the
     * real URLs. setPhotoImage also uses it when the avatar URL is null.
     */
    public static String DEFAULTURL = "default";
    /**
     * True while the title shows the double-tap hint, so onScroll knows to restore the normal
     * title with activity.setTitleText.
     */
    private boolean is_title_edit;
    private int windowswidth;
    private SimpleDateFormat data;
    private int windowheight;
    private List<CTextView> tvListView = new ArrayList<>();
    private String LOG = "CircleAdapter";

    /**
     * Character range of the name last pressed, written by TextViewOnClick.onClick when the view
     * tag is 0 and read by ZanOnTouch to place the press highlight.
     */
    int start;
    int end;

    /**
     * Nine lists that setDefaultUlr fills so the nth holds n copies of DEFAULTURL, letting a grid
     * of n images be laid out before its URLs are applied.
     */
    private List<String> list1 = new ArrayList<>();
    private List<String> list2 = new ArrayList<>();
    private List<String> list3 = new ArrayList<>();
    private List<String> list4 = new ArrayList<>();
    private List<String> list5 = new ArrayList<>();
    private List<String> list6 = new ArrayList<>();
    private List<String> list7 = new ArrayList<>();
    private List<String> list8 = new ArrayList<>();
    private List<String> list9 = new ArrayList<>();

    /**
     * listDefault.get(n - 1) is the list with n DEFAULTURL entries; setGridImage caps n at 9.
     */
    private ArrayList<List<String>> listDefault;
    /**
     * Kept empty and passed to the grid for posts without images.
     */
    private List<String> listIsemtype = new ArrayList<>();
    /**
     * Last values reported by onScroll, read by onScrollStateChanged to decide which rows to load.
     */
    private int pFirstVisibleItem;
    private int pVisibleItemCount;
    private int pTotalItemCount;

    /**
     * Builds an adapter over separate discuss, usr and scope objects, which it keeps by reference
     * rather than copying; key drives search highlighting.
     */
    public CircleAdapter(String key, Context context, List<CardBean.DataEntity.DiscussEntity> discuss, HashMap<String, CardBean.Usr> usr, HashMap<String, Object> scope, CircleListView listView, SendMsmCall sendMsmCall) {
        l = new LogUtil("CircleAdapter");
        this.key = key;
        setDefaultUlr();
        this.listView = listView;
        // Assigned before init because init calls activity.getSystemService and
        // activity.getSharedPreferences; a context that is not a CircleActivity fails here with
        // ClassCastException.
        this.activity = (CircleActivity) context;
        this.context = context;
        this.discuss = discuss;
        this.usr = usr;
        this.scope = scope;
        init(context, listView, sendMsmCall);
    }

    /**
     * Search term; setViewValue highlights it in post text unless it is empty or a single dot.
     */
    String key;

    /**
     * Builds the adapter from a whole CardBean, taking its discuss list and usr and scope maps by
     * reference, then measures the emoticon height used by reply text views.
     */
    public CircleAdapter(String key, Context context, CardBean cardBean, CircleListView listView, SendMsmCall sendMsmCall) {

        this.key = key;
        l = new LogUtil("CircleAdapter");

        setDefaultUlr();

        this.listView = listView;
        this.activity = (CircleActivity) context;
        this.context = context;
        this.cardBean = cardBean;
        this.discuss = cardBean.getData().getDiscuss();
        this.usr = cardBean.getData().getUsr();
        this.scope = cardBean.getData().getScope();
        init(context, listView, sendMsmCall);
        // Measures one CJK glyph at text size 14 px and sets faceHeight to 1.2 times its height;
        // getChildTextView passes faceHeight as both sizes to each CHtmlImageGetter. Example: a
        // bounds height of 13 gives (int) 15.6 = 15.
        Paint paint = new Paint();
        paint.setTextSize(14);
        textRect = new Rect();
        paint.getTextBounds("稳", 0, 1, textRect);
        faceHeight = (int) (textRect.height() * 1.2);
    }

    /**
     * Returns a fresh adapter on the same key, context, listView and callback, sharing this
     * adapter's discuss list and usr and scope maps, so data changes made through either are seen
     * by both. Building it also registers the new adapter's OnScrollListen on listView.
     */
    public CircleAdapter cloneObj() {
        return new CircleAdapter(key, context, discuss, usr, scope, listView, sendMsmCall);
    }

    /**
     * Fills list1 to list9 so the list at index i holds i + 1 DEFAULTURL entries; for example
     * listDefault.get(3) ends up with four. Each constructor calls it once, before any getView.
     */
    private void setDefaultUlr() {
        listDefault = new ArrayList<>();
        listDefault.add(list1);
        listDefault.add(list2);
        listDefault.add(list3);
        listDefault.add(list4);
        listDefault.add(list5);
        listDefault.add(list6);
        listDefault.add(list7);
        listDefault.add(list8);
        listDefault.add(list9);

        for (int i = 0; i < listDefault.size(); i++) {
            List<String> li = listDefault.get(i);
            for (int j = 0; j <= i; j++) {
                li.add(DEFAULTURL);
            }
        }
    }

    /**
     * Users by uid; getName and getPhotoUrl read it, and loaded pages, new likes and new replies
     * add to it.
     */
    public HashMap<String, CardBean.Usr> usr;
    /**
     * Scope key to a Gson-parsed map whose title, ownerId and ownerType entries are read for the
     * course label and its click target.
     */
    public HashMap<String, Object> scope;

    /**
     * Spans of one color created in init; addSingleReply applies foregourdColorSpan to the
     * replier's name and foregourdColorSpan2 to the replied-to name, reusing the same instances on
     * every reply line.
     */
    ForegroundColorSpan foregourdColorSpan;
    ForegroundColorSpan foregourdColorSpan2;
    ForegroundColorSpan foregourdColorSpan3;
    /**
     * Optional listener told about likes and replies added or removed; every call site checks it
     * for null.
     */
    SendMsmCall sendMsmCall;

    /**
     * Reads the screen size, sets up the scroll listener and the heart span, and decides whether
     * the fast-scroll hint may show again. It needs activity already set.
     */
    private void init(Context context, CircleListView listView, SendMsmCall sendMsmCall) {
        DisplayMetrics metric = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metric);
        // The width sizes the image grid (screen width less 80dp) and the reply input popup.
        windowswidth = metric.widthPixels; // 屏幕宽度（像素）
        windowheight = metric.heightPixels;
        clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);

        onScrollListen = new OnScrollListen();
        listView.setOnMScrollListener(onScrollListen);

        // The heart drawable is given 18dp square bounds before wrapping, since an ImageSpan draws
        // its drawable at its bounds; imageSpan then sits at the start of every like line.
        drawable_2 = context.getResources().getDrawable(R.drawable.rcp_img_like_small);
        drawable_2.setBounds(0, 0, ScreenUtil.dip2px(activity, 18), ScreenUtil.dip2px(activity, 18));//设置边界
        imageSpan = new ImageSpan(drawable_2);
        setSendMsmCall(sendMsmCall);


        // Restores whether the hint has been shown. When it has, nextInt(100) gives 0 to 99 and
        // any value above 20 clears the flag, so in about 79 of 100 adapters the hint may show
        // again and in 21 it stays suppressed.
        is_Scroll_state = activity.getSharedPreferences(SCROLL_STATE, Activity.MODE_PRIVATE).getBoolean(SCROLL_STATE, false);
        if (is_Scroll_state) {
            int i = new Random().nextInt(100);
            if (i > 20) {
                is_Scroll_state = false;
            }
        }


        foregourdColorSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.color_font_black_grey));
        foregourdColorSpan2 = new ForegroundColorSpan(context.getResources().getColor(R.color.color_font_black_grey));
        foregourdColorSpan3 = new ForegroundColorSpan(context.getResources().getColor(R.color.color_font_black_grey));
    }

    /**
     * Backing list; a list position equals an index here. It is shared by reference with the
     * caller and changed in place by the add, remove and refresh methods.
     */
    public List<CardBean.DataEntity.DiscussEntity> discuss;
    private Context context;
    private CircleActivity activity;

    private Drawable drawable_2;

    @Override
    public int getCount() {
        return discuss.size();
    }

    @Override
    public Object getItem(int position) {
        return discuss.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * textRect holds the measured glyph bounds; faceHeight, the emoticon size derived from it, is
     * set only in the CardBean constructor.
     */
    private Rect textRect;
    private int faceHeight;

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        ViewHolder vh = null;

        // A new row: views are found once, listeners wired once, and everything kept in the
        // ViewHolder; later binds only swap data into these objects.
        if (convertView == null) {
            //创建item布局
            convertView = View.inflate(context, R.layout.item_circle_listview, null);
            vh = new ViewHolder();
            //优化findViewById
            vh.tvDel = (TextView) convertView.findViewById(R.id.tvDel);
            vh.imgMsgIcon = convertView.findViewById(R.id.imgMsgIcon);
            vh.imgLike = (ImageView) convertView.findViewById(R.id.imgLike);
            vh.imgMsg = (ImageView) convertView.findViewById(R.id.imgMsg);
            vh.load_data = convertView.findViewById(R.id.load_data);
            vh.link = convertView.findViewById(R.id.link);
            vh.layout_add_message = (LinearLayout) convertView.findViewById(R.id.layout_add_message);
            vh.linear_zan = (RelativeLayout) convertView.findViewById(R.id.linear_zan);
            vh.layout_sendError = (LinearLayout) convertView.findViewById(R.id.layout_sendError);
            vh.rela_message = (LinearLayout) convertView.findViewById(R.id.rela_message);
            vh.linear_add_message = (LinearLayout) convertView.findViewById(R.id.rela_message);
            vh.btn_message = (ImageView) convertView.findViewById(R.id.btn_message);
            vh.img_photo = (org.cny.awf.view.ImageView) convertView.findViewById(R.id.img_photo);
            vh.linear_add_message = (LinearLayout) convertView.findViewById(R.id.linear_add_message);
            vh.tv_content = (CTextView) convertView.findViewById(R.id.tv_content);
            vh.linear_zan_name = (LinearLayout) convertView.findViewById(R.id.linear_zan_name);
            vh.tv_course_name = (TextView) convertView.findViewById(R.id.tv_course_name);
            vh.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            vh.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            vh.gridImg = (CGridGalleryView)convertView.findViewById(R.id.gridImg);
            vh.root_view = (RelativeLayout) convertView.findViewById(R.id.rela_1);
            vh.not_data = convertView.findViewById(R.id.not_data);

            vh.link_botton = convertView.findViewById(R.id.link_botton);

            vh.gridImg.setHandleUrl(BaseApp.urlListener);

            // Avatar corners are rounded by 5dp, and the post text gets the emoticon filter so
            // emoticon codes passed to setText become images.
            vh.img_photo.setRoundCorner(com.aldeza.util.ScreenUtil.dip2px(context, 5));
            vh.tv_content.setFilters(new InputFilter[]{getEmoticonFilter()});
            // Pushes the empty-state view 120 px down from the top of its parent.
            RelativeLayout.LayoutParams par = (RelativeLayout.LayoutParams) vh.not_data.getLayoutParams();
            par.setMargins(0, 120, 0, 0);
            vh.not_data.setLayoutParams(par);

            // The holder rides on the row's tag, which is how rebinding, resetMarkeer and the
            // scroll loader get back to it; the row is then added to itemVieList once, at
            // inflation.
            convertView.setTag(vh);

            //添加到集合中
            itemVieList.add(convertView);

            // Listener objects are created once per row and kept in the holder; each bind below
            // resets their fields, so a tap acts on the entry the row shows at that moment.
            vh.delRootPost = new DelRootPost();
            OnClickPopup onClickPopup = new OnClickPopup();
            vh.onClickPopup = onClickPopup;
            vh.btn_message.setOnClickListener(onClickPopup);
            vh.tvDel.setOnClickListener(vh.delRootPost);
            vh.onClickMessageError = new OnClickMessageError();
            vh.layout_sendError.setOnClickListener(vh.onClickMessageError);

            OnClickCourseName onClickCourseName = new OnClickCourseName();
            vh.onClickCourseName = onClickCourseName;

            // Course names are clickable, with a pressed color, only outside style 2 and when
            // Config.isSrrelAikeXue() is false; otherwise the text keeps its layout color and gets
            // no click listener.
            if (activity.style != 2 && !Config.isSrrelAikeXue()) {
                vh.tv_course_name.setOnClickListener(onClickCourseName);

                int[][] arr = new int[][]{new int[]{android.R.attr.state_pressed}, new int[]{-android.R.attr.state_pressed}};//按下与未按下两种状态
                int[] colorA = new int[]{context.getResources().getColor(R.color.color_font_black_grey), context.getResources().getColor(R.color.color_font_grey)};//color
                ColorStateList stateList = new ColorStateList(arr, colorA);
                vh.tv_course_name.setTextColor(stateList);
            }

            // Long-pressing the text opens copy or report; setViewValue supplies the content and
            // ownership of the bound post on each bind.
            OnLongClickCopyReportListener onLongContent = new OnLongClickCopyReportListener(context);
            vh.onLongContent = onLongContent;
            vh.tv_content.setOnLongClickListener(onLongContent);

            //图片集合长按事件
            GradOnLongItemClick gradOnLongItemClick = new GradOnLongItemClick();
            vh.gradOnLongItemClick = gradOnLongItemClick;
            // Long-pressing any grid image is routed to the same copy/report listener, with
            // tv_content as the view.
            gradOnLongItemClick.setData(vh.onLongContent, vh.tv_content);
            vh.gridImg.setOnItemLongClickListener(gradOnLongItemClick);

            // The text background switches between white and message_false through a selector,
            // giving pressed feedback.
            ShapeLoader shapeLoader = ShapeLoader.getInstance();
            SelectorLoader selectorLoader = SelectorLoader.getInstance();
            selectorLoader.setBackgroundSelector(vh.tv_content, shapeLoader.getRectBackground(activity.getResources().getColor(R.color.white)),
                shapeLoader.getRectBackground(activity.getResources().getColor(R.color.message_false)));

            // 点赞、回复
            vh.clickZan = new OnClickZan();
            // One OnClickSendMsm per row opens the reply input for the post; its target fields are
            // set on each bind.
            vh.clickSendMsm = new OnClickSendMsm();
            vh.imgMsg.setOnClickListener(vh.clickSendMsm);

            // 点赞
            vh.imgLike.setOnClickListener(vh.clickZan);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        // Recorded first so the scroll loader and the retry handler see the row's current index.
        vh.position = position;

        CardBean.DataEntity.DiscussEntity discus = this.discuss.get(position);
        // The no-data marker entry shows only the empty or loading view and skips all further
        // binding.
        if (isEmpty(position, vh, discus)) {
            return convertView;
        }
        // Hides reply child views left from the previous post; addReply then shows only as many as
        // this post needs.
        hideGroupChildView(vh);

        CardBean.DataEntity.DiscussEntity.RootEntity root = discus.getRoot();
        List<CardBean.DataEntity.DiscussEntity.ReplysEntity> replys = discus.getReplys();

        List<String> listImg = root.getFiles().getIMG();// 获取每个帖子的图片地址

        setViewValue(vh, discus, root);

        if (listImg != null && !listImg.isEmpty()) {
            vh.gridImg.setVisibility(View.VISIBLE);
        } else {
            vh.gridImg.setVisibility(View.GONE);
        }

        // 1. 点赞与评论
        judgePraiseCount(vh, root, replys);
        // Runs after judgePraiseCount because it overrides the imgMsgIcon, layout_add_message and
        // link visibility set there. Example: two likes and no replies leave the like line visible
        // but hide the reply icon and reply area.
        judgeReplyCount(vh, discus, root, replys);

        // 2. 加入视图
        setGridImage(position, vh, listImg);

        // 3. 设置头像
        setPhotoImage(vh, getPhotoUrl(root.getOwnerId()));

        //如果是该评论发布者,才会有删除权限
        if (discus.getRoot().getOwnerId().equals(Dysso.getUid())) {
            vh.tvDel.setVisibility(View.VISIBLE);
        } else {
            vh.tvDel.setVisibility(View.GONE);
        }

        //删除帖子
        vh.delRootPost.disId = discus.getRoot().get_id();
        //
        vh.clickZan.courseId = discus.getRoot().get_id();
        // The like handler keeps the holder and entry so it can redraw the row when the request
        // returns.
        vh.clickZan.discus = discus;
        vh.clickZan.vh = vh;

        // 4. 回复
        vh.clickSendMsm.discussId = discus.getRoot().get_id();
        vh.clickSendMsm.vh = vh;
        vh.clickSendMsm.discus = discus;

        //是否点赞,替换红色图片
        if (discus.getRoot().isIsLiked()) {
            // Chooses the filled or outline heart from isIsLiked; ZanCall and CancelZanCall switch
            // it again after a successful server reply.
            vh.imgLike.setImageResource(R.drawable.message_xinxing2);
        } else {
            vh.imgLike.setImageResource(R.drawable.rcp_img_like_up);
        }
        return convertView;
    }

    /**
     * Returns a new filter that turns emoticon codes into images as text is inserted. Deletions
     * pass through untouched, and replacements of an existing range return the source unchanged.
     */
    public InputFilter getEmoticonFilter() {
        return new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
                                       int dstart, int dend) {
                CharSequence sp = source;

                // Returning null from an InputFilter keeps the original change, which is what a
                // deletion needs.
                if ("".equals(source)) { // for backspace
                    return null;
                }

                // dstart equal to dend means nothing in dest is replaced, as with a plain insert
                // or setText into empty text; the inserted text is wrapped and
                // EmoticonPickerUtil.addEmotions adds image spans to it.
                if (dstart >= dend) { // 插入时解析表情
                    final SpannableString ss = SpannableString.valueOf(source);
                    EmoticonPickerUtil.addEmotions(context, ss);
                    return ss;
                }

                return sp;
            }
        };
    }

    /**
     * Clears the loaded flags on every row so the next idle scroll applies avatars and grid images
     * again, even for rows whose URLs have not changed.
     */
    public void resetMarkeer() {
        for (int i = 0; i < itemVieList.size(); i++) {
            View view = itemVieList.get(i);
            ViewHolder vh = (ViewHolder) view.getTag();
            vh.isSetPhotoImg = false;
            vh.isSetImg = false;
        }
    }

    /**
     * Returns true for the entry whose root id is the no-data marker, after switching the row to
     * the empty or loading view and disabling load-more. Any other entry restores the normal row
     * and returns false, undoing what a recycled marker row hid.
     */
    private boolean isEmpty(int position, ViewHolder vh, CardBean.DataEntity.DiscussEntity discus) {
        boolean result = false;

        if (discus.getRoot().get_id().equals("<!=not_data_emtype=!>")) { // 没有数据
            if (discus.getRoot().getOwnerId().equals(CHECKED_NONE_DATA)) {
                vh.root_view.setVisibility(View.GONE);
                vh.not_data.setVisibility(View.VISIBLE);
                vh.link_botton.setVisibility(View.GONE);
                vh.load_data.setVisibility(View.GONE);
                vh.gridImg.setTag(position);
                listView.setCanLoadMore(false);
            } else if (discus.getRoot().getOwnerId().equals(CHECKED_LOADDING)) {//数据加载中
                vh.root_view.setVisibility(View.GONE);
                vh.not_data.setVisibility(View.GONE);
                vh.link_botton.setVisibility(View.GONE);
                vh.load_data.setVisibility(View.VISIBLE);
                vh.gridImg.setTag(position);
                listView.setCanLoadMore(false);
            }

            result = true;
        } else {
            vh.link_botton.setVisibility(View.VISIBLE);
            vh.root_view.setVisibility(View.VISIBLE);
            vh.not_data.setVisibility(View.GONE);
        }

        return result;
    }

    /**
     * Fills text, time, author and course label, and points the row's popup, copy/report, course
     * and retry listeners at this post.
     */
    private void setViewValue(ViewHolder vh, CardBean.DataEntity.DiscussEntity discus, CardBean.DataEntity.DiscussEntity.RootEntity root) {
        //添加文本内容
        String content = root.getContent();
        if (content.equals("")) {
            vh.tv_content.setVisibility(View.GONE);
        } else {
            // With a search key, matches are highlighted in #60B5FD; a key of "." counts as no
            // key.
            if (!TextUtils.isEmpty(key) && !key.equals(".")) {//解析高亮颜色
                vh.tv_content.setText(Tools.highLightString(content, key, Color.parseColor("#60B5FD")));
            } else {
                vh.tv_content.setText(content);
            }

            vh.tv_content.setVisibility(View.VISIBLE);
        }

        // 日期、内容、姓名
        vh.tv_time.setText(parseTime(root.getCreateTime()));
        vh.tv_name.setText(getName(root.getOwnerId()));


        String courseName = getCourseName(discus).trim();
        vh.tv_course_name.setText(courseName);

        // The more-button popup needs the holder, entry and root id to build its like and reply
        // actions.
        vh.onClickPopup.vh = vh;
        vh.onClickPopup.discus = discus;

        vh.onClickPopup.discussId = root.get_id();

        // 长按复制、举报
        if (Dysso.getUid().equals(root.getOwnerId())) {
            // For the current user's own post only the content is handed over; for others the
            // owner id, post id and the type discuss go with it.
            vh.onLongContent.setContent(content);
        } else {
            vh.onLongContent.setCoryOrReport(content, root.getOwnerId(), root.get_id(), "discuss");
        }

        vh.onClickCourseName.setDiscus(discus);

        // The retry handler gets the saved send data and the row index it will remove.
        vh.onClickMessageError.userEntity = discus.getUserEntity();
        vh.onClickMessageError.position = vh.position;

        // Shows the retry bar only for entries flagged by messageSendError.
        if (discus.getSendError()) {
            vh.layout_sendError.setVisibility(View.VISIBLE);
        } else {
            vh.layout_sendError.setVisibility(View.GONE);
        }
    }

    /**
     * Records the avatar URL without loading it. When the URL differs from what the row last held,
     * the image is reset to DEFAULTURL and flagged unloaded; the same URL on rebind leaves an
     * already loaded avatar in place. A null URL counts as DEFAULTURL.
     */
    private void setPhotoImage(final ViewHolder vh, final String photoUrl) {
        String photo = photoUrl == null ? DEFAULTURL : photoUrl;

        if (!vh.photoUrl.equals(photo)) {
            vh.photoUrl = photo;
            vh.img_photo.setUrl(DEFAULTURL);
            vh.isSetPhotoImg = false;
        }
    }

    /**
     * 设置 gridview图片
     *
     * @param position
     * @param vh
     * @param listImg
     */
    private void setGridImage(int position, ViewHolder vh, List<String> listImg) {
        vh.position = position;
        // Skips the work when the row already holds this exact URL list and has loaded it. Lists
        // compare by toString, so equal contents in the same order count as the same.
        if (vh.listUrl != null && listImg != null && vh.listUrl.toString().equals(listImg.toString())) {
            if (vh.isSetImg == true) {
                return;
            }
        }

        // Stores the real URLs for the scroll loader and marks them unloaded; the grid itself only
        // gets DEFAULTURL entries here.
        vh.listUrl = listImg;

        vh.isSetImg = false;

        if (listImg != null && !listImg.isEmpty()) {
            int count = listImg.size();
            l.E("count：" + count);
            // The grid shows at most nine cells. Example: 12 images give count 9 and
            // listDefault.get(8) with nine DEFAULTURL entries; 3 images give listDefault.get(2)
            // with three. The width is the screen width less 80dp.
            if (count > 9) count = 9;
            List<String> liUrl = listDefault.get(count - 1);
            vh.gridImg.setData(context, liUrl, windowswidth - ScreenUtil.dip2px(context, 80));
        } else {
            vh.gridImg.setData(context, listIsemtype, windowswidth - ScreenUtil.dip2px(context, 80));
        }
    }


    /**
     * Sets the reply area of a post. With no replies and no likes the whole block is hidden; with
     * likes only, the reply icon and reply list are hidden; with replies both show, and link
     * appears only when there are likes.
     */
    private void judgeReplyCount(ViewHolder vh, CardBean.DataEntity.DiscussEntity discus, CardBean.DataEntity.DiscussEntity.RootEntity root, List<CardBean.DataEntity.DiscussEntity.ReplysEntity> replys) {
        // 如果有评论, 则添加
        if (replys.size() > 0) {
            // Replies are drawn first so the visibility rules below have the final say.
            addReply(discus, vh, replys, root);
        }

        // 1. 如果没有评论并且点赞为0
        if (replys.size() == 0 && root.getCount().getLikeCount() == 0) {
            vh.rela_message.setVisibility(View.GONE);
        } else if (replys.size() == 0) {// 如果有点赞, 但是没有回复
            vh.imgMsgIcon.setVisibility(View.GONE);
            vh.layout_add_message.setVisibility(View.GONE);
        } else {
            vh.imgMsgIcon.setVisibility(View.VISIBLE);
            vh.layout_add_message.setVisibility(View.VISIBLE);
            if (root.getCount().getLikeCount() == 0) {
                vh.link.setVisibility(View.GONE);
            } else {
                vh.link.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Draws the like line when the like count is non-zero, otherwise hides it.
     */
    private void judgePraiseCount(ViewHolder vh, CardBean.DataEntity.DiscussEntity.RootEntity root, List<CardBean.DataEntity.DiscussEntity.ReplysEntity> replys) {
        if (root.getCount().getLikeCount() != 0) {
            addZanView(vh, root, replys);
        } else {
            //没有数据默认的
            vh.linear_zan.setVisibility(View.GONE);
        }
    }

    /**
     * 如果评论第一条, 那就插入在最前面
     */
    public void addFirstItem(CardBean.DataEntity.DiscussEntity entity, CardBean.Usr u, HashMap<String, Object> scope, String marker) {
        // A real entity, whose id does not start with marker, replaces the pending entry whose id
        // equals marker and goes in one slot earlier. Example: a marker entry at index 2 is
        // removed and the entity inserted at 1; at index 0 it stays at 0. An entity whose id
        // starts with marker is added at the top as a new pending post.
        if (!entity.getRoot().get_id().startsWith("marker")) {
            for (int i = 0; i < discuss.size(); i++) {
                CardBean.DataEntity.DiscussEntity discus = discuss.get(i);
                if (discus.getRoot().get_id().equals(marker)) {
                    discuss.remove(i);
                    int index = i - 1;
                    if (index < 0) index = 0;
                    discuss.add(index, entity);
                }
            }
        } else {
            discuss.add(0, entity);
        }


        // Merges the poster's user, keyed by u.id, and any new scopes so names and course titles
        // resolve in the refreshed rows.
        if (usr != null) usr.put(u.id, u);
        if (scope != null) this.scope.putAll(scope);
        notifyDataSetChanged();
    }

    /**
     * Flags the pending entry whose id equals entity.marker as failed and keeps entity so the
     * retry bar can resend it; only the first match is changed.
     */
    public void messageSendError(DiscussSendActivity.UserEntity entity) {
        for (int i = 0; i < discuss.size(); i++) {
            CardBean.DataEntity.DiscussEntity discus = discuss.get(i);
            if (discus.getRoot().get_id().equals(entity.marker)) {
                discus.setSendError(true);
                discus.setUserEntity(entity);

                notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * Returns a post's course label: in the SrrelAikeXue teach mode every scope title joined by
     * commas, otherwise the first scope's title. No scopes or a missing title give an empty
     * string. Example: scopes titled X and Y give X,Y.
     */
    private String getCourseName(CardBean.DataEntity.DiscussEntity discus) {
        String courseName = "";
        if (discus.getScopes() != null && !discus.getScopes().isEmpty()) {
            if (Config.isSrrelAikeXue() && ThemeUtil.isTeach(context)) {
                String key;
                for (int i = 0; i < discus.getScopes().size(); i++) {
                    key = discus.getScopes().get(i);
                    courseName += getSpecificName(key);
                    if (i != discus.getScopes().size() - 1) {
                        courseName += ",";
                    }
                }

            } else {
                String key = discus.getScopes().get(0);
                courseName = getSpecificName(key);
            }

            if (courseName == null) courseName = "";
        }
        return courseName;
    }

    /**
     * Looks up key in the scope map and returns its title; a null map, a missing key or a missing
     * title all give an empty string. The cast relies on Gson having parsed each scope value into
     * a LinkedTreeMap.
     */
    private String getSpecificName(String key) {
        String strCourseName = "";
        if (scope != null) {
            LinkedTreeMap<String, Object> hash = (LinkedTreeMap<String, Object>) scope.get(key);
            if (hash == null)
                return "";

            strCourseName = (String) hash.get("title");
        }
        strCourseName = strCourseName == null ? "" : strCourseName;
        return strCourseName;
    }

    /**
     * Redraws all replies of a post: hides the old child lines, then calls addSingleReply for each
     * reply, passing the child index through the tag of linear_add_message.
     */
    public void addReply(CardBean.DataEntity.DiscussEntity discus, ViewHolder vh, List<CardBean.DataEntity.DiscussEntity.ReplysEntity> replys, CardBean.DataEntity.DiscussEntity.RootEntity root) {

        hideGroupChildView(vh);

        if (replys == null || replys.isEmpty()) {
            if (root.getCount().getLikeCount() != 0 && root.getLikeUsr() != null) {
            } else {
                vh.imgMsgIcon.setVisibility(View.VISIBLE);
            }
            vh.link.setVisibility(View.GONE);
            vh.imgMsgIcon.setVisibility(View.GONE);
        } else {
            vh.imgMsgIcon.setVisibility(View.VISIBLE);
            vh.rela_message.setVisibility(View.VISIBLE);
        }
        //添加评论

        for (int i = 0; i < replys.size(); i++) {
            // addSingleReply reads this tag to pick the child TextView to fill, so it has to be
            // set before each call.
            vh.linear_add_message.setTag(i);

            CardBean.DataEntity.DiscussEntity.ReplysEntity entity = replys.get(i);

            addSingleReply(discus, entity, root, vh);
        }
    }

    /**
     * Fills one child TextView, chosen by the index in linear_add_message's tag, with a reply. It
     * first grows the child list to the reply count, reuses the views and span objects stored in
     * the child's tags, and builds the line as name, optional replied-to name, colon and content,
     * with clickable names.
     */
    private void addSingleReply(final CardBean.DataEntity.DiscussEntity discus, CardBean.DataEntity.DiscussEntity.ReplysEntity entity,
                                CardBean.DataEntity.DiscussEntity.RootEntity root, final ViewHolder vh) {

        // Children are only ever added, so a row that once showed more replies keeps extra hidden
        // children; hideGroupChildView hides them and only the indexed child is shown here.
        while (vh.linear_add_message.getChildCount() < discus.getReplys().size()) {
            CTextView tvChild = getChildTextView();
            vh.linear_add_message.addView(tvChild);
        }

        vh.rela_message.setVisibility(View.VISIBLE);
        vh.imgMsgIcon.setVisibility(View.VISIBLE);
        vh.linear_add_message.setVisibility(View.VISIBLE);
        vh.layout_add_message.setVisibility(View.VISIBLE);

        // 1. 设置红心图片
        if (discus.getRoot().getCount().getLikeCount() <= 0 || discus.getRoot().getLikeUsr() == null) {
            // The like line and link show only when there are likes and a liker list.
            vh.link.setVisibility(View.GONE);
            vh.linear_zan.setVisibility(View.GONE);
        } else {
            vh.link.setVisibility(View.VISIBLE);
            vh.linear_zan.setVisibility(View.VISIBLE);
        }

        // The child at the tag index; callers set that tag first, otherwise the cast or getChildAt
        // has nothing to work with.
        final CTextView tv = (CTextView) vh.linear_add_message.getChildAt((Integer) vh.linear_add_message.getTag());
        tv.setVisibility(View.VISIBLE);
        // The click handler stored with the child at creation is re-pointed at this reply, so
        // tapping the line replies to this reply's author.
        final OnClickSendMsm onClickSendMsm = (OnClickSendMsm) tv.getTag(R.id.circle_onclik);


        onClickSendMsm.setDiscus(discus);
        onClickSendMsm.setReplyEntity(entity);
        onClickSendMsm.setVh(vh);
        onClickSendMsm.setRoot(root);


        // 2. 配置名字
        String name = getName(entity.getOwnerId()).trim();

        String fNAMEVALUE = "";
        String str;

        // The long-press handler gets the reply content and entities so it can offer copy and, for
        // the user's own replies, delete.
        LongClickReply onlongClick = onClickSendMsm.longClickReply;
        onlongClick.setData(entity.getContent(), entity, root, discus, vh);

        // A reply to oneself or to the post owner shows just name and colon; a reply to another
        // replier shows name, the reply string and that replier's name, then a colon.
        if (entity.getPOwnerId().equals(entity.getOwnerId())) {//回复第一层
            str = name + ":";
        } else if (entity.getPOwnerId().equals(root.getOwnerId())) {//回复root
            str = name + ":";
        } else {//回复第二层
            fNAMEVALUE = getName(entity.getPOwnerId()).trim();
            str = name + context.getResources().getString(
                R.string.reply)
                + fNAMEVALUE + ":";

        }

        // Reuses the builder stored on the child; clear drops both old text and old spans before
        // the new line is built.
        SpannableStringBuilder style = (SpannableStringBuilder) tv.getTag(R.id.str);
        style.clear();
        style.append(str);

        // Span ranges are string lengths: the replier's name covers 0 up to its length.
        int heightName = name.length();
        int heightFNAME = -1;
        if (!fNAMEVALUE.equals("")) {
            heightFNAME = fNAMEVALUE.length();
        }
        // 3. 设置名字点击事件
        TextViewOnClick onclick = (TextViewOnClick) tv.getTag(R.id.onclickMsm);
        // The name span records its own range so a press can highlight exactly that name through
        // ZanOnTouch.
        onclick.start = 0;
        onclick.end = heightName;
        onclick.str = name;
        style.setSpan(onclick, 0, heightName, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        style.setSpan(foregourdColorSpan, 0, heightName, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Only replies to a third party carry a second name.
        if (heightFNAME != -1) {
            TextViewOnClick onclick2 = (TextViewOnClick) tv.getTag(R.id.onclickMsm2);
            // The second name span starts two characters after the first name ends, which lines up
            // with the text only when the reply string between them is two characters long.
            // Example: name Ann (3) and target Bo (2) give a span from 5 to 7.
            onclick2.start = heightName + 2;
            onclick2.end = heightName + 2 + heightFNAME;
            onclick2.str = fNAMEVALUE;
            style.setSpan(onclick2, heightName + 2, heightName + 2 + heightFNAME, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            style.setSpan(foregourdColorSpan2, heightName + 2, heightName + 2 + heightFNAME, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // The touch handler is pointed at this view and builder so press highlighting works on the
        // rebuilt text.
        ZanOnTouch zanOnTouch = (ZanOnTouch) tv.getTag(R.id.touch_zan);
        zanOnTouch.tv_zan = tv;
        zanOnTouch.style = style;
        // LinkMovementMethod makes the ClickableSpan names respond to taps.
        tv.setMovementMethod(LinkMovementMethod.getInstance());

        CHtmlImageGetter tag = (CHtmlImageGetter) (tv).getTag(R.id.circle_imagegetter);
        // Content is appended after the spans are set, so the name spans stay at the start and the
        // content carries no name color.
        style.append(entity.getContent());

        tv.setText(style);
    }

    /**
     * Hides every reply child; used before redrawing so lines from a previously bound post do not
     * stay visible.
     */
    private void hideGroupChildView(ViewHolder vh) {
        for (int i = 0; i < vh.linear_add_message.getChildCount(); i++) {
            vh.linear_add_message.getChildAt(i).setVisibility(View.GONE);
        }
    }

    /**
     * Creates one reply line and stores its helpers in view tags: reply click and long-click
     * handlers, the touch highlighter, two name spans, an image getter and a reusable
     * SpannableStringBuilder. addSingleReply fetches each one by tag id, so all must be set here.
     */
    @NonNull
    private CTextView getChildTextView() {
        CTextView tv = new CTextView(context);

        // Emoticon codes in reply content become images when the line's text is set.
        tv.setFilters(new InputFilter[]{getEmoticonFilter()});

        // Image getter sized faceHeight by faceHeight, kept under the circle_imagegetter tag.
        CHtmlImageGetter imageGetter = new CHtmlImageGetter(context, tv, faceHeight, faceHeight, 0, 0, CTextView.TYPE_NET);
        tv.setTag(R.id.circle_imagegetter, imageGetter);

        // The same OnClickSendMsm is reached later through the circle_onclik tag and re-pointed at
        // each reply the line shows.
        OnClickSendMsm onclick = new OnClickSendMsm();
        onclick.longClickReply = new LongClickReply();
        tv.setOnClickListener(onclick);
        tv.setOnLongClickListener(onclick.longClickReply);
        tv.setTag(R.id.circle_onclik, onclick);

        // 2. layout params
        LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Margin and padding values are raw pixels, not dp.
        layoutParams1.setMargins(0, 5, 0, 0);
        tv.setPadding(10, 0, 10, 0);
        tv.setLayoutParams(layoutParams1);

        // 3. text init
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

        // Background selector between message_true and message_false gives pressed feedback.
        ShapeLoader shapeLoader = ShapeLoader.getInstance();
        SelectorLoader selectorLoader = SelectorLoader.getInstance();
        selectorLoader.setBackgroundSelector(tv, shapeLoader.getRectBackground(activity.getResources().getColor(R.color.message_true)),
            shapeLoader.getRectBackground(activity.getResources().getColor(R.color.message_false)));

        // 4. 颜色
        tv.setTextColor(context.getResources().getColor(R.color.color_font_black));

        // 5. 点击
        ZanOnTouch zanOnTouch = new ZanOnTouch();
        // ZanOnTouch does the name highlighting; as an OnTouchListener it sees each event before
        // the view's own click handling.
        tv.setTag(R.id.touch_zan, zanOnTouch);
        tv.setOnTouchListener(zanOnTouch);

        // 6. 设置名字点击事件
        TextViewOnClick o = new TextViewOnClick();
        // Two name spans per line: the replier, and for replies to replies the replied-to name.
        tv.setTag(R.id.onclickMsm, o);

        TextViewOnClick o2 = new TextViewOnClick();
        tv.setTag(R.id.onclickMsm2, o2);

        // 7. 配置span
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        // One builder per line, cleared and refilled on every bind.
        tv.setTag(R.id.str, spannableStringBuilder);
        return tv;
    }

    /**
     * 删除回复
     *
     * @param delectId
     */

    private void delectReply(String token, ViewHolder vh, CardBean.DataEntity.DiscussEntity.RootEntity root, String delectId, CardBean.DataEntity.DiscussEntity discus, AlertDialog alerDialog, CardBean.DataEntity.DiscussEntity.ReplysEntity entity) {
        // The reply's parent id is sent with the post owner type and the id to delete;
        // DelectReplyCall updates the row from the answer.
        String parentId = entity.getPid();
        String url = Config.delDiscuss(token, root.getOwnerType(), parentId, delectId);
        H.doGet(url, new DelectReplyCall(vh, discus, delectId, root, alerDialog, entity));
    }

    /**
     * 点赞人列表的view
     *
     * @param vh
     */

    private void addZanView(final ViewHolder vh, CardBean.DataEntity.DiscussEntity.RootEntity root, List<CardBean.DataEntity.DiscussEntity.ReplysEntity> replys) {
        // 1. 如果点赞人数为0
        if (root.getCount().getLikeCount() <= 0) {
            // Zero or fewer likes hide the like line and, when there are no replies either, the
            // whole block.
            vh.linear_zan.setVisibility(View.GONE);
            vh.link.setVisibility(View.GONE);
            if (replys == null || replys.isEmpty()) {
                vh.rela_message.setVisibility(View.GONE);
            }
            return;
        }

        // Reply icon, reply list and link follow whether there are replies, since ZanCall and
        // CancelZanCall call this method without judgeReplyCount afterwards.
        if (replys != null && !replys.isEmpty()) {
            vh.imgMsgIcon.setVisibility(View.VISIBLE);
            vh.linear_add_message.setVisibility(View.VISIBLE);
            vh.link.setVisibility(View.VISIBLE);
        } else {
            vh.imgMsgIcon.setVisibility(View.GONE);
            vh.linear_add_message.setVisibility(View.GONE);
            vh.link.setVisibility(View.GONE);
        }

        vh.linear_zan.setVisibility(View.VISIBLE);
        vh.rela_message.setVisibility(View.VISIBLE);

        TextView tv_zan;
        // One like TextView per row, created on first need and reused afterwards.
        if (vh.linear_zan_name.getChildCount() < 1) {
            tv_zan = getChildZanTextView();
            vh.linear_zan_name.addView(tv_zan);
        } else {
            tv_zan = (TextView) vh.linear_zan_name.getChildAt(0);
        }

        List<String> listusr = root.getLikeUsr();

        // The line starts with the text in email plus a space; imageSpan is laid over the email
        // characters at the end so the heart is drawn there.
        String email = "[email]";
        String zanName = email + " ";
        tv_zan.setText("");

        // 2. 获取 zan name
        for (int i = 0; i < root.getLikeUsr().size(); i++) {
            // Names are joined with 、 between them. Example: likers A and Bo give the email text,
            // a space, then A、Bo.
            if (i == 0) {
                zanName = zanName + getName(listusr.get(i)).trim();
            } else {
                zanName += "、";
                zanName = zanName + getName(listusr.get(i)).trim();
            }

        }

        // 3. 将要修改颜色的内容放在集合中
        List<PraiseLightTextView.TextPoint> textStyle = PraiseLightTextView.getTextPoint(email, zanName);

        // 4. 添加文本, 用style设置span后一次性settext
        SpannableStringBuilder style = (SpannableStringBuilder) tv_zan.getTag(R.id.str);
        // Refills the stored builder; clear removes the spans of the previously bound post.
        style.clear();
        style.append(zanName);

        // An out-of-range offset is caught and printed so the line still shows, without name spans
        // from the failing point on.
        try {
            for (int i = 0; i < textStyle.size(); i++) {
                int end;
                final int finalI = i;

                // For the first four points the clickable end is one character shorter when there
                // are several likes and the point is not the last liker; otherwise the point's own
                // end is used. Example with three likes: points 0 and 1 use end - 1, point 2 uses
                // end.
                if (i < 4) {
                    if (root.getCount().getLikeCount() == 1) {
                        end = textStyle.get(i).end;
                    } else {
                        if (i == root.getCount().getLikeCount() - 1) {
                            end = textStyle.get(i).end;
                        } else {
                            end = textStyle.get(i).end - 1;
                        }
                    }
                } else {
                    end = textStyle.get(i).end;
                }

                String ss;

                // count add space.
                if (i == 0) {
                    // The first name skips the email text and the space after it when taking the
                    // clicked string.
                    ss = zanName.substring(textStyle.get(i).start + email.length() + 1, end);
                } else {
                    ss = zanName.substring(textStyle.get(i).start, end);
                }

                // A new clickable span covers start to the adjusted end, while the color span
                // covers the point's full range.
                style.setSpan(new TextViewOnClick(ss, textStyle.get(finalI).start, end), textStyle.get(i).start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                style.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.color_font_black_grey)), textStyle
                    .get(i).start, textStyle.get(i).end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Laid last, over the email characters at offset 0.
        style.setSpan(imageSpan, 0, email.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        if (!zanName.equals("") || style != null) {
            vh.rela_message.setVisibility(View.VISIBLE);
        }

        tv_zan.setMovementMethod(LinkMovementMethod.getInstance());

        // The like line's touch handler gets this builder so it can add and remove the press
        // highlight.
        ZanOnTouch zanOnTouch = (ZanOnTouch) tv_zan.getTag(R.id.touch_zan);
        zanOnTouch.setData(tv_zan, style);
        tv_zan.setText(style);
    }


    /**
     * Creates the like line view with its touch handler, a name click span and a builder stored by
     * tag, in the same way getChildTextView does for replies.
     */
    @NonNull
    private TextView getChildZanTextView() {
        TextView tv_zan;
        tv_zan = new TextView(context);
        tv_zan.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tv_zan.setTextColor(context.getResources().getColor(R.color.color_font_black));

        LinearLayout.LayoutParams marginLayoutParams = new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        marginLayoutParams.setMargins(0, 0, 0, 0);
        marginLayoutParams.gravity = Gravity.CENTER_VERTICAL;
        tv_zan.setLayoutParams(marginLayoutParams);

        // 1. 设置 touch
        ZanOnTouch zanOnTouch = new ZanOnTouch();
        tv_zan.setOnTouchListener(zanOnTouch);
        tv_zan.setTag(R.id.touch_zan, zanOnTouch);


        // 2. 设置名字点击事件
        TextViewOnClick textViewOnClick = new TextViewOnClick();
        tv_zan.setTag(R.id.circle_onclik, textViewOnClick);

        // 3. 配置span
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        tv_zan.setTag(R.id.str, spannableStringBuilder);

        return tv_zan;
    }

    /**
     * 点赞请求回调
     */
    class ZanCall extends HCallback.HCacheCallback {
        /**
         * Row and entry to update, and the uid to add to the likers.
         */
        ViewHolder vh;
        CardBean.DataEntity.DiscussEntity discus;
        String uid;

        public ZanCall(ViewHolder vh, CardBean.DataEntity.DiscussEntity discus, String uid) {
            this.vh = vh;
            this.discus = discus;
            this.uid = uid;
        }

        /**
         * A failure only logs and shows a toast; the heart and count stay as they were.
         */
        @Override
        public void onError(CBase cBase, String s, Throwable throwable) throws Exception {
            Log.e(LOG, "点赞失败：" + s);
            ToastUtil.toastShort(context.getResources().getString(R.string.examineNetwork));
        }

        @Override
        public void onSuccess(CBase cBase, HResp hResp, String s) throws Exception {
            JSONObject obj = new JSONObject(s);
            int code = obj.getInt("code");
            // Code 0 applies the like locally: count plus one, uid added once to the likers, the
            // current user added to usr so the name resolves, then the like line and heart
            // redrawn.
            if (code == 0) {
                int linkeCount = discus.getRoot().getCount().getLikeCount();
                discus.getRoot().getCount().setLikeCount(linkeCount + 1);

                if (discus.getRoot().getLikeUsr() == null) {
                    discus.getRoot().setLikeUsr(new ArrayList<String>());
                }

                if (!discus.getRoot().getLikeUsr().contains(uid)) {
                    discus.getRoot().getLikeUsr().add(uid);
                }
                CardBean.Usr u = addUser();
                if (!usr.containsKey(uid)) usr.put(uid, u);
                // Redraws only the like line, not the whole row, using the entry's current
                // replies.
                addZanView(vh, discus.getRoot(), discus.getReplys());
                vh.imgLike.setImageResource(R.drawable.message_xinxing2);
                discus.getRoot().setIsLiked(true);
                // Reported after the local state changes, so the listener sees the new count.
                if (sendMsmCall != null) sendMsmCall.sendZan(discus, SendMsmCall.ACTION_ADD_ZAN);
            } else {
                ToastUtil.toastShort(context.getResources().getString(R.string.praiseError));
                Log.e(LOG, "点赞失败:" + obj.get("msg"));
            }
        }
    }

    /**
     * Handles the delete-reply answer; on code 0 it removes the reply with delectId from the entry
     * and redraws the replies. Non-zero codes change nothing, and onError shows a toast.
     */
    class DelectReplyCall extends HCallback.HCacheCallback {
        private ViewHolder vh;
        private CardBean.DataEntity.DiscussEntity discus;
        private String delectId;
        private CardBean.DataEntity.DiscussEntity.RootEntity root;
        private AlertDialog alerDialog;

        public DelectReplyCall(ViewHolder vh, CardBean.DataEntity.DiscussEntity discus, String delectId, CardBean.DataEntity.DiscussEntity.RootEntity root, AlertDialog alerDialog, CardBean.DataEntity.DiscussEntity.ReplysEntity entity) {
            this.vh = vh;
            this.discus = discus;
            this.delectId = delectId;
            this.root = root;
            this.alerDialog = alerDialog;
        }

        @Override
        public void onError(CBase cBase, String s, Throwable throwable) throws Exception {
            ToastUtil.toastShort(context.getResources().getString(R.string.delectReplyError));
        }

        @Override
        public void onSuccess(CBase cBase, HResp hResp, String s) throws Exception {
            JSONObject object = new JSONObject(s);
            Log.e(LOG, "" + s);

            int code = object.getInt("code");
            if (code == 0) {
                List<CardBean.DataEntity.DiscussEntity.ReplysEntity> listReply = discus.getReplys();
                for (int i = 0; i < listReply.size(); i++) {
                    CardBean.DataEntity.DiscussEntity.ReplysEntity entity = listReply.get(i);
                    if (entity.get_id().equals(delectId)) {

                        // The listener is told before the reply is removed from the list.
                        if (sendMsmCall != null) {
                            sendMsmCall.sendMsm(discus, usr, SendMsmCall.ACTION_DLEELCT_MSM, delectId);
                        }

                        listReply.remove(i);
                        // Redraws every reply so the following lines move up into the freed slot.
                        addReply(discus, vh, discus.getReplys(), root);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Handles the unlike answer; on code 0 it clears isLiked, lowers the count without going below
     * 0, removes the current user from the likers and redraws the like line. Failures are only
     * logged.
     */
    class CancelZanCall extends HCallback.HCacheCallback {
        private ViewHolder vh;
        private CardBean.DataEntity.DiscussEntity discus;
        private String uid;

        public CancelZanCall(ViewHolder vh, CardBean.DataEntity.DiscussEntity discus, String uid) {
            this.vh = vh;
            this.discus = discus;
            this.uid = uid;
        }

        @Override
        public void onError(CBase cBase, String s, Throwable throwable) throws Exception {
            Log.e(LOG, "取消赞失败：" + s);
        }

        @Override
        public void onSuccess(CBase cBase, HResp hResp, String s) throws Exception {
            JSONObject obj = new JSONObject(s);
            int code = obj.getInt("code");
            if (code == 0) {
                discus.getRoot().setIsLiked(false);
                int old = discus.getRoot().getCount().getLikeCount();

                int newCount = old - 1;
                // Keeps a count already at 0 from becoming -1.
                if (newCount < 0) newCount = 0;

                discus.getRoot().getCount().setLikeCount(newCount);
                List<String> listName = discus.getRoot().getLikeUsr();
                // Removes by value the id from Dysso.getUid(), not the uid kept in this callback.
                listName.remove(Dysso.getUid());


                vh.imgLike.setImageResource(R.drawable.rcp_img_like_up);
                if (sendMsmCall != null) {
                    sendMsmCall.sendZan(discus, SendMsmCall.ACTION_DELECT_ZAN);
                }
                addZanView(vh, discus.getRoot(), discus.getReplys());
            }
        }
    }

    /**
     * Likes or unlikes a post depending on isIsLiked, unless the post is still pending or failed,
     * in which case it only shows a toast. Either way it then closes the action popup in w if
     * there is one.
     */
    public class OnClickZan implements View.OnClickListener {
        public String courseId;
        public ViewHolder vh;
        public CardBean.DataEntity.DiscussEntity discus;

        public OnClickZan() {

        }

        public OnClickZan(String courseId, ViewHolder vh, CardBean.DataEntity.DiscussEntity discus) {
            this.courseId = courseId;
            this.vh = vh;
            this.discus = discus;
        }

        @Override
        public void onClick(View v) {
            // Ids starting with marker belong to local posts the server has not confirmed, which
            // cannot be liked.
            if (discus.getRoot().get_id().startsWith("marker")) {
                if (discus.getSendError()) {
                    ToastUtil.toastShort(context.getString(R.string.discussSendError));
                } else {
                    ToastUtil.toastShort("帖子正在发送");
                }
                if (w != null)
                    w.dismiss();
                return;
            }

            if (!discus.getRoot().isIsLiked()) {
                sendZan(courseId, "" + Dysso.getUid(),
                    Dysso.getToken(), vh, discus);
            } else {
                snedCancel(courseId, "" + Dysso.getUid(),
                    Dysso.getToken(), vh, discus);
            }

            if (w != null)
                w.dismiss();
        }
    }

    /**
     * Action popup last opened by OnClickPopup and closed by OnClickZan; one field shared by all
     * rows.
     */
    PopupWindow w;
    RelativeLayout raZan;
    /**
     * 为true时下次滚动回调立即按空闲状态加载可见项
     */
    public boolean isSwitch;

    /**
     * Opens the like/reply action popup beside the row's more button, wiring its like item to an
     * OnClickZan and its reply item to an OnClickSendMsm for the same post.
     */
    public class OnClickPopup implements View.OnClickListener {
        public String discussId;

        public ViewHolder vh;
        public OnClickSendMsm onclickSendMsm;
        public RelativeLayout r2;
        public CardBean.DataEntity.DiscussEntity discus;

        public OnClickPopup() {

        }

        public OnClickPopup(String discuss, ViewHolder vh, CardBean.DataEntity.DiscussEntity discus) {
            discussId = discuss;
            this.vh = vh;
            this.discus = discus;
        }

        @Override
        public void onClick(final View v) {
            View contentView = View.inflate(context, R.layout.item_popu, null);
            w = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            // 设置背景
            w.setBackgroundDrawable(new BitmapDrawable());
            //设置动画效果
            w.setAnimationStyle(R.style.PopupAnimation);//popWindow的消失和进入动画
            //触摸外部可以消失
            w.setOutsideTouchable(true);

            raZan = (RelativeLayout) contentView.findViewById(R.id.ra_1);
            r2 = (RelativeLayout) contentView.findViewById(R.id.ra_2);
            OnClickZan zc = new OnClickZan(discussId, vh, discus);
            raZan.setOnClickListener(zc);

            // Hides the keyboard when the popup goes away, using the more button's window token.
            w.setOnDismissListener(new PopupWindow.OnDismissListener() {

                @Override
                public void onDismiss() {
                    InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            });

            // 设置是否点赞 is item 红心
            if (discus.getRoot().isIsLiked()) {
                // Shows the filled heart in the popup and on the row when the post is already
                // liked; otherwise the popup keeps its layout's heart.
                ImageView img_xx = (ImageView) raZan.findViewById(R.id.xx);
                img_xx.setImageResource(R.drawable.message_xinxing2);
                vh.imgLike.setImageResource(R.drawable.message_xinxing2);
            }

            final ImageView img = (ImageView) r2.findViewById(R.id.img_sms);
            // Swaps the reply icon on press and release; returning false lets the click listener
            // still fire.
            r2.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        img.setImageResource(R.drawable.message_sms_2);
                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        img.setImageResource(R.drawable.message_sms);
                    }

                    return false;
                }
            });

            // The reply handler gets w so it can close this popup after opening the input; the
            // popup is then shown 141dp left and 40dp up from the button.
            onclickSendMsm = new OnClickSendMsm(discussId, vh, discus, r2, w);
            r2.setOnClickListener(onclickSendMsm);
            //设置弹出效果
            w.showAsDropDown(v, -ScreenUtil.dip2px(context, 141), -ScreenUtil.dip2px(
                context, 40));
        }
    }

    /**
     * Opens a bottom reply input for a post or, when replyEntity is set, for a reply to that
     * reply's author. It restores the saved draft, enables send only for non-empty text, and saves
     * unsent text as a draft when the input closes. Rows use one for the post and one per reply
     * line.
     */
    public class OnClickSendMsm implements View.OnClickListener {
        public Button bt;
        /**
         * Set only on the reply-line handlers made in getChildTextView; the post-level handler has
         * none.
         */
        public LongClickReply longClickReply;
        public EditText ed;
        private PopupWindow w;
        CardBean.DataEntity.DiscussEntity discus;
        ViewHolder vh;
        RelativeLayout r2;
        String discussId;
        private CardBean.DataEntity.DiscussEntity.RootEntity root;
        private CardBean.DataEntity.DiscussEntity.ReplysEntity replyEntity;

        public OnClickSendMsm(String discussId, ViewHolder vh, CardBean.DataEntity.DiscussEntity discus, RelativeLayout r2, PopupWindow w) {
            this.r2 = r2;
            this.vh = vh;
            this.discussId = discussId;
            this.discus = discus;
            this.w = w;
        }

        public OnClickSendMsm(CardBean.DataEntity.DiscussEntity.ReplysEntity entity, CardBean.DataEntity.DiscussEntity.RootEntity root, CardBean.DataEntity.DiscussEntity discus, ViewHolder vh) {
            this.replyEntity = entity;
            this.root = root;
            this.discus = discus;
            this.vh = vh;
        }

        public OnClickSendMsm() {

        }

        public void setReplyEntity(CardBean.DataEntity.DiscussEntity.ReplysEntity replyEntity) {
            this.replyEntity = replyEntity;
        }

        public void setRoot(CardBean.DataEntity.DiscussEntity.RootEntity root) {
            this.root = root;
        }

        public void setDiscus(CardBean.DataEntity.DiscussEntity discus) {
            this.discus = discus;
        }

        public void setVh(ViewHolder vh) {
            this.vh = vh;
        }

        @Override
        public void onClick(View v) {
            if (discus.getRoot().get_id().startsWith("marker")) {
                if (discus.getSendError()) {
                    ToastUtil.toastShort(context.getString(R.string.discussSendError));
                } else {
                    ToastUtil.toastShort(context.getString(R.string.discussInLoad));
                }
                if (this.w != null)
                    this.w.dismiss();
                return;
            }

            // Draft saved for this post; the post and all its reply lines share it because it is
            // keyed by root id.
            final String content = (replyTemp.get(discus.getRoot().get_id()));
            //创建item布局
            View contentView = View.inflate(activity, R.layout.item_input, null);
            // Full screen width; SOFT_INPUT_ADJUST_RESIZE lets the window resize so the input
            // stays above the keyboard.
            PopupWindow w = new PopupWindow(contentView, windowswidth, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            // 设置背景
            w.setBackgroundDrawable(new BitmapDrawable());
            //触摸外部可以消失
            w.setOutsideTouchable(true);

            w.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            ed = (EditText) contentView.findViewById(R.id.ed1);
            bt = (Button) contentView.findViewById(R.id.btn_send);
            ed.setHintTextColor(context.getResources().getColor(R.color.color_font_grey));

            // Replying to a reply puts that reply author's name in the hint.
            if (replyEntity != null) {
                String parentId = replyEntity.getOwnerId();
                String parentName = getName(parentId).trim();
                ed.setHint(context.getResources().getString(
                    R.string.reply)
                    + parentName + ":");
            } else {
                ed.setHint("");
            }


            // Send starts disabled without a draft, and MTextWatcher enables it once text is
            // typed; a restored draft gets the cursor at its end.
            if (content == null || content.equals("")) {
                bt.setEnabled(false);
            } else {
                ed.setText(content);
                ed.setSelection(ed.getText().toString().length());
                bt.setEnabled(true);
            }

            ed.setMovementMethod(ScrollingMovementMethod.getInstance());
            //设置弹出效果
            w.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
            InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            // toggleSoftInput brings up the keyboard for the new input.
            inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

            MTextWatcher mTextWatcher = new MTextWatcher(bt);
            ed.addTextChangedListener(mTextWatcher);
            OnLongClickEditText onLongClickEditText = new OnLongClickEditText(contentView);
            ed.setOnLongClickListener(onLongClickEditText);
            OnClickSend onClickSend = new OnClickSend(ed, replyEntity, discus, vh, w);
            bt.setOnClickListener(onClickSend);
            // Saves non-empty text as the draft on dismiss; OnClickSend empties the text first, so
            // a sent message is not stored back.
            w.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    if (!ed.getText().toString().equals("")) {
                        replyTemp.put(discus.getRoot().get_id(), ed.getText().toString());
                    }
                }
            });

            // 关闭弹出输入框之前的操作菜单
            if (this.w != null)
                this.w.dismiss();
        }
    }

    /**
     * Long press on a reply line opens the copy/delete popup; setData runs on every bind so it
     * acts on the reply the line now shows.
     */
    class LongClickReply implements View.OnLongClickListener {
        private String str;
        private CardBean.DataEntity.DiscussEntity.RootEntity root;
        private CardBean.DataEntity.DiscussEntity discus;
        private CardBean.DataEntity.DiscussEntity.ReplysEntity entity;
        private ViewHolder vh;

        public void setData(String str, CardBean.DataEntity.DiscussEntity.ReplysEntity entity, CardBean.DataEntity.DiscussEntity.RootEntity root, CardBean.DataEntity.DiscussEntity discus, ViewHolder vh) {
            this.str = str;
            this.entity = entity;
            this.root = root;
            this.discus = discus;
            this.vh = vh;
        }


        public LongClickReply() {
        }

        @Override
        public boolean onLongClick(View v) {
            CopyDelReportPopupWindow window = new CopyDelReportPopupWindow(context, v, com.aldeza.util.ScreenUtil.getScreenWidth(context), ViewGroup.LayoutParams.WRAP_CONTENT);
            // Own replies pass "11" and get a delete callback that runs OnClickDeleteReply with no
            // dialog; other replies pass empty strings.
            if (entity.getOwnerId().equals(Dysso.getUid())) {
                window.setData(str, "11", "");

                // 删除自己的回复
                OnClickDeleteReply onClickDeleteReply = new OnClickDeleteReply(entity.get_id(), entity, discus, vh, root, null);
                window.setDelReplyCall( new CopyDelReportPopupWindow.DelReplyCall() {
                    @Override
                    public void delReply() {
                        onClickDeleteReply.onClick(null);
                    }
                });
            } else {
                window.setData(str, "", "");
            }

            window.show(v);
            // Returning true consumes the long press, so the line's click handler does not also
            // open the reply input.
            return true;
        }
    }

    /**
     * Sends the typed reply: blanks the draft, builds the JSON body and passes it to H.doPostData
     * with a MsmCall that updates the row on success, then empties and closes the input.
     */
    class OnClickSend implements View.OnClickListener {
        private EditText ed;
        private CardBean.DataEntity.DiscussEntity.ReplysEntity replyEntity;

        private CardBean.DataEntity.DiscussEntity discus;
        private ViewHolder vh;
        private PopupWindow w;

        public OnClickSend(EditText ed, CardBean.DataEntity.DiscussEntity.ReplysEntity replyEntity, CardBean.DataEntity.DiscussEntity discus, ViewHolder vh, PopupWindow w) {
            this.ed = ed;
            this.replyEntity = replyEntity;
            this.discus = discus;
            this.vh = vh;
            this.w = w;
        }


        @Override
        public void onClick(View v) {
            // The draft is blanked before sending, so reopening the input for this post starts
            // empty.
            replyTemp.put(discus.getRoot().get_id(), "");

            String str = ed.getText().toString();
            String url = Config.createReply();
            String data = "";
            // A reply to a reply uses that reply's id as pid; otherwise pid is the post's root id.
            if (replyEntity == null) {
                data = MsmJsonData(str, discus, null);
            } else if (replyEntity != null)//在第二层回复
            {
                data = MsmJsonData(str, discus, replyEntity);
            }

            try {
                // If UnsupportedEncodingException is raised, the steps after the post call are
                // skipped and the input stays open with its text.
                H.doPostData(url, data, new MsmCall(vh, discus, str, replyEntity));

                // Must run before w.dismiss so the dismiss listener sees empty text and does not
                // store the sent message as a draft.
                ed.setText("");

                if (w != null)
                    w.dismiss();

                ed.clearFocus();

                Tools.hideSoftKeyboard(activity);
            } catch (UnsupportedEncodingException e) {
                Log.e(LOG, "留言失败");
                e.printStackTrace();
            }
        }
    }

    /**
     * Keeps the send button enabled only while there is text, and trims input to 150 characters.
     */
    class MTextWatcher implements TextWatcher {
        Button bt;

        public MTextWatcher(Button bt) {
            this.bt = bt;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (s.toString() != null && !s.toString().equals("")) {
                bt.setEnabled(true);
            } else {
                bt.setEnabled(false);
            }

            int count = s.length();
            // Deleting inside afterTextChanged triggers the watcher again with exactly 150
            // characters, which then leaves the text alone. Example: pasting 200 characters
            // removes the last 50.
            if (count > 150) {
                s.delete(150, s.length());
            }
        }
    }

    /**
     * Deletes one reply through delectReply and dismisses the dialog when one was given;
     * LongClickReply passes null.
     */
    class OnClickDeleteReply implements View.OnClickListener {
        String delectId;
        private CardBean.DataEntity.DiscussEntity.ReplysEntity replyEntity;

        CardBean.DataEntity.DiscussEntity.RootEntity root;
        private CardBean.DataEntity.DiscussEntity discus;
        private ViewHolder vh;
        private AlertDialog alerDialog;
        private CardBean.DataEntity.DiscussEntity.ReplysEntity entity;

        public OnClickDeleteReply(String delectId, CardBean.DataEntity.DiscussEntity.ReplysEntity entity, CardBean.DataEntity.DiscussEntity discus, ViewHolder vh, CardBean.DataEntity.DiscussEntity.RootEntity root, AlertDialog alertDialog) {
            this.delectId = delectId;
            this.replyEntity = entity;
            this.discus = discus;
            this.vh = vh;
            this.root = root;
            this.alerDialog = alertDialog;
            this.entity = entity;
        }

        @Override
        public void onClick(final View v) {

            delectReply(Dysso.getToken(), vh, root, delectId, discus, alerDialog, entity);

            if (alerDialog != null) alerDialog.dismiss();
        }
    }

    /**
     * Appends a further page: merges its users and scopes, appends its entries and refreshes if
     * there are any. Load-more on the activity is turned off in every case.
     */
    public void addData(CardBean entity) {
        List<CardBean.DataEntity.DiscussEntity> listData = entity.getData().getDiscuss();
        HashMap<String, CardBean.Usr> userH = entity.getData().getUsr();
        HashMap<String, Object> scopes = entity.getData().getScope();
        if (userH != null) {
            this.usr.putAll(userH);
        }

        if (scope != null && scopes != null) {
            scope.putAll(scopes);
        }

        if (listData != null && listData.size() > 0) {
            discuss.addAll(listData);
            notifyDataSetChanged();
        }
        activity.canLoadMore(false);
    }

    /**
     * Replaces the list with a refreshed page. An empty or missing page keeps the current entries
     * and only ends the refresh; otherwise entries are replaced while users and scopes are merged,
     * not replaced.
     */
    public void upDataAdapter(CardBean entity) {
        List<CardBean.DataEntity.DiscussEntity> listData = entity.getData().getDiscuss();
        if (listData == null || listData.size() == 0) {
            activity.setIsRefu(false);
            activity.hitePropress();
        } else {
            discuss.clear();
            discuss.addAll(listData);
            HashMap<String, CardBean.Usr> userH = entity.getData().getUsr();
            HashMap<String, Object> scopes = entity.getData().getScope();
            if (listData != null && listData.size() > 0) {
                if (userH != null && usr != null) {
                    usr.putAll(userH);
                }

                if (scope != null && scopes != null) {
                    scope.putAll(scopes);
                }
            }

            activity.setIsRefu(false);
            activity.hitePropress();
            notifyDataSetChanged();
        }
    }

    private String getInvitionId(CardBean.DataEntity.DiscussEntity discussEntity) {
        return discussEntity.getRoot().get_id();
    }

    /**
     * Receives like and reply changes made through this adapter; the ACTION_ values tell additions
     * from deletions.
     */
    public interface SendMsmCall {
        int ACTION_DELECT_ZAN = 1;
        int ACTION_ADD_ZAN = 2;
        int ACTION_DLEELCT_MSM = 3;
        int ACTION_ADD_MSM = 4;

        void sendZan(CardBean.DataEntity.DiscussEntity discus, int action);

        void sendMsm(CardBean.DataEntity.DiscussEntity discus, HashMap<String, CardBean.Usr> usr, int action, String id);
    }

    /**
     * Builds the reply body with content, ownerType 10, type 20 and pid set to the replied reply's
     * id or, for a direct reply, the post's root id. A JSONException leaves the remaining fields
     * out.
     */
    private String MsmJsonData(String content, CardBean.DataEntity.DiscussEntity discus, CardBean.DataEntity.DiscussEntity.ReplysEntity replyEntity) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("content", content);
            obj.put("ownerType", "10");
            obj.put("type", "20");
            if (replyEntity == null) {
                obj.put("pid", discus.getRoot().get_id());
            } else {
                obj.put("pid", replyEntity.get_id());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj.toString();
    }

    /**
     * Handles the create-reply answer. On code 0 it builds a local reply from the returned
     * data._id and the request values, appends it to the post, draws it, updates the cached page
     * and reports it.
     */
    class MsmCall extends HCallback.HCacheCallback {

        private ViewHolder vh;
        private CardBean.DataEntity.DiscussEntity discus;
        private String content;

        CardBean.DataEntity.DiscussEntity.ReplysEntity replyEntity;
        private long createTime;

        public MsmCall(ViewHolder vh, CardBean.DataEntity.DiscussEntity discus, String content, CardBean.DataEntity.DiscussEntity.ReplysEntity replyEntity) {
            // Time taken when the request is made, used as the reply's create and modify time.
            this.createTime = System.currentTimeMillis();
            this.vh = vh;
            this.discus = discus;
            this.content = content;
            this.replyEntity = replyEntity;
        }

        @Override
        public void onError(CBase cBase, String s, Throwable throwable) throws Exception {
            Log.e(LOG, "留言失败");
        }

        @Override
        public void onSuccess(CBase cBase, HResp hResp, String s) throws Exception {
            JSONObject obj = new JSONObject(s);
            int code = obj.getInt("code");
            l.E("留言返回数据：" + s);
            try {

                if (code == 0) {
                    List<CardBean.DataEntity.DiscussEntity.ReplysEntity> listEntity = discus.getReplys();
                    CardBean.DataEntity.DiscussEntity.ReplysEntity entity = new CardBean.DataEntity.DiscussEntity.ReplysEntity();
                    entity.setCreateTime(createTime);
                    entity.setLastModifyTime(createTime);

                    String uid = Dysso.getUid();
                    JSONObject dataObj = obj.getJSONObject("data");
                    // Only the new _id comes from the response; every other field is filled from
                    // the request.
                    entity.set_id(dataObj.getString("_id"));
                    entity.setOwnerId(uid);
                    entity.setOwnerType(discus.getRoot().getOwnerType());
                    entity.setPOwnerType("10");
                    if (replyEntity != null) {
                        entity.setPid(replyEntity.get_id());
                    } else {
                        entity.setPid(discus.getRoot().get_id());
                    }

                    // pOwnerId is the replied reply's author, or the post owner for a direct
                    // reply; addSingleReply uses it to choose the name format.
                    if (replyEntity == null) {
                        entity.setPOwnerId(discus.getRoot().getOwnerId());
                    } else {
                        entity.setPOwnerId(replyEntity.getOwnerId());
                    }

                    entity.setContent(content);
                    int ReplyCount = discus.getRoot().getCount().getReplyCount();
                    discus.getRoot().getCount().setReplyCount(ReplyCount + 1);
                    CardBean.Usr u = addUser();
                    if (!usr.containsKey(uid)) {
                        usr.put(uid, u);
                    }

                    if (listEntity == null && !listEntity.isEmpty()) {
                        discus.setReplys(listEntity);
                        listEntity.add(entity);
                        addReply(discus, vh, discus.getReplys(), discus.getRoot());
                    } else {
                        // The new reply's index is the old list size, set as the tag before adding
                        // so addSingleReply fills the child at that index.
                        vh.linear_add_message.setTag(listEntity.size());
                        listEntity.add(entity);
                        addSingleReply(discus, entity, discus.getRoot(), vh);
                    }

                    // 添加缓存
                    addCache(listEntity, discus);
                    // Additions pass an empty id; deletions pass the removed reply's id.
                    if (sendMsmCall != null) {
                        sendMsmCall.sendMsm(discus, usr, SendMsmCall.ACTION_ADD_MSM, "");
                    }
                } else {
                    Log.e(LOG, "留言失败 MsmCall:" + obj.getString("msg"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 改变本地缓存, 留言、回复
     *
     * @param listEntity
     * @param discus
     */
    private void addCache(List<CardBean.DataEntity.DiscussEntity.ReplysEntity> listEntity, CardBean.DataEntity.DiscussEntity discus) {

        // Rewrites the cached copy of this post's replies so a reload from cache shows the new
        // reply. Style 2 caches per course id, with the uid appended in my-circle mode, style 1
        // under cachedata; an empty cache is left as it is.
        SharedPreferences sharedPreferences = activity.getSharedPreferences("temp" + activity.style, Activity.MODE_PRIVATE);

        Gson gson = new Gson();

        CardBean entity = null;
        if (activity.style == 2) {
            String cache;

            if (activity.isMyCircle) {
                cache = sharedPreferences.getString(activity.getCourseId() + Dysso.getUid(), "");
            } else {
                cache = sharedPreferences.getString(activity.getCourseId(), "");
            }

            if (cache.equals("")) return;
            entity = gson.fromJson(cache, CardBean.class);

        } else if (activity.style == 1) {
            String cache = sharedPreferences.getString("cachedata", "");

            if (cache.equals("")) return;
            entity = gson.fromJson(cache, CardBean.class);
        }

        // Finds the cached post by root id, replaces its replies with listEntity and commits the
        // whole page back under the same key.
        for (int i = 0; i < entity.getData().getDiscuss().size(); i++) {
            CardBean.DataEntity.DiscussEntity bean = entity.getData().getDiscuss().get(i);
            if (bean.getRoot().get_id().equals(discus.getRoot().get_id())) {
                if (bean.getReplys() != null) {
                    bean.getReplys().clear();
                    bean.getReplys().addAll(listEntity);
                } else {
                    bean.setReplys(listEntity);
                }

                String json = gson.toJson(entity);
                if (activity.style == 2) {
                    if (activity.isMyCircle) {
                        SharedPreferences.Editor ed = sharedPreferences.edit();
                        ed.putString(activity.getCourseId() + Dysso.getUid(), json);
                        ed.commit();
                    } else {
                        SharedPreferences.Editor ed = sharedPreferences.edit();
                        ed.putString(activity.getCourseId(), json);
                        ed.commit();
                    }

                } else if (activity.style == 1) {
                    SharedPreferences.Editor ed = sharedPreferences.edit();
                    ed.putString("cachedata", json);
                    ed.commit();
                }
                break;
            }
        }
    }

    /**
     * Appends the newest page after skipping its first discuss.size() % 10 entries. Example: with
     * 23 entries held, the first 3 of the new page are dropped and the rest appended; with 20 held
     * none are dropped.
     */
    public void upDataLastData(CardBean entity) {
        int endCount = discuss.size() % 10;

        List<CardBean.DataEntity.DiscussEntity> newlist = entity.getData().getDiscuss();
        if (newlist == null || newlist.isEmpty()) {
            return;
        }
        for (int i = 0; i < endCount; i++) {
            newlist.remove(0);
        }

        if (newlist.isEmpty()) return;

        discuss.addAll(newlist);
        HashMap<String, CardBean.Usr> u = entity.getData().getUsr();
        HashMap<String, Object> scopes = entity.getData().getScope();
        this.usr.putAll(u);
        scope.putAll(scopes);
        notifyDataSetChanged();
    }

    /**
     * Highlights a pressed name in a like or reply line. On down it finds the ClickableSpan under
     * the finger, lets it record its range and adds a background span; on up or cancel it removes
     * the highlight. Touches on a name are consumed, others return false.
     */
    class ZanOnTouch implements View.OnTouchListener {
        private SpannableStringBuilder style;
        private TextView tv_zan;

        public ZanOnTouch(TextView tv_zan, SpannableStringBuilder style) {
            this.style = style;
            this.tv_zan = tv_zan;
        }

        public void setData(TextView tv_zan, SpannableStringBuilder style) {
            this.style = style;
            this.tv_zan = tv_zan;
        }

        public ZanOnTouch() {
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Moves and other actions besides down and up are not handled; cancel also clears any
            // highlight left from the down.
            if (event.getAction() != MotionEvent.ACTION_UP && event.getAction() != MotionEvent.ACTION_DOWN) {
                if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    // 取消时清除名字高亮
                    BackgroundColorSpan[] backgroundColorSpans = style.getSpans(0, style.length(), BackgroundColorSpan.class);
                    for (BackgroundColorSpan back : backgroundColorSpans) {
                        style.removeSpan(back);
                    }
                    tv_zan.setText(style);
                }
                return false;
            }

            try {
                int action = event.getAction();
                int x = (int) event.getX();
                int y = (int) event.getY();
                Layout layout = tv_zan.getLayout();
                // No layout yet means the text has not been measured, so no offset can be found.
                if (layout == null) {
                    return false;
                }
                // Maps the touch point to a character offset and finds name spans covering it.
                int line = layout.getLineForVertical(y);
                int off = layout.getOffsetForHorizontal(line, x);
                ClickableSpan[] link = style.getSpans(off, off, ClickableSpan.class);
                if (link.length != 0) {
                    // Tag 1 makes TextViewOnClick do nothing; all highlights are then removed and
                    // the text set again.
                    if (action == MotionEvent.ACTION_UP) {
                        tv_zan.setTag(1);
                        link[0].onClick(tv_zan);
                        BackgroundColorSpan[] backgroundColorSpans = style.getSpans(0, style.length(), BackgroundColorSpan.class);
                        for (BackgroundColorSpan back : backgroundColorSpans) {
                            style.removeSpan(back);
                        }
                        tv_zan.setText(style);
                    } else if (action == MotionEvent.ACTION_DOWN) {
                        // 按下时高亮被点击的名字
                        tv_zan.setTag(0);
                        // Tag 0 makes the span copy its start and end into the adapter fields that
                        // the background span below uses, so this call has to come first.
                        link[0].onClick(tv_zan);
                        Selection.setSelection(style, style.getSpanStart(link[0]), style.getSpanEnd(link[0]));
                        BackgroundColorSpan backgroundColorSpan = new BackgroundColorSpan(activity.getResources().getColor(R.color.message_false));
                        style.setSpan(backgroundColorSpan, CircleAdapter.this.start, CircleAdapter.this.end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                        tv_zan.setText(style);
                    }
                    return true;
                }
                // A touch off any name clears the selection.
                Selection.removeSelection(style);
            } catch (Exception e) {
            }
            return false;
        }
    }

    /**
     * Name span that stores its range and, on a press, publishes that range to the adapter for
     * highlighting; it draws without underline.
     */
    class TextViewOnClick extends ClickableSpan {
        String str;
        private int start;
        private int end;

        public TextViewOnClick() {
        }

        public TextViewOnClick(String str, int start, int end) {
            this.str = str;
            this.start = start;
            this.end = end;
        }

        @Override
        public void onClick(View widget) {
            if (widget.getTag() != null) {
                int index = (int) widget.getTag();
                // Tag 1 (release) does nothing; tag 0 (press) records the range.
                if (index == 1) {

                } else if (index == 0) {
                    CircleAdapter.this.start = start;
                    CircleAdapter.this.end = end;
                }
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setUnderlineText(false);
        }
    }

    /**
     * Loads avatars and grid images for the visible rows once the list is idle, and shows a
     * one-time title hint after a long fling back up.
     */
    public class OnScrollListen implements Pull2RefreshListView.MOnScrollListener {


        @Override
        public void onScroll(AbsListView absListView, int pFirstVisibleItem, int pVisibleItemCount, int pTotalItemCount) {
            CircleAdapter.this.pFirstVisibleItem = pFirstVisibleItem;
            CircleAdapter.this.pVisibleItemCount = pVisibleItemCount;
            CircleAdapter.this.pTotalItemCount = pTotalItemCount;
            // At the first item, at the last item, or when isSwitch is set, the idle load runs at
            // once instead of waiting for an idle state; isSwitch is cleared after one use.
            if (pFirstVisibleItem == 0/*第一个item*/ || pFirstVisibleItem + pVisibleItemCount == pTotalItemCount/*最后一个item*/ || isSwitch) {
                onScrollStateChanged(absListView, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
                isSwitch = false;
            }

            // 快速回滚超过15项时在标题提示双击回到顶部，只提示一次
            if (state != AbsListView.OnScrollListener.SCROLL_STATE_FLING && is_Scroll_state) {
                // Outside a fling, once the hint has been shown, the normal title returns on the
                // next scroll.
                if (is_title_edit) {
                    is_title_edit = false;
                    activity.setTitleText();
                }
            } else if (fling_scroll_first_item - pFirstVisibleItem > 15 && !is_Scroll_state) {
                // More than 15 items scrolled back since the fling began and the hint not yet
                // shown: show it, persist the flag and stop showing it. Example: a fling from item
                // 40 to item 20 moves back 20, which is more than 15.
                is_title_edit = true;
                activity.getTv_title().setText(context.getResources().getString(R.string.twoclicktitle));
                SharedPreferences shape = activity.getSharedPreferences(SCROLL_STATE, Activity.MODE_PRIVATE);
                shape.edit().putBoolean(SCROLL_STATE, true).commit();
                is_Scroll_state = true;
            }
        }

        /**
         * Idle applies stored avatar and grid URLs to rows whose position is in the visible range,
         * once per row until resetMarkeer or new URLs clear the flags. Fling and touch states only
         * update state.
         */
        @Override
        public void onScrollStateChanged(AbsListView absListView, int pScrollState) {

            if (pScrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                // start drops the header rows and is clamped at 0; end is first plus visible
                // count, clamped to the last data index. Example: 1 header, first 3, 5 visible and
                // 21 total give positions 2 to 8.
                int start = pFirstVisibleItem - (listView.getHeaderViewsCount());
                if (start < 0) {
                    start = 0;
                }
                int end = pFirstVisibleItem + pVisibleItemCount;
                int total = pTotalItemCount - listView.getHeaderViewsCount();
                if (end >= total) {
                    end = total - 1;
                }
                // Every inflated row is checked for each position, since a position belongs to
                // whichever recycled row holds it.
                for (; start <= end; start++) {//
                    for (int i = 0; i < itemVieList.size(); i++) {

                        View view = itemVieList.get(i);
                        ViewHolder vh = (ViewHolder) view.getTag();

                        if (vh.position == start) {
                            List<String> listUrl = vh.listUrl;

                            if (!vh.isSetPhotoImg) {
                                vh.img_photo.setUrl(vh.photoUrl);

                                l.E("photo:" + vh.photoUrl);
                                vh.isSetPhotoImg = true;
                            }

                            if (listUrl != null && !listUrl.isEmpty()) {
                                // Rows with images already applied are skipped; rows without
                                // images never set isSetImg.
                                if (vh.isSetImg) continue;
                                if (listUrl != null && !listUrl.isEmpty()) {
                                    l.E(listUrl.toString());
                                    vh.gridImg.setData(context, listUrl, windowswidth - ScreenUtil.dip2px(context, 80));
                                }
                                vh.isSetImg = true;
                            }
                        }
                    }
                }

                state = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
            } else if (pScrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
                // Records the start position only on entering the fling state, not on repeated
                // fling callbacks.
                if (state != AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
                    state = AbsListView.OnScrollListener.SCROLL_STATE_FLING;
                    fling_scroll_first_item = pFirstVisibleItem;
                }
            } else if (pScrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                state = AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL;
            }
        }
    }

    /**
     * 取消赞
     */
    private void snedCancel(String courseId, String uid, String token, ViewHolder vh, CardBean.DataEntity.DiscussEntity discus) {
        // Unlike goes out as a url built from the token, owner type and post id; CancelZanCall
        // updates the row.
        String url = Config.getCancleLike(token, discus.getRoot().getOwnerType(), discus.getRoot().get_id());
        H.doGet(url, new CancelZanCall(vh, discus, uid));
    }

    // 点赞
    private synchronized void sendZan(String courseId, String uid, String token, ViewHolder vh, CardBean.DataEntity.DiscussEntity discus) {
        // A like uses the same Config.createReply() url as replies, with type 30 instead of 20,
        // pid set to the post id and the post owner's id and type; ZanCall updates the row.
        // synchronized serializes sendZan calls on this adapter.
        String url = Config.createReply();

        JSONObject object = new JSONObject();
        try {
            object.put("ownerType", "10");
            object.put("pid", courseId);
            object.put("pOwnerId", discus.getRoot().getOwnerId());
            object.put("pOwnerType", discus.getRoot().getOwnerType());
            object.put("type", "30");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            H.doPostData(url, object.toString(), new ZanCall(vh, discus, uid));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }


    /**
     * Inserts the text of the clipboard's first item at the EditText's cursor and closes the paste
     * popup; a null clip or an item without text inserts nothing.
     */
    class OnClickPasteText implements View.OnClickListener {
        PopupWindow alertDialog;
        private EditText ed;

        public OnClickPasteText(EditText ed, PopupWindow alertDialog) {
            this.ed = ed;
            this.alertDialog = alertDialog;
        }

        @Override
        public void onClick(View v) {
            ClipData data = clipboard.getPrimaryClip();
            if (data != null) {
                ClipData.Item item = data.getItemAt(0);
                if (item.getText() != null) {
                    int start = ed.getSelectionStart();
                    Editable textEd = ed.getEditableText();
                    textEd.insert(start, item.getText());
                }
            }

            if (alertDialog != null)
                alertDialog.dismiss();
        }
    }

    /**
     * Shows a paste button popup for the reply input on long press.
     */
    class OnLongClickEditText implements View.OnLongClickListener {
        private View contentView;

        public OnLongClickEditText(View contentView) {
            this.contentView = contentView;
        }

        @Override
        public boolean onLongClick(View v) {
            View c = View.inflate(activity, R.layout.item_popu_paste, null);
            final PopupWindow ww = new PopupWindow(c, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            // 设置背景
            ww.setBackgroundDrawable(new BitmapDrawable());
            //触摸外部可以消失
            ww.setOutsideTouchable(true);

            Log.e(LOG, "" + windowheight);

            // The y offset is the screen height less the input popup's height and the activity's
            // keyboardHeight.
            ww.showAsDropDown(v, 20, windowheight - contentView.getHeight() - activity.keyboardHeight);
            Button bt = (Button) c.findViewById(R.id.bt_paste);

            bt.setOnClickListener(new OnClickPasteText((EditText) v, ww));
            // Returning false lets the EditText's own long-press handling run as well.
            return false;
        }
    }


    /**
     * Retry bar: reopens DiscussSendActivity with the failed post's photos and content, then drops
     * the failed entry from the list and from RCPApp.messageTempSave.
     */
    class OnClickMessageError implements View.OnClickListener {
        DiscussSendActivity.UserEntity userEntity;
        int position;

        @Override
        public void onClick(View v) {
            if (userEntity != null) {
                Intent intent = DiscussSendActivity.getJumpIntent(context, userEntity.photos, userEntity.content, activity.getGroup());
                // Removes by the index stored at bind time, so the list must not have shifted
                // since.
                discuss.remove(position);
                context.startActivity(intent);
                notifyDataSetChanged();
                if (RCPApp.messageTempSave != null) {
                    RCPApp.messageTempSave.remove(userEntity.marker);
                }
            }

        }
    }

    /**
     * Per-row views, listener objects and load flags, kept as the row's tag.
     */
    public class ViewHolder {
        public TextView tvDel;
        public ImageView imgLike;
        public ImageView imgMsg;
        public OnLongClickCopyReportListener onLongContent;
        GradOnLongItemClick gradOnLongItemClick;
        public TextView tv_time;
        public ImageView img_xx;
        public CGridGalleryView gridImg;

        /**
         * Real image URLs of the post last bound, applied by the scroll loader.
         */
        public List<String> listUrl;

        public org.cny.awf.view.ImageView img_photo;
        public View load_data;

        /**
         * True once listUrl has been given to gridImg; cleared on rebind with new URLs and by
         * resetMarkeer.
         */
        public boolean isSetImg;
        public TextView tv_name;
        public RelativeLayout linear_zan;
        public LinearLayout layout_add_message;
        public OnClickCourseName onClickCourseName;
        public View imgMsgIcon;
        public CTextView tv_content;
        public LinearLayout linear_add_message;
        OnClickZan clickZan;
        public View link;
        /**
         * Starts empty so the first bind always counts as a change in setPhotoImage.
         */
        public String photoUrl = "";
        public DelRootPost delRootPost;
        /**
         * Data index of the entry last bound, matched against visible positions by the scroll
         * loader.
         */
        public int position;
        public TextView tv_course_name;
        /**
         * True once photoUrl has been given to img_photo.
         */
        public boolean isSetPhotoImg;
        public RelativeLayout root_view;
        public LinearLayout rela_message;
        public OnClickPopup onClickPopup;
        public View not_data;
        OnClickSendMsm clickSendMsm;
        public LinearLayout linear_zan_name;
        public View link_botton;
        public ImageView btn_message;
        LinearLayout layout_sendError;
        OnClickMessageError onClickMessageError;
    }

    /**
     * Opens course detail for the post's first scope, using its title and ownerId from the scope
     * map.
     */
    class OnClickCourseName implements View.OnClickListener {

        private CardBean.DataEntity.DiscussEntity discus;

        public void setDiscus(CardBean.DataEntity.DiscussEntity discus) {
            this.discus = discus;
        }

        @Override
        public void onClick(View v) {
            // Only the first scope is opened, even when the label lists several.
            String key = discus.getScopes().get(0);
            LinkedTreeMap<String, Object> hash = (LinkedTreeMap<String, Object>) scope.get(key);
            String tile = (String) hash.get("title");
            String courseIds = (String) hash.get("ownerId");
            String s = (String) hash.get("ownerType");

            activity.startActivity(NewlyCourseDetailActivity.getIntent(context, tile, courseIds));
        }
    }

    /**
     * Deletes a whole post after a confirm dialog whose left button confirms. On code 0 the entry
     * with disId is removed; known error codes get specific toasts.
     */
    class DelRootPost implements View.OnClickListener {

        String disId;

        @Override
        public void onClick(View v) {
            final String url = Config.delDiscuss(Dysso.getToken(), disId, "10");
            new CommonDialog.TwoButtonBuilder(context)
                .setLeftButtonText("确认")
                .setRightButtonText("取消")
                .setLeftClickListener(new OnDialogButtonClickListener() {
                    @Override
                    public void onDialogButtonClick(View view) {
                        H.doGet(url, new HCallback.HCacheCallback() {
                            @Override
                            public void onError(CBase cBase, String s, Throwable throwable) throws Exception {
                                ToastUtil.toastShort("删除帖子失败");
                            }

                            @Override
                            public void onSuccess(CBase cBase, HResp hResp, String s) throws Exception {
                                // An empty body counts as failure.
                                if (TextUtils.isEmpty(s)) {
                                    ToastUtil.toastShort("删除帖子失败");
                                } else {
                                    try {
                                        int code = new JSONObject(s).getInt("code");
                                        if (code == 0) {
                                            ToastUtil.toastShort("删除帖子成功");
                                            for (int i = 0; i < discuss.size(); i++) {
                                                if (discuss.get(i).getRoot().get_id().equals(disId)) {
                                                    discuss.remove(i);
                                                    notifyDataSetChanged();
                                                    break;
                                                }
                                            }
                                        } else if (code == 1) {
                                            ToastUtil.toastShort("服务器操作数据库错误");
                                        } else if (code == 3007) {
                                            ToastUtil.toastShort("参数错误");
                                        } else if (code == 3013) {
                                            ToastUtil.toastShort("ownerType错误");
                                        } else if (code == 3004) {
                                            ToastUtil.toastShort("ownerId/token/uid 错误");
                                        } else {
                                            ToastUtil.toastShort("删除帖子失败");
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        ToastUtil.toastShort("删除帖子失败");
                                    }
                                }
                            }
                        });
                    }
                })
                .setRightClickListener(new OnDialogButtonClickListener() {
                    @Override
                    public void onDialogButtonClick(View view) {
                    }
                })
                .setTitle("确定删除吗？")
                .build().show();
        }
    }

    /**
     * Builds a Usr from Dysso's uid, user name and avatar, with an empty avatar when there is no
     * user info; callers add it to usr so new likes and replies show a name.
     */
    @NonNull
    public static CardBean.Usr addUser() {
        CardBean.Usr usr = new CardBean.Usr();
        usr.attrs = new CardBean.Usr.Attrs();
        usr.attrs.basic = new CardBean.Usr.Basic();
        usr.id = Dysso.getUid();
        usr.attrs.basic.nickName = Dysso.getUserName();
        usr.attrs.basic.avatar = (Dysso.getUserInfo() == null ? "" : Dysso.getUserInfo().getHeadurl());
        return usr;
    }

    public void setSendMsmCall(SendMsmCall sendMsmCall) {
        this.sendMsmCall = sendMsmCall;
    }


    /**
     * Resolves a display name through Tools.getName and the usr map.
     */
    public String getName(String uid) {
        return Tools.getName(uid, usr);
    }

    public String getPhotoUrl(String uid) {
        return Tools.getPhotoUrl(uid, usr);
    }


    public String parseTime(long time) {
        return formatPostTime(context, time);
    }



    /**
     * 格式化
     *
     * @param context
     * @param time
     * @return
     */
    public static String formatPostTime(Context context, long time) {
        // Formats a post time relative to now: within a minute or in the future 刚刚, under an hour
        // N分前, same calendar day N小时前 by hour difference, same month N天前 by date difference, else
        // year-month-day.
        long currTime = System.currentTimeMillis();

        Calendar currentCalendar = Calendar.getInstance();
        @SuppressWarnings("unused")
        final int currSec = currentCalendar.get(Calendar.SECOND);
        @SuppressWarnings("unused")
        final int currMin = currentCalendar.get(Calendar.MINUTE);
        final int currHour = currentCalendar.get(Calendar.HOUR_OF_DAY);
        final int currDate = currentCalendar.get(Calendar.DATE);
        final int currMonth = currentCalendar.get(Calendar.MONTH) + 1;
        final int currYear = currentCalendar.get(Calendar.YEAR);

        Date date = new Date(time);
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        @SuppressWarnings("unused")
        final int sec = c.get(Calendar.SECOND);
        @SuppressWarnings("unused")
        final int min = c.get(Calendar.MINUTE);
        final int hour = c.get(Calendar.HOUR_OF_DAY);
        final int date_ = c.get(Calendar.DATE);
        final int month = c.get(Calendar.MONTH) + 1;
        final int year = c.get(Calendar.YEAR);

        String s = "";
        long timePoor = currTime - time;
        // Times ahead of the device clock count as just now.
        if (timePoor < 0) {
            s = "刚刚";
        } else {
            int sPoor = (int) (timePoor / 1000);
            if (sPoor <= 60) {
                s = "刚刚";
            } else {

                // Example: 135 seconds gives mi 2, so 2分前.
                int mi = sPoor / 60;
                if (mi < 60) {
                    s = mi + "分前";
                } else {
                    if (year == currYear && month == currMonth) {
                        if (currDate == date_) {
                            // Hours differ by clock hour, not elapsed time: 13:30 to 14:40 is 70
                            // minutes and shows 1小时前; 11:50 to 14:05 shows 3小时前.
                            final int h = currHour - hour;
                            s = h + "小时前";
                        } else {
                            // Days differ by calendar date within the month: posted on the 3rd and
                            // viewed on the 5th shows 2天前.
                            final int d = currDate - date_;
                            s = d + "天前";
                        }
                    } else {
                        // Other months show year, month and day joined by dashes, with month and
                        // day not zero-padded.
                        s = year + "-" + month + "-" + date_;
                    }
                }
            }
        }

        return s;
    }

    /**
     * Makes long-pressing any grid image act like long-pressing the post text, through the same
     * copy/report listener.
     */
    public static class GradOnLongItemClick implements GridGalleryView.OnItemLongClickListener {

        private OnLongClickCopyReportListener onLongClickCopyReportListener;
        private View view;

        public void setData(OnLongClickCopyReportListener onLongClickCopyReportListener, View view) {
            this.onLongClickCopyReportListener = onLongClickCopyReportListener;
            this.view = view;
        }

        @Override
        public void itemLongClick(ImageView imageView, int i) {
            onLongClickCopyReportListener.onLongClick(view);
        }
    }

}
