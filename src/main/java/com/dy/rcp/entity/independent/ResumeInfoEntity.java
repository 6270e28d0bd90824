package com.dy.rcp.entity.independent;

import com.dy.sso.bean.BeanResume;

/**
 * A resume as the recruitment screens read and edit it: the sign-on module's resume
 * (BeanResume) with its parts (owner, contact, will, education, work, training, internship,
 * specialty, production, certificate).
 */
public class ResumeInfoEntity extends BeanResume {
}
