/*
 * Binds a page of discussion posts from a CardBean to list rows, each showing the text with
 * emoticons, its age, like and comment counts, and up to three images, plus the author header when
 * opened from search. Images load lazily: getView shows placeholder images and records each row's
 * state in its ViewHolder, and the idle scroll pass looks up the row views it has seen by bound
 * position and sets the real avatar and image URLs. A like tap flips the icon and count at once
 * and then sends a create or cancel request. ZanCall and CancelZanCall then update the post model,
 * and the row too if it still shows that post. The post list, user map and server time are shared
 * by all rows and grow through addData.
 */
package com.dy.rcp.view.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dy.pull2refresh.view.Pull2RefreshListView;
import com.dy.rcp.BaseApp;
import com.dy.rcp.activity.DiscussCommentDetailActivity;
import com.dy.rcp.activity.MyInvitationActivity;
import com.dy.rcp.bean.CardBean;
import com.dy.rcp.cofig.Config;
import com.dy.rcp.util.LogUtil;
import com.dy.rcp.util.ScreenUtil;
import com.dy.rcp.util.ToastUtil;
import com.dy.rcp.util.Tools;
import com.dy.rcpsdk.R;
import com.dy.sdk.view.CGridGalleryView;
import com.dy.sdk.view.emoticon.EmoticonPickerUtil;
import com.dy.sso.bean.SSOHTTP;
import com.dy.sso.util.Dysso;
import com.dy.sso.view.SSOListener;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HCallback;
import org.cny.awf.net.http.HResp;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the Pull2RefreshListView's scroll listener, so the scroll callbacks below
 * drive image loading for the rows this adapter creates.
 */
public class DiscussInvationSendAdapter extends BaseAdapter implements Pull2RefreshListView.MOnScrollListener {
    /**
     * The same list object the bean returned; addData appends to it, and getCount and getView read
     * it by position.
     */
    private List<CardBean.DataEntity.DiscussEntity> discuss;
    /**
     * User id to user map, used for names and avatars, passed to the detail screen, and added to
     * by ZanCall when a like succeeds.
     */
    private HashMap<String, CardBean.Usr> usr;
    private Context context;
    /**
     * Server time of the latest page; parseTimeM measures post age against it instead of the
     * device clock.
     */
    private long serviceTime;
    private HashMap<String, Object> scope;
    /**
     * Built by setDefaultUlr: entry i holds i + 1 copies of the default image URL, used as grid
     * placeholders.
     */
    private ArrayList<List<String>> listDefault;
    private boolean iscircle;
    private Pull2RefreshListView listView;
    /**
     * The last positions reported by onScroll, kept because onScrollStateChanged receives no
     * positions of its own.
     */
    private int pFirstVisibleItem;
    private int pVisibleItemCount;
    private int pTotalItemCount;
    /**
     * Every row view getView has inflated; it grows only when a new view is inflated, and the idle
     * pass scans it to find rows by bound position.
     */
    private List<View> itemVieList = new ArrayList<>();
    private LogUtil logger;
    private boolean isSeachActivity;
    private Gson gson;
    private List<String> list1 = new ArrayList<>();
    private List<String> list2 = new ArrayList<>();
    private List<String> list3 = new ArrayList<>();
    /**
     * Stays empty; setGridImage passes it to clear the grid for posts without images.
     */
    private List<String> listIsemtype = new ArrayList<>();
    private Drawable isLikefalse;
    private Drawable isLikeTrue;
    private int faceHeight;
    private CardBean bean;
    private static SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
    private MyInvitationActivity activity;


    /**
     * Same as the full constructor with isSeachActivity false, so the author header row stays
     * hidden.
     */
    public DiscussInvationSendAdapter(boolean iscircle, Pull2RefreshListView listView, Context context, CardBean bean) {
        this(iscircle, listView, context, bean, false);
    }


