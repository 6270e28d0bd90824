/*
 * Shows another user's profile. The static getLookIntent builders pack the user id and two display
 * flags into the Intent, and onCreate reads them back through getUserIntent before building the
 * title bar and views and starting loadUserInfo. The GetFriendshipSrv callback hands the
 * relationship string and the user record to updateUserInfoDataView. That method picks the friend
 * layout (updateUI) or the reduced stranger layout (updateNotFriendView), each of which sets
 * isFriend and headUrl and ends in updateNeedHideView. Later taps on the avatar and on the action
 * button read that state: the button opens a chat for a friend and the add-friend screen
 * otherwise.
 */
package com.dy.imsa.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dy.imsa.BaseActivity;
import com.dy.imsa.R;
import com.dy.imsa.bean.relationship.FriendshipBean;
import com.dy.imsa.bean.relationship.GetFriendshipSrv;
import com.dy.imsa.im.IM;
import com.dy.sdk.activity.CPhotoViewActivity;
import com.dy.sdk.utils.CToastUtil;
import com.dy.sso.bean.Attrs;
import com.dy.sso.bean.Extra;
import com.dy.sso.bean.NewUserData;
import com.dy.sso.util.Dysso;
import com.dy.sso.util.Tools;

import java.util.ArrayList;
import java.util.List;

import org.cny.awf.view.ImageView;

/**
 * The activity is its own click listener for the back control, the avatar and the action button.
 */
