/*
 * Holds the choice-mode and teacher-login flags for user-list fragments, plus the selected and
 * already-existing users that their adapters draw. Both user maps are static fields keyed by
 * User.getSingleKey, so every instance shares them until resetSelects or resetExistentUsers drops
 * them. The choice flag is read from the arguments in onCreate. onActivityCreated then creates the
 * selection map if that flag is set.
 */
package com.dy.imsa.im.addresslist;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.dy.imsa.bean.User;
import com.dy.imsa.ui.fragment.ContentFragment;
import com.dy.imsa.util.AppUserData;
import com.dy.sdk.utils.L;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class UserChoiceFragment extends ContentFragment {
    public interface OnUserChoiceListener {
        void onUserChoice(boolean isSelected, User user);
    }

    /**
     * 用于记录选中的人员
     */
    public static final String SELECT_USER = "select_user";

    /**
     * 通讯录选择 已有的用户（不能选择）
     */
    private static Map<String, User> mExistentUsers;
    /**
	 * 选择用户 list
	 */
    private static LinkedHashMap<String, User> mSelectUsers;

    /**
     * 选择回调
     */
    private OnUserChoiceListener mOnUserChoiceListener;

    /**
     * 是否以老师身份查看的
     */
    private boolean mIsAsTeacher = false;

    /**
     * 是否可选模式
     */
    private boolean mIsChoiceMode = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // The flag is read back from the arguments so it survives recreation; setIsChoiceMode
            // must be called before onCreate to take effect.
            mIsChoiceMode = getArguments().getBoolean("isChoiceMode", mIsChoiceMode);
        }
        mIsAsTeacher = AppUserData.isLoginByTeacher(getContext());
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (isChoiceMode()) {
            initChoiceMode();
        }
    }

    // deal as teacher
    // **********************************************************
    public boolean isAsTeacher() {
        return mIsAsTeacher;
    }

    // deal choice
    // **********************************************************
    public void initChoiceMode() {
        initSelectUsers();
    }

    /**
     * Creates the shared map lazily; after resetSelects sets it to null, the next getSelects call
     * starts a fresh, empty map.
     */
    private void initSelectUsers() {
        if (mSelectUsers == null) {
            mSelectUsers = new LinkedHashMap<>();
        }
    }

    /**
     * Never returns null because of the lazy creation, so the null checks in isSelect always pass
     * on this side.
     */
    public LinkedHashMap<String, User> getSelects() {
        initSelectUsers();
        return mSelectUsers;
    }

    public Map<String, User> getExistence() {
        return mExistentUsers;
    }

    /**
     * Clears and drops the shared map; the clear also empties any map handed in through
     * setSelects, since that same reference is what is stored.
     */
    public static void resetSelects() {
        if (mSelectUsers != null) {
            mSelectUsers.clear();
            mSelectUsers = null;
            L.debug("clear selects success");
        }
    }

    public static void resetExistentUsers() {
        if (mExistentUsers != null) {
            mExistentUsers.clear();
            mExistentUsers = null;
            L.debug("clear selects success");
        }
    }

    /**
     * Stores the caller's map itself, not a copy; null is ignored, so resetExistentUsers is the
     * way to drop the current set.
     */
    public static void setExistentUsers(Map<String, User> existUsers) {
        if (existUsers != null) {
            mExistentUsers = existUsers;
        }
    }

    /**
     * As with setExistentUsers, a null argument keeps the current selection, and the given map
     * becomes the one all instances share.
     */
    public UserChoiceFragment setSelects(LinkedHashMap<String, User> selects) {
        if (selects != null) {
            mSelectUsers = selects;
        }
        return this;
    }

    public OnUserChoiceListener getOnUserChoiceListener() {
        return mOnUserChoiceListener;
    }

    public void setOnUserChoiceListener(
            OnUserChoiceListener onUserChoiceListener) {
        mOnUserChoiceListener = onUserChoiceListener;
    }

    public boolean isChoiceMode() {
        return mIsChoiceMode;
    }

    /**
     * Writing the flag into the arguments keeps it across recreation; onCreate reads it back under
     * the "isChoiceMode" key.
     */
    public UserChoiceFragment setIsChoiceMode(boolean mIsChoiceMode) {
        this.mIsChoiceMode = mIsChoiceMode;
        // save arguments
        Bundle args = getArguments();
        if (args == null) {
            args = new Bundle();
        }
        args.putBoolean("isChoiceMode", mIsChoiceMode);
        setArguments(args);
        return this;
    }

    /**
     * A user with a null or empty single key counts as not selected, and isExistent applies the
     * same rule.
     */
    public boolean isSelect(User t) {
        return getSelects() != null && t != null && !TextUtils.isEmpty(t.getSingleKey())
                ? getSelects().containsKey(t.getSingleKey()) : false;
    }

    public boolean isSelect(String singleKey) {
        return getSelects() != null ? getSelects().containsKey(singleKey) : false;
    }

    public boolean isExistent(User t) {
        return getExistence() != null && t != null && !TextUtils.isEmpty(t.getSingleKey())
                ? getExistence().containsKey(t.getSingleKey()) : false;
    }

    public boolean isExistent(String singleKey) {
        return getExistence() != null ? getExistence().containsKey(singleKey) : false;
    }

    /**
     * Putting a key that is already present replaces the user but keeps the key's original
     * position in the LinkedHashMap order.
     */
    public void addSelect(User t) {
        getSelects().put(t.getSingleKey(), t);
    }

    public void removeSelect(User t) {
        getSelects().remove(t.getSingleKey());
    }

    public void clearSelects() {
        getSelects().clear();
    }
}
