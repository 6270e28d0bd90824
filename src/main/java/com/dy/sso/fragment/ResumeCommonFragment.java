/*
 * A paged list of recruitment records fetched over HTTP, one ListView per fragment. onCreateView
 * builds the list once and loads page 1. Each load tags its request with a number so that only the
 * latest answer is used. show turns the JSON answer into Rows and either replaces or extends the
 * adapter. onScroll asks for the following page while fewer rows are shown than the server's
 * total. The fields page, total, loading and request carry that state between calls.
 */
package com.dy.sso.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.aldeza.util.GsonUtil;
import com.dy.sdk.utils.CToastUtil;
import com.dy.sso.bean.NewUserData;
import com.dy.sso.config.Config;
import com.dy.ssosdk.R;
import com.google.gson.reflect.TypeToken;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HCallback;
import org.cny.awf.net.http.HResp;
import org.json.JSONObject;

/**
 * A list of recruitment records, by the argument "type": 3 the positions the job search finds
 * (its conditions set by setUpdate_JobList), 1 the user's interview invitations and 2 the user's
 * applications, both of the status of the argument "status" ("" for all). The next page loads
 * when the list is scrolled to its end.
 */
public class ResumeCommonFragment extends Fragment implements AbsListView.OnScrollListener {

    /**
     * Argument keys written by newFragment and read back in onCreateView.
     */
    public static final String VALUE_TYPE = "type";
    public static final String VALUE_STATUS = "status";

    /**
     * The statuses in the order of the tab names of sso_invitationTab and sso_ResumeDropBoxTab.
     */
    private static final List<String> STATUSES = Arrays.asList("", "waiting", "agree", "refuse", "overdue", "success", "fail");
    /**
     * Rows asked for per page. The next page is always page + 1.
     */
    private static final int PAGE_COUNT = 20;

    private int type;
    private String status;
    private String ext;
    private String keys;
    private String inputKey;
    /**
     * The last page whose answer was shown. It is set only in show, so a failed or refused load
     * leaves it unchanged and the next scroll asks for the same page again.
     */
    private int page;
    private int total;
    /**
     * True from the start of a load until its answer or error arrives. It stops onScroll from
     * starting a second load meanwhile.
     */
    private boolean loading;
    /**
     * Raised by every load. A callback whose number is no longer the latest returns at once, so a
     * slow earlier answer cannot overwrite a newer search.
     */
    private int request;

    private ListView listView;
    private ArrayAdapter<Row> adapter;

    public static ResumeCommonFragment newFragment(int type, String status) {
        ResumeCommonFragment fragment = new ResumeCommonFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(VALUE_TYPE, type);
        bundle.putString(VALUE_STATUS, status);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The list is kept across view recreations. Only the first call reads the arguments and
        // loads page 1. Later calls detach it from its old parent, since a view can have only one
        // parent.
        if (listView == null) {
            type = getArguments().getInt(VALUE_TYPE);
            status = getArguments().getString(VALUE_STATUS, "");
            listView = new ListView(getContext());
            adapter = new RowAdapter(getContext());
            listView.setAdapter(adapter);
            listView.setOnScrollListener(this);
            load(1);
        } else if (listView.getParent() != null) {
            ((ViewGroup) listView.getParent()).removeView(listView);
        }
        return listView;
    }

    /**
     * Searches the positions again: filters ext (JSON), position tags keys and the typed text
     * inputKey, from page page.
     */
    public void setUpdate_JobList(String ext, String keys, String inputKey, int page) {
        // The filters are stored before loading because load reads them when it builds the URL.
        // With page 1 the answer replaces the rows; any other page appends to them.
        this.ext = ext;
        this.keys = keys;
        this.inputKey = inputKey;
        load(page);
    }

    private void load(final int page) {
        // This is set before the request, and is cleared only by the callback of the latest
        // request.
        loading = true;
        final int current = ++request;
        // Type 3 searches positions. Any other type lists deliveries: "invite" for type 1,
        // "delivery" otherwise, filtered by status.
        String url = type == 3 ? Config.getFindJobUrl(keys, inputKey, ext, page, PAGE_COUNT)
                : Config.getDeliveryListUrl(type == 1 ? "invite" : "delivery", status, page, PAGE_COUNT);
        H.doGet(url, new HCallback.HCacheCallback() {
            @Override
            public void onSuccess(CBase c, HResp res, String data) throws Exception {
                // A newer load has started since this one, so its answer is dropped. The newer
                // callback clears loading instead.
                if (current != request) {
                    return;
                }
                loading = false;
                show(data, page);
            }

            @Override
            public void onError(CBase c, String cache, Throwable err) throws Exception {
                if (current != request) {
                    return;
                }
                loading = false;
                CToastUtil.toastShort(getContext(), "请求失败，请检查网络");
            }
        });
    }

