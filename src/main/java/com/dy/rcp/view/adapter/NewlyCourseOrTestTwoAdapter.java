/*
 * Turns a NewlyCourseDetailBean into rows for an ExpandableListView on the course detail screen.
 * The rows live in one flat list of mixed group objects: header strings, ML groups built from
 * catalog items, live-session entities, TypeMore toggle rows, and Paper or PC entries. The
 * constructor runs parseData once. parseData picks a branch from the course type on the activity's
 * bean and appends to the shared list in display order. getGroupType maps each object's class to a
 * view type, getGroupView and getChildView inflate or reuse a holder of that type and bind it, and
 * click listeners send taps to the host activity for login, purchase, live sessions and appraisal.
 * The "more" row moves ML groups between list and tempList and then calls notifyDataSetChanged so
 * positions are rebuilt.
 */
package com.dy.rcp.view.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dy.ebssdk.activity.EbsMainActivity;
import com.dy.rcp.activity.CourseTVHistoryActivity;
import com.dy.rcp.activity.DirectAppraiseActivity;
import com.dy.rcp.activity.NewlyCourseDetailActivity;
import com.dy.rcp.bean.CardBean;
import com.dy.rcp.bean.NewlyCourseDetailBean;
import com.dy.rcp.util.ScreenUtil;
import com.dy.rcp.view.fragment.FragmentNewlyCourseOrTestContents;
import com.dy.rcpsdk.R;
import com.dy.sdk.utils.ObjectValueUtil;
import com.dy.sdk.view.CTextView;
import com.dy.sso.util.Dysso;
import com.google.gson.internal.LinkedTreeMap;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 描述:最新课程详情适配器
 */
public class NewlyCourseOrTestTwoAdapter extends BaseExpandableListAdapter implements ExpandableListView.OnChildClickListener {

    /**
     * The TYPE_ constants are the values getGroupType returns, and TypeMore.type reuses TYPE_ML.
     * They must stay inside 0..3, because getGroupTypeCount returns typeArr.length (4) and
     * ExpandableListView expects every type to be below that count.
     */
    private static final int TYPE_ML = 0;
    private static final int TYPE_LIVE = 1;
    private static final int TYPE_STR = 2;
    private static final int TYPE_MORE = 3;
    //直播辅助相关
    HashMap<String, CardBean.Usr> usr;
    /**
     * Created lazily by getLiveTime on first use and then reused for every live row.
     */
    SimpleDateFormat lilveFormat;
    FragmentNewlyCourseOrTestContents fragmentNewlyCourseOrTestTwoContents;
    NewlyCourseDetailActivity activity;
    Context context;
    ExpandableListView listView;
    /**
     * Created only in the constructor's non-empty branch; parseData(long) formats with it, and
     * that method is reached only while binding Paper rows, which exist only when the list is
     * non-empty.
     */
    private SimpleDateFormat dateFormat;
    private String liveName;
    /**
     * Filled by parseData's counting loop from items whose t is "T1" or "T2". Both header binders
     * read them, so they must be set before any row is drawn.
     */
    private int t1Count;
    private int t2Count;
    /**
     * Holds the ML groups that cutOutMlList took out of the list, in their original order, until
     * restoreMlList inserts them back and clears it. If it is non-empty after parsing, parseML
     * appends a TypeMore row.
     */
    List<ML> tempList = new ArrayList<>();

    //直播数量
    int liveCount;
    /**
     * One Date that getLiveTime reuses for both timestamps, so no Date is allocated per bind.
     */
    Date liveFormatDate;
    ObjectValueUtil objectValueUtil = ObjectValueUtil.getInstance();
    /**
     * Only its length is read, in getGroupTypeCount.
     */
    int[] typeArr = new int[]{TYPE_ML, TYPE_LIVE, TYPE_STR, TYPE_MORE};
    /**
     * Collapsed descriptions are cut to this length with ScreenUtil.subString. The untrimmed text
     * is kept in the view's tag so it can be restored when the group expands.
     */
    private final int CONTENT_MAX_SIZE = 45;

    /**
     * Fields must be assigned before parseData runs, because every parse step reads activity and
     * context rather than arguments. An empty result shows the fragment's no-data state, and in
     * that case the child-click listener and dateFormat are not set up.
     */
    public NewlyCourseOrTestTwoAdapter(NewlyCourseDetailBean bean, Context context, ExpandableListView listView, NewlyCourseDetailActivity activity, FragmentNewlyCourseOrTestContents fragmentNewlyCourseOrTestTwoContents) {
        this.context = context;
        this.listView = listView;
        this.activity = activity;
        this.fragmentNewlyCourseOrTestTwoContents = fragmentNewlyCourseOrTestTwoContents;
        parseData(bean);
        if (list.size() == 0) {
            fragmentNewlyCourseOrTestTwoContents.showNoneData();
        } else {
            fragmentNewlyCourseOrTestTwoContents.showContent();
            listView.setOnChildClickListener(this);
            dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        }
    }

    /**
     * Returns the backing list itself, so a caller that changes it changes the rows and must call
     * notifyDataSetChanged afterwards.
     */
    public List<Object> getList() {
        return list;
    }

    /**
     * The flat group model: every group position indexes into it. It is declared after the
     * constructor, but field initializers run before the constructor body, so it is non-null when
     * parseData appends to it.
     */
    List<Object> list = new ArrayList<>();

    /**
     * Resets the counters, then appends to list. It returns with list untouched when the activity
     * or its bean is missing, which makes the constructor show the no-data state. The course type
     * is read from the activity's bean, while the catalog items come from the bean argument.
     */
    private void parseData(NewlyCourseDetailBean bean) {
        t1Count = 0;
        t2Count = 0;
        if (activity == null || activity.getBean() == null) {
            return;
        }

        // For type "10" the order is catalog, then parseDY, then parseLive, so catalog rows come
        // before live rows. Type "20" only runs parseTest. Any other type leaves list empty.
        if (activity.getBean().data.getCrs().type.equals("10")) {//视频课程
            if (bean.data.getVisiable().text) {//是否显示目录
                List<NewlyCourseDetailBean.Items.Item> itemList = bean.data.items.text.idx.items;//目录列表
                // Example: items with t = T1, T2, T2, T1, null give t1Count 2 and t2Count 2; the
                // null item and any other value are counted in neither.
                for (int i = 0; i < itemList.size(); i++) {//统计章数量和节数量
                    NewlyCourseDetailBean.Items.Item item = itemList.get(i);
                    if (item.t != null && item.t.equals("T1")) {
                        t1Count++;
                    } else if (item.t != null && item.t.equals("T2")) {
                        t2Count++;
                    }
                }
                parseML(itemList);

            }

            parseDY();//解析动态

            parseLive();
        } else if (activity.getBean().data.getCrs().type.equals("20")) {//测评课程
            parseTest();
        }
    }