public class LookUserInfoActivity extends BaseActivity implements
        View.OnClickListener {

    private TextView tv_nickname;
    private TextView tv_sign;
    private TextView tv_sex;
    private TextView tv_location;
    private TextView tv_birthday;
    private TextView tv_subject; // 所学科目
    private TextView tv_email;
    /**
     * Avatar view from the awf library, filled from a URL through setUrl rather than from a
     * drawable.
     */
    private ImageView circleImg;
    private Button btn_add_friend;

    /**
     * Row containers around each value, so a whole row can be hidden as a unit; protected so
     * subclasses can adjust them.
     */
    protected View lin_real_name;
    protected View lin_sign;
    protected View lin_sex;
    protected View lin_location;
    protected View lin_birthday;
    protected View lin_subject;
    protected View lin_email;

    protected Attrs attrs;// 用户详情用户

    /**
     * Set only by updateUI (true) and updateNotFriendView (false), and read by dealClickBtn to
     * choose between chat and add-friend.
     */
    private boolean isFriend; // 判断当前人是否为好友，默认为false

    /**
     * 用户ID
     */
    private String userId;
    /**
     * 头像地址
     */
    private String headUrl = "";

    /** 是否需要隐藏没有内容的那一项：true:隐藏，false:不隐藏 */
    protected boolean isNeedHideNoData = false;
    /** 当前人为好友时是否需要显示发起聊天的按钮：true:显示，false:不显示 */
    protected boolean isShowStartChat = false;

    /**
     * Passes false for both flags, so empty rows stay visible and friends get no start-chat
     * button.
     */
    public static Intent getLookIntent(Activity activity, String userId) {
        return getLookIntent(activity, userId, false);
    }

    /**
     * Keeps the chosen hiding flag and passes false for isShowStartChat.
     */
    public static Intent getLookIntent(Activity activity, String userId, boolean isNeedHideNoData) {
        return getLookIntent(activity, userId, isNeedHideNoData, false);
    }

    /**
     * The extra keys here must match the ones read in getUserIntent; with a mismatched key the
     * reader gets a null id and false flags.
     */
    public static Intent getLookIntent(Activity activity, String userId, boolean isNeedHideNoData,
                                       boolean isShowStartChat) {
        Intent intent = new Intent(activity, LookUserInfoActivity.class);
        intent.putExtra("userId", userId);
        intent.putExtra("isNeedHideNoData", isNeedHideNoData);
        intent.putExtra("isShowStartChat", isShowStartChat);
        return intent;
    }

    /**
     * Missing boolean extras fall back to false, the same defaults as the fields.
     */
    private void getUserIntent() {
        userId = getIntent().getStringExtra("userId");
        isNeedHideNoData = getIntent().getBooleanExtra("isNeedHideNoData", false);
        isShowStartChat = getIntent().getBooleanExtra("isShowStartChat", false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_look_userinfo);
        // Must run before loadUserInfo so that userId is set when the request is made.
        getUserIntent();
        initTitleBar();
        // initViews has to come before loadUserInfo, because the load callback writes into the
        // view fields assigned here.
        initViews();
        loadUserInfo();
    }

    private void initTitleBar() {
        TextView tv_title = (TextView) findViewById(R.id.tv_title_text);
        tv_title.setText(getString(R.string.user_data));
        // The back control is handled by this activity's onClick, which finishes the activity.
        findViewById(R.id.backLogin).setOnClickListener(this);
    }

    private void initViews() {
        lin_real_name = findViewById(R.id.lin_look_real_name);
        lin_sign = findViewById(R.id.lin_look_sign);
        lin_birthday = findViewById(R.id.lin_look_birthday);
        lin_sex = findViewById(R.id.lin_look_sex);
        lin_location = findViewById(R.id.lin_look_location);
        lin_subject = findViewById(R.id.lin_look_subject);
        lin_email = findViewById(R.id.lin_look_email);

        circleImg = (ImageView) findViewById(R.id.iv_look_head);
        tv_nickname = (TextView) findViewById(R.id.tv_look_nickname);
        tv_sign = (TextView) findViewById(R.id.tv_look_sign);
        tv_sex = (TextView) findViewById(R.id.tv_look_sex);
        tv_location = (TextView) findViewById(R.id.tv_look_location);
        tv_birthday = (TextView) findViewById(R.id.tv_look_birthday);
        tv_subject = (TextView) findViewById(R.id.tv_look_subject);
        tv_email = (TextView) findViewById(R.id.tv_look_email);

        btn_add_friend = (Button) findViewById(R.id.btn_userinfo_add_friend);

        // The real-name row is hidden in every case, for friends and strangers alike.
        lin_real_name.setVisibility(View.GONE);
        circleImg.setOnClickListener(this);
        btn_add_friend.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.backLogin) {
            this.finish();
        } else if (id == R.id.iv_look_head) {
            // With no avatar URL, either before loading or because the avatar is empty or null,
            // the tap does nothing instead of opening an empty viewer.
            if (!TextUtils.isEmpty(headUrl)) {
                Intent intent = new Intent(this, CPhotoViewActivity.class);
                ArrayList<String> list = new ArrayList<>();
                list.add(headUrl);
                // The photo viewer takes a list of URLs under the PhotoUrlList key; here the list
                // holds just the avatar.
                intent.putStringArrayListExtra("PhotoUrlList", list);
                startActivity(intent);
            }
        } else if (id == R.id.btn_userinfo_add_friend) {
            dealClickBtn();
        }

    }

    /**
     * 处理当前按钮点击后的显示类型
     */
    private void dealClickBtn() {
        // isFriend stays false until updateUI runs, so until a friend profile has loaded, this
        // branch opens the add-friend screen.
        if (isFriend) {
            IM.chat(this, userId);
        } else {
            // Passes the nickname as currently displayed, which updateNotFriendView wrote for a
            // stranger.
            Intent intent = AddFriendActivity.getAddFriendIntent(this,
                    tv_nickname.getText().toString(), userId);
            startActivity(intent);
        }
    }

    /**
     * Shows a loading dialog, then asks GetFriendshipSrv for the relationship and user record of
     * userId using the current login token.
     */
    private void loadUserInfo() {
        showLoading("加载中，请稍后");
        GetFriendshipSrv getFriendshipSrv = new GetFriendshipSrv(new GetFriendshipSrv.FriendshipCallback() {
            @Override
            public void getSuccess(@Nullable String relationship, @Nullable NewUserData.Data.Usr usr, boolean isCache) {
                dismissLoadDialog();
                updateUserInfoDataView(relationship, usr, userId);
            }

            @Override
            public void getError(Throwable throwable) {
                // On failure the dialog is dismissed, the content area is replaced by the empty
                // view, and a short toast reports that the profile could not be loaded.
                dismissLoadDialog();
                setEmptyView(R.id.empty_view_content, "没有找到相关内容");
                CToastUtil.toastShort(getApplicationContext(), "获取用户资料失败");
            }
        });
        getFriendshipSrv.getFriendship(userId, Dysso.getToken());
    }

    private void updateUserInfoDataView(String relationship, NewUserData.Data.Usr usr, String uid) {
        // A friend relationship goes to updateUI with the record's attrs, and any other
        // relationship string goes to updateNotFriendView. In both branches a null user or null
        // attrs shows the empty view instead.
        if (FriendshipBean.isFriendStr(relationship)) {
            if (usr == null || usr.getAttrs() == null) {
                setEmptyView(R.id.empty_view_content, "没有找到相关内容");
            } else {
                updateUI(usr.getAttrs());
            }
        } else if (usr == null || usr.getAttrs() == null) {
            setEmptyView(R.id.empty_view_content, "没有找到相关内容");
        } else {
            updateNotFriendView(usr);
        }
    }

    /**
     * 更新视图数据
     *
     * @param usr
     */
    private void updateNotFriendView(NewUserData.Data.Usr usr) {
        // Strangers don't see birthday, subject or email: these rows are hidden here whatever
        // isNeedHideNoData says, and the button is shown with the add-friend label.
        isFriend = false;
        lin_birthday.setVisibility(View.GONE);
        lin_subject.setVisibility(View.GONE);
        lin_email.setVisibility(View.GONE);
        btn_add_friend.setVisibility(View.VISIBLE);
        btn_add_friend.setText(getString(R.string.text_add_friend));
        Attrs.Basic basic = usr.getAttrs().getBasic();
        Extra extra = usr.getAttrs().getExtra();
        // Stored so that the avatar tap in onClick can open the image in the photo viewer.
        headUrl = basic.getAvatar();
        circleImg.setUrl(headUrl);
        tv_nickname.setText(basic.getNickName());
        // An empty description leaves the sign field as it was, and updateNeedHideView then judges
        // that row by the text already there.
        if (!TextUtils.isEmpty(basic.getDesc())) {
            tv_sign.setText(basic.getDesc());
        }
        // 性别：1 男，其他 女
        tv_sex.setText(basic.getGender() == 1 ? "男" : "女");
        String province = extra.getProvince();
        String city = extra.getCity();

        // Location is written only for a non-empty province other than 保密. For example, province
        // "A" with city "B" shows "A B", and with an empty city shows just "A". A 保密 province
        // leaves the field unchanged.
        if (province.length() > 0) {
            if (!province.equals("保密")) {
                if (city.length() < 1) {
                    tv_location.setText(province);
                } else {
                    tv_location.setText(province + " " + city);
                }
            }
        }
        // Runs last, after every text field has been written, because it decides visibility from
        // the text now on screen.
        updateNeedHideView();
    }

    /**
     * Friend layout: fills every row, including birthday, subjects and email. The action button is
     * shown with the start-chat label only when isShowStartChat came in the Intent, and is hidden
     * otherwise.
     */
    private void updateUI(Attrs attrs) {
        isFriend = true;
        if (isShowStartChat) {
            btn_add_friend.setVisibility(View.VISIBLE);
            btn_add_friend.setText(getString(R.string.text_start_contact));
        } else {
            btn_add_friend.setVisibility(View.GONE);
        }
        Attrs.Basic basic = attrs.getBasic();
        Extra extra = attrs.getExtra();
        headUrl = basic.getAvatar();
        circleImg.setUrl(headUrl);

        tv_nickname.setText(basic.getNickName());
        // Unlike the stranger layout, the description is written even when empty, which clears any
        // earlier text.
        tv_sign.setText(basic.getDesc());

        // The birthday value is formatted with the yyyy-MM-dd pattern before display.
        String birthdayStr = Tools.formatMilliseconds2Time(
                extra.getBirthday(), "yyyy-MM-dd");
        tv_birthday.setText(birthdayStr);

        // 性别：1 男，其他 女
        tv_sex.setText(basic.getGender() == 1 ? "男" : "女");

        String province = extra.getProvince();
        String city = extra.getCity();
        // Same province and city rule as in updateNotFriendView.
        if (province.length() > 0) {
            if (!province.equals("保密")) {
                if (city.length() < 1) {
                    tv_location.setText(province);
                } else {
                    tv_location.setText(province + " " + city);
                }
            }
        }

        // Professions are joined with 、 and no trailing separator, so ["A","B","C"] becomes
        // "A、B、C". An empty list gives an empty string, and a null list leaves the field as it
        // was.
        List<String> list = extra.getProfession();
        if (list != null) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < list.size(); i++) {
                sb.append(list.get(i));
                if (i < list.size() - 1) {
                    sb.append("、");
                }
            }
            tv_subject.setText(sb.toString());
        }

        tv_email.setText(basic.getEmail());

        updateNeedHideView();
    }

    /**
     * 根据条件更新没有内容的View是否需要隐藏
     */
    protected void updateNeedHideView() {
        // Only hides rows and never shows them again, so a row hidden earlier, such as birthday
        // for a stranger, stays hidden. A row counts as empty when its TextView's current text is
        // empty.
        if (isNeedHideNoData) {
            if (TextUtils.isEmpty(tv_sign.getText().toString())) {
                lin_sign.setVisibility(View.GONE);
            }
            if (TextUtils.isEmpty(tv_birthday.getText().toString())) {
                lin_birthday.setVisibility(View.GONE);
            }
            if (TextUtils.isEmpty(tv_sex.getText().toString())) {
                lin_sex.setVisibility(View.GONE);
            }
            if (TextUtils.isEmpty(tv_location.getText().toString())) {
                lin_location.setVisibility(View.GONE);
            }
            if (TextUtils.isEmpty(tv_subject.getText().toString())) {
                lin_subject.setVisibility(View.GONE);
            }
            if (TextUtils.isEmpty(tv_email.getText().toString())) {
                lin_email.setVisibility(View.GONE);
            }
        }
    }
}
