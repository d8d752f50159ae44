/*
 * One-method contract for services chosen by type: JSON in, JSON out, with exceptions passed on to
 * the caller.
 */
package com.taldalin.hybrid.service;

import org.json.JSONObject;

/**
 * <h3>通用服务</h3>
 * _executeTask、_executeAsyncTask、simpleTask按type找到com.taldalin.hybrid.service.&lt;Type&gt;Service，
 * 以Context构造后调用action(data)。
 */
public interface GenericService {

	JSONObject action(JSONObject data) throws Exception;
}
