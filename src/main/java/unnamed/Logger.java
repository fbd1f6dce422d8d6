/*
 * Builds one line from a caught error's formatted stack trace and a message, joined by " | " when
 * both are given, counts it in errorCount and prints it to standard error.
 */
package unnamed;

import java.io.IOException;

/**
 * Reports caught errors: counts them and writes a one-line trace to standard error. Where the
 * report would be sent is not in the code, so it goes nowhere else.
 */
public class Logger {
	static int errorCount = 0;
	static int targetTileY;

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

			// Counted even when both inputs are null, in which case an empty line is printed.
			++errorCount;
			System.err.println(line);
		} catch (IOException | RuntimeException e) {
			// A report that cannot be built is dropped: reporting must not raise a new error.
		}
	}
}