    /**
     * Reads three nested paths through ObjectValueUtil, skipping each one that is null. liveCount
     * comes from the list's total. The header string and the entities are appended only when the
     * data collection is non-empty, so an empty live list adds no header either. The usr map feeds
     * getUsrName.
     */
    private void parseLive() {
        String listPath = "data/items/live/list";
        String livePath = "data/items/live/list/data";
        String usrPath = "data/items/live/list/usr";

        if (!objectValueUtil.isNull(activity.getBean(), listPath)) {
            NewlyCourseDetailBean.Items.LiveEntity.ListEntity listEntity = (NewlyCourseDetailBean.Items.LiveEntity.ListEntity) objectValueUtil.getValueObject(activity.getBean(), listPath);
            liveCount = listEntity.getTotal();
        }

        if (!objectValueUtil.isNull(activity.getBean(), livePath)) {//直播列表
            int collectionSize = objectValueUtil.getCollectionSize(activity.getBean(), livePath);
            if (collectionSize != 0) {
                List<NewlyCourseDetailBean.Items.LiveEntity.ListEntity.DataEntity> list = (List<NewlyCourseDetailBean.Items.LiveEntity.ListEntity.DataEntity>) objectValueUtil.getValueObject(activity.getBean(), livePath);
                // The header string goes in first, so it renders as a TYPE_STR row above the live
                // entries.
                this.list.add(context.getString(R.string.direct));
                this.list.addAll(list);
            }
        }

        if (!objectValueUtil.isNull(activity.getBean(), usrPath)) {//用户

            // Created on first need and merged with putAll, so usr entries added earlier stay in
            // the map.
            if (usr == null) {
                usr = new HashMap<>();
            }

            Map<String, CardBean.Usr> map = (Map<String, CardBean.Usr>) objectValueUtil.getValueObject(activity.getBean(), usrPath);
            usr.putAll(map);
        }
    }

    private void parseDY() {//解析动态
    }

    /**
     * Groups go into a local list first so cutOutMlList can trim them before they reach the shared
     * list. A null item list adds nothing, not even the header.
     */
    private void parseML(List<NewlyCourseDetailBean.Items.Item> itemList) {
        List<ML> list = new ArrayList<>();

        if (itemList == null) {
            return;
        }

        ML ml = null;
        for (int i = 0; i < itemList.size(); i++) {
            NewlyCourseDetailBean.Items.Item item = itemList.get(i);
            // item.t may be null here, as in the counting loop in parseData. Each T1 item
            // opens a new chapter, and every other item becomes a child of the current chapter.
            if ("T1".equals(item.t)) {
                //创建新的组;
                ml = new ML();
                ml.t = item;
                list.add(ml);
            } else {
                // Items that come before any T1 item go into a placeholder group. It has an empty
                // title, and its i is copied from the first such item. Example: [T2 a, T1 b, T2 c]
                // gives placeholder{a} followed by b{c}. setMLGroupView shows
                // rcp_no_chapter_content for the empty title.
                if (ml == null) {
                    ml = new ML();
                    ml.t = new NewlyCourseDetailBean.Items.Item();
                    ml.t.c = new NewlyCourseDetailBean.Items.C();
                    ml.t.c.title = "";
                    ml.t.i = item.i;
                    list.add(ml);
                }
                ml.additem(item);
            }
        }
        if (list.size() > 0) {
            // Groups are trimmed only when the bean's visibility live flag is set; otherwise every
            // group is shown and no more row is added.
            if (activity.getBean().data.getVisiable().live) {
                cutOutMlList(list);
            }
            // The resulting row order is the directory header, the kept groups, and then a
            // TypeMore row only if some groups were cut.
            this.list.add(context.getString(R.string.directory));
            this.list.addAll(list);
            if (!tempList.isEmpty()) {//有被收起的目录时加入更多
                this.list.add(new TypeMore(TYPE_ML));
            }
        }
    }

    /**
     * 去除多余的目录数据 收起
     *
     * @param list
     */
    private void cutOutMlList(List list) {
        // Finds the first and last ML positions. When they differ and the span is over 3, it
        // repeatedly removes whatever ML sits at headerIndex + 3, which keeps three ML rows and
        // moves the consecutive ML rows after them into tempList. Example: five groups at 0..4
        // give a span of 5, index 3 is removed twice, the list keeps 3 groups and tempList gets
        // the 4th and 5th. A span of 3 or less cuts nothing.
        int headerIndex = -1, finalIndex = -1;
        int with;
        for (int i = 0; i < list.size(); i++) {
            Object o = list.get(i);
            if (o instanceof ML) {
                headerIndex = i;
                break;
            }
        }
        for (int i = list.size() - 1; i >= 0; i--) {
            Object o = list.get(i);
            if (o instanceof ML) {
                finalIndex = i;
                break;
            }
        }
        with = finalIndex - headerIndex + 1;
        if (finalIndex != -1 && headerIndex != -1 && finalIndex != headerIndex && with > 3) {//满足判定条件
            // The size check keeps the get inside bounds. Removal stops at the first non-ML
            // object, such as the TypeMore row, so rows after the catalog stay in place.
            while (list.size() > headerIndex + 3 && list.get(headerIndex + 3) instanceof ML) {//去除多余数据
                tempList.add((ML) list.remove(headerIndex + 3));
            }
        }
    }

    /**
     * 恢复多余的目录数据
     */
    private void restoreMlList() {
        // Scans backwards for the last ML and inserts all of tempList right after it, which puts
        // the groups back before the TypeMore row, and then clears tempList. Later hits in the
        // same scan add nothing because tempList is already empty. Example: [header, ML1, ML2,
        // ML3, More] restores at index 4.
        if (!tempList.isEmpty()) {//不为空
            for (int i = list.size() - 1; i > 0; i--) {
                Object o = list.get(i);
                if (o instanceof ML) {
                    list.addAll(i + 1 >= list.size() ? i : i + 1, tempList);
                    tempList.clear();
                }
            }
        }

    }

    /**
     * 解析评测类型的数据
     */
    private void parsePC() {

        // The header string is appended first so it renders as a title row. Then one PC is built
        // per test entry, and its papers are looked up in the paper map in the order of its aids.
        list.add(context.getResources().getString(R.string.evaluating));
        NewlyCourseDetailBean.Items.TestList test = activity.getBean().data.getItems().test.list;

        List<NewlyCourseDetailBean.Items.TestM> list2 = test.test;
        LinkedTreeMap<String, NewlyCourseDetailBean.Items.Paper> paper = test.paper;

        for (int i = 0; i < list2.size(); i++) {
            NewlyCourseDetailBean.Items.TestM entity = list2.get(i);
            PC pc = new PC(entity._id, entity.aids, entity.cost_time, entity.desc, entity.end_time, entity.multi, entity.start_time, entity.status, entity.time, entity.title);

            //组装数据
            for (int j = 0; j < pc.aids.size(); j++) {
                String aid = pc.aids.get(j);
                NewlyCourseDetailBean.Items.Paper p = paper.get(aid);
                pc.papers.add(p);
            }
            list.add(pc);
        }
    }

    /**
     * Appends the Paper objects directly, with no header string. getGroupType sends them down the
     * default path that setML handles.
     */
    private void parseTest() {//解析测评

        NewlyCourseDetailBean.Items.PaperList paper = activity.getBean().data.getItems().paper;
        if (paper.list.size() > 0) {
            list.addAll(paper.list);

        }
    }


    //获取大组的数量;
    @Override
    public int getGroupCount() {
        // Each object in list is one group row, including headers, live entries and the more row.
        return list.size();
    }

