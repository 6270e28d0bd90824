package com.dy.sso.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.dy.photopicker.util.PhotoPicker;
import com.dy.photopicker.util.theme.BaseTheme;
import com.dy.sdk.bean.BeanSelectKeyValue;
import com.dy.sdk.utils.CFileTool;
import com.dy.sdk.utils.ThemeUtil;
import com.dy.sso.bean.Attrs;
import com.google.gson.Gson;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Helpers of the sign-on, profile and resume screens: input checks, formatting, resources and a
 * few view tasks.
 */
public class Tools {

    /**
     * 11 digits starting with 1 and a second digit of 3 to 9.
     */
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
    private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");
    /**
     * 18 characters: 17 digits and a check digit or X.
     */
    private static final Pattern ID_CARD = Pattern.compile("^\\d{17}[\\dXx]$");
    private static final int[] ID_CARD_WEIGHT = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final char[] ID_CARD_CHECK = {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};

    public static boolean isStringNull(String str) {
        return str == null || str.trim().length() == 0;
    }

    public static boolean isListNotNull(Collection<?> list) {
        return list != null && !list.isEmpty();
    }

    public static boolean isRightMobilePhone(String phone) {
        return phone != null && MOBILE.matcher(phone).matches();
    }

    public static boolean isValidEmail(String email) {
        return email != null && EMAIL.matcher(email).matches();
    }

    /**
     * A mainland resident ID number: 18 characters whose last one is the check digit of the
     * others.
     */
    public static boolean isRightIDCardNum(String idCard) {
        if (idCard == null || !ID_CARD.matcher(idCard).matches()) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (idCard.charAt(i) - '0') * ID_CARD_WEIGHT[i];
        }
        return Character.toUpperCase(idCard.charAt(17)) == ID_CARD_CHECK[sum % 11];
    }

    /**
     * Replaces the characters from start (inclusive) to end (exclusive) with c, e.g. 13812345678,
     * 3, 7, '*' gives 138****5678. The bounds are cut to the text; null gives "".
     */
    public static String getIncomplete_Number(String number, int start, int end, char c) {
        if (number == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(number);
        int from = Math.max(0, start);
        int to = Math.min(number.length(), end);
        for (int i = from; i < to; i++) {
            sb.setCharAt(i, c);
        }
        return sb.toString();
    }

    /**
     * The first len characters followed by "..." when the text is longer.
     */
    public static String subString(String str, int len) {
        if (str == null) {
            return "";
        }
        return str.length() > len ? str.substring(0, len) + "..." : str;
    }

    public static String getResString(Context context, int resId) {
        return context.getResources().getString(resId);
    }

    public static int getResColor(Context context, int resId) {
        return context.getResources().getColor(resId);
    }

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Milliseconds since 1970 in the given pattern, e.g. "yyyy-MM-dd".
     */
    public static String formatMilliseconds2Time(long milliseconds, String pattern) {
        return new SimpleDateFormat(pattern).format(new Date(milliseconds));
    }

    /**
     * The reverse of formatMilliseconds2Time; text that does not fit the pattern gives 0.
     */
    public static long formatTime2Milliseconds(String time, String pattern) {
        try {
            return new SimpleDateFormat(pattern).parse(time).getTime();
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    public static void hideSoftKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Whether an app with this package name is installed.
     */
    public static boolean existPackage(String packageName, Context context) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Gives a grid inside a scrolling parent the height of all its rows.
     */
    public static void setGridViewHeightBasedOnChildren(GridView gridView, int numColumns, int verticalSpacing) {
        ListAdapter adapter = gridView.getAdapter();
        if (adapter == null || numColumns <= 0) {
            return;
        }
        int rows = (adapter.getCount() + numColumns - 1) / numColumns;
        int totalHeight = 0;
        for (int i = 0; i < rows; i++) {
            View item = adapter.getView(i * numColumns, null, gridView);
            item.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            totalHeight += item.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = gridView.getLayoutParams();
        params.height = totalHeight + verticalSpacing * Math.max(0, rows - 1)
                + gridView.getPaddingTop() + gridView.getPaddingBottom();
        gridView.setLayoutParams(params);
    }

    /**
     * Opens the photo picker for maxNumber images (at least one); the answer comes to
     * onActivityResult with PhotoPicker.REQUEST_CODE_PICK_PHOTO.
     */
    public static void openSelectPicture(Activity activity, int maxNumber) {
        BaseTheme theme = ThemeUtil.getPhotoPickerTheme(activity);
        theme.setIsCanTakePhoto(true);
        theme.setContentType(BaseTheme.CONTENT_TYPE_IMAGE);
        theme.setMaxSelectImageSize(Math.max(1, maxNumber));
        PhotoPicker.startPhotoPicker(activity, theme);
    }

    /**
     * Opens the chat with customer service. The chat belongs to the messaging module of the host
     * app (com.dy.imsa.im.IM.waiter); without it the user is told that the service can not be
     * reached.
     */
    public static void chatServer(Activity activity) {
        try {
            Class<?> im = Class.forName("com.dy.imsa.im.IM");
            Method waiter = im.getMethod("waiter", Context.class);
            waiter.invoke(null, activity);
        } catch (Exception e) {
            e.printStackTrace();
            SToastUtil.toastShort("暂时无法联系客服，请稍后再试");
        }
    }

    /**
     * A short description of an organisation: industry, scale and nature, joined with " | ",
     * leaving out the empty ones.
     */
    public static String getOrgInfoBaseStr(Attrs.OrgInfo orgInfo, Context context) {
        if (orgInfo == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        String[] parts = {orgInfo.getIndustry(), orgInfo.getScale(), orgInfo.getNature()};
        for (String part : parts) {
            if (!TextUtils.isEmpty(part)) {
                if (sb.length() > 0) {
                    sb.append(" | ");
                }
                sb.append(part);
            }
        }
        return sb.toString();
    }

    /**
     * Provinces with their cities from the "cities.json" asset (the one the city choice screens
     * read): each province holds its cities as sub-list. Empty when the asset can not be read.
     */
    public static List<BeanSelectKeyValue> getProvinceCityData() {
        List<BeanSelectKeyValue> provinces = new ArrayList<>();
        try {
            InputStream is = CFileTool.loadFileFromAsset(org.cny.awf.net.http.H.CTX, "cities.json");
            String str = CFileTool.readString(is);
            List<Map> all = (List<Map>) new Gson().fromJson(str, Map.class).get("citylist");
            for (int i = 0; all != null && i < all.size(); i++) {
                Map p = all.get(i);
                BeanSelectKeyValue<BeanSelectKeyValue> province = new BeanSelectKeyValue<>();
                province.setName((String) p.get("p"));
                List<Map> cities = (List<Map>) p.get("c");
                if (cities != null && !cities.isEmpty()) {
                    List<BeanSelectKeyValue> cityList = new ArrayList<>();
                    for (Map c : cities) {
                        BeanSelectKeyValue city = new BeanSelectKeyValue();
                        city.setName((String) c.get("n"));
                        cityList.add(city);
                    }
                    province.setSubList(cityList);
                }
                provinces.add(province);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return provinces;
    }
}
