/*
 * Sends a print job to the printer agent on a background thread and passes the printer's JSON
 * reply to a JavaScript callback. doInBackground looks up PrintAgent.print(String) by reflection
 * and invokes it on AFApplication.printer with the content given to the constructor. It returns
 * the parsed reply as it is, without a state wrapper. Failures become an object with code 500 and
 * msg, and onPostExecute closes the dialog and calls back only when backresult is 1.
 */
package com.taldalin.hybrid.android.task;

import android.os.AsyncTask;
import android.util.Log;

import com.taldalin.hybrid.activity.HybridActivity;
import com.taldalin.hybrid.application.AFApplication;

import java.lang.reflect.Method;

import org.json.JSONObject;

/**
 * <h3>打印业务操作异步执行器</h3>
 * 
 */
public class PrintAsyncTask extends AsyncTask<String, String, JSONObject> {
	
	protected HybridActivity hybridActivity = null;
	
	protected String callback = null;
	
	/**
	 * Print content for print; doInBackground's own params argument hides this name, so it is read
	 * there as this.params.
	 */
	protected String params = null;
	
	protected int backresult = 0;

	public PrintAsyncTask(HybridActivity hybridActivity, String params, String callback, int backresult) {
		this.hybridActivity = hybridActivity;
		this.callback = callback;
		this.params = params;
		this.backresult = backresult;
	}

	@Override
	protected JSONObject doInBackground(String... params) {
		JSONObject data = null;
		try {
			data = new JSONObject();
			Class<?> agentClass = Class.forName("com.taldalin.hybrid.pos.printer.PrintAgent"); 
			
			Class<?> argsClass[] = new Class<?>[1];
			
			Object objs[] = new Object[1];
			
			argsClass[0] = String.class;
			objs[0] = this.params;
		    
		    Method method = agentClass.getMethod("print", argsClass);
		    
		    // The reply's toString must be JSON object text, and the parsed object replaces the
		    // empty data object as the task result.
		    Object back = method.invoke(AFApplication.printer, objs);
			
			String result = back.toString();
		    
			data = new JSONObject(result);
		    Log.d("调用业务返回值", data.toString());
		} catch(Exception e) {
			try {
				// data is replaced only after a successful parse, so the error fields go into the
				// empty object created before the call, e.g. {"code":500,"msg":"..."}.
				data.put("code", 500);
				String msg = "";
				if (e.getMessage() == null) {
					msg += e.getClass();
				} else {
					msg += e.getMessage();
				}
				data.put("msg", msg);
			} catch(Exception _e) {
				// Returning null skips the callback in onPostExecute.
				return null;
			}
		}
		return data;
	}
	
	/**
     * 为客户机提供的方法，客户机每调用一次该方法，更新一次界面。
     *
     * @param message 提示信息
     */
    public void hint(String message) {
        publishProgress(message);
    }
	
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        //初始化对话框
        hybridActivity.createProgressDialog(0);
        hybridActivity.setTitle("提示");
        hybridActivity.setMessage("正在打印，请等待...");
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
        			callback = callback.substring(0, callback.indexOf("("));
        		}
        		// With callback onPrint() the script becomes javascript:onPrint({...}); carrying
        		// the printer reply unchanged.
        		if(backresult == 1) {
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
