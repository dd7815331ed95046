/*
 * Sends HTTP GET and form-encoded POST requests through HttpURLConnection with a 3-second connect
 * and 6-second read timeout, returning the response body as text. doGet blocks the caller;
 * doPostSync starts a new thread that runs the map overload of doPost, which URL-encodes the
 * parameters and hands the string to the private doPost. Both paths return null for any status
 * other than 200 and for I/O errors, which are only printed.
 */
package com.galvidex.sdk.util.http;

import com.galvidex.sdk.util.action.IAction1;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class HttpURLConnectionUtil {

	/**连接超时*/
	private static final int CONNECT_TIME_OUT = 3000;
	/**读取数据超时*/
	private static final int READ_TIME_OUT = 6000 ;
	/**从连接池中获取连接的超时时间*/
	private static final int CONNECT_REQUEST_TIME_OUT = 1000 ;
	/**socket 通信超时*/
	private static final int SOCKET_TIME_OUT = 2 * 1000;

	/**
	 * Reads the body only on status 200; any other status leaves result null without reading the
	 * error stream.
	 */
	public static String doGet(String httpUrl) {
		HttpURLConnection connection = null;
		InputStream inputStream = null;
		BufferedReader bufferedReader = null;
		String result = null;
		try {
			URL url = new URL(httpUrl);
			connection = (HttpURLConnection) url.openConnection();
			// 设置请求方式
			connection.setRequestMethod("GET");
			// 设置连接超时时间
			connection.setConnectTimeout(CONNECT_TIME_OUT);
			// 设置读取超时时间
			connection.setReadTimeout(READ_TIME_OUT);
			// 当开始连接
			connection.connect();
			// 根据响应码判断
			if (connection.getResponseCode() == 200) {
				// 获取字符串流对象
				inputStream = connection.getInputStream();
				// 获取字符缓冲输入流
				bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
				// 流读进内存
				StringBuffer strBuffer = new StringBuffer();
				// 读去每一行的数据
				String temp = null;
				// readLine drops line ends and each line gets "\r\n" back, so a body "a\nb"
				// returns "a\r\nb\r\n" even without a trailing newline.
				while ((temp = bufferedReader.readLine()) != null) {
					strBuffer.append(temp);
					strBuffer.append("\r\n");
				}
				result = strBuffer.toString();
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Reader, stream and connection are released in finally, so they close on success and
			// on error; a failed close is only printed.
			if (bufferedReader != null) {
				try {
					bufferedReader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// 断开连接
			if (connection != null) {
				connection.disconnect();
			}
		}
		return result;
	}// doGet

	/**
	 * post http 请求
	 * @param httpUrl url
	 * @param params 参数
	 * @param callback 回调
	 */
	public static void doPostSync(final String httpUrl, final Map<String, String> params, final IAction1 callback){
		// The callback runs on this new thread, not the caller's. It receives null when the status
		// is not 200 or the request failed, because the private doPost returns null then; the
		// initial "" is passed only if doPost throws. With a null callback the request is still
		// sent and the result discarded.
		new Thread(new Runnable() {
			@Override
			public void run() {
				String response = "";
				try {
					response = doPost(httpUrl, params);
				} catch (IOException e) {
					e.printStackTrace();
				}
				if (callback != null) {
					callback.action(response);
				}
			}
		}).start();
	}

	/**
	 * 把参数拼接成 k=v&k=v 的表单字符串后发送 POST 请求
	 */
	static String doPost(String httpUrl, Map<String, String> params) throws IOException {
		// Keys and values are URL-encoded as UTF-8 and joined in the map's iteration order,
		// e.g. {a=1, b=x y} gives "a=1&b=x+y". A null or empty map sends an empty body.
		StringBuffer paramBuffer = new StringBuffer();
		// 判断参数是否为空
		if (params != null && !params.isEmpty()) {
			// 获得map的长度
			int size = params.size();
			// Counts entries so '&' goes between pairs and never after the last one.
			int currentIndex = 0;
			// 遍历map把k，v拼接成字符串
			for (Map.Entry<String, String> entry : params.entrySet()) {
				paramBuffer.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append("=")
						.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
				// 如果不是最后一个参数就拼接&返回
				if (currentIndex < size - 1) {
					paramBuffer.append("&");
				}
				currentIndex++;
			}
		}
		return doPost(httpUrl, paramBuffer.toString(), "UTF-8");
	}

	/**
	 * charset is used only to decode the response; the body is written with the platform default
	 * charset, which leaves the URL-encoded ASCII from the map overload unchanged.
	 */
	private static String doPost(String httpUrl, String param, String charset) throws IOException {
		HttpURLConnection connection = null;
		InputStream inputStream = null;
		OutputStream outputStream = null;
		BufferedReader bufferedReader = null;
		String result = null;
		try {
			URL url = new URL(httpUrl);
			connection = (HttpURLConnection) url.openConnection();
			// 设置请求方式 注意睡为大写
			connection.setRequestMethod("POST");
			// 设置连接超时时间
			connection.setConnectTimeout(CONNECT_TIME_OUT);
			// 设置读取超时时间
			connection.setReadTimeout(READ_TIME_OUT);
			// 允许写入请求体并读取响应
			connection.setDoOutput(true);
			connection.setDoInput(true);
			// 设置请求头
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			// 这个此头不能瞎写要按照标准格式
			connection.setRequestProperty("Authorization", "Bearer <ACCESS_TOKEN>");
			// All request settings and headers must be set before getOutputStream, which opens the
			// connection; HttpURLConnection rejects them afterwards.
			outputStream = connection.getOutputStream();
			outputStream.write(param.getBytes());
			// 根据请求响应码获取数据
			if (connection.getResponseCode() == 200) {
				// 读取请求返回值
				inputStream = connection.getInputStream();
				// 构建缓冲流对象
				bufferedReader = new BufferedReader(new InputStreamReader(inputStream, charset));
				// 内存缓冲流
				StringBuffer strBuffer = new StringBuffer();
				String temp = null;
				while ((temp = bufferedReader.readLine()) != null) {
					// 读取数据每次读一行
					strBuffer.append(temp);
					strBuffer.append("\r\n");
				}
				result = strBuffer.toString();
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (bufferedReader != null) {
				try {
					bufferedReader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (connection != null) {
				connection.disconnect();
			}
		}

		return result;
	}

}// end
