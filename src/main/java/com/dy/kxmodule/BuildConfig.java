package com.dy.kxmodule;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.dy.kxmodule";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = -1;
  public static final String VERSION_NAME = "";
  public static final String DOMAIN_DATA_RELEASE = "{\"SRSRV\":\"http://sr.partner.example/sr\",\"srrel\":\"release\",\"sso\":\"https://sso.learnsite.example\",\"rcp\":\"https://www.learnsite.example\",\"course\":\"https://course.learnsite.example\",\"appraise\":\"https://appraise.learnsite.example\",\"dms\":\"https://dms.learnsite.example\",\"fs\":\"https://fs.learnsite.example\",\"order\":\"https://order.learnsite.example\",\"imhs\":\"http://imshs.learnsite.example\",\"imsd\":\"https://imsd.learnsite.example\",\"pes\":\"https://pes.learnsite.example\",\"pes2\":\"https://pes2.learnsite.example\",\"ars\":\"https://ars.learnsite.example\",\"extra\":\"https://extra.learnsite.example\",\"count\":\"https://count.learnsite.example\",\"recruit\":\"https://recruit.learnsite.example\",\"host\":\"www.learnsite.example\",\"bbs\":\"http://bbs.learnsite.example\",\"mobile\":\"https://mobile.learnsite.example\",\"port\":\"14001\",\"appkey\":\"YOUR_APP_KEY\"}";
  public static final String DOMAIN_DATA_DEV = "{\"SRSRV\":\"https://sr.partner.example/sr\",\"srrel\":\"dev\",\"sso\":\"https://sso.dev.staging.example\",\"rcp\":\"https://rcp.dev.staging.example\",\"course\":\"https://course.dev.staging.example\",\"appraise\":\"https://appraise.dev.staging.example\",\"dms\":\"https://dms.dev.staging.example\",\"fs\":\"https://fs.dev.staging.example\",\"order\":\"https://order.dev.staging.example\",\"imhs\":\"https://imshs.dev.staging.example\",\"imsd\":\"https://imsd.dev.staging.example\",\"pes\":\"https://pes.dev.staging.example\",\"pes2\":\"https://pes2.dev.staging.example\",\"ars\":\"https://ars.dev.staging.example\",\"extra\":\"https://extra.dev.staging.example\",\"count\":\"https://count.dev.staging.example\",\"recruit\":\"https://recruit.dev.staging.example\",\"host\":\"rcp.dev.staging.example\",\"bbs\":\"https://bbs.dev.staging.example\",\"mobile\":\"https://mobile.dev.staging.example\",\"port\":\"14001\",\"appkey\":\"YOUR_APP_KEY\"}";
  public static final String DOMAIN_DATA_CHK2 = "{\"SRSRV\":\"http://sr.partner.example/sr\",\"srrel\":\"chk2\",\"sso\":\"https://sso.chk2.learnsite.example\",\"rcp\":\"https://rcp.chk2.learnsite.example\",\"course\":\"https://course.chk2.learnsite.example\",\"appraise\":\"https://appraise.chk2.learnsite.example\",\"dms\":\"https://dms.chk2.learnsite.example\",\"fs\":\"https://fs.chk2.learnsite.example\",\"order\":\"https://order.chk2.learnsite.example\",\"imhs\":\"http://imshs.chk2.learnsite.example\",\"imsd\":\"https://imsd.chk2.learnsite.example\",\"pes\":\"https://pes.chk2.learnsite.example\",\"pes2\":\"https://pes2.chk2.learnsite.example\",\"ars\":\"https://ars.chk2.learnsite.example\",\"extra\":\"https://extra.chk2.learnsite.example\",\"count\":\"https://count.chk2.learnsite.example\",\"recruit\":\"https://recruit.chk2.learnsite.example\",\"host\":\"rcp.chk2.learnsite.example\",\"bbs\":\"http://bbs.chk2.learnsite.example\",\"mobile\":\"https://mobile.chk2.learnsite.example\",\"port\":\"15001\",\"appkey\":\"YOUR_APP_KEY\"}";
  public static final String DOMAIN_DATA_CHK = "{\"SRSRV\":\"https://sr.partner.example/sr\",\"srrel\":\"chk\",\"sso\":\"https://sso.chk.staging.example\",\"rcp\":\"https://rcp.chk.staging.example\",\"course\":\"https://course.chk.staging.example\",\"appraise\":\"https://appraise.chk.staging.example\",\"dms\":\"https://dms.chk.staging.example\",\"fs\":\"https://fs.chk.staging.example\",\"order\":\"https://order.chk.staging.example\",\"imhs\":\"https://imshs.chk.staging.example\",\"imsd\":\"https://imsd.chk.staging.example\",\"pes\":\"https://pes.chk.staging.example\",\"pes2\":\"https://pes2.chk.staging.example\",\"ars\":\"https://ars.chk.staging.example\",\"extra\":\"https://extra.chk.staging.example\",\"count\":\"https://count.chk.staging.example\",\"recruit\":\"https://recruit.chk.staging.example\",\"host\":\"rcp.chk.staging.example\",\"bbs\":\"https://bbs.chk.staging.example\",\"mobile\":\"https://mobile.chk.staging.example\",\"port\":\"24001\",\"appkey\":\"YOUR_APP_KEY\"}";
  public static final String DOMAIN_HOST = "chk2";
  public static final String DOMAIN_KEY_APPKEY = "appkey";
  public static final String DOMAIN_KEY_APPRAISE = "appraise";
  public static final String DOMAIN_KEY_ARS = "ars";
  public static final String DOMAIN_KEY_BBS = "bbs";
  public static final String DOMAIN_KEY_COUNT = "count";
  public static final String DOMAIN_KEY_COURSE = "course";
  public static final String DOMAIN_KEY_DMS = "dms";
  public static final String DOMAIN_KEY_EXTRA = "extra";
  public static final String DOMAIN_KEY_FS = "fs";
  public static final String DOMAIN_KEY_HOST = "host";
  public static final String DOMAIN_KEY_IMHS = "imhs";
  public static final String DOMAIN_KEY_IMSD = "imsd";
  public static final String DOMAIN_KEY_MOBILE = "mobile";
  public static final String DOMAIN_KEY_ORDER = "order";
  public static final String DOMAIN_KEY_PES = "pes";
  public static final String DOMAIN_KEY_PES2 = "pes2";
  public static final String DOMAIN_KEY_PORT = "port";
  public static final String DOMAIN_KEY_RCP = "rcp";
  public static final String DOMAIN_KEY_RECRUIT = "recruit";
  public static final String DOMAIN_KEY_SRREL = "srrel";
  public static final String DOMAIN_KEY_SRSRV = "SRSRV";
  public static final String DOMAIN_KEY_SSO = "sso";
}
