/*
 * Static network and bitmap helpers. getWebservice posts form fields and returns the reply text,
 * and returnBitMap downloads and decodes an image. Both read bodies through readAll, which also
 * closes the stream. The two network helpers block and turn every exception into "" or null, so
 * callers test for those values. getRoundedCornerBitmap and zoomBitmap each draw a new bitmap from
 * the one they are given.
 */
package job.com;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Enumeration;

public class WebserviceMethod {

	/**
	 * 以表单方式(UTF-8)向网站的Web服务提交参数名/参数值对,返回应答的文本;请求失败时返回""。
	 */
	public static String getWebservice(String url, Object... params) {
		StringBuilder form = new StringBuilder();
		try {
			// Arguments are read as name, value pairs, and an odd trailing one is ignored. For
			// example, ("loginName", "a b", "password", "x&y") gives loginName=a+b&password=x%26y.
			for (int i = 0; i + 1 < params.length; i += 2) {
				if (form.length() > 0) {
					form.append('&');
				}
				// String.valueOf turns a null argument into the text "null".
				form.append(URLEncoder.encode(String.valueOf(params[i]), "UTF-8")).append('=')
						.append(URLEncoder.encode(String.valueOf(params[i + 1]), "UTF-8"));
			}
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			// The limits are 10 s to connect and 20 s per read; going over throws, and the catch
			// returns "".
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
			OutputStream out = conn.getOutputStream();
			out.write(form.toString().getBytes("UTF-8"));
			out.close();
			// A non-200 status returns the same "" as a failure, so callers cannot tell the two
			// apart.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return "";
			}
			return new String(readAll(conn.getInputStream()), "UTF-8");
		} catch (Exception e) {
			Log.e("WebserviceMethod", url, e);
			return "";
		}
	}

	/** 本机第一个非回环的IP地址,没有网络时为null */
	public static String getLocalIpAddress() {
		try {
			// Interfaces are walked in enumeration order, and the first non-loopback address wins,
			// which may be an IPv6 one.
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
				for (Enumeration<InetAddress> addrs = en.nextElement().getInetAddresses(); addrs.hasMoreElements();) {
					InetAddress inetAddress = addrs.nextElement();
					if (!inetAddress.isLoopbackAddress()) {
						return inetAddress.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
			Log.e("WebserviceMethod", "getLocalIpAddress", e);
		}
		return null;
	}

	/** 取得网络上的图片,取不到时为null */
	public static Bitmap returnBitMap(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			byte[] data = readAll(conn.getInputStream());
			// Bytes that are not an image also come back as null from decodeByteArray.
			return BitmapFactory.decodeByteArray(data, 0, data.length);
		} catch (Exception e) {
			Log.e("WebserviceMethod", url, e);
			return null;
		}
	}

	/** 圆角图片 */
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, float roundPx) {
		// It draws a filled rounded rectangle and then the source with SRC_IN, so only pixels
		// inside the shape keep the image. ARGB_8888 gives the corners their transparency.
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		paint.setAntiAlias(true);
		canvas.drawRoundRect(new RectF(rect), roundPx, roundPx, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	/** 缩放图片到给定的宽和高 */
	public static Bitmap zoomBitmap(Bitmap bitmap, int width, int height) {
		Matrix matrix = new Matrix();
		// The x and y factors are separate, so the aspect ratio is not kept. For example, 200x100
		// to 50x50 scales by 0.25 and 0.5.
		matrix.postScale((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	private static byte[] readAll(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		// Copies in 4 KB chunks until read returns -1.
		for (int n; (n = in.read(buffer)) != -1;) {
			bytes.write(buffer, 0, n);
		}
		// Closed here, so callers never close the stream themselves.
		in.close();
		return bytes.toByteArray();
	}
}
