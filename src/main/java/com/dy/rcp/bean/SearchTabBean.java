/*
 * Holds the tag-search reply as a code and data, whose refs list the tag groups. Each group can
 * fold and unfold its tags in place, moving the same TagsBean objects between tags and shTags, so
 * a tag's checked state travels with it.
 */
package com.dy.rcp.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * Reply of the tag search: the groups of tags (refs) that go with the chosen ones.
 */
public class SearchTabBean {
    private int code;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private List<RefsBean> refs;

        public List<RefsBean> getRefs() {
            return refs;
        }

        /**
         * A group of tags; shList folds it to its first six (the rest go to shTags, isSh true),
         * expandList shows them all again.
         */
        public static class RefsBean {
            private String name;
            private List<TagsBean> tags;
            private List<TagsBean> shTags;
            /**
             * Starts true, so a group reads as folded even before shList has moved anything.
             */
            private boolean isSh = true;

            public String getName() {
                return name;
            }

            public List<TagsBean> getTags() {
                return tags;
            }

            public List<TagsBean> getShTags() {
                return shTags;
            }

            public boolean isSh() {
                return isSh;
            }

            /**
             * Removes index 6 over and over until six remain, so the overflow keeps its order:
             * with nine tags, the 7th, 8th and 9th go to the end of shTags and tags keeps the
             * first six. With six or fewer nothing moves, and a null tags list only sets the flag.
             */
            public void shList() {
                if (tags != null) {
                    if (shTags == null) {
                        shTags = new ArrayList<>();
                    }
                    while (tags.size() > 6) {
                        shTags.add(tags.remove(6));
                    }
                }
                isSh = true;
            }

            /**
             * Appends shTags to the end of tags and empties it, so after shList the first order
             * comes back; creates tags if it is null.
             */
            public void expandList() {
                if (shTags != null) {
                    if (tags == null) {
                        tags = new ArrayList<>();
                    }
                    tags.addAll(shTags);
                    shTags.clear();
                }
                isSh = false;
            }
            public static class TagsBean {
                private String tag;
                private boolean isCheck;

                public String getTag() {
                    return tag;
                }

                public boolean isCheck() {
                    return isCheck;
                }

                public void setCheck(boolean isCheck) {
                    this.isCheck = isCheck;
                }
            }
        }
    }
}
