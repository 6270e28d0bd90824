/*
 * Models a three-level category tree and builds it from a nested JSON response.
 * convertFromNewCategoryJson checks the response code, reads the root node string, has GsonUtil
 * parse it into CategoryNew, and passes it to getCategoryList. getCategoryList walks up to three
 * levels of childs and copies icon, name and an actualName into CategoryOne, CategoryTwo and
 * CategoryThree. Each level keeps its children in its tags list. Static helpers join child names
 * with "|" into query strings, and CategoryNew turns a click into a SearchActivity launch chosen
 * by its attribute type.
 */
package com.dy.rcp.bean;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;

import com.dy.rcp.activity.SearchActivity;
import com.aldeza.util.GsonUtil;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.util.TextUtils;
import org.json.JSONObject;

/**
 * 分类model
 */
public class Category implements Serializable {
    private static final long serialVersionUID = 9173187335536418151L;
    private String icon;
    private String name;// 名称
    private String url;
    /**
     * Untyped and not filled by any converter shown; the top categories go into tags instead.
     */
    private List<?> childs;
    /**
     * Top-level categories as built by getCategoryList, one per child of the parsed root node.
     */
    private List<CategoryOne> tags;

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public List<?> getChilds() {
        return childs;
    }

    public void setChilds(List<?> childs) {
        this.childs = childs;
    }

    public List<CategoryOne> getTags() {
        return tags;
    }

    public void setTags(List<CategoryOne> tags) {
        this.tags = tags;
    }

    /**
     * Common read view over the three levels, so lists of any level can be handled alike, for
     * example after widening with convertToCategoryBasic; getParent is supplied by CategoryParent
     * in each implementing class.
     */
    public interface CategoryBasic {
        String getParent();

        String getIcon();

        String getName();

        String getUrl();
    }

    /**
     * Holds a parent string shared by all three levels; none of the converters in this class set
     * it, so it is null after conversion.
     */
    public static class CategoryParent implements Serializable {
        private static final long serialVersionUID = -7151040820489684864L;
        String parent;

        public String getParent() {
            return parent;
        }

        public void setParent(String parent) {
            this.parent = parent;
        }
    }


    /**
     * First-level category. Besides display data it carries type, searchTags, group and own,
     * copied from the source node's attributes. tags holds its second-level children.
     */
    public static class CategoryOne extends CategoryParent implements CategoryBasic, Serializable {
        private static final long serialVersionUID = 5954735690410749810L;
        private String icon;
        private String name;
        /**
         * The name to match or search with: the source node's top attribute when non-empty,
         * otherwise the display name.
         */
        private String actualName;
        private String url;
        private String type;
        /**
         * The raw tags attribute string of the source node, not a list of child tags.
         */
        private String searchTags;
        private String group;
        private String own;

        public void setGroup(String group) {
            this.group = group;
        }

        public String getGroup() {
            return group;
        }

        public void setOwn(String own) {
            this.own = own;
        }

        public String getOwn() {
            return own;
        }

        public String getSearchTags() {
            return searchTags;
        }

        public void setSearchTags(String searchTags) {
            this.searchTags = searchTags;
        }

        /**
         * Selection flag, false until set.
         */
        private boolean isCheck;//标识是否选中
        private List<?> childs;
        private List<CategoryTwo> tags;

        @Override
        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        @Override
        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        @Override
        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public List<?> getChilds() {
            return childs;
        }

        public void setChilds(List<?> childs) {
            this.childs = childs;
        }

        public List<CategoryTwo> getTags() {
            return tags;
        }

        public void setTags(List<CategoryTwo> tags) {
            this.tags = tags;
        }

        public String getActualName() {
            return actualName;
        }

        public void setActualName(String actualName) {
            this.actualName = actualName;
        }


        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public boolean isCheck() {
            return isCheck;
        }

        public void setCheck(boolean check) {
            isCheck = check;
        }

