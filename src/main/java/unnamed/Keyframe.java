/*
 * Holds one snapshot of scene environment values and lets a caller blend between two snapshots.
 * The values are two packed colours, three scale factors, a position vector, brightness, a blend
 * model, alpha, fogStart, intensity and a texture. A snapshot starts from built-in defaults or is
 * decoded from a packet whose flag byte says which fields are present. readScalars and readTexture
 * then fill further fields from the same stream. interpolate writes into this instance from two
 * others, while copyFrom and equalsValue copy or compare field by field. The static methods act on
 * script VM stacks and other shared state, not on keyframe fields.
 */
package unnamed;

public class Keyframe {

	LocModel blend;
	float alpha;
	float fogStart;
	float intensity;
	CachedModel texture;
	Vector32 position;
	int colourA;
	int colourB;
	float scaleX;
	float scaleY;
	int brightness;
	float scaleZ;
	public static Client2 game;
	static Sprite settings;

	/**
	 * Gives every field the values that decodeFlags uses for absent fields, plus alpha 1, fogStart
	 * 0.25, intensity 1 and the texture held in MarkerState.handlerRef.
	 */
	public Keyframe() {
		this.setDefaults((byte) 115);
	}

	/**
	 * decodeFlags never sets alpha, fogStart, intensity or texture, so they stay 0 and null until
	 * readScalars or readTexture is called.
	 */
	public Keyframe(PacketBuffer buffer, RenderWorld world) {
		this.decodeFlags(buffer, world, (short) 9475);
	}

	/**
	 * Copies field by field. position is updated in place through set, so this keyframe must
	 * already hold a position. blend and texture end up as the same references the source holds.
	 */
	final void copyFrom(Keyframe source, byte dummy) {
		try {
			this.colourA = source.colourA;
			this.scaleX = source.scaleX;
			this.scaleY = source.scaleY;
			this.scaleZ = source.scaleZ;
			this.position.set(source.position);
			this.colourB = source.colourB;
			this.brightness = source.brightness;
			this.blend = source.blend;
			this.alpha = source.alpha;
			this.fogStart = source.fogStart;
			this.intensity = source.intensity;
			this.texture = source.texture;
		} catch (RuntimeException exception) {
			throw ErrorHelper.wrapException(exception, StringTable.instance.getString(23876) + ')');
		}
	}

	/**
	 * Writes into this instance and reads from and to. At progress 0 each linear field equals
	 * from's value, and at 1 it equals to's value. The two colours go through
	 * ObjectDefinition3.interpolate with progress scaled to 0..255. canvas is only used for the
	 * blend model.
	 */
	final void interpolate(RasterContext canvas, Keyframe from, Keyframe to, float progress, int dummy) {
		try {
			this.colourA = ObjectDefinition3.interpolate(from.colourA, to.colourA, progress * 255.0F, -394247366);
			this.scaleY = progress * (to.scaleY - from.scaleY) + from.scaleY;
			this.scaleZ = (to.scaleZ - from.scaleZ) * progress + from.scaleZ;
			this.scaleX = progress * (to.scaleX - from.scaleX) + from.scaleX;
			this.intensity = (to.intensity - from.intensity) * progress + from.intensity;
			this.alpha = from.alpha + progress * (to.alpha - from.alpha);
			this.fogStart = from.fogStart + progress * (to.fogStart - from.fogStart);
			this.colourB = ObjectDefinition3.interpolate(from.colourB, to.colourB, progress * 255.0F, 561967704);
			// Truncates toward zero: brightness 0 to 100 at progress 0.333 gives 33.3, stored as
			// 33.
			this.brightness = (int) ((float) from.brightness + progress * (float) (to.brightness - from.brightness));

			// When both keyframes hold the same blend reference, this.blend is left as it was
			// rather than set to that reference.
			if (from.blend != to.blend) {
				this.blend = canvas.lerpMatrix(from.blend, to.blend, progress, this.blend);
			}

			// Only one texture is kept. If from has none, to's texture is used with (int)(progress
			// * 255), e.g. 127 at 0.5, and 0 as the second argument. Otherwise from's texture is
			// kept with the same amount and 255. Equal textures leave this.texture unchanged.
			if (to.texture != from.texture) {
				if (from.texture == null) {
					this.texture = to.texture;
					if (this.texture != null) {
						this.texture.setBlend((int) (progress * 255.0F), 0, -909735354);
					}
				} else {
					this.texture = from.texture;
					if (this.texture != null) {
						this.texture.setBlend((int) (progress * 255.0F), 255, 398258366);
					}
				}
			}
		} catch (RuntimeException exception) {
			throw ErrorHelper.wrapException(exception, StringTable.instance.getString(24796) + ')');
		}
	}

