/*
 * Static helpers shared across the app. The logged-in Member is kept as Gson JSON under one key in
 * the user_info preferences and mirrored in PublicValue.USER. Requests open an HttpURLConnection
 * with TIMEOUT for both connect and read, send either a URL-encoded or a multipart body, and read
 * the reply through readBody. Exceptions are logged and turned into null, and non-200 replies also
 * give null, so callers only check for null. The rest are small string, size, image and time
 * helpers.
 */
package com.garlevel.jsdb.tools;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.util.Log;

import com.google.gson.Gson;
import com.garlevel.jsdb.bean.Member;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

/**
 * 工具类：用户信息、网络请求、图片与尺寸
 */
public class Tools {

	private static final String TAG = "jsdb";

	/**
	 * 保存登录用户的文件与键
	 */
	private static final String USER_FILE = "user_info";
	private static final String USER_KEY = "member";

	/**
	 * 默认超时（秒）
	 */
	private static final int TIMEOUT = 10;

	/**
	 * 取本地保存的登录用户，未登录时为 null
	 */
	public static Member getUserInfo(Context context) {
		String json = SharedPreferencesTools.getValue(context, USER_KEY, USER_FILE);
		// A missing key and an empty string both mean not logged in, and unparsable JSON also
		// gives null instead of throwing.
		if (json == null || "".equals(json)) {
			return null;
		}
		try {
			return new Gson().fromJson(json, Member.class);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 保存登录用户，并设为当前用户
	 */
	public static void saveUserInfo(Member member, Context context) {
		// The preferences write commits first and PublicValue.USER is set after, so the in-memory
		// user matches what a later getUserInfo returns.
		SharedPreferencesTools.setValue(context, USER_KEY, new Gson().toJson(member), USER_FILE);
		PublicValue.USER = member;
	}

	/**
	 * 清除登录用户（退出登录）
	 */
	public static void cleanUserInfo(Context context) {
		// Removes only the member key and leaves any other entries in user_info.
		context.getSharedPreferences(USER_FILE, Context.MODE_PRIVATE).edit().remove(USER_KEY).commit();
		PublicValue.USER = null;
	}

	/**
	 * GET 请求，返回响应内容；失败或非 200 时为 null
	 */
	public static String executeHttpGet(String url) {
		return httpGet(url, TIMEOUT);
	}

	/**
	 * GET 请求
	 * @param n 超时（秒）
	 */
	public static String httpGet(String url, int n) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			// Both timeouts take milliseconds, so n = 5 gives 5000 ms each.
			conn.setConnectTimeout(n * 1000);
			conn.setReadTimeout(n * 1000);
			return readBody(conn);
		} catch (Exception e) {
			log("GET " + url + " : " + e);
			return null;
		} finally {
			if (conn != null) {
				// disconnect runs whether readBody returned or anything threw.
				conn.disconnect();
			}
		}
	}

