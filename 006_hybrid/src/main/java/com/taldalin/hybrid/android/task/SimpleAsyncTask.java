/*
 * Runs a native SDK task described by a JSON object and reports the outcome to the page through a
 * callback and optional alerts. execute takes the callback format string, and doInBackground reads
 * up to three hint texts from the json's hint array, shows the first as progress and hands the
 * work to action. onPostExecute treats a result with no code, or with code 200, as success;
 * anything else, including null, shows the failure hint.
 */
package com.taldalin.hybrid.android.task;

import android.os.AsyncTask;

import com.taldalin.hybrid.activity.HybridActivity;
import com.taldalin.hybrid.android.NativeBaseMethod;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * <h3>SDK简单封装异步执行器</h3>
 * 
 */
public class SimpleAsyncTask extends AsyncTask<String, String, JSONObject> {
	
	protected HybridActivity hybridActivity = null;
	
	protected JSONObject json = null;
	
	protected String callback = null;
	
	protected String progressHint = null;
	
	protected String successHint = null;
	
	protected String failureHint = null;

	public SimpleAsyncTask(HybridActivity hybridActivity, JSONObject json) {
		this.hybridActivity = hybridActivity;
		this.json = json;
	}
	
	@Override
	protected JSONObject doInBackground(String... params) {
		try {
			// The callback is a String.format pattern whose %s is replaced by the result JSON in
			// onPostExecute.
			callback = params[0];
			JSONArray hints = json.getJSONArray("hint");
			// isNull is also true for an index past the end, so a hint array with fewer than three
			// entries leaves the later hints null.
			if(!hints.isNull(0)) {
				progressHint = hints.getString(0).toString();
			}
			if(!hints.isNull(1)) {
				successHint = hints.getString(1).toString();
			}
			if(!hints.isNull(2)) {
				failureHint = hints.getString(2).toString();
			}
			
			publishProgress(progressHint);
			return action();
		} catch (Exception e) {
			// Any error returns null, which onPostExecute treats as failure.
			return null;
		}
	}
	
	/**
	 * Overridable work step; by default it passes the WebView and json to
	 * NativeBaseMethod._executeTask.
	 */
	protected JSONObject action() throws Exception {
		return NativeBaseMethod._executeTask(hybridActivity.mWebView, json);
	}
	
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        //初始化对话框
        hybridActivity.createProgressDialog(0);
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        super.onPostExecute(result);
        hybridActivity.closeProgress();
        if(result != null) {
        	try {
        		// e.g. {"code":200,...}, or a result with no code, counts as success, while
        		// {"code":500} shows failureHint.
        		if(!result.has("code") || result.getInt("code") == 200) {
        			if(callback!=null) {
        				hybridActivity.mWebView.loadUrl(String.format(callback, result.toString()));
        			}
        			if(successHint != null) {
        				NativeBaseMethod.alert(hybridActivity.mWebView, successHint);
        			}
        		}else {
        			if(failureHint != null) {
        				NativeBaseMethod.alert(hybridActivity.mWebView, failureHint);
        			}
        		}
			} catch (Exception e) {
				// A code that is not an integer, or a failing callback format, ends here and is
				// shown as failure.
				if(failureHint != null) {
					NativeBaseMethod.alert(hybridActivity.mWebView, failureHint);
				}
			}
        }else {
        	if(failureHint != null) {
				NativeBaseMethod.alert(hybridActivity.mWebView, failureHint);
			}
        }
    }
    
    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
        hybridActivity.setMessage(values[0]);
    }
}