    /**
     * bean.getData() must be non-null. The list and maps are kept by reference, and placeholders
     * are built before any getView call can need them.
     */
    public DiscussInvationSendAdapter(boolean iscircle, Pull2RefreshListView listView, Context context, CardBean bean, boolean isSeachActivity) {
        this.iscircle = iscircle;
        this.listView = listView;
        this.context = context;
        this.bean = bean;
        this.serviceTime = bean.getData().getServerTime();
        this.discuss = bean.getData().getDiscuss();
        this.usr = bean.getData().getUsr();
        this.scope = bean.getData().getScope();
        this.listView.setOnMScrollListener(this);
        setDefaultUlr();
        logger = new LogUtil("DiscussInvationSendAdapter");
        this.isSeachActivity = isSeachActivity;
        gson = new Gson();
        isLikefalse = context.getResources().getDrawable(R.drawable.img_like_false);
        isLikeTrue = context.getResources().getDrawable(R.drawable.is_like_true);
        // faceHeight is the bound height of one CJK glyph at text size 16, scaled by 1.2; a
        // 15-pixel bound gives (int) 18.0 = 18.
        Paint paint = new Paint();
        paint.setTextSize(16f);
        Rect rect = new Rect();
        paint.getTextBounds("子", 0, 1, rect);
        faceHeight = (int) (rect.height() * 1.2);
    }

