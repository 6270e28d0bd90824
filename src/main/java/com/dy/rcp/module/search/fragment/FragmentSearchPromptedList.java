/*
 * Shows search suggestions for the typed key as a paged list from the intelSearch request, which
 * is built once when the base fragment calls init. Each text change cancels the running request,
 * swaps its key parameter, updates the adapter's key and starts a new drop-down load. The fragment
 * passes itself to the adapter as the edit-change callback.
 */
package com.dy.rcp.module.search.fragment;

import com.aldeza.obs.data.HttpDataGet;
import com.aldeza.obs.retrofit.itf.ObserverAdapter;
import com.dy.kxmodule.module.search.fragment.KxSearchChangeFragment;
import com.dy.kxmodule.view.KxDataSwipeRefreshLayout;
import com.dy.rcp.api.RcpApiService;
import com.dy.rcp.entity.IntelSearchEntity;
import com.dy.rcp.module.search.adapter.FragmentSearchPromptedListAdapter;
import com.dy.rcp.module.search.helper.FragmentSearchPromptedListEntityToListHelper;
import com.dy.rcpsdk.R;

public class FragmentSearchPromptedList extends KxSearchChangeFragment {
  private KxDataSwipeRefreshLayout mRefreshLayout;
  private HttpDataGet<IntelSearchEntity> mDataGet;
  private FragmentSearchPromptedListAdapter mAdapter;
  private String mKey;

  @Override
  protected int getContentLayoutId() {
    return R.layout.rcp_fragment_search_prompted_layout;
  }

  @Override
  protected void init() {
    initView();
  }

  private void initView() {
    mRefreshLayout = (KxDataSwipeRefreshLayout) getContentView();

    // mKey is null unless onEditChange ran first. A key typed before init is only stored there and
    // is used here.
    mDataGet = RcpApiService.getApi().intelSearch(mKey);
    mAdapter = new FragmentSearchPromptedListAdapter(getContext(), this);
    mAdapter.setKey(mKey);

    mRefreshLayout.getCommonView().getStatusView().setDataEmptyRes(getString(R.string.rcp_related_course_found), R.drawable.kx_img_course_data_empty);
    mRefreshLayout.init(mAdapter, mDataGet, new FragmentSearchPromptedListEntityToListHelper(), 1, 30, "page", "limit");
    mDataGet.register(new MObs());
    mRefreshLayout.run();
  }

  @Override
  public void onEditChange(String key) {
    mKey = key;
    // Before init the request does not exist, so the key is only kept for init to use.
    if (mDataGet != null) {
      mDataGet.cancel();
      mDataGet.updateParams("key", key);
      mAdapter.setKey(key);
      mRefreshLayout.dropDown();
    }
  }

  class MObs extends ObserverAdapter {
    @Override
    public void onComplete() {
      super.onComplete();
      // This runs after every completed request, not only the first one.
      mRefreshLayout.getRefreshLayout().setBanDropDown(true);
    }
  }
}
