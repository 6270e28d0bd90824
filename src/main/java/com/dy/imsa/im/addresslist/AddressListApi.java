/*
 * Builds query parameters for one group-listing URL and sends GET requests whose results go to the
 * caller's HCallback, then turns a parsed AddressList response into AddressGroup sections of
 * AddressChild rows for an expandable contact list. The first page of every section is fetched by
 * listAllAddressList or the four-argument listCreateGroupList and shaped by getAddressGroupList or
 * getCreateGroupList. When a load-more row is tapped, listAddressList or listCreateGroupList(gid,
 * ...) fetches the next page of one section, and handleAddressListMore or
 * handleCreateGroupListMore splices the rows in. The class holds no state of its own; every
 * request reads the token from AppUserData at call time.
 */
package com.dy.imsa.im.addresslist;

import com.dy.imsa.R;
import com.dy.imsa.bean.AddressChild;
import com.dy.imsa.bean.AddressGroup;
import com.dy.imsa.bean.AddressList;
import com.dy.imsa.bean.StudyGroup;
import com.dy.imsa.bean.User;
import com.dy.imsa.util.AppUserData;
import com.dy.imsa.util.CommonUtil;
import com.dy.sdk.utils.L;
import com.dy.imsa.util.UrlConfig;
import com.dy.imsa.util.handler.NumberPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.cny.awf.net.http.H;
import org.cny.awf.net.http.HCallback;

public class AddressListApi {

    /**
     * These ids name the sections and are stored as the gid of every AddressGroup and AddressChild
     * built here; ask, group, chat and class are also sent as groupTypes values, while teacher and
     * friend are only used locally to choose a branch.
     */
    public static final String GID_ASK_GROUP = "ask";   // 问
    public static final String GID_COURSE_GROUP = "group"; // 班级
    public static final String GID_CLASS_GROUP = "class";   // 班级
    public static final String GID_DISCUSS_GROUP = "chat"; // 讨论
    public static final String GID_TEACHER = "teacher";     // 我的老师
    public static final String GID_FRIEND = "friend";       // 我的好友

    /**
     * Returns true for the ask, group and chat ids only; class, teacher, friend, any other string
     * and null give false, since equals is called on the constant.
     */
    public boolean isGroup(String gid) {

        return GID_ASK_GROUP.equals(gid) ||
                GID_COURSE_GROUP.equals(gid) ||
                GID_DISCUSS_GROUP.equals(gid);
    }

    /**
     * 全部通讯录列表
     */
    public void listAllAddressList(int pageCount, String keyword, boolean isTeacher, HCallback cb) {

        // One request fetches the first page of every section at once; later pages of a single
        // section go through listAddressList.
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();

        params.add(new BasicNameValuePair("token", AppUserData.getToken()));
        // Teachers are not sent the ask type, so getAddressGroupList gets no ask rows for them;
        // students ask for all four group types.
        params.add(new BasicNameValuePair("groupTypes", isTeacher ? "group,chat,class" : "ask,group,chat,class"));
        params.add(new BasicNameValuePair("ret_total", "1"));
        params.add(new BasicNameValuePair("ret_friend", "1"));
        // Groups (page) and friends (upage) both start at page 1 and use the same pageCount, so
        // every section's first page has the same size that addLoadMoreIfNeed later compares
        // against.
        params.add(new BasicNameValuePair("page", "1"));
        params.add(new BasicNameValuePair("pageCount", pageCount + ""));
        params.add(new BasicNameValuePair("upage", "1"));
        params.add(new BasicNameValuePair("upageCount", pageCount + ""));
        // The teacher flag goes out as "1" or "-1" rather than a boolean string.
        params.add(new BasicNameValuePair("isTeacher", isTeacher ? "1" : "-1"));
        // Only students request the teacher section, paged through its own tpage and tpageCount
        // names.
        if (!isTeacher) {
            params.add(new BasicNameValuePair("ret_teacher", "1"));
            params.add(new BasicNameValuePair("tpage", "1"));
            params.add(new BasicNameValuePair("tpageCount", pageCount + ""));
        }

        // A null or empty keyword is left out entirely instead of being sent as an empty value.
        if (keyword != null && !keyword.isEmpty()) {
            params.add(new BasicNameValuePair("keyword", keyword));
        }

        String url = UrlConfig.listIMGroupUrl();
        L.debug("url : {}", url);
        H.doGet(url, params, cb);
    }

