// Stand-in for jaclib.memory.DirectBufferHelper (jaclib native memory): the native address of a direct NIO buffer.
package jaclib.memory;

import java.lang.reflect.Field;
import java.util.Arrays;

import sun.misc.Unsafe;

public final class DirectBufferHelper {
	private static final Unsafe UNSAFE;
	private static final long ADDRESS_OFFSET;

	static {
		try {
			Field field = Arrays.stream(Unsafe.class.getDeclaredFields()).filter(f -> f.getType() == Unsafe.class)
					.findFirst().orElseThrow(NoSuchFieldException::new);
			field.setAccessible(true);
			UNSAFE = (Unsafe) field.get(null);
			ADDRESS_OFFSET = UNSAFE.objectFieldOffset(java.nio.Buffer.class.getDeclaredField("address"));
		} catch (ReflectiveOperationException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	private DirectBufferHelper() {
	}

	public static long getDirectBufferAddress(java.nio.Buffer buffer) {
		if (!buffer.isDirect()) {
			throw new IllegalArgumentException("not a direct buffer");
		}
		return UNSAFE.getLong(buffer, ADDRESS_OFFSET);
	}
}
