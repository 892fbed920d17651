package jsonParse;

import connect.ConnectScreen;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class JSONfunctions {

	// The JSON object at this URL, or null when it can't be had
	public static JSONObject getJSONfromURL(String url) {
		HttpClient httpclient = new DefaultHttpClient();
		try {
			HttpResponse response = httpclient.execute(new HttpGet(url));
			return ConnectScreen.convertStreamToJSONObject(response.getEntity().getContent());
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
}
