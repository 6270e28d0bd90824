/*
 * Base for user pickers in choice mode: both the selected users and the externally supplied
 * existing users live in static maps, so every instance shares them. They persist across fragments
 * until resetSelects or resetExistentUsers drops them. Subclasses read them through getSelects and
 * getExistence.
 */
package com.dy.imsa.im;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.dy.imsa.bean.User;
import com.dy.imsa.util.AppUserData;
import com.dy.sdk.utils.L;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class IMUserChoiceFragment extends IMChoiceModeFragment<User> {

    public static final int REQUEST_CODE = 10;

    public static final String SELECT_USER = "select_user";

    /**
     * Insertion-ordered and shared by every instance; created lazily by initSelectUsers and
     * dropped by resetSelects.
     */
    private static LinkedHashMap<String, User> mSelectUsers;


    private OnUserChoiceListener mOnUserChoiceListener;

    protected boolean isAsTeacher = false;

    public interface OnUserChoiceListener {
        void onUserChoice(boolean isChecked, User user);
    }

    // 外部赋值的通讯录成员
    private static Map<String, User> mExistentUsers;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read once per creation from the login role.
        isAsTeacher = AppUserData.isLoginByTeacher(getContext());
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // 初始化 - 已选用户
        if (isChoiceMode()) {
            initChoiceMode();
        }
    }

    public void initChoiceMode() {
        initSelectUsers();
    }

    private void initSelectUsers() {
        if (mSelectUsers == null) {
            mSelectUsers = new LinkedHashMap<>();
        }
    }

    @Override
    public LinkedHashMap<String, User> getSelects() {
        initSelectUsers();
        return mSelectUsers;
    }

    @Override
    public Map<String, User> getExistence() {
        return mExistentUsers;
    }

    /**
     * The map is cleared before it is dropped, so a caller still holding it from getSelects sees
     * it emptied.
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
     * A null argument is ignored, so clearing goes through resetExistentUsers instead.
     */
    public static void setExistentUsers(Map<String, User> existentUsers) {
        if (existentUsers != null) {
            IMUserChoiceFragment.mExistentUsers = existentUsers;
        }
    }

    /**
     * Keeps the caller's map itself rather than a copy of it; null is ignored, so it cannot reset
     * the selection.
     */
    public IMUserChoiceFragment setSelects(LinkedHashMap<String, User> selects) {
        if (selects != null) {
            IMUserChoiceFragment.mSelectUsers = selects;
        }

        return this;
    }

    public OnUserChoiceListener getOnUserChoiceListener() {
        return mOnUserChoiceListener;
    }

    public void setOnUserChoiceListener(OnUserChoiceListener onUserChoiceListener) {
        mOnUserChoiceListener = onUserChoiceListener;
    }

}
