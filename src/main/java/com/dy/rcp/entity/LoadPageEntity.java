/*
 * Models the home page's reply as a tree: LoadPageEntity, then DataBean, then Items, which holds
 * three sections, each under its own data wrapper. The carousel gives a list of pictures, and the
 * categories give a single root whose children nest to any depth. The course section gives a list
 * of blocks, and each block's type decides whether it is a list of courses or an advertisement.
 * Carousel pictures and categories share ActionAttrsEntity to say where a tap leads, while course
 * blocks use their own PCourseInfoAttr, which has the same search fields plus a more link. Any
 * level is null when the reply leaves it out, so a reader must check each step.
 */
package com.dy.rcp.entity;

import com.dy.sso.bean.NewUserData;
import java.util.List;

/**
 * Reply of the home page: the carousel (p_carousel), the categories (p_classifi) and the course
 * blocks (p_course).
 */
public class LoadPageEntity {
    private int code;
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    /**
     * Where a tap leads in the course search: the top category, the type ("top", "group", "tag"),
     * the group and tags, and the list's style.
     */
    public static class ActionAttrsEntity {
        private String top;
        private String type;
        private String tags;
        /**
         * style has no getter; only the five-argument constructor sets it.
         */
        private String style;
        private String group;

        public String getTop() {
            return top;
        }

        /**
         * Only top, tags and group have setters, while type and style do not, so once the object
         * is built only these three can be pointed elsewhere.
         */
        public void setTop(String top) {
            this.top = top;
        }

        public String getType() {
            return type;
        }

        public String getTags() {
            return tags;
        }

        public void setTags(String tags) {
            this.tags = tags;
        }

        public String getGroup() {
            return group;
        }

        public void setGroup(String group) {
            this.group = group;
        }

        /**
         * This constructor leaves every field null; a caller then fills top, tags or group through
         * the setters.
         */
        public ActionAttrsEntity() {
        }

        /**
         * All five arguments are plain strings, so swapping two still compiles; for example, new
         * ActionAttrsEntity("a", "tag", null, null, "g") sets top to a, type to tag and group to
         * g.
         */
        public ActionAttrsEntity(String top, String type, String tags, String style, String group) {
            this.top = top;
            this.type = type;
            this.tags = tags;
            this.style = style;
            this.group = group;
        }
    }

    public static class DataBean {
        /**
         * All three sections sit under items; a reply without it leaves this null, and every
         * section getter below is then out of reach.
         */
        private Items items;

        public Items getItems() {
            return items;
        }

        public static class Items {
            private PCarouselBean p_carousel;
            private PClassifiBean p_classifi;
            private PCourseBean p_course;

            public PCarouselBean getP_carousel() {
                return p_carousel;
            }

            public PClassifiBean getP_classifi() {
                return p_classifi;
            }

            public PCourseBean getP_course() {
                return p_course;
            }

            /**
             * Each section adds a data wrapper, so the carousel pictures are reached through
             * getP_carousel().getData().getItems(), with a null check at each call.
             */
            public static class PCarouselBean {
                private CarouselDataBean data;

                public CarouselDataBean getData() {
                    return data;
                }

                public static class CarouselDataBean {
                    private List<CarouseItemDataBean> items;

                    public List<CarouseItemDataBean> getItems() {
                        return items;
                    }

                    /**
                     * A picture of the carousel; a tap goes where target and url say.
                     */
                    public static class CarouseItemDataBean {
                        private String img;
                        private String target;
                        private String url;
                        /**
                         * This is null for a picture whose reply has no attrs; only target and url
                         * are left in that case.
                         */
                        private ActionAttrsEntity attrs;

                        public String getImg() {
                            return img;
                        }

                        public String getTarget() {
                            return target;
                        }

                        public String getUrl() {
                            return url;
                        }

                        public ActionAttrsEntity getAttrs() {
                            return attrs;
                        }
                    }
                }
            }

            public static class PClassifiBean {
                private ClassifiDataBean data;

                public ClassifiDataBean getData() {
                    return data;
                }

                public static class ClassifiDataBean {
                    /**
                     * This is a single root, not a list; the categories below it come through
                     * getChilds().
                     */
                    private ClassifiRootBean root;

                    public ClassifiRootBean getRoot() {
                        return root;
                    }

                    /**
                     * A category with its icon and the categories under it.
                     */
                    public static class ClassifiRootBean {
                        private String name;
                        private String icon;
                        private ActionAttrsEntity attrs;
                        /**
                         * Each child has the same type as its parent, so the tree has no fixed
                         * depth and walking it needs recursion or a stack. A leaf has null or
                         * empty childs.
                         */
                        private List<ClassifiRootBean> childs;

