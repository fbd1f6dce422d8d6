/*
 * LoadingLayout keeps one ChannelListener per entry of a ReadPacketSet, each built by a factory in
 * the constructor, and passes each call on to all of them. setCount binds the shared
 * LocDefinition.caches raster context and notifies each listener, setEnabled passes every listener
 * a toggle that is forced true after the context changed, and getFlags reports the share of ready
 * listeners as a percent. isExpired and getIndex expose the bottom and limit values given at
 * construction. Static helpers take a ModelEntity2 from a pool, turn the zoom target into a
 * percent, and size and place the shared canvas inside the active container. The dirty flag links
 * setCount to the next setEnabled call.
 */
package unnamed;

import java.awt.Container;
import java.awt.Insets;

public class LoadingLayout implements ChannelControl {

	/**
	 * Set by setCount when a different context object is bound and cleared at the end of
	 * setEnabled, so the first setEnabled after a context change passes true to every listener
	 * whatever enabled is.
	 */
	boolean dirty;
	ReadPacketSet packets;
	static NodeCache buffer;
	/**
	 * Holds one listener per packets.entries element at the same index; the loops skip null
	 * elements, and getFlags counts them as ready.
	 */
	ChannelListener[] components;
	/**
	 * Added to the time passed to isExpired to give the moment of expiry.
	 */
	int bottom;
	int limit;
	/**
	 * Last LocDefinition.caches bound by setCount, compared by reference to detect a change.
	 */
	RasterContext context;
	static byte[] compressedData;
	static int sharedIndex;
	static int sharedFlag;
	static {
			// Fills compressedData once when the class loads with a fixed 455-byte array; indices
			// the block does not assign, such as 3 through 9 and 446, keep Java's default of zero.
			byte[] data = new byte[455];
			data[0] = 31;
			data[1] = -117;
			data[2] = 8;
			data[10] = -5;
			data[11] = 127;
			data[12] = -29;
			data[13] = -1;
			data[14] = 109;
			data[15] = 6;
			data[16] = 103;
			data[17] = 6;
			data[18] = 14;
			data[19] = 54;
			data[20] = 54;
			data[21] = 118;
			data[22] = 54;
			data[23] = 86;
			data[24] = 14;
			data[25] = 118;
			data[26] = 118;
			data[27] = 118;
			data[28] = 78;
			data[29] = 78;
			data[30] = 14;
			data[31] = 46;
			data[32] = 30;
			data[33] = 17;
			data[34] = 94;
			data[35] = 30;
			data[36] = 110;
			data[37] = 110;
			data[38] = 30;
			data[39] = 73;
			data[40] = 33;
			data[41] = 97;
			data[42] = 126;
			data[43] = 17;
			data[44] = 89;
			data[45] = 41;
			data[46] = 121;
			data[47] = 57;
			data[48] = 89;
			data[49] = 41;
			data[50] = 25;
			data[51] = 25;
			data[52] = 5;
			data[53] = 21;
			data[54] = 61;
			data[55] = 117;
			data[56] = 5;
			data[57] = 37;
			data[58] = 29;
			data[59] = 101;
			data[60] = 25;
			data[61] = 25;
			data[62] = 13;
			data[63] = 115;
			data[64] = 77;
			data[65] = 29;
			data[66] = 3;
			data[67] = 67;
			data[68] = 19;
			data[69] = 19;
			data[70] = 19;
			data[71] = 121;
			data[72] = 117;
			data[73] = 75;
			data[74] = 91;
			data[75] = 11;
			data[76] = 35;
			data[77] = 27;
			data[78] = 61;
			data[79] = 99;
			data[80] = 19;
			data[81] = 35;
			data[82] = -112;
			data[83] = 33;
			data[84] = -116;
			data[85] = -100;
			data[86] = -100;
			data[87] = -100;
			data[88] = 60;
			data[89] = -36;
			data[90] = 60;
			data[91] = 18;
			data[92] = -68;
			data[93] = -68;
			data[94] = 18;
			data[95] = 70;
			data[96] = -118;
			data[97] = 50;
			data[98] = -118;
			data[99] = 70;
			data[100] = 36;
			data[101] = -125;
			data[102] = -1;
			data[103] = 7;
			data[104] = 24;
			data[105] = 68;
			data[106] = 56;
			data[107] = 24;
			data[108] = 24;
			data[109] = 25;
			data[110] = 24;
			data[111] = 89;
			data[112] = 24;
			data[113] = -107;
			data[114] = 24;
			data[115] = -104;
			data[116] = 4;
			data[117] = 25;
			data[118] = -103;
			data[119] = 5;
			data[120] = 25;
			data[121] = 89;
			data[122] = -108;
			data[123] = 24;
			data[124] = -2;
			data[125] = 31;
			data[126] = 97;
			data[127] = -112;
			data[128] = 103;
			data[129] = 96;
			data[130] = 96;
			data[131] = 100;
			data[132] = 101;
			data[133] = 4;
			data[134] = 3;
			data[135] = 6;
			data[136] = 40;
			data[137] = 96;
			data[138] = 100;
			data[139] = 98;
			data[140] = 102;
			data[141] = 97;
			data[142] = 101;
			data[143] = 99;
			data[144] = -25;
			data[145] = -32;
			data[146] = -28;
			data[147] = -30;
			data[148] = 6;
			data[149] = 42;
			data[150] = -40;
			data[151] = 42;
			data[152] = -64;
			data[153] = -64;
			data[154] = -60;
			data[155] = -56;
			data[156] = -52;
			data[157] = -52;
			data[158] = -60;
			data[159] = -62;
			data[160] = -52;
			data[161] = -54;
			data[162] = -54;
			data[163] = -62;
			data[164] = 2;
			data[165] = -108;
			data[166] = -83;
			data[167] = 5;
			data[168] = -54;
			data[169] = 51;
			data[170] = -80;
			data[171] = 8;
			data[172] = -78;
			data[173] = 10;
			data[174] = 41;
			data[175] = 26;
			data[176] = 58;
			data[177] = -78;
			data[178] = 9;
			data[179] = 7;
			data[180] = 38;
			data[181] = -78;
			data[182] = 43;
			data[183] = 21;
			data[184] = -118;
			data[185] = 24;
			data[186] = 53;
			data[187] = 78;
			data[188] = 92;
			data[189] = -56;
			data[190] = -95;
			data[191] = -20;
			data[192] = -76;
			data[193] = -15;
			data[194] = -96;
			data[195] = 104;
			data[196] = -48;
			data[197] = -59;
			data[198] = 15;
			data[199] = 42;
			data[200] = -58;
			data[201] = 73;
			data[202] = 69;
			data[203] = 77;
			data[204] = -100;
			data[205] = 92;
			data[206] = 98;
			data[207] = -30;
			data[208] = 18;
			data[209] = -110;
			data[210] = 82;
			data[211] = -86;
			data[212] = 106;
			data[213] = -22;
			data[214] = 26;
			data[215] = -102;
			data[216] = 90;
			data[217] = 38;
			data[218] = -90;
			data[219] = 102;
			data[220] = -26;
			data[221] = 22;
			data[222] = -106;
			data[223] = 86;
			data[224] = -50;
			data[225] = 46;
			data[226] = -82;
			data[227] = 110;
			data[228] = -18;
			data[229] = 30;
			data[230] = -98;
			data[231] = 94;
			data[232] = -63;
			data[233] = 33;
			data[234] = -95;
			data[235] = 97;
			data[236] = -31;
			data[237] = 17;
			data[238] = -111;
			data[239] = 81;
			data[240] = -55;
			data[241] = 41;
			data[242] = -87;
			data[243] = 105;
			data[244] = -23;
			data[245] = 25;
			data[246] = -103;
			data[247] = 89;
			data[248] = -59;
			data[249] = 37;
			data[250] = -91;
			data[251] = 101;
			data[252] = -27;
			data[253] = 21;
			data[254] = -107;
			data[255] = 85;
			data[256] = -51;
			data[257] = 45;
			data[258] = -83;
			data[259] = 109;
			data[260] = -19;
			data[261] = 29;
			data[262] = -99;
			data[263] = 93;
			data[264] = -109;
			data[265] = 38;
			data[266] = 79;
			data[267] = -103;
			data[268] = 58;
			data[269] = 109;
			data[270] = -6;
			data[271] = -116;
			data[272] = -103;
			data[273] = -77;
			data[274] = 22;
			data[275] = 45;
			data[276] = 94;
			data[277] = -78;
			data[278] = 116;
			data[279] = -39;
			data[280] = -14;
			data[281] = 21;
			data[282] = 43;
			data[283] = 87;
			data[284] = 109;
			data[285] = -38;
			data[286] = -68;
			data[287] = 101;
			data[288] = -21;
			data[289] = -74;
			data[290] = -19;
			data[291] = 59;
			data[292] = 118;
			data[293] = -18;
			data[294] = 58;
			data[295] = 116;
			data[296] = -8;
			data[297] = -56;
			data[298] = -47;
			data[299] = 99;
			data[300] = -57;
			data[301] = 79;
			data[302] = -100;
			data[303] = 60;
			data[304] = 117;
			data[305] = -23;
			data[306] = -14;
			data[307] = -107;
			data[308] = -85;
			data[309] = -41;
			data[310] = -82;
			data[311] = -33;
			data[312] = -72;
			data[313] = 121;
			data[314] = -21;
			data[315] = -31;
			data[316] = -93;
			data[317] = -57;
			data[318] = 79;
			data[319] = -98;
			data[320] = 62;
			data[321] = 123;
			data[322] = -2;
			data[323] = -30;
			data[324] = -27;
			data[325] = -85;
			data[326] = -113;
			data[327] = -97;
			data[328] = 62;
			data[329] = 127;
			data[330] = -7;
			data[331] = -6;
			data[332] = -19;
			data[333] = -5;
			data[334] = -113;
			data[335] = -97;
			data[336] = -65;
			data[337] = 64;
			data[338] = -2;
			data[339] = 98;
			data[340] = 100;
			data[341] = 96;
			data[342] = 102;
			data[343] = -124;
			data[344] = 1;
			data[345] = -84;
			data[346] = -2;
			data[347] = 18;
			data[348] = 4;
			data[349] = -6;
			data[350] = -117;
			data[351] = -119;
			data[352] = -123;
			data[353] = -123;
			data[354] = -103;
			data[355] = -123;
			data[356] = 29;
			data[357] = -28;
			data[358] = 47;
			data[359] = 70;
			data[360] = -90;
			data[361] = 114;
			data[362] = -112;
			data[363] = 2;
			data[364] = 65;
			data[365] = 22;
			data[366] = 86;
			data[367] = 69;
			data[368] = 67;
			data[369] = 54;
			data[370] = 33;
			data[371] = -57;
			data[372] = 64;
			data[373] = -10;
			data[374] = -60;
			data[375] = 66;
			data[376] = 97;
			data[377] = 37;
			data[378] = -93;
			data[379] = 70;
			data[380] = 14;
			data[381] = 17;
			data[382] = -89;
			data[383] = -119;
			data[384] = 11;
			data[385] = 55;
			data[386] = 30;
			data[387] = -28;
			data[388] = 84;
			data[389] = 54;
			data[390] = 14;
			data[391] = -6;
			data[392] = 32;
			data[393] = -102;
			data[394] = 84;
			data[395] = 116;
			data[396] = -111;
			data[397] = 75;
			data[398] = 76;
			data[399] = -59;
			data[400] = -28;
			data[401] = -95;
			data[402] = -22;
			data[403] = 71;
			data[404] = -112;
			data[405] = -41;
			data[406] = -64;
			data[407] = 62;
			data[408] = 35;
			data[409] = -50;
			data[410] = 99;
			data[411] = 77;
			data[412] = 100;
			data[413] = -7;
			data[414] = 12;
			data[415] = -18;
			data[416] = 49;
			data[417] = -124;
			data[418] = -65;
			data[419] = 110;
			data[420] = 49;
			data[421] = -16;
			data[422] = -79;
			data[423] = 48;
			data[424] = 2;
			data[425] = -29;
			data[426] = 15;
			data[427] = -24;
			data[428] = 78;
			data[429] = 6;
			data[430] = 6;
			data[431] = 123;
			data[432] = -122;
			data[433] = -97;
			data[434] = -1;
			data[435] = -70;
			data[436] = 52;
			data[437] = 22;
			data[438] = -16;
			data[439] = -49;
			data[440] = 127;
			data[441] = -79;
			data[442] = -88;
			data[443] = -21;
			data[444] = -1;
			data[445] = 77;
			data[447] = 38;
			data[448] = 27;
			data[449] = -28;
			data[450] = 10;
			data[451] = 110;
			data[452] = 2;
			compressedData = data;
		// buffer is static, so every LoadingLayout shares the one NodeCache created here.
		buffer = new NodeCache(128, 4);
	}