    /**
     * 新建聊天组列表
     */
    public void listCreateGroupList(boolean isTeacher, int page, int pageCount, HCallback cb) {

        // Builds the first or a later page of the create-group picker; unlike listAllAddressList
        // it takes a page argument for the group list.
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();

        params.add(new BasicNameValuePair("token", AppUserData.getToken()));
        params.add(new BasicNameValuePair("ret_total", "1"));
        // Only teachers ask for mixed groups, which getCreateGroupList reads back through
        // getMix_group.
        if (isTeacher) {
            params.add(new BasicNameValuePair("ret_mix_group", "1"));
        }
        params.add(new BasicNameValuePair("ret_group_usr", "1"));
        params.add(new BasicNameValuePair("page", page + ""));
        params.add(new BasicNameValuePair("pageCount", pageCount + ""));
        // The member page stays fixed at 1 whatever page is passed; only the group page moves.
        params.add(new BasicNameValuePair("upage", "1"));
        params.add(new BasicNameValuePair("upageCount", pageCount + ""));
        params.add(new BasicNameValuePair("isTeacher", isTeacher ? "1" : "-1"));
        // Friends are requested only with page 1; every later page omits them and sends "_hc_" as
        // "NO" instead.
        if (page == 1) {
            params.add(new BasicNameValuePair("ret_friend", "1"));
        } else {
            params.add(new BasicNameValuePair("_hc_", "NO"));
        }

        String url = UrlConfig.listIMGroupUrl();
        L.debug("url : {}", url);
        H.doGet(url, params, cb);
    }

    /**
     * 全部通讯录下对应ID列表
     */
    public void listAddressList(String gid, int page, int pageCount, HCallback cb) {
        // A String switch calls hashCode on gid, so a null gid throws NullPointerException; an
        // unrecognised gid falls through to the friend request.
        switch (gid) {
            case GID_ASK_GROUP:
                listGroups(GID_ASK_GROUP, page, pageCount, cb);
                break;
            case GID_COURSE_GROUP:
                listGroups(GID_COURSE_GROUP, page, pageCount, cb);
                break;
            case GID_DISCUSS_GROUP:
                listGroups(GID_DISCUSS_GROUP, page, pageCount, cb);
                break;
            case GID_CLASS_GROUP:
                listGroups(GID_CLASS_GROUP, page, pageCount, cb);
                break;
            case GID_TEACHER:
                listTeacher(page, pageCount, cb);
                break;
            case GID_FRIEND:
            default:
                listFriend(page, pageCount, cb);
                break;
        }
    }

    /**
     * 创建讨论组下对应的ID的成员列表
     */
    public void listCreateGroupList(String gid, int page, int pageCount, HCallback cb) {
        // Teacher and friend keep their own requests; any other gid is treated as the id of a
        // concrete group, such as a mixed-group _id set by getCreateGroupList, and its members are
        // listed.
        switch (gid) {
            case GID_TEACHER:
                listTeacher(page, pageCount, cb);
                break;
            case GID_FRIEND:
                listFriend(page, pageCount, cb);
                break;
            default:
                listGroupUsers(gid, page, pageCount, cb);
                break;
        }
    }

    // 直接获取群ID
    private void listGroups(String groupType, int page, int pageCount, HCallback cb) {

        // Requests one group type only, without totals, teachers or friends, so the response fills
        // just the list getAddressListChild reads for that gid.
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();

        params.add(new BasicNameValuePair("token", AppUserData.getToken()));
        params.add(new BasicNameValuePair("groupTypes", groupType));
        params.add(new BasicNameValuePair("page", page + ""));
        params.add(new BasicNameValuePair("pageCount", pageCount + ""));

        String url = UrlConfig.listIMGroupUrl();
        L.debug("url : {}", url);
        H.doGet(url, params, cb);
    }