    //获取子项数量
    @Override
    public int getChildrenCount(int groupPosition) {

        // Only ML groups (their z items) and PC groups (their papers) have children. Headers, live
        // entries, TypeMore rows and Paper rows report 0 and so never show children.
        int size = 0;

        Object object = list.get(groupPosition);

        if (object instanceof ML) {//目录
            ML ml = (ML) object;
            size = ml.z.size();
        } else if (object instanceof NewlyCourseDetailBean.Items.Paper) {//摘要数据
            size = 0;
        } else if (object instanceof PC) {//评测
            PC pc = (PC) object;
            size = (pc == null || pc.papers == null) ? 0 : pc.papers.size();
        }

        return size;
    }

    //获取组对象
    @Override
    public Object getGroup(int groupPosition) {

        return list.get(groupPosition);
    }

    //获取子对象
    @Override
    public Object getChild(int groupPosition, int childPosition) {

        // Header strings return the string itself, ML groups return the child item at
        // childPosition, and Paper rows return null.
        Object object = list.get(groupPosition);
        Object item = null;
        if (object instanceof String) {
            //标题;
            String str = (String) object;
            item = str;
        } else if (object instanceof ML) {//目录
            ML ml = (ML) object;
            item = ml.z.get(childPosition);

        } else if (object instanceof NewlyCourseDetailBean.Items.Paper) {//摘要数据
            item = null;
        } else if (object instanceof PC) {//评测
            PC pc = (PC) object;
            item = pc.papers.get(groupPosition);//评测试卷数据
        }

        return item;
    }

    @Override
    public int getGroupType(int groupPosition) {
        Object object = list.get(groupPosition);

        int type;

        // The object's class alone decides the row kind. getGroupView relies on this to choose the
        // holder and to cast the recycled tag.
        if (object instanceof ML) {//目录
            type = TYPE_ML;
        } else if (object instanceof NewlyCourseDetailBean.Items.LiveEntity.ListEntity.DataEntity) {//直播数据
            type = TYPE_LIVE;
        } else if (object instanceof String) {
            type = TYPE_STR;
        } else if (object instanceof TypeMore) {
            type = TYPE_MORE;
        } else {
            // Paper and PC objects fall through to BaseExpandableListAdapter's default type 0.
            // That equals TYPE_ML, so they use ViewHolderGroup, and setML then branches on the
            // class.
            type = super.getGroupType(groupPosition);
        }
        return type;
    }

    @Override
    public int getGroupTypeCount() {
        // Returns 4, one for each TYPE_ constant.
        return typeArr.length;
    }

    //获取组数据的id
    @Override
    public long getGroupId(int groupPosition) {
        // IDs are plain positions, and hasStableIds returns false, which matches rows shifting
        // when the more row cuts or restores groups.
        return groupPosition;
    }

    //获取子数据的id
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    //设置指定组位置的视图;
    @Override
    public View getGroupView(int position, boolean isExpanded, View convertView, ViewGroup parent) {

        // A fresh view gets a new holder of the row's type and keeps it as the tag. A recycled
        // convertView reuses its tag, which is cast by type; this depends on the list handing back
        // only views of the same group type. Binding always runs afterwards, whether the view was
        // new or recycled.
        BaseViewHolder vh = null;
        View view;
        int groupType = getGroupType(position);
        if (convertView == null) {
            if (groupType == TYPE_ML) {
                vh = new ViewHolderGroup();
                view = getGroupView((ViewHolderGroup) vh);
            } else if (groupType == TYPE_LIVE) {//直播数据
                vh = new LiveViewHolder();
                view = getLiveView((LiveViewHolder) vh);
            } else if (groupType == TYPE_STR) {
                vh = new TypeViewHolder();
                view = getTypeView((TypeViewHolder) vh);
            } else if (groupType == TYPE_MORE) {
                vh = new MoreViewHolder();
                MoreViewHolder mVh = (MoreViewHolder) vh;
                // One OnClickMore per inflated more row; each bind points it at the current
                // TypeMore.
                mVh.onClickMore = new OnClickMore();
                view = View.inflate(context, R.layout.item_course_detail_more_layout, null);
                mVh.tv_more = (TextView) view.findViewById(R.id.tv_more);
                mVh.img_more = (ImageView) view.findViewById(R.id.img_more);
                view.setOnClickListener(mVh.onClickMore);
            } else {
                view = null;
            }
            view.setTag(vh);
        } else {
            view = convertView;
            vh = (BaseViewHolder) view.getTag();
        }
        switch (groupType) {
            case TYPE_ML:
                setML(position, isExpanded, (ViewHolderGroup) vh);
                break;
            case TYPE_LIVE://直播
                setLive(position, (LiveViewHolder) vh);
                break;
            case TYPE_STR://标题
                setStr(position, (TypeViewHolder) vh);
                break;
            case TYPE_MORE://更多
                MoreViewHolder mVh = (MoreViewHolder) vh;
                TypeMore more = (TypeMore) list.get(position);
                // Rebound on every draw so a recycled more view toggles the TypeMore object it is
                // currently showing.
                mVh.onClickMore.typeMore = more;
                // An expanded TypeMore shows the collapse label and the unfolded icon; a collapsed
                // one shows the more label and the down icon.
                if (more.isExpansion) {
                    mVh.tv_more.setText(context.getString(R.string.shouqi));
                    mVh.img_more.setImageResource(R.drawable.rcp_unfolded_normal);
                } else {
                    mVh.img_more.setImageResource(R.drawable.rcp_unfolded_down);
                    mVh.tv_more.setText(context.getString(R.string.more_));
                }
                break;
            default:
                break;
        }
        return view;
    }

    @NonNull
    private View getGroupView(ViewHolderGroup vh) {
        ViewHolderGroup vhG = vh;
        View view;
        view = View.inflate(context, R.layout.item_course_detail_course_two_group, null);
        vhG.tvCount = (TextView) view.findViewById(R.id.tvCount);
        vhG.ico_time = (ImageView) view.findViewById(R.id.ico_time);
        vhG.title_layout = view.findViewById(R.id.title_layout);
        vhG.tv_title_content_dy = (CTextView) view.findViewById(R.id.tv_title_content_dy);//动态;
        vhG.all_layout = view.findViewById(R.id.all_layout);
        vhG.img_sbp = (LinearLayout) view.findViewById(R.id.img_sbp);
        vhG.tv_title_content = (CTextView) view.findViewById(R.id.tv_title_content);//测评
        vhG.tv_status = (TextView) view.findViewById(R.id.tv_status);
        vhG.tv_link_botton_2 = view.findViewById(R.id.tv_link_botton_2);
        vhG.tv_link_botton_3 = view.findViewById(R.id.tv_link_botton_3);
        vhG.C_layuout = (LinearLayout) view.findViewById(R.id.C_layuout);
        vhG.group_tv_null = (TextView) view.findViewById(R.id.top_null);
        vhG.centent_link = (TextView) view.findViewById(R.id.centent_link);
        vhG.color_piece = (TextView) view.findViewById(R.id.color_piece);
        vhG.img_down_up = (ImageView) view.findViewById(R.id.img_down_up);
        vhG.img_true = (ImageView) view.findViewById(R.id.img_true);
        vhG.img_virtual = (ImageView) view.findViewById(R.id.img_virtual);
        vhG.lineat_layout_tine = (LinearLayout) view.findViewById(R.id.lineat_layout_tine);
        vhG.tv_titile = (TextView) view.findViewById(R.id.tv_titile);
        vhG.tv_stop_time = (TextView) view.findViewById(R.id.stop_time);
        vhG.linear_layout_type = (LinearLayout) view.findViewById(R.id.linear_layout_type);
        vhG.tv_type = (TextView) view.findViewById(R.id.tv_type);
        vhG.point_layout = (LinearLayout) view.findViewById(R.id.point_layout);
        vhG.teach_name_layout = (LinearLayout) view.findViewById(R.id.teach_name_layout);
        vhG.tv_time = (TextView) view.findViewById(R.id.tv_time);
        vhG.img_teach = (ImageView) view.findViewById(R.id.image_teach);
        vhG.tv_link_botton = view.findViewById(R.id.tv_link_botton);
        vhG.probar = (ProgressBar) view.findViewById(R.id.probar);
        return view;
    }

