package unnamed;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Reports caught errors: a one-line trace on standard error and, when the client runs with a
 * code base, the same line posted over HTTP to that code base.
 */
public class Logger {
	static int errorCount = 0;

	static final void report(String message, Throwable throwable, short unused) {
		try {
			String line = "";
			if (throwable != null) {
				line = RawData.formatStackTrace(throwable, (byte) 10);
			}

			if (message != null) {
				if (throwable != null) {
					line = line + " | ";
				}

				line = line + message;
			}

			++errorCount;
			System.err.println(line);
			if (AppletRef.applet == null) {
				return;
			}

			URL codeBase = AppletRef.applet.getCodeBase();
			if (codeBase == null || !codeBase.getProtocol().startsWith("http")) {
				return;
			}

			HttpURLConnection connection = (HttpURLConnection) codeBase.openConnection();
			connection.setConnectTimeout(5000);
			connection.setReadTimeout(5000);
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			byte[] body = line.getBytes("UTF-8");
			OutputStream out = connection.getOutputStream();
			out.write(body);
			out.close();
			connection.getResponseCode();
			connection.disconnect();
		} catch (IOException | RuntimeException e) {
			// A report that cannot be built or sent is dropped: reporting must not raise a new error.
		}
	}
}
