// Stand-in for jagdx.D3DLIGHT (Direct3D 9 binding): the fields of a D3DLIGHT9 that SetLight takes.
package jagdx;

/**
 * Lacks D3DLIGHT9's Specular, Ambient, Falloff, Theta and Phi.
 */
public class D3DLIGHT {
	/** D3DLIGHT_POINT (1) or D3DLIGHT_DIRECTIONAL (3). */
	public int Type;
	public final float[] Diffuse = new float[4];
	public final float[] Position = new float[3];
	public final float[] Direction = new float[3];
	public float Range;
	public float Attenuation0;
	public float Attenuation1;
	public float Attenuation2;
}