                        public String getName() {
                            return name;
                        }

                        public String getIcon() {
                            return icon;
                        }

                        public ActionAttrsEntity getAttrs() {
                            return attrs;
                        }

                        public List<ClassifiRootBean> getChilds() {
                            return childs;
                        }
                    }
                }
            }

            public static class PCourseBean {
                private PCourseDataBean data;

                public PCourseDataBean getData() {
                    return data;
                }

                public static class PCourseDataBean {
                    private List<PCourseInfoBean> courses;

                    public List<PCourseInfoBean> getCourses() {
                        return courses;
                    }

                    /**
                     * A block of the home page: type "course" a list of courses (items), else an
                     * advertisement (imgs, target, url).
                     */
                    public static class PCourseInfoBean {
                        /**
                         * The type chooses which other fields apply: "course" reads items, and
                         * anything else reads imgs, target and url. Calling type.equals on a null
                         * type throws, so compare with "course".equals(type).
                         */
                        private String type;
                        private String name;
                        private String target;
                        private String url;
                        /**
                         * This is a list, so an advertisement can carry more than one picture;
                         * index 0 is the first.
                         */
                        private List<String> imgs;
                        private PCourseInfoAttr attrs;
                        private List<PCourseInfoItem> items;

                        public String getType() {
                            return type;
                        }

                        public String getName() {
                            return name;
                        }

                        public String getTarget() {
                            return target;
                        }

                        public String getUrl() {
                            return url;
                        }

                        public List<String> getImgs() {
                            return imgs;
                        }

                        public PCourseInfoAttr getAttrs() {
                            return attrs;
                        }

                        public List<PCourseInfoItem> getItems() {
                            return items;
                        }

                        /**
                         * style: how the block lays its courses out; more: where its "more"
                         * leads.
                         */
                        public static class PCourseInfoAttr {
                            /**
                             * These repeat the search fields of ActionAttrsEntity in a separate
                             * class, so the two types can't stand in for each other. Opening the
                             * search from a block means passing these strings to the
                             * ActionAttrsEntity constructor.
                             */
                            private String top;
                            private String type;
                            private String tags;
                            private String group;
                            private String style;
                            private PCourseInfoAttrMore more;

                            public String getTop() {
                                return top;
                            }

                            public String getType() {
                                return type;
                            }

                            public String getTags() {
                                return tags;
                            }

                            public String getGroup() {
                                return group;
                            }

                            public String getStyle() {
                                return style;
                            }

                            public PCourseInfoAttrMore getMore() {
                                return more;
                            }

                            /**
                             * It carries only a top category, so the more link gives no type, tags
                             * or group of its own.
                             */
                            public static class PCourseInfoAttrMore {
                                private String top;

                                public String getTop() {
                                    return top;
                                }
                            }
                        }

                        /**
                         * cid and title sit at the top level of a course, while the fuller course
                         * and teacher data sit under info, which is null when the reply omits it.
                         */
                        public static class PCourseInfoItem {
                            private String cid;
                            private String title;
                            private PCourseInfoItemInfo info;

                            public String getCid() {
                                return cid;
                            }

                            public String getTitle() {
                                return title;
                            }

                            public PCourseInfoItemInfo getInfo() {
                                return info;
                            }

                            /**
                             * The course (cinfo), its teacher (uinfo) and its activities.
                             */
                            public static class PCourseInfoItemInfo {
                                private NewUserData.Data.Usr uinfo;
                                private Cinfo cinfo;
                                /**
                                 * An empty or null list means the course has no activities to
                                 * name.
                                 */
                                private List<PCourseInfoItemInfoActivity> activity;

                                public NewUserData.Data.Usr getUinfo() {
                                    return uinfo;
                                }

                                public Cinfo getCinfo() {
                                    return cinfo;
                                }

                                public List<PCourseInfoItemInfoActivity> getActivity() {
                                    return activity;
                                }

                                public static class PCourseInfoItemInfoActivity {
                                    private String title;

                                    public String getTitle() {
                                        return title;
                                    }
                                }

                                public static class Cinfo {
                                    private String title;
                                    private List<String> imgs;
                                    /**
                                     * This is a float, so a price such as 19.9 is held only
                                     * approximately; round it, for example to two decimals, when
                                     * formatting.
                                     */
                                    private float maxPrice;

                                    public String getTitle() {
                                        return title;
                                    }

                                    public List<String> getImgs() {
                                        return imgs;
                                    }

                                    public float getMaxPrice() {
                                        return maxPrice;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
