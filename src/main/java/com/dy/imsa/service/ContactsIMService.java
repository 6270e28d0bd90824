/*
 * Fetches the student's contact list from a configured endpoint into the local database, and maps
 * server contact records into local group rows. doSyncContact only queues command 406 on the task
 * handler. The handler thread later calls doSyncContacts_, which issues a synchronous GET, turns
 * the returned Favorite list into a user map, hands it to the database sync, and broadcasts
 * whether the run succeeded. IMContacts is a response type whose token methods let the HTTP layer
 * parse JSON into typed results.
 */
package com.dy.imsa.service;

import com.dy.sdk.utils.L;
import com.dy.imsa.bean.Favorite;
import com.dy.imsa.db.ImDbGroup;
import com.dy.imsa.db.ImDbI;
import com.dy.imsa.db.ImDbUser;
import com.dy.imsa.util.AppUserData;
import com.dy.imsa.util.CommonUtil;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.cny.awf.net.http.Args;
import org.cny.awf.net.http.cres.CRes;
import org.cny.awf.net.http.cres.SyncH;

public class ContactsIMService extends UserIMService {
    /**
     * One contact entry as received from the server; its two counts feed the member totals of the
     * converted group.
     */
    public static class IMContact {
        String _id;
        int studentCount;
        int teacherCount;
        String title;
        long time;
    }

    public static class IMContacts extends CRes.BaseRes<IMContacts> {
        List<IMContact> contact;

        @Override
        public TypeToken<CRes<IMContacts>> createToken() {
            return new TypeToken<CRes<IMContacts>>() {
            };
        }

        @Override
        public TypeToken<CRes<List<IMContacts>>> createTokenL() {
            return new TypeToken<CRes<List<IMContacts>>>() {
            };
        }

        /**
         * Returns null rather than an empty list when the input is null or empty, so callers must
         * handle null; otherwise it yields one group per contact, in input order.
         */
        public static List<ImDbGroup.Group> convertToGroups(List<IMContact> imContacts) {
            List<ImDbGroup.Group> groups = null;
            if (imContacts != null && !imContacts.isEmpty()) {
                groups = new ArrayList<>();
                for (IMContact ic : imContacts) {
                    groups.add(convertToGroup(ic));
                }
            }
            return groups;
        }

        /**
         * Uses the contact _id as both id_g and gid_g, and stores the total as students plus
         * teachers: 30 students and 2 teachers give count_g 32, count_t_g 2 and count_s_g 30.
         * Every converted group gets type 11.
         */
        public static ImDbGroup.Group convertToGroup(IMContact ic) {
            ImDbGroup.Group g = new ImDbGroup.Group();
            g.alias_g = ic.title;
            g.gid_g = ic._id;
            g.id_g = ic._id;
            g.time_g = ic.time;
            g.count_g = ic.studentCount + ic.teacherCount;
            g.count_t_g = ic.teacherCount;
            g.count_s_g = ic.studentCount;
            g.type_g = 11;
            return g;
        }

    }


    /**
     * Returns at once; the sync itself runs later on the task handler thread, when that thread
     * processes command 406.
     */
    public void doSyncContact() {
        getTaskHandler().send(406, new Object());
    }

    @Override
    protected void doSyncContacts_() {
        // Starts true and is cleared on a non-zero response code or on any exception; it decides
        // both whether the database is written and what result is broadcast.
        boolean isSuccess = true;
        try {
            ImDbI db = Db();
            Args.V args = Args.A("token", AppUserData.getToken())
                    .A("t", "student")
                    .A("total", "1")
                    .A("_hc_", "NO");
            CRes<List<Favorite>> fas = SyncH.doGetLS(getStringConfig("get_contact"), args, Favorite.class);
            L.debug("get contact url : {}", CommonUtil.getUrl(getStringConfig("get_contact"), args));

            if (fas.code != 0) {
                L.debug("request contact err->code:{},msg:{}", fas.code, fas.dmsg);
                isSuccess = false;
            } else {
                // A zero code with no data still counts as success, so the favorites sync below
                // runs with a null map.
                if (fas.data == null || fas.data.isEmpty()) {
                    L.debug("request contact null->code:{},msg:{}", fas.code, fas.dmsg);
                }
            }

            if (isSuccess) {
                // Stays null when the server returned nothing, and that null is passed on to
                // syncFavoritUser.
                HashMap<String, ImDbUser.User> userMaps = null;
                if (fas.data != null && !fas.data.isEmpty()) {
                    userMaps = Favorite.convertToUser(fas.data);
                }
                db.syncFavoritUser(userMaps);
                L.debug("sync contact success");
            }

        } catch (Exception e) {
            L.debug("request contact err->", e);
            isSuccess = false;

        }

        // Sits after the try block, so listeners get a result on success, on a server error and on
        // an exception alike.
        doNCUBroadcast(isSuccess);
    }

}
