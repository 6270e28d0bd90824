package com.dy.kuxiao;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.dy.kuxiao";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "kuxiao_cn";
    public static final int VERSION_CODE = 102160;
    public static final String VERSION_NAME = "1.0.2.160";
  
	public static final String DOMAIN_KEY_SRREL="srrel";  //dev, chk, chk2, release
	
	public static final String DOMAIN_KEY_PORT = "port";  //port: 长连接端口
	public static final String DOMAIN_KEY_SRSRV = "SRSRV";  //SRSRV: 直播基础服务
	public static final String DOMAIN_KEY_SSO = "sso";  // sso: 登录服务(SS)的域名
	public static final String DOMAIN_KEY_RCP = "rcp";  // rcp: 注册服务(RgiCenter)的域名
	public static final String DOMAIN_KEY_COURSE = "course";  // course: 课程服务(COS)的域名
	public static final String DOMAIN_KEY_APPRAISE = "appraise";  // appraise: 点评服务(APPRAISE)的域名
	public static final String DOMAIN_KEY_DMS = "dms";  // dms: 数据管理服务(DMS)的域名
	public static final String DOMAIN_KEY_FS = "fs";  // fs: 文件服务(FS)的域名
	public static final String DOMAIN_KEY_ORDER = "order";  // order: 订单服务(SOS)的域名
	public static final String DOMAIN_KEY_IMHS = "imhs";  // imhs: 即时消息(IM)的域名
	public static final String DOMAIN_KEY_IMSD = "imsd";  // imsd: 即时消息(SD)的域名
	public static final String DOMAIN_KEY_PES = "pes";  // pes: Push Event Service(PES)的域名
	public static final String DOMAIN_KEY_PES2 = "pes2";  // pes2: Push Event Service(PES)的域名
	public static final String DOMAIN_KEY_ARS = "ars";  // ars: 评测系统(ARS)的域名
	public static final String DOMAIN_KEY_EXTRA = "extra";  // extra: 获取一些额外信息的域名
	public static final String DOMAIN_KEY_COUNT = "count";  // count: 统计 的域名
	public static final String DOMAIN_KEY_RECRUIT = "recruit";  // recruit: 机构招生的域名
	public static final String DOMAIN_KEY_HOST = "host";  // host: websocket域名
	public static final String DOMAIN_KEY_APPKEY = "appkey";  // appkey: 应用的AppKey
	public static final String DOMAIN_KEY_MOBILE = "mobile";  // mobile： 用户绑定手机码的域名
	public static final String DOMAIN_KEY_BBS = "bbs";
	
    public static final String DOMAIN_DATA_DEV = "{\"SRSRV\":\"https://sr.live.example/sr\",\"srrel\":\"dev\",\"sso\":\"https://sso.dev.staging.example\",\"rcp\":\"https://rcp.dev.staging.example\",\"course\":\"https://course.dev.staging.example\",\"appraise\":\"https://appraise.dev.staging.example\",\"dms\":\"https://dms.dev.staging.example\",\"fs\":\"https://fs.dev.staging.example\",\"order\":\"https://order.dev.staging.example\",\"imhs\":\"https://imshs.dev.staging.example\",\"imsd\":\"https://imsd.dev.staging.example\",\"pes\":\"https://pes.dev.staging.example\",\"pes2\":\"https://pes2.dev.staging.example\",\"ars\":\"https://ars.dev.staging.example\",\"extra\":\"https://extra.dev.staging.example\",\"count\":\"https://count.dev.staging.example\",\"recruit\":\"https://recruit.dev.staging.example\",\"host\":\"rcp.dev.staging.example\",\"bbs\":\"https://bbs.dev.staging.example\",\"mobile\":\"https://mobile.dev.staging.example\",\"port\":\"14001\",\"appkey\":\"abccc\"}";
    public static final String DOMAIN_DATA_CHK = "{\"SRSRV\":\"https://sr.live.example/sr\",\"srrel\":\"chk\",\"sso\":\"https://sso.chk.staging.example\",\"rcp\":\"https://rcp.chk.staging.example\",\"course\":\"https://course.chk.staging.example\",\"appraise\":\"https://appraise.chk.staging.example\",\"dms\":\"https://dms.chk.staging.example\",\"fs\":\"https://fs.chk.staging.example\",\"order\":\"https://order.chk.staging.example\",\"imhs\":\"https://imshs.chk.staging.example\",\"imsd\":\"https://imsd.chk.staging.example\",\"pes\":\"https://pes.chk.staging.example\",\"pes2\":\"https://pes2.chk.staging.example\",\"ars\":\"https://ars.chk.staging.example\",\"extra\":\"https://extra.chk.staging.example\",\"count\":\"https://count.chk.staging.example\",\"recruit\":\"https://recruit.chk.staging.example\",\"host\":\"rcp.chk.staging.example\",\"bbs\":\"https://bbs.chk.staging.example\",\"mobile\":\"https://mobile.chk.staging.example\",\"port\":\"24001\",\"appkey\":\"abccc\"}";
    public static final String DOMAIN_DATA_CHK2 = "{\"SRSRV\":\"http://sr.live.example/sr\",\"srrel\":\"chk2\",\"sso\":\"https://sso.chk2.school.example\",\"rcp\":\"https://rcp.chk2.school.example\",\"course\":\"https://course.chk2.school.example\",\"appraise\":\"https://appraise.chk2.school.example\",\"dms\":\"https://dms.chk2.school.example\",\"fs\":\"https://fs.chk2.school.example\",\"order\":\"https://order.chk2.school.example\",\"imhs\":\"http://imshs.chk2.school.example\",\"imsd\":\"https://imsd.chk2.school.example\",\"pes\":\"https://pes.chk2.school.example\",\"pes2\":\"https://pes2.chk2.school.example\",\"ars\":\"https://ars.chk2.school.example\",\"extra\":\"https://extra.chk2.school.example\",\"count\":\"https://count.chk2.school.example\",\"recruit\":\"https://recruit.chk2.school.example\",\"host\":\"rcp.chk2.school.example\",\"bbs\":\"http://bbs.chk2.school.example\",\"mobile\":\"https://mobile.chk2.school.example\",\"port\":\"15001\",\"appkey\":\"abccc\"}";
    public static final String DOMAIN_DATA_RELEASE = "{\"SRSRV\":\"http://sr.live.example/sr\",\"srrel\":\"release\",\"sso\":\"https://sso.school.example\",\"rcp\":\"https://www.school.example\",\"course\":\"https://course.school.example\",\"appraise\":\"https://appraise.school.example\",\"dms\":\"https://dms.school.example\",\"fs\":\"https://fs.school.example\",\"order\":\"https://order.school.example\",\"imhs\":\"http://imshs.school.example\",\"imsd\":\"https://imsd.school.example\",\"pes\":\"https://pes.school.example\",\"pes2\":\"https://pes2.school.example\",\"ars\":\"https://ars.school.example\",\"extra\":\"https://extra.school.example\",\"count\":\"https://count.school.example\",\"recruit\":\"https://recruit.school.example\",\"host\":\"www.school.example\",\"bbs\":\"http://bbs.school.example\",\"mobile\":\"https://mobile.school.example\",\"port\":\"14001\",\"appkey\":\"abccc\"}";
    
    public static final String DOMAIN_HOST = "chk2";
}