	public final void decodeFlags(PacketBuffer buffer, RenderWorld world, short dummy) {
		try {
			// Each of the eight bits marks one optional field in stream order. A clear bit means
			// the field is absent and a default is used.
			int flags = buffer.readUnsignedByte();

			// The first four fields are applied only when the setting reads 1 and
			// RenderEngine.caches is non-empty. Otherwise they are still read, keeping the stream
			// position aligned for the later fields, and then replaced by defaults.
			if (IntState.owner2.settings.readSetting(-1934130167) == 1 && RenderEngine.caches.size() > 0) {
				if ((flags & 1) != 0) {
					this.colourA = buffer.readInt(33);
				} else {
					this.colourA = RenderWorld.colorWhite;
				}

				if ((flags & 2) != 0) {
					// Scales are unsigned 16-bit fixed point with 8 fractional bits: 384 decodes
					// to 1.5, and the range is 0 to just under 256.
					this.scaleX = (float) buffer.readUnsignedShort() / 256.0F;
				} else {
					this.scaleX = 1.1523438F;
				}

				if ((flags & 4) != 0) {
					this.scaleY = (float) buffer.readUnsignedShort() / 256.0F;
				} else {
					this.scaleY = 0.69921875F;
				}

				if ((flags & 8) != 0) {
					this.scaleZ = (float) buffer.readUnsignedShort() / 256.0F;
				} else {
					this.scaleZ = 1.2F;
				}
			} else {
				if ((flags & 1) != 0) {
					buffer.readInt(50);
				}

				if ((flags & 2) != 0) {
					buffer.readUnsignedShort();
				}

				if ((flags & 4) != 0) {
					buffer.readUnsignedShort();
				}

				if ((flags & 8) != 0) {
					buffer.readUnsignedShort();
				}

				this.colourA = RenderWorld.colorWhite;
				this.scaleZ = 1.2F;
				this.scaleY = 0.69921875F;
				this.scaleX = 1.1523438F;
			}

			if ((flags & 16) != 0) {
				// Bit 16 carries three signed shorts, read in x, y, z order.
				this.position = Vector32.obtain((float) buffer.readShort(2126608204), (float) buffer.readShort(1708860776), (float) buffer.readShort(1771057202));
			} else {
				this.position = Vector32.obtain(-50.0F, -60.0F, -50.0F);
			}

			if ((flags & 32) != 0) {
				this.colourB = buffer.readInt(9);
			} else {
				this.colourB = RenderWorld.backdropColor;
			}

			if ((flags & 64) != 0) {
				this.brightness = buffer.readUnsignedShort();
			} else {
				this.brightness = 0;
			}

			if ((flags & 128) != 0) {
				// One id fills all six id arguments of getLocModel.
				int blendId = buffer.readUnsignedShort();
				this.blend = world.getLocModel(blendId, blendId, blendId, blendId, blendId, blendId, 257018874);
			} else {
				this.blend = SceneState.sceneState;
			}
		} catch (RuntimeException exception) {
			throw ErrorHelper.wrapException(exception, StringTable.instance.getString(24993) + ')');
		}
	}

	/**
	 * Reads and discards an unsigned short and a float, moving the buffer past a block this
	 * keyframe does not store.
	 */
	public final void skipBlock(PacketBuffer buffer) {
		buffer.readUnsignedShort();
        buffer.readFloat(0);
    }

	/**
	 * The three floats must appear in this order: alpha, fogStart, intensity.
	 */
	public final void readScalars(PacketBuffer buffer, int dummy) {
		try {
			this.alpha = buffer.readFloat(0);
			this.fogStart = buffer.readFloat(0);
			this.intensity = buffer.readFloat(0);
		} catch (RuntimeException exception) {
			throw ErrorHelper.wrapException(exception, StringTable.instance.getString(18815) + ')');
		}
	}
	
