/*
 * Wraps a byte array as a cache node and hosts three static helpers. The first is a script
 * operation that moves the popped object into a local slot chosen by the constant pool. The second
 * closes the active script's output and resets two tables whenever the load counter is not 1. The
 * third condenses a throwable's stack trace into a single line: method names, optional
 * parenthesised details and the first trace line.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;

public class RawData extends CacheNode
{

	public byte[] data;

	public RawData(byte[] data)
	{
		this.data = data;
	}

	static final void storeLocalValue(ScriptVm frame, int dummy)
	{

		try
		{
			// The local index is read from constantPool at the current pc. pc is not advanced
			// here.
			frame.objectLocals[frame.constantPool[frame.pc]] = frame.objectStack[--frame.objectSp];
		}
		catch (RuntimeException e)
		{
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(7877) + ')');
		}

	}

	public static final void ensureAudioReady(byte dummy)
	{

		try
		{
			if (1 != ScriptOpcodes5.loadCounter)
			{
				ScriptOpcodes5.activeScript.closeOutput((byte) 40);
				ObjectFlags.resetState(-20644488);
				NameTable.clear(1976641602);
			}
		}
		catch (RuntimeException e)
		{
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(9061) + ')');
		}
	}

	static final String formatStackTrace(Throwable throwable, byte check) throws IOException
	{

		try
		{
			String result = "";
			Throwable cause = throwable;
			// For a WrappedException, its message becomes the prefix and the trace of its cause is
			// used instead.
			if (throwable instanceof WrappedException)
			{
				WrappedException wrapped = (WrappedException) throwable;
				result = wrapped.message + StringTable.instance.getString(963);
				cause = wrapped.cause;
			}

			StringWriter stringWriter = new StringWriter();
			PrintWriter printWriter = new PrintWriter(stringWriter);
			cause.printStackTrace(printWriter);
			printWriter.close();
			String trace = stringWriter.toString();
			BufferedReader reader = new BufferedReader(new StringReader(trace));
			// The first trace line holds the exception's own description. It is kept and appended
			// at the very end.
			String firstLine = reader.readLine();

			while (true)
			{
				String line = reader.readLine();
				if (line == null)
				{
					// The loop ends only when readLine returns null, and the result is returned
					// only when check is 10.
					if (check != 10)
					{
						throw new IllegalStateException();
					}

					return result + StringTable.instance.getString(1049) + firstLine;
				}

				int openParen = line.indexOf(40);
				int closeParen = line.indexOf(41, openParen + 1);
				// Only the text before '(' after the last space or tab is kept. For example, "\tat
				// pkg.Cls.run(X)" yields "pkg.Cls.run".
				String frame = -1 != openParen ? line.substring(0, openParen) : line;
				frame = frame.trim();
				frame = frame.substring(frame.lastIndexOf(32) + 1);
				frame = frame.substring(frame.lastIndexOf('\t') + 1);
				result = result + frame;
				if (openParen != -1 && -1 != closeParen)
				{
					int markerIndex = line.indexOf(StringTable.instance.getString(1042), openParen);
					if (markerIndex >= 0)
					{
						// When the marker string appears inside the parentheses, the text from
						// five characters past it up to ')' is appended.
						result = result + line.substring(markerIndex + 5, closeParen);
					}
				}

				result = result + ' ';
			}
		}
		catch (RuntimeException e)
		{
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(1052) + ')');
		}
	}

}
