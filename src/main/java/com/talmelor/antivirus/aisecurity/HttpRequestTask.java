/*
 * Runs one HTTP request off the UI thread through AsyncTask, and subclasses read the returned body
 * in onPostExecute. doRequest adds a token cookie and the app's package, version code and language
 * to the caller's parameters, packs all parameters into one JSON object sent as the single form
 * field "data", and dispatches on method.
 */
package com.talmelor.antivirus.aisecurity;

import android.os.AsyncTask;

import com.talmelor.antivirus.aisecurity.util.NetUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpRequestTask extends AsyncTask{

	public static class RequestParams{

		public Map<String, String> params = new HashMap<>();
		public Map<String, String> headers = new HashMap();
		public int method; // 0 GET, 1 POST
		public String url = null;

		public RequestParams(String url, int method)
		{
			this.url = url;
			this.method = method;
		}
	}

	protected String doRequest(RequestParams... reqs)
	{

		String result = null;
		// Only the first RequestParams is used, and its maps are changed in place, so a reused
		// instance still carries the added keys.
		RequestParams req = reqs[0];
		req.headers.put("cookie","token="+DeviceInfo.getToken());
		req.params.put("package",AppConstants.sPackageName);
		req.params.put("versioncode",String.valueOf(AppConstants.sVersionCode));
		req.params.put("lang",AppConstants.sLanguage);

		// the request parameters are sent as one JSON object in the "data" field
		JSONObject jsonResult = new JSONObject();
		for (String key : req.params.keySet()) {
			try {
				jsonResult.put(key,req.params.get(key));
			} catch (JSONException e) {

			}
		}
		Map<String, String> form = new HashMap<String, String>();
		form.put("data", jsonResult.toString());
		switch(req.method){
			case AppConstants.HTTP_METHOD_GET:
				result = NetUtils.httpGet(req.url, req.headers, form);
				break;
			case AppConstants.HTTP_METHOD_POST:
				result = NetUtils.httpPost(req.url,req.headers,form);
				break;
			// Any method other than GET or POST sends nothing and returns null.
			default:
				break;
		}
		return result;
	}

	@Override
	protected Object doInBackground(Object[] objs)
	{
		return doRequest((RequestParams) objs[0]);
	}
}