    @NonNull
    private View getTypeView(TypeViewHolder vh) {//初始化view
        TypeViewHolder tVh = vh;
        View view;
        view = View.inflate(context, R.layout.item_course_detail_type_layout, null);
        tVh.line = view.findViewById(R.id.line);
        tVh.tv_type = (TextView) view.findViewById(R.id.tv_type);
        tVh.tvCount = (TextView) view.findViewById(R.id.tvCount);
        return view;
    }

    @NonNull
    private View getLiveView(LiveViewHolder vh) {//加载直播
        LiveViewHolder dVh = vh;
        View view;
        view = View.inflate(context, R.layout.item_direct_layout, null);
        dVh.img_describe = (ImageView) view.findViewById(R.id.img_describe);
        dVh.tv_descride = (TextView) view.findViewById(R.id.tv_describe);//描述
        dVh.viewSite = view.findViewById(R.id.viewSite);
        dVh.onClickDirectAndEvaluate = new OnClickDirectAndEvaluate();//创建点击监听
        dVh.onClickReport = new OnClickReport();//创建报告监听

        dVh.layout_more_live = (RelativeLayout) view.findViewById(R.id.layout_more_live);

        dVh.bt_evaluate = (Button) view.findViewById(R.id.bt_evaluate);
        dVh.bt_goto = (Button) view.findViewById(R.id.bt_goto);
        dVh.img_people = (ImageView) view.findViewById(R.id.img_people);
        dVh.img_time = (ImageView) view.findViewById(R.id.img_time);
        dVh.img_video = (ImageView) view.findViewById(R.id.img_video);
        dVh.linear_layout_type = (LinearLayout) view.findViewById(R.id.linear_layout_type);
        dVh.tv_name = (TextView) view.findViewById(R.id.tv_name);
        dVh.tv_report = (TextView) view.findViewById(R.id.tv_report);
        dVh.tv_time = (TextView) view.findViewById(R.id.tv_time);
        dVh.tv_type = (TextView) view.findViewById(R.id.tv_type);
        dVh.tv_video_name = (TextView) view.findViewById(R.id.tv_video_name);
        //设置监听
        dVh.tv_report.setOnClickListener(dVh.onClickReport);
        dVh.bt_goto.setOnClickListener(dVh.onClickDirectAndEvaluate);
        dVh.bt_evaluate.setOnClickListener(dVh.onClickDirectAndEvaluate);
        dVh.layout_more_live.setOnClickListener(dVh.onClickDirectAndEvaluate);
        return view;
    }

    /**
     * 设置标题
     *
     * @param position
     * @param vh
     */
    private void setStr(int position, TypeViewHolder vh) {
        // Only the header whose text equals "目录" shows counts. Example: t1Count 3 and t2Count 5
        // give "共3章,5节"; with t2Count 0 the text stops at "共3章". Every other header hides the
        // count.
        String str = (String) list.get(position);
        TypeViewHolder tVh = vh;
        tVh.tv_type.setText(str);
        if (str != null && str.equals("目录")) {
            tVh.tvCount.setText("共" + t1Count + "章");
            if (t2Count > 0) {
                tVh.tvCount.setText(tVh.tvCount.getText().toString() + "," + t2Count + "节");
            }
            tVh.tvCount.setVisibility(View.VISIBLE);
        } else {
            tVh.tvCount.setVisibility(View.GONE);
        }
        // The separator line is hidden on the very first row and shown on every later header.
        if (position != 0) {
            tVh.line.setVisibility(View.VISIBLE);
        } else {
            tVh.line.setVisibility(View.GONE);
        }

    }

    /**
     * 加载直播
     *
     * @param position
     * @param vh
     */
    private void setLive(int position, LiveViewHolder vh) {
        // Binds one live entity. The subject name and description fall back to "" when null, and
        // the teacher name is looked up in usr. Example: an appraisal count of 12 gives the
        // evaluate label plus " (12)", while 0 shows the plain label. viewSite is visible only on
        // the last row of the whole list.
        NewlyCourseDetailBean.Items.LiveEntity.ListEntity.DataEntity liveEntity = (NewlyCourseDetailBean.Items.LiveEntity.ListEntity.DataEntity) list.get(position);
        LiveViewHolder lVh = vh;
        lVh.tv_video_name.setText(liveEntity.getSubjectName() == null ? "" : liveEntity.getSubjectName());
        // getUsrName returns "" when the uid is not in the usr map merged by parseLive.
        lVh.tv_name.setText(liveEntity.getUserID() == null ? "" : getUsrName(liveEntity.getUserID()));
        lVh.tv_time.setText(getLiveTime(liveEntity.getStartTime(), liveEntity.getStopTime()));
        judgeLiveStatus(liveEntity.getStatus(), lVh);
        lVh.onClickDirectAndEvaluate.entity = liveEntity;
        lVh.onClickReport.entity = liveEntity;
        lVh.bt_evaluate.setText(liveEntity.getAppCount() > 0 ? context.getString(R.string.evaluate) + " (" + liveEntity.getAppCount() + ")" : context.getString(R.string.evaluate));
        lVh.tv_descride.setText(liveEntity.getDescription() == null ? "" : liveEntity.getDescription());
        if (position == list.size() - 1) {
            lVh.viewSite.setVisibility(View.VISIBLE);
        } else {
            lVh.viewSite.setVisibility(View.GONE);
        }
    }

    /**
     * 判断直播状态
     *
     * @param status
     */
    private void judgeLiveStatus(int status, LiveViewHolder lVh) {

        // Statuses -1, 500 and 400 disable the go button, show the end label and switch the icons
        // to their off variants; any other status enables the button and uses the on icons. Both
        // branches set every view because the holders are recycled.
        switch (status) {
            case -1:
            case 500:
            case 400:
                lVh.bt_goto.setEnabled(false);
                lVh.img_people.setImageResource(R.drawable.rcp_teacher_off);
                lVh.img_time.setImageResource(R.drawable.rcp_time_off);
                lVh.img_video.setImageResource(R.drawable.rcp_video_off);
                lVh.bt_goto.setText(context.getString(R.string.directEnd));
                lVh.img_describe.setImageResource(R.drawable.rcp_detail_off);
                break;
            default:
                lVh.bt_goto.setEnabled(true);
                lVh.img_people.setImageResource(R.drawable.rcp_teacher_on);
                lVh.img_time.setImageResource(R.drawable.rcp_time_on);
                lVh.img_video.setImageResource(R.drawable.rcp_video_on);
                lVh.bt_goto.setText(context.getString(R.string.gotoDirect));
                lVh.img_describe.setImageResource(R.drawable.rcp_details_on);
                break;
        }
    }


