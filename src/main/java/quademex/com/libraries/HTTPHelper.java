/*
 * Builds each request body in memory and hands it to send, which posts it, adds the access token
 * and returns the reply as UTF-8 text. The two post methods encode fields as a URL-encoded form;
 * the uploadFile methods write multipart parts and close them in sendMultipart before sending.
 * downloadImage and getServerTime are static and share timeOffset, the last measured gap between
 * server and device clocks.
 */
package quademex.com.libraries;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.client.ClientProtocolException;

import quademex.com.core.Helper;

/**
 * Talks to the SRS server over HttpURLConnection: form posts, multipart uploads, image downloads
 * and the server time. The access token of the signed-in user goes with every request.
 * The context is only read when a request is sent, so services may build it in their constructor.
 */
public class HTTPHelper {
	/**
	 * Each part begins with "--" plus this value, the body ends with "--" plus it plus "--", and
	 * the Content-Type header names the same value.
	 */
	private static final String BOUNDARY = "----SRSMobileBoundary";
	/**
	 * Static, so every instance shares it; 0 until an online getServerTime succeeds. A server 1000
	 * ms ahead of the device sets it to 1000.
	 */
	private static long timeOffset = 0;

	protected Context context;
	/**
	 * Milliseconds, used for both connecting and reading in send; downloadImage uses its own
	 * 30000.
	 */
	private int timeout = 30000;

	public HTTPHelper(Context context) {
		this.context = context;
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	/**
	 * A null list sends an empty body; a reply other than 200 comes back as
	 * ClientProtocolException from send.
	 */
	public String post(String url, ArrayList<ParamaterInfo> paramaters) throws ClientProtocolException, IOException {
		StringBuilder form = new StringBuilder();
		if (paramaters != null) {
			for (ParamaterInfo p : paramaters) {
				addField(form, p.get_Name(), p.get_Value());
			}
		}
		return send(url, "application/x-www-form-urlencoded; charset=UTF-8", form.toString().getBytes("UTF-8"));
	}

	/**
	 * Values are turned to text with String.valueOf; fields follow the Bundle's key order.
	 */
	public String post(String url, Bundle paramaters) throws ClientProtocolException, IOException {
		StringBuilder form = new StringBuilder();
		if (paramaters != null) {
			for (String key : paramaters.keySet()) {
				Object value = paramaters.get(key);
				addField(form, key, value == null ? null : String.valueOf(value));
			}
		}
		return send(url, "application/x-www-form-urlencoded; charset=UTF-8", form.toString().getBytes("UTF-8"));
	}

	/**
	 * Sends the fields and the file as multipart/form-data; the server answers 1 when it stored
	 * them. -1 when the file can't be read or the server can't be reached.
	 */
	public int uploadFile(String url, String filePath, ArrayList<ParamaterInfo> paramaters) {
		// ClientProtocolException is an IOException, so a reply other than 200 also yields -1, and
		// toStatus gives -1 for a reply that isn't a number.
		try {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			writeFields(body, paramaters);
			File file = new File(filePath);
			writePart(body, "file", file.getName(), readFile(file));
			return toStatus(sendMultipart(url, body));
		} catch (IOException e) {
			return -1;
		}
	}

	public int uploadFile(String url, ArrayList<ParamaterInfo> paramaters, byte[][] datas) {
		try {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			writeFields(body, paramaters);
			for (int i = 0; i < datas.length; i++) {
				// Parts are all named "data", with file names data0, data1 and so on in array
				// order.
				writePart(body, "data", "data" + i, datas[i]);
			}
			return toStatus(sendMultipart(url, body));
		} catch (IOException e) {
			return -1;
		}
	}

	/**
	 * Saves the image under "SRS Mobile/Downloads" on external storage and returns its path, or
	 * null when it cannot be fetched.
	 */
	public static String downloadImage(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new java.net.URL(url).openConnection();
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(30000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			File dir = new File(new File(Environment.getExternalStorageDirectory(), "SRS Mobile"), "Downloads");
			dir.mkdirs();
			// The name uses the URL's path after any redirect, prefixed by the hash so images with
			// one file name but different URLs stay apart.
			File file = new File(dir, Math.abs(url.hashCode()) + "_" + new File(conn.getURL().getPath()).getName());
			// written aside and then moved in, so two downloads of one image never mix their bytes
			File part = File.createTempFile("download", null, dir);
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(part);
			try {
				copy(in, out);
			} finally {
				in.close();
				out.close();
			}
			// Returns null when the temporary file can't be moved to its final name.
			return part.renameTo(file) ? file.getPath() : null;
		} catch (IOException e) {
			return null;
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}

	public static long getServerTime(Context context) {
		// Asks the server by default.
		return getServerTime(context, true);
	}

	/**
	 * The server's time in ms from /Time.ashx, or 0 or less on failure. Offline, the device time is
	 * corrected by the difference seen at the last online call.
	 */
	public static long getServerTime(Context context, boolean online) {
		if (!online) {
			// No request is made; the offset stays whatever the last online call left.
			return System.currentTimeMillis() + timeOffset;
		}
		try {
			// The cast picks the Bundle overload; the body is empty.
			String time = new HTTPHelper(context).post(URL.TIME, (Bundle) null);
			long serverTime = Long.parseLong(time.trim());
			// Measured after the reply arrives, so the offset also holds the request's travel
			// time.
			timeOffset = serverTime - System.currentTimeMillis();
			return serverTime;
		} catch (Exception e) {
			// Any failure, including a reply that isn't a number, gives -1 and leaves the offset
			// as it was.
			return -1;
		}
	}

	private static void addField(StringBuilder form, String name, String value) throws IOException {
		// A field without a name is left out; a null value still sends "name=" with nothing after
		// it.
		if (name == null)
			return;
		// '&' only between fields, so two fields give "a=1&b=2".
		if (form.length() > 0)
			form.append('&');
		form.append(URLEncoder.encode(name, "UTF-8")).append('=');
		if (value != null)
			form.append(URLEncoder.encode(value, "UTF-8"));
	}

	private static void writeFields(ByteArrayOutputStream body, ArrayList<ParamaterInfo> paramaters) throws IOException {
		if (paramaters == null)
			return;
		for (ParamaterInfo p : paramaters) {
			// Nameless fields are skipped and a null value is sent as an empty part.
			if (p.get_Name() == null)
				continue;
			String value = p.get_Value() == null ? "" : p.get_Value();
			body.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + p.get_Name() + "\"\r\n\r\n").getBytes("UTF-8"));
			body.write(value.getBytes("UTF-8"));
			body.write("\r\n".getBytes("UTF-8"));
		}
	}

