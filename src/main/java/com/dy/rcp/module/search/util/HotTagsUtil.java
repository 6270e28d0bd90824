/*
 * Keeps one static cache of hot search tags for the whole process. getHotTags starts a hot-search
 * request while the cache is null and returns at once, with the cache or an empty list. MObsHot
 * fills the cache when the response arrives, so tags are seen only on a later call.
 */
package com.dy.rcp.module.search.util;

import com.aldeza.obs.data.HttpDataGet;
import com.aldeza.obs.retrofit.itf.ObserverAdapter;
import com.dy.rcp.api.RcpApiService;
import com.dy.rcp.entity.HotSearchEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Utils for hot tags
 */
public class HotTagsUtil {
    /**
     * Stays null until a response with at least one result arrives. Later responses clear it and
     * refill the same list object.
     */
    private static List<String> list;

    /**
     * 初始化热门搜索数据
     */
    public static void init() {
        HttpDataGet<HotSearchEntity> httpDataGet = RcpApiService.getApi().hotSearch();
        httpDataGet.register(new MObsHot());
        httpDataGet.execute();
    }

    /**
     * 获取 热门搜索标签
     * @return 热门搜索标签
     */
    public static List<String> getHotTags(){
        if (list == null) {
            init();
        }

        // While the cache is null, each call returns a new empty list and starts another request.
        return list == null ? new ArrayList<String>() : list;
    }

    /**
     * 加载监听 热门搜索
     */
    static class MObsHot extends ObserverAdapter<HotSearchEntity> {
        @Override
        public void onNext(HotSearchEntity hotSearchEntity) {
            super.onNext(hotSearchEntity);

            // A missing or empty result leaves the previous tags as they were.
            if (hotSearchEntity.getData() == null
                    || hotSearchEntity.getData().getResult() == null) {
                return;
            }

            List<HotSearchEntity.DataBean.ResultBean> omPopular = hotSearchEntity.getData().getResult();

            if (omPopular == null || omPopular.isEmpty()) {
                return;
            }

            if (list != null) {
                list.clear();
            }

            if (list == null) {
                list = new ArrayList<>();
            }

            for (int index = 0; index < omPopular.size(); index++) {
                HotSearchEntity.DataBean.ResultBean entity = omPopular.get(index);
                String id = entity.getId();

                // Entries with a null id are skipped. The id is what gets stored as the tag.
                if (id == null) {
                    continue;
                }

                list.add(id);
            }
        }
    }
}
