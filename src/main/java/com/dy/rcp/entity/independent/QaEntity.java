package com.dy.rcp.entity.independent;

import com.dy.sso.util.Dysso;
import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A question of a course's Q&A: its question (content and answer), who asked (owner), the likes
 * by uid and the counts.
 */
public class QaEntity implements Serializable {
    private String _id;
    private String oid;
    private String tid;
    private long time;
    private AttrsBean attrs;

    public String get_id() {
        return _id;
    }

    public String getOid() {
        return oid;
    }

    public String getTid() {
        return tid;
    }

    public long getTime() {
        return time;
    }

    public AttrsBean getAttrs() {
        return attrs;
    }

    public void setAttrs(AttrsBean attrs) {
        this.attrs = attrs;
    }

    public static class AttrsBean implements Serializable {
        private QuestionBean question;
        private OwnerBean owner;

        public QuestionBean getQuestion() {
            return question;
        }

        public void setQuestion(QuestionBean question) {
            this.question = question;
        }

        public OwnerBean getOwner() {
            return owner;
        }

        public void setOwner(OwnerBean owner) {
            this.owner = owner;
        }

        public static class OwnerBean implements Serializable {
        }

        /**
         * num: answers; likeMap: likes by uid (a count above 0 is a like).
         */
        public static class QuestionBean implements Serializable {
            private ContentBean content;
            private ContentBean answer;
            private int num;
            private int likeCount;
            private int readcount;
            private Map<String, Integer> likeMap;

            public ContentBean getContent() {
                return content;
            }

            public void setContent(ContentBean content) {
                this.content = content;
            }

            public ContentBean getAnswer() {
                return answer;
            }

            public void setAnswer(ContentBean answer) {
                this.answer = answer;
            }

            public int getNum() {
                return num;
            }

            public int getLikeCount() {
                return likeCount;
            }

            public int getReadcount() {
                return readcount;
            }

            public Map<String, Integer> getLikeMap() {
                return likeMap;
            }

            public void setLikeMap(Map<String, Integer> likeMap) {
                this.likeMap = likeMap;
            }

            /**
             * Records the signed-in user's like and counts it.
             */
            public void addCurrentUidLike() {
                if (likeMap == null) {
                    likeMap = new HashMap<>();
                }
                String uid = Dysso.getUid() == null ? "" : Dysso.getUid();
                Integer old = likeMap.put(uid, 1);
                if (old == null || old < 1) {
                    likeCount++;
                }
            }

            /**
             * Takes the signed-in user's like back.
             */
            public void unCurrentUidLike() {
                String uid = Dysso.getUid() == null ? "" : Dysso.getUid();
                Integer old = likeMap == null ? null : likeMap.remove(uid);
                if (old != null && old > 0 && likeCount > 0) {
                    likeCount--;
                }
            }
            public static class ContentBean implements Serializable {
                private String text;
                private List<String> imgs;

                public String getText() {
                    return text;
                }

                public void setText(String text) {
                    this.text = text;
                }

                public List<String> getImgs() {
                    return imgs;
                }

                public void setImgs(List<String> imgs) {
                    this.imgs = imgs;
                }
            }
        }
    }
}
