/*
 * Runs a card-reader call described as JSON on a background thread and passes the outcome to a
 * JavaScript callback in the activity's WebView. doInBackground parses the description and turns
 * each typed argument into a class and a value through resolveMethodParam. It then finds the
 * matching CardAgent method by reflection and invokes it on AFApplication.card. onPreExecute shows
 * the progress dialog before the work starts, hint lets the running call push text that
 * onProgressUpdate writes on the UI thread, and onPostExecute closes the dialog and calls back.
 */
package com.taldalin.hybrid.android.task;

import android.os.AsyncTask;
import android.util.Log;

import com.taldalin.hybrid.activity.HybridActivity;
import com.taldalin.hybrid.application.AFApplication;
import com.taldalin.hybrid.pos.reader.Chip;

import java.lang.reflect.Method;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <h3>刷卡业务操作异步执行器</h3>
 * 
 */
public class CardAsyncTask extends AsyncTask<String, String, JSONObject> {
	
	protected HybridActivity hybridActivity = null;
	
	protected String callback = null;
	
	protected String method = null;
	
	/**
	 * Selects the callback argument in onPostExecute: 0 passes the result's params entry as text,
	 * 1 passes the whole result object, and any other value builds an empty script.
	 */
	protected int backresult = 0;

	public CardAsyncTask(HybridActivity hybridActivity, String method, String callback, int backresult) {
		this.hybridActivity = hybridActivity;
		this.callback = callback;
		this.method = method;
		this.backresult = backresult;
	}

	@Override
	protected JSONObject doInBackground(String... params) {
		JSONObject data = null;
		try {
			data = new JSONObject();
		    
			// method holds a name and an args entry; args is read as text and parsed as a JSON
			// array of {type, value} items.
			JSONObject json = new JSONObject(method);
			
			JSONArray array = new JSONArray(json.getString("args"));
			
			Class<?> agentClass = Class.forName("com.taldalin.hybrid.pos.reader.CardAgent"); 
			
			Class<?> argsClass[] = new Class<?>[array.length()];
			
			Object objs[] = new Object[array.length()];
			
			JSONObject item = null;
			
			for (int i = 0; i < array.length(); i++) {
				item = array.getJSONObject(i);
				// Each item becomes a declared class and a converted value, e.g.
				// {"type":"int","value":" 5 "} yields Integer.class and 5.
				item = resolveMethodParam(item.getString("type"), item.getString("value"));
				argsClass[i] = (Class<?>) item.get("type");
				objs[i] = item.get("value");
			}
		    
		    // getMethod matches parameter classes exactly, so a CardAgent method is found only if
		    // it declares boxed types such as Integer or Double, not int or double.
		    Method method = agentClass.getMethod(json.getString("name"), argsClass);
		    
		    // The returned object's toString must be JSON object text; a null return or any other
		    // text ends in the catch block.
		    Object back = method.invoke(AFApplication.card, objs);

			JSONObject result = new JSONObject(back.toString());
			data.put("state", "ok");
		    // The agent's reply is stored as a string, so the callback sees it as quoted text
		    // inside data, not as a nested object.
		    data.put("result", result.toString());
		    
		    Log.d("调用业务返回值", data.toString());
		} catch(Exception e) {
			// Any failure is reported as state nok. An exception from the invoked method arrives
			// wrapped in InvocationTargetException, and a message-less exception gives err_msg
			// such as "class java.lang.NumberFormatException".
			try {
				data.put("state", "nok");
				String msg = "";
				if (e.getMessage() == null) {
					msg += e.getClass();
				} else {
					msg += e.getMessage();
				}
				data.put("err_msg", msg);
			} catch(Exception _e) {
				// A null result makes onPostExecute skip the callback.
				return null;
			}
		}
		return data;
	}
	
	/**
	 * Maps a type word and trimmed value text to a Class and a converted value; a blank type, a
	 * null value or an unknown type throws, and bad numbers or JSON throw from their parsers.
	 */
	private JSONObject resolveMethodParam(String type, String value) throws JSONException {
		JSONObject result = new JSONObject();
		if (type == null || "".equals(type.trim())) {
			throw new RuntimeException("配置方法type不能为空!");
		}
		if (value == null) {
			throw new RuntimeException("配置方法value不能为空!");
		}
		
		type = type.trim();
		value = value.trim();
		
		if (type.equals("string") || type.equals("String")) {
			result.put("type", String.class);
			result.put("value", value);
		} else if (type.equals("int") || type.equals("Integer")) {
			result.put("type", Integer.class);
			result.put("value", Integer.parseInt(value));
		} else if (type.equals("double") || type.equals("Double")) {
			result.put("type", Double.class);
			result.put("value", Double.parseDouble(value));
		} else if (type.equals("chip") || type.equals("Chip")) {
			result.put("type", Chip.class);
			result.put("value", new Chip(Integer.parseInt(value)));
		} else if (type.equals("JSONObject") || type.contains("json")) {
			result.put("type", JSONObject.class);
			result.put("value", new JSONObject(value));
		} else {
			throw new RuntimeException("无法捕获的参数类型!");
		}
		
		return result;
	}
	
	/**
     * 为客户机提供的方法，客户机每调用一次该方法，更新一次界面。
     *
     * @param message 提示信息
     */
    public void hint(String message) {
        // Safe to call from the background thread, because publishProgress hands the text to
        // onProgressUpdate on the UI thread.
        publishProgress(message);
    }
	
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        //初始化对话框
        hybridActivity.createProgressDialog(0);
        hybridActivity.setTitle("提示");
        hybridActivity.setMessage("正在工作，请等待...");
        hybridActivity.showProgress();
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        super.onPostExecute(result);
        hybridActivity.closeProgress();
        if(callback != null && result != null) {
        	try {
        		String js = "";
        		//去掉回调名称后的括号
        		if(callback.contains("()")) {
        			// Only a name containing "()" is cut at its first parenthesis, so "onCard()"
        			// becomes "onCard".
        			callback = callback.substring(0, callback.indexOf("("));
        		}
        		if(backresult == 0) {
        			js = "javascript:"+callback+"("+result.optString("params")+");";
        		}
        		if(backresult == 1) {
        			// With callback onCard() and backresult 1 the script is
        			// javascript:onCard({"state":"ok","result":"..."});
        			js = "javascript:"+callback+"("+result.toString()+");";
        		}
        		hybridActivity.mWebView.loadUrl(js);
			} catch (Exception e) {
				e.printStackTrace();
			}
        }
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
        hybridActivity.setMessage(values[0]);
    }
}