    private void show(String body, int page) throws Exception {
        JSONObject json = new JSONObject(body);
        // A non-zero code leaves the rows, page and total as they were and only shows the server's
        // message.
        if (json.optInt("code", -1) != 0) {
            CToastUtil.toastShort(getContext(), json.optString("msg", "请求失败"));
            return;
        }
        JSONObject data = json.getJSONObject("data");
        this.page = page;
        total = data.optInt("total");
        // Page 1 starts a fresh list; later pages are appended after the existing rows.
        if (page == 1) {
            adapter.clear();
        }
        if (type == 3) {
            // Positions come as a list and companies as a map keyed by owner id. A position whose
            // company is missing gets a null org and shows an empty name.
            List<Position> positions = list(data, "recruit", new TypeToken<List<Position>>() {
            });
            Map<String, NewUserData.Data.Usr> orgs = map(data, "org");
            for (Position p : positions) {
                adapter.add(new Row(p, orgs.get(p.ownerId), null));
            }
        } else {
            List<Delivery> deliveries = list(data, "deliverys", new TypeToken<List<Delivery>>() {
            });
            Map<String, Position> positions = GsonUtil.fromJson(data.optString("recruit", "{}"),
                    new TypeToken<Map<String, Position>>() {
                    });
            Map<String, NewUserData.Data.Usr> orgs = map(data, "usr");
            // The tab names line up with STATUSES by index.
            String[] names = adapter.getContext().getResources().getStringArray(type == 1 ? R.array.sso_invitationTab : R.array.sso_ResumeDropBoxTab);
            for (Delivery d : deliveries) {
                // Index 0 is "" (all), so only i > 0 maps to a tab name. For example, "refuse"
                // gives i = 3 and names[3]. A status not in STATUSES gives -1 and is shown as it
                // came.
                int i = STATUSES.indexOf(d.status);
                Position p = positions == null ? null : positions.get(d.rctId);
                // A delivery whose position is missing still gets a row, built on an empty
                // Position: blank text and "0K-0K" pay.
                adapter.add(new Row(p == null ? new Position() : p, orgs.get(d.rctOwnerId), i > 0 ? names[i] : d.status));
            }
        }
    }

    /**
     * A missing key parses as "[]". A null parse result becomes an empty list, so the loops in
     * show need no null check.
     */
    private static <T> List<T> list(JSONObject data, String name, TypeToken<List<T>> token) {
        List<T> list = GsonUtil.fromJson(data.optString(name, "[]"), token);
        return list == null ? Collections.<T>emptyList() : list;
    }

    private static Map<String, NewUserData.Data.Usr> map(JSONObject data, String name) {
        Map<String, NewUserData.Data.Usr> map = GsonUtil.fromJson(data.optString(name, "{}"),
                new TypeToken<Map<String, NewUserData.Data.Usr>>() {
                });
        return map == null ? Collections.<String, NewUserData.Data.Usr>emptyMap() : map;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Loads when the last item is visible and more rows exist. For example, with total 45, 40
        // rows and the end in view, page 2 is followed by load(3). An empty list never triggers
        // this.
        if (!loading && totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount
                && adapter.getCount() < total) {
            load(page + 1);
        }
    }

    static class Position {
        String ownerId;
        String title;
        String expe;
        String requireEdu;
        String city;
        float minPay;
        float maxPay;
        long createTime;
    }

    static class Delivery {
        String rctId;
        String rctOwnerId;
        String status;
    }

    /**
     * One row: a position, its company and, for invitations and applications, their status.
     */
    static class Row {
        final Position position;
        final NewUserData.Data.Usr org;
        final String status;

        Row(Position position, NewUserData.Data.Usr org, String status) {
            this.position = position;
            this.org = org;
            this.status = status;
        }
    }

    private class RowAdapter extends ArrayAdapter<Row> {
        /**
         * Drops trailing zeros: 8.5 gives "8.5" and 12.0 gives "12", so the pay reads "8.5K-12K".
         */
        private final DecimalFormat payFormat = new DecimalFormat("0.##");
        /**
         * createTime is read as milliseconds since the epoch. A value of 0 is shown as an empty
         * date.
         */
        private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);

        RowAdapter(Context context) {
            super(context, 0);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Reused rows skip inflation. Every field is then set below, so no text from a
                // previous row remains.
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.rcp_item_recruitment_position, parent, false);
            }
            Row row = getItem(position);
            Position p = row.position;
            text(convertView, R.id.tvJobName, p.title);
            text(convertView, R.id.tvWage, payFormat.format(p.minPay) + "K-" + payFormat.format(p.maxPay) + "K");
            text(convertView, R.id.tvCity, p.city);
            text(convertView, R.id.tvInfo, TextUtils.join(" | ", infoOf(p)));
            text(convertView, R.id.tvEvaStatus, row.status);
            text(convertView, R.id.tvName, row.org == null ? "" : row.org.getName());
            text(convertView, R.id.tvTime, p.createTime == 0 ? "" : dateFormat.format(new Date(p.createTime)));
            return convertView;
        }

        /**
         * Only non-empty parts are kept, so the join never yields a dangling " | ". With both set
         * the line reads "expe | requireEdu".
         */
        private List<String> infoOf(Position p) {
            List<String> info = new ArrayList<String>();
            if (!TextUtils.isEmpty(p.expe)) {
                info.add(p.expe);
            }
            if (!TextUtils.isEmpty(p.requireEdu)) {
                info.add(p.requireEdu);
            }
            return info;
        }

        private void text(View row, int id, String text) {
            ((TextView) row.findViewById(id)).setText(text);
        }
    }
}
