/*
 * Tracks which ShaderConstants item is current for a device and pushes its vertex and pixel
 * shaders to that device. isChildVisible picks a ready state and records its index, but applies
 * the shaders at once only after getItemCount has switched the binding on. reset clears both
 * shaders and the device's active state, turns the binding off and unbinds textures on units 1 and
 * 0. isReady holds only while the device's activeState is still this binding's current item.
 */
package unnamed;

public final class DeviceBinding extends ElementList {

	Device device;
	ShaderConstants current;
	boolean active;

	DeviceBinding(Device device, ResourceIndex index) {
		super(device, index);
		this.device = device;
		active = false;
	}

	@Override
	final AbstractCanvas createItem(AbstractRenderer2 renderer, ConfigDef config) {
		return new ShaderConstants((Device)renderer, this, config);
	}

	@Override
	public final boolean isReady() {
		return device.activeState == current;
	}

	@Override
	final TypedDefinition createDefinition(ItemDefinition definition) {
		return new TexturePalette(this, definition);
	}

	@Override
	public final boolean isChildVisible(AbstractCanvas state) {
		// Reselecting the item that is already current returns at once and does not reapply its
		// shaders.
		if(current == state) {
			return true;
		}
		if(!state.isReady()) {
			return false;
		}
		current = (ShaderConstants)state;
		// The inherited currentIndex is -1 when the state is not one of this list's children.
		currentIndex = indexOfChild(state, -180449856);
		if(currentIndex == -1) {
			throw new IllegalArgumentException();
		}
		// While the binding is inactive, only the selection is stored and the device is left as it
		// is.
		if(active) {
			device.setVertexShader(current.vertexShader);
			device.setPixelShader(current.pixelShader);
			device.activeState = current;
		}
		return true;
	}

	/**
	 * Needs a prior successful isChildVisible, or it throws.
	 */
	@Override
	public final void getItemCount() {
		if(current == null) {
			throw new GameException();
		} else {
			device.setVertexShader(current.vertexShader);
			device.setPixelShader(current.pixelShader);
			device.activeState = current;
			active = true;
			return;
		}
	}

	@Override
	public final void reset() {
		device.setVertexShader(0L);
		device.setPixelShader(0L);
		active = false;
		device.activeState = null;
		// Unit 1 is cleared before unit 0, so unit 0 is the selected unit when reset returns.
		device.setActiveTextureUnit(1);
		device.bindTexture((TextureBinding)null);
		device.setActiveTextureUnit(0);
		device.bindTexture((TextureBinding)null);
	}


}