    // 获取群ID里面的人员列表
    public void listGroupUsers(String gid, int page, int pageCount, HCallback cb) {
        // Delegates with a null search key, which leaves out the keyword parameter.
        listGroupUsers(null, gid, page, pageCount, cb);
    }

    // 获取群ID里面的人员列表 带搜索
    public void listGroupUsers(String searchKey, String gid, int page, int pageCount, HCallback cb) {

        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();

        params.add(new BasicNameValuePair("token", AppUserData.getToken()));
        params.add(new BasicNameValuePair("gid", gid));
        // Member paging shares the upage and upageCount names used for friends in listFriend.
        params.add(new BasicNameValuePair("upage", page + ""));
        params.add(new BasicNameValuePair("upageCount", pageCount + ""));
        // A null or empty search key lists all members unfiltered.
        if (searchKey != null && !searchKey.isEmpty()) {
            params.add(new BasicNameValuePair("keyword", searchKey));
        }

        String url = UrlConfig.listIMGroupUrl();
        L.debug("url : {}", url);
        H.doGet(url, params, cb);
    }

    // 直接获取老师关系
    private void listTeacher(int page, int pageCount, HCallback cb) {

        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();

        params.add(new BasicNameValuePair("token", AppUserData.getToken()));
        // Teacher paging uses the separate tpage and tpageCount names, matching
        // listAllAddressList.
        params.add(new BasicNameValuePair("ret_teacher", "1"));
        params.add(new BasicNameValuePair("tpage", page + ""));
        params.add(new BasicNameValuePair("tpageCount", pageCount + ""));

        String url = UrlConfig.listIMGroupUrl();
        L.debug("url : {}", url);
        H.doGet(url, params, cb);
    }

    // 直接获取好友关系
    private void listFriend(int page, int pageCount, HCallback cb) {

        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();

        params.add(new BasicNameValuePair("token", AppUserData.getToken()));
        // Friend paging uses upage and upageCount, the same names as in listAllAddressList.
        params.add(new BasicNameValuePair("ret_friend", "1"));
        params.add(new BasicNameValuePair("upage", page + ""));
        params.add(new BasicNameValuePair("upageCount", pageCount + ""));

        String url = UrlConfig.listIMGroupUrl();
        L.debug("url : {}", url);
        H.doGet(url, params, cb);
    }

    /**
     * Merges the next page of one section into an expanded group; addressChild is the load-more
     * row that was tapped.
     */
    public void handleAddressListMore(AddressGroup addressGroup,
                                      AddressChild addressChild, AddressList addressList, boolean isTeacher) {

        // 分页加载
        List<AddressChild> addressChilds = addressGroup.getAddressChildList();
        // The old load-more row is removed before new rows are added, so at most one loader sits
        // at the end of the section.
        addressChilds.remove(addressChild);
        List<AddressChild> addressChildsResult = getAddressListChild(addressGroup.getGid(), addressList, isTeacher);
        // The pager is advanced on the tapped row's NumberPager, which is then handed to the new
        // loader row, so every page of a section shares one pager.
        addressChild.getPager().handlePage(false);
        // The loader is appended to the result before addAll, so it ends up last: with a page size
        // of 20 and 20 rows returned, 21 rows are added; with 7 rows, only 7 and paging stops.
        addLoadMoreIfNeed(addressChild.getPager(), addressChildsResult);
        // A null result, possible from getCreateGroupListChild, adds nothing and leaves the
        // section without a loader.
        if (addressChildsResult != null) {
            addressChilds.addAll(addressChildsResult);
        }
    }

