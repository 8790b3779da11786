/*
 * Checks util classes directly: NetUtil's POST against a local JDK HttpServer, StringUtil.md5,
 * ExpressionUtil's emoji spans, and FileUtil's folder size. In the POST test, the handler splits
 * the form body, decodes each value, and records two request headers in a map. The assertions read
 * that map after the call returns.
 */
package com.obrania.util;

import android.content.Context;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import com.obrania.app.App;
import com.obrania.app.AppTestCase;
import com.obrania.app.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

public class UtilTest extends AppTestCase {

	/** A POST from HttpRequestData.build() arrives as a form whose values decode to what was added; failures throw. */
	@Test
	public void postSendsEncodedFormAndFailuresThrow() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		final Map<String, String> received = new HashMap<String, String>();
		// Port 0 lets the system pick a free port, which is read back below to build the base URL.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			InputStream in = exchange.getRequestBody();
			String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			for (String pair : body.split("&")) {
				// A limit of 2 splits only at the first "=", so each value is taken whole.
				String[] kv = pair.split("=", 2);
				received.put(kv[0], URLDecoder.decode(kv[1], "UTF-8"));
			}
			received.put("Content-Type", exchange.getRequestHeaders().getFirst("Content-Type"));
			received.put("appversion", exchange.getRequestHeaders().getFirst("appversion"));
			byte[] reply = "ok 好".getBytes(StandardCharsets.UTF_8);
			// Every path except /fail answers 200. /fail answers 500 with the same body.
			exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/fail") ? 500 : 200, reply.length);
			OutputStream out = exchange.getResponseBody();
			out.write(reply);
			out.close();
		});
		server.start();
		String base = "http://localhost:" + server.getAddress().getPort();
		try {
			String json = "{\"keyword\":\"星辰 传说\",\"page\":1,\"sum\":\"1+1=2\"}";
			// Values containing spaces, &, =, + and % check that each one is encoded. An unencoded
			// & or = would split the form wrongly, and an unencoded + would decode to a space.
			HttpRequestData data = new HttpRequestData(base + "/echo").addParam("text", "a b&c=1+1%")
					.addParam("name", "测试玩家").addParam("json", json);
			assertEquals("ok 好", NetUtil.getReqStringData(context, data.build(), "POST"));
			assertEquals("a b&c=1+1%", received.get("text"));
			assertEquals("测试玩家", received.get("name"));
			assertEquals(json, received.get("json"));
			assertTrue(received.get("Content-Type").startsWith("application/x-www-form-urlencoded"));
			// The header sent equals the appversion entry in App.mHeaderMap.
			assertEquals(App.mHeaderMap.get("appversion"), received.get("appversion"));

			try {
				NetUtil.getReqStringData(context, new HttpRequestData(base + "/fail").addParam("a", "1").build(), "POST");
				fail("500 accepted");
			} catch (Exception expected) {
			}
		} finally {
			server.stop(0);
		}
		// Binding port 0 and closing it gives a port that nothing was listening on a moment ago,
		// so the connection below is expected to be refused.
		ServerSocket free = new ServerSocket(0);
		free.close();
		try {
			NetUtil.getReqStringData(context, "http://localhost:" + free.getLocalPort() + "/x?a=1", "POST");
			fail("refused connection accepted");
		} catch (Exception expected) {
		}
	}

	/** md5 as the server stores package names: 32 lowercase hex digits. */
	@Test
	public void md5IsLowercaseHex() {
		assertEquals("d71305160ea55e7db17e062ad490bd0c", StringUtil.md5("com.starlegend.game"));
	}

	/** Each emoji name the regex matches becomes its drawable; other text (and unknown names) stay as they are. */
	@Test
	public void expressionNamesBecomeImageSpans() {
		// emoji_103 lies outside the pattern, so it stays plain text and only two spans result.
		// The first span covers emoji_001, which is 9 characters long after the one-character
		// prefix, so it runs from 1 to 10.
		String text = "好emoji_001看emoji_103和emoji_102";
		SpannableString s = ExpressionUtil.getExpressionString(RuntimeEnvironment.getApplication(), text,
				"emoji_0[0-9]{2}|emoji_10[0-2]");
		assertEquals(text, s.toString());
		ImageSpan[] spans = s.getSpans(0, s.length(), ImageSpan.class);
		assertEquals(2, spans.length);
		assertEquals(1, s.getSpanStart(spans[0]));
		assertEquals(10, s.getSpanEnd(spans[0]));
		assertEquals(R.drawable.emoji_001, shadowOf(spans[0].getDrawable()).getCreatedFromResId());
		assertEquals(text.indexOf("emoji_102"), s.getSpanStart(spans[1]));
		assertEquals(R.drawable.emoji_102, shadowOf(spans[1].getDrawable()).getCreatedFromResId());
	}

	/** A folder's size counts nested files, in MB with two decimals. */
	@Test
	public void dirSizeCountsNestedFilesInMegabytes() throws Exception {
		File dir = Files.createTempDirectory("size").toFile();
		new File(dir, "sub").mkdir();
		// 1 MB plus a nested 512 KB gives 1.5 MB, printed as 1.50.
		Files.write(new File(dir, "a.bin").toPath(), new byte[1024 * 1024]);
		Files.write(new File(dir, "sub/b.bin").toPath(), new byte[512 * 1024]);
		assertEquals("1.50", FileUtil.getDirSize(dir.getPath()));
		FileUtil.deleteDir(dir);
		// A deleted folder reports 0.00 rather than failing.
		assertEquals("0.00", FileUtil.getDirSize(dir.getPath()));
	}
}