    /**
     * Common supertype so getGroupView can store any holder as the view tag and cast it back by
     * type.
     */
    private class BaseViewHolder {

    }


    /**
     * One test entry copied from a TestM. papers starts empty and parsePC fills it in aids order;
     * its size is the group's child count.
     */
    public static class PC {
        public List<String> aids;
        public long cost_time;
        public String desc;
        public long end_time;
        public int multi;
        public long start_time;
        public int status;
        public long time;
        public String title;
        public String _id;
        //保存试卷
        public List<NewlyCourseDetailBean.Items.Paper> papers;

        public PC(String _id, List<String> aids, long cost_time, String desc, long end_time, int multi, long start_time, int status, long time, String title) {
            this._id = _id;
            this.aids = aids;
            this.cost_time = cost_time;
            this.desc = desc;
            this.end_time = end_time;
            this.multi = multi;
            this.start_time = start_time;
            this.status = status;
            this.time = time;
            this.title = title;
            papers = new ArrayList<>();
        }
    }

    /**
     * A group whose header item is t and whose children are the items in z, in input order.
     * getChildrenCount and getChildView read z.
     */
    public class ML {
        public NewlyCourseDetailBean.Items.Item t;
        public List<NewlyCourseDetailBean.Items.Item> z = new ArrayList<>();

        public void additem(NewlyCourseDetailBean.Items.Item w) {
            z.add(w);
        }
    }


    class PlaceholderGroup {
    }


    /**
     * 设置组的数据
     *
     * @param position
     * @param vh
     */
    private void setML(int position, boolean isExpanded, ViewHolderGroup vh) {

        //隐藏所有的布局
        hideGroupView(vh);

        // hideGroupView runs first because one recycled ViewHolderGroup serves title, ML, Paper
        // and PC rows. Each branch then turns on only its own views.
        Object object = list.get(position);
        vh.tvCount.setVisibility(View.GONE);
        if (object instanceof String) {//标题
            String str = (String) object;
            vh.tvCount.setVisibility(View.VISIBLE);
            setTitleGroupView(vh, str, position);

        } else if (object instanceof ML) {//目录
            ML ml = (ML) object;
            setMLGroupView(position, isExpanded, vh, ml);

        } else if (object instanceof NewlyCourseDetailBean.Items.Paper) {//摘要
            NewlyCourseDetailBean.Items.Paper paper = (NewlyCourseDetailBean.Items.Paper) object;
            setTestGroupView(position, isExpanded, vh, paper);

        } else if (object instanceof PC) {//测评
            setPcGroupView(position, isExpanded, vh, object);

        }

        //设置点击监听
        vh.img_sbp.setOnClickListener(new CourseOnClick(position, isExpanded, vh));

        //图标处理
        if (isExpanded) {

            // The arrow follows the isExpanded flag the list passes to getGroupView.
            vh.img_down_up.setImageResource(R.drawable.course_jiantou_up);
        } else {

            vh.img_down_up.setImageResource(R.drawable.course_jiantou_down);
        }
    }

    /**
     * Unlike setStr, this count always names both parts. Example: 3 and 0 give "共3章，0节". Both
     * separator branches hide the same two views.
     */
    private void setTitleGroupView(ViewHolderGroup vh, String str, int position) {
        vh.tv_type.setText(str);
        vh.linear_layout_type.setVisibility(View.VISIBLE);
        vh.tv_type.setVisibility(View.VISIBLE);
        vh.tv_link_botton.setVisibility(View.VISIBLE);
        //分隔线
        if (str.equals(context.getResources().getString(R.string.directory)) || position == 0) {
            vh.color_piece.setVisibility(View.GONE);
            vh.group_tv_null.setVisibility(View.GONE);
        } else {
            vh.color_piece.setVisibility(View.GONE);
            vh.group_tv_null.setVisibility(View.GONE);//空覆盖
        }

        vh.tvCount.setText("共" + t1Count + "章，" + t2Count + "节");
    }

    /**
     * 设置目录数据
     *
     * @param position
     * @param isExpanded
     * @param vh
     * @param ml
     */
    private void setMLGroupView(int position, boolean isExpanded, ViewHolderGroup vh, ML ml) {
        // An empty title, as in parseML's placeholder group, shows the rcp_no_chapter_content
        // string.
        String title = ml.t.c.title;
        vh.tv_titile.setText(TextUtils.isEmpty(title) ? context.getResources().getString(R.string.rcp_no_chapter_content) : title);
        vh.tv_titile.setVisibility(View.VISIBLE);
        vh.img_true.setVisibility(View.VISIBLE);//正方形

        vh.tv_link_botton_2.setVisibility(View.VISIBLE);
        vh.img_sbp.setVisibility(View.VISIBLE);
        vh.img_down_up.setVisibility(View.VISIBLE);
        vh.C_layuout.setVisibility(View.VISIBLE);
        vh.point_layout.setVisibility(View.VISIBLE);
        // Tapping the group body reaches CourseOnClick's C_layuout branch, which checks login and
        // then calls clickBuy with the group's header i.
        vh.C_layuout.setOnClickListener(new CourseOnClick(position, isExpanded, vh));
    }

    /**
     * 设置作业数据
     *
     * @param position
     * @param isExpanded
     * @param vh
     * @param paper
     */
    private void setTestGroupView(int position, boolean isExpanded, ViewHolderGroup vh, NewlyCourseDetailBean.Items.Paper paper) {
        //作业的布局
        vh.ico_time.setVisibility(View.VISIBLE);//时间图标
        // Shows a Paper row with its title, a time/summary line and an optionally trimmed
        // description.
        vh.tv_titile.setText(paper.title);//标题;
        vh.tv_titile.setVisibility(View.VISIBLE);
        vh.tv_link_botton_3.setVisibility(View.VISIBLE);
        vh.C_layuout.setVisibility(View.VISIBLE);
        vh.tv_time.setVisibility(View.VISIBLE);
        vh.lineat_layout_tine.setVisibility(View.VISIBLE);
        vh.img_sbp.setVisibility(View.VISIBLE);
        vh.img_down_up.setVisibility(View.VISIBLE);
        String desc = paper.desc;

        vh.tv_time.setText(parseData(paper.time));
        int testCount = 0;
        if (paper.idx != null && paper.idx.itemc != null) {
            testCount = paper.idx.itemc.e_fill + paper.idx.itemc.e_sel + paper.idx.itemc.e_text;
        }

        // Builds the summary line. Example: advise_cost 1800000 gives 1800000/1000/60 = 30
        // minutes, and counts 3+2+1 add " | " plus the together string, 6 and the subject string.
        // Integer division truncates, so 90000 ms gives 1 minute. advise_cost 0 replaces the
        // prefix with the unlimited-time string.
        String time = context.getResources().getString(R.string.suggestTime) + ":";
        if (paper.ext != null) {
            if (paper.ext.advise_cost == 0) {
                time = context.getResources().getString(R.string.umlimitedTime);
            } else {
                time += paper.ext.advise_cost / 1000 / 60 + context.getResources().getString(R.string.minute);
            }
        }
        if (testCount != 0) {
            time = time + " | " + context.getResources().getString(R.string.together) + testCount + context.getResources().getString(R.string.subject);
        }
        // A summary equal to the bare prefix (ext null and no question count) is shown as empty
        // text.
        if (!time.equals(context.getResources().getString(R.string.suggestTime) + ":")) {
            vh.tv_time.setText(time);
        } else {
            vh.tv_time.setText("");
        }

        // An empty description hides the view. Otherwise the full text goes into the tag, and a
        // collapsed row shows at most CONTENT_MAX_SIZE characters via subString.
        if (desc.equals("")) {
            vh.tv_title_content.setVisibility(View.GONE);
        } else {
            vh.tv_title_content.setVisibility(View.VISIBLE);
            vh.tv_title_content.setTag(desc);
            if (isExpanded) {
                vh.tv_title_content.setText(desc);
            } else {
                desc = ScreenUtil.subString(desc, CONTENT_MAX_SIZE);
                vh.tv_title_content.setText(desc);
            }
        }
        // Tapping the row reaches CourseOnClick's all_layout branch, which checks the login
        // session.
        vh.all_layout.setOnClickListener(new CourseOnClick(position, isExpanded, vh));
    }

