/*
 * Hosts a search box above one search fragment chosen by the "type" extra. The static start
 * overloads build the Intent (type, groups, preset users, choice mode) and open it with custom
 * animations. onCreate wires the search field, the clear button, the dimming shadow and the search
 * header, then getFragment builds the fragment for the type and stores it as mOnSearchListener.
 * Text and key events then reach that fragment through performOnSearch. For types 3 and 6, typing
 * only updates a header the user taps to search; for the other types, every non-empty edit
 * searches at once.
 */
package com.dy.imsa.im;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.dy.imsa.BaseFragmentActivity;
import com.dy.imsa.R;
import com.dy.imsa.bean.CourseGroup;
import com.dy.imsa.bean.StudyGroup;
import com.dy.imsa.bean.User;
import com.dy.imsa.im.addresslist.AddressListFragment;
import com.dy.imsa.im.addresslist.GroupMemberFragment;
import com.dy.imsa.ui.fragment.MsgRecordAQSearchFragment;
import com.dy.imsa.util.ViewUtil;
import com.dy.sdk.utils.ThemeUtil;

import java.util.ArrayList;

/**
 * 成员、小组与消息记录的搜索页面
 *
 */
public class IMSearchActivity extends BaseFragmentActivity
        implements TextView.OnEditorActionListener, TextWatcher, View.OnClickListener, View.OnTouchListener {

    /**
     * Stored in the "type" extra. onCreate defaults to TYPE_ALL_COURSE_MEMBER, and
     * TYPE_STUDY_GROUP or any unknown value falls through to the study-group search.
     */
    public static final int TYPE_ALL_COURSE_MEMBER = 2;//所有课程小组的成员
    public static final int TYPE_COURSE_GROUP_MEMBER = 1;//课程小组的成员
    public static final int TYPE_STUDY_GROUP_MEMBER = 3;//学习小组的成员
    public static final int TYPE_STUDY_GROUP = 4;//我的小组
    public static final int TYPE_MSG_RECORD_AQ = 5;//消息记录的问与答
    public static final int TYPE_MSG_ADDRESS_LIST = 6;//通讯录

    public static void start(Activity aty, CourseGroup courseGroup) {
        IMSearchActivity.start(aty, courseGroup, null, null, false);
    }

    public static void start(Activity aty, StudyGroup studyGroup) {
        IMSearchActivity.start(aty, null, studyGroup, null, false);
    }

    /**
     * If both groups are given, the later put wins and type becomes TYPE_STUDY_GROUP_MEMBER. If
     * neither is given, type is left unset, so onCreate uses TYPE_ALL_COURSE_MEMBER.
     */
    public static void start(Activity aty, CourseGroup courseGroup, StudyGroup studyGroup, ArrayList<User> users, boolean isChoiceMode) {
        Intent intent = new Intent(aty, IMSearchActivity.class);
        if (users != null) {
            intent.putExtra("users", users);
        }
        if (courseGroup != null) {
            intent.putExtra("courseGroup", courseGroup);
            intent.putExtra("type", TYPE_COURSE_GROUP_MEMBER);
        }
        if (studyGroup != null) {
            intent.putExtra("studyGroup", studyGroup);
            intent.putExtra("type", TYPE_STUDY_GROUP_MEMBER);
        }
        intent.putExtra("isChoiceMode", isChoiceMode);
        start(aty, intent);
    }

    public static void start(Activity aty, boolean isChoiceMode) {
        start(aty, isChoiceMode, TYPE_ALL_COURSE_MEMBER);
    }

    public static void start(Activity aty, boolean isChoiceMode, int type) {
        Intent intent = new Intent(aty, IMSearchActivity.class);
        intent.putExtra("isChoiceMode", isChoiceMode);
        intent.putExtra("type", type);
        start(aty, intent);

    }

    public static void start(Activity aty, Intent intent) {
        aty.startActivity(intent);
        // Called right after startActivity, so the enter animation applies to this transition.
        aty.overridePendingTransition(R.anim.alpa_show, R.anim.anim_bottom_to_top);
    }

    @Override
    public void finish() {
        super.finish();
        // Set after super.finish() so the closing transition uses the fade-out.
        overridePendingTransition(0, R.anim.alpa_dismiss);
    }

    protected EditText mSearchText;
    protected View mClearTextBtn;
    protected View mShadow;
    protected View mSearchHeader;
    /**
     * Set by getFragment for types 3 and 6; afterTextChanged uses it to choose between showing the
     * header and searching on each edit.
     */
    protected boolean mIsShowSearchHeader = false;
    protected TextView mSearchTip;
    /**
     * 0 disables the key highlight in showSearchTip.
     */
    protected int mThemeColor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.im_group_member_search_activity);
        findViewById(R.id.im_btn_back).setOnClickListener(this);
        mShadow = findViewById(R.id.shadow);
        mShadow.setOnTouchListener(this);
        mSearchText = (EditText) findViewById(R.id.im_et_search);
        mClearTextBtn = findViewById(R.id.im_btn_clear);
        mClearTextBtn.setOnClickListener(this);
        mSearchText.setOnEditorActionListener(this);
        mSearchText.addTextChangedListener(this);
        mSearchText.requestFocus();
        // The keyboard is requested 100 ms after requestFocus, rather than in the same pass.
        mSearchText.postDelayed(new Runnable() {
            @Override
            public void run() {
                ViewUtil.showKeyBoard(IMSearchActivity.this, mSearchText);
            }
        }, 100);

        mThemeColor = ThemeUtil.getThemeColor(this);
        mSearchHeader = findViewById(R.id.item_search_key);
        mSearchHeader.setOnClickListener(this);
        mSearchTip = (TextView) mSearchHeader.findViewById(R.id.tv_search_text_tip);

        // The header starts hidden and appears only once text is typed in header mode.
        hideSearchTip();

        // getFragment also sets mOnSearchListener and mIsShowSearchHeader, so both are in place
        // before the first text event.
        int type = getIntent().getIntExtra("type", TYPE_ALL_COURSE_MEMBER);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content, getFragment(type))
                .commit();


    }

    public String getSearchKey() {
        return mSearchText.getText().toString();
    }

    private void showSearchTip() {
        if (mSearchHeader.getVisibility() != View.VISIBLE) {
            mSearchHeader.setVisibility(View.VISIBLE);
        }
        String searchKey = getSearchKey();

        // The prefix before the key is 3 characters, so the key spans [3, 3 + length). For the key
        // "ab", the text has 6 characters and the span covers 3 to 5.
        SpannableStringBuilder spannable = new SpannableStringBuilder("搜索\"" + searchKey + "\"");
        if (mThemeColor != 0 && !TextUtils.isEmpty(searchKey)) {
            ForegroundColorSpan span = new ForegroundColorSpan(mThemeColor);
            spannable.setSpan(span, 3, searchKey.length() + 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        mSearchTip.setText(spannable);
    }

    private void hideSearchTip() {
        mSearchHeader.setVisibility(View.GONE);
    }

    public Fragment getFragment(int type) {
        // Defaults to false; the final branch forces false regardless of this value.
        boolean isChoiceMode = getIntent().getBooleanExtra("isChoiceMode", false);
        Fragment fragment;
        if (type == TYPE_COURSE_GROUP_MEMBER) {
            // Null when start() was called without users.
            ArrayList<User> mLocalResult = (ArrayList<User>) getIntent().getSerializableExtra("users");
            IMGroupMemberSearchFragment mFragment = IMGroupMemberSearchFragment.getInstance(
                    (CourseGroup) getIntent().getSerializableExtra("courseGroup"),
                    (StudyGroup) getIntent().getSerializableExtra("studyGroup"),
                    mLocalResult
            );
            mFragment.setIsChoiceMode(isChoiceMode);
            fragment = mFragment;
            // Every branch assigns the new fragment as the listener, so searches always reach the
            // fragment on screen.
            mOnSearchListener = mFragment;

        } else if (type == TYPE_STUDY_GROUP_MEMBER) {
            GroupMemberFragment mFragment = GroupMemberFragment.getInstance(
                    (StudyGroup) getIntent().getSerializableExtra("studyGroup")
            );
            mFragment.setIsChoiceMode(isChoiceMode);
            mFragment.setIsSearchMode(true);
            fragment = mFragment;
            mOnSearchListener = mFragment;
            mIsShowSearchHeader = true;
        } else if (type == TYPE_ALL_COURSE_MEMBER) {
            IMCourseMemberSearchFragment mFragment = IMCourseMemberSearchFragment.getInstance();
            mFragment.setIsChoiceMode(isChoiceMode);
            fragment = mFragment;
            mOnSearchListener = mFragment;
        } else if (type == TYPE_MSG_RECORD_AQ) {
            MsgRecordAQSearchFragment mFragment = new MsgRecordAQSearchFragment();
            mFragment.setIsChoiceMode(isChoiceMode);
            fragment = mFragment;
            mOnSearchListener = mFragment;
        } else if (type == TYPE_MSG_ADDRESS_LIST) {
            // This branch does not apply isChoiceMode.
            AddressListFragment mFragment = AddressListFragment.newInstance(true);
            fragment = mFragment;
            mOnSearchListener = mFragment;
            mIsShowSearchHeader = true;
        } else {
            IMStudyGroupSearchFragment mFragment = new IMStudyGroupSearchFragment();
            mFragment.setIsChoiceMode(false);
            fragment = mFragment;
            mOnSearchListener = mFragment;
        }
        return fragment;
    }

    OnSearchListener mOnSearchListener;

    /**
     * Receives the field text as typed, untrimmed. It can be empty when the IME search action
     * fires on an empty field.
     */
    public interface OnSearchListener {

        void onSearch(String key);
    }

    /**
     * Does nothing while no fragment has registered.
     */
    private void performOnSearch() {
        if (mOnSearchListener != null) {
            mOnSearchListener.onSearch(getSearchKey());
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.im_btn_back) {
            onBackPressed();
        } else if (id == R.id.im_btn_clear) {
            // Clearing fires afterTextChanged with empty text, which hides the header, shows the
            // shadow and hides this button.
            mSearchText.setText(null);
        } else if (id == R.id.item_search_key) {
            // Tapping the header dismisses the shadow and the header, then runs the search.
            mShadow.setVisibility(View.GONE);
            hideSearchTip();
            performOnSearch();
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean handled = false;
        // Only the search action from the search field is consumed; other actions keep their
        // default handling.
        if (v.getId() == R.id.im_et_search && actionId == EditorInfo.IME_ACTION_SEARCH) {
            //搜索
            mShadow.setVisibility(View.GONE);
            hideSearchTip();
            performOnSearch();
            handled = true;
        }

        return handled;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int id = v.getId();
        // Touching the dimming shadow closes the page; returning false leaves the event
        // unconsumed.
        if (id == R.id.shadow) {
            //取消
            onBackPressed();
        }
        return false;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Non-empty text either refreshes the header tip or searches immediately. Emptying the
        // field does not call performOnSearch, so the fragment keeps its last results under the
        // shadow. INVISIBLE keeps the clear button's space in the layout.
        if (mSearchText.getText().length() > 0) {
            mClearTextBtn.setVisibility(View.VISIBLE);
            if (mIsShowSearchHeader) {
                showSearchTip();
            } else {
                mShadow.setVisibility(View.GONE);
                performOnSearch();
            }
        } else {
            hideSearchTip();
            mShadow.setVisibility(View.VISIBLE);
            mClearTextBtn.setVisibility(View.INVISIBLE);
        }
    }
}