        /**
         * Second-level category whose children are split into a visible list (tags) and a hidden
         * overflow list (shTags) so the UI can collapse to six entries.
         */
        public static class CategoryTwo extends CategoryParent implements CategoryBasic, Serializable {
            private static final long serialVersionUID = 853011221683573678L;
            private String icon;
            private String name;
            private String actualName;
            private String url;
            /**
             * Starts as collapsed, even though shTags stays null until shList first runs.
             */
            private boolean isSh = true;
            private boolean isCheck;//标识是否选中
            private List<?> childs;
            private List<CategoryThree> tags;
            /**
             * Overflow children moved out of tags by shList; empty or null while expanded.
             */
            private List<CategoryThree> shTags;

            public void setCheck(boolean check) {
                isCheck = check;
            }

            public boolean isCheck() {
                return isCheck;
            }

            public String getActualName() {
                return actualName;
            }

            public void setActualName(String actualName) {
                this.actualName = actualName;
            }

            public void setShTags(List<CategoryThree> eTags) {
                this.shTags = eTags;
            }

            public List<CategoryThree> getShTags() {
                return shTags;
            }


            public void setSh(boolean sh) {
                isSh = sh;
            }

            public boolean isSh() {
                return isSh;
            }

            /**
             * Collapses to six visible children and marks the node collapsed. If tags is null,
             * only the flag changes. If shTags already holds items, moved items are appended after
             * them.
             */
            public void shList() {
                if (tags != null) {
                    if (shTags == null) {
                        shTags = new ArrayList<>();
                    }
                    // Removing index 6 each time keeps the order, because later items shift down.
                    // Example: 9 tags lose their items at positions 6, 7 and 8 in that order,
                    // leaving 6 visible and 3 hidden.
                    while (tags.size() > 6) {
                        CategoryThree removeBean = tags.remove(6);
                        shTags.add(removeBean);
                    }
                }
                setSh(true);
            }

            /**
             * Reverses shList by appending every hidden child after the visible ones, which
             * restores the original order when shList ran last. The shTags list object is kept but
             * emptied, and the node is marked expanded even when there was nothing to restore.
             */
            public void expandList() {
                if (shTags != null) {
                    if (tags == null) {
                        tags = new ArrayList<>();
                    }
                    tags.addAll(shTags);
                    shTags.clear();
                }
                setSh(false);
            }

            @Override
            public String getIcon() {
                return icon;
            }

            public void setIcon(String icon) {
                this.icon = icon;
            }

            @Override
            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            @Override
            public String getUrl() {
                return url;
            }

            public void setUrl(String url) {
                this.url = url;
            }

            public List<?> getChilds() {
                return childs;
            }

            public void setChilds(List<?> childs) {
                this.childs = childs;
            }

            public List<CategoryThree> getTags() {
                return tags;
            }

            public void setTags(List<CategoryThree> tags) {
                this.tags = tags;
            }

            /**
             * Leaf category; its childs and tags are untyped and not filled by the converters
             * here.
             */
            public static class CategoryThree extends CategoryParent implements CategoryBasic, Serializable {
                private static final long serialVersionUID = -4289305262026189879L;
                private String icon;
                private String name;
                private String actualName;
                private String url;
                private boolean isCheck;//标识是否选中
                private List<?> childs;
                private List<?> tags;

                public void setCheck(boolean check) {
                    isCheck = check;
                }

                public boolean isCheck() {
                    return isCheck;
                }

                public String getActualName() {
                    return actualName;
                }

                public void setActualName(String actualName) {
                    this.actualName = actualName;
                }

                @Override
                public String getIcon() {
                    return icon;
                }

                public void setIcon(String icon) {
                    this.icon = icon;
                }

                @Override
                public String getName() {
                    return name;
                }

                public void setName(String name) {
                    this.name = name;
                }

                @Override
                public String getUrl() {
                    return url;
                }

                public void setUrl(String url) {
                    this.url = url;
                }

                public List<?> getChilds() {
                    return childs;
                }

                public void setChilds(List<?> childs) {
                    this.childs = childs;
                }

                public List<?> getTags() {
                    return tags;
                }

                public void setTags(List<?> tags) {
                    this.tags = tags;
                }
            }

        }

    }

    /**
     * One node of the parsed JSON tree; any node can have childs of the same type, and name and
     * pic handling come from the superclass.
     */
    public static class CategoryNew extends Subjects {
        String icon;
        List<CategoryNew> childs;
        /**
         * Optional; the getters below return null for type, top and tags when it is missing.
         */
        Attrs attrs;

