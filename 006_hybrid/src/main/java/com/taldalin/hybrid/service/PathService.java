package com.taldalin.hybrid.service;

import android.content.Context;

import com.taldalin.hybrid.application.AFApplication;

import java.io.File;

import org.json.JSONObject;

/**
 * <h3>路径服务</h3>
 * 把页面给出的根目录（www：页面目录，data：签字、照片等数据目录APP_DATA，db：数据库目录）
 * 与文件名（file，可无）组成本地路径，供页面以file://访问。
 */
public class PathService implements GenericService {

	private Context context = null;

	public PathService(Context context) {
		this.context = context;
	}

	@Override
	public JSONObject action(JSONObject data) throws Exception {
		JSONObject result = new JSONObject();
		String root = data.getString("root");
		String base;
		if("www".equals(root)) {
			base = context.getFilesDir().getAbsolutePath() + File.separator + "www" + File.separator;
		} else if("data".equals(root)) {
			base = AFApplication.APP_DATA;
		} else if("db".equals(root)) {
			// Takes the parent folder of hybrid.db's path, which gives the databases folder
			// whether or not the file exists.
			base = context.getDatabasePath("hybrid.db").getParent() + File.separator;
		} else {
			result.put("code", 500);
			result.put("msg", "未知目录:" + root);
			return result;
		}
		result.put("code", 200);
		result.put("path", "file://" + base + data.optString("file", ""));
		return result;
	}
}
