/*
 * Mirrors the nested reply of a start-up page down to each advertisement. The top holds code and
 * data, then items, then the p_booter block with its key and data, whose booterDetail list holds
 * the advertisements. Only BooterDetailBean and Show have getters, so the outer levels can only be
 * filled and read by reflection.
 */
package com.dy.sdk.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of loadPage with the key p_booter: the start-up advertisements (booterDetail), each with
 * its show window (ms), stay time (s), enter button and the pages to show.
 */
public class LoadPage {

    private int code;
    private DataBeanXX data;

    public static class DataBeanXX {

        private ItemsBeanXX items;

        public static class ItemsBeanXX {

            private PBooterBean p_booter;

            public static class PBooterBean {

                private String key;
                private BooterDataBean data;

                public static class BooterDataBean {

                    private List<BooterDetailBean> booterDetail;
                }

                /**
                 * Serializable together with Show, so one advertisement can pass through Java
                 * serialization on its own, without the outer levels, which are not Serializable.
                 */
                public static class BooterDetailBean implements Serializable {

                    private static final long serialVersionUID = 1L;

                    /** 开始展示时间 (ms) */
                    private long showBegin;
                    /** 结束展示时间 (ms) */
                    private long showEnd;
                    /** 停留时间 (s) */
                    private int stayTime;
                    /** 大于0时显示进入按钮 */
                    private int enter;
                    /** 进入按钮图片地址 */
                    private String enterShow;
                    /**
                     * Pages of the advertisement in order. Each Show's type says whether its
                     * showUrl is an image or a video.
                     */
                    private List<Show> shows;

                    public long getShowBegin() {
                        return showBegin;
                    }

                    public long getShowEnd() {
                        return showEnd;
                    }

                    /**
                     * In seconds while showBegin and showEnd are in milliseconds: a stay of 3 is
                     * 3000 ms when compared with them.
                     */
                    public int getStayTime() {
                        return stayTime;
                    }

                    public int getEnter() {
                        return enter;
                    }

                    public String getEnterShow() {
                        return enterShow;
                    }

                    public List<Show> getShows() {
                        return shows;
                    }

                    public static class Show implements Serializable {

                        private static final long serialVersionUID = 1L;

                        /** "img" or "video" */
                        private String type;
                        /** 展示的图片或视频地址 */
                        private String showUrl;
                        /** 点击后打开的地址 */
                        private String url;

                        public String getType() {
                            return type;
                        }

                        public String getShowUrl() {
                            return showUrl;
                        }

                        public String getUrl() {
                            return url;
                        }
                    }
                }
            }
        }
    }
}
