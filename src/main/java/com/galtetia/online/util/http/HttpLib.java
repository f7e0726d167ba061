/*
 * Static helpers that post a request to a URL and return the whole response body as bytes. Each
 * variant writes the body, collects the reply in chunks through Utility.put2 into a ByteBuffer,
 * turns it into an array with Utility.getBytes, and in a finally block closes its streams and
 * connection while ignoring errors there. Plain HTTP posts take raw bytes or form fields; HTTPS
 * posts use a URL stream handler named by configuration and, when a trust store file is given, an
 * SSL context built from it. Failures surface as TargetConnectorException, mostly with
 * SOC_CONNECT_FAIL. Overloads without a timeout pass -1.
 */
package com.galtetia.online.util.http;

import com.galtetia.common.Common;
import com.galtetia.common.exception.ErrorCode;
import com.galtetia.common.exception.ExUtil;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.common.util.Utility;
import com.galtetia.online.target.exception.TargetConnectorException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.net.URLStreamHandler;
import java.nio.ByteBuffer;
import java.security.KeyStore;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class HttpLib {
	/**
	 * Class name of the stream handler used for HTTPS URLs when the online.https.handler property
	 * is not set.
	 */
	private static final String DEFAULT_HTTTPS_HANDLER = "sun.net.www.protocol.https.Handler";

	public HttpLib() {
	}

	public static byte[] doHttpPost(String url, byte[] param)
			throws TargetConnectorException {
		// A timeout of -1 leaves the read timeout at the connection default and sets a 10 second
		// connect timeout.
		return HttpLib.doHttpPost(url, param, -1);
	}

	public static byte[] doHttpPost(String url, byte[] param, int timeout)
			throws TargetConnectorException {

		// The reply buffer starts at 4096 bytes, and each read uses a 1024-byte chunk, a quarter
		// of this size.
		int bufferSize = 4096;

		ByteBuffer bb = ByteBuffer.allocate(bufferSize);

		int code = -1;
		String msg = null;

		HttpURLConnection con = null;
		OutputStream out = null;
		InputStream is = null;

		try {
			URL u = new URL(url);

			con = (HttpURLConnection) u.openConnection();

			// timeout is in seconds and always sets the read timeout; the connect timeout is
			// derived from it: 5 gives 5000 ms, 12 gives (12-5)*1000 = 7000 ms, and 15 or more
			// gives 10000 ms.
			if (timeout > 0) {
				if (timeout > 10) {
					if (timeout < 15)
						con.setConnectTimeout((timeout - 5) * 1000);
					else
						// 10초까지만 사용한다 -- 가급적
						con.setConnectTimeout(10000);
				} else
					con.setConnectTimeout(timeout * 1000);

				con.setReadTimeout(timeout * 1000);
			} else {
				con.setConnectTimeout(10000);
			}

			con.addRequestProperty("Content-Type", "application/octet-stream");
			// param must not be null; a null array fails here and is reported as SOC_CONNECT_FAIL
			// by the generic catch.
			con.addRequestProperty("Content-Length", "" + param.length);

			con.setDoOutput(true);
			con.setDoInput(true);

			out = con.getOutputStream();

			/*
			 * 전문 전송
			 */

			out.write(param);
			out.flush();

			/*
			 * 전문 수신
			 */

			code = con.getResponseCode();
			// The status code and message are kept in outer variables so the catch blocks can
			// include them, for example "reply from server is [500:Internal Server Error]".
			msg = con.getResponseMessage();

			if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
				DefaultLogger.logN("HTTP Response code [" + code + "] " + msg);
			}

			// For an error status, HttpURLConnection throws from getInputStream, so 404 or 410
			// lands in the FileNotFoundException branch and other errors in the generic one, each
			// with the status in the message.
			int readLength = 0;
			is = con.getInputStream();
			byte[] buffer = new byte[bufferSize / 4];

			// Each chunk is copied into an exact-length array before appending, and bb is replaced
			// by whatever put2 returns; the loop leaves through the break once read returns -1.
			do {
				readLength = is.read(buffer);

				if (readLength < 0)
					break;

				if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
					DefaultLogger.logV("HTTP Response read : " + readLength);
				}

				byte[] result = new byte[readLength];
				System.arraycopy(buffer, 0, result, 0, readLength);

				bb = Utility.put2(bb, result);

			} while (readLength != -1);

		} catch (ConnectException ce) {
			DefaultLogger.logE(ce, "failed to send request");
			throw new TargetConnectorException(
					ErrorCode.SOC_CONNECT_FAIL, ExUtil.params(url),
					ce);
		} catch (SocketTimeoutException ste) {
			// Connect or read timeouts map to ONL_TARGET_TIMEOUT with the exception text and the
			// URL.
			DefaultLogger.logE(ste, "socket timeout [{}] {}", timeout, ste
					.getMessage());
			throw new TargetConnectorException(ErrorCode.ONL_TARGET_TIMEOUT,
					ExUtil.params(ste.getMessage(), url), ste);
		} catch (FileNotFoundException fe) {
			DefaultLogger.logE(fe, "invalid url [{}] {}", url, fe.getMessage());
			throw new TargetConnectorException(
					ErrorCode.SOC_CONNECT_FAIL, ExUtil.params(
							"reply from server is [" + code + ":" + msg + "]"));
		} catch (Exception e) {
			// When the failure comes before any response, code is still -1 and msg null, giving
			// "[-1:null]".
			DefaultLogger.logE(e, "failed to send request");
			throw new TargetConnectorException(
					ErrorCode.SOC_CONNECT_FAIL, ExUtil.params(
							"reply from server is [" + code + ":" + msg + "]"), e);
		} finally {
			// Each resource is closed in its own try so that one failing close does not skip the
			// others.
			if (out != null)
				try {
					out.close();
				} catch (Exception e) {
				}
			if (is != null)
				try {
					is.close();
				} catch (Exception e) {
				}
			if (con != null)
				try {
					con.disconnect();
				} catch (Exception e) {
				}

		}

		return Utility.getBytes(bb);
	}

	public static byte[] doHttpPost(String url, Hashtable param)
			throws TargetConnectorException {
		ByteBuffer bb = ByteBuffer.allocate(4096);

		String msg = null;

		URLConnection con = null;
		OutputStreamWriter writer = null;
		InputStream is = null;

		try {
			StringBuffer sb = new StringBuffer();

			// Fields are written as key=value& with only the value URL-encoded in EUC-KR, leaving
			// a trailing ampersand and following the Hashtable's enumeration order; for example
			// {a="b c"} becomes "a=b+c&". Every key and value must be a String.
			for (Enumeration e = param.keys(); e.hasMoreElements();) {
				String key = (String) e.nextElement();
				String val = (String) param.get(key);

				sb.append(key).append("=").append(
						URLEncoder.encode(val, "EUC-KR")).append("&");
			}

			URL u = new URL(url);

			// This variant takes no timeout and sets no headers, so the connection defaults apply;
			// the finally block disconnects only an HttpURLConnection.
			con = u.openConnection();
			con.setDoOutput(true);

			writer = new OutputStreamWriter(con
					.getOutputStream());

			writer.write(sb.toString());
			writer.flush();

			// For HttpURLConnection the status line sits under the null key as a List, so toString
			// gives for example "[HTTP/1.1 200 OK]", and the text between the first two spaces,
			// "200", becomes msg. Once found, code stays set, so each later header repeats the
			// same parse and log line.
			Map hsh = con.getHeaderFields();
			Set keys = hsh.keySet();
			String code = null;

			for (Iterator i = keys.iterator(); i.hasNext();) {
				String k = (String) i.next();
				Object v = hsh.get(k);

				if (k == null || k.equals("null")) {
					code = v.toString();
				}

				if (code != null && code.trim().length() > 0) {
					int ii = code.indexOf(" ");
					int jj = code.indexOf(" ", ii + 1);
					msg = jj < 0 ? code.substring(ii + 1) : code.substring(ii + 1, jj);
				}
				DefaultLogger.logN("return code : " + code + "," + msg);
			}

			is = con.getInputStream();

			int readLength = 0;
			byte[] buffer = new byte[1024];

			do {
				readLength = is.read(buffer);

				if (readLength < 0)
					break;

				byte[] result = new byte[readLength];
				System.arraycopy(buffer, 0, result, 0, readLength);

				bb = Utility.put2(bb, result);

			} while (readLength != -1);

		} catch (ConnectException ce) {
			DefaultLogger.logE(ce, "failed to send request");
			throw new TargetConnectorException(
					ErrorCode.SOC_CONNECT_FAIL, ExUtil.params(url),
					ce);
		} catch (Exception e) {
			DefaultLogger.logE(e, "failed to send request");
			throw new TargetConnectorException(
					ErrorCode.SOC_CONNECT_FAIL, ExUtil.params(
							"reply from server is [" + msg + "]"), e);
		} finally {
			if (writer != null)
				try {
					writer.close();
				} catch (Exception e) {
				}
			if (is != null)
				try {
					is.close();
				} catch (Exception e) {
				}
			if (con instanceof HttpURLConnection)
				try {
					((HttpURLConnection) con).disconnect();
				} catch (Exception e) {
				}
		}

		// msgLength holds the response bytes taken from the buffer; only their count is logged.
		byte[] msgLength = Utility.getBytes(bb);
		if (msgLength != null)
			DefaultLogger.logN("return data length [" + msgLength.length + "]");

		return msgLength;
	}

	public static byte[] doHttpsPost(String url, byte[] param)
			throws TargetConnectorException {
		return doHttpsPost(url, param, -1);
	}

	public static byte[] doHttpsPost(String url, byte[] param, int timeout)
			throws TargetConnectorException {

		ByteBuffer bb = ByteBuffer.allocate(4096);

		String msg = null;

		HttpsURLConnection con = null;
		OutputStream out = null;
		InputStream is = null;

		try {
			URLStreamHandler handler = null;
			// The handler class is loaded by name and instantiated; if that fails, the error is
			// logged and handler stays null, so the URL constructor uses the default handler for
			// the scheme.
			String handlerName = Common.getProperty("online.https.handler",
					DEFAULT_HTTTPS_HANDLER);

			try {
				handler = (URLStreamHandler) Class.forName(handlerName)
						.newInstance();
			} catch (Exception e) {
				DefaultLogger.logE(e, "failed create handler [" + handlerName
						+ "]");
			}

			URL u = new URL(null, url, handler);

			// The connection must be an HttpsURLConnection; otherwise the cast throws and is
			// reported as SOC_CONNECT_FAIL.
			con = (HttpsURLConnection) u.openConnection();

			// Unlike the HTTP variant, there is no 10 second cap and no default: 30 gives a 25000
			// ms connect and 30000 ms read timeout, while 0 or -1 leaves both at the connection
			// defaults.
			if (timeout > 0) {
				if (timeout > 10)
					con.setConnectTimeout((timeout - 5) * 1000);
				else
					con.setConnectTimeout(timeout * 1000);

				con.setReadTimeout(timeout * 1000);
			}

			// No method is set; requesting the output stream with output enabled turns the default
			// GET into POST, and no Content-Type header is sent.
			con.setDoOutput(true);
			out = con.getOutputStream();

			out.write(param);
			out.flush();

			Map hsh = con.getHeaderFields();
			Set keys = hsh.keySet();
			String code = null;

			for (Iterator i = keys.iterator(); i.hasNext();) {
				String k = (String) i.next();
				Object v = hsh.get(k);

				if (k == null || k.equals("null")) {
					code = v.toString();
				}

				if (code != null && code.trim().length() > 0) {
					int ii = code.indexOf(" ");
					int jj = code.indexOf(" ", ii + 1);
					msg = jj < 0 ? code.substring(ii + 1) : code.substring(ii + 1, jj);
				}
				DefaultLogger.logN("return code : " + code + "," + msg);
			}

			is = con.getInputStream();

			int readLength = 0;
			byte[] buffer = new byte[1024];

			do {
				readLength = is.read(buffer);

				if (readLength < 0) {
					break;
				}

				byte[] result = new byte[readLength];
				System.arraycopy(buffer, 0, result, 0, readLength);

				bb = Utility.put2(bb, result);

			} while (readLength != -1);
		} catch (ConnectException ce) {
			DefaultLogger.logE(ce, "failed to send request");
			throw new TargetConnectorException(
					ErrorCode.SOC_CONNECT_FAIL, ExUtil.params(url),
					ce);
		} catch (Exception e) {
			DefaultLogger.logE(e, "failed to send request");
			throw new TargetConnectorException(
					ErrorCode.SOC_CONNECT_FAIL, ExUtil.params(
							"reply from server is [" + msg + "]"), e);
		} finally {
			if (is != null)
				try {
					is.close();
				} catch (Exception e) {
				}

			if (out != null)
				try {
					out.close();
				} catch (Exception e) {
				}

			if (con != null)
				try {
					con.disconnect();
				} catch (Exception e) {
				}

		}

		byte[] msgLength = Utility.getBytes(bb);
		if (msgLength != null)
			DefaultLogger.logN("return data length [" + msgLength.length + "]");

		return msgLength;
	}

	public static byte[] doHttpsPost(String url, String certificate,
			String certificatePassword, byte[] param)
			throws TargetConnectorException {
		return doHttpsPost(url, certificate, certificatePassword, param, -1);
	}

	public static byte[] doHttpsPost(String url, String certificate,
			String certificatePassword, byte[] param, int timeout)
			throws TargetConnectorException {
		// Without a certificate path, the call falls back to the handler-based HTTPS post with the
		// same timeout.
		if (certificate == null) {
			DefaultLogger.logV("certificate is null.");
			return doHttpsPost(url, param, timeout);
		}

		ByteBuffer bb = ByteBuffer.allocate(4096);

		String msg = null;

		HttpsURLConnection con = null;
		OutputStream out = null;
		InputStream is = null;

		try {
			DefaultLogger.logN("Opening SSL connection to " + url);

			// The key store serves only as trust material: key managers are null, so no client
			// certificate is offered, and the default secure random is used.
			KeyStore ks = getKeyStore(certificate, certificatePassword);
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory
					.getDefaultAlgorithm());

			tmf.init(ks);

			SSLContext ctx = SSLContext.getInstance("TLS");

			ctx.init(null, tmf.getTrustManagers(), null);

			HostnameVerifier ah = new AcceptAllHostnameVerifier();

			URLStreamHandler handler = null;
			String handlerName = Common.getProperty("online.https.handler",
					DEFAULT_HTTTPS_HANDLER);

			try {
				handler = (URLStreamHandler) Class.forName(handlerName)
						.newInstance();
			} catch (Exception e) {
				DefaultLogger.logE(e, "failed create handler [" + handlerName
						+ "]");
			}

			URL u = new URL(null, url, handler);

			con = (HttpsURLConnection) u.openConnection();

			if (timeout > 0) {
				if (timeout > 10)
					con.setConnectTimeout((timeout - 5) * 1000);
				else
					con.setConnectTimeout(timeout * 1000);

				con.setReadTimeout(timeout * 1000);
			}

			DefaultLogger.logN("URLConnection Class : "
					+ con.getClass().getName());
			// The socket factory and host name verifier apply to this connection only, not to the
			// HttpsURLConnection defaults.
			con.setSSLSocketFactory(ctx.getSocketFactory());
			con.setHostnameVerifier(ah);

			con.setDoOutput(true);
			con.setRequestMethod("POST");
			con.getOutputStream();
			out = con.getOutputStream();

			out.write(param);
			out.flush();

			Map hsh = con.getHeaderFields();
			Set keys = hsh.keySet();
			String code = null;

			for (Iterator i = keys.iterator(); i.hasNext();) {
				String k = (String) i.next();
				Object v = hsh.get(k);

				if (k == null || k.equals("null")) {
					code = v.toString();
				}

				if (code != null && code.trim().length() > 0) {
					int ii = code.indexOf(" ");
					int jj = code.indexOf(" ", ii + 1);
					msg = jj < 0 ? code.substring(ii + 1) : code.substring(ii + 1, jj);
				}
				DefaultLogger.logN("return code : " + code + "," + msg);
			}

			is = con.getInputStream();

			int readLength = 0;
			byte[] buffer = new byte[1024];

			do {
				readLength = is.read(buffer);

				if (readLength < 0) {
					break;
				}

				byte[] result = new byte[readLength];
				System.arraycopy(buffer, 0, result, 0, readLength);

				bb = Utility.put2(bb, result);

			} while (readLength != -1);
		} catch (ConnectException ce) {
			DefaultLogger.logE(ce, "failed to send request");
			throw new TargetConnectorException(
					ErrorCode.SOC_CONNECT_FAIL, ExUtil.params(url),
					ce);
		} catch (Exception e) {
			DefaultLogger.logE(e, "failed to send request");
			throw new TargetConnectorException(
					ErrorCode.SOC_CONNECT_FAIL, ExUtil.params(
							"reply from server is [" + msg + "]"), e);
		} finally {
			if (is != null)
				try {
					is.close();
				} catch (Exception e) {
				}

			if (out != null)
				try {
					out.close();
				} catch (Exception e) {
				}

			if (con != null)
				try {
					con.disconnect();
				} catch (Exception e) {
				}

		}

		byte[] msgLength = Utility.getBytes(bb);
		if (msgLength != null)
			DefaultLogger.logN("return data length [" + msgLength.length + "]");

		return msgLength;
	}

	/**
	 * Resolves fn in this order: as given, then inside the directory from
	 * Common.replaceEnv("$ISM_DATA"), then jssecacerts and finally cacerts under the JRE's
	 * lib/security. For example, an absent "trust.jks" ends at cacerts when no jssecacerts exists,
	 * and a missing cacerts makes FileInputStream throw.
	 */
	private static KeyStore getKeyStore(String fn, String pass) throws Exception {
		File f = new File(fn);
		if (!f.isFile()) {
			f = new File(Common.replaceEnv("$ISM_DATA"));
			if (!(f = new File(f, fn)).isFile()) {
				char sep = File.separatorChar;
				File dir = new File(System.getProperty("java.home") + sep
						+ "lib" + sep + "security");

				f = new File(dir, "jssecacerts");
				if (!f.isFile())
					f = new File(dir, "cacerts");
			}
		}

		if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
			DefaultLogger.logN("https keyFile : " + f.getAbsolutePath());
		}

		InputStream in = new FileInputStream(f);
		// The file is loaded with the platform's default key store type, so it must be in that
		// format.
		KeyStore keystore = KeyStore.getInstance(KeyStore.getDefaultType());

		// The password is masked in the log; only whether one was given is visible.
		DefaultLogger.logN("HTTPS KEY PASS : "
				+ (pass == null || pass.length() == 0 ? "" : "****"));

		// A null or empty password loads the store with null, which skips the integrity check.
		if (pass == null || pass.length() == 0) {
			keystore.load(in, null);
		} else {
			keystore.load(in, pass.toCharArray());
		}

		in.close();
		return keystore;
	}

}