	/**
	 * 提交参数。值为 List（本地文件路径）时以 multipart/form-data 上传这些文件，
	 * 否则以 application/x-www-form-urlencoded 提交。
	 * @param isPost 调用方都传 true
	 * @param charset 参数编码
	 * @return 响应内容；失败或非 200 时为 null
	 */
	public static String httpPost(Map<String, Object> params, String url, boolean isPost, String charset) {
		// A single List value anywhere in the map switches the whole request to multipart.
		boolean multipart = false;
		for (Object value : params.values()) {
			if (value instanceof List) {
				multipart = true;
			}
		}
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT * 1000);
			conn.setReadTimeout(TIMEOUT * 1000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			if (multipart) {
				// The current time keeps the boundary from being a fixed string. writeMultipart
				// uses this same string for every part and for the closing line, so the header and
				// body must agree on it.
				String boundary = "----jsdb" + System.currentTimeMillis();
				conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
				OutputStream out = conn.getOutputStream();
				writeMultipart(out, params, boundary, charset);
				out.close();
			} else {
				// The body is encoded before anything is sent so its exact byte length is known,
				// which setFixedLengthStreamingMode needs up front.
				byte[] body = encodeForm(params, charset).getBytes(charset);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + charset);
				conn.setFixedLengthStreamingMode(body.length);
				OutputStream out = conn.getOutputStream();
				out.write(body);
				out.close();
			}
			// Asking for the response code inside readBody is what completes the request and waits
			// for the reply.
			return readBody(conn);
		} catch (Exception e) {
			log("POST " + url + " : " + e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * Joins key=value pairs with &, encoding both sides, so {a=1, b=null} gives a=1&b=. The pair
	 * order follows the map's iteration order.
	 */
	private static String encodeForm(Map<String, Object> params, String charset) throws IOException {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, Object> entry : params.entrySet()) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			Object value = entry.getValue();
			sb.append(URLEncoder.encode(entry.getKey(), charset)).append('=')
					.append(URLEncoder.encode(value == null ? "" : value.toString(), charset));
		}
		return sb.toString();
	}

	private static void writeMultipart(OutputStream out, Map<String, Object> params, String boundary,
			String charset) throws IOException {
		for (Map.Entry<String, Object> entry : params.entrySet()) {
			Object value = entry.getValue();
			// Each path in the List becomes its own part under the same field name, carrying only
			// the file's last name segment as filename.
			if (value instanceof List) {
				for (Object path : (List<?>) value) {
					File file = new File(String.valueOf(path));
					// The content type is guessed from the file extension; an unknown extension is
					// sent as application/octet-stream.
					String type = URLConnection.guessContentTypeFromName(file.getName());
					out.write(("--" + boundary + "\r\n"
							+ "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"; filename=\""
							+ file.getName() + "\"\r\n"
							+ "Content-Type: " + (type == null ? "application/octet-stream" : type) + "\r\n\r\n")
							.getBytes(charset));
					InputStream in = new FileInputStream(file);
					try {
						byte[] buffer = new byte[4096];
						int len;
						while ((len = in.read(buffer)) != -1) {
							out.write(buffer, 0, len);
						}
					} finally {
						in.close();
					}
					// The CRLF after the file bytes closes the part before the next boundary line.
					out.write("\r\n".getBytes(charset));
				}
			} else {
				// Any other value becomes a plain text field from toString, and null becomes an
				// empty field.
				out.write(("--" + boundary + "\r\n"
						+ "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"\r\n\r\n"
						+ (value == null ? "" : value.toString()) + "\r\n").getBytes(charset));
			}
		}
		// The boundary followed by -- closes the multipart body; it is written once, after all
		// parts.
		out.write(("--" + boundary + "--\r\n").getBytes(charset));
	}

	private static String readBody(HttpURLConnection conn) throws IOException {
		// Any status other than 200 returns null without reading the body.
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
			return null;
		}
		String charset = "UTF-8";
		String contentType = conn.getContentType();
		if (contentType != null && contentType.toLowerCase().contains("charset=")) {
			// Takes the text after charset= up to the next semicolon, trimmed. So "text/html;
			// charset=GBK; x=1" gives GBK, and a type without charset keeps UTF-8.
			charset = contentType.substring(contentType.toLowerCase().indexOf("charset=") + 8).split(";")[0].trim();
		}
		InputStream in = conn.getInputStream();
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				bytes.write(buffer, 0, len);
			}
			// Decoding once over all collected bytes keeps multi-byte characters intact when they
			// are split across 4096-byte reads.
			return new String(bytes.toByteArray(), charset);
		} finally {
			in.close();
		}
	}

	public static void log(String msg) {
		Log.i(TAG, msg);
	}

	/**
	 * 截取字符串 [start, end)，越界时取到末尾；null 时为 ""
	 */
	public static String cutString(String str, int start, int end) {
		if (str == null) {
			return "";
		}
		// start is clamped to [0, length] and end to [start, length]. For "abcdef", (2, 99) gives
		// "cdef" and (4, 1) gives "" instead of throwing.
		start = Math.max(0, Math.min(start, str.length()));
		end = Math.max(start, Math.min(end, str.length()));
		return str.substring(start, end);
	}

	/**
	 * dp 转 px
	 */
	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds to nearest: 3 dp at density 1.5 is 4.5, which
		// gives 5 rather than the truncated 4.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 从图片中间截取高宽比为 ratio 的部分
	 */
	public static Bitmap cutBitmap(Bitmap bitmap, float ratio) {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int cutW = w;
		// ratio is height over width. The crop first tries the full width at height w * ratio, and
		// if that is taller than the image it uses the full height at width h / ratio. For a
		// 400x300 image, ratio 0.5 crops 400x200 from (0, 50), and ratio 1 crops 300x300 from (50,
		// 0).
		int cutH = (int) (w * ratio);
		if (cutH > h) {
			cutH = h;
			cutW = Math.min(w, Math.max(1, (int) (h / ratio)));
		}
		// Both sides are kept at least 1 because createBitmap rejects a zero width or height,
		// which a very small ratio would otherwise produce.
		cutH = Math.max(1, cutH);
		return Bitmap.createBitmap(bitmap, (w - cutW) / 2, (h - cutH) / 2, cutW, cutH);
	}

	/**
	 * 取屏幕宽度（像素），同时存入 PublicValue.WIDTH
	 */
	public static int getScreenWidth(Activity activity) {
		PublicValue.WIDTH = activity.getResources().getDisplayMetrics().widthPixels;
		return PublicValue.WIDTH;
	}

	/**
	 * 取软件版本名，取不到时为 ""
	 */
	public static String getVision(Context context) {
		try {
			String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			// versionName is null when the package declares none; that and a missing package both
			// give "".
			return name == null ? "" : name;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/**
	 * 两个时间（毫秒）的间隔，如 "刚刚"、"5分钟前"
	 */
	public static String getTimeInterval(long from, long to) {
		// Integer division floors each step. 59999 ms is 0 minutes and gives 刚刚, 150 minutes gives
		// 2小时前, and 1500 minutes gives 1天前. A to earlier than from gives a negative count, which
		// is also below 1 and gives 刚刚.
		long minutes = (to - from) / 60000;
		if (minutes < 1) {
			return "刚刚";
		} else if (minutes < 60) {
			return minutes + "分钟前";
		} else if (minutes < 24 * 60) {
			return minutes / 60 + "小时前";
		}
		return minutes / (24 * 60) + "天前";
	}

	/**
	 * 以 JPEG 保存图片到 dir/name，目录不存在时创建
	 */
	public static void saveImage(Bitmap bitmap, String dir, String name) throws IOException {
		File folder = new File(dir);
		// mkdirs also creates missing parents. If the path still is not a directory, for example
		// because a file has that name, an IOException is thrown before any file is opened.
		if (!folder.isDirectory() && !folder.mkdirs()) {
			throw new IOException("cannot create " + dir);
		}
		FileOutputStream out = new FileOutputStream(new File(folder, name));
		try {
			// The quality is 90 of 100. A false result from compress becomes an IOException, and
			// the stream is closed either way.
			if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
				throw new IOException("cannot write " + name);
			}
		} finally {
			out.close();
		}
	}
}
