/*
 * Attaches a PixelBuffer (through handle) and a SizedRegion (through sendPacket) to a
 * SoftwareRaster and keeps one width and height for both. Either attachment may be set or cleared,
 * but when both are present their sizes must match. When raster.getTarget returns this handler,
 * makeCurrent passes the size, region data and pixels to raster.setBuffers. setDimensions and
 * release do nothing, and isConnected and isReady return true.
 */
package unnamed;

public class ViewHandler extends ClientHandler
{

	SoftwareRaster raster;
	PixelBuffer pixelBuffer;
	SizedRegion region;
	/**
	 * Width and height come from the last non-null attachment and return to 0 only when both
	 * attachments are null. Clearing the pixel buffer while a region is set keeps the region's
	 * size.
	 */
	int width = 0;
	int height = 0;

	@Override
	public final void handle(Refreshable target)
	{
		try
		{
			PixelBuffer buffer = (PixelBuffer)target;

			// Both attachments must share the same size
			if(this.region != null && buffer != null && (buffer.width != this.region.width || this.region.height != buffer.height))
			{
				// The throw happens before any field changes, so the previous attachments stay in
				// place.
				throw new RuntimeException();
			}
			else
			{
				this.pixelBuffer = buffer;

				if(buffer != null)
				{
					this.width = buffer.width;
					this.height = buffer.height;
				}
				else if(this.region == null)
				{
					this.width = 0;
					this.height = 0;
				}

				// Dimensions are pushed to the raster only when raster.getTarget returns this handler.
				if(this == raster.getTarget(-7778))
				{
					this.makeCurrent();
				}

			}
		}
		catch(RuntimeException ex)
		{
			throw ErrorHelper.wrapException(ex, StringTable.instance.getString(-15773) + ')');
		}
	}

	@Override
	public final void sendPacket(int index, SlotTarget target)
	{
		try
		{
			SizedRegion newRegion = (SizedRegion)target;

			// Both attachments must share the same size
			if(this.pixelBuffer != null && newRegion != null && (newRegion.width != this.pixelBuffer.width || this.pixelBuffer.height != newRegion.height))
			{
				throw new RuntimeException();
			}
			else
			{
				this.region = newRegion;

				if(newRegion != null)
				{
					this.width = newRegion.width;
					this.height = newRegion.height;
				}
				else if(this.pixelBuffer == null)
				{
					this.width = 0;
					this.height = 0;
				}

				if(this == raster.getTarget(7140))
				{
					this.makeCurrent();
				}

			}
		}
		catch(RuntimeException ex)
		{
			throw ErrorHelper.wrapException(ex, StringTable.instance.getString(20360) + ')');
		}
	}

	@Override
	public final void setDimensions(int x, int y, int w, int h, int offsetX, int offsetY, boolean enabled, boolean immediate)
	{
	}

	@Override
	public final void release()
	{
	}

	@Override
	public final boolean isConnected() {
		return true;
	}

	@Override
	final boolean makeCurrent()
	{
		try
		{
			// Passes null for whichever attachment is absent.
			this.raster.setBuffers(this.width, this.height, this.region == null ? null : this.region.data, this.pixelBuffer == null ? null : this.pixelBuffer.pixels);
			return true;
		}
		catch(RuntimeException ex)
		{
			throw ErrorHelper.wrapException(ex, StringTable.instance.getString(3490) + ')');
		}
	}

	@Override
	public final int getHeight()
	{
		try
		{
			return this.height;
		}
		catch(RuntimeException ex)
		{
			throw ErrorHelper.wrapException(ex, StringTable.instance.getString(3497) + ')');
		}
	}

	@Override
	final boolean isReady()
	{
		return true;
	}

	@Override
	public final int getWidth()
	{
		try
		{
			return this.width;
		}
		catch(RuntimeException ex)
		{
			throw ErrorHelper.wrapException(ex, StringTable.instance.getString(3504) + ')');
		}
	}

	ViewHandler(SoftwareRaster raster)
	{
		this.raster = raster;
	}

	static final void setFlagFromStack(ObjectDefinition5 component, EntityGroup group, ScriptVm vm, byte marker)
	{
		try
		{
			// Pops one int; only 1 sets the flag, any other value clears it. The region is then
			// marked dirty.
			component.flagValue = vm.intStack[--vm.intSp] == 1;
			LocalizedText.markRegionDirty(component, -1121165811);
		}
		catch(RuntimeException ex)
		{
			throw ErrorHelper.wrapException(ex, StringTable.instance.getString(16070) + ')');
		}
	}
}
