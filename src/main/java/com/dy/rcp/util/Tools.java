package com.dy.rcp.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.dy.rcp.bean.CardBean;
import com.dy.sdk.utils.CToastUtil;
import com.dy.sso.util.Dysso;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * The course screens' helpers; the string, list, time and keyboard helpers of the sign-on
 * module (com.dy.sso.util.Tools) are inherited.
 */
public class Tools extends com.dy.sso.util.Tools {

    /**
     * Colour of a search key in a result when the caller gives none.
     */
    public static final int HIGHLIGHT_COLOR = Color.parseColor("#60B5FD");

    private static final String SP_NAME = "rcp_tools";
    private static final String KEY_FIRST_ENTER = "first_enter";

    public static boolean isNetworkAvailable(Context context) {
        return InternetUtil.hasInternet(context);
    }

    public static void toastShort(Context context, String text) {
        CToastUtil.toast(context, text, Toast.LENGTH_SHORT);
    }

    /**
     * True only on the first call after installation: the first launch is recorded at once, so
     * the guide is shown a single time.
     */
    public static boolean getFirstEnter(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        boolean first = sp.getBoolean(KEY_FIRST_ENTER, true);
        if (first) {
            sp.edit().putBoolean(KEY_FIRST_ENTER, false).apply();
        }
        return first;
    }

    /**
     * A Message.obj holding a Boolean (the "from cache" flag); anything else counts as false.
     */
    public static boolean getCacheValue(Object obj) {
        return obj instanceof Boolean && (Boolean) obj;
    }

    public static SpannableStringBuilder highLightString(String text, String key) {
        return highLightString(text, key, HIGHLIGHT_COLOR);
    }

    /**
     * The text with every occurrence of key (ignoring case) in the given colour.
     */
    public static SpannableStringBuilder highLightString(String text, String key, int color) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text == null ? "" : text);
        if (TextUtils.isEmpty(text) || TextUtils.isEmpty(key)) {
            return builder;
        }
        String lowerText = text.toLowerCase(Locale.getDefault());
        String lowerKey = key.toLowerCase(Locale.getDefault());
        int start = lowerText.indexOf(lowerKey);
        while (start >= 0) {
            int end = start + lowerKey.length();
            builder.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            start = lowerText.indexOf(lowerKey, end);
        }
        return builder;
    }

    /**
     * The nick name of uid among the users of a reply; "" when unknown.
     */
    public static String getName(String uid, HashMap<String, CardBean.Usr> usr) {
        CardBean.Usr.Basic basic = getBasic(uid, usr);
        return basic == null || basic.nickName == null ? "" : basic.nickName;
    }

    /**
     * The avatar address of uid among the users of a reply; "" when unknown.
     */
    public static String getPhotoUrl(String uid, HashMap<String, CardBean.Usr> usr) {
        CardBean.Usr.Basic basic = getBasic(uid, usr);
        return basic == null || basic.avatar == null ? "" : basic.avatar;
    }

    private static CardBean.Usr.Basic getBasic(String uid, HashMap<String, CardBean.Usr> usr) {
        if (uid == null || usr == null) {
            return null;
        }
        CardBean.Usr u = usr.get(uid);
        if (u == null || u.attrs == null) {
            return null;
        }
        return u.attrs.basic;
    }

    /**
     * The signed-in user as a reply's user entry, so a new post or reply shows the own name and
     * avatar at once.
     */
    public static CardBean.Usr getCurrentUsr() {
        CardBean.Usr usr = new CardBean.Usr();
        usr.attrs = new CardBean.Usr.Attrs();
        usr.attrs.basic = new CardBean.Usr.Basic();
        usr.id = Dysso.getUid();
        usr.attrs.basic.nickName = Dysso.getUserName();
        usr.attrs.basic.avatar = Dysso.getUserInfo() == null ? "" : Dysso.getUserInfo().getHeadurl();
        return usr;
    }

    /**
     * Age of a post against the server time: 刚刚, N分钟前, N小时前, then the date.
     */
    public static String parseTime(long time, long serverTime) {
        long diff = serverTime - time;
        if (diff < 60 * 1000L) {
            return "刚刚";
        } else if (diff < 3600 * 1000L) {
            return diff / 60000L + "分钟前";
        } else if (diff < 24 * 3600 * 1000L) {
            return diff / 3600000L + "小时前";
        }
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(time));
    }

    /**
     * A time of the server given as text, either milliseconds since 1970 or
     * "yyyy-MM-dd HH:mm:ss" / "yyyy-MM-dd HH:mm" / "yyyy-MM-dd"; 0 when it is none of them.
     */
    public static long formatString2Long(String time) {
        if (time == null) {
            return 0;
        }
        String text = time.trim();
        try {
            return Long.parseLong(text);
        } catch (NumberFormatException e) {
            for (String pattern : new String[]{"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"}) {
                try {
                    return new SimpleDateFormat(pattern, Locale.getDefault()).parse(text).getTime();
                } catch (java.text.ParseException ignored) {
                    // try the next form
                }
            }
            return 0;
        }
    }

    /**
     * A duration in milliseconds as whole days, e.g. 259200000 gives "3天".
     */
    public static String formatLong2Day(long duration) {
        return duration / (24 * 3600 * 1000L) + "天";
    }

    public static boolean isNotEmpty(Collection<?> list) {
        return list != null && !list.isEmpty();
    }

    /**
     * A copy of the list and its (Serializable) items through serialization, so changing the copy
     * leaves the original as it was; null when the items cannot be copied.
     */
    @SuppressWarnings("unchecked")
    public static <T> List<T> deepCopyList(List<T> src) {
        if (src == null) {
            return null;
        }
        try {
            ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(byteOut);
            out.writeObject(src);
            out.close();
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(byteOut.toByteArray()));
            List<T> copy = (List<T>) in.readObject();
            in.close();
            return copy;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * MD5 of the bytes as 32 lower-case hex digits.
     */
    public static String toMD5(byte[] bytes) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] md5 = digest.digest(bytes);
            StringBuilder sb = new StringBuilder();
            for (byte b : md5) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Focuses the field and opens the keyboard for it after delay ms (the window must be shown
     * first).
     */
    public static void showSoftInputDelay(final EditText editText, long delay) {
        editText.postDelayed(new Runnable() {
            @Override
            public void run() {
                showOrHideSoftInput(true, editText);
            }
        }, delay);
    }

    public static void showOrHideSoftInput(boolean show, EditText editText) {
        InputMethodManager imm = (InputMethodManager) editText.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        if (show) {
            editText.requestFocus();
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        } else {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    /**
     * Whether the keyboard is open for this field.
     */
    public static boolean isSoftKeyBoardShowing(EditText editText) {
        InputMethodManager imm = (InputMethodManager) editText.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        return imm != null && imm.isActive(editText);
    }
}