	@Override
	public final void setCount(int value) {
		try {
		  // Only a different context object sets dirty; calling again with the same object leaves
		  // dirty as it was.
		  if (context != LocDefinition.caches) {
			context = LocDefinition.caches;
			dirty = true;
		  }
		  // Runs on every call, not only after a change, so the offset is applied again each time;
		  // a null LocDefinition.caches makes this call throw a NullPointerException, which the
		  // catch wraps.
		  context.setOffset(3, 0);
		  ChannelListener[] components = this.components;
		  for (int index = 0; index < components.length; index++) {
			ChannelListener component = components[index];
			if (component != null) {
			  component.onChannel(-264951465);
			}
		  }
		} catch (RuntimeException e) {
		  // Each RuntimeException is rethrown through ErrorHelper.wrapException with a StringTable
		  // message followed by ')', the same pattern every method here uses.
		  throw ErrorHelper.wrapException(e, StringTable.instance.getString(1368) + ')');
		}
	  }

	  @Override
	  public final void setEnabled(boolean enabled, int unused) {
		try {
		  ChannelListener[] components = this.components;
		  for (int index = 0; index < components.length; index++) {
			ChannelListener component = components[index];
			if (component != null) {
			  // A listener gets true when enabled is true or the context changed since the last
			  // pass.
			  component.onToggle(enabled || dirty, (byte) -77);
			}
		  }
		  // Cleared only after every listener has been called; if one throws, dirty stays set and
		  // the next call forces true again.
		  dirty = false;
		} catch (RuntimeException e) {
		  throw ErrorHelper.wrapException(e, StringTable.instance.getString(20456) + ')');
		}
	  }

