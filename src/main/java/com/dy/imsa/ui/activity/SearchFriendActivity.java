/*
 * Searches users by keyword and lists them with their friendship status. A search starts from the
 * title-bar text button or the keyboard search action; both set isReset, so searchFriends restarts
 * at page 0. requestInterface then builds the URL from token, keyword, page and page size and
 * hands it to the shared SearchFriCallBack. The callback parses the JSON reply into searchUserList
 * and statusMap and refreshes the list through updateAdapter. Each row's add button opens
 * AddFriendActivity for a result, and on return onActivityResult repeats the last request using
 * lastKey and curSearchPage.
 */
package com.dy.imsa.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dy.imsa.BaseActivity;
import com.dy.imsa.R;
import com.dy.imsa.bean.SearchFriendBean;
import com.dy.imsa.util.NetworkUtil;
import com.dy.imsa.util.UrlConfig;
import com.dy.imsa.util.ViewUtil;
import com.dy.sdk.utils.CToastUtil;
import com.aldeza.util.GsonUtil;
import com.dy.sso.bean.Attrs;
import com.dy.sso.bean.NewUserData;
import com.dy.sso.util.Dysso;

import java.util.List;
import java.util.Map;

import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HCallback;
import org.cny.awf.net.http.HResp;

/**
 * Acts as the click listener for the back, clear and search controls in the top bar.
 */
