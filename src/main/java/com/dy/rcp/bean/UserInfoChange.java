/*
 * Holds a user-info reply as nested beans: a message and numeric code at the top, then a
 * DataEntity with role, org id and attribute lists plus a UserEntity for the user's own record.
 * UserEntity carries typed attribute rows (AttrsEntity) and a BAttrEntity holding HELP and STOKEN
 * lists. isHelpTeacher is the only method that computes anything: it walks UserEntity → BAttr →
 * HELP looking for a ROLE entry. Every nested class is a non-static inner class, so an object
 * built in code needs an instance of its enclosing class. The rest is plain get/set storage with
 * no checks, so any reference may be null and any number 0 when the source left it out.
 */
package com.dy.rcp.bean;

import java.util.Iterator;
import java.util.List;

public class UserInfoChange {
    /**
     * Status text and numeric code of the reply; code is a primitive int, so an unset code reads 0
     * and cannot be told apart from a real 0.
     */
    private String msg;
    private int code;
    /**
     * Null until set, so a chain such as getData().getUser() needs a null check at each step.
     */
    private DataEntity data;

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setData(DataEntity data) {
        this.data = data;
    }

    public String getMsg() {
        return msg;
    }

    public int getCode() {
        return code;
    }

    public DataEntity getData() {
        return data;
    }

    /**
     * Non-static inner class: code creates it with outerInstance.new DataEntity(), and each
     * instance keeps a reference to that UserInfoChange.
     */
    public class DataEntity {
        private UserEntity user;

        public List<?> getRole() {
            return role;
        }

        public UserEntity getUser() {
            return user;
        }

        /**
         * orgId is a primitive int, so it reads 0 rather than null when no value was set.
         */
        public int getOrgId() {
            return orgId;
        }

        /**
         * This attrs list is a different field from UserEntity.attrs. Here the element type is a
         * wildcard, so items come back as Object and must be checked and cast. There the list is
         * typed List<AttrsEntity>.
         */
        public List<?> getAttrs() {
            return attrs;
        }

        /**
         * role and attrs have no fixed element type; orgId, declared between them, is the only
         * primitive field of DataEntity.
         */
        private List<?> role;
        private int orgId;
        private List<?> attrs;

        public void setRole(List<?> role) {
            this.role = role;
        }

        public void setUser(UserEntity user) {
            this.user = user;
        }

        public void setOrgId(int orgId) {
            this.orgId = orgId;
        }

        public void setAttrs(List<?> attrs) {
            this.attrs = attrs;
        }

        /**
         * Inner class of DataEntity, so a UserEntity made in code needs a DataEntity instance, as
         * in dataEntity.new UserEntity().
         */
        public class UserEntity {
            private List<AttrsEntity> attrs;
            /**
             * LTime is a long while time is a String; they are separate values and nothing here
             * converts one into the other.
             */
            private long LTime;
            private List<?> ext;
            private List<?> path;
            /**
             * Source of the HELP list that isHelpTeacher reads; a null BAttr makes that method
             * return false instead of throwing.
             */
            private BAttrEntity BAttr;
            private String mattr;
            private String usr;
            /**
             * _id keeps its leading underscore, and its accessors are set_id and get_id rather
             * than setId and getId.
             */
            private String _id;
            private String time;
            /**
             * tid here is an int, whereas AttrsEntity.tid is a long; the two fields are
             * independent.
             */
            private int tid;
            private String status;

            /**
             * True when any HELP attribute is of type "ROLE".
             */
            public boolean isHelpTeacher(){
                // Both null checks must run before the iterator is taken. getBAttr() may return
                // null and so may its HELP list; either case skips to return false instead of
                // throwing NullPointerException.
                if(getBAttr()!=null&&getBAttr().getHELP()!=null){
                    // The iterator walks HELP in list order. Only the list itself is null-checked,
                    // so a null element would throw NullPointerException at next().getType().
                    Iterator<BAttrEntity.Help> iterator = getBAttr().getHELP().iterator();
                    while (iterator.hasNext()) {
                        // With the literal on the left, a null type simply fails the match.
                        // Example: HELP entries with types null, "X", "ROLE" give false, false,
                        // then true at the third entry, and the method returns there without
                        // looking further.
                        if("ROLE".equals(iterator.next().getType())){
                            return true;
                        }
                    }
                }
                // Reached when BAttr or HELP is null, when HELP is empty, or when no type equals
                // "ROLE" exactly. The match is case-sensitive, so a type of "role" gives false.
                return false;
            }

