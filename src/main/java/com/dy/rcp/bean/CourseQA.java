/*
 * Models a question-and-answer record as a Serializable tree: CourseQA holds ids, timestamps and
 * an AttrsBean, whose QuestionBean keeps the question and the answer as ContentBean text plus
 * image lists. Convenience getters walk that chain and fall back to an empty string or null when
 * any link is missing. CourseQAForIM is a smaller shape with only the id, question and answer;
 * toCourseQAForIMJson builds one and serializes it, and toCourseQA rebuilds a partial CourseQA
 * from it.
 */
package com.dy.rcp.bean;

import android.text.TextUtils;

import com.aldeza.util.GsonUtil;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class CourseQA implements Serializable{
    /**
     * Fixed serial ID so saved forms stay compatible; changing it makes earlier serialized
     * instances fail with InvalidClassException.
     */
    private static final long serialVersionUID = 8461157603344094428L;

    private String _id;
    private AttrsBean attrs;
    private long last;
    private String name;
    private String oid;
    private String ownertype;
    private int status;
    private String tid;
    private long time;
    private String type;



    /**
     * Splits str with regr treated as a regular expression; String.split drops trailing empty
     * strings, so split("a,b,,", ",") gives [a, b]. Returns null for null or empty input, and also
     * when splitting throws, for example on a bad pattern or a null regr, after printing the stack
     * trace.
     */
    public static List<String> split(String str, String regr){
        List<String> list = null;
        if(!TextUtils.isEmpty(str)){
            try {
                String[] sarray = str.split(regr);
                // Arrays.asList gives a fixed-size list backed by the array; callers can set
                // elements, but add or remove throws UnsupportedOperationException.
                list = Arrays.asList(sarray);
            } catch (Exception e){
                e.printStackTrace();
            }
        }
        return list;
    }


    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public AttrsBean getAttrs() {
        return attrs;
    }

    public void setAttrs(AttrsBean attrs) {
        this.attrs = attrs;
    }

    public long getLast() {
        return last;
    }

    public void setLast(long last) {
        this.last = last;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getOid() {
        return oid;
    }

    public void setOid(String oid) {
        this.oid = oid;
    }

    public String getOwnertype() {
        return ownertype;
    }

    public void setOwnertype(String ownertype) {
        this.ownertype = ownertype;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getTid() {
        return tid;
    }

    public void setTid(String tid) {
        this.tid = tid;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Nested classes are Serializable too because CourseQA's fields point to them; a
     * non-serializable link in the chain would make writing a filled CourseQA throw
     * NotSerializableException.
     */
    public static class AttrsBean implements Serializable{
        private static final long serialVersionUID = -3899663011516582105L;

        private QuestionBean question;

        public QuestionBean getQuestion() {
            return question;
        }

        public void setQuestion(QuestionBean question) {
            this.question = question;
        }

        public static class QuestionBean implements Serializable{
            private static final long serialVersionUID = -4311127377816441186L;

            private ContentBean content;
            private ContentBean answer;
            private int readcount;
            /**
             * Object and Map fields are serialized with whatever runtime values they hold, so
             * those values must themselves be serializable.
             */
            private Object tags;
            private int weight;
            private int num;
            private int likeCount;
            private Map<String, Integer> likeMap;

            /**
             * True when the answer is missing, or has no text (null or "") and no images (null or
             * empty list). For example, text "" with imgs ["a.png"] gives false, while null text
             * with imgs [] gives true.
             */
            public boolean isEmptyAnswer(){
                return getAnswer()==null || (TextUtils.isEmpty(getAnswer().getText()) &&
                        (getAnswer().getImgs()==null || getAnswer().getImgs().isEmpty()));
            }

            public ContentBean getAnswer() {
                return answer;
            }

            public void setAnswer(ContentBean answer) {
                this.answer = answer;
            }

            public ContentBean getContent() {
                return content;
            }

            public void setContent(ContentBean content) {
                this.content = content;
            }

            public int getReadcount() {
                return readcount;
            }

            public void setReadcount(int readcount) {
                this.readcount = readcount;
            }

            public Object getTags() {
                return tags;
            }

            public void setTags(Object tags) {
                this.tags = tags;
            }

            public int getWeight() {
                return weight;
            }

            public void setWeight(int weight) {
                this.weight = weight;
            }

            public int getNum() {
                return num;
            }

            public void setNum(int num) {
                this.num = num;
            }

            public int getLikeCount() {
                return likeCount;
            }

            public void setLikeCount(int likeCount) {
                this.likeCount = likeCount;
            }

            public Map<String, Integer> getLikeMap() {
                return likeMap;
            }

            public void setLikeMap(Map<String, Integer> likeMap) {
                this.likeMap = likeMap;
            }

            public static class ContentBean implements Serializable{
                private static final long serialVersionUID = -4451642867090223058L;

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

    /**
     * Compact form of a course question and answer, used when it is sent as a chat message.
     * */
    public static class CourseQAForIM{
        private AttrsBean.QuestionBean.ContentBean question;
        private AttrsBean.QuestionBean.ContentBean answer;
        private String qid;

        /**
         * Builds a new CourseQA holding only attrs.question content and answer, plus _id taken
         * from qid; every other field keeps its default, such as time 0, status 0 and name null.
         * The ContentBean objects are shared, not copied, so edits through either holder show in
         * the other.
         */
        public CourseQA toCourseQA(){
            CourseQA courseQA = new CourseQA();
            AttrsBean attrsBean = new AttrsBean();
            courseQA.setAttrs(attrsBean);
            attrsBean.setQuestion(new AttrsBean.QuestionBean());
            courseQA.getAttrs().getQuestion().setContent(this.getQuestion());
            courseQA.getAttrs().getQuestion().setAnswer(getAnswer());
            courseQA.set_id(getQid());
            return courseQA;
        }

        public String toJson(){
            // In this static nested class, CourseQAForIM.this names the same object as plain this.
            return GsonUtil.toJson(CourseQAForIM.this);
        }

        public AttrsBean.QuestionBean.ContentBean getQuestion() {
            return question;
        }

        public void setQuestion(AttrsBean.QuestionBean.ContentBean question) {
            this.question = question;
        }

        public AttrsBean.QuestionBean.ContentBean getAnswer() {
            return answer;
        }

        public void setAnswer(AttrsBean.QuestionBean.ContentBean answer) {
            this.answer = answer;
        }

        public String getQid() {
            return qid;
        }

        public void setQid(String qid) {
            this.qid = qid;
        }


    }

    /**
     * Returns null unless attrs and its question exist; otherwise it copies _id into qid and
     * content and answer across, the reverse of toCourseQA, so a round trip keeps just those three
     * values.
     */
    public String toCourseQAForIMJson(){
        String data = null;
        if(getAttrs()!=null && getAttrs().getQuestion()!=null){
            CourseQAForIM courseQAForIM = new CourseQAForIM();
            AttrsBean.QuestionBean questionBean = getAttrs().getQuestion();
            courseQAForIM.setQid(get_id());
            courseQAForIM.setQuestion(questionBean.getContent());
            courseQAForIM.setAnswer(questionBean.getAnswer());
            data = courseQAForIM.toJson();
        }
        return data;
    }


    /**
     * Returns "" when attrs, question or content is missing, but returns null when content exists
     * with null text, so callers still need a null-safe check such as TextUtils.isEmpty.
     */
    public String getQuestion(){
        String question = "";
        if(getAttrs()!=null && getAttrs().getQuestion()!=null && getAttrs().getQuestion().getContent()!=null){
            question = getAttrs().getQuestion().getContent().getText();
        }
        return question;
    }
    /**
     * Same fallback as getQuestion, applied to the answer: "" when any link is missing, null when
     * the answer's text is null.
     */
    public String getAnswer(){
        String answer = "";
        if(getAttrs()!=null && getAttrs().getQuestion()!=null && getAttrs().getQuestion().getAnswer()!=null){
            answer = getAttrs().getQuestion().getAnswer().getText();
        }
        return answer;
    }

    /**
     * Returns null both when a link is missing and when content has no image list, so a null
     * result does not tell which case occurred.
     */
    public List<String> getQuestionImgs(){
        List<String> imgs = null;
        if(getAttrs()!=null && getAttrs().getQuestion()!=null && getAttrs().getQuestion().getContent()!=null){
            imgs = getAttrs().getQuestion().getContent().getImgs();
        }
        return imgs;
    }
    /**
     * Mirrors getQuestionImgs for the answer; the stored list itself is returned, so changing it
     * alters this object.
     */
    public List<String> getAnswerImgs(){
        List<String> imgs = null;
        if(getAttrs()!=null && getAttrs().getQuestion()!=null && getAttrs().getQuestion().getAnswer()!=null){
            imgs = getAttrs().getQuestion().getAnswer().getImgs();
        }
        return imgs;
    }

    /**
     * Wrapper for a list of CourseQA; favs has package access and is null until set.
     */
    public static class CourseQAList {
        List<CourseQA> favs;

        public List<CourseQA> getFavs() {
            return favs;
        }

        public void setFavs(List<CourseQA> favs) {
            this.favs = favs;
        }
    }
}