public class SearchFriendActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Page size sent with every request; also used to judge whether the last page has been
     * reached.
     */
    private final int everyPageCount = 15;// 每页显示的条数

    private EditText et_search_text;
    private ListView lv_search_result;
    private TextView tv_title_right;
    private ImageView iv_top_right;
    private ImageView iv_top_clear;
    /**
     * Zero-based page for the current keyword; the callback sets it to -1 once the reported total
     * is covered.
     */
    private int currentPage;
    /**
     * Holds only the current reply's users, because each successful non-empty reply replaces it
     * rather than appending.
     */
    private List<NewUserData.Data.Usr> searchUserList;
    /**
     * Created on the first request and reused for every later one.
     */
    private SearchFriCallBack callBack;
    protected FriendListAdapter adapter;

    /**
     * Maps a user id to a status string (PENDING, COMFIRM, REJECT, NONE) that decides how that
     * row's add button looks.
     */
    private Map<String, String> statusMap;// 当前状态Map

    /**
     * Set by both search triggers and cleared by searchFriends once it has reset currentPage to 0;
     * while false, searchFriends moves to the next page instead.
     */
    boolean isReset;// 记录当前是否是重置查询

    /** 最后一次搜索的关键字 */
    private String lastKey;
    /**
     * Page of the most recent request, kept alongside lastKey so onActivityResult can repeat
     * exactly that request.
     */
    private int curSearchPage;

    /**
     * Request code for the add-friend screen; a result for it triggers a reload whatever the
     * resultCode is.
     */
    private static final int CODE_UPDATE_LIST = 200;

    public static Intent getSearchIntent(Activity activity) {
        Intent intent = new Intent(activity, SearchFriendActivity.class);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_friend);
        currentPage = 0;
        initViews();
        bindEvent();
    }

    private void initViews() {
        lv_search_result = (ListView) findViewById(R.id.lv_search_friend_list);
        iv_top_right = (ImageView) findViewById(R.id.img_top_right);
        et_search_text = (EditText) findViewById(R.id.et_top_search_text);
        iv_top_clear = (ImageView) findViewById(R.id.img_top_search_clear);
        tv_title_right = (TextView) findViewById(R.id.tv_title_right);
        // top title
        TextView tv_top_title = (TextView) findViewById(R.id.tv_title_text);
        RelativeLayout rel_top_search = (RelativeLayout) findViewById(R.id.rel_top_search);

        tv_title_right.setText("搜索");
        // The title is replaced by the search box in the top bar, and the right-hand text becomes
        // the search button.
        tv_top_title.setVisibility(View.GONE);// 先不显示标题

        rel_top_search.setVisibility(View.VISIBLE);
        iv_top_right.setVisibility(View.GONE);// 先不显示右边更多
        tv_title_right.setVisibility(View.VISIBLE);

        et_search_text.setHint(getResString(R.string.hint_search_friend));// 添加hint

    }

    private void bindEvent() {
        findViewById(R.id.img_back).setOnClickListener(this);
        iv_top_right.setOnClickListener(this);
        iv_top_clear.setOnClickListener(this);
        tv_title_right.setOnClickListener(this);
        et_search_text
                .setOnEditorActionListener(new EditText.OnEditorActionListener() {

                    @Override
                    public boolean onEditorAction(TextView v, int actionId,
                                                  KeyEvent event) {
                        // The keyboard search action starts a fresh search; returning false means
                        // the event is not consumed.
                        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                            isReset = true;
                            searchFriends();
                        }
                        return false;
                    }
                });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.img_back) { // 返回在手机上，也是back功能
            onBackPressed();
        } else if (id == R.id.tv_title_right) {// 搜索
            isReset = true;
            searchFriends();
        } else if (id == R.id.img_top_search_clear) { // 清空输入框的数据
            // Clears only the text; the shown results, lastKey and page are left as they are.
            et_search_text.setText(null);
        }
    }

    /** 按输入框中的关键字搜索好友 */
    protected void searchFriends() {
        // An empty or whitespace-only keyword sends no request and only resets the page to 0.
        String text = et_search_text.getText().toString().trim();
        if (!"".equals(text)) {
            // Without a connection the method returns before touching isReset, so the next attempt
            // still starts from page 0.
            if (!NetworkUtil.isNetworkConnected(this)) {
                CToastUtil.toastShort(H.CTX,
                        getResString(R.string.no_internet_1));
                return;
            }
            // For example, a fresh search requests page 0, and later calls with isReset false
            // request pages 1, 2 and so on.
            if (isReset) {
                currentPage = 0;
                isReset = false;
            } else {
                currentPage++;
            }
            requestInterface(text, currentPage);
            // Kept for highlighting matches in the rows and for repeating the request in
            // onActivityResult.
            lastKey = text;
        }else{
            currentPage = 0;
        }
    }

    /**
     * 请求搜索接口
     */
    private void requestInterface(String text, int page) {
        // The token, keyword, page index and page size all go into the URL built by UrlConfig.
        String url = UrlConfig.getSearchFriendUrl(Dysso.getToken(), text, page,
                everyPageCount);
        curSearchPage = page;
        if (callBack == null) {
            callBack = new SearchFriCallBack();
        }
        // The dialog is prepared with the search message and shown only if it is not already
        // showing.
        initLoading(getResString(R.string.loading_msg_search));
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
        H.doGet(url, callBack);

    }

    /**
     * Both the success and the error path dismiss the loading dialog first.
     */
    class SearchFriCallBack extends HCallback.HCacheCallback {

        @Override
        public void onSuccess(CBase base, HResp resp, String agent)
                throws Exception {
            dismissLoadDialog();
            dealSuccessDatas(agent);
        }

        /**
         * Does nothing for a null or empty body. Any parse or data exception is only printed,
         * leaving the list unchanged, and a reply with a non-zero code shows the search-failed
         * toast.
         */
        void dealSuccessDatas(String agent) {
            if (agent != null && !"".equals(agent)) {
                try {
                    SearchFriendBean bean = GsonUtil.fromJson(agent,
                            SearchFriendBean.class);
                    if (bean != null && bean.getCode() == 0) {
                        if (bean.getData().getUsers().size() > 0) {
                            searchUserList = bean.getData().getUsers();
                            statusMap = bean.getData().getUsr_status();
                            updateAdapter();
                            // For example, with total 40 and page size 15: after page 0, 40 - 15 =
                            // 25 > 0, so the page stays 0; after page 2, 40 - 45 = -5 <= 0, so
                            // currentPage becomes -1.
                            int count = bean.getData().getTotal();
                            if (count - (currentPage + 1) * everyPageCount <= 0) {
                                currentPage = -1;// 当前所有数据已加载完，不能再加载更多了
                            }

                        } else {
                            // An empty page beyond the first keeps the rows already shown. An
                            // empty first page clears the list and reports that nothing was found.
                            if (currentPage > 0) {
                                currentPage = -1;
                            } else {
                                currentPage = -1;// 当前所有数据已加载完，不能再加载更多了
                                CToastUtil.toastShort(H.CTX, "没有找到相关结果");
                                searchUserList = null;
                                updateAdapter();
                            }
                        }
                    } else {
                        CToastUtil.toastShort(H.CTX,
                                getResString(R.string.toast_search_friend_fail));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onError(CBase base, String agent, Throwable trace)
                throws Exception {
            dismissLoadDialog();
            CToastUtil.toastShort(H.CTX,
                    getResString(R.string.toast_search_friend_fail));
        }
    }

    /**
     * Creates the adapter on first use and otherwise swaps in the new list; the adapter is set on
     * the ListView again and notified each time.
     */
    private void updateAdapter() {
        if (adapter == null) {
            adapter = new FriendListAdapter(this, searchUserList);
        } else {
            adapter.setList(searchUserList);
        }
        lv_search_result.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    /**
     * Adapter over the current result list; a null list counts as zero rows.
     */
    class FriendListAdapter extends BaseAdapter {
        private Context context;
        private List<NewUserData.Data.Usr> list;

        public FriendListAdapter(Context context,
                                 List<NewUserData.Data.Usr> list) {
            super();
            this.context = context;
            this.list = list;
        }

        public void setList(List<NewUserData.Data.Usr> list) {
            this.list = list;
        }

        @Override
        public int getCount() {
            return list == null ? 0 : list.size();
        }

        @Override
        public Object getItem(int position) {
            return list == null ? null : list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated and its child views cached in the tag; a recycled row reuses
            // them. In both cases dealData then writes the content for this position.
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.item_search_friend_result, null);
                holder.iv_head = (org.cny.awf.view.ImageView) convertView
                        .findViewById(R.id.civ_find_fri_head);
                holder.tv_nickName = (TextView) convertView
                        .findViewById(R.id.tv_find_fri_name);
                holder.tv_status_text = (TextView) convertView
                        .findViewById(R.id.tv_find_fri_status);
                holder.tv_addFriend = (TextView) convertView
                        .findViewById(R.id.tv_find_add_friend);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            dealData(holder, position);
            return convertView;
        }

        /**
         * A user without attrs or basic gets a blank row with the add button disabled; otherwise
         * the row is filled from the basic and private data.
         */
        private void dealData(ViewHolder holder, int position) {

            NewUserData.Data.Usr userBean = list.get(position);
            Attrs attrs = userBean.getAttrs();
            String uId = null;// 记录当前用户的ID
            String headUrl = null;// 记录头像地址
            if (attrs != null && attrs.getBasic() != null) {
                Attrs.Basic basic = attrs.getBasic();
                headUrl = basic.getAvatar();
                uId = userBean.getId();
                holder.iv_head.setUrl(headUrl);
                String nick = basic.getNickName();
                String phone = null;

                Attrs.Private privateBean = attrs.getPrivated();
                if (privateBean != null) {
                    phone = privateBean.getPhone();// 号码
                }
                // Parts of the nickname matching the last keyword are coloured with the theme
                // colour.
                SpannableStringBuilder textBuilder = ViewUtil.highLightString(nick, lastKey, getResources().getColor(R.color.color_theme));
                holder.tv_nickName.setText(textBuilder);
                // A phone number equal to the keyword is shown in full and highlighted. Any other
                // number is shown masked with '*' by getIncomplete_PhoneNumber, and no number
                // gives an empty line.
                if (phone != null) {
                    if (phone.equals(lastKey)) {
                        SpannableStringBuilder phoneBuilder = ViewUtil.highLightString(phone, lastKey, getResources().getColor(R.color.color_theme));
                        holder.tv_status_text.setText(phoneBuilder);
                    } else {
                        holder.tv_status_text.setText(ViewUtil.getIncomplete_PhoneNumber(phone, 3, 7, '*'));
                    }

                } else {
                    holder.tv_status_text.setText("");
                }

                // PENDING and COMFIRM give a grey, disabled label with no background, while REJECT
                // and NONE give the clickable themed 添加 button. A user with no entry, or with
                // another status, leaves the button as it already is.
                if (statusMap != null && statusMap.containsKey(uId)) {
                    String curType = statusMap.get(uId);
                    switch (curType) {
                        case "PENDING":// 待验证
                            setStatusText(holder, "已发送验证消息", "等待验证", R.color.color_font_black_grey, 0, false);
                            break;
                        case "COMFIRM":// 已添加
                            setStatusText(holder, "", "已添加", R.color.color_font_black_grey, 0, false);
                            break;
                        case "REJECT":// 被拒绝
                            setStatusText(holder, "", "添加", R.color.color_theme, R.drawable.selector_btn_blue_stroke, true);
                            break;
                        case "NONE":// 非好友
                            setStatusText(holder, "", "添加", R.color.color_theme, R.drawable.selector_btn_blue_stroke, true);
                            break;
                        default:
                            break;
                    }
                }
                // The listener carries this row's nickname and id; when the button is disabled,
                // taps don't reach it.
                holder.tv_addFriend.setOnClickListener(new MyClickListener(
                        basic.getNickName(), uId));
            } else {
                // setUrl(null) and empty texts clear whatever a recycled row view still shows.
                holder.iv_head.setUrl(null);
                holder.tv_nickName.setText("");
                holder.tv_status_text.setText("");
                holder.tv_addFriend.setOnClickListener(null);
                holder.tv_addFriend.setEnabled(false);
            }

        }

        /** 设置当前状态的文字显示 */
        private void setStatusText(ViewHolder holder, String s, String addText,
                                   int textId, int backId, boolean isClickable) {
            // Only the button's text, colour, background and enabled state change; a backId of 0
            // removes the background.
            holder.tv_addFriend.setText(addText);
            holder.tv_addFriend.setTextColor(getResources().getColor(textId));
            holder.tv_addFriend.setBackgroundResource(backId);
            holder.tv_addFriend.setEnabled(isClickable);
        }

        /**
         * Child views of one row, cached in the row's tag so getView doesn't look them up again on
         * reuse.
         */
        class ViewHolder {
            private org.cny.awf.view.ImageView iv_head;
            private TextView tv_nickName;
            private TextView tv_status_text;
            private TextView tv_addFriend;
        }

        /**
         * Captures one row's nickname and user id when the row is bound, so the tap opens the
         * add-friend screen for that user.
         */
        class MyClickListener implements View.OnClickListener {
            private String nickName;
            private String userId;

            public MyClickListener(String nickName, String userId) {
                super();
                this.nickName = nickName;
                this.userId = userId;
            }

            @Override
            public void onClick(View v) {
                Intent intent = AddFriendActivity.getAddFriendIntent(
                        SearchFriendActivity.this, nickName, userId);
                // Started for a result so that returning from the add-friend screen refreshes the
                // statuses on this page.
                startActivityForResult(intent, CODE_UPDATE_LIST);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Repeats the last request with lastKey and curSearchPage, reloading the shown page with
        // fresh statuses.
        if (requestCode == CODE_UPDATE_LIST) {
            requestInterface(lastKey, curSearchPage);
        }
    }
}
