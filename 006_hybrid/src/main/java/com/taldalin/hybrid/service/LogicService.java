/*
 * Runs a named JavaScript file with Rhino and returns its result as a JSONObject. Each run builds
 * a fresh scope holding the objects registered through addService and data parsed from param.
 * Services must therefore be added before run, and no script state survives between calls.
 */
package com.taldalin.hybrid.service;

import android.content.Context;

import com.taldalin.hybrid.util.CommUtil;
import com.taldalin.hybrid.util.LogUtil;

import org.json.JSONObject;
import org.mozilla.javascript.NativeJSON;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;
import org.mozilla.javascript.json.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * <h3>业务逻辑服务</h3>
 * 运行从REMOTE_BZ_PREFIX同步到本地的业务逻辑文件（&lt;logic&gt;.js，Rhino解释执行）。
 * 脚本中data为传入的参数，addService加入的对象以其名称可见；
 * 脚本最后一个表达式的值（对象或JSON文本）即为结果。
 */
public class LogicService {

	private Context context = null;

	private Map<String, Object> services = new HashMap<String, Object>();

	public LogicService(Context context) {
		this.context = context;
	}

	public void addService(String name, Object service) {
		services.put(name, service);
	}

	public Object run(String logic, JSONObject param) throws Exception {
		String script = readLogic(logic);
		// Context.enter binds a Rhino context to this thread; the exit in finally pairs with it
		// even when the script throws.
		org.mozilla.javascript.Context cx = org.mozilla.javascript.Context.enter();
		try {
			// Android上不能生成字节码，只能解释执行
			cx.setOptimizationLevel(-1);
			Scriptable scope = cx.initStandardObjects();
			for (Map.Entry<String, Object> service : services.entrySet()) {
				ScriptableObject.putProperty(scope, service.getKey(),
						org.mozilla.javascript.Context.javaToJS(service.getValue(), scope));
			}
			// param goes through its JSON text so the script sees native JS objects and arrays
			// rather than a Java JSONObject.
			ScriptableObject.putProperty(scope, "data", new JsonParser(cx, scope).parseValue(param.toString()));
			Object result = cx.evaluateString(scope, script, logic, 1, null);
			// A returned object is stringified, and a returned string is taken as JSON text; for
			// example, {a:1} becomes {"a":1}. An array, or a string that is not an object, fails
			// in the JSONObject constructor.
			if (result instanceof Scriptable) {
				result = NativeJSON.stringify(cx, scope, result, null, null);
			}
			if (result == null || result instanceof Undefined) {
				throw new Exception("业务逻辑" + logic + "没有返回结果");
			}
			return new JSONObject(result.toString());
		} finally {
			org.mozilla.javascript.Context.exit();
		}
	}

	/**
	 * 业务逻辑文件：filesDir/REMOTE_BZ_PREFIX/&lt;logic&gt;.js
	 */
	private String readLogic(String logic) throws Exception {
		// The prefix is joined as given once backslashes become slashes, so it must end with a
		// separator; for example, a prefix of bz\ and a logic of check read filesDir/bz/check.js.
		String prefix = CommUtil.getHybridContext(context).getString("REMOTE_BZ_PREFIX").replace('\\', '/');
		String name = logic.endsWith(".js") ? logic : logic + ".js";
		File file = new File(context.getFilesDir(), prefix + name);
		LogUtil.d("LogicService", file.getAbsolutePath());
		InputStream in = new FileInputStream(file);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}
}
