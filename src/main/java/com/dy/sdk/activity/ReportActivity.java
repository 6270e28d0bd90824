/*
 * Lets the user report an item, identified by a target id and a report type. A caller builds the
 * launch Intent with a getJumpIntent overload, and onCreate reads the extras before it builds the
 * reason list from a string-array resource. Tapping a row marks that row with its check image and
 * stores the row's text in str. The send button refuses to send until a reason is chosen. When the
 * device is online, it starts a GET request built by CConfigUtil and finishes the screen, and
 * HCall turns the server's result code into a toast.
 */
package com.dy.sdk.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dy.sdk.R;
import com.dy.sdk.utils.CConfigUtil;
import com.dy.sdk.utils.CToastUtil;
import com.dy.sdk.utils.CTools;
import com.dy.sdk.utils.ThemeUtil;
import com.google.gson.Gson;

import java.util.List;

import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HCallback;
import org.cny.awf.net.http.HResp;
import org.json.JSONException;
import org.json.JSONObject;

public class ReportActivity extends CollectActionActivity implements AdapterView.OnItemClickListener {
    /**
     * 需要被举报的id
     */
    private static final String TID = "id";
    /**
     * Bundle keys shared by both getJumpIntent overloads and initData, so the writer and the
     * reader must use the same constants.
     */
    private static final String TOKEN = "token";
    private static final String MESSAGE = "message";
    private static final String TYPE = "type";

    /**
     * Values meant for the type argument of getJumpIntent; the chosen value is passed unchanged
     * into the report URL.
     */
    public static final String TYPE_COURSE = "course";
    public static final String TYPE_SCOPE = "scope";
    public static final String TYPE_LIVE = "live";
    public static final String TYPE_DISCUSS = "discuss";
    public static final String TYPE_COMMENT = "comment";
    public static final String TYPE_REPLY = "reply";
    public static final String TYPE_GROUP = "group";
    public static final String TYPE_USR = "user";

    /**
     * 举报类型
     */
    String type;

    /**
     * 用户唯一标识
     */
    String uId;
    /**
     * 需要被举报的id
     */
    String tID;
    /**
     * 不良言论ID列表(JSON)
     */
    String listId;
    /**
     * 用户token
     */
    String token;
    /**
     * 返回按钮
     */
    private ImageView img_back;
    private RelativeLayout rela_top_not;

    /**
     * 举报须知
     */
    private TextView tv_reportDetail;

    ListView listView;
    Button bt_send;
    ImageView imageView;

    /**
     * Puts no MESSAGE extra, so listId stays null and initView hides text_message.
     */
    public static Intent getJumpIntent(String token, String id, Context ctx, String type) {
        Intent intent = new Intent(ctx, ReportActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString(TID, id);
        bundle.putString(TOKEN, token);
        bundle.putString(TYPE, type);
        intent.putExtras(bundle);
        return intent;
    }

    /**
     * The uid list is wrapped in ReportData and serialized by Gson, so the MESSAGE extra holds an
     * object with a single data array, e.g. ["a","b"] becomes {"data":["a","b"]}; by Gson's
     * default a null list is omitted and gives {}.
     */
    public static Intent getJumpIntent(String token, String id, Context ctx, List<String> replayUid, String type) {
        Intent intent = new Intent(ctx, ReportActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString(TID, id);
        bundle.putString(TOKEN, token);
        ReportData reportData = new ReportData();
        reportData.setData(replayUid);
        bundle.putString(MESSAGE, new Gson().toJson(reportData));
        bundle.putString(TYPE, type);
        intent.putExtras(bundle);
        return intent;
    }

    /**
     * Report reasons loaded by initData; they must be loaded before onCreate hands them to
     * ReportAdapter.
     */
    String[] strArr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report);
        // initData must run first, because initView reads listId to decide whether the message
        // label is shown.
        initData();
        initView();
        ReportAdapter reportAdapter = new ReportAdapter(strArr, this);
        listView.setAdapter(reportAdapter);
    }

    private void initData() {
        strArr = getResources().getStringArray(R.array.reportArr);
        tID = getIntent().getStringExtra(TID);
        // Only the target id gets a fallback; token, message and type stay null when their extras
        // are absent.
        if (tID == null) {
            tID = "";
        }
        token = getIntent().getStringExtra(TOKEN);
        listId = getIntent().getStringExtra(MESSAGE);
        type = getIntent().getStringExtra(TYPE);
    }

