package com.dy.sso.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户的其他资料: birthday, province, city and district, majors and hobby tags.
 */
public class Extra extends Region {

    /**
     * null while not set here, so an update without it leaves it out
     */
    private Long birthday;
    private List<String> profession;
    private List<String> hobby;

    public long getBirthday() {
        return birthday == null ? 0 : birthday;
    }

    public void setBirthday(long birthday) {
        this.birthday = birthday;
    }

    public List<String> getProfession() {
        return profession;
    }

    public void setProfession(List<String> profession) {
        this.profession = profession;
    }

    /**
     * The hobby tags, an empty list when there are none.
     */
    public List<String> getHobby() {
        return hobby == null ? new ArrayList<String>() : hobby;
    }

    public void setHobby(List<String> hobby) {
        this.hobby = hobby;
    }
}