    /**
     * 设置评测数据
     *
     * @param position
     * @param isExpanded
     * @param vh
     * @param object
     */
    private void setPcGroupView(int position, boolean isExpanded, ViewHolderGroup vh, Object object) {
        // Like setTestGroupView, but the date line comes from parsePcTime and the description goes
        // into tv_title_content_dy. The extra link button shows only while the group is collapsed.
        PC pc = (PC) object;
        vh.img_true.setVisibility(View.VISIBLE);
        vh.point_layout.setVisibility(View.VISIBLE);
        vh.tv_titile.setText(pc.title);
        vh.tv_titile.setVisibility(View.VISIBLE);
        vh.C_layuout.setVisibility(View.VISIBLE);
        vh.lineat_layout_tine.setVisibility(View.VISIBLE);
        vh.img_sbp.setVisibility(View.VISIBLE);
        vh.img_down_up.setVisibility(View.VISIBLE);
        parsePcTime(vh, pc);
        String desc = pc.desc;
        if (desc.equals("")) {
            vh.tv_title_content_dy.setVisibility(View.GONE);
        } else {
            vh.tv_title_content_dy.setVisibility(View.VISIBLE);
            vh.tv_title_content_dy.setTag(desc);
            if (isExpanded) {
                vh.tv_title_content_dy.setText(desc);
            } else {
                desc = ScreenUtil.subString(desc, CONTENT_MAX_SIZE);
                vh.tv_title_content_dy.setText(desc);
            }
        }

        if (!isExpanded) {
            vh.tv_link_botton_2.setVisibility(View.VISIBLE);
        } else {
            vh.tv_link_botton_2.setVisibility(View.GONE);
        }
        vh.all_layout.setOnClickListener(new CourseOnClick(position, isExpanded, vh));
    }

    /**
     * 解析日期
     *
     * @param vh
     * @param pc
     */
    private void parsePcTime(ViewHolderGroup vh, PC pc) {
        // An end_time of 0 shows only a yyyy-MM-dd start date; an end_time not yet past shows a
        // yy-MM-dd start~end range; an end_time already past shows the verude text and the
        // test_none image. The condition !(end_time < now) is true when end_time is now or later.
        if (pc.end_time == 0 || !(pc.end_time < System.currentTimeMillis())) {//未到期
            //            长期
            if (pc.end_time == 0) {
                SimpleDateFormat dataFormat = new SimpleDateFormat("yyyy-MM-dd");
                vh.tv_time.setText(context.getResources().getString(R.string.times) + ": " + context.getResources().getString(R.string.will) + dataFormat.format(new Date(pc.start_time)) + context.getResources().getString(R.string.start));
            } else {//限期
                SimpleDateFormat dataFormat = new SimpleDateFormat("yy-MM-dd");
                String startTime = dataFormat.format(new Date(pc.start_time));
                String endTime = dataFormat.format(new Date(pc.end_time));
                vh.tv_time.setText(context.getResources().getString(R.string.times) + ":" + startTime + "~" + endTime);
            }
            vh.tv_time.setVisibility(View.VISIBLE);
            vh.ico_time.setVisibility(View.VISIBLE);
            vh.ico_time.setBackgroundResource(R.drawable.half_round_time);
        } else {
            //已到期
            vh.tv_time.setText(context.getResources().getString(R.string.verude));
            vh.tv_time.setVisibility(View.VISIBLE);
            vh.ico_time.setVisibility(View.VISIBLE);
            vh.ico_time.setImageResource(R.drawable.test_none);


        }
    }


    /**
     * One holder covering every view that any group kind uses. Which fields are visible depends on
     * the binder that ran last, after hideGroupView reset them.
     */
    public class ViewHolderGroup extends BaseViewHolder {
        public TextView tvCount;
        public ImageView ico_time;
        public LinearLayout img_sbp;
        public View all_layout, tv_link_botton_3, tv_link_botton_2;
        public CTextView tv_title_content_dy, tv_title_content;
        public View title_layout;
        public TextView tv_status;
        public LinearLayout C_layuout;
        public TextView group_tv_null;
        public TextView color_piece;
        public ImageView img_down_up;
        public ImageView img_true;
        public ImageView img_virtual;
        public LinearLayout lineat_layout_tine;
        public TextView tv_titile;
        public TextView centent_link;
        public TextView tv_stop_time;
        public LinearLayout linear_layout_type;
        public TextView tv_type;
        public LinearLayout point_layout;
        public LinearLayout teach_name_layout;
        public TextView tv_time;
        public ImageView img_teach;
        public View tv_link_botton;
        public ProgressBar probar;
    }

    /**
     * Overloads the bean-parsing parseData. It formats a millisecond timestamp as yyyy-MM-dd with
     * dateFormat.
     */
    public String parseData(long time) {//yyyy-MM-dd
        return dateFormat.format(new Date(time));
    }


    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        // ML and PC children share one layout. hideChildView resets it first because a recycled
        // view may have shown the other kind.
        ViewHolderChild vh;
        if (convertView == null) {

            vh = new ViewHolderChild();

            convertView = View.inflate(context, R.layout.item_course_detail_course_child, null);

            vh.tv_null = (TextView) convertView.findViewById(R.id.tv_null);
            vh.img_round = (ImageView) convertView.findViewById(R.id.img_round);
            vh.tv_content = (CTextView) convertView.findViewById(R.id.tv_content);
            vh.link_botton = (TextView) convertView.findViewById(R.id.link_botton);

            vh.img_round_20 = (ImageView) convertView.findViewById(R.id.img_round_20);
            vh.tv_content_20 = (CTextView) convertView.findViewById(R.id.tv_content_20);
            vh.tv_suggest = (TextView) convertView.findViewById(R.id.tv_suggest);
            convertView.setTag(vh);


        } else {

            vh = (ViewHolderChild) convertView.getTag();

        }
        hideChildView(vh);
        Object object = list.get(groupPosition);

