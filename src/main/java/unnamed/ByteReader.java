/*
 * Reads length-prefixed strings from a byte array, moving a position cursor forward with each
 * read. It also hosts a script operation that resets the shared state cache.
 */
package unnamed;

public class ByteReader
{

	byte[] data;

	int position;

	public static AbstractTextRenderer cache;

	ByteReader(byte[] data)
	{
		this.data = data;
		this.position = 0;
	}

	final String readString(int dummy)
	{

		try
		{
			// The length is a signed two-byte value. Bytes FF FF give -1, which means null. A
			// length over 256 throws GameException.
			int length = this.readShort(1088012278);
			if (length == -1)
			{
				return null;
			}
			else if (length > 256)
			{
				throw new GameException();
			}
			else
			{
				String s = new String(this.data, this.position, length);
				this.position += length;
				return s;
			}
		}
		catch (RuntimeException e)
		{
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(3111) + ')');
		}

	}

	final int readShort(int dummy)
	{

		try
		{
			short value = 0;

			for (int i1 = 0; i1 < 2; ++i1)
			{
				// The low byte comes first, so bytes 0x34, 0x12 give 0x1234. The compound
				// assignment narrows the result to short, which makes it sign-extend.
				value |= (this.data[this.position++] & 255) << i1 * 8;
			}

			return value;
		}
		catch (RuntimeException e)
		{
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(3117) + ')');
		}

	}

	static final void clearCachedState(ScriptVm stackFrame, byte dummy)
	{
		try
		{
			StateCache.instance.reset(-1969463170);
		}
		catch (RuntimeException e)
		{
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(10526) + ')');
		}

	}
}
