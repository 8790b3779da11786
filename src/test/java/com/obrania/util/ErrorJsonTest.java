/*
 * Checks that JsonUtil.fromJson returns null on malformed input, both for a class and for a
 * generic list type. It also checks that each failure is reported to StubServer's error log, with
 * the raw text after a " >>>> " marker.
 */
package com.obrania.util;

import com.google.gson.reflect.TypeToken;
import com.obrania.app.AppTestCase;
import com.obrania.app.bean.BaseResult;
import com.obrania.server.StubServer;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class ErrorJsonTest extends AppTestCase {

	/** Bad JSON gives null, and the parse error with the raw reply is uploaded to the server. */
	@Test
	public void badJsonGivesNullAndIsReported() throws Exception {
		assertNull(JsonUtil.fromJson("{\"ret\":0,", BaseResult.class));
		List<BaseResult> none = JsonUtil.fromJson("<html>502</html>", new TypeToken<List<BaseResult>>() {}.getType());
		assertNull(none);
		// The reports are sent asynchronously, so both are awaited before the log is read.
		waitFor(() -> StubServer.errorLogs().size() >= 2);
		String logs = StubServer.errorLogs().toString();
		assertTrue(logs, logs.contains(" >>>> {\"ret\":0,"));
		assertTrue(logs, logs.contains(" >>>> <html>502</html>"));
	}
}
