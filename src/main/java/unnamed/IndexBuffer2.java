/*
 * Wraps OpenGlBuffer for index data and keeps the Flags layout passed in. Every override except
 * setLevel simply delegates to the superclass. setLevel scales its count by layout.width, so with
 * width 2 a count of 100 reaches the superclass as 200.
 */
package unnamed;

public class IndexBuffer2 extends OpenGlBuffer implements Lifecycle
{
	Flags layout;

	@Override
	public final boolean upload(int offset, int length, long pointer)
	{
		return super.upload(offset, length, pointer);
	}

	@Override
	public final Flags getBuffer()
	{
		return this.layout;
	}

	@Override
	public final void execute()
	{
		super.execute();
	}

	@Override
	public final void setLevel(int count)
	{
		super.setLevel(this.layout.width * count);
	}

	IndexBuffer2(OpenGlRenderer renderer, Flags layout, boolean dynamic)
	{
		super(renderer, 34963, dynamic);
		this.layout = layout;
	}

	@Override
	public final long lock(int offset, int length)
	{
		return super.lock(offset, length);
	}

	@Override
	public final int getSize()
	{
		return super.getSize();
	}

	@Override
	public final void bind()
	{
		super.bind();
	}
}
