/*
 * Stateless helpers for the exam module, grouped by task. Time formatting treats a value either as
 * a duration (GMT) or as a point in local time. json2Map_Map and json2Map parse stored answer JSON
 * through parse and answerMap. answerValue converts each answer recursively so the types match
 * answers built in memory: Integer option indexes, ShortAnswerBean parts and Strings. The list and
 * grid helpers give a list or grid inside a scroll view a fixed height by measuring its items.
 * Parse errors are written to the exception log and yield empty maps.
 */
package com.dy.ebssdk.util;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.dy.ebssdk.newBean.UserAnswer_Deserializer;
import com.dy.ebssdk.newBean.answer.ShortAnswerBean;
import com.dy.sdk.utils.CToastUtil;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;
import java.util.TimeZone;
import java.util.regex.Pattern;

/**
 * 考试模块的工具：时间格式、作答 json 与 map 的转换、列表高度、提示。
 */
public class Tools {
    /**
     * One shared instance handles the non-answer fields; Gson instances are thread-safe.
     */
    private static final Gson GSON = new Gson();
    private static final Pattern URL_PATTERN = Pattern.compile(
            "^(https?|ftp)://[\\w\\-]+(\\.[\\w\\-]+)*(:\\d+)?(/[^\\s]*)?$", Pattern.CASE_INSENSITIVE);

    /**
     * 把一段时长（毫秒）按 pattern 显示，例如 3000000 毫秒按 "HH:mm:ss" 为 "00:50:00"；不足一天。
     */
    public static String formatCountDownTime(long milliseconds, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
        // GMT keeps the local offset from shifting a duration. Because HH is the hour of the day,
        // durations of a day or more wrap: 90000000 ms (25 h) gives "01:00:00".
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.format(new Date(milliseconds));
    }

    /**
     * 把时间点（毫秒）按 pattern 显示为本地时间。
     */
    public static String formatMilliseconds2Time(long milliseconds, String pattern) {
        // Uses the device's default time zone, unlike formatCountDownTime.
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
        return format.format(new Date(milliseconds));
    }

    public static void showToast(Context context, String msg) {
        // Has the same behavior as toastShort; both just delegate to CToastUtil.
        CToastUtil.toastShort(context, msg);
    }

    public static void toastShort(Context context, String msg) {
        CToastUtil.toastShort(context, msg);
    }

    /**
     * http(s) 或 ftp 开头的链接地址。
     */
    public static boolean isRegularUrl(String url) {
        return url != null && URL_PATTERN.matcher(url).matches();
    }

    /**
     * 显示长度：ASCII 字符算 1，其他（如汉字）算 2。
     */
    public static int calculateLength(String str) {
        int length = 0;
        if (str != null) {
            for (int i = 0; i < str.length(); i++) {
                // "ab中" counts 1 + 1 + 2 = 4. A character outside the BMP is two chars, so it
                // counts 4.
                length += str.charAt(i) < 128 ? 1 : 2;
            }
        }
        return length;
    }

    /**
     * 作答中的列表（如答案 list）按 List 使用；null 为新的空列表，不是 List 的值放进一个新列表。
     */
    public static <T> List<T> object2List(Object object) {
        if (object == null) {
            return new ArrayList<T>();
        }
        if (object instanceof List) {
            // Returns the same list instance, so changes write through to the answer map. Element
            // types are not checked by this cast.
            return (List<T>) object;
        }
        List<T> list = new ArrayList<T>();
        // A single value such as Integer 2 becomes a new list [2].
        list.add((T) object);
        return list;
    }

