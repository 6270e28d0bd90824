/*
 * Shows paged job search results for a search key, above a tag-selection view whose choices become
 * extra request parameters. init reads the key, binds the views, registers this fragment as the
 * tag listener, then builds one findJob request and hands it to the refresh layout, which runs the
 * first load. onSelectTag later rewrites the "ext" and "keys" parameters on that same request
 * object, so loads made through the refresh layout afterwards carry the selected filters.
 */
package com.dy.rcp.module.recruitment.fragment;

import android.os.Bundle;
import android.text.TextUtils;

import com.aldeza.obs.data.HttpDataGet;
import com.aldeza.util.GsonUtil;
import com.aldeza.view.helper.adapter.multiple.BaseMultipleTypeAdapter;
import com.dy.kxmodule.base.fragmet.KxBaseFragment;
import com.dy.kxmodule.view.KxDataSwipeRefreshLayout;
import com.dy.rcp.api.RcpApiService;
import com.dy.rcp.decoration.SimpleVerticalDecoration;
import com.dy.rcp.entity.FindJobEntity;
import com.dy.rcp.module.recruitment.adapter.FragmentPositionListAdapter;
import com.dy.rcp.module.recruitment.adapter.helper.FragmentPositionListAdapterEntityToListHelper;
import com.dy.rcp.util.ScreenUtil;
import com.dy.rcpsdk.R;
import com.dy.sdk.view.tab.CommonLocalJobRequirementSelectTagView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FragmentPositionList extends KxBaseFragment implements CommonLocalJobRequirementSelectTagView.OnTagSelectListener{

    public static final String KEY_SEARCH_KEY="searchKey";

    private CommonLocalJobRequirementSelectTagView mSelectTagView;

    private KxDataSwipeRefreshLayout mDataRefreshLayout;

    private HttpDataGet<FindJobEntity> mDataGet;

    private String mName;

    /**
     * Bundle.getString with a default also yields "" when the stored value is null, so a null
     * search key is read back as an empty name.
     */
    public static final Bundle newBundle(String searchKey){
        Bundle bundle=new Bundle();
        bundle.putString(KEY_SEARCH_KEY,searchKey);
        return bundle;
    }

    public static final FragmentPositionList newFragment(String searchKey){
        Bundle bundle=newBundle(searchKey);
        FragmentPositionList fragmentPositionList=new FragmentPositionList();
        fragmentPositionList.setArguments(bundle);
        return fragmentPositionList;
    }

    /**
     * remoteData must run before initRefreshLayout, which builds the request and adapter from
     * mName; initView must run before initListener and initRefreshLayout, which use the bound
     * views.
     */
    @Override
    protected void init() {
        remoteData();
        initView();
        initListener();
        initRefreshLayout();
    }

    private void remoteData(){
        mName=getArguments().getString(KEY_SEARCH_KEY,"");
    }

    private void initView(){
        mSelectTagView=(CommonLocalJobRequirementSelectTagView)findViewById(R.id.tagView);
        mDataRefreshLayout=(KxDataSwipeRefreshLayout) findViewById(R.id.dataRefreshLayout);
    }
    private void initListener(){
        mSelectTagView.setTagSelectListener(this);
    }

    private void initRefreshLayout(){
        mDataRefreshLayout.getRecyclerView().
                addItemDecoration(new SimpleVerticalDecoration(ScreenUtil.dip2px(getContext(),10),true));
        // Kept in a field because onSelectTag updates the parameters of this exact request instead
        // of creating a new one.
        mDataGet= RcpApiService.getApi().findJob("",mName,"","1");
        BaseMultipleTypeAdapter adapter=new FragmentPositionListAdapter(getContext(),mName);
        KxDataSwipeRefreshLayout.EntityToListHelper<FindJobEntity> converter=new FragmentPositionListAdapterEntityToListHelper();
        // The refresh layout receives the adapter, the request and the converter together, with a
        // first page of 1, a size of 30 and the names of the page and limit parameters.
        mDataRefreshLayout.init(adapter,mDataGet,converter,1,30,"page","limit");
        mDataRefreshLayout.run();

    }
    @Override
    protected int getContentLayoutId() {
        return R.layout.rcp_fragment_position_list;
    }

    @Override
    public void onSelectTag(List<String> levels, List<String> tags, Map<String, List<String>> selectPropsMap) {
        // Copies the tag view's map of display titles to request keys; it stays empty if the tag
        // view has none, so later lookups return null.
        Map<String,String> paramMap=new HashMap<>();
        if(mSelectTagView.getParamsMap()!=null){
            paramMap.putAll(mSelectTagView.getParamsMap());
        }

        Map<String,Object> extMap=new HashMap<>();

        String keys="";

        if(paramMap!=null){
            // The first three levels are sent under the keys the tag view reports for the three
            // level titles; a level past the third leaves param as "", and each level is wrapped
            // in a one-element list. Example: levels ["A","B"] give ext {key1:["A"], key2:["B"]}.
            if(levels!=null&&!levels.isEmpty()){
                for(int i=0;i<levels.size();i++){
                    String level=levels.get(i);
                    String param="";
                    if(i==0){
                        param=paramMap.get(mSelectTagView.getLevel1OwnKey("工作地点"));
                    }else if(i==1){
                        param=paramMap.get(mSelectTagView.getLevel2OwnKey("所在城市"));
                    }else if(i==2){
                        param=paramMap.get(mSelectTagView.getLevel3OwnKey("行政区"));
                    }
                    List<String> value=new ArrayList<>();
                    value.add(level);
                    extMap.put(param,value);
                }
            }
            // Property titles are translated to request keys through paramMap; a title with no
            // mapping is dropped rather than sent under its display name.
            if(selectPropsMap!=null&&!selectPropsMap.isEmpty()){
                Set<String> keySet=selectPropsMap.keySet();
                for(String keyTitle:keySet){
                    String key=paramMap.get(keyTitle);
                    if(key!=null){
                        extMap.put(key,selectPropsMap.get(keyTitle));
                    }
                }
            }
        }

        // Non-empty tags are joined with "、" and empty ones are skipped, so ["Java","","Android"]
        // becomes "Java、Android" and an empty or null list leaves keys as "".
        if(tags!=null&&!tags.isEmpty()){
            for(int i=0;i<tags.size();i++){
                String tag=tags.get(i);
                if(TextUtils.isEmpty(tag)){
                    continue;
                }
                if(!TextUtils.isEmpty(keys)){
                    keys+="、";
                }
                keys+=tag;
            }
        }

        // Both parameters are overwritten on each selection, so clearing every tag sends "{}" and
        // an empty keys value instead of keeping old filters.
        mDataGet.updateParams("ext", GsonUtil.toJson(extMap));
        mDataGet.updateParams("keys", keys);
        mDataRefreshLayout.getRefreshLayout().setCompleteDropDownStatus();

    }

}
