/*
 * Sends one form-encoded POST with DefaultHttpClient and returns the trimmed response body as a
 * string.
 */
package com.dordaro.akne.utils;

import java.io.IOException;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

/**
 * HTTP POST 请求工具
 */
public class HttpClientUtil {
	private HttpClientUtil() {
	}
	public static String GetStringForHttpPost(List<NameValuePair> params,String url) throws ClientProtocolException, IOException{
		HttpClient httpclient=new DefaultHttpClient();
		// This is only the connect timeout of 7 seconds; waiting for the response is not limited
		// by it.
		HttpConnectionParams.setConnectionTimeout(httpclient.getParams(), 7000);
		HttpPost post=new HttpPost(url);
		// With null params the POST goes out with no body.
		if(params!=null){
			HttpEntity httpEntity=new UrlEncodedFormEntity(params,"utf-8");
			post.setEntity(httpEntity);
		}
		HttpResponse response=httpclient.execute(post);
		// Any status other than 200 returns null, so callers must check for it; network errors are
		// thrown as IOException instead.
		if(response.getStatusLine().getStatusCode()==200){
			return EntityUtils.toString(response.getEntity()).trim();
		}
		return null;
	}
}
