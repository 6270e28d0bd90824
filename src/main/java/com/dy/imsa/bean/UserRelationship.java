package com.dy.imsa.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 与对方的关系: type 为 guide 时为导学关系(在课程 cid 中).
 */
public class UserRelationship implements Serializable {
    private static final long serialVersionUID = 1L;

    public static final String TYPE_GUIDE = "guide";

    private String type;
    private String cid;
    private String cname;

    public String getCname() {
        return cname;
    }

    /**
     * 其中的导学关系
     */
    public static ArrayList<UserRelationship> getGuideRel(List<UserRelationship> rels) {
        ArrayList<UserRelationship> guides = new ArrayList<>();
        if (rels != null) {
            for (UserRelationship r : rels) {
                if (r != null && TYPE_GUIDE.equals(r.type)) {
                    guides.add(r);
                }
            }
        }
        return guides;
    }
}
