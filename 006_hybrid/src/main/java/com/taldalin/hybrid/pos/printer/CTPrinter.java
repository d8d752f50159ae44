/*
 * Passes params unchanged to the terminal printer and maps its retStatus onto the page's code/msg
 * format.
 */
package com.taldalin.hybrid.pos.printer;

import com.dralero.smartpos.dev.impl.SmartPayFactory;

import org.json.JSONObject;

/**
 * Dralero终端打印机：参数为 [{text,fontSize,isbold,align,isUnderLine,isWordWrap}]
 */
public class CTPrinter implements AfPrinter {

	@Override
	public String print(String params) {
		try {
			JSONObject status = new JSONObject(SmartPayFactory.getPrinterDev().print(params))
					.getJSONObject("retStatus");
			JSONObject result = new JSONObject();
			// A state of "1" gives 200 and anything else gives 500; a missing errMsg gives an
			// empty msg, and any exception gives the fixed 500 answer.
			result.put("code", "1".equals(status.getString("state")) ? 200 : 500);
			result.put("msg", status.optString("errMsg"));
			return result.toString();
		} catch (Exception e) {
			return "{\"code\":500, \"msg\":\"打印失败\"}";
		}
	}
}
