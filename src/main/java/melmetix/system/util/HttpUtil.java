/*
 * Performs blocking HTTP requests and hands back the response body, with two kinds of failure
 * reporting. The static HttpURLConnection methods return raw bytes or null. The instance methods
 * use Apache HttpClient and return a UTF-8 string or an empty string. They also share one static
 * cookie store, so cookies set by one response are sent on later requests. On a connect timeout or
 * I/O error they post a message to handler, which shows a toast in the caller's Context and
 * dismisses the optional ProgressDialog.
 */
package melmetix.system.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class HttpUtil
{
	private static final String TAG = "HttpUtil";

	//定义网络请求错误信息
	public final static int REQUST_FAILED = 1;
	/**
	 * Message.what codes for handler: CONN_FAILED is posted on a connect timeout and REQUST_FAILED
	 * on other I/O errors, so the two values only need to differ.
	 */
	public final static int CONN_FAILED = 0;

	/**
	 * Shared by every instance and by both the GET and POST methods. The first request adopts its
	 * client's own store, and each later request passes that store through its HttpContext, so
	 * cookies carry across the fresh client objects.
	 */
	static CookieStore cookie = null;
	/**
	 * Set only by the one-argument constructor; with the no-argument constructor it stays null and
	 * the handler skips dismissal.
	 */
	private ProgressDialog dialog;
	/**
	 * new Handler() binds to the Looper of the thread that builds this object, so construct
	 * HttpUtil on the main thread for the toasts and dialog dismissal to work. Each message's obj
	 * is the Context the toast is shown in.
	 */
	public Handler handler = new Handler()
	{

		@Override
		public void handleMessage(Message msg)
		{
			// Both cases dismiss a showing dialog, so a spinner opened before a failed request
			// closes. Success posts no message, so it is not dismissed here.
			switch (msg.what)
			{
			case CONN_FAILED:
				// A caller without a Context (a fragment already detached) gets no toast.
				if (msg.obj != null)
				{
					Toast.makeText((Context) (msg.obj), "网络连接超时", Toast.LENGTH_SHORT).show();
				}
				if (HttpUtil.this.dialog != null && dialog.isShowing())
				{
					dialog.dismiss();
				}
				break;

			// The senders in this class post this code only with a non-null Context.
			case REQUST_FAILED:

				Toast.makeText((Context) (msg.obj), "网络请求失败", Toast.LENGTH_SHORT).show();
				if (HttpUtil.this.dialog != null && dialog.isShowing())
				{
					dialog.dismiss();
				}
				break;
			default:
				break;
			}
		}

	};

	public HttpUtil()
	{

	}

	public HttpUtil(ProgressDialog dialog)
	{
		this.dialog = dialog;
	}

	/**
	 * 通过 HTTP 协议请求数据(GET)
	 * @return 将数据字节数组
	 */
	public static byte[] getJsonContent(String path)
	{
		// Returns the whole body only for status 200; any other status, a malformed URL or an I/O
		// error yields null, so results must be null-checked.
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		byte[] data = new byte[1024];
		try
		{
			URL url = new URL(path);
			// 通过 url 打开一个 http 连接
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			// Waits up to 5 s to connect and 10 s between reads; a timeout is an IOException and
			// so also ends in null.
			connection.setConnectTimeout(5000);
			connection.setReadTimeout(10000);
			connection.setRequestMethod("GET");
			connection.setDoInput(true);

			// getResponseCode sends the request and reads the status line, so all connection setup
			// must come before it.
			int code = connection.getResponseCode();
			Log.i(TAG, "code = " + code);
			if (code == 200)
			{
				InputStream inputStream = connection.getInputStream();
				int len = 0;
				// Each read fills up to 1024 bytes; only the first len are copied, since the rest
				// of the buffer may still hold the previous chunk.
				while ((len = inputStream.read(data)) != -1)
				{
					System.out.println("dee" + len);
					outStream.write(data, 0, len);
				}
				if (inputStream != null)
				{
					inputStream.close();
				}
				return outStream.toByteArray();
			}
		}
		catch (MalformedURLException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			Log.e(path, "打开连接失败", e);
		}

		return null;
	}

	/**
	 * 通过 HTTP 协议请求数据(GET)
	 * @param path 地址，key-请求头名数组，value-请求头值数组
	 * @return 将数据字节数组
	 */
	public static byte[] getJsonContent1(String path, String[] key, String[] value)
	{
		// Works like the one-argument version but also sends request headers. key must be non-null
		// and value must hold at least key.length entries, paired by index, e.g. key {"Accept"}
		// with value {"application/json"}.
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		byte[] data = new byte[1024];
		try
		{
			URL url = new URL(path);
			// 通过 url 打开一个 http 连接
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			connection.setConnectTimeout(5000);
			connection.setReadTimeout(10000);
			connection.setRequestMethod("GET");
			connection.setDoInput(true);
			// Headers have to be set here, before getResponseCode sends the request.
			if (key.length != 0)
			{
				for (int i = 0; i < key.length; i++)
				{
					connection.setRequestProperty(key[i], value[i]);
				}
			}
			int code = connection.getResponseCode();
			Log.i(TAG, "code = " + code);
			if (code == 200)
			{
				InputStream inputStream = connection.getInputStream();
				int len = 0;
				while ((len = inputStream.read(data)) != -1)
				{
					System.out.println("dee" + len);
					outStream.write(data, 0, len);
				}
				if (inputStream != null)
				{
					inputStream.close();
				}
				return outStream.toByteArray();
			}
		}
		catch (MalformedURLException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			Log.e(path, "打开连接失败", e);
		}

		return null;
	}

	/**
	 * http get方式请求数据
	 * @param path 地址，key-name数组，value-utf-8数组
	 * @return 返回的字符串，失败时为空串
	 */
	public String getJsonContent(String path, String[] key, String[] value, Context myContext)
	{
		if (key != null && value != null)
		{
			try
			{
				path = path + "?";
				for (int i = 0; i < key.length; i++)
				{
					path = path + key[i] + "=" + URLEncoder.encode(value[i], "utf-8") + "&";
				}
				System.out.println("path = " + path);
			}
			catch (UnsupportedEncodingException e1)
			{
				e1.printStackTrace();
			}
		}
		System.out.println("path = " + path);
		HttpClient httpclient = new DefaultHttpClient();
		HttpGet httpGet = new HttpGet(path);
		HttpParams params = new BasicHttpParams();
		// 10 s connect timeout, set on the request's own params.
		HttpConnectionParams.setConnectionTimeout(params, 10000);
		httpGet.setParams(params);
		// 设置Cookie
		HttpContext context = new BasicHttpContext();
		if (cookie != null)
		{
			context.setAttribute(ClientContext.COOKIE_STORE, cookie);
		}
		else
		{
			// On the first call the context carries no store, so this client uses its own, which
			// becomes the shared store and receives this response's cookies.
			cookie = ((DefaultHttpClient) httpclient).getCookieStore();
		}
		try
		{
			HttpResponse httpResponse = httpclient.execute(httpGet, context);
			int resultCode = httpResponse.getStatusLine().getStatusCode();
			System.out.println("get_reSultCode = " + resultCode);
			// A status other than 200, or a response without an entity, falls through to the
			// empty-string return with no toast.
			if (resultCode == 200)
			{
				HttpEntity entity = httpResponse.getEntity();
				if (entity != null)
				{
					// BufferedHttpEntity reads a streaming body fully into memory, so the string
					// is decoded from bytes already received.
					HttpEntity bufferedEntity = new BufferedHttpEntity(entity);
					InputStream inputStream = bufferedEntity.getContent();
					return getStringData(inputStream);
				}
			}
		}
		catch (ConnectTimeoutException e)
		{
			// Caught before IOException, its supertype, so a connect timeout gets the timeout
			// toast instead of the generic one. It is posted even with a null Context, which the
			// handler tolerates.
			Message message = new Message();
			message.what = CONN_FAILED;
			message.obj = myContext;
			handler.sendMessage(message);
		}
		catch (ClientProtocolException e)
		{
			// Protocol errors are also IOExceptions; caught first, they are only printed, with no
			// toast.
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
			if (myContext != null)
			{
				Message message = new Message();
				message.what = REQUST_FAILED;
				message.obj = myContext;
				handler.sendMessage(message);
			}
		}
		// The empty string marks every failure, so a caller cannot tell a failed request from a
		// 200 response with an empty body.
		return "";
	}

	/**
	 * http post方式请求数据
	 * @param path 地址，key-name数组，value-utf-8数组
	 * @return 返回的字符串，失败时为空串
	 */
	public String postJsonContent(String path, String[] key, String[] value, Context myContext)
	{
		// Sends the pairs as a UTF-8 form-encoded body; a null key sends an empty body, and value
		// needs at least key.length entries.
		HttpPost httpPost = new HttpPost(path);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		if (key != null)
		{
			for (int i = 0; i < key.length; i++)
			{
				params.add(new BasicNameValuePair(key[i], value[i]));
			}
		}
		try
		{
			HttpEntity httpentity = new UrlEncodedFormEntity(params, "utf-8");

			httpPost.setEntity(httpentity);
			HttpClient httpclient = new DefaultHttpClient();
			// 20 s connect timeout, set on the client's params rather than the request's.
			httpclient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 20000);
			HttpContext context = new BasicHttpContext();
			if (cookie != null)
			{
				context.setAttribute(ClientContext.COOKIE_STORE, cookie);
			}
			else
			{
				cookie = ((DefaultHttpClient) httpclient).getCookieStore();
			}
			HttpResponse httpResponse = httpclient.execute(httpPost, context);
			int resultCode = httpResponse.getStatusLine().getStatusCode();
			System.out.println("post_reSultCode = " + resultCode);
			if (resultCode == 200)
			{
				HttpEntity entity = httpResponse.getEntity();
				if (entity != null)
				{
					HttpEntity bufferedEntity = new BufferedHttpEntity(entity);
					InputStream inputStream = bufferedEntity.getContent();
					// Aborting here loses nothing, because the buffered entity already holds the
					// body in memory; it only releases the connection.
					httpPost.abort();
					return getStringData(inputStream);
				}
			}
		}
		catch (ConnectTimeoutException e)
		{
			Message message = new Message();
			message.what = CONN_FAILED;
			message.obj = myContext;
			handler.sendMessage(message);
		}
		catch (UnsupportedEncodingException e)
		{
			Log.e(TAG, "字符编码设置出错", e);
		}
		catch (ClientProtocolException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
			if (myContext != null)
			{
				Message message = new Message();
				message.what = REQUST_FAILED;
				message.obj = myContext;
				handler.sendMessage(message);
			}
		}
		// Reached on every failure path, and on a non-200 status or a missing entity, so the
		// connection is released before the empty string is returned.
		httpPost.abort();
		return "";
	}

	/**
	 * Posts jsonObj as a UTF-8 JSON body and returns the response body whatever the status; a
	 * non-200 status is only logged. No cookie store or timeout is applied, and network errors
	 * propagate to the caller instead of posting handler messages.
	 */
	public static String postJsonContent1(String path, JSONObject jsonObj, Context context)
			throws ClientProtocolException, IOException
	{
		HttpPost httpPost = new HttpPost(path);
		httpPost.setHeader("Content-Type", "application/json;charset=utf-8");
		StringEntity sendEntity = new StringEntity(jsonObj.toString(), "utf-8");
		Log.e(TAG, jsonObj.toString());
		httpPost.setEntity(sendEntity);
		DefaultHttpClient httpclient = new DefaultHttpClient();
		HttpResponse httpResponse = httpclient.execute(httpPost);
		int resultCode = httpResponse.getStatusLine().getStatusCode();
		Log.d(TAG, "reSultCode = " + resultCode);
		// Read before the status check, so error bodies are returned as well.
		String retSrc = EntityUtils.toString(httpResponse.getEntity());
		if (resultCode != 200)
		{
			Log.e(TAG, "请求失败, reCode = " + httpResponse.getStatusLine().getStatusCode());
		}

		return retSrc;
	}

	/*************************************** 私有方法区  ***************************************/
	/**
	 * 将数据流读为字节数组
	 */
	private static byte[] getByteData(InputStream inputStream)
	{
		// Reads the stream to its end and returns the bytes gathered, closing the stream on
		// success. On an I/O error it returns whatever was read before the failure.
		byte[] buf = new byte[1024];
		int len = 0;
		List<Byte> list = new ArrayList<Byte>();
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		try
		{
			while ((len = inputStream.read(buf)) != -1)
			{
				System.out.println("dee = " + len);
				outStream.write(buf, 0, len);
				Byte[] temp = new Byte[len];
				for (int i = 0; i < len; i++)
					temp[i] = buf[i];
				list.addAll(Arrays.asList(temp));
			}
			if (inputStream != null)
			{
				inputStream.close();
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		Byte[] arrByte = list.toArray(new Byte[list.size()]);
		byte[] arr2 = new byte[arrByte.length];
		for (int i = 0; i < arrByte.length; i++)
		{
			arr2[i] = arrByte[i];
		}
		return arr2;
	}

	private static String getStringData(InputStream inputStream)
	{
		// Decodes as UTF-8 and joins lines without their line breaks, so "a\nb" comes back as
		// "ab"; on an I/O error the text read so far is returned.
		StringBuilder sb = new StringBuilder();
		try
		{
			BufferedReader br = new BufferedReader(new InputStreamReader(inputStream, "utf-8"));
			String temp;
			while ((temp = br.readLine()) != null)
			{
				sb.append(temp);
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return sb.toString();
	}

	/**
	 * Manual check: fetches one URL with the static GET and prints the body, or "null" when the
	 * request fails.
	 */
	public static void main(String[] args)
	{
		byte[] a = HttpUtil.getJsonContent("http://203.0.113.100:8080/oa/mobile/user/findMenuPermissions.do");
		System.out.println(a == null ? null : new String(a));
	}
}