	  @Override
	  public final int getFlags(byte unused) {
		try {
		  int count = 0;
		  ChannelListener[] components = this.components;
		  for (int index = 0; index < components.length; index++) {
			ChannelListener component = components[index];
			// A null slot counts as ready, so empty slots never hold the percentage down.
			if (component == null || component.isReady(1744525008)) {
			  count++;
			}
		  }
		  // Integer division truncates: 2 ready out of 3 gives 200 / 3 = 66, and all ready gives
		  // 100. An empty components array divides by zero, and the ArithmeticException is wrapped
		  // by the catch.
		  return count * 100 / this.components.length;
		} catch (RuntimeException e) {
		  throw ErrorHelper.wrapException(e, StringTable.instance.getString(-9996) + ')');
		}
	  }

	  @Override
	  public final void setSlot(short unused) {
	  }

	  @Override
	  public final boolean isExpired(long time) {
		try {
		  // The sum is computed in long, so expiry comes once the clock reaches time + bottom:
		  // time 1000 and bottom 250 give true from 1250 on.
		  if (Clock.now((byte) 1) >= time + bottom) {
			return true;
		  }
		  return false;
		} catch (RuntimeException e) {
		  throw ErrorHelper.wrapException(e, StringTable.instance.getString(-10002) + ')');
		}
	  }

