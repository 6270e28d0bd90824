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

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public DataBeanXX getData() {
        return data;
    }

    public void setData(DataBeanXX data) {
        this.data = data;
    }

    public static class DataBeanXX {

        private ItemsBeanXX items;

        public ItemsBeanXX getItems() {
            return items;
        }

        public void setItems(ItemsBeanXX items) {
            this.items = items;
        }

        public static class ItemsBeanXX {

            private PBooterBean p_booter;

            public PBooterBean getP_booter() {
                return p_booter;
            }

            public void setP_booter(PBooterBean p_booter) {
                this.p_booter = p_booter;
            }

            public static class PBooterBean {

                private String key;
                private BooterDataBean data;

                public String getKey() {
                    return key;
                }

                public void setKey(String key) {
                    this.key = key;
                }

                public BooterDataBean getData() {
                    return data;
                }

                public void setData(BooterDataBean data) {
                    this.data = data;
                }

                public static class BooterDataBean {

                    private List<BooterDetailBean> booterDetail;

                    public List<BooterDetailBean> getBooterDetail() {
                        return booterDetail;
                    }

                    public void setBooterDetail(List<BooterDetailBean> booterDetail) {
                        this.booterDetail = booterDetail;
                    }
                }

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
                    private List<Show> shows;

                    public long getShowBegin() {
                        return showBegin;
                    }

                    public void setShowBegin(long showBegin) {
                        this.showBegin = showBegin;
                    }

                    public long getShowEnd() {
                        return showEnd;
                    }

                    public void setShowEnd(long showEnd) {
                        this.showEnd = showEnd;
                    }

                    public int getStayTime() {
                        return stayTime;
                    }

                    public void setStayTime(int stayTime) {
                        this.stayTime = stayTime;
                    }

                    public int getEnter() {
                        return enter;
                    }

                    public void setEnter(int enter) {
                        this.enter = enter;
                    }

                    public String getEnterShow() {
                        return enterShow;
                    }

                    public void setEnterShow(String enterShow) {
                        this.enterShow = enterShow;
                    }

                    public List<Show> getShows() {
                        return shows;
                    }

                    public void setShows(List<Show> shows) {
                        this.shows = shows;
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

                        public void setType(String type) {
                            this.type = type;
                        }

                        public String getShowUrl() {
                            return showUrl;
                        }

                        public void setShowUrl(String showUrl) {
                            this.showUrl = showUrl;
                        }

                        public String getUrl() {
                            return url;
                        }

                        public void setUrl(String url) {
                            this.url = url;
                        }
                    }
                }
            }
        }
    }
}
