/*
 * Request body for editing a question or an answer: an id plus two slots of the nested QaEntity
 * ContentBean type, answer and content. Nothing here decides which slot a caller fills, and each
 * stays null until set.
 */
package com.dy.rcp.entity;

import com.dy.rcp.entity.independent.QaEntity;

/**
 * function:编辑内容(提问回答共用)请求body
 */

public class EditQaBodyEntity {
     private String id;
     private QaEntity.AttrsBean.QuestionBean.ContentBean answer;
     private QaEntity.AttrsBean.QuestionBean.ContentBean content;

     public void setId(String id){
          this.id=id;
     }
     public String getId(){
          return id;
     }

     public void setAnswer(QaEntity.AttrsBean.QuestionBean.ContentBean answer){
          this.answer=answer;
     }
     public QaEntity.AttrsBean.QuestionBean.ContentBean getAnswer(){
          return answer;
     }

     public QaEntity.AttrsBean.QuestionBean.ContentBean getContent() {
          return content;
     }

     public void setContent(QaEntity.AttrsBean.QuestionBean.ContentBean content) {
          this.content = content;
     }
}
