/*
 * Models the reply of the older home page as nested types that follow the reply's keys: DataEntity
 * holds ItemsEntity, which splits into the carousel, the category tree and the list of course
 * blocks. Carousel pictures and home page blocks both extend MainClickAction and pass it their
 * target, url and desc through its protected hooks, so both kinds share one tap behaviour. A
 * course block holds course entries, and each entry pairs the course summary (cinfo) with its
 * teacher (uinfo) and its activities. None of the fields has a default value, so any part missing
 * from the reply stays null.
 */
package com.dy.rcp.bean;

import com.dy.rcp.view.fragment.main.MainClickAction;
import com.dy.sso.bean.NewUserData;
import java.util.List;

/**
 * Reply of the older home page: the carousel (p_carousel), the categories (p_classifi) and the
 * course blocks (p_course).
 */
public class CourseMainNewBean {
    private int code;
    private DataEntity data;

    public static class DataEntity {
        /**
         * items is the only member of data, and all three home page parts hang from it, so when it
         * is null none of them can be reached.
         */
        private ItemsEntity items;

        public static class ItemsEntity {
            private PCarouselEntity p_carousel;
            private PClassEntity p_classifi;
            private PCourseEntity p_course;

            public static class PCarouselEntity {
                private CarouselDataEntity data;

                public static class CarouselDataEntity {
                    private List<CarouselItemsEntity> items;

                    /**
                     * A picture of the carousel; a tap goes where target and url say.
                     */
                    public static class CarouselItemsEntity extends MainClickAction {
                        /**
                         * The picture's img has no getter in this class; only the click fields are
                         * handed on, through the overrides below.
                         */
                        private String img;
                        private String target;
                        private String url;
                        private String desc;

                        /**
                         * This override and the next two return the raw fields, so a null target,
                         * url or desc reaches MainClickAction unchanged.
                         */
                        @Override
                        protected String getTarget() {
                            return target;
                        }

                        @Override
                        protected String getUrl() {
                            return url;
                        }

                        @Override
                        protected String getDesc() {
                            return desc;
                        }
                    }
                }
            }

            /**
             * The categories of the home page under their root.
             */
            public static class PClassEntity {
                private ClassDataEntity data;

                public static class ClassDataEntity {
                    /**
                     * root has the type Category.CategoryNew, so the home page's categories take
                     * the same fields as that type and are read the same way.
                     */
                    private Category.CategoryNew root;
                }
            }

            public static class PCourseEntity {
                private CourseDataEntity data;

                public static class CourseDataEntity {
                    private List<CoursesEntity> courses;

                    /**
                     * A block of the home page: type "course" a list of courses (items), else an
                     * advertisement (imgs; a tap goes where target and url say).
                     */
                    public static class CoursesEntity extends MainClickAction {
                        /**
                         * Course blocks and advertisements share this class, and type decides
                         * which fields apply: items and attrs to a "course" block, imgs and the
                         * click fields to an advertisement.
                         */
                        private String type;
                        private String name;
                        private List<String> imgs;
                        private List<CourseItemsEntity> items;
                        private CourseItemAttrsEntity attrs;
                        private String target;
                        private String url;
                        private String desc;

                        /**
                         * These overrides apply to the advertisement kind of block; a "course"
                         * block still inherits them and returns whatever the reply put in target,
                         * url and desc.
                         */
                        @Override
                        protected String getTarget() {
                            return target;
                        }

                        @Override
                        protected String getUrl() {
                            return url;
                        }

                        @Override
                        protected String getDesc() {
                            return desc;
                        }
                        /**
                         * style "vertical" lays the courses out one under another; more: where
                         * the block's "more" leads.
                         */
                        public static class CourseItemAttrsEntity {
                            /**
                             * Only the value "vertical" has a stated meaning; any other value
                             * leaves the layout to the code that reads style.
                             */
                            private String style;
                            private CourseItemAttrsMore more;

                            /**
                             * This class adds nothing to Category.CategoryNew.Attrs, so a block's
                             * more carries exactly the fields of a category's attributes.
                             */
                            public static class CourseItemAttrsMore extends Category.CategoryNew.Attrs {
                            }
                        }

                        public static class CourseItemsEntity {
                            private String cid;
                            /**
                             * An entry's imgs is a separate list from info.cinfo.imgs, so the two
                             * can differ.
                             */
                            private List<String> imgs;
                            private InfoEntity info;

                            public String getCid() {
                                return cid;
                            }

                            public List<String> getImgs() {
                                return imgs;
                            }

                            public InfoEntity getInfo() {
                                return info;
                            }

                            /**
                             * The course (cinfo), its teacher (uinfo) and its activities.
                             */
                            public static class InfoEntity {
                                /**
                                 * uinfo reuses the sign-in module's NewUserData.Data.Usr type
                                 * rather than a type of its own.
                                 */
                                private NewUserData.Data.Usr uinfo;
                                private CinfoEntity cinfo;
                                private List<ActivityEntity> activity;

                                public NewUserData.Data.Usr getUinfo() {
                                    return uinfo;
                                }

                                public CinfoEntity getCinfo() {
                                    return cinfo;
                                }

                                public List<ActivityEntity> getActivity() {
                                    return activity;
                                }

                                /**
                                 * This type has the same title, price, time and startTime fields
                                 * as CourseSearchResult.JoinActivity, but no duration.
                                 */
                                public static class ActivityEntity {
                                    private String title;
                                    private float price;
                                    private long time;
                                    private long startTime;

                                    public String getTitle() {
                                        return title;
                                    }

                                    public float getPrice() {
                                        return price;
                                    }

                                    public long getTime() {
                                        return time;
                                    }

                                    public long getStartTime() {
                                        return startTime;
                                    }
                                }

                                public static class CinfoEntity {
                                    private String title;
                                    private List<String> imgs;
                                    /**
                                     * minPrice and maxPrice are floats, while like and joined are
                                     * ints, matching the same-named fields of CourseSearchResult.
                                     */
                                    private float minPrice;
                                    private float maxPrice;
                                    private int like;
                                    private int joined;

                                    public String getTitle() {
                                        return title;
                                    }

                                    public List<String> getImgs() {
                                        return imgs;
                                    }

                                    public float getMinPrice() {
                                        return minPrice;
                                    }

                                    public float getMaxPrice() {
                                        return maxPrice;
                                    }

                                    public int getLike() {
                                        return like;
                                    }

                                    public int getJoined() {
                                        return joined;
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
