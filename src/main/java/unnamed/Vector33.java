/*
 * Mutable three-component float vector that supports setting, dividing and normalizing its
 * components in place.
 */
package unnamed;

public class Vector33 {
  public float x;
  static Vector33[] EMPTY;
  static {
    new Vector33(0.0F, 0.0F, 0.0F);
    EMPTY = new Vector33[0];
  }
  public final void set(float x, float y, float z) {
    this.x = x;
    this.y = y;
    this.z = z;
  }
  public float y;
  /**
   * Multiplies by the reciprocal of the length; for a zero vector the scale is infinite and every
   * component becomes NaN.
   */
  public final void normalize() {
    float scale = 1.0F / this.length();
    this.x *= scale;
    this.y *= scale;
    this.z *= scale;
  }
  public float z;
  public Vector33(float x, float y, float z) {
    this.x = x;
    this.y = y;
    this.z = z;
  }
  @Override
  public final String toString() {
    // Joins the three components with the separator string taken from StringTable.
    return this.x + StringTable.instance.getString(34) + this.y + StringTable.instance.getString(34) + this.z;
  }
  /**
   * Because this is float division, a divisor of 0 yields infinities or NaN rather than an
   * exception.
   */
  public final void divide(float divisor) {
    this.x /= divisor;
    this.y /= divisor;
    this.z /= divisor;
  }
  public Vector33() {
  }
  public final float length() {
    return (float)Math.sqrt((double)(this.x * this.x + this.y * this.y + this.z * this.z));
  }
}
