/*
 * Mutable four-float vector with setters, scaling, negation and a 4x4 matrix transform; setArgb
 * fills it from a packed colour.
 */
package unnamed;

public class Vector4
{

    public float z;
    public float w;
    public float y;
    public float x;

    public Vector4(float xv, float yv, float zv, float wv)
    {
        set(xv, yv, zv, wv);
    }

    public final void set(float xv, float yv, float zv, float wv)
    {
        x = xv;
        y = yv;
        z = zv;
        w = wv;
    }

    public final void setArgb(int argb)
    {
        // 0.003921569 is about 1/255, so channel 255 becomes 1.0; red, green, blue and alpha go to
        // x, y, z and w.
        float r = (argb >> 16 & 0xff) * 0.003921569F;
        float g = (argb >> 8 & 0xff) * 0.003921569F;
        float b = (argb >> 0 & 0xff) * 0.003921569F;
        float a = (argb >> 24 & 0xff) * 0.003921569F;
        set(r, g, b, a);
    }

    public final void negate()
    {
        x = -x;
        y = -y;
        z = -z;
        w = -w;
    }

    public final void transform(Matrix4 m)
    {
        // The old components are copied first because each new component reads all four; values
        // are read column-major, values[0..3] being the first column.
        float fx = x;
        float fy = y;
        float fz = z;
        float fw = w;
        x = m.values[0] * fx + m.values[4] * fy + m.values[8] * fz + m.values[12] * fw;
        y = m.values[1] * fx + m.values[5] * fy + m.values[9] * fz + m.values[13] * fw;
        z = m.values[2] * fx + m.values[6] * fy + m.values[10] * fz + m.values[14] * fw;
        w = m.values[3] * fx + m.values[7] * fy + m.values[11] * fz + m.values[15] * fw;
    }

    public Vector4()
    {
        reset();
    }

    public final void scale(float factor)
    {
        x *= factor;
        y *= factor;
        z *= factor;
        w *= factor;
    }

    public final void set(Vector4 v)
    {
        set(v.x, v.y, v.z, v.w);
    }

    final void reset()
    {
        x = y = z = w = 0.0F;
    }
}