	/**
	 * Compares every stored field except position. Floats use ==, so a NaN field never matches,
	 * and blend and texture compare by reference.
	 */
	final boolean equalsValue(Keyframe other, int dummy) {
		try {
			return other.colourA == this.colourA && this.scaleX == other.scaleX && other.scaleY == this.scaleY && other.scaleZ == this.scaleZ && other.fogStart == this.fogStart && this.alpha == other.alpha && other.intensity == this.intensity && this.colourB == other.colourB && other.brightness == this.brightness && other.blend == this.blend && other.texture == this.texture;
		} catch (RuntimeException exception) {
			throw ErrorHelper.wrapException(exception, StringTable.instance.getString(925) + ')');
		}
	}

	public final int getColourB(int dummy) {
		try {
			return this.colourB;
		} catch (RuntimeException exception) {
			throw ErrorHelper.wrapException(exception, StringTable.instance.getString(-14285) + ')');
		}
	}

	public final CachedModel getTexture(byte dummy) {
		try {
			return this.texture;
		} catch (RuntimeException exception) {
			throw ErrorHelper.wrapException(exception, StringTable.instance.getString(-14298) + ')');
		}
	}

	private final void setDefaults(byte dummy) {
		try {
			this.colourA = RenderWorld.colorWhite;
			this.position = Vector32.obtain(-50.0F, -60.0F, -50.0F);
			this.scaleX = 1.1523438F;
			this.scaleY = 0.69921875F;
			this.scaleZ = 1.2F;
			this.colourB = RenderWorld.backdropColor;
			this.brightness = 0;
			this.blend = SceneState.sceneState;
			this.alpha = 1.0F;
			this.fogStart = 0.25F;
			this.intensity = 1.0F;
			this.texture = MarkerState.handlerRef;

		} catch (RuntimeException exception) {
			throw ErrorHelper.wrapException(exception, StringTable.instance.getString(931) + ')');
		}
	}

	/**
	 * Reads an id, three signed shorts and one more unsigned short in that fixed order. The last
	 * value goes to the static ScriptOps14.limit rather than to this keyframe; the rest select the
	 * cached model.
	 */
	public final void readTexture(PacketBuffer buffer, RenderWorld world, byte dummy) {
		try {
			int id = buffer.readUnsignedShort();
			int x = buffer.readShort(0);
			int y = buffer.readShort(0);
			int z = buffer.readShort(0);
			ScriptOps14.limit  = buffer.readUnsignedShort();
			this.texture = world.getCachedModel(id, x, y, z, (short) -3311);
		} catch (RuntimeException exception) {
			throw ErrorHelper.wrapException(exception, StringTable.instance.getString(24872) + ')');
		}
	}

	/**
	 * Pushes Client2.pendingCode, then replaces any value other than -1 with -6. A second call
	 * before anything else changes it therefore pushes -6.
	 */
	static final void pushStateFlag(ScriptVm vm, int dummy) {
		try {
			vm.intStack[vm.intSp++] = Client2.pendingCode;
			if (Client2.pendingCode != -1) {
				Client2.pendingCode = -6;
			}

		} catch (RuntimeException exception) {
			throw ErrorHelper.wrapException(exception, StringTable.instance.getString(19096) + ')');
		}
	}

	/**
	 * Calls quit on the shared dispatcher and swallows anything it throws. The reference is
	 * cleared either way, so a repeat call does nothing.
	 */
	public static final void stopAudioThread(int dummy) {
		try {
			if (PingEventDispatcher.instance != null) {
				try {
					PingEventDispatcher.instance.quit();
				} catch (Throwable ignored) {
					;
				}

				PingEventDispatcher.instance = null;
			}

		} catch (RuntimeException exception) {
			throw ErrorHelper.wrapException(exception, StringTable.instance.getString(925) + ')');
		}
	}

	/**
	 * Moves the object stack pointer down by one without reading the slot.
	 */
	static final void decrementCounter(ScriptVm vm, int dummy) {
		try {
			--vm.objectSp;

		} catch (RuntimeException exception) {
			throw ErrorHelper.wrapException(exception, StringTable.instance.getString(18471) + ')');
		}
	}

	/**
	 * ModelRegistry.nextIndex is reset to 0 before PlayerView.nextPending is called, and that
	 * call's result is returned.
	 */
	public static final EntityDefinition2 resetState(byte dummy) {
		try {
			ModelRegistry.nextIndex = 0;
			return PlayerView.nextPending(-1079868050);
		} catch (RuntimeException exception) {
			throw ErrorHelper.wrapException(exception, StringTable.instance.getString(18815) + ')');
		}
	}
}
