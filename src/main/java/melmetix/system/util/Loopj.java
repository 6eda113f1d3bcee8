/*
 * Wraps one shared loopj AsyncHttpClient whose requests report to the handler passed in. get, post
 * and download each reset the timeout to 12000 ms before sending, so a value from setTimeout lasts
 * only until the next request. download is a GET whose file handler receives the body.
 */
package melmetix.system.util;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public class Loopj
{
	private static AsyncHttpClient client = new AsyncHttpClient();

	public static AsyncHttpClient getInstance()
	{
		if (client == null)
		{
			client = new AsyncHttpClient();
		}
		return client;
	}

	public static void setTimeout(int time)
	{
		client.setTimeout(time);
	}

	public static void get(String url, RequestParams params, AsyncHttpResponseHandler responseHandler)
	{
		setTimeout(12000);
		client.get(url, params, responseHandler);
	}

	public static void post(String url, RequestParams params, AsyncHttpResponseHandler responseHandler)
	{
		setTimeout(12000);
		client.post(url, params, responseHandler);
	}

	public static void download(String url, RequestParams params,
			FileAsyncHttpResponseHandler fileAsyncHttpResponseHandler)
	{
		setTimeout(12000);
		client.get(url, params, fileAsyncHttpResponseHandler);

	}

}
