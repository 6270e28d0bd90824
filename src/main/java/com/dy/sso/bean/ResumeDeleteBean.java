/*
 * Describes a resume deletion as a type string plus, for each resume section, a list of ObjectId
 * wrappers naming the entries to remove. ObjectId wraps one string under the name _id, which is
 * reached through get_id and set_id.
 */
package com.dy.sso.bean;

import java.util.List;

/**
 * 删除简历
 *
 */
public class ResumeDeleteBean {

    /**
     * The type is stored exactly as given; this class places no limit on its values.
     */
    private String type;
    /**
     * Each section list starts null until it is set. The setters store the caller's list reference
     * itself, so later changes to that list show through these getters.
     */
    private List<ObjectId> ownerInfo;
    private List<ObjectId> contact;
    private List<ObjectId> will;
    private List<ObjectId> education;
    private List<ObjectId> train;
    private List<ObjectId> internship;
    private List<ObjectId> work;  //工作经验
    private List<ObjectId> specialty; //个人技能特长
    private List<ObjectId> production;
    private List<ObjectId> certificate;


    public void setType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public List<ObjectId> getOwnerInfo() {
        return ownerInfo;
    }

    public void setOwnerInfo(List<ObjectId> ownerInfo) {
        this.ownerInfo = ownerInfo;
    }

    public List<ObjectId> getContact() {
        return contact;
    }

    public void setContact(List<ObjectId> contact) {
        this.contact = contact;
    }

    public List<ObjectId> getWill() {
        return will;
    }

    public void setWill(List<ObjectId> will) {
        this.will = will;
    }

    public List<ObjectId> getEducation() {
        return education;
    }

    public void setEducation(List<ObjectId> education) {
        this.education = education;
    }

    public List<ObjectId> getTrain() {
        return train;
    }

    public void setTrain(List<ObjectId> train) {
        this.train = train;
    }

    public List<ObjectId> getInternship() {
        return internship;
    }

    public void setInternship(List<ObjectId> internship) {
        this.internship = internship;
    }

    public List<ObjectId> getWork() {
        return work;
    }

    public void setWork(List<ObjectId> work) {
        this.work = work;
    }

    public List<ObjectId> getSpecialty() {
        return specialty;
    }

    public void setSpecialty(List<ObjectId> specialty) {
        this.specialty = specialty;
    }

    public List<ObjectId> getProduction() {
        return production;
    }

    public void setProduction(List<ObjectId> production) {
        this.production = production;
    }

    public List<ObjectId> getCertificate() {
        return certificate;
    }

    public void setCertificate(List<ObjectId> certificate) {
        this.certificate = certificate;
    }

    /**
     * Static nested, so it can be built without a ResumeDeleteBean instance; its only constructor
     * takes the id, so there is no no-argument form.
     */
    public static class ObjectId {
        /**
         * The underscore spelling _id appears in both the field and its accessor names, so any
         * name-based mapping sees exactly that name.
         */
        private String _id;

        public ObjectId(String _id) {
            this._id = _id;

        }

        public void set_id(String _id) {
            this._id = _id;
        }

        public String get_id() {
            return _id;
        }
    }
}