            public void setExt(List<?> ext) {
                this.ext = ext;
            }

            public void setPath(List<?> path) {
                this.path = path;
            }

            /**
             * isHelpTeacher reads the current BAttr on every call rather than caching a result, so
             * replacing BAttr here changes its answer at once.
             */
            public void setBAttr(BAttrEntity BAttr) {
                this.BAttr = BAttr;
            }

            public void setMattr(String mattr) {
                this.mattr = mattr;
            }

            public void setUsr(String usr) {
                this.usr = usr;
            }

            public void set_id(String _id) {
                this._id = _id;
            }

            public void setTime(String time) {
                this.time = time;
            }

            public void setTid(int tid) {
                this.tid = tid;
            }

            public void setStatus(String status) {
                this.status = status;
            }

            public void setLTime(long LTime) {
                this.LTime = LTime;
            }

            /**
             * Stores the caller's list reference itself, so later changes to that list show
             * through getAttrs.
             */
            public void setAttrs(List<AttrsEntity> attrs) {
                this.attrs = attrs;
            }

            public List<?> getExt() {
                return ext;
            }

            public List<?> getPath() {
                return path;
            }

            public BAttrEntity getBAttr() {
                return BAttr;
            }

            public String getMattr() {
                return mattr;
            }

            public String getUsr() {
                return usr;
            }

            public String get_id() {
                return _id;
            }

            public String getTime() {
                return time;
            }

            public int getTid() {
                return tid;
            }

            public String getStatus() {
                return status;
            }

            public long getLTime() {
                return LTime;
            }

            public List<AttrsEntity> getAttrs() {
                return attrs;
            }

            /**
             * Inner class of UserEntity; each row keeps its own string, int and long fields, and
             * nothing in the class validates them or relates one field to another.
             */
            public class AttrsEntity {
                /**
                 * a_tc : null
                 * val_t : str
                 * owner : root
                 * a_tb :
                 * a_key : SUB#OPT
                 * a_ta : null
                 * ver : 1
                 * ns : USR
                 * n_val : 0
                 * s_val : 205
                 * oid : 9999999
                 * oname : OWNER
                 * uid : 10000336
                 * gno : 0
                 * tid : 1496758408911033
                 * a_name : NONE
                 * type : SUB
                 * status : 1
                 * time : 1496758408911
                 */

                private String a_tc;
                private String val_t;
                private String owner;
                private String a_tb;
                private String a_key;
                private String a_ta;
                /**
                 * ver, n_val, oid, uid and gno are int, so each holds at most 2147483647. tid is
                 * stored as long.
                 */
                private int ver;
                private String ns;
                private int n_val;
                private String s_val;
                private int oid;
                private String oname;
                private int uid;
                private int gno;
                private long tid;
                private String a_name;
                private String type;
                private String status;
                /**
                 * time is a long here, unlike UserEntity.time, which is a String.
                 */
                private long time;

                public void setA_tc(String a_tc) {
                    this.a_tc = a_tc;
                }

                public void setOwner(String owner) {
                    this.owner = owner;
                }

                public void setA_tb(String a_tb) {
                    this.a_tb = a_tb;
                }

                public void setA_key(String a_key) {
                    this.a_key = a_key;
                }

                public void setVer(int ver) {
                    this.ver = ver;
                }

                public void setNs(String ns) {
                    this.ns = ns;
                }

                public void setA_ta(String a_ta) {
                    this.a_ta = a_ta;
                }

                public void setGno(int gno) {
                    this.gno = gno;
                }

                public void setN_val(int n_val) {
                    this.n_val = n_val;
                }

                public void setOid(int oid) {
                    this.oid = oid;
                }

                public void setType(String type) {
                    this.type = type;
                }

                public void setTid(int tid) {
                    this.tid = tid;
                }

                public void setUid(int uid) {
                    this.uid = uid;
                }

                public void setS_val(String s_val) {
                    this.s_val = s_val;
                }

                public void setOname(String oname) {
                    this.oname = oname;
                }

                public void setVal_t(String val_t) {
                    this.val_t = val_t;
                }