    /**
     * Besides recording positions, it runs the idle pass directly whenever the top row or the last
     * row is in view, without waiting for a scroll-state change.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
        this.pFirstVisibleItem = firstVisibleItem;
        this.pVisibleItemCount = visibleItemCount;
        this.pTotalItemCount = totalItemCount;
        if (firstVisibleItem == 0 || (firstVisibleItem + visibleItemCount) == totalItemCount) {
            onScrollStateChanged(view, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        }
    }

    /**
     * Only the idle state does work: it loads the avatar and the real images for rows whose bound
     * position falls in the computed range.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            // Converts list positions to data indexes by removing header views. Example: 1 header,
            // first visible 3, 5 visible, 21 total gives start 2, end 8, count 20, so indexes 2 to
            // 8 inclusive are visited.
            int start = pFirstVisibleItem - listView.getHeaderViewsCount();
            if (start < 0) {
                start = 0;
            }
            int end = pFirstVisibleItem + pVisibleItemCount;
            int count = pTotalItemCount - listView.getHeaderViewsCount();
            if (end >= count) {
                end = count - 1;
            }
            logger.E("start:" + start);
            logger.E("end:" + end);
            // For each index, every created row view is checked, so the cost is the range size
            // times the number of inflated rows.
            for (int i = start; i <= end; i++) {
                for (int j = 0; j < itemVieList.size(); j++) {
                    View view_ = itemVieList.get(j);
                    ViewHolder vh = (ViewHolder) view_.getTag();
                    if (vh.position == i) {
                        List<String> listUrl = vh.listUrl;
                        // The avatar is set once per binding; setPhotoImage clears isSetPhotoImg
                        // when a row is rebound to a different avatar URL.
                        if (!vh.isSetPhotoImg) {
                            vh.img_photo.setUrl(vh.photoUrl);
                            vh.isSetPhotoImg = true;
                        }
                        if (listUrl != null && !listUrl.isEmpty()) {
                            if (!vh.isSetImg) {
                                if (listUrl != null && !listUrl.isEmpty()) {
                                    logger.E(listUrl.toString());
                                    // Keeps at most the first three URLs, matching the placeholder
                                    // counts setGridImage chose; the grid width is the screen
                                    // width minus 30dp.
                                    List<String> newList = new ArrayList<String>();
                                    for (int k = 0; k < listUrl.size(); k++) {
                                        if (k == 3)
                                            break;
                                        newList.add(listUrl.get(k));
                                    }
                                    vh.img_grid.setData(context, newList, ScreenUtil.getScreenWidth(context) - ScreenUtil.dip2px(context, 30));
                                    vh.isSetImg = true;
                                }
                            }
                        }
                    }
                }

            }


        }
    }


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
        // Ids are the positions themselves, so they change when posts are added ahead of a row.
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        // Only a fresh view gets its listeners and filter. Later bindings reuse the same listener
        // objects and just repoint their fields.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_invation_send, null);
            vh = new ViewHolder();
            vh.layout_message = (RelativeLayout) convertView.findViewById(R.id.layout_message);
            vh.rootView = (LinearLayout) convertView.findViewById(R.id.rootView);
            vh.layout_zan = (RelativeLayout) convertView.findViewById(R.id.layout_zan);
            vh.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
            vh.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            vh.tv_zan = (TextView) convertView.findViewById(R.id.tv_zan);
            vh.tv_message = (TextView) convertView.findViewById(R.id.tv_message);
            vh.img_grid = (CGridGalleryView) convertView.findViewById(R.id.img_grid);
            vh.img_zan = (ImageView) convertView.findViewById(R.id.img_zan);
            vh.img_message = (ImageView) convertView.findViewById(R.id.img_message);
            vh.img_photo = (org.cny.awf.view.ImageView) convertView.findViewById(R.id.img_photo);
            vh.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            vh.layout_head = (LinearLayout) convertView.findViewById(R.id.layout_head);
            vh.onClickJumpDetail = new OnClickJumpDetail();
            vh.rootView.setOnClickListener(vh.onClickJumpDetail);
            vh.tv_content.setOnClickListener(vh.onClickJumpDetail);
            // TextView.setText runs the view's input filters, so each setText on tv_content passes
            // through getEmoticonFilter.
            vh.tv_content.setFilters(new InputFilter[]{getEmoticonFilter()});
            vh.tv_name.setOnClickListener(vh.onClickJumpDetail);
            //设置请求是的地址
            vh.img_grid.setHandleUrl(BaseApp.urlListener);
            // The img_zan tag records which like icon is shown, so the drawable is replaced only
            // when the state changes; it starts as false.
            vh.img_zan.setTag(false);
            vh.img_grid.setTag("");
            // Starts empty so that the first setPhotoImage call with a real or default URL counts
            // as a change.
            vh.photoUrl = "";
            vh.onClickZan = new OnClickZan();
            vh.img_zan.setOnClickListener(vh.onClickZan);
            convertView.setTag(vh);
            // INVISIBLE rather than GONE, so the like and comment areas keep their space in the
            // layout.
            if (iscircle) {
                vh.layout_zan.setVisibility(View.INVISIBLE);
                vh.layout_message.setVisibility(View.INVISIBLE);
            }
            // Registered so the idle pass can find this row by its ViewHolder.position.
            itemVieList.add(convertView);
            if (isSeachActivity)
                vh.layout_head.setVisibility(View.VISIBLE);
            else
                vh.layout_head.setVisibility(View.GONE);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        CardBean.DataEntity.DiscussEntity entity = discuss.get(position);
        String content = entity.getRoot().getContent();
        // Null or empty text hides the content view; otherwise it is shown again, since a reused
        // view may have been hidden.
        if (content == null || content.equals("")) {
            vh.tv_content.setVisibility(View.GONE);
        } else {
            vh.tv_content.setVisibility(View.VISIBLE);
            vh.tv_content.setText(content);
        }
        vh.tv_time.setText(parseTimeM(entity.getRoot().getLastModifyTime()));
        vh.tv_zan.setText(entity.getRoot().getCount().getLikeCount() + "");
        vh.tv_message.setText(entity.getRoot().getCount().getCommentCount() + "");
        // isLike and isLikeCount keep the server state for this row; OnClickZan measures changes
        // from them, and the like callbacks update them while the row still shows their post.
        vh.isLikeCount = entity.getRoot().getCount().getLikeCount();
        vh.isLike = entity.getRoot().isIsLiked();
        vh.tv_name.setText(getUserName(entity.getRoot().getOwnerId()));
        entity.getRoot().getFiles().getIMG();
        // Example: a reused row whose tag is true and bound to a post not liked gets the unliked
        // icon and a false tag.
        boolean isTag = (boolean) vh.img_zan.getTag();
        if (entity.getRoot().isIsLiked()) {
            if (!isTag) {
                vh.img_zan.setImageDrawable(isLikeTrue);
                vh.img_zan.setTag(true);
            }
        } else {
            if (isTag) {
                vh.img_zan.setImageDrawable(isLikefalse);
                vh.img_zan.setTag(false);
            }
        }
        // The holder may have shown another post before, so both listeners are pointed at this
        // row's post on every bind.
        vh.onClickJumpDetail.entity = entity;
        // Only placeholders are set here; the real images come from the idle pass in
        // onScrollStateChanged.
        setGridImage(position, vh, entity.getRoot().getFiles().getIMG());
        setPhotoImage(vh, getPhotoUrl(entity.getRoot().getOwnerId()));
        vh.onClickZan.courseId = entity.getRoot().get_id();
        vh.onClickZan.discus = entity;
        vh.onClickZan.vh = vh;
        vh.onClickZan.context = context;
        vh.onClickZan.isLikeFalse = isLikefalse;
        vh.onClickZan.isLiketrue = isLikeTrue;
        vh.onClickZan.usr = usr;
        return convertView;
    }

    /**
     * 设置表情过滤器
     */
    public InputFilter getEmoticonFilter() {
        return new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // An empty source is a deletion, and returning null accepts the change unchanged.
                if ("".equals(source)) { // for backspace
                    return null;
                }
                // A plain insertion with no replaced range gets the emoticon spans added.
                // TextView.setText calls filters with an empty dest and both offsets at 0, so
                // every setText takes this branch.
                if (dstart >= dend) {
                    SpannableString sp = SpannableString.valueOf(source);
                    EmoticonPickerUtil.addEmotions(context, sp);
                    return sp;
                }
                return source;
            }


        };
    }


    /**
     * Returns "" when there is no user map at all, and the marsUser resource string when the user
     * or its basic attributes are missing.
     */
    private String getUserName(String userid) {
        if (usr == null)
            return "";
        else {
            CardBean.Usr user = usr.get(userid);
            if (user == null) {
                return context.getResources().getString(R.string.marsUser);
            } else {
                if (user.attrs != null && user.attrs.basic != null) {
                    return user.attrs.basic.nickName;
                } else {
                    return context.getResources().getString(R.string.marsUser);
                }
            }
        }
    }

    private void setPhotoImage(ViewHolder vh, String photoUrl) {
        // A null URL is treated as the default URL.
        if (photoUrl == null)
            photoUrl = CircleAdapter.DEFAULTURL;


        // Only a changed URL resets the row: the default image shows at once, and the flag lets
        // the idle pass load the new URL. A rebind to the same URL leaves the current image alone.
        if (!vh.photoUrl.equals(photoUrl)) {
            vh.photoUrl = photoUrl;
            vh.img_photo.setUrl(CircleAdapter.DEFAULTURL);
            vh.isSetPhotoImg = false;
        }
    }

    /**
     * usr must be non-null here. A missing user or missing attributes yield "", not null.
     */
    public String getPhotoUrl(String uid) {
        CardBean.Usr u = usr.get(uid);
        return (u == null || u.attrs == null || u.attrs.basic == null) ? "" : (u.attrs.basic.avatar);
    }


    /**
     * Static and shared with DiscussHomeAdapter rows: either vh or homeVh is set, and a null vh
     * selects homeVh. Fields come from a constructor or, here, from getView's direct assignments.
     */
    public static class OnClickZan implements View.OnClickListener {
        public HashMap<String, CardBean.Usr> usr;
        public String courseId;
        public ViewHolder vh;
        public DiscussHomeAdapter.ViewHolder homeVh;
        public CardBean.DataEntity.DiscussEntity discus;
        public Context context;
        public Drawable isLikeFalse;
        public Drawable isLiketrue;

        public OnClickZan() {
        }

        public OnClickZan(HashMap<String, CardBean.Usr> usr, String courseId, ViewHolder vh, CardBean.DataEntity.DiscussEntity discus, Context context, Drawable isLikefalse, Drawable isLikeTrue) {
            this.courseId = courseId;
            this.vh = vh;
            this.discus = discus;
            this.context = context;
            isLikeFalse = isLikefalse;
            isLiketrue = isLikeTrue;
            this.usr = usr;
        }

        public OnClickZan(HashMap<String, CardBean.Usr> usr, String courseId, DiscussHomeAdapter.ViewHolder vh, CardBean.DataEntity.DiscussEntity discus, Context context, Drawable isLikefalse, Drawable isLikeTrue) {
            this.courseId = courseId;
            this.homeVh = vh;
            this.discus = discus;
            this.context = context;
            isLikeFalse = isLikefalse;
            isLiketrue = isLikeTrue;
            this.usr = usr;
        }


        @Override
        public void onClick(View v) {
            // Without a valid session it opens login with MSSOListener, whose callbacks do
            // nothing, so the tap is not carried out after logging in.
            Dysso.createInstance(context);
            if (!Dysso.isSessionValid()) {
                Dysso.createInstance(context).login(context, new MSSOListener());
            } else {
                // Posts whose id starts with "marker" get a toast instead, and no like is sent:
                // the send-error text if getSendError() is true, otherwise the in-load text.
                if (discus.getRoot().get_id().startsWith("marker")) {
                    if (discus.getSendError()) {
                        ToastUtil.toastShort(context.getString(R.string.discussSendError));
                    } else {
                        ToastUtil.toastShort(context.getString(R.string.discussInLoad));
                    }
                } else {
                    // The shown count is measured from the server baseline. Server says 5 and
                    // liked: unliking shows 4, and liking again shows 5. Server says 5 and not
                    // liked: liking shows 6, and unliking shows 5.
                    if (discus.getRoot().isIsLiked()) {
                        if (vh == null) {
                            homeVh.img_zan.setImageDrawable(isLikeFalse);
                            homeVh.img_zan.setTag(false);
                            if (homeVh.isLike) {
                                homeVh.tv_zan.setText((homeVh.isLikeCount - 1) + "");
                            } else {
                                homeVh.tv_zan.setText(homeVh.isLikeCount + "");
                            }
                        } else {
                            vh.img_zan.setImageDrawable(isLikeFalse);
                            vh.img_zan.setTag(false);
                            if (vh.isLike) {
                                vh.tv_zan.setText((vh.isLikeCount - 1) + "");
                            } else {
                                vh.tv_zan.setText(vh.isLikeCount + "");
                            }
                        }
                        // Flipping the model flag here decides which request is sent below.
                        discus.getRoot().setIsLiked(false);
                    } else {
                        if (vh == null) {
                            homeVh.img_zan.setImageDrawable(isLiketrue);
                            homeVh.img_zan.setTag(true);
                            if (homeVh.isLike) {
                                homeVh.tv_zan.setText(homeVh.isLikeCount + "");
                            } else {
                                homeVh.tv_zan.setText((homeVh.isLikeCount + 1) + "");
                            }
                        } else {
                            vh.img_zan.setImageDrawable(isLiketrue);
                            vh.img_zan.setTag(true);
                            if (vh.isLike) {
                                vh.tv_zan.setText(vh.isLikeCount + "");
                            } else {
                                vh.tv_zan.setText((vh.isLikeCount + 1) + "");
                            }
                        }

                        discus.getRoot().setIsLiked(true);
                    }

                    // The request direction follows the toggled isIsLiked, so a second tap before
                    // the reply takes the like back. With no network the icon still toggles but
                    // nothing is sent, and nothing reverts it.
                    if (Tools.isNetworkAvailable(context)) {
                        if (vh == null) {
                            if (discus.getRoot().isIsLiked()) {
                                sendZan(context, courseId, "" + Dysso.getUid(), Dysso.getToken(), vh, homeVh, discus, isLiketrue, usr);
                            } else {
                                snedCancel(context, courseId, "" + Dysso.getUid(), Dysso.getToken(), vh, homeVh, discus, isLikeFalse, usr);
                            }
                        } else {
                            if (discus.getRoot().isIsLiked()) {
                                sendZan(context, courseId, "" + Dysso.getUid(), Dysso.getToken(), vh, homeVh, discus, isLiketrue, usr);
                            } else {
                                snedCancel(context, courseId, "" + Dysso.getUid(), Dysso.getToken(), vh, homeVh, discus, isLikeFalse, usr);
                            }
                        }
                    }

                }

            }

        }
    }

    /**
     * Synchronized on the class. A like is posted to the create-discuss URL as a new record whose
     * pid is the liked post's id, with its owner fields copied from that post; the fixed ownerType
     * and type values are sent as given.
     */
    private static synchronized void sendZan(Context context, String courseId, String uid, String token, ViewHolder vh, DiscussHomeAdapter.ViewHolder homeVh, CardBean.DataEntity.DiscussEntity discus, Drawable isLikeTrue, HashMap<String, CardBean.Usr> usr) {
        String url = Config.getCreateDiscussUrl(token);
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
            H.doPostData(url, object.toString(), new ZanCall(context, vh, homeVh, discus, uid, isLikeTrue, usr));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }


    /**
     * Holds the post, the row holder and the shared user map so the reply can update them. onError
     * does nothing, so a failed request leaves the icon and count as the tap set them.
     */
    static class ZanCall extends HCallback.HCacheCallback {
        ViewHolder vh;
        DiscussHomeAdapter.ViewHolder homeVh;
        CardBean.DataEntity.DiscussEntity discus;
        private Context context;
        String uid;
        private Drawable isLikeTrue;
        private HashMap<String, CardBean.Usr> usr;

        public ZanCall(Context context, ViewHolder vh, DiscussHomeAdapter.ViewHolder homeVh, CardBean.DataEntity.DiscussEntity discus, String uid, Drawable isLikeTrue, HashMap<String, CardBean.Usr> usr) {
            this.vh = vh;
            this.discus = discus;
            this.uid = uid;
            this.homeVh = homeVh;
            this.isLikeTrue = isLikeTrue;
            this.context = context;
            this.usr = usr;
        }

        @Override
        public void onError(CBase request, String e, Throwable cause) throws Exception {

        }

        @Override
        public void onSuccess(CBase request, HResp rep, String t) throws Exception {
            JSONObject obj = new JSONObject(t);
            // Only code 0 counts as success; any other code logs the server's msg and changes
            // nothing.
            int code = obj.getInt("code");
            if (code == 0) {
                // Counted from the liked post itself: by now its row may show another post.
                int linkeCount = discus.getRoot().getCount().getLikeCount() + 1;
                discus.getRoot().getCount().setLikeCount(linkeCount);
                // Creates the liker list if absent and adds the uid once, so repeated successes do
                // not duplicate it.
                if (discus.getRoot().getLikeUsr() == null) {
                    discus.getRoot().setLikeUsr(new ArrayList<String>());
                }
                if (!discus.getRoot().getLikeUsr().contains(uid)) {
                    discus.getRoot().getLikeUsr().add(uid);
                }
                CardBean.Usr u = CircleAdapter.addUser();
                // An existing entry for the uid is kept; CircleAdapter.addUser()'s result is
                // stored only for an unknown uid.
                if (!usr.containsKey(uid))
                    usr.put(uid, u);
                discus.getRoot().setIsLiked(true);
                // The reference check on the holder's current post makes sure a recycled row
                // showing another post is left alone. The post's new count also becomes the row's
                // baseline.
                if (vh == null && homeVh.onClickZan.discus == discus) {
                    homeVh.img_zan.setImageDrawable(isLikeTrue);
                    homeVh.tv_zan.setText(discus.getRoot().getCount().getLikeCount() + "");
                    homeVh.isLikeCount = discus.getRoot().getCount().getLikeCount();
                    homeVh.isLike = true;
                } else if (vh != null && vh.onClickZan.discus == discus) {
                    vh.img_zan.setImageDrawable(isLikeTrue);
                    vh.tv_zan.setText(discus.getRoot().getCount().getLikeCount() + "");
                    vh.isLikeCount = discus.getRoot().getCount().getLikeCount();
                    vh.isLike = true;
                }

            } else {
                Log.e("discussI", "点赞失败:" + obj.get("msg"));
            }
        }

    }

    private static void snedCancel(Context context, String courseId, String uid, String token, ViewHolder vh, DiscussHomeAdapter.ViewHolder homeVh, CardBean.DataEntity.DiscussEntity discus, Drawable isLikeFalse, HashMap<String, CardBean.Usr> usr) {
        // Cancellation is a GET to a URL built from the token, the post's owner type and its id.
        String url = Config.getCancleLike(token, discus.getRoot().getOwnerType(), discus.getRoot().get_id());
        H.doGet(url, new CancelZanCall(context, isLikeFalse, vh, homeVh, discus, uid));
    }

    /**
     * Mirror of ZanCall for cancels. onError does nothing, so the optimistic unliked state stays
     * if the request fails.
     */
    static class CancelZanCall extends HCallback.HCacheCallback {
        private Drawable isLikeFalse;
        private ViewHolder vh;
        private DiscussHomeAdapter.ViewHolder homeVh;
        private CardBean.DataEntity.DiscussEntity discus;
        private String uid;
        private Context context;

        public CancelZanCall(Context context, Drawable isLikeFalse, ViewHolder vh, DiscussHomeAdapter.ViewHolder homeVh, CardBean.DataEntity.DiscussEntity discus, String uid) {
            this.vh = vh;
            this.discus = discus;
            this.uid = uid;
            this.homeVh = homeVh;
            this.context = context;
            this.isLikeFalse = isLikeFalse;
        }

        @Override
        public void onError(CBase request, String e, Throwable cause) throws Exception {
        }

        @Override
        public void onSuccess(CBase request, HResp rep, String t) throws Exception {
            JSONObject obj = new JSONObject(t);
            int code = obj.getInt("code");
            if (code == 0) {
                discus.getRoot().setIsLiked(false);
                // Counted from the post itself: by now its row may show another post.
                int old = discus.getRoot().getCount().getLikeCount();
                int newCount = old - 1;
                // Clamped so the count never drops below zero: a post at 0 stays at 0.
                if (newCount < 0) newCount = 0;
                discus.getRoot().getCount().setLikeCount(newCount);
                List<String> listName = discus.getRoot().getLikeUsr();
                if (listName != null)
                    listName.remove(Dysso.getUid());
                // As in ZanCall, only a row still bound to this post is updated, and its baseline
                // becomes the new count with isLike false.
                if (vh == null && homeVh.onClickZan.discus == discus) {
                    homeVh.img_zan.setImageDrawable(isLikeFalse);
                    homeVh.tv_zan.setText(discus.getRoot().getCount().getLikeCount() + "");
                    homeVh.isLikeCount = newCount;
                    homeVh.isLike = false;
                } else if (vh != null && vh.onClickZan.discus == discus) {
                    vh.img_zan.setImageDrawable(isLikeFalse);
                    vh.tv_zan.setText(discus.getRoot().getCount().getLikeCount() + "");
                    vh.isLikeCount = newCount;
                    vh.isLike = false;
                }

            }
        }
    }

    /**
     * Passed to login by OnClickZan; both callbacks are empty.
     */
    public static class MSSOListener implements SSOListener {

        @Override
        public void onComplete(SSOHTTP e) {

        }

        @Override
        public void onCancel() {

        }
    }


    public long getServiceTime() {
        return serviceTime;
    }

    /**
     * Age is serviceTime minus time in ms. 150000 gives 2, shown as "2分钟前"; under a minute shows
     * the "just" string. 5400000 gives 1, shown as "1小时前". From 86400000 up, the date prints as
     * yyyy-MM-dd in the default time zone.
     */
    public String parseTimeM(long time) {
        String today;
        long currTime = serviceTime;
        long youCunCu = currTime - time;
        if (youCunCu < 3600000) {
            long s = youCunCu / 1000 / 60;
            if (s == 0) {
                today = BaseApp.getInstance().getResources().getString(R.string.just);
            } else {
                today = s + "分钟前";
            }
            return today;
        } else if (youCunCu < 86400000) {
            int s = (int) (youCunCu / 1000 / 60 / 60);
            today = s + "小时前";
            return today;
        }
        return format.format(new Date(time));
    }

    /**
     * Records the bound position, and when the image list differs (compared by toString), fills
     * the grid with placeholders of the same count (1 to 3) and marks it unloaded. A null or empty
     * list clears the grid with listIsemtype. An unchanged list counts as loaded only once the
     * idle pass has set its images; until then it is handled as a changed one.
     */
    private void setGridImage(int position, ViewHolder vh, List<String> listImg) {
        vh.position = position;
        if (vh.listUrl == null || listImg == null || !vh.isSetImg || (!vh.listUrl.toString().equals(listImg.toString()))) {
            vh.listUrl = listImg;
            vh.isSetImg = false;
            if (listImg == null || listImg.isEmpty()) {
                vh.img_grid.setData(context, listIsemtype, ScreenUtil.getScreenWidth(context) - ScreenUtil.dip2px(context, 30));
            } else {
                int count = listImg.size();
                if (count > 3) {
                    count = 3;
                }
                // Example: 5 images cap to 3 and use listDefault index 2 (three placeholders); 1
                // image uses index 0.
                List<String> liUrl = listDefault.get(count - 1);
                vh.img_grid.setData(context, liUrl, ScreenUtil.getScreenWidth(context) - ScreenUtil.dip2px(context, 30));
            }
        } else {
            vh.isSetImg = true;
        }
    }

    /**
     * Per-row state shared by getView, the idle pass and the like code. listUrl, position,
     * isSetImg, isSetPhotoImg and photoUrl track what is loaded; isLike and isLikeCount hold the
     * server baseline.
     */
    class ViewHolder {
        public RelativeLayout layout_message;
        public LinearLayout rootView;
        public LinearLayout layout_head;
        public RelativeLayout layout_zan;
        public OnClickJumpDetail onClickJumpDetail;
        public OnClickZan onClickZan;
        public TextView tv_name;
        public TextView tv_content;
        public TextView tv_time;
        public TextView tv_zan;
        public TextView tv_message;
        public CGridGalleryView img_grid;
        public ImageView img_zan;
        public ImageView img_message;
        public org.cny.awf.view.ImageView img_photo;
        public List<String> listUrl;
        /**
         * The data index last bound to this row; the idle pass matches indexes against it.
         */
        public int position;
        public boolean isSetImg;
        public boolean isSetPhotoImg;
        public boolean isLike;
        public int isLikeCount;
        public String photoUrl;
    }

    /**
     * Inner class using the adapter's gson, usr, serviceTime and context. Pending "marker" posts
     * get the same toasts as in OnClickZan.
     */
    class OnClickJumpDetail implements View.OnClickListener {
        public CardBean.DataEntity.DiscussEntity entity;

        @Override
        public void onClick(View v) {
            if (entity.getRoot().get_id().startsWith("marker")) {
                if (entity.getSendError()) {
                    ToastUtil.toastShort(context.getString(R.string.discussSendError));
                } else {
                    ToastUtil.toastShort(context.getString(R.string.discussInLoad));
                }
            } else {
                // The post goes to the detail screen as JSON together with the user map and server
                // time. context must be an Activity for the cast, and 22 is the request code.
                String json = gson.toJson(entity);
                Intent intent = DiscussCommentDetailActivity.getJumpIntent(context, json, usr, serviceTime);
                ((Activity) context).startActivityForResult(intent, 22);
            }
        }
    }
    /**
     * Appends a further page: the server time is replaced, users and scope are merged with putAll
     * (later values win on equal keys), and posts are added to the end without checking for
     * duplicates. Null parts are skipped.
     */
    public void addData(CardBean bean) {
        this.serviceTime = bean.getData().getServerTime();
        if (bean.getData().getUsr() != null)
            this.usr.putAll(bean.getData().getUsr());
        if (bean.getData().getDiscuss() != null)
            this.discuss.addAll(bean.getData().getDiscuss());
        if (bean.getData().getScope() != null)
            this.scope.putAll(bean.getData().getScope());
        // Triggers rebinding so the new rows go through getView and setGridImage.
        notifyDataSetChanged();
    }

    /**
     * Called from the constructor: list1, list2 and list3 end up holding 1, 2 and 3 default URLs.
     * Calling it again would append more copies to the same lists.
     */
    private void setDefaultUlr(){
        listDefault = new ArrayList<>();
        listDefault.add(list1);
        listDefault.add(list2);
        listDefault.add(list3);
        for (int i = 0; i < listDefault.size(); i++) {
            List<String> li = listDefault.get(i);
            for(int j = 0;j<=i;j++){
                li.add(CircleAdapter.DEFAULTURL);
            }
        }
    }
}
