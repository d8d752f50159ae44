/*
 * Runs a named piece of business logic through LogicService on a background thread and reports the
 * outcome to a JavaScript callback in the WebView. A new LogicService is built for every run, with
 * a hint service bound to this task so the logic can push progress text to the dialog. The result
 * is wrapped as state ok with the result as text, or as state nok with err_msg, and onPostExecute
 * turns it into a javascript: URL.
 */
package com.taldalin.hybrid.android.task;

import android.os.AsyncTask;
import android.util.Log;

import com.taldalin.hybrid.activity.HybridActivity;
import com.taldalin.hybrid.service.LogicService;

import org.json.JSONObject;

/**
 * <h3>通用的业务操作异步执行器</h3>
 * 
 */
public class GenericAsyncTask extends AsyncTask<String, String, JSONObject> {
	
	protected HybridActivity hybridActivity = null;
	
	protected String callback = null;
	
	protected String logic = null;
	
	protected int backresult = 0;

	/**
	 * Leaves backresult at 0, so the callback receives the params entry of the wrapped result.
	 */
	public GenericAsyncTask(HybridActivity hybridActivity, String logic, String callback) {
		this.hybridActivity = hybridActivity;
		this.callback = callback;
		this.logic = logic;
	}
	
	public GenericAsyncTask(HybridActivity hybridActivity, String logic, String callback, int backresult) {
		this.hybridActivity = hybridActivity;
		this.callback = callback;
		this.logic = logic;
		this.backresult = backresult;
	}
	
	@Override
	protected JSONObject doInBackground(String... params) {
		JSONObject data = null;
		try {
			data = new JSONObject();
		    
		    LogicService logicService = new LogicService(hybridActivity);
			// HintPlugin wraps this task, so logic that calls the hint service reaches hint and,
			// through it, publishProgress.
			HintPlugin plugin = new HintPlugin(this);
			logicService.addService("hint", plugin);
			// params[0] must be JSON object text, so execute needs at least one argument; a run
			// result that is not a JSONObject throws ClassCastException and takes the nok path.
			JSONObject result = (JSONObject)logicService.run(this.logic, new JSONObject(params[0]));
			data.put("state", "ok");
		    data.put("result", result.toString());
		    
		    Log.d("调用业务返回值", data.toString());
		} catch(Exception e) {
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
        			// "doWork()" becomes "doWork"; a name without "()" is used unchanged.
        			callback = callback.substring(0, callback.indexOf("("));
        		}
        		if(backresult == 0) {
        			js = "javascript:"+callback+"("+result.optString("params")+");";
        		}
        		if(backresult == 1) {
        			js = "javascript:"+callback+"("+result.toString()+");";
        		}
        		// onPostExecute runs on the UI thread, which is where the WebView is driven here.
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