        if (object instanceof ML) {//目录
            ML ml = (ML) object;
            // An empty item title shows the rcp_no_section_content string. The link button appears
            // only under the group's last child.
            String content = ml.z.get(childPosition).c.title;
            vh.tv_content.setText(TextUtils.isEmpty(content) ? context.getResources().getString(R.string.rcp_no_section_content) : content);
            vh.tv_content.setVisibility(View.VISIBLE);
            vh.img_round.setVisibility(View.VISIBLE);
            if (isLastChild) {
                vh.link_botton.setVisibility(View.VISIBLE);

            }
        } else if (object instanceof PC) {
            PC pc = (PC) object;
            NewlyCourseDetailBean.Items.Paper paper = pc.papers.get(childPosition);//评测试卷数据
            String content = paper.title;
            //标题大于20的需要处理
            content = ScreenUtil.subString(content, 20);

            vh.tv_content_20.setText(content);
            vh.tv_content_20.setVisibility(View.VISIBLE);
            vh.img_round_20.setVisibility(View.VISIBLE);
            vh.tv_suggest.setVisibility(View.VISIBLE);
            // Example: counts totalling 4 and advise_cost 600000 give the together string, 4, the
            // subject string, " | ", then 10 and the minute string. If neither part applies,
            // setText is skipped.
            String time = "";
            if (paper.idx != null && paper.idx.itemc != null) {
                int testCount = paper.idx.itemc.e_text + paper.idx.itemc.e_sel + paper.idx.itemc.e_fill;
                if (testCount != 0) {
                    time += context.getResources().getString(R.string.together) + testCount + context.getResources().getString(R.string.subject) + " | ";
                }
            }

            if (paper.ext != null) {
                if (paper.ext.advise_cost != 0) {
                    long minute = paper.ext.advise_cost / 1000 / 60;
                    time += "" + minute + context.getResources().getString(R.string.minute);
                }
            }
            if (!time.equals("")) {
                vh.tv_suggest.setText(time);
            }

            if (isLastChild) {
                vh.link_botton.setVisibility(View.VISIBLE);
            }
        }


