/*
 * Describes a course for the new lists, with nested beans for the user's progress (Extra), the
 * activity of its contents (Iids.Text) and its current live stream (TVItem). Only getFirstImg
 * computes anything; every other method returns a field as read. Nested beans are null when the
 * reply omits them, so each getter chain needs checks.
 */
package com.dy.rcp.entity.independent;

import java.util.List;

/**
 * A course as the new lists show it.
 */
public class CourseEntity {
    private String _id;
    private String id;
    private String uid;
    private String title;
    private int status;
    /**
     * This is a float, so the price is held only approximately; round it when formatting.
     */
    private float maxPrice;
    private List<String> imgs;
    private Extra extra;
    private Iids iids;
    private TVItem currentTVItem;

    public String get_id() {
        return _id;
    }

    public String getId() {
        return id;
    }

    public String getUid() {
        return uid;
    }

    public String getTitle() {
        return title;
    }

    public int getStatus() {
        return status;
    }

    public float getMaxPrice() {
        return maxPrice;
    }

    public List<String> getImgs() {
        return imgs;
    }

    public Extra getExtra() {
        return extra;
    }

    public Iids getIids() {
        return iids;
    }

    public TVItem getCurrentTVItem() {
        return currentTVItem;
    }

    /**
     * The cover: the first image, "" without one.
     */
    public String getFirstImg() {
        // It checks both null and empty before indexing, so a course without images gets ""
        // instead of an exception. For example, imgs ["a.png", "b.png"] gives "a.png". Callers
        // treat "" as no cover.
        return imgs == null || imgs.isEmpty() ? "" : imgs.get(0);
    }
    /**
     * The user's progress: items learned of all, score and credit got (null: none yet).
     */
    public static class Extra {
        /**
         * Progress is learnedItem out of totalItem: 3 of 12 gives 3 * 100 / 12 = 25 percent. A
         * totalItem of 0 makes that a division by zero, so check it first.
         */
        private int learnedItem;
        private int totalItem;
        /**
         * These are strings, not numbers, so they are shown as given and must be parsed before any
         * arithmetic.
         */
        private String totalScore;
        private String obtainCredit;

        public int getLearnedItem() {
            return learnedItem;
        }

        public int getTotalItem() {
            return totalItem;
        }

        public String getTotalScore() {
            return totalScore;
        }

        public String getObtainCredit() {
            return obtainCredit;
        }
    }

    public static class Iids {
        private Text text;

        public Text getText() {
            return text;
        }

        /**
         * aid: the activity of the course's contents.
         */
        public static class Text {
            private String aid;

            public String getAid() {
                return aid;
            }
        }
    }

    /**
     * The course's current live stream; livingTip the text that announces it.
     */
    public static class TVItem {
        private String _id;
        private String subjectName;
        private String livingTip;
        /**
         * Read this together with livingTip; as a primitive boolean it is false when the reply
         * omits it.
         */
        private boolean showLivingTip;

        public String get_id() {
            return _id;
        }

        public String getSubjectName() {
            return subjectName;
        }

        public String getLivingTip() {
            return livingTip;
        }

        public boolean isShowLivingTip() {
            return showLivingTip;
        }
    }
}
