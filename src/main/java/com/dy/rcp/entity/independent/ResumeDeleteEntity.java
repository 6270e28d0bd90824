/*
 * Holds a request to delete parts of a résumé: a type string plus, for each résumé section, a list
 * of ObjectId holders naming the items to remove. It is a plain bean with no checks, and every
 * list stays null until its setter is called.
 */
package com.dy.rcp.entity.independent;

import java.util.List;

/**
 * 请求删除的didden数据
 */
public class ResumeDeleteEntity {

    private String type;
    private List<ObjectId> ownerInfo;
    private List<ObjectId> contact;
    private List<ObjectId> will;
    private List<ObjectId> education;
    private List<ObjectId> train;
    private List<ObjectId> internship;
    private List<ObjectId> work;
    private List<ObjectId> specialty;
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
     * Wraps one id in a field named _id, so each list element carries its id as an object with
     * that field rather than as a bare string.
     */
    public static class ObjectId {

        private String _id;

        public ObjectId(String id){
            this._id = id;
        }

        public void set_id(String _id) {
            this._id = _id;
        }

        public String get_id() {
            return _id;
        }
    }
}