        return convertView;
    }

    /**
     * Returning true lets taps on children reach onChildClick.
     */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {

        return true;
    }

    /**
     * Hides every child view so each bind starts from a blank row.
     */
    private void hideChildView(ViewHolderChild vh) {
        vh.tv_null.setVisibility(View.GONE);
        vh.img_round.setVisibility(View.GONE);
        vh.tv_content.setVisibility(View.GONE);
        vh.link_botton.setVisibility(View.GONE);
        vh.tv_content_20.setVisibility(View.GONE);
        vh.img_round_20.setVisibility(View.GONE);
        vh.tv_suggest.setVisibility(View.GONE);
    }

    /**
     * Besides hiding views, it clears the click and touch listeners, so a recycled row keeps no
     * listener from the row it showed before.
     */
    private void hideGroupView(ViewHolderGroup vh) {
        vh.ico_time.setVisibility(View.GONE);
        vh.tv_title_content_dy.setVisibility(View.GONE);
        vh.tv_status.setVisibility(View.GONE);
        vh.tv_link_botton_2.setVisibility(View.GONE);
        vh.img_sbp.setVisibility(View.GONE);
        vh.C_layuout.setVisibility(View.GONE);
        vh.group_tv_null.setVisibility(View.GONE);
        //      图文细节
        vh.centent_link.setVisibility(View.GONE);
        vh.color_piece.setVisibility(View.GONE);
        vh.img_down_up.setVisibility(View.GONE);
        vh.img_true.setVisibility(View.GONE);
        vh.img_virtual.setVisibility(View.GONE);
        vh.lineat_layout_tine.setVisibility(View.GONE);
        vh.tv_titile.setVisibility(View.GONE);
        //          摘要细节
        vh.tv_stop_time.setVisibility(View.GONE);
        vh.linear_layout_type.setVisibility(View.GONE);
        vh.tv_type.setVisibility(View.GONE);
        vh.point_layout.setVisibility(View.GONE);
        vh.teach_name_layout.setVisibility(View.GONE);
        vh.tv_time.setVisibility(View.GONE);
        vh.img_teach.setVisibility(View.GONE);
        vh.tv_link_botton.setVisibility(View.GONE);
        vh.probar.setVisibility(View.GONE);
        vh.tv_title_content.setVisibility(View.GONE);
        vh.tv_link_botton_3.setVisibility(View.GONE);
        vh.all_layout.setOnClickListener(null);
        vh.C_layuout.setOnClickListener(null);
        vh.img_sbp.setOnClickListener(null);
        vh.title_layout.setOnTouchListener(null);
    }


    class ViewHolderChild {

        TextView link_botton;
        TextView tv_null;
        ImageView img_round;
        CTextView tv_content;

        ImageView img_round_20;
        CTextView tv_content_20;

        TextView tv_suggest;

    }

    /**
     * On ACTION_DOWN it paints the given view white and on ACTION_UP light grey. It returns false
     * so the touch still reaches click handling.
     */
    class MOnTouch implements View.OnTouchListener {
        View view;

        public MOnTouch(View view) {
            this.view = view;
        }


        @Override
        public boolean onTouch(View v, MotionEvent event) {

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    view.setBackgroundColor(Color.parseColor("#ffffff"));
                    break;
                case MotionEvent.ACTION_UP:
                    view.setBackgroundColor(Color.parseColor("#D4D4D4"));

            }
            return false;
        }
    }


    /**
     * 处理点击事件;
     */
    class CourseOnClick implements View.OnClickListener {
        /**
         * Holds the position, expansion state and holder from the bind that created it. The
         * notifyDataSetChanged after each toggle rebinds the row with fresh values.
         */
        private int groupPosition;
        private boolean isEx;
        private ViewHolderGroup vh;

        public CourseOnClick(int groupPosition, boolean isEx, ViewHolderGroup vh) {
            this.groupPosition = groupPosition;
            this.isEx = isEx;
            this.vh = vh;
        }

        @Override
        public void onClick(View v) {

            int id = v.getId();
            // For Paper and PC groups it swaps between the full and trimmed description held in
            // the tag, then collapses or expands based on the state captured at bind time.
            // notifyDataSetChanged redraws the arrow and the texts.
            if (id == R.id.img_sbp) {//展开更多
                Object object = list.get(groupPosition);
                if (object instanceof NewlyCourseDetailBean.Items.Paper || object instanceof PC) {
                    CTextView textview = null;
                    if (object instanceof NewlyCourseDetailBean.Items.Paper) {
                        textview = vh.tv_title_content;
                    } else if (object instanceof PC) {
                        textview = vh.tv_title_content_dy;
                    }
                    if (isEx) {
                        String title = (String) textview.getTag();
                        textview.setText(title);
                    } else if (textview.getTag() != null) {
                        String title = ScreenUtil.subString(textview.getTag().toString(), CONTENT_MAX_SIZE);
                        textview.setText(title);
                    }
                }
                if (isEx) {
                    NewlyCourseOrTestTwoAdapter.this.listView.collapseGroup(groupPosition);
                } else {
                    NewlyCourseOrTestTwoAdapter.this.listView.expandGroup(groupPosition);
                }
                notifyDataSetChanged();
            } else if (id == R.id.C_layuout || id == R.id.all_layout) {
                // Called before Dysso.isSessionValid is queried, in the same order as
                // onChildClick.
                Dysso.createInstance(context);
                if (!Dysso.isSessionValid()) {
                    Dysso.createInstance(activity).login(activity, activity.token);
                } else {
                    activity.getBean();
                    Object obj = list.get(groupPosition);
                    String type = activity.getBean().data.crs.type;
                    if (obj instanceof ML) {//book
                        ML ml = (ML) obj;
                        activity.clickBuy(ml.t.i, "");
                    }
                }
            }
        }


        /**
         * Dispatches on course type: type "10" ML groups open the course through gotoCourse, and
         * type "20" ML groups start the test activity.
         */
        private void clickGroup(int groupPosition) {
            Object object = list.get(groupPosition);
            String type = activity.getBean().data.crs.type;
            if (object instanceof ML) {//book
                ML ml = (ML) object;
                if (type.equals("10")) {
                    activity.gotoCourse(activity.getBean(), ml.t.i, "");
                } else if (type.equals("20")) {
                    gotoTest();
                }
            }
        }


    }

    /**
     * Starts EbsMainActivity with zero ids and empty status and submit-time strings in its extras
     * bundle.
     */
    private void gotoTest() {
        Bundle bundle = new Bundle();
        Intent intent = new Intent();
        intent.setClass(activity, EbsMainActivity.class);
        bundle.putInt("paperId", 0);
        bundle.putInt("bankId", 0);
        bundle.putInt("p2bId", 0);
        bundle.putString("status", "");
        bundle.putString("submitTime", "");
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }


    /**
     * Requires a valid session; otherwise it starts the activity's login. For ML children it calls
     * clickBuy with the child's i, or the header's i when the child is null. Returning false
     * leaves the list's default child-click handling in place.
     */
    @Override
    public boolean onChildClick(ExpandableListView expandableListView, View view, int groupPosition, int childPosition, long id) {

        Object object = list.get(groupPosition);

        Dysso.createInstance(context);
        if (Dysso.isSessionValid()) {
            if (object instanceof ML) {//book
                ML ml = (ML) object;
                NewlyCourseDetailBean.Items.Item m = ml.z.get(childPosition);
                if (m != null) {
                    activity.clickBuy(m.i, "");
                } else {
                    activity.clickBuy(ml.t.i, "");
                }

            }
        } else {
            Dysso.createInstance(activity).login(activity, activity.token);
        }
        return false;
    }


    private class TypeViewHolder extends BaseViewHolder {
        TextView tv_type;

        TextView tvCount;
        View line;
    }

    private class MoreViewHolder extends BaseViewHolder {

        OnClickMore onClickMore;
        ImageView img_more;
        TextView tv_more;
    }


    /**
     * Toggles the catalog between its cut and full forms. oldCount is read before the change so
     * the groups that a restore adds can be expanded afterwards.
     */
    class OnClickMore implements View.OnClickListener {

        TypeMore typeMore;

        @Override
        public void onClick(View v) {
            if (typeMore != null) {
                int oldCount = getGroupCount();
                switch (typeMore.type) {
                    case TYPE_ML://目录
                        if (typeMore.isExpansion) {//处于展开状态
                            // On the full list, headerIndex is the first ML after the directory
                            // header, so the first three ML rows stay and the rest move back to
                            // tempList.
                            NewlyCourseOrTestTwoAdapter.this.cutOutMlList(list);
                            typeMore.isExpansion = false;
                        } else {//处于收起状态
                            NewlyCourseOrTestTwoAdapter.this.restoreMlList();
                            typeMore.isExpansion = true;
                        }
                        notifyDataSetChanged();
                        if (typeMore.isExpansion) {
                            // Expands the positions from the old group count to the new one.
                            // Example: 7 groups before, and a restore of 2 groups gives 9, so
                            // positions 7 and 8 are expanded.
                            for (int i = oldCount; i < getGroupCount(); i++) {
                                listView.expandGroup(i);
                            }
                        }
                        break;
                }
            }
        }

    }

    /**
     * type names the section the row toggles; only TYPE_ML is handled. isExpansion starts false,
     * matching the cut catalog that parseML builds.
     */
    class TypeMore {
        boolean isExpansion;
        int type;

        TypeMore(int type) {
            this.type = type;
        }
    }


    /**
     * The row entity is set by setLive on each bind, and a null entity ignores taps. Go stores the
     * subject name for getLiveName and asks the activity to open the live session; evaluate opens
     * the appraisal screen; the more-live layout opens the history list.
     */
    class OnClickDirectAndEvaluate implements View.OnClickListener {

        NewlyCourseDetailBean.Items.LiveEntity.ListEntity.DataEntity entity;

        @Override
        public void onClick(View v) {
            if (entity != null) {
                int id = v.getId();
                if (id == R.id.bt_goto) {
                    if (activity instanceof NewlyCourseDetailActivity) {
                        liveName = entity.getSubjectName();
                        activity.goToDirect(entity.get_id());
                    }
                } else if (id == R.id.bt_evaluate) {
                    context.startActivity(DirectAppraiseActivity.getJumpIntent(entity.get_id(), context, entity.getSubjectName()));
                } else if (id == R.id.layout_more_live) {
                    // The course counts as merchant only when the bean and its data exist and
                    // joinMode is 10.
                    boolean isMerchant = activity.getBean() != null && activity.getBean().data != null && activity.getBean().data.joinMode == 10;
                    CourseTVHistoryActivity.start(context, activity.getCourseId(), isMerchant);
                }
            }
        }
    }

    class OnClickReport implements View.OnClickListener {
        /**
         * The row entity, set by setLive on each bind.
         */
        NewlyCourseDetailBean.Items.LiveEntity.ListEntity.DataEntity entity;

        @Override
        public void onClick(View v) {
        }
    }

    /**
     * Returns "" when no usr map was parsed or the uid has no entry; otherwise it returns the
     * user's nickname.
     */
    private String getUsrName(String uid) {
        String s;
        if (usr == null) {
            s = "";
        } else {
            CardBean.Usr usr = this.usr.get(uid);
            s = usr == null ? "" : usr.getNickName();
        }
        return s;
    }

    /**
     * 直播时长
     *
     * @param startTime 开始时间 时间戳
     * @param endTime   结束时间
     * @return 开始时间 - 结束时间
     */
    private String getLiveTime(long startTime, long endTime) {
        // The formatter is built once, with year, month and day suffixes from string resources
        // around yy, MM, dd and HH:mm. The shared Date is reset for each timestamp, and the result
        // is "start - end".
        if (lilveFormat == null) {
            lilveFormat = new SimpleDateFormat("yy" + context.getString(R.string.year) + "MM" + context.getString(R.string.refresh_time_month) + "dd" + context.getString(R.string.day) + " HH:mm");
            liveFormatDate = new Date();
        }
        liveFormatDate.setTime(startTime);
        String startT = lilveFormat.format(liveFormatDate);
        liveFormatDate.setTime(endTime);
        String endT = lilveFormat.format(liveFormatDate);
        return startT + " - " + endT;
    }

    /**
     * Returns "" until a live session's go button has been tapped.
     */
    public String getLiveName() {
        return liveName == null ? "" : liveName;
    }

    /**
     * Holds the views of one live row plus its two listeners, so setLive can rebind them without
     * new allocations.
     */
    private class LiveViewHolder extends BaseViewHolder {
        //            带辅助的直播控件
        LinearLayout linear_layout_type;
        TextView tv_type;
        TextView tv_video_name;
        TextView tv_name;
        TextView tv_time;
        Button bt_evaluate;
        Button bt_goto;
        TextView tv_report;
        TextView tv_descride;
        ImageView img_video;
        ImageView img_time;
        ImageView img_people;
        ImageView img_describe;
        RelativeLayout layout_more_live;
        View viewSite;
        //点击监听
        OnClickDirectAndEvaluate onClickDirectAndEvaluate;
        OnClickReport onClickReport;
    }
}