    /**
     * 选项下标是否在作答中；作答的数字可能是 Integer 或（由 json 得到的）Double。
     */
    public static boolean contains(List<Integer> list, int value) {
        if (list != null) {
            for (Object o : list) {
                // Comparing as double lets both Integer 2 and Double 2.0 match the index 2.
                if (o instanceof Number && ((Number) o).doubleValue() == value) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 浅拷贝，null 仍为 null。
     */
    public static <T> List<T> cloneList(List<T> list) {
        return list == null ? null : new ArrayList<T>(list);
    }

    /**
     * 本地保存或待提交的作答 json（题目 id → {answer, time, type, ...}）转回 map，
     * 作答的值见 {@link #json2Map(String)}。json 为空或不是对象时为空 map。
     */
    public static Map<String, Map<String, Object>> json2Map_Map(String json) {
        Map<String, Map<String, Object>> map = new HashMap<String, Map<String, Object>>();
        JsonElement root = parse(json);
        if (root != null && root.isJsonObject()) {
            for (Entry<String, JsonElement> entry : root.getAsJsonObject().entrySet()) {
                // Entries whose value is not an object are skipped without notice.
                if (entry.getValue().isJsonObject()) {
                    map.put(entry.getKey(), answerMap(entry.getValue().getAsJsonObject()));
                }
            }
        }
        return map;
    }

    /**
     * 一题的作答 json（{answer, time, type, ...}）转成 map，与本地作答的类型一致：time 为 long，
     * answer 中整数为 Integer（选项下标），带 "t" 的对象为 ShortAnswerBean（简答题各部分），
     * 文字为 String。json 为空或不是对象时为空 map。
     */
    public static Map<String, Object> json2Map(String json) {
        JsonElement root = parse(json);
        if (root != null && root.isJsonObject()) {
            return answerMap(root.getAsJsonObject());
        }
        return new HashMap<String, Object>();
    }

    private static JsonElement parse(String json) {
        // Whitespace-only input is treated as empty and is not parsed.
        if (json == null || "".equals(json.trim())) {
            return null;
        }
        try {
            return new JsonParser().parse(json);
        } catch (Exception e) {
            e.printStackTrace();
            // A parse error is written to the exception log, and the null result makes both
            // callers return an empty map.
            FileTools.saveExceptionToLocal(e);
            return null;
        }
    }

    private static Map<String, Object> answerMap(JsonObject object) {
        Map<String, Object> map = new HashMap<String, Object>();
        for (Entry<String, JsonElement> entry : object.entrySet()) {
            String key = entry.getKey();
            JsonElement value = entry.getValue();
            if ("answer".equals(key)) {
                map.put(key, answerValue(value));
            } else if ("time".equals(key) && value.isJsonPrimitive() && value.getAsJsonPrimitive().isNumber()) {
                map.put(key, value.getAsLong());
            } else {
                // Gson's Object conversion turns numbers into Double, objects into maps and arrays
                // into lists.
                map.put(key, GSON.fromJson(value, Object.class));
            }
        }
        return map;
    }

    private static Object answerValue(JsonElement value) {
        if (value == null || value.isJsonNull()) {
            return null;
        }
        if (value.isJsonArray()) {
            JsonArray array = value.getAsJsonArray();
            List<Object> list = new ArrayList<Object>();
            for (JsonElement element : array) {
                // Recursion keeps nested arrays nested and converts each element by the same
                // rules.
                list.add(answerValue(element));
            }
            return list;
        }
        if (value.isJsonObject()) {
            if (value.getAsJsonObject().has("t")) {
                // An object carrying a "t" key is offered to the short-answer deserializer. Its
                // result is kept only if it is a ShortAnswerBean; otherwise the object falls back
                // to a generic map below.
                Object bean = new UserAnswer_Deserializer.ShortAnswer_Deserializer().deserialize(value, ShortAnswerBean.class, null);
                if (bean instanceof ShortAnswerBean) {
                    return bean;
                }
            }
            return GSON.fromJson(value, Object.class);
        }
        JsonPrimitive primitive = value.getAsJsonPrimitive();
        if (primitive.isNumber()) {
            double number = primitive.getAsDouble();
            // Whole numbers within int range become Integer: 2.0 becomes 2, while 2.5 and 3e10
            // stay Double.
            if (number == Math.rint(number) && Math.abs(number) <= Integer.MAX_VALUE) {
                return (int) number;
            }
            return number;
        }
        if (primitive.isBoolean()) {
            return primitive.getAsBoolean();
        }
        // Any remaining primitive, a string, is returned as text.
        return primitive.getAsString();
    }

    /**
     * 嵌在滚动视图中的 ListView：按全部子项设高度。
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }
        int totalHeight = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            // Passing a null convertView makes the adapter create every item view, so the cost
            // grows with the item count.
            View item = adapter.getView(i, null, listView);
            item.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            totalHeight += item.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Without layout params, as for a view not yet attached to a parent, no height is set.
        if (params == null) {
            return;
        }
        // For 3 items of 50 px, a 1 px divider and 8 px padding at top and bottom: 150 + 2 + 16 =
        // 168.
        params.height = totalHeight + listView.getDividerHeight() * Math.max(adapter.getCount() - 1, 0)
                + listView.getPaddingTop() + listView.getPaddingBottom();
        listView.setLayoutParams(params);
    }

    /**
     * 嵌在滚动视图中的 GridView：按 numColumns 列的行数与行高设高度。
     */
    public static void setGridViewHeightBasedOnChildren(GridView gridView, int numColumns) {
        ListAdapter adapter = gridView.getAdapter();
        // A null adapter or a non-positive column count leaves the height unchanged and also
        // avoids dividing by zero below.
        if (adapter == null || numColumns <= 0) {
            return;
        }
        // Rounds up: 7 items in 3 columns give 3 rows.
        int rows = (adapter.getCount() + numColumns - 1) / numColumns;
        int totalHeight = 0;
        for (int i = 0; i < rows; i++) {
            // Only the first item of each row is measured, so a taller item elsewhere in that row
            // is not counted.
            View item = adapter.getView(i * numColumns, null, gridView);
            item.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            totalHeight += item.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = gridView.getLayoutParams();
        if (params == null) {
            return;
        }
        // For 3 rows of 40 px, 10 px vertical spacing and no padding: 120 + 20 = 140.
        params.height = totalHeight + gridView.getVerticalSpacing() * Math.max(rows - 1, 0)
                + gridView.getPaddingTop() + gridView.getPaddingBottom();
        gridView.setLayoutParams(params);
    }
}