	  @Override
	  public final int getIndex(int unused) {
		try {
		  return limit;
		} catch (RuntimeException e) {
		  throw ErrorHelper.wrapException(e, StringTable.instance.getString(20374) + ')');
		}
	  }

	  /**
	   * components gets exactly as many slots as packets.entries, and factory.create runs once per
	   * entry in index order; a null it returns is tolerated by the loops above.
	   */
	  LoadingLayout(ReadPacketSet packets, int bottom, int limit, LoadingElementFactory factory) {
		this.packets = packets;
		this.bottom = bottom;
		this.limit = limit;
		components = new ChannelListener[this.packets.entries.length];
		for (int i = 0; i < components.length; i++) {
		  components[i] = factory.create(this.packets.entries[i], (byte) 86);
		}
	  }

	/**
	 * Reuses a pooled ModelEntity2 when ModelEntity2.ring yields one and otherwise allocates a new
	 * one, which leaves instanceCount unchanged.
	 */
	static final ModelEntity2 acquireSlot(byte i) {
		try {
			ModelEntity2 model = (ModelEntity2) ModelEntity2.ring.pop((byte) 3);
			if (model != null) {
				// Keeps instanceCount equal to the number of entries still held in the pool.
				ModelEntity2.instanceCount--;
				return model;
			}
			return new ModelEntity2();
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(20456) + ')');
		}
	}

	/**
	 * Gives zoomTarget * 100 / 8, truncated: 3.0 gives 37 and 6.0 gives 75. The comparisons are
	 * exact, so any value not listed, including 16.0 or 3.5, gives 200.
	 */
	public static final int getZoomPercent(int i) {
		try {
			if (3.0 == GameState.zoomTarget) {
				return 37;
			}
			if (4.0 == GameState.zoomTarget) {
				return 50;
			}
			if (6.0 == GameState.zoomTarget) {
				return 75;
			}
			// Reaching here means 3.0, 4.0 and 6.0 did not match, so only an exact 8.0 falls
			// through to 100.
			if (8.0 != GameState.zoomTarget) {
				return 200;
			}
			return 100;
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(13331) + ')');
		}
	}

	public static final void layoutWindow(byte i) {
		try {
			// Holds the Keyframe.game monitor for the whole layout, so two threads in layoutWindow
			// never interleave their updates to the shared size and offset fields.
			synchronized (Keyframe.game) {
				// Nothing is laid out while the full-screen window exists.
				if (AppWindow.window == null) {
					// With no active container, nothing is measured, resized or redrawn.
					Container container = AbstractStream.getActiveContainer((byte) 84);
					if (container != null) {
						IntBounds.windowWidth = container.getSize().width;
						Client2.windowHeight = container.getSize().height;
						if (ViewLayout.mainFrame == container) {
							// For the main frame, the insets are taken off so the sizes cover only
							// the inner area: a frame 1040 wide with left and right insets of 8
							// each leaves 1024.
							Insets insets = ViewLayout.mainFrame.getInsets();
							IntBounds.windowWidth -= insets.left + insets.right;
							Client2.windowHeight -= insets.bottom + insets.top;
						}
						// Clamping to at least 1 keeps the later size and offset arithmetic from
						// seeing a zero or negative dimension, for example when the insets exceed
						// the frame size.
						if (IntBounds.windowWidth <= 0) {
							IntBounds.windowWidth = 1;
						}
						if (Client2.windowHeight <= 0) {
							Client2.windowHeight = 1;
						}
						// At render mode 1 the canvas keeps its fixed size and is centred
						// horizontally. A width of 1024 with fixedWidth 800 gives offsetX 112. A
						// window narrower than fixedWidth gives a negative offset.
						if (1 != SceneryDefinition.getRenderMode((byte) -55)) {
							// Every other render mode hands canvas sizing and offsets to
							// CachedArchive.updateLayout.
							CachedArchive.updateLayout((byte) 3);
						} else {
							MiscUtil.canvasWidth = Client2.fixedWidth;
							Client2.offsetX = (IntBounds.windowWidth - Client2.fixedWidth) / 2;
							ParameterNode.canvasHeight = Client2.fixedHeight;
							Client2.offsetY = 0;
						}
						int height;
						if (ScriptExecutor.sharedCache != DisplayMode.none && MiscUtil.canvasWidth < 1024) {
							height = ParameterNode.canvasHeight;
						}
						// Applies whichever canvasWidth and canvasHeight the render-mode branch
						// left, so a resize always follows the measurement above.
						RenderSurfaceBase.sharedCanvas.setSize(MiscUtil.canvasWidth, ParameterNode.canvasHeight);
						// The raster context is moved to the resized canvas only when one exists.
						if (LocDefinition.caches != null) {
							LocDefinition.caches.moveTarget(RenderSurfaceBase.sharedCanvas, MiscUtil.canvasWidth, ParameterNode.canvasHeight, (byte) 20);
						}
						// An AWT frame's coordinates include its border, so the canvas position
						// adds the insets back: a left inset of 8 with offsetX 112 places the
						// canvas at x 120.
						if (container == ViewLayout.mainFrame) {
							Insets insets = ViewLayout.mainFrame.getInsets();
							RenderSurfaceBase.sharedCanvas.setLocation(insets.left + Client2.offsetX, Client2.offsetY + insets.top);
						} else {
							RenderSurfaceBase.sharedCanvas.setLocation(Client2.offsetX, Client2.offsetY);
						}
						// These steps run only after the canvas has its final size and place, so
						// anything they draw or report sees the new layout.
						ClientType.reportClientStats(-167626743);
						// Runs only while rootInterface is not -1.
						if (Client2.rootInterface != -1) {
							SoundController.refresh(true, (byte) 8);
						}
						// Runs on every pass that finds a container, whatever the render mode.
						VarpStore.drawBorders((byte) 45);
					}
				}
			}
		} catch (RuntimeException e) {
			// Wraps any RuntimeException raised inside the synchronized block; the monitor is
			// released as the exception leaves it.
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(20298) + ')');
		}
	}
}
