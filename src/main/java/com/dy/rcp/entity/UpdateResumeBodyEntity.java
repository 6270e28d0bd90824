/*
 * Request body for updating a resume: a type string plus seven lists, one for each kind of resume
 * section, each typed with the matching nested class of ResumeInfoEntity. Nothing here links type
 * to the lists, so callers decide which lists to fill. Any list left unfilled stays null.
 */
package com.dy.rcp.entity;

import com.dy.rcp.entity.independent.ResumeInfoEntity;

import java.util.List;

/**
 * function:修改元素的请求body
 */

public class UpdateResumeBodyEntity {

     /**
      * Free text; no check here ties its value to which list is non-null.
      */
     private String type;
     /**
      * Each setter stores the caller's list reference, so changing that list after setting also
      * changes the body.
      */
     private List<ResumeInfoEntity.Education> education;
     private List<ResumeInfoEntity.Train> train;
     private List<ResumeInfoEntity.Internship> internship;
     private List<ResumeInfoEntity.Work> work;
     private List<ResumeInfoEntity.Specialty> specialty;
     private List<ResumeInfoEntity.Production> production;
     private List<ResumeInfoEntity.Certificate> certificate;

     public void setType(String type){
          this.type=type;
     }
     public String getType(){
          return type;
     }

     public List<ResumeInfoEntity.Education> getEducation() {
          return education;
     }

     public void setEducation(List<ResumeInfoEntity.Education> education) {
          this.education = education;
     }

     public List<ResumeInfoEntity.Train> getTrain() {
          return train;
     }

     public void setTrain(List<ResumeInfoEntity.Train> train) {
          this.train = train;
     }

     public List<ResumeInfoEntity.Internship> getInternship() {
          return internship;
     }

     public void setInternship(List<ResumeInfoEntity.Internship> internship) {
          this.internship = internship;
     }

     public List<ResumeInfoEntity.Work> getWork() {
          return work;
     }

     public void setWork(List<ResumeInfoEntity.Work> work) {
          this.work = work;
     }

     public List<ResumeInfoEntity.Specialty> getSpecialty() {
          return specialty;
     }

     public void setSpecialty(List<ResumeInfoEntity.Specialty> specialty) {
          this.specialty = specialty;
     }

     public List<ResumeInfoEntity.Production> getProduction() {
          return production;
     }

     public void setProduction(List<ResumeInfoEntity.Production> production) {
          this.production = production;
     }

     public List<ResumeInfoEntity.Certificate> getCertificate() {
          return certificate;
     }

     public void setCertificate(List<ResumeInfoEntity.Certificate> certificate) {
          this.certificate = certificate;
     }
}
