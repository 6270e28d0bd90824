/*
 * Maps configuration names to values from UrlConfig. findConfig does the lookup, and the typed
 * getters filter its result: getStringConfig returns null and getIntConfig returns 0 when the name
 * is unknown or the value has a different type.
 */
package com.dy.imsa.service;

import com.dy.imsa.util.UrlConfig;

import org.cny.awf.base.BaseSrv;

/**
 * 
 * 配置服务
 */
public abstract class ConfigIMService extends BaseSrv{
	
	
	public static final String CONFIG_HOST = "host";
    public static final String CONFIG_PORT = "port";
    public static final String CONFIG_GET_CONTACT = "get_contact";
    public static final String CONFIG_GET_CUSTOMER_SERVICE = "get_customer_service";
    public static final String CONFIG_UPLOAD_API = "upload_api";
    public static final String CONFIG_GET_USER = "get_user";
    public static final String CONFIG_GET_APPKEY = "get_app_key";
    public static final String CONFIG_GET_TEACHER = "get_teacher";
    public static final String CONFIG_ANOYMOUS_LOGIN = "anoymous_login";
    public static final String CONFIG_REGISTER_DEVICE = "register_device";
    /**
     * findConfig has no branch for register_device or retry, so both names resolve to null here.
     */
    public static final String CONFIG_RETRY = "retry";

	
	public Object getConfig(String cfgName) {
        return findConfig(cfgName);
    }

    public String getStringConfig(String cfgName) {
        Object value = getConfig(cfgName);

        String sV = null;
        if (value instanceof String) {
            sV = (String) value;
        }

        return sV;
    }

    public int getIntConfig(String cfgName) {
        Object value = getConfig(cfgName);

        int iV = 0;
        // Only a boxed Integer counts; a Long or a numeric String such as "80" would yield 0.
        if (value instanceof Integer) {
            iV = (Integer)value;
        }

        return iV;
    }

	
	/**
	 * 
	 * @param name
	 * @return
	 * 获取指定的参数
	 */
	public Object findConfig(String name){
		// Names are matched case-sensitively with equals called on the constant, so a null or
		// unknown name falls through every branch and gets null.
		if(CONFIG_HOST.equals(name)){
		    return UrlConfig.getIMDNSIp();
		}else if(CONFIG_PORT.equals(name)){
		    return UrlConfig.getPort();
		}else if(CONFIG_GET_USER.equals(name)){
			return UrlConfig.getIMUserUrl();
		}else if(CONFIG_GET_CUSTOMER_SERVICE.equals(name)){
		    return UrlConfig.getIMGetCustomerServiceUrl();
		}else if(CONFIG_ANOYMOUS_LOGIN.equals(name)){
            return UrlConfig.getIMAnoymousLoginUrl();
        }else if(CONFIG_UPLOAD_API.equals(name)){
		    return UrlConfig.getIMUploadUrl();
		}else if(CONFIG_GET_APPKEY.equals(name)){
			return UrlConfig.getAppKey();
		}else if(CONFIG_GET_CONTACT.equals(name)){
		    return UrlConfig.getIMAttentionUrl();
		}else if(CONFIG_GET_TEACHER.equals(name)){
		   return UrlConfig.getIMGetTeacherUrl();
		}
		
		return null;
	}
	
    
}