        @Override
        protected void selfClickAction(Context mContext) {
            String type = getType();
            String group = getAttrs() != null ? getAttrs().getGroup() : null;
            String tag = getTags();
            CategoryOne categoryOne = getCategoryOne(this);
            // A null type is mapped to "" so the string switch does not throw and falls through to
            // the default launch.
            switch (type == null ? "" : type) {
                case "top":
                    if (categoryOne != null) {
                        Intent intent = SearchActivity.getStartIntent(mContext, categoryOne, null, null);
                        mContext.startActivity(intent);
                    }
                    break;
                case "group":
                    if (categoryOne != null) {
                        Intent intent = SearchActivity.getStartIntent(mContext, categoryOne, group, null);
                        mContext.startActivity(intent);
                    }
                    break;
                case "tag":
                    if (categoryOne != null) {
                        Intent intent = SearchActivity.getStartIntent(mContext, categoryOne, group, tag);
                        mContext.startActivity(intent);
                    }
                    break;
                default:
                    Intent intent = SearchActivity.getStartIntent(mContext, false);
                    mContext.startActivity(intent);
                    break;
            }
        }

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        /**
         * pic and icon are one value here: getPic reads icon, so a pic set by the superclass alone
         * would not be seen.
         */
        @Override
        public String getPic() {
            return icon;
        }

        /**
         * Writes through to the superclass and to icon, keeping getPic and getIcon in step.
         */
        @Override
        public void setPic(String pic) {
            super.setPic(pic);
            icon = pic;
        }

        public List<CategoryNew> getChilds() {
            return childs;
        }

        public void setChilds(List<CategoryNew> childs) {
            this.childs = childs;
        }

        public Attrs getAttrs() {
            return attrs;
        }

        public void setAttrs(Attrs attrs) {
            this.attrs = attrs;
        }

        /**
         * Raw attribute strings of a node. top overrides the display name as actualName, type
         * selects the click action, and tags is one string passed on unchanged.
         */
        public static class Attrs implements Serializable {

            String type;
            String group;
            String own;
            String top;
            String tags;

            public void setGroup(String group) {
                this.group = group;
            }

            public String getGroup() {
                return group;
            }

            public void setOwn(String own) {
                this.own = own;
            }

            public String getOwn() {
                return own;
            }

            public String getTop() {
                return top;
            }

            public void setTop(String top) {
                this.top = top;
            }

            public String getType() {
                return type;
            }

            public void setType(String type) {
                this.type = type;
            }

            public String getTags() {
                return tags;
            }

            public void setTags(String tags) {
                this.tags = tags;
            }

        }

        /**
         * These three getters return null rather than throwing when attrs is absent.
         */
        public String getTop() {
            return getAttrs() != null ? getAttrs().getTop() : null;
        }

        public String getType() {
            return getAttrs() != null ? getAttrs().getType() : null;
        }

        public String getTags() {
            return getAttrs() != null ? getAttrs().getTags() : null;
        }
    }