    private void initView() {
        listView = findViewById(R.id.listView);
        bt_send = findViewById(R.id.bt_send);
        img_back = findViewById(R.id.img_back);
        tv_reportDetail = findViewById(R.id.tv_reportDetail);
        rela_top_not = findViewById(R.id.rela_top_not);

        bt_send.setBackgroundDrawable(ThemeUtil.getButtonSolidSelectDrawable(this));
        listView.setOnItemClickListener(this);

        TextView text_message = findViewById(R.id.text_message);

        // The message label appears only when a non-empty message list was passed in.
        if (listId == null || listId.equals("")) {
            text_message.setVisibility(View.GONE);
        } else {
            text_message.setVisibility(View.VISIBLE);
        }

        tv_reportDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ReportActivity.this, ReportDetailActivity.class);
                startActivity(intent);
            }
        });

        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReportActivity.this.finish();
            }
        });

        bt_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // str starts empty and only onItemClick changes it, so pressing send before
                // picking a reason shows a toast and sends nothing.
                if (str.equals("")) {
                    CToastUtil.toastShort(ReportActivity.this, getString(R.string.selectReportContent));
                } else {
                    loadData();
                }
            }
        });

    }

    /**
     * 举报内容
     */
    String str = "";

    /**
     * When offline, the screen stays open after the toast. When online, finish runs right after
     * the request starts, so the result reaches the user only through HCall's toasts.
     */
    public void loadData() {
        if (!CTools.hasInternet(this)) {
            Toast.makeText(this, R.string.checkNetWork, Toast.LENGTH_SHORT).show();
        } else {
            String url = CConfigUtil.getReportUrl(token, type, tID, listId, str);
            H.doGet(url, new HCall());
            finish();
        }
    }

    /**
     * Keeps a single visible mark: the image remembered in imageView is hidden, then the tapped
     * row's image is shown and remembered, and its text becomes the report content.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Relies on ReportAdapter.getView having stored a ViewHolder as the row's tag.
        ReportAdapter.ViewHolder viewHolder = (ReportAdapter.ViewHolder) view.getTag();
        if (imageView != null) {
            imageView.setVisibility(View.GONE);
        }
        viewHolder.img.setVisibility(View.VISIBLE);
        str = viewHolder.tv.getText().toString();
        imageView = viewHolder.img;
    }


    /**
     * Shows one row per reason string; the item id is simply the position.
     */
    public static class ReportAdapter extends BaseAdapter {


        private String[] strArr;
        private Context context;

        public ReportAdapter(String[] strArr, Context context) {
            this.strArr = strArr;
            this.context = context;
        }

        @Override
        public int getCount() {
            return strArr.length;
        }

        @Override
        public Object getItem(int position) {
            return strArr[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder viewHolder;
            // Inflation, view lookup and the pressed-state background happen once per new row; a
            // recycled row reuses the holder stored in its tag.
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.item_repost_layout, null);
                viewHolder = new ViewHolder();
                viewHolder.line = convertView.findViewById(R.id.line);
                viewHolder.tv = (TextView) convertView.findViewById(R.id.tv_1);
                viewHolder.img = (ImageView) convertView.findViewById(R.id.img);
                viewHolder.rootView = (LinearLayout) convertView.findViewById(R.id.rootView);

                StateListDrawable drawable = new StateListDrawable();
                // A negated state attribute matches when that state is absent, so the row is white
                // normally and uses line_color while pressed.
                drawable.addState(new int[]{-android.R.attr.state_pressed}, new ColorDrawable(0xffffffff));
                drawable.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(context.getResources().getColor(R.color.line_color)));
                viewHolder.rootView.setBackgroundDrawable(drawable);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            String str = strArr[position];
            viewHolder.tv.setText(str);
            // Every bind starts with the check image hidden; only onItemClick makes it visible.
            viewHolder.img.setVisibility(View.GONE);
            // The divider is hidden under the last row only; with five reasons, that is position
            // 4.
            if (position == strArr.length - 1) {
                viewHolder.line.setVisibility(View.GONE);
            } else {
                viewHolder.line.setVisibility(View.VISIBLE);
            }
            return convertView;
        }


        public static class ViewHolder {
            public ImageView img;
            public TextView tv;
            public LinearLayout rootView;
            public TextView tv_status;
            public View line;
        }
    }


    /**
     * Gives the Gson output its data key, in the form built by the second getJumpIntent.
     */
    public static class ReportData {
        public void setData(List<String> data) {
            this.data = data;
        }

        public List<String> getData() {
            return data;
        }

        List<String> data;
    }

    class HCall extends HCallback.HCacheCallback {
        @Override
        public void onError(CBase cBase, String s, Throwable throwable) throws Exception {
            Log.e("ReportActivity", "举报失败");
            CToastUtil.toastShort(ReportActivity.this, getString(R.string.reportError));
        }

        @Override
        public void onSuccess(CBase cBase, HResp hResp, String s) throws Exception {
            try {
                JSONObject jsonObject = new JSONObject(s);
                // 0 shows reportSucceed, 1001 shows itSBeenReported, 1002 shows
                // theComplaintIsBeingProcessed, and any other code shows reportError.
                int code = jsonObject.getInt("code");
                if (code == 0) {
                    Log.e("ReportActivity", "举报成功");
                    CToastUtil.toastShort(ReportActivity.this, getString(R.string.reportSucceed));

                } else if (code == 1001) {
                    CToastUtil.toastShort(ReportActivity.this, getString(R.string.itSBeenReported));

                } else if (code == 1002) {
                    CToastUtil.toastShort(ReportActivity.this, getString(R.string.theComplaintIsBeingProcessed));
                } else {
                    CToastUtil.toastShort(ReportActivity.this, getString(R.string.reportError));
                    Log.e("ReportActivity", "举报失败");
                }
            } catch (JSONException e) {
                e.printStackTrace();
                CToastUtil.toastShort(ReportActivity.this, getString(R.string.reportError));
                Log.e("ReportActivity", "举报失败");
            }
        }
    }
}
