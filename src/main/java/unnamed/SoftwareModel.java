package unnamed;

/** Light limits of the software renderer, set together by SoftwareRaster.setTextureFilter. */
public class SoftwareModel {
	static int maxLights;
	static int activeLights;
}