                public void setTime(int time) {
                    this.time = time;
                }

                public void setA_name(String a_name) {
                    this.a_name = a_name;
                }

                public void setStatus(String status) {
                    this.status = status;
                }

                public String getA_tc() {
                    return a_tc;
                }

                public String getOwner() {
                    return owner;
                }

                public String getA_tb() {
                    return a_tb;
                }

                public String getA_key() {
                    return a_key;
                }

                public int getVer() {
                    return ver;
                }

                public String getNs() {
                    return ns;
                }

                public String getA_ta() {
                    return a_ta;
                }

                public int getGno() {
                    return gno;
                }

                public int getN_val() {
                    return n_val;
                }

                public int getOid() {
                    return oid;
                }

                public String getType() {
                    return type;
                }

                public long getTid() {
                    return tid;
                }

                public int getUid() {
                    return uid;
                }

                public String getS_val() {
                    return s_val;
                }

                public String getOname() {
                    return oname;
                }

                public String getVal_t() {
                    return val_t;
                }

                public long getTime() {
                    return time;
                }

                public String getA_name() {
                    return a_name;
                }

                public String getStatus() {
                    return status;
                }
            }

            /**
             * Groups the HELP and STOKEN lists under their upper-case field names; only HELP is
             * consulted by isHelpTeacher, and both are null until set.
             */
            public class BAttrEntity {
                private List<Help> HELP;
                private List<STOKENEntity> STOKEN;

                public List<Help> getHELP() {
                    return HELP;
                }

                public void setHELP(List<Help> HELP) {
                    this.HELP = HELP;
                }

                public void setSTOKEN(List<STOKENEntity> STOKEN) {
                    this.STOKEN = STOKEN;
                }

                public List<STOKENEntity> getSTOKEN() {
                    return STOKEN;
                }

                /**
                 * The fields of Help have package access rather than private, so code in
                 * com.dy.rcp.bean can read them directly as well as through the getters.
                 */
                public class Help {
                    String status;
                    String type;
                    String val;

                    public String getStatus() {
                        return status;
                    }

                    public void setStatus(String status) {
                        this.status = status;
                    }

                    public String getType() {
                        return type;
                    }

                    public void setType(String type) {
                        this.type = type;
                    }

                    public String getVal() {
                        return val;
                    }

                    public void setVal(String val) {
                        this.val = val;
                    }

                    /**
                     * Produces text such as Help{status='1', type='ROLE', val='x'}. String
                     * concatenation turns a null field into the word null inside the quotes, as in
                     * type='null'.
                     */
                    @Override
                    public String toString() {
                        return "Help{" +
                                "status='" + status + '\'' +
                                ", type='" + type + '\'' +
                                ", val='" + val + '\'' +
                                '}';
                    }
                }

                /**
                 * Nine fields stored as given; the names here are camel case (valT, grpNo, aName),
                 * whereas AttrsEntity uses underscores (val_t, a_name).
                 */
                public class STOKENEntity {
                    private String val;
                    private int uid;
                    private String valT;
                    private String ns;
                    private int grpNo;
                    private String aName;
                    private String time;
                    private String type;
                    private String status;

                    public void setVal(String val) {
                        this.val = val;
                    }

                    public void setUid(int uid) {
                        this.uid = uid;
                    }

                    public void setValT(String valT) {
                        this.valT = valT;
                    }

                    public void setNs(String ns) {
                        this.ns = ns;
                    }

                    public void setGrpNo(int grpNo) {
                        this.grpNo = grpNo;
                    }

                    public void setAName(String aName) {
                        this.aName = aName;
                    }

                    public void setTime(String time) {
                        this.time = time;
                    }

                    public void setType(String type) {
                        this.type = type;
                    }

                    public void setStatus(String status) {
                        this.status = status;
                    }

                    public String getVal() {
                        return val;
                    }

                    public int getUid() {
                        return uid;
                    }

                    public String getValT() {
                        return valT;
                    }

                    public String getNs() {
                        return ns;
                    }

                    public int getGrpNo() {
                        return grpNo;
                    }

                    public String getAName() {
                        return aName;
                    }

                    public String getTime() {
                        return time;
                    }

                    public String getType() {
                        return type;
                    }

                    public String getStatus() {
                        return status;
                    }
                }

            }
        }

    }
}
