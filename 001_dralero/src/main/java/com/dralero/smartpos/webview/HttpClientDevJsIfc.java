/*
 * Gives page JavaScript HTTP GET and form POST requests that run on background threads and report
 * back through a named callback. Each request runs getUrl or postUrl with the encoding, timeout
 * and gzip setting currently stored on this instance. On failure, dealException fills in an error
 * code. The JSON result is escaped for a single-quoted JavaScript literal and sent to commonHd as
 * a "javascript:" URL. Settings changed through the setters apply to every later request from the
 * same instance.
 */
package com.dralero.smartpos.webview;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.dralero.smartpos.bean.JsResponse;
import com.dralero.smartpos.webview.util.HttpsUtil;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class HttpClientDevJsIfc extends AbstractDevJsIfc {

	private static final String TAG = "HttpClientDevJsIfc";
	private static final int MESSAGE_HTTP_GET_RESPONSE = 0;
	private static final int MESSAGE_HTTP_POST_RESPONSE = 1;

	/**
	 * Key under which either the response body or the error status is added to the JsResponse.
	 */
	private static final String httpresponse = "httpresponse";

	public HttpClientDevJsIfc(WebView webview) {
		super(webview);
	}

	private String encoding = "utf-8";
	/**
	 * Handed to HttpsUtil.getHttpClient for every request; setTimeout replaces it for later
	 * requests.
	 */
	private int timeout = 65000;
	/**
	 * Controls only whether the Accept-Encoding header is sent. Gzip responses are detected and
	 * unpacked either way.
	 */
	private boolean gzipset = false;

	@JavascriptInterface
	public void setEnCoding(String encoding) {
		this.encoding = encoding;
	}

	@JavascriptInterface
	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}
	
	@JavascriptInterface
	public void setGzip(boolean set){
		this.gzipset = set;
	}

	@JavascriptInterface
	public void handleHttpGetRequest(final String uri, final String callback) {
		final JsResponse response = new JsResponse();
		new Thread() {

			public void run() {
				try {
					// Decodes the body with the instance encoding, not a caller-supplied one.
					String respose = getUrl(uri, encoding);
					response.setSuc(true, "http请求成功处理..");
					response.addData(httpresponse, respose.toString());

				} catch (Exception e) {
					e.printStackTrace();
					dealException(e, response);
				}

				// The JSON is placed inside '...' in the callback call, so it must be escaped. An
				// unescaped quote or newline would break the script.
				String resp = convertToJsString(response.toJson());
				commonHd.sendMessage(commonHd.obtainMessage(
						MESSAGE_HTTP_GET_RESPONSE, "javascript:" + callback
								+ "('" + resp + "')"));
			}
		}.start();

	}

	@JavascriptInterface
	public void handleHttpRequest(final String uri, final String packet,
			final String callback) {
		final JsResponse response = new JsResponse();
		new Thread() {

			public void run() {

				try {
					// packet must be a JSON object. A malformed one throws JSONException here,
					// which dealException reports as a data error (AS05), not a network error.
					String respose = postUrl(uri, jsonToMap(packet), encoding);
					response.setSuc(true, "http请求成功处理");
					response.addData(httpresponse, respose.toString());
				} catch (Exception e) {
					e.printStackTrace();
					dealException(e, response);
				}
				String resp = convertToJsString(response.toJson());
				commonHd.sendMessage(commonHd.obtainMessage(
						MESSAGE_HTTP_POST_RESPONSE, "javascript:" + callback
								+ "('" + resp + "')"));

			}
		}.start();
		 
	}
	
	private static String getCurrentDate() {
		Date dt = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		return sdf.format(dt);
	}
	
	@JavascriptInterface
	public String getUrl(String url, String encoding) throws Exception {

		// Returns the decoded body for status 200; any other status throws HttpStatusException. A
		// new client is created per call and shut down in finally, so no connections are kept
		// between requests.
		HttpGet request = new HttpGet(url);
		if(gzipset){
			request.setHeader("Accept-Encoding", "gzip, deflate");
		}
		HttpClient hc = HttpsUtil.getHttpClient(
				HttpsUtil.getHttpScheme(8088), null, timeout);
		try {
			HttpResponse httpResponse = hc.execute(request);

			int statusCode = httpResponse.getStatusLine().getStatusCode();
			if (statusCode == HttpURLConnection.HTTP_OK) {
				InputStream in = httpResponse.getEntity().getContent();
				BufferedInputStream bin = new BufferedInputStream(in);
				// mark and reset let the first two bytes be inspected without consuming them. The
				// plain or gzip reader therefore still sees the whole body.
				bin.mark(2);
				byte[] header = new byte[2];
				int result = bin.read(header); // 读取前两个字节
				bin.reset();
				int headerData = getShort(header); // 转为short类型
				// result is -1 for an empty body, which is then read as plain text. Otherwise the
				// bytes 0x1f, 0x8b select GZIPInputStream, even when gzipset is false.
				if (result != -1 && headerData == 0x1f8b) { // gzip流
					in = new GZIPInputStream(bin); // 使用GZIPInputStream解压GZIP流
				} else {
					in = bin;
				}
				InputStreamReader reader = new InputStreamReader(in, encoding);
				char[] buff = new char[100];
				int length = 0;
				StringBuffer sb = new StringBuffer();
				while ((length = reader.read(buff)) > 0) {
					sb.append(buff, 0, length);
				}
				bin.close();
				reader.close();
				return sb.toString();
			} else {
				throw new HttpStatusException("HTTP返回错误状态,状态码["
						+ httpResponse.getStatusLine().getStatusCode() + "]");
			}
		} catch (Exception e) {
			throw e;
		} finally {
			// Runs on success and failure alike, releasing the request and the client created for
			// this call.
			request.abort();
			hc.getConnectionManager().closeExpiredConnections();
			hc.getConnectionManager().shutdown();
		}
	}

	@JavascriptInterface
	public String postUrl(String url, Map<String, String> params,
			String encoding) throws Exception {
		// Handles the response the same way as getUrl. params become a form-encoded body in the
		// given encoding, one pair per map entry, so an empty map sends an empty form.
		List<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();
		for (Map.Entry<String, String> en : params.entrySet()) {
			pairs.add(new BasicNameValuePair(en.getKey(), en.getValue()));
		}
		HttpPost request = new HttpPost(url);
		request.setEntity(new UrlEncodedFormEntity(pairs, encoding));
		if(gzipset){
			request.setHeader("Accept-Encoding", "gzip, deflate");
		}
		HttpClient hc = HttpsUtil.getHttpClient(
				HttpsUtil.getHttpScheme(8088), null, timeout);
		try {
			HttpResponse httpResponse = hc.execute(request);

			int statusCode = httpResponse.getStatusLine().getStatusCode();
			if (statusCode == HttpURLConnection.HTTP_OK) {
				InputStream in = httpResponse.getEntity().getContent();
				BufferedInputStream bin = new BufferedInputStream(in);
				bin.mark(2);
				byte[] header = new byte[2];
				int result = bin.read(header); // 读取前两个字节
				bin.reset();
				int headerData = getShort(header); // 转为short类型
				if (result != -1 && headerData == 0x1f8b) { // gzip流
					in = new GZIPInputStream(bin); // 使用GZIPInputStream解压GZIP流
				} else {
					in = bin;
				}
				InputStreamReader reader = new InputStreamReader(in, encoding);
				char[] buff = new char[100];
				int length = 0;
				StringBuffer sb = new StringBuffer();
				while ((length = reader.read(buff)) > 0) {
					sb.append(buff, 0, length);
				}
				bin.close();
				reader.close();
				return sb.toString();
			} else {
				throw new HttpStatusException("HTTP返回错误状态,状态码["
						+ httpResponse.getStatusLine().getStatusCode() + "]");
			}
		} catch (Exception e) {
			throw e;
		} finally {
			request.abort();
			hc.getConnectionManager().closeExpiredConnections();
			hc.getConnectionManager().shutdown();
		}
	}

	/**
	 * Combines two bytes big-endian, and the second byte must be masked because Java bytes are
	 * signed. For 0x1f, 0x8b: 0x1f << 8 = 0x1f00 and 0x8b & 0xff = 0x8b, giving 0x1f8b. Without
	 * the mask, 0x8b sign-extends to 0xffffff8b and the OR gives -117.
	 */
	private int getShort(byte[] data) {
		return (data[0] << 8) | (data[1] & 0xff);
	}

	/**
	 * Chooses a message and code by exception type, with AS01 for anything unmatched, such as an
	 * unknown host. The pair is then recorded twice: as the JsResponse failure status, and as a
	 * retStatus object with retCode and errMsg under httpresponse.
	 */
	private void dealException(Exception e, JsResponse response) {
		String errMsg = tips.tip_net_error;
		String retCode = tips.tip_err_code_net_error;
		if (e instanceof JSONException) {
			errMsg = tips.tip_data_error;
			retCode = tips.tip_err_code_data_error;
		} else if (e instanceof HttpStatusException) {
			errMsg = tips.tip_net_error;
			retCode = tips.tip_err_code_http_error;
		} else if (e instanceof SocketTimeoutException) {
			errMsg = tips.tip_net_error;
			retCode = tips.tip_err_code_socket_timeout;
		} else if (e instanceof ConnectTimeoutException) {
			errMsg = tips.tip_net_error;
			retCode = tips.tip_err_code_connect_timeout;
		}
		response.setSuc(false, errMsg, retCode);
		JSONObject res = new JSONObject();
		JSONObject jas = new JSONObject();
		try {
			jas.put("retCode", retCode);
			jas.put("errMsg", errMsg);
			res.putOpt("retStatus", jas);
			response.addData(httpresponse, res);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Several message texts are identical, so failures are told apart only by the AS code.
	 */
	private static final class tips {
		public static final String tip_net_error = "对不起！通讯失败，请稍后再试！";
		public static final String tip_socket_timeout = "对不起！通讯失败，请稍后再试！";
		public static final String tip_connect_timeout = "对不起！通讯失败，请稍后再试！";
		public static final String tip_http_error = "对不起！通讯失败，请稍后再试！";
		public static final String tip_data_error = "对不起！业务暂停！";

		public static final String tip_err_code_net_error = "AS01"; //联网失败
		public static final String tip_err_code_socket_timeout = "AS07"; //响应时间超时
		public static final String tip_err_code_connect_timeout = "AS06"; //连接超时
		public static final String tip_err_code_data_error = "AS05"; //系统报错提示
		public static final String tip_err_code_http_error = "AS23"; //系统报错提示
	}

	/**
	 * Marks a non-200 status so dealException can give it the HTTP error code AS23.
	 */
	private static class HttpStatusException extends Exception {
		public HttpStatusException(String str) {

		}
	}

	/**
	 * Flattens a JSON object's top-level members into strings through getString, so numbers or
	 * nested objects arrive as their JSON text. Invalid JSON throws JSONException.
	 */
	private static Map<String, String> jsonToMap(String str) throws Exception {
		Map<String, String> result = new HashMap<String, String>();
		JSONObject json = new JSONObject(str);
		Iterator<String> it = json.keys();
		while (it.hasNext()) {
			String key = it.next().toString();
			result.put(key, json.getString(key));
		}
		return result;
	}

	/**
	 * Reads an array of [key, value] arrays and skips inner arrays shorter than two. Later
	 * duplicate keys overwrite earlier ones, and on a parse error the pairs collected so far are
	 * returned.
	 */
	private static Map<String, String> jsonArrayToMap(String str) {
		Map<String, String> result = new HashMap<String, String>();
		String key = "";
		String value = "";
		String jsonSeg = "";
		JSONArray jsonArray = null;
		try {
			jsonArray = new JSONArray(str);
			for (int i = 0; i < jsonArray.length(); i++) {

				jsonSeg = jsonArray.toString();
				JSONArray array = jsonArray.getJSONArray(i);
				if (array != null && array.length() > 1) {
					result.put(array.getString(0), array.getString(1));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Backslashes are doubled first, so the backslashes added later for quotes and line breaks are
	 * not doubled again. For example, it's followed by a newline becomes it\'s\n.
	 */
	private String convertToJsString(String str) {
		return str.replace("\\", "\\\\").replace("'", "\\'").replace("\r",
				"\\r").replace("\n", "\\n");
	}

}
