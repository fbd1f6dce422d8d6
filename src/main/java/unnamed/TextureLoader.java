/*
 * Caches Texture2D objects by material id in a 256-entry NodeCache and builds missing ones from
 * ModelLoader4 data. Highquality materials on a context with float support get float pixels; other
 * materials get int pixels from one of two loader methods. Materials the loader rejects return
 * null and are not cached, so each later call checks them again. A static table lists the
 * ActionType values.
 */
package unnamed;

public class TextureLoader
{

	ModelLoader4 loader;
	NodeCache cache = new NodeCache(256);
	GLContext context;

	final void clear()
	{
		this.cache.clear();
	}

	final Texture2D get(MaterialInfo material)
	{
		return this.load(material, -1);
	}

	/**
	 * Only get calls this, always with -1, so the texture size is material.size. The cache key is
	 * the material id alone, so any other size would still get the first texture built.
	 */
	private final Texture2D load(MaterialInfo material, int size)
	{
		Object cached = this.cache.get(material.id);

		if(cached != null)
		{
			return (Texture2D)cached;
		}
		else if(!this.loader.isCompatible(material))
		{
			return null;
		}
		else
		{
			if(size == -1)
			{
				size = material.size;
			}

			Texture2D texture;

			if(material.highQuality && this.context.isFloatSupported())
			{
				float[] floatPixels = this.loader.computeWeights(material.id, 0.7F, size, size, false, (byte) -119);
				texture = new Texture2D(this.context, 3553, ScriptOpcode.LOAD_OP, Flags.FLOAT4, size, size, material.wrapping != 0, floatPixels, ScriptOpcode.LOAD_OP);
			}
			else
			{
				int[] pixels;

				// computeSamples is used only when the mode is not 2 and isDefaultMode accepts the
				// flags and size; otherwise computeLevels is used.
				if(material.mode != 2 && ConfigDefaults.isDefaultMode(material.flags, size))
				{
					pixels = this.loader.computeSamples(material.id, 0.7F, size, size, true, 0);
				}
				else
				{
					pixels = this.loader.computeLevels(material.id, 0.7F, size, size, false, 0);
				}

				texture = new Texture2D(this.context, 3553, size, size, material.wrapping != 0, pixels, 0, 0, false);
			}

			// Wrapping is enabled per axis only when wrapU or wrapV equals 1.
			texture.setWrapModes(material.wrapU == 1, material.wrapV == 1);
			this.cache.put(texture, material.id);
			return texture;
		}
	}

	final void expire()
	{
		this.cache.expire(5, -56778652);
	}

	TextureLoader(GLContext context, ModelLoader4 loader)
	{
		this.context = context;
		this.loader = loader;
	}

	/**
	 * Every ActionType, in the order ActionType creates them; ResourceLoader2.findById searches it
	 * for a type code.
	 */
	static final ActionType[] loadAll(byte unused)
	{
		return new ActionType[] {
			ActionType.typeHome, ActionType.typeGo, ActionType.typeBind, ActionType.typeFixed,
			ActionType.typeDouble, ActionType.typeWait, ActionType.typeJump, ActionType.typeStop,
			ActionType.typeKill, ActionType.typeEnter, ActionType.typeLoad, ActionType.typeBlock,
			ActionType.typeUse, ActionType.typeClass, ActionType.typeMove, ActionType.typeNotify,
			ActionType.typeOpen, ActionType.typePlay, ActionType.typeQuit, ActionType.typeRead,
			ActionType.typeTalk, ActionType.typeFind, ActionType.typeView, ActionType.typeMessage,
			ActionType.typeXfer, ActionType.typeYield, ActionType.typeIdle, ActionType.typeZone,
			ActionType.typeCast, ActionType.typeAction, ActionType.typeDrop
		};
	}
}
