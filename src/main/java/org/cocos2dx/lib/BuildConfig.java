package org.cocos2dx.lib;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "org.cocos2dx.lib";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = -1;
  public static final String VERSION_NAME = "";
  public static final String    DOMAIN_KEY_SRSRV="SRSRV",
                                DOMAIN_KEY_SSO="sso",
                                DOMAIN_KEY_APPRAISE="appraise",
                                DOMAIN_KEY_DMS="dms",
                                DOMAIN_KEY_FS="fs",
                                DOMAIN_KEY_PES="pes",
                                DOMAIN_KEY_PES2="pes2",
                                DOMAIN_KEY_COUNT="count",
                                DOMAIN_KEY_RECRUIT="recruit",
                                DOMAIN_KEY_ORDER="order",
                                DOMAIN_KEY_IMHS="imhs",
                                DOMAIN_KEY_IMSD="imsd",
                                DOMAIN_KEY_RCP="rcp",
                                DOMAIN_KEY_COURSE="course",
                                DOMAIN_KEY_ARS="ars",
                                DOMAIN_KEY_EXTRA="extra",
                                DOMAIN_KEY_BBS="bbs",
                                DOMAIN_KEY_MOBILE="mobile",
                                DOMAIN_KEY_HOST="host",
                                DOMAIN_KEY_PORT="port",
                                DOMAIN_KEY_APPKEY="appkey",
                                DOMAIN_KEY_SRREL="srrel";
  //release -- release 环境; dev -- 开发环境;  chk -- 测试环境;  chk2 -- 测试环境；
  public static final String DOMAIN_HOST = "release";

  public static final String  DOMAIN_DATA_RELEASE = "{\"SRSRV\":\"http://sr.resource-host.example/sr\",\"srrel\":\"release\",\"sso\":\"https://sso.learnhub.example\",\"rcp\":\"https://rcp.learnhub.example\",\"course\":\"https://course.learnhub.example\",\"appraise\":\"https://appraise.learnhub.example\",\"dms\":\"https://dms.learnhub.example\",\"fs\":\"https://fs.learnhub.example\",\"order\":\"https://order.learnhub.example\",\"imhs\":\"http://imshs.learnhub.example\",\"imsd\":\"https://imsd.learnhub.example\",\"pes\":\"https://pes.learnhub.example\",\"pes2\":\"https://pes2.learnhub.example\",\"ars\":\"https://ars.learnhub.example\",\"extra\":\"https://extra.learnhub.example\",\"count\":\"https://count.learnhub.example\",\"recruit\":\"https://recruit.learnhub.example\",\"host\":\"www.learnhub.example\",\"bbs\":\"http://bbs.learnhub.example\",\"mobile\":\"https://mobile.learnhub.example\",\"port\":\"14001\",\"appkey\":\"YOUR_APP_KEY\"}";
  public static final String DOMAIN_DATA_CHK = "{\"SRSRV\":\"http://sr.resource-host.example/sr\",\"srrel\":\"chk\",\"sso\":\"https://sso.chk.devhub.example\",\"rcp\":\"https://rcp.chk.devhub.example\",\"course\":\"https://course.chk.devhub.example\",\"appraise\":\"https://appraise.chk.devhub.example\",\"dms\":\"https://dms.chk.devhub.example\",\"fs\":\"https://fs.chk.devhub.example\",\"order\":\"https://order.chk.devhub.example\",\"imhs\":\"http://imshs.chk.devhub.example\",\"imsd\":\"https://imsd.chk.devhub.example\",\"pes\":\"https://pes.chk.devhub.example\",\"pes2\":\"https://pes2.chk.devhub.example\",\"ars\":\"https://ars.chk.devhub.example\",\"extra\":\"https://extra.chk.devhub.example\",\"count\":\"https://count.chk.devhub.example\",\"recruit\":\"https://recruit.chk.devhub.example\",\"host\":\"rcp.chk.devhub.example\",\"bbs\":\"http://bbs.chk.devhub.example\",\"mobile\":\"https://mobile.chk.devhub.example\",\"port\":\"24001\",\"appkey\":\"YOUR_APP_KEY\"}";
  public static final String DOMAIN_DATA_CHK2 = "{\"SRSRV\":\"http://sr.resource-host.example/sr\",\"srrel\":\"chk2\",\"sso\":\"https://sso.chk2.learnhub.example\",\"rcp\":\"https://rcp.chk2.learnhub.example\",\"course\":\"https://course.chk2.learnhub.example\",\"appraise\":\"https://appraise.chk2.learnhub.example\",\"dms\":\"https://dms.chk2.learnhub.example\",\"fs\":\"https://fs.chk2.learnhub.example\",\"order\":\"https://order.chk2.learnhub.example\",\"imhs\":\"http://imshs.chk2.learnhub.example\",\"imsd\":\"https://imsd.chk2.learnhub.example\",\"pes\":\"https://pes.chk2.learnhub.example\",\"pes2\":\"https://pes2.chk2.learnhub.example\",\"ars\":\"https://ars.chk2.learnhub.example\",\"extra\":\"https://extra.chk2.learnhub.example\",\"count\":\"https://count.chk2.learnhub.example\",\"recruit\":\"https://recruit.chk2.learnhub.example\",\"host\":\"rcp.chk2.learnhub.example\",\"bbs\":\"http://bbs.chk2.learnhub.example\",\"mobile\":\"https://mobile.chk2.learnhub.example\",\"port\":\"15001\",\"appkey\":\"YOUR_APP_KEY\"}";
  
  public static final String DOMAIN_DATA_DEV = "{\"SRSRV\":\"http://sr.resource-host.example/sr\",\"srrel\":\"dev\",\"sso\":\"https://sso.dev.devhub.example\",\"rcp\":\"https://rcp.dev.devhub.example\",\"course\":\"https://course.dev.devhub.example\",\"appraise\":\"https://appraise.dev.devhub.example\",\"dms\":\"https://dms.dev.devhub.example\",\"fs\":\"https://fs.dev.devhub.example\",\"order\":\"https://order.dev.devhub.example\",\"imhs\":\"http://imshs.dev.devhub.example\",\"imsd\":\"https://imsd.dev.devhub.example\",\"pes\":\"https://pes.dev.devhub.example\",\"pes2\":\"https://pes2.dev.devhub.example\",\"ars\":\"https://ars.dev.devhub.example\",\"extra\":\"https://extra.dev.devhub.example\",\"count\":\"https://count.dev.devhub.example\",\"recruit\":\"https://recruit.dev.devhub.example\",\"host\":\"rcp.dev.devhub.example\",\"bbs\":\"http://bbs.dev.devhub.example\",\"mobile\":\"https://mobile.dev.devhub.example\",\"port\":\"14001\",\"appkey\":\"YOUR_APP_KEY\"}";

}
