package com.dy.sdk.business.itf;

/**业务层 只负责数据请求并返回结果 不需处理事务...*/
public abstract class BaseBusiness {

    /**
     * Each business subclass names the endpoint it requests.
     */
    protected abstract String getUrl();

}
