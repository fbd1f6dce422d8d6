/*
 * Walks the element types of every stream and builds one native vertex declaration, whose handle
 * this object keeps. The same stream lists are also given to VertexArrayState.
 */
package unnamed;

import jagdx.D3DVERTEXELEMENT;
import jagdx.IDirect3DDevice;

import java.util.ArrayList;

/** The Direct3D renderer's vertex layout: a vertex declaration built from the element types of each stream. */
class DeviceVertexLayout extends VertexArrayState {
	long handle;

	/**
	 * The element types are those OpenGlRenderer.bindVertexLayout reads: 0 position, 3 colour,
	 * 11 normal, and 5, 8, 9 and 10 texture coordinates of 3, 4, 1 and 2 floats, one coordinate
	 * set after another across the streams. Every element advances the offset, the unknown ones
	 * included.
	 */
	DeviceVertexLayout(Device device, NibbleArray[] layouts) {
		super(layouts);
		ArrayList<D3DVERTEXELEMENT> elements = new ArrayList<D3DVERTEXELEMENT>();
		// Counts across all streams rather than per stream. A texture set in stream 1 therefore
		// gets the index after the last one used in stream 0.
		int textureUnit = 0;
		for (int stream = 0; stream < layouts.length; stream++) {
			NibbleArray layout = layouts[stream];
			// Offsets restart at 0 for each stream, because each stream's vertices are laid out
			// separately.
			int offset = 0;
			for (int i = 0; i < layout.getCount(); i++) {
				TileSize type = layout.getItem(i);
				// D3DDECLTYPE FLOAT1 (0) to FLOAT4 (3), D3DCOLOR (4); D3DDECLUSAGE POSITION (0),
				// NORMAL (3), TEXCOORD (5), COLOR (10)
				switch (type.typeId) {
					case 0:
						elements.add(new D3DVERTEXELEMENT(stream, offset, 2, 0, 0));
						break;
					case 3:
						elements.add(new D3DVERTEXELEMENT(stream, offset, 4, 10, 0));
						break;
					case 5:
						elements.add(new D3DVERTEXELEMENT(stream, offset, 2, 5, textureUnit++));
						break;
					case 8:
						elements.add(new D3DVERTEXELEMENT(stream, offset, 3, 5, textureUnit++));
						break;
					case 9:
						elements.add(new D3DVERTEXELEMENT(stream, offset, 0, 5, textureUnit++));
						break;
					case 10:
						elements.add(new D3DVERTEXELEMENT(stream, offset, 1, 5, textureUnit++));
						break;
					case 11:
						elements.add(new D3DVERTEXELEMENT(stream, offset, 2, 3, 0));
						break;
				}
				// For example, a stream of position then colour puts the colour element at the
				// position type's scaledSize.
				offset += type.scaledSize;
			}
		}
		// Elements are passed in the order they were met: stream by stream, and item by item
		// within each stream.
		this.handle = IDirect3DDevice.CreateVertexDeclaration(device.handle, elements.toArray(new D3DVERTEXELEMENT[elements.size()]));
	}
}