    /**
     * Same splice as handleAddressListMore, but rows are rebuilt through the create-group
     * branches, where any gid other than teacher or friend means group members.
     */
    public void handleCreateGroupListMore(AddressGroup addressGroup,
                                          AddressChild addressChild, AddressList addressList) {

        // 分页加载
        List<AddressChild> addressChilds = addressGroup.getAddressChildList();
        addressChilds.remove(addressChild);
        List<AddressChild> addressChildsResult = getCreateGroupListChild(addressGroup.getGid(), addressList);
        addressChild.getPager().handlePage(false);
        addLoadMoreIfNeed(addressChild.getPager(), addressChildsResult);
        if (addressChildsResult != null) {
            addressChilds.addAll(addressChildsResult);
        }
    }

    /**
     * 根据addressChilds的大小判断是否添加加载更多
     */
    public void addLoadMoreIfNeed(NumberPager pager, List<AddressChild> addressChilds) {
        // An empty or null page adds no loader, which is how a section stops offering more.
        if (CommonUtil.isEmpty(addressChilds)) {
            return;
        }
        // A full page is read as a sign that more may exist: page size 10 with 10 rows adds a
        // loader, 9 rows do not. When the total is an exact multiple of the page size, one extra
        // loader appears whose next request returns fewer rows.
        if (addressChilds.size() >= pager.getPageSize()) {
            AddressChild loadMore = new AddressChild();
            // The loader is marked with setNull(true) and setState(3) and carries the pager that
            // the handle*More methods read back from the tapped row.
            loadMore.setNull(true);
            loadMore.setState(3);
            loadMore.setPager(pager);
            addressChilds.add(loadMore);
        }
    }

    /**
     * Sections come out in a fixed order (ask, teacher, friend, course group, class group,
     * discussion), and any section with no rows is left out.
     */
    public List<AddressGroup> getAddressGroupList(NumberPager pager, AddressList addressList, boolean isTeacher) {

        // The response is passed to User.setFriendship2User before any rows are built from it.
        User.setFriendship2User(addressList);

        List<AddressGroup> addressGroups = new ArrayList<AddressGroup>();

        if (!CommonUtil.isEmpty(addressList.getAsk())) {
            String gid = GID_ASK_GROUP;
            AddressGroup addressGroup = new AddressGroup(gid, "我的提问", addressList.getAsk_total(),
                    getAddressChildByAsk(gid, addressList.getAsk(), isTeacher));
            // Each section gets its own NumberPager copied from the first page and page size, so
            // sections page independently and the pager argument itself is never advanced here.
            addLoadMoreIfNeed(new NumberPager(pager.getFirstPage(), pager.getPageSize()),
                    addressGroup.getAddressChildList());
            addressGroups.add(addressGroup);
        }

        if (!CommonUtil.isEmpty(addressList.getTeacherIds())) {
            String gid = GID_TEACHER;
            AddressGroup addressGroup = new AddressGroup(gid, "我的教师", addressList.getTeacher_total(),
                    getAddressChildByUser(gid, addressList.getTeacherIds(), addressList));
            addLoadMoreIfNeed(new NumberPager(pager.getFirstPage(), pager.getPageSize()),
                    addressGroup.getAddressChildList());
            addressGroups.add(addressGroup);
        }

        // The presence check reads getFriend, but the rows are built from getFriendIds.
        if (!CommonUtil.isEmpty(addressList.getFriend())) {
            String gid = GID_FRIEND;
            AddressGroup addressGroup = new AddressGroup(gid, "我的好友", addressList.getFriend_total(),
                    getAddressChildByUser(gid, addressList.getFriendIds(), addressList));
            addLoadMoreIfNeed(new NumberPager(pager.getFirstPage(), pager.getPageSize()),
                    addressGroup.getAddressChildList());
            addressGroups.add(addressGroup);
        }

        if (!CommonUtil.isEmpty(addressList.getGroup())) {
            String gid = GID_COURSE_GROUP;
            AddressGroup addressGroup = new AddressGroup(gid, "班级群组", addressList.getGroup_total(),
                    getAddressChildByCourseGroup(gid, addressList.getGroup()));
            addLoadMoreIfNeed(new NumberPager(pager.getFirstPage(), pager.getPageSize()),
                    addressGroup.getAddressChildList());
            addressGroups.add(addressGroup);
        }

        // The class-group list is checked for null and emptiness directly rather than through
        // CommonUtil.
        if (addressList.getClassGroup() != null && !addressList.getClassGroup().isEmpty()) {
            String gid = GID_CLASS_GROUP;
            AddressGroup addressGroup = new AddressGroup(gid, "班级群组", addressList.getClass_total(),
                    getAddressChildByCourseGroup(gid, addressList.getClassGroup()));
            addLoadMoreIfNeed(new NumberPager(pager.getFirstPage(), pager.getPageSize()),
                    addressGroup.getAddressChildList());
            addressGroups.add(addressGroup);
        }

        if (!CommonUtil.isEmpty(addressList.getChat())) {
            String gid = GID_DISCUSS_GROUP;
            AddressGroup addressGroup = new AddressGroup(gid, "讨论组", addressList.getChat_total(),
                    getAddressChildByDiscuss(gid, addressList.getChat()));
            addLoadMoreIfNeed(new NumberPager(pager.getFirstPage(), pager.getPageSize()),
                    addressGroup.getAddressChildList());
            addressGroups.add(addressGroup);
        }

        return addressGroups;
    }

