package com.obrania.server;

/*
 * Stand-in for the app's backend (the gift/game/feedback/user services on the *.example hosts) and for the
 * voice SDK's server (/cgi-bin/voicereco). The real services can't be had; this answers the same paths,
 * whatever the host, from state kept in memory (seeded from /server-data.json, rules in Api).
 * HTTP on 127.0.0.1:80, HTTPS on 127.0.0.1:443 (keystore target/server.jks or -Djavax.net.ssl.trustStore,
 * password "changeit"); a request with a token or password over plain HTTP is refused (403). Recognising speech
 * and speaking text are stand-ins too: every recording is recognised as the data file's sentence, a text is
 * spoken as a tone whose length follows the text's.
 */

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer {

	/** JVM-wide flag: Robolectric may load this class once per sandbox, the ports are bound only once. */
	private static final String STARTED = "com.obrania.server.started";
	private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

	/** Set only in the class copy that bound the ports; reset() and errorLogs() reach it over HTTP. */
	private static volatile Api api;
	/** Paths whose next request fails (see failNext), in the class copy that serves the ports. */
	private static final Map<String, String> failing = new java.util.concurrent.ConcurrentHashMap<String, String>();

	public static synchronized void start() {
		synchronized (System.getProperties()) {
			if (System.getProperty(STARTED) != null) {
				return;
			}
			final Throwable[] failure = new Throwable[1];
			// 守护线程里启动，服务器的线程也就都是守护线程，不挡住 JVM 退出
			Thread t = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						api = new Api();
						HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
						HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
						https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
						for (HttpServer s : new HttpServer[] { http, https }) {
							s.createContext("/", StubServer::handle);
							s.setExecutor(Executors.newCachedThreadPool(r -> {
								Thread th = new Thread(r, "stub-server");
								th.setDaemon(true);
								return th;
							}));
							s.start();
						}
					} catch (Throwable e) {
						failure[0] = e;
					}
				}
			});
			t.setDaemon(true);
			t.start();
			try {
				t.join();
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
			if (failure[0] != null) {
				throw new IllegalStateException("stub server failed to start", failure[0]);
			}
			System.setProperty(STARTED, "true");
		}
	}

	/** Reloads the seed data (in whichever class copy serves the ports). */
	public static synchronized void reset() {
		start();
		call("/__stub/reset");
	}

	/** The logs posted to /server/android_error since the last reset, oldest first. */
	public static List<String> errorLogs() {
		start();
		return GSON.fromJson(call("/__stub/errors"), new TypeToken<List<String>>() {}.getType());
	}

	/** The next request to this path gets this body as its reply, or with an empty body, a dropped connection. */
	public static void failNext(String path, String body) {
		start();
		try {
			call("/__stub/fail?path=" + URLEncoder.encode(path, "UTF-8") + "&body=" + URLEncoder.encode(body, "UTF-8"));
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String call(String path) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL("http://localhost" + path).openConnection();
			c.setRequestMethod("POST");
			return new String(readAll(c.getInputStream()), StandardCharsets.UTF_8);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static SSLContext sslContext() throws Exception {
		String path = System.getProperty("javax.net.ssl.trustStore", "target/server.jks");
		char[] pass = "changeit".toCharArray();
		KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
		try (InputStream in = new FileInputStream(path)) {
			ks.load(in, pass);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, pass);
		SSLContext ctx = SSLContext.getInstance("TLS");
		ctx.init(kmf.getKeyManagers(), null, null);
		return ctx;
	}

	/** One request as the handlers see it: decoded params (query, form or multipart text parts) and uploaded files. */
	static class Req {
		String path;
		Map<String, String> params = new HashMap<String, String>();
		Map<String, byte[]> files = new HashMap<String, byte[]>();
		byte[] body;

		String get(String k) {
			return params.get(k);
		}
	}

	/** A reply that is not JSON. */
	static class Raw {
		final String type;
		final byte[] body;
		final int status;

		Raw(int status, String type, byte[] body) {
			this.status = status;
			this.type = type;
			this.body = body;
		}

		static Raw text(String type, String s) {
			return new Raw(200, type, s.getBytes(StandardCharsets.UTF_8));
		}
	}

	private static void handle(HttpExchange ex) {
		try {
			Req r = new Req();
			r.path = ex.getRequestURI().getPath();
			parseForm(ex.getRequestURI().getRawQuery(), r.params);
			r.body = readAll(ex.getRequestBody());
			String ct = ex.getRequestHeaders().getFirst("Content-Type");
			boolean voice = r.path.equals("/cgi-bin/voicereco");
			// 语音请求的参数只在查询串里，包体是密文
			if (!voice && ct != null && ct.startsWith("application/x-www-form-urlencoded")) {
				parseForm(new String(r.body, StandardCharsets.UTF_8), r.params);
			} else if (!voice && ct != null && ct.startsWith("multipart/form-data")) {
				parseMultipart(r, ct.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"));
			}
			String fail = failing.remove(r.path);
			if (fail != null && fail.isEmpty()) {
				return; // 不回应就断开：客户端看到的是网络错误
			}
			Object out;
			if (r.path.equals("/__stub/fail")) {
				failing.put(r.get("path"), r.get("body"));
				out = "";
			} else if (!(ex instanceof HttpsExchange) && (r.params.containsKey("token") || r.params.containsKey("password"))) {
				// 登录凭据只收 https 的
				out = new Raw(403, "text/plain", "https only".getBytes(StandardCharsets.UTF_8));
			} else if (fail != null) {
				out = Raw.text("application/json; charset=utf-8", fail);
			} else if (r.path.equals("/__stub/reset")) {
				failing.clear();
				out = api.reset();
			} else if (r.path.startsWith("/__stub/")) {
				out = api.errors();
			} else if (voice) {
				out = voice(r);
			} else if (r.path.startsWith("/img/")) {
				out = new Raw(200, "image/png", png(r.path));
			} else {
				out = api.handle(r);
			}
			Raw raw = out instanceof Raw ? (Raw) out
					: Raw.text("application/json; charset=utf-8", GSON.toJson(out));
			ex.getResponseHeaders().set("Content-Type", raw.type);
			ex.sendResponseHeaders(raw.status, raw.body.length == 0 ? -1 : raw.body.length);
			try (OutputStream os = ex.getResponseBody()) {
				os.write(raw.body);
			}
		} catch (Throwable e) {
			e.printStackTrace();
			try {
				ex.sendResponseHeaders(500, -1);
			} catch (Exception ignored) {
			}
		} finally {
			ex.close();
		}
	}

	static byte[] readAll(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		in.close();
		return out.toByteArray();
	}

	static void parseForm(String s, Map<String, String> into) {
		if (s == null || s.isEmpty()) {
			return;
		}
		for (String pair : s.split("&")) {
			int eq = pair.indexOf('=');
			if (eq <= 0) {
				continue;
			}
			String v = pair.substring(eq + 1);
			try {
				v = URLDecoder.decode(v, "UTF-8");
			} catch (Exception e) {
				// 值没有编码（语音请求的参数），原样保留
			}
			into.put(pair.substring(0, eq), v);
		}
	}

	/** multipart/form-data: parts with a filename go to files, the others to params (UTF-8). */
	private static void parseMultipart(Req r, String boundary) {
		byte[] b = r.body;
		byte[] next = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(b, ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1), 0);
		while (pos >= 0) {
			int start = pos + next.length - 2;
			if (start + 1 >= b.length || (b[start] == '-' && b[start + 1] == '-')) {
				break;
			}
			start += 2;
			int end = indexOf(b, next, start);
			int hdrEnd = indexOf(b, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			if (end < 0 || hdrEnd < 0 || hdrEnd > end) {
				break;
			}
			String headers = new String(b, start, hdrEnd - start, StandardCharsets.UTF_8);
			String name = headers.replaceAll("(?s).*\\bname=\"([^\"]*)\".*", "$1");
			byte[] content = java.util.Arrays.copyOfRange(b, hdrEnd + 4, end);
			if (headers.contains("filename=")) {
				r.files.put(name, content);
			} else {
				r.params.put(name, new String(content, StandardCharsets.UTF_8));
			}
			pos = end + 2;
		}
	}

	static int indexOf(byte[] a, byte[] what, int from) {
		outer: for (int i = Math.max(from, 0); i <= a.length - what.length; i++) {
			for (int j = 0; j < what.length; j++) {
				if (a[i + j] != what[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	/** A 48x48 PNG of one colour, the colour following the path. */
	static byte[] png(String path) throws java.io.IOException {
		BufferedImage img = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
		int rgb = new Color(path.hashCode() & 0xffffff).brighter().getRGB();
		for (int y = 0; y < 48; y++) {
			for (int x = 0; x < 48; x++) {
				img.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	// ---------------------------------------------------------------- voice

	/**
	 * Body = 0x01 + AES/ECB/PKCS5(header + 0x00 + content). The header is ASCII "&k=v..." without NUL bytes,
	 * so the first NUL of the plain text ends it; the rest is the audio (cmd 6) or the text (cmd 11).
	 * A cmd 11 reply is JSON ("length": the audio left from the client's offset) + NUL + at most 1 MiB of that audio:
	 * the client asks again from the offset it has reached until a reply carries all that is left.
	 */
	private static Object voice(Req r) throws Exception {
		Map<String, Object> out = new LinkedHashMap<String, Object>();
		String cmd = String.valueOf(r.get("cmd"));
		if (cmd.equals("1")) {
			out.put("ret", 0);
			out.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000L));
			return out;
		}
		Map<String, String> header = new HashMap<String, String>();
		byte[] content;
		try {
			byte[] plain = decrypt(r.body, r.get("appid"));
			int nul = indexOf(plain, new byte[] { 0 }, 0);
			parseForm(new String(plain, 0, nul, StandardCharsets.UTF_8), header);
			content = java.util.Arrays.copyOfRange(plain, nul + 1, plain.length);
		} catch (Exception e) {
			out.put("ret", 40002);
			out.put("msg", "bad request body");
			return out;
		}
		if (cmd.equals("6")) {
			out.put("ret", 0);
			out.put("voice_id", r.get("voice_id"));
			if ("1".equals(header.get("end"))) {
				Map<String, String> sentence = new HashMap<String, String>();
				sentence.put("text", api.voiceSentence());
				Map<String, Object> res = new HashMap<String, Object>();
				res.put("sentences", new Object[] { sentence });
				out.put("res", res);
			} else {
				// 下一段应从这里开始：本段起点 + 本段 PCM 长度
				out.put("ack_offset", parseInt(header.get("seq")) + parseInt(header.get("len")));
			}
			return out;
		}
		if (cmd.equals("11")) {
			if ("1".equals(header.get("comp"))) {
				content = readAll(new GZIPInputStream(new ByteArrayInputStream(content)));
			}
			String text = new String(content, StandardCharsets.UTF_8);
			byte[] audio = tone(text.codePointCount(0, text.length()));
			int offset = Math.min(parseInt(header.get("offset")), audio.length);
			out.put("ret", 0);
			out.put("length", audio.length - offset);
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			reply.write(GSON.toJson(out).getBytes(StandardCharsets.UTF_8));
			reply.write(0);
			reply.write(audio, offset, Math.min(audio.length - offset, 1 << 20));
			return new Raw(200, "application/octet-stream", reply.toByteArray());
		}
		out.put("ret", 40002);
		out.put("msg", "unsupported cmd " + cmd);
		return out;
	}

	private static byte[] decrypt(byte[] body, String appid) throws Exception {
		byte[] key = new byte[16];
		byte[] id = appid == null ? new byte[0] : appid.getBytes(StandardCharsets.UTF_8);
		for (int i = 0; i < 16; i++) {
			key[i] = i < id.length ? id[i] : 0x7b;
		}
		Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
		c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
		return c.doFinal(body, 1, body.length - 1);
	}

	/** A WAV file (the client asks for tts_format=wav): 16-bit mono PCM at 8 kHz, a 440 Hz sine, 100 ms per character. */
	private static byte[] tone(int chars) {
		int samples = Math.max(chars, 1) * 800;
		java.nio.ByteBuffer wav = java.nio.ByteBuffer.allocate(44 + samples * 2).order(java.nio.ByteOrder.LITTLE_ENDIAN);
		wav.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + samples * 2)
				.put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1).putShort((short) 1)
				.putInt(8000).putInt(16000).putShort((short) 2).putShort((short) 16)
				.put("data".getBytes(StandardCharsets.US_ASCII)).putInt(samples * 2);
		for (int i = 0; i < samples; i++) {
			wav.putShort((short) (Math.sin(2 * Math.PI * 440 * i / 8000.0) * 8000));
		}
		return wav.array();
	}

	static int parseInt(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}
}