	private static void writePart(ByteArrayOutputStream body, String name, String fileName, byte[] data) throws IOException {
		body.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + name + "\"; filename=\"" + fileName
				+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
		body.write(data);
		body.write("\r\n".getBytes("UTF-8"));
	}

	private String sendMultipart(String url, ByteArrayOutputStream body) throws IOException {
		// The closing boundary must be the last bytes, so nothing may be written to the body after
		// this call.
		body.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
		return send(url, "multipart/form-data; boundary=" + BOUNDARY, body.toByteArray());
	}

	/**
	 * Trims first, so a reply of "1\r\n" reads as 1.
	 */
	private static int toStatus(String result) {
		try {
			return Integer.parseInt(result.trim());
		} catch (Exception e) {
			return -1;
		}
	}

	private String send(String url, String contentType, byte[] body) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new java.net.URL(url).openConnection();
		try {
			conn.setConnectTimeout(timeout);
			conn.setReadTimeout(timeout);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", contentType);
			// A context is needed to read the token; with none, or an empty token, the header is
			// left out.
			if (context != null) {
				String token = new Helper(context).getAccessToken();
				if (!token.isEmpty())
					conn.setRequestProperty("access_token", token);
			}
			// All request properties are set before the output stream is opened, since
			// HttpURLConnection connects at that point and takes no new headers after it.
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				// Carries the status code in its message; callers catch it as IOException.
				throw new ClientProtocolException("HTTP " + conn.getResponseCode());
			}
			ByteArrayOutputStream result = new ByteArrayOutputStream();
			InputStream in = conn.getInputStream();
			copy(in, result);
			in.close();
			return result.toString("UTF-8");
		} finally {
			// Disconnects whether the request succeeded or threw.
			conn.disconnect();
		}
	}

	/**
	 * Reads the whole file into memory for the multipart body.
	 */
	private static byte[] readFile(File file) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		InputStream in = new FileInputStream(file);
		try {
			copy(in, out);
		} finally {
			in.close();
		}
		return out.toByteArray();
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		int n;
		// Ends when read returns -1 at the end of the stream.
		while ((n = in.read(buffer)) > 0) {
			out.write(buffer, 0, n);
		}
	}
}
