package com.dy.rcp.bean;

import com.aldeza.util.GsonUtil;
import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * A course of the course search and of "my courses". The replies carry, besides the courses
 * (data/courses), maps that the lists look up by id: the latest activities of each course
 * (data/actlist, by course id), the classes (data/groups, by class id) and the joined activities
 * (data/joinAct, by activity id). The last parsed page's maps are kept here for the adapters.
 * As a CourseStudy it opens the course's contents.
 */
public class CourseSearchResult implements CourseStudy {

    private static Map<String, List<JoinActivity>> actlistMap;
    private static Map<String, Group> groupMap;
    private static Map<String, JoinActivity> joinActMap;

    private String id;
    private String gid;
    private String courseType;
    private String title;
    private List<String> imgs;
    private String guideName;
    private int joined;
    private int like;
    private int status;
    private int chapter;
    private float minPrice;
    private float maxPrice;
    private float price;
    private long start_time;
    private boolean orgAuthed;
    private String livingTip;
    private CourseTV.CourseTVItem currentTVItem;
    private LearnProgress extra;
    private String uid;
    private String aid;
    private String detailUrl;
    private List<String> source;

    /**
     * The courses of one search page; the activities of the page replace the kept ones (those of
     * page 1 start them afresh, later pages add theirs).
     */
    public static ArrayList<CourseSearchResult> parseCourseResult(JSONObject json, int page) {
        ArrayList<CourseSearchResult> list = new ArrayList<>();
        JSONObject data = json.optJSONObject("data");
        if (data == null) {
            return list;
        }
        List<CourseSearchResult> courses = parseList(data.optJSONArray("courses"));
        if (courses != null) {
            list.addAll(courses);
        }
        Map<String, List<JoinActivity>> acts = parseMap(data.optJSONObject("actlist"),
                new TypeToken<HashMap<String, List<JoinActivity>>>() {
                });
        if (page <= 1 || actlistMap == null) {
            actlistMap = new HashMap<>();
        }
        if (acts != null) {
            actlistMap.putAll(acts);
        }
        return list;
    }

    /**
     * The courses of one page of "my courses" (the whole reply as text); the first page starts
     * the kept classes and joined activities afresh.
     */
    public static LinkedList<CourseSearchResult> parseJoinCourseResult(String reply, boolean isFirstPage) throws Exception {
        LinkedList<CourseSearchResult> list = new LinkedList<>();
        JSONObject data = new JSONObject(reply).optJSONObject("data");
        if (data == null) {
            return list;
        }
        List<CourseSearchResult> courses = parseList(data.optJSONArray("courses"));
        if (courses != null) {
            list.addAll(courses);
        }
        if (isFirstPage || groupMap == null || joinActMap == null) {
            groupMap = new HashMap<>();
            joinActMap = new HashMap<>();
        }
        Map<String, Group> groups = parseMap(data.optJSONObject("groups"), new TypeToken<HashMap<String, Group>>() {
        });
        if (groups != null) {
            groupMap.putAll(groups);
        }
        Map<String, JoinActivity> acts = parseMap(data.optJSONObject("joinAct"), new TypeToken<HashMap<String, JoinActivity>>() {
        });
        if (acts != null) {
            joinActMap.putAll(acts);
        }
        return list;
    }

    private static List<CourseSearchResult> parseList(Object array) {
        if (array == null) {
            return null;
        }
        return GsonUtil.fromJson(array.toString(), new TypeToken<List<CourseSearchResult>>() {
        });
    }

    private static <T> T parseMap(JSONObject object, TypeToken<T> type) {
        return object == null ? null : GsonUtil.fromJson(object.toString(), type);
    }

    public static Map<String, List<JoinActivity>> getActlistMap() {
        return actlistMap;
    }

    public static Map<String, Group> getGroupMap() {
        return groupMap;
    }

    public static Map<String, JoinActivity> getJoinActMap() {
        return joinActMap;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getUid() {
        return uid;
    }

    @Override
    public String getAid() {
        return aid;
    }

    @Override
    public String getDetailUrl() {
        return detailUrl;
    }

    @Override
    public List<String> getSource() {
        return source;
    }

    public String getGid() {
        return gid;
    }

    /**
     * "10" for a course, anything else for a question bank.
     */
    public String getCourseType() {
        return courseType;
    }

    @Override
    public String getTitle() {
        return title;
    }

    public List<String> getImgs() {
        return imgs;
    }

    /**
     * The cover: the first image, "" without one.
     */
    public String getFirstImg() {
        return imgs == null || imgs.isEmpty() ? "" : imgs.get(0);
    }

    public String getGuideName() {
        return guideName;
    }

    public int getJoined() {
        return joined;
    }

    public int getLike() {
        return like;
    }

    public int getStatus() {
        return status;
    }

    public int getChapter() {
        return chapter;
    }

    public float getMinPrice() {
        return minPrice;
    }

    public float getMaxPrice() {
        return maxPrice;
    }

    public float getPrice() {
        return price;
    }

    public long getStart_time() {
        return start_time;
    }

    public boolean isOrgAuthed() {
        return orgAuthed;
    }

    /**
     * Whether a live stream of the course is on now.
     */
    public boolean isShowLivingTip() {
        return currentTVItem != null && !currentTVItem.isOver();
    }

    public String getLivingTip() {
        return livingTip;
    }

    public CourseTV.CourseTVItem getCurrentTVItem() {
        return currentTVItem;
    }

    public LearnProgress getExtra() {
        return extra;
    }

    /**
     * The class a student joined (ext.cls.end_time: the end of its service).
     */
    public static class Group {
        public Ext ext;

        public static class Ext {
            public Cls cls;
        }

        public static class Cls {
            public long end_time;
        }
    }

    /**
     * An activity (a run) of a course: title, price, start (or creation) time and study
     * duration in milliseconds.
     */
    public static class JoinActivity {
        private String title;
        private float price;
        private long time;
        private long startTime;
        private long duration;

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

        public long getDuration() {
            return duration;
        }
    }

    /**
     * The user's progress in a joined course: items learned of all, score and credit got (null:
     * none yet), and the class and activity joined.
     */
    public static class LearnProgress {
        private int learnedItem;
        private int totalItem;
        private Float totalScore;
        private Float obtainCredit;
        private String joinCls;
        private String joinAct;

        public int getLearnedItem() {
            return learnedItem;
        }

        public int getTotalItem() {
            return totalItem;
        }

        public Float getTotalScore() {
            return totalScore;
        }

        public Float getObtainCredit() {
            return obtainCredit;
        }

        public String getJoinCls() {
            return joinCls;
        }

        public String getJoinAct() {
            return joinAct;
        }
    }
}