    /**
     * Builds the create-group picker: friends, then teachers, then one section per mixed group,
     * with no ask, course or discussion sections.
     */
    public List<AddressGroup> getCreateGroupList(NumberPager pager, AddressList addressList) {

        List<AddressGroup> addressGroups = new ArrayList<AddressGroup>();

        if (!CommonUtil.isEmpty(addressList.getFriend())) {
            String gid = GID_FRIEND;
            AddressGroup addressGroup = new AddressGroup(gid, "我的好友", addressList.getFriend_total(),
                    getAddressChildByUser(gid, addressList.getFriendIds(), addressList));
            addLoadMoreIfNeed(new NumberPager(pager.getFirstPage(), pager.getPageSize()),
                    addressGroup.getAddressChildList());
            addressGroups.add(addressGroup);
        }

        if (!CommonUtil.isEmpty(addressList.getTeacherIds())) {
            String gid = GID_TEACHER;
            AddressGroup addressGroup = new AddressGroup(gid, "我的教师", addressList.getTeacher_total(),
                    getAddressChildByUser(gid, addressList.getTeacherIds(), addressList));
            addLoadMoreIfNeed(new NumberPager(pager.getFirstPage(), pager.getPageSize()),
                    addressGroup.getAddressChildList());
            addressGroups.add(addressGroup);
        }

        if (!CommonUtil.isEmpty(addressList.getMix_group())) {
            List<StudyGroup> groups = addressList.getMix_group();
            for (StudyGroup studyGroup : groups) {
                // The mixed group's own _id becomes the section gid, so its load-more goes through
                // the default branches of listCreateGroupList and getCreateGroupListChild to
                // listGroupUsers.
                String gid = studyGroup.get_id();
                AddressGroup addressGroup = new AddressGroup(gid, studyGroup.getName(), studyGroup.getCount(),
                        getAddressChildByUser(gid, studyGroup.getGroupUserIds(), addressList));
                addLoadMoreIfNeed(new NumberPager(pager.getFirstPage(), pager.getPageSize()),
                        addressGroup.getAddressChildList());
                addressGroups.add(addressGroup);
            }
        }

        return addressGroups;
    }

    /**
     * Mirrors the dispatch in listAddressList, so a page fetched for a gid is read back from the
     * same field of the response; an unknown gid is decoded as friends.
     */
    public List<AddressChild> getAddressListChild(String gid, AddressList addressList, boolean isTeacher) {
        List<AddressChild> addressChilds = null;
        switch (gid) {
            case GID_ASK_GROUP:
                addressChilds = getAddressChildByAsk(gid, addressList.getAsk(), isTeacher);
                break;
            case GID_COURSE_GROUP:
                addressChilds = getAddressChildByCourseGroup(gid, addressList.getGroup());
                break;
            case GID_CLASS_GROUP:
                addressChilds = getAddressChildByCourseGroup(gid, addressList.getClassGroup());
                break;
            case GID_DISCUSS_GROUP:
                addressChilds = getAddressChildByDiscuss(gid, addressList.getChat());
                break;
            case GID_TEACHER:
                addressChilds = getAddressChildByUser(gid, addressList.getTeacherIds(), addressList);
                break;
            case GID_FRIEND:
            default:
                addressChilds = getAddressChildByUser(gid, addressList.getFriendIds(), addressList);
                break;
        }
        return addressChilds;
    }

