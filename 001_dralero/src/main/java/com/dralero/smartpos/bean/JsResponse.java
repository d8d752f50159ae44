package com.dralero.smartpos.bean;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/***********
 * 
 * @类描述：AndroidJS 返回的格式的封装类
 *
 **********/
public class JsResponse {
private static final Loger logger = Loger.getLogger(JsResponse.class);
	/**
	 * 是否执行成功
	 */
	private boolean suc = true;

	/**
	 * 消息
	 */
	private String msg = "";
	/**
	 * Left empty unless set through the three-argument setSuc; toJson always emits it.
	 */
	private String retCode = "";

	/**
	 * 返回的json
	 */
	@SuppressWarnings("rawtypes")
	private Map data = new HashMap();

	/**
	 * 构造函数
	 */
	public JsResponse() {
	}

	/**
	 * 构造函数
	 * 
	 * @param suc
	 *            操作是否成功
	 * @param msg
	 *            提示信息
	 * @param data
	 *            返回数据
	 */
	public JsResponse(boolean suc, String msg, Map<String, String> data) {
		// The map is stored as passed, not copied, so later addData calls change the caller's map.
		// A null map is accepted here but makes toJson fall back to its fixed error string.
		this.suc = suc;
		this.msg = msg;
		this.data = data;
	}

	/**
	 * @return the suc
	 */
	public boolean isSuc() {
		return suc;
	}

	/**
	 * 设置 是否成功
	 * 
	 * @param suc
	 *            是否成功
	 * @param msg
	 *            提示信息
	 */
	public void setSuc(boolean suc, String msg) {
		this.suc = suc;
		this.msg = msg;
	}

	/**
	 * 设置 是否成功
	 * 
	 * @param suc
	 *            是否成功
	 * @param msg
	 *            提示信息
	 * @param retCode
	 *            错误编码
	 */
	public void setSuc(boolean suc, String msg, String retCode) {
		this.suc = suc;
		this.msg = msg;
		this.retCode = retCode;
	}

	/**
	 * @return the msg
	 */
	public String getMsg() {
		return msg;
	}

	/**
	 * @param msg
	 *            the msg to set
	 */
	public void setMsg(String msg) {
		this.msg = msg;
	}

	/**
	 * 获取错误码key值
	 * 
	 * @return 错误码key
	 */
	public static String getErrcode() {
		// Must match the key toJson uses for the error code inside retStatus.
		return "retCode";
	}

	/**
	 * @return the data
	 */
	@SuppressWarnings("rawtypes")
	public Map<String, String> getData() {
		return data;
	}

	/**
	 * @param data
	 *            the data to set
	 */
	@SuppressWarnings("rawtypes")
	public void setData(Map<String, ?> data) {
		this.data = data;
	}

	/**
	 * 添加返回参数
	 * 
	 * @param key
	 *            参数key
	 * @param val
	 *            参数值
	 */
	@SuppressWarnings("unchecked")
	public synchronized void addData(String key, Object val) {
		// Recreates the map after setData(null) or a null constructor argument.
		if (data == null) {
			data = new HashMap();
		}
		data.put(key, val);
	}

	/**
	 * 以json格式输出结果
	 * 
	 * @return json结果
	 */
	@SuppressWarnings("rawtypes")
	public String toJson() {
		// Output shape: {"retStatus":{"state":"1" or
		// "0","errMsg":...,"retCode":...},"retData":{...}}, with map keys taken via toString.
		try {
			JSONObject result = new JSONObject();
			JSONObject err = new JSONObject();
			JSONObject data = new JSONObject();
			err.put("state", suc ? "1" : "0");
			err.put("errMsg", msg);
			err.put("retCode", retCode);
			for (Iterator it = this.data.entrySet().iterator(); it.hasNext();) {
				Map.Entry entry = (Map.Entry) it.next();
				data.put(entry.getKey().toString(), entry.getValue());
			}
			result.put("retStatus", err);
			result.put("retData", data);
			return result.toString();
		} catch (Exception e) {
			logger.debug(e.getMessage(), e);
		}
		// Returned on any failure, such as a null data map; it carries no retCode or retData.
		return "{\"retStatus\":{\"state\":\"0\",\"errMsg\":\"程序异常\"}}";

	}

}
