package com.obrania.util;

import com.google.gson.reflect.TypeToken;
import com.obrania.app.AppTestCase;
import com.obrania.app.bean.BaseResult;
import com.obrania.server.StubServer;

import org.junit.Test;

import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class ErrorJsonTest extends AppTestCase {

	/** Bad JSON gives null, and the parse error with the raw reply is uploaded to the server. */
	@Test
	public void badJsonGivesNullAndIsReported() throws Exception {
		assertNull(JsonUtil.fromJson("{\"ret\":0,", BaseResult.class));
		List<BaseResult> none = JsonUtil.fromJson("<html>502</html>", new TypeToken<List<BaseResult>>() {}.getType());
		assertNull(none);
		waitForLogs(2);
		String logs = StubServer.errorLogs().toString();
		assertTrue(logs, logs.contains(" >>>> {\"ret\":0,"));
		assertTrue(logs, logs.contains(" >>>> <html>502</html>"));
	}

	/** handError sends the message, the request and its reply; an empty log is not sent. */
	@Test
	public void handErrorUploadsRequestAndReply() throws Exception {
		ErrorUtil.upload("");
		HttpRequestData data = new HttpRequestData("http://app-api.example/init").addParam("appid", "a1");
		data.setResult("oops");
		ErrorUtil.handError(data, new IllegalStateException("boom"));
		waitForLogs(1);
		settle();
		assertEquals(1, StubServer.errorLogs().size());
		assertEquals("boom >>>>>>> " + data.build() + " >>>>>>> oops", StubServer.errorLogs().get(0));
	}

	private static void waitForLogs(final int count) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return StubServer.errorLogs().size() >= count;
			}
		});
	}
}