    public List<AddressChild> getCreateGroupListChild(String gid, AddressList addressList) {
        List<AddressChild> addressChilds = null;
        switch (gid) {
            case GID_TEACHER:
                addressChilds = getAddressChildByUser(gid, addressList.getTeacherIds(), addressList);
                break;
            case GID_FRIEND:
                addressChilds = getAddressChildByUser(gid, addressList.getFriendIds(), addressList);
                break;
            default:
                // Any non-teacher, non-friend gid reads the group's members; when getGroupUser is
                // null the result is null, which addLoadMoreIfNeed and handleCreateGroupListMore
                // both accept.
                addressChilds = addressList.getGroupUser() != null ? getAddressChildByUser(gid,
                        addressList.getGroupUser().getGroupUserIds(), addressList) : null;
                break;
        }
        return addressChilds;
    }

    /**
     * Returns an empty list, never null, unless both the id list and the usr map are present; the
     * users and their order come from User.getUsers resolving the ids against the response.
     */
    public List<AddressChild> getAddressChildByUser(String gid, List<String> userIds, AddressList addressList) {

        HashMap<String, User> userMap = addressList.getUsr();

        List<AddressChild> addressChildList = new ArrayList<AddressChild>();

        if ((userIds != null) && (userMap != null)) {
            List<User> users = User.getUsers(addressList, userIds);
            if (users != null) {
                for (User user : users) {
                    // Each user row keeps the User as its target, with the portrait drawable as
                    // fallback when no avatar loads.
                    AddressChild addressChild = new AddressChild();
                    addressChild.setGid(gid);
                    addressChild.setCid(user.getId());
                    addressChild.setTitle(user.getName());
                    addressChild.setAvatar(user.getAvatar());
                    addressChild.setTarget(user);
                    addressChild.setDefaultResId(R.drawable.ic_default_portrait);
                    addressChildList.add(addressChild);
                }
            }
        }

        return addressChildList;
    }

    public List<AddressChild> getAddressChildByAsk(String gid, List<StudyGroup> studyGroups, boolean isTeacher) {
        // Ask rows differ only in fallback icon, one for teachers and one for students.
        return getAddressChildByGroup(gid, studyGroups, isTeacher ? R.drawable.ic_ask_teacher : R.drawable.ic_ask_student);
    }

    public List<AddressChild> getAddressChildByCourseGroup(String gid, List<StudyGroup> studyGroups) {
        return getAddressChildByGroup(gid, studyGroups, R.drawable.ic_default_course);
    }

    public List<AddressChild> getAddressChildByDiscuss(String gid, List<StudyGroup> studyGroups) {
        return getAddressChildByGroup(gid, studyGroups, R.drawable.ic_study_group_default);
    }

    /**
     * Always returns a non-null list, empty for null input; each group becomes one row whose cid
     * is the group _id and whose avatar is the group image.
     */
    public List<AddressChild> getAddressChildByGroup(String gid, List<StudyGroup> studyGroups, int defaultResId) {

        List<AddressChild> addressChildList = new ArrayList<AddressChild>();

        if (studyGroups != null) {
            for (StudyGroup studyGroup : studyGroups) {
                AddressChild addressChild = new AddressChild();
                addressChild.setGid(gid);
                addressChild.setCid(studyGroup.get_id());
                addressChild.setTitle(studyGroup.getName());
                addressChild.setAvatar(studyGroup.getImg());
                addressChild.setTarget(studyGroup);
                addressChild.setDefaultResId(defaultResId);
                addressChildList.add(addressChild);
            }
        }

        return addressChildList;
    }
}
