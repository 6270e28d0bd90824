/*
 * Carries the resume sections for an add operation, with one slot for each BeanResume section
 * type. Every slot starts null and is filled independently through its setter.
 */
package com.dy.sso.bean;

/**
 * 简历添加bean
 *
 */
public class ResumeAddBean {

    /**
     * Nothing here checks how many sections are set, so a caller may fill one, several or none.
     * Readers must expect null for every section left unset.
     */
    private BeanResume.Education education;
    private BeanResume.Train train;
    private BeanResume.Internship internship;
    private BeanResume.Work work;
    private BeanResume.Specialty specialty;
    private BeanResume.Production production;
    private BeanResume.Certificate certificate;

    public BeanResume.Education getEducation() {
        return education;
    }

    public void setEducation(BeanResume.Education education) {
        this.education = education;
    }

    public BeanResume.Train getTrain() {
        return train;
    }

    public void setTrain(BeanResume.Train train) {
        this.train = train;
    }

    public BeanResume.Internship getInternship() {
        return internship;
    }

    public void setInternship(BeanResume.Internship internship) {
        this.internship = internship;
    }

    public BeanResume.Work getWork() {
        return work;
    }

    public void setWork(BeanResume.Work work) {
        this.work = work;
    }

    public BeanResume.Specialty getSpecialty() {
        return specialty;
    }

    public void setSpecialty(BeanResume.Specialty specialty) {
        this.specialty = specialty;
    }

    public BeanResume.Production getProduction() {
        return production;
    }

    public void setProduction(BeanResume.Production production) {
        this.production = production;
    }

    /**
     * Like the others, this getter returns the stored reference as it is, so a caller can change
     * the certificate entry held here.
     */
    public BeanResume.Certificate getCertificate() {
        return certificate;
    }

    public void setCertificate(BeanResume.Certificate certificate) {
        this.certificate = certificate;
    }
}