    /**
     * Joins the display names of all second-level children with "|" and no trailing separator;
     * names A, B, C give "A|B|C". Returns null when co is null or has no children; a null name is
     * appended as the text "null".
     */
    public static String getAllChildCategoryFromOne(CategoryOne co){
        String result = null;
        if(co != null && co.getTags() != null && !co.getTags().isEmpty()){
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < co.getTags().size(); i++) {
                CategoryOne.CategoryTwo categoryTwo = co.getTags().get(i);
                sb.append(categoryTwo.getName());
                if (i != co.getTags().size() - 1) {
                    sb.append("|");
                }
            }
            result = sb.toString();
        }
        return result;
    }

    /**
     * Finds the first second-level child whose actualName equals categoryTwoName and joins its
     * children's actualNames with "|". Returns null when nothing matches or the match has null
     * tags, and "" when the match has an empty list; the break stops at the first match.
     */
    public static String getAllChildCategoryFromTwo(CategoryOne co, String categoryTwoName){
        String result = null;
        if(co != null && co.getTags() != null && !co.getTags().isEmpty() && categoryTwoName != null){
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < co.getTags().size(); i++) {
                CategoryOne.CategoryTwo categoryTwo = co.getTags().get(i);
                if(categoryTwoName.equals(categoryTwo.getActualName()) && categoryTwo.getTags() != null){
                    for (int j = 0; j < categoryTwo.getTags().size(); j++) {
                        CategoryOne.CategoryTwo.CategoryThree cth = categoryTwo.getTags().get(j);
                        sb.append(cth.getActualName());
                        if (j != categoryTwo.getTags().size() - 1) {
                            sb.append("|");
                        }
                    }
                    result = sb.toString();
                    break;
                }
            }

        }
        return result;
    }

    /**
     * Flattens every third-level display name under co into one "|"-joined string. Children [x, y]
     * and [z] give "x|y|z". Returns "" when co has second-level children but none of them have any
     * of their own, and null when co has none.
     */
    public static String getAllThreeChildCategoryFromOne(CategoryOne co){
        String result = null;
        if(co != null && co.getTags() != null && !co.getTags().isEmpty()){
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < co.getTags().size(); i++) {
                CategoryOne.CategoryTwo categoryTwo = co.getTags().get(i);
                if(categoryTwo != null && categoryTwo.getTags() != null && !categoryTwo.getTags().isEmpty()){
                    for(int j = 0; j < categoryTwo.getTags().size(); j++){
                        CategoryOne.CategoryTwo.CategoryThree cth = categoryTwo.getTags().get(j);
                        // The separator is based on the builder's length, not the index, because
                        // the first name may come from any second-level child.
                        if (sb.length() > 0) {
                            sb.append("|");
                        }
                        sb.append(cth.getName());
                    }
                }
            }
            result = sb.toString();
        }
        return result;
    }

    /**
     * Widens a list of any level to the interface type, since a List of CategoryOne cannot be
     * passed where a List of CategoryBasic is expected. Always returns a new non-null list, empty
     * for null or empty input.
     */
    public static List<CategoryBasic> convertToCategoryBasic(List<? extends CategoryBasic> data) {
        ArrayList<CategoryBasic> result = new ArrayList<>();
        if (data != null && !data.isEmpty()) {
            for (CategoryBasic cb : data) {
                result.add(cb);
            }
        }
        return result;
    }

    /**
     * Expects code 0 and the root node at data.page.items.p_classifi.data.root. Returns null on
     * any other code and when the root has no childs. It also returns null on any exception, such
     * as a missing key or malformed JSON, after printing the stack trace.
     */
    public static Category convertFromNewCategoryJson(String json) {
        try {
            JSONObject basic = new JSONObject(json);
            if (basic.getInt("code") == 0) {
                String root = basic.getJSONObject("data").getJSONObject("page").getJSONObject("items")
                        .getJSONObject("p_classifi").getJSONObject("data").getString("root");
                CategoryNew cn = GsonUtil.fromJson(root, new TypeToken<CategoryNew>() {
                });
                Category categoryList = getCategoryList(cn);
                if (categoryList != null) {
                    return categoryList;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Converts a single node and up to two levels below it into a CategoryOne. Deeper levels are
     * dropped, and the lower levels get only icon, name and actualName, not attributes. cn1 must
     * not be null, and the result is never null.
     */
    public static CategoryOne getCategoryOne(CategoryNew cn1) {
        CategoryOne co = new CategoryOne();
        co.setName(cn1.getName());
        co.setIcon(cn1.getIcon());
        // TextUtils.isEmpty is true for null or "". So top "x" with name "y" gives actualName "x",
        // and a null or empty top gives "y".
        if (!TextUtils.isEmpty(cn1.getTop())) {
            co.setActualName(cn1.getTop());
        } else {
            co.setActualName(cn1.getName());
        }
        // own and group become "" when attrs is missing. When attrs is present but lacks the
        // field, they stay null.
        co.setOwn(cn1.getAttrs() == null ? "" : cn1.getAttrs().getOwn());
        co.setGroup(cn1.getAttrs() == null ? "" : cn1.getAttrs().getGroup());
        co.setType(cn1.getType());
        co.setSearchTags(cn1.getTags());
        // A node without childs leaves tags null rather than empty, which the join helpers treat
        // as having no children.
        if (cn1.getChilds() != null) {
            List<CategoryOne.CategoryTwo> categoryTwos = new ArrayList<>();
            for (CategoryNew cn2 : cn1.getChilds()) {
                CategoryOne.CategoryTwo ct = new CategoryOne.CategoryTwo();
                ct.setIcon(cn2.getIcon());
                ct.setName(cn2.getName());
                if (!TextUtils.isEmpty(cn2.getTop())) {
                    ct.setActualName(cn2.getTop());
                } else {
                    ct.setActualName(cn2.getName());
                }
                if (cn2.getChilds() != null) {
                    List<CategoryOne.CategoryTwo.CategoryThree> categoryThrees = new ArrayList<>();
                    for (CategoryNew cn3 : cn2.getChilds()) {
                        CategoryOne.CategoryTwo.CategoryThree c3 = new CategoryOne.CategoryTwo.CategoryThree();
                        c3.setIcon(cn3.getIcon());
                        c3.setName(cn3.getName());
                        if (!TextUtils.isEmpty(cn3.getTop())) {
                            c3.setActualName(cn3.getTop());
                        } else {
                            c3.setActualName(cn3.getName());
                        }
                        categoryThrees.add(c3);
                    }
                    ct.setTags(categoryThrees);
                }
                categoryTwos.add(ct);
            }
            co.setTags(categoryTwos);
        }

        return co;
    }

    /**
     * Builds a Category from the root's children only; the root node's own fields are discarded.
     * Returns null for a null root or null childs, and a Category with an empty tags list for
     * empty childs. Each child is converted the same way as in getCategoryOne, with its own copy
     * of that logic.
     */
    @Nullable
    public static Category getCategoryList(CategoryNew cn) {
        Category category = null;
        if (cn != null && cn.getChilds() != null) {
            category = new Category();
            List<Category.CategoryOne> categoryOnes = new ArrayList<>();
            for (CategoryNew cn1 : cn.getChilds()) {
                Category.CategoryOne co = new Category.CategoryOne();
                co.setName(cn1.getName());
                co.setIcon(cn1.getIcon());
                if (!TextUtils.isEmpty(cn1.getTop())) {
                    co.setActualName(cn1.getTop());
                } else {
                    co.setActualName(cn1.getName());
                }

                co.setOwn(cn1.getAttrs() == null ? "" : cn1.getAttrs().getOwn());
                co.setGroup(cn1.getAttrs() == null ? "" : cn1.getAttrs().getGroup());
                co.setType(cn1.getType());
                co.setSearchTags(cn1.getTags());
                if (cn1.getChilds() != null) {
                    List<Category.CategoryOne.CategoryTwo> categoryTwos = new ArrayList<>();
                    for (CategoryNew cn2 : cn1.getChilds()) {
                        Category.CategoryOne.CategoryTwo ct = new Category.CategoryOne.CategoryTwo();
                        ct.setIcon(cn2.getIcon());
                        ct.setName(cn2.getName());
                        if (!TextUtils.isEmpty(cn2.getTop())) {
                            ct.setActualName(cn2.getTop());
                        } else {
                            ct.setActualName(cn2.getName());
                        }
                        if (cn2.getChilds() != null) {
                            List<Category.CategoryOne.CategoryTwo.CategoryThree> categoryThrees = new ArrayList<>();
                            for (CategoryNew cn3 : cn2.getChilds()) {
                                Category.CategoryOne.CategoryTwo.CategoryThree c3 = new Category.CategoryOne.CategoryTwo.CategoryThree();
                                c3.setIcon(cn3.getIcon());
                                c3.setName(cn3.getName());
                                if (!TextUtils.isEmpty(cn3.getTop())) {
                                    c3.setActualName(cn3.getTop());
                                } else {
                                    c3.setActualName(cn3.getName());
                                }
                                categoryThrees.add(c3);
                            }
                            ct.setTags(categoryThrees);
                        }
                        categoryTwos.add(ct);
                    }
                    co.setTags(categoryTwos);
                }

                categoryOnes.add(co);
            }

            // Set once after all children are converted, so tags is never partly filled.
            category.setTags(categoryOnes);
        }
        return category;
    }


}
