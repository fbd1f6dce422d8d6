/*
 * Stores a 3D affine transform as a 3x3 part m00..m22 plus a translation tx, ty, tz, applied to
 * row vectors: transformPoint maps a point p to p·M + t. The set methods and load overwrite all
 * twelve fields, while translate, scale, rotate and multiply add a new step after the current
 * transform. setInverse, invert, inverseTransformPoint and toLocal transpose the 3x3 part instead
 * of inverting it, so they undo the transform only when that part is a pure rotation. The static
 * shared instance is one mutable matrix seen by every caller.
 */
package unnamed;

public class AffineMatrix {

	/**
	 * Row i of the 3x3 part (mi0, mi1, mi2) is where input axis i goes, since
	 * transformPoint(1,0,0) gives (m00, m01, m02) plus the translation; tx, ty, tz are added after
	 * the 3x3 part.
	 */
	float tx;
	float tz;
	float m00;
	float m02;
	float m10;
	float m11;
	float m12;
	float m20;
	float m21;
	float m22;
	float m01;
	float ty;
	/**
	 * One mutable matrix for all callers, so a write through it changes what every other user of
	 * shared reads.
	 */
	public static AffineMatrix shared = new AffineMatrix();

	/**
	 * Order matters: setFromFrame zeroes the translation, so translate must come after it; the
	 * result is the rotation from transform.offset with transform.transform as the translation.
	 */
	public final void load(Transform transform) {
		setFromFrame(transform.offset);
		this.translate(transform.transform);
	}

	/**
	 * frame.w goes in as the fourth argument, which setFromQuaternion treats as the scalar part.
	 */
	private final void setFromFrame(Frame2 frame) {
		this.setFromQuaternion(frame.x, frame.y, frame.z, frame.w);
	}

	/**
	 * Transposes the 3x3 part, and each new translation component is minus the dot product of the
	 * old translation with one row of the old 3x3 part. This undoes other only when that part is
	 * orthonormal: after setScale(2, 2, 2), the result still has m00 = 2, not 0.5.
	 */
	public final void setInverse(AffineMatrix other) {
		// Copying field by field onto itself would overwrite values still needed, so the in-place
		// invert handles this case.
		if(this == other) {
			this.invert();
		} else {
			this.m00 = other.m00;
			this.m10 = other.m01;
			this.m20 = other.m02;
			this.m01 = other.m10;
			this.m11 = other.m11;
			this.m21 = other.m12;
			this.m02 = other.m20;
			this.m12 = other.m21;
			this.m22 = other.m22;
			this.tx = -(other.tx * this.m00 + other.ty * this.m10 + other.tz * this.m20);
			this.ty = -(other.tx * this.m01 + other.ty * this.m11 + other.tz * this.m21);
			this.tz = -(other.tx * this.m02 + other.ty * this.m12 + other.tz * this.m22);
		}
	}

	/**
	 * Sets this to first followed by second: the translation is first's translation run through
	 * second's 3x3 part plus second's translation. Writes this while still reading first and
	 * second, so neither may be this; multiply covers the in-place case.
	 */
	public final void setProduct(AffineMatrix first, AffineMatrix second) {
		this.m00 = first.m00 * second.m00 + first.m01 * second.m10 + first.m02 * second.m20;
		this.m01 = first.m00 * second.m01 + first.m01 * second.m11 + first.m02 * second.m21;
		this.m02 = first.m00 * second.m02 + first.m01 * second.m12 + first.m02 * second.m22;
		this.m10 = first.m10 * second.m00 + first.m11 * second.m10 + first.m12 * second.m20;
		this.m11 = first.m10 * second.m01 + first.m11 * second.m11 + first.m12 * second.m21;
		this.m12 = first.m10 * second.m02 + first.m11 * second.m12 + first.m12 * second.m22;
		this.m20 = first.m20 * second.m00 + first.m21 * second.m10 + first.m22 * second.m20;
		this.m21 = first.m20 * second.m01 + first.m21 * second.m11 + first.m22 * second.m21;
		this.m22 = first.m20 * second.m02 + first.m21 * second.m12 + first.m22 * second.m22;
		this.tx = first.tx * second.m00 + first.ty * second.m10 + first.tz * second.m20 + second.tx;
		this.ty = first.tx * second.m01 + first.ty * second.m11 + first.tz * second.m21 + second.ty;
		this.tz = first.tx * second.m02 + first.ty * second.m12 + first.tz * second.m22 + second.tz;
	}

	/**
	 * Rodrigues rotation of angle radians about (axisX, axisY, axisZ), which must be a unit vector
	 * for the result to be a rotation; the translation is zeroed. Example: axis (0,0,1) and angle
	 * π/2 give cos 0 and sin 1, so m01 = 1 and m10 = -1, and transformPoint(1,0,0) yields (0,1,0).
	 */
	public final void setAxisAngle(float axisX, float axisY, float axisZ, float angle) {
		float cos = (float)Math.cos((double)angle);
		float sin = (float)Math.sin((double)angle);
		this.m00 = cos + axisX * axisX * (1.0F - cos);
		this.m01 = axisZ * sin + axisY * axisX * (1.0F - cos);
		this.m02 = -axisY * sin + axisZ * axisX * (1.0F - cos);
		this.m10 = -axisZ * sin + axisX * axisY * (1.0F - cos);
		this.m11 = cos + axisY * axisY * (1.0F - cos);
		this.m12 = axisX * sin + axisZ * axisY * (1.0F - cos);
		this.m20 = axisY * sin + axisX * axisZ * (1.0F - cos);
		this.m21 = -axisX * sin + axisY * axisZ * (1.0F - cos);
		this.m22 = cos + axisZ * axisZ * (1.0F - cos);
		this.tz = 0.0F;
		this.ty = 0.0F;
		this.tx = 0.0F;
	}

	/**
	 * The diagonal terms subtract squares of only the first three parameters, so the fourth acts
	 * as the scalar part; the 1 − 2(...) form assumes a unit quaternion.
	 */
	private final void setFromQuaternion(float w, float x, float y, float z) {
		float ww = w * w;
		float wx = w * x;
		float wy = w * y;
		float wz = w * z;
		float xx = x * x;
		float xy = x * y;
		float xz = x * z;
		float yy = y * y;
		float yz = y * z;
		this.m00 = 1.0F - 2.0F * (xx + yy);
		this.m10 = 2.0F * (wx - yz);
		this.m20 = 2.0F * (wy + xz);
		this.m01 = 2.0F * (wx + yz);
		this.m11 = 1.0F - 2.0F * (ww + yy);
		this.m21 = 2.0F * (xy - wz);
		this.m02 = 2.0F * (wy - xz);
		this.m12 = 2.0F * (xy + wz);
		this.m22 = 1.0F - 2.0F * (ww + xx);
		this.tz = 0.0F;
		this.ty = 0.0F;
		this.tx = 0.0F;
	}

	public AffineMatrix(AffineMatrix other) {
		this.set(other);
	}

	/**
	 * Dots each row with the vector, which multiplies by the transpose of the 3x3 part and ignores
	 * translation; for a pure rotation this is the inverse rotation. All three inputs are read
	 * before any slot is overwritten.
	 */
	public final void transformVector(float[] vector) {
		float x = vector[0];
		float y = vector[1];
		float z = vector[2];
		vector[0] = this.m00 * x + this.m01 * y + this.m02 * z;
		vector[1] = this.m10 * x + this.m11 * y + this.m12 * z;
		vector[2] = this.m20 * x + this.m21 * y + this.m22 * z;
	}

	/**
	 * Only tx and ty are saved: all three translation lines read tz, and tz is written last, so
	 * its old value is still in place when needed. The result matches setInverse(this).
	 */
	public final void invert() {
		float oldTx = this.tx;
		float oldTy = this.ty;
		float swap = this.m10;
		this.m10 = this.m01;
		this.m01 = swap;
		swap = this.m20;
		this.m20 = this.m02;
		this.m02 = swap;
		swap = this.m21;
		this.m21 = this.m12;
		this.m12 = swap;
		this.tx = -(oldTx * this.m00 + oldTy * this.m10 + this.tz * this.m20);
		this.ty = -(oldTx * this.m01 + oldTy * this.m11 + this.tz * this.m21);
		this.tz = -(oldTx * this.m02 + oldTy * this.m12 + this.tz * this.m22);
	}

	public final void setTranslation(float x, float y, float z) {
		this.m21 = 0.0F;
		this.m20 = 0.0F;
		this.m12 = 0.0F;
		this.m10 = 0.0F;
		this.m02 = 0.0F;
		this.m01 = 0.0F;
		this.m22 = 1.0F;
		this.m11 = 1.0F;
		this.m00 = 1.0F;
		this.tx = x;
		this.ty = y;
		this.tz = z;
	}

	public final void setIdentity() {
		this.tz = 0.0F;
		this.ty = 0.0F;
		this.tx = 0.0F;
		this.m21 = 0.0F;
		this.m20 = 0.0F;
		this.m12 = 0.0F;
		this.m10 = 0.0F;
		this.m02 = 0.0F;
		this.m01 = 0.0F;
		this.m22 = 1.0F;
		this.m11 = 1.0F;
		this.m00 = 1.0F;
	}

	/**
	 * Replaces the whole matrix with an axis scale and zero translation, unlike scale, which
	 * multiplies into the current matrix.
	 */
	public final void setScale(float scaleX, float scaleY, float scaleZ) {
		this.m00 = scaleX;
		this.m10 = 0.0F;
		this.m20 = 0.0F;
		this.tx = 0.0F;
		this.m01 = 0.0F;
		this.m11 = scaleY;
		this.m21 = 0.0F;
		this.ty = 0.0F;
		this.m02 = 0.0F;
		this.m12 = 0.0F;
		this.m22 = scaleZ;
		this.tz = 0.0F;
	}

	/**
	 * Undoes transformPoint for a pure rotation by subtracting the translation and applying the
	 * transposed 3x3 part. The int cast then truncates each result toward zero, for example 2.7 to
	 * 2.0 and -2.7 to -2.0, and clamps values beyond the int range to its bounds.
	 */
	public final void inverseTransformPoint(float x, float y, float z, float[] out) {
		float dx = x - this.tx;
		float dy = y - this.ty;
		float dz = z - this.tz;
		out[0] = (float)((int)(this.m00 * dx + this.m01 * dy + this.m02 * dz));
		out[1] = (float)((int)(this.m10 * dx + this.m11 * dy + this.m12 * dz));
		out[2] = (float)((int)(this.m20 * dx + this.m21 * dy + this.m22 * dz));
	}

	/**
	 * Same as inverseTransformPoint but in place; dx, dy and dz are taken first so the array can
	 * be overwritten.
	 */
	public final void toLocal(float[] point) {
		float dx = point[0] - this.tx;
		float dy = point[1] - this.ty;
		float dz = point[2] - this.tz;
		point[0] = (float)((int)(this.m00 * dx + this.m01 * dy + this.m02 * dz));
		point[1] = (float)((int)(this.m10 * dx + this.m11 * dy + this.m12 * dz));
		point[2] = (float)((int)(this.m20 * dx + this.m21 * dy + this.m22 * dz));
	}

	public final void set(AffineMatrix other) {
		this.m00 = other.m00;
		this.m10 = other.m10;
		this.m20 = other.m20;
		this.tx = other.tx;
		this.m01 = other.m01;
		this.m11 = other.m11;
		this.m21 = other.m21;
		this.ty = other.ty;
		this.m02 = other.m02;
		this.m12 = other.m12;
		this.m22 = other.m22;
		this.tz = other.tz;
	}

	/**
	 * Right-multiplies by the same rotation setAxisAngle builds, so the rotation runs after the
	 * current transform and also turns the translation. In each row the third column is read
	 * before it is written, so only the first two columns and tx, ty need saving.
	 */
	public final void rotate(float axisX, float axisY, float axisZ, float angle) {
		float cos = (float)Math.cos((double)angle);
		float sin = (float)Math.sin((double)angle);
		float r00 = cos + axisX * axisX * (1.0F - cos);
		float r01 = axisZ * sin + axisY * axisX * (1.0F - cos);
		float r02 = -axisY * sin + axisZ * axisX * (1.0F - cos);
		float r10 = -axisZ * sin + axisX * axisY * (1.0F - cos);
		float r11 = cos + axisY * axisY * (1.0F - cos);
		float r12 = axisX * sin + axisZ * axisY * (1.0F - cos);
		float r20 = axisY * sin + axisX * axisZ * (1.0F - cos);
		float r21 = -axisX * sin + axisY * axisZ * (1.0F - cos);
		float r22 = cos + axisZ * axisZ * (1.0F - cos);
		float old00 = this.m00;
		float old01 = this.m01;
		float old10 = this.m10;
		float old11 = this.m11;
		float old20 = this.m20;
		float old21 = this.m21;
		float oldTx = this.tx;
		float oldTy = this.ty;
		this.m00 = old00 * r00 + old01 * r10 + this.m02 * r20;
		this.m01 = old00 * r01 + old01 * r11 + this.m02 * r21;
		this.m02 = old00 * r02 + old01 * r12 + this.m02 * r22;
		this.m10 = old10 * r00 + old11 * r10 + this.m12 * r20;
		this.m11 = old10 * r01 + old11 * r11 + this.m12 * r21;
		this.m12 = old10 * r02 + old11 * r12 + this.m12 * r22;
		this.m20 = old20 * r00 + old21 * r10 + this.m22 * r20;
		this.m21 = old20 * r01 + old21 * r11 + this.m22 * r21;
		this.m22 = old20 * r02 + old21 * r12 + this.m22 * r22;
		this.tx = oldTx * r00 + oldTy * r10 + this.tz * r20;
		this.ty = oldTx * r01 + oldTy * r11 + this.tz * r21;
		this.tz = oldTx * r02 + oldTy * r12 + this.tz * r22;
	}

	/**
	 * Sets this to this followed by other, like setProduct(this, other), but copies this first so
	 * the in-place writes do not corrupt later terms.
	 */
	public final void multiply(AffineMatrix other) {
		float a00 = this.m00;
		float a01 = this.m01;
		float a02 = this.m02;
		float a10 = this.m10;
		float a11 = this.m11;
		float a12 = this.m12;
		float a20 = this.m20;
		float a21 = this.m21;
		float a22 = this.m22;
		float oldTx = this.tx;
		float oldTy = this.ty;
		float oldTz = this.tz;
		this.m00 = a00 * other.m00 + a01 * other.m10 + a02 * other.m20;
		this.m01 = a00 * other.m01 + a01 * other.m11 + a02 * other.m21;
		this.m02 = a00 * other.m02 + a01 * other.m12 + a02 * other.m22;
		this.m10 = a10 * other.m00 + a11 * other.m10 + a12 * other.m20;
		this.m11 = a10 * other.m01 + a11 * other.m11 + a12 * other.m21;
		this.m12 = a10 * other.m02 + a11 * other.m12 + a12 * other.m22;
		this.m20 = a20 * other.m00 + a21 * other.m10 + a22 * other.m20;
		this.m21 = a20 * other.m01 + a21 * other.m11 + a22 * other.m21;
		this.m22 = a20 * other.m02 + a21 * other.m12 + a22 * other.m22;
		this.tx = oldTx * other.m00 + oldTy * other.m10 + oldTz * other.m20 + other.tx;
		this.ty = oldTx * other.m01 + oldTy * other.m11 + oldTz * other.m21 + other.ty;
		this.tz = oldTx * other.m02 + oldTy * other.m12 + oldTz * other.m22 + other.tz;
	}

	public AffineMatrix() {
		this.setIdentity();
	}

	private final void translate(Vector32 offset) {
		this.translate(offset.x, offset.y, offset.z);
	}

	/**
	 * Adds to the translation only, which is a move after the current transform; the 3x3 part is
	 * not applied to the offset.
	 */
	public final void translate(float dx, float dy, float dz) {
		this.tx += dx;
		this.ty += dy;
		this.tz += dz;
	}

	/**
	 * Returns the given array so calls can be chained; the array needs at least three slots.
	 */
	public final float[] getTranslation(float[] out) {
		out[0] = this.tx;
		out[1] = this.ty;
		out[2] = this.tz;
		return out;
	}

	/**
	 * Computes p·M + t with row vectors, the forward direction that every composing method builds
	 * on.
	 */
	public final void transformPoint(float x, float y, float z, float[] out) {
		out[0] = this.m00 * x + this.m10 * y + this.m20 * z + this.tx;
		out[1] = this.m01 * x + this.m11 * y + this.m21 * z + this.ty;
		out[2] = this.m02 * x + this.m12 * y + this.m22 * z + this.tz;
	}

	/**
	 * Multiplies column j, translation included, by the matching factor, so the scale runs after
	 * the current transform; for example, tx 3 with scaleX 2 becomes 6.
	 */
	public final void scale(float scaleX, float scaleY, float scaleZ) {
		this.m00 *= scaleX;
		this.m10 *= scaleX;
		this.m20 *= scaleX;
		this.tx *= scaleX;
		this.m01 *= scaleY;
		this.m11 *= scaleY;
		this.m21 *= scaleY;
		this.ty *= scaleY;
		this.m02 *= scaleZ;
		this.m12 *= scaleZ;
		this.m22 *= scaleZ;
		this.tz *= scaleZ;
	}

	/**
	 * Maps the unit square onto a 2·halfWidth by 2·halfHeight rectangle turned by angle and
	 * centred on (x, y), with tz = z. Tracing (0.5, 0.5, 0) through transformPoint gives (x, y) in
	 * either branch; with angle 0, halfWidth 4, halfHeight 3 and x = y = 10, the corner (0,0)
	 * lands at (6, 7).
	 */
	public final void setFromAngles(int angle, int halfWidth, int halfHeight, float x, float y, float z) {
		// The zero test uses the raw angle, before masking: 16384 is nonzero, so it takes the
		// table branch and reads index 0.
		if(angle != 0) {
			// angle & 16383 keeps the low 14 bits, so any int, including a negative one, indexes
			// 0..16383.
			float cos = TrigTables.cosTable[angle & 16383];
			float sin = TrigTables.sinTable[angle & 16383];
			this.m22 = 1.0F;
			this.m21 = 0.0F;
			this.m20 = 0.0F;
			this.m12 = 0.0F;
			this.m02 = 0.0F;
			this.m00 = 2.0F * cos * (float)halfWidth;
			this.m11 = 2.0F * cos * (float)halfHeight;
			this.m01 = 2.0F * sin * (float)halfWidth;
			this.m10 = -2.0F * sin * (float)halfHeight;
			this.tx = (float)(2 * halfHeight) * 0.5F * sin - (float)(2 * halfWidth) * 0.5F * cos + x;
			this.ty = (float)(2 * halfWidth) * -0.5F * sin - (float)(2 * halfHeight) * 0.5F * cos + y;
			this.tz = z;
		} else {
			this.m21 = 0.0F;
			this.m20 = 0.0F;
			this.m12 = 0.0F;
			this.m10 = 0.0F;
			this.m02 = 0.0F;
			this.m01 = 0.0F;
			this.m00 = (float)(2 * halfWidth);
			this.m11 = (float)(2 * halfHeight);
			this.m22 = 1.0F;
			this.tx = x - (float)halfWidth;
			this.ty = y - (float)halfHeight;
			this.tz = z;
		}
	}

	/**
	 * Parameters come in field order, row by row, and the translation is zeroed.
	 */
	public final void setFromRows(float m00, float m01, float m02, float m10, float m11, float m12, float m20, float m21, float m22) {
		this.m00 = m00;
		this.m10 = m10;
		this.m20 = m20;
		this.tx = 0.0F;
		this.m01 = m01;
		this.m11 = m11;
		this.m21 = m21;
		this.ty = 0.0F;
		this.m02 = m02;
		this.m12 = m12;
		this.m22 = m22;
		this.tz = 0.0F;
	}

	/**
	 * Gives the same rotation as load when transform.offset is a unit quaternion, but it skips the
	 * 1 − 2(...) form, so a quaternion of length L scales the 3x3 part by L². The translation is
	 * copied from transform.transform, not added.
	 */
	public final void setFromTransform(Transform transform) {
		float zz = transform.offset.w * transform.offset.w;
		float zw = transform.offset.w * transform.offset.x;
		float zx = transform.offset.w * transform.offset.y;
		float zy = transform.offset.w * transform.offset.z;
		float ww = transform.offset.x * transform.offset.x;
		float wx = transform.offset.x * transform.offset.y;
		float wy = transform.offset.x * transform.offset.z;
		float xx = transform.offset.y * transform.offset.y;
		float xy = transform.offset.y * transform.offset.z;
		float yy = transform.offset.z * transform.offset.z;
		this.m00 = ww + zz - yy - xx;
		this.m01 = wx + zy + wx + zy;
		this.m02 = wy - zx - zx + wy;
		this.m10 = wx - zy - zy + wx;
		this.m11 = xx + zz - ww - yy;
		this.m12 = xy + zw + xy + zw;
		this.m20 = wy + zx + wy + zx;
		this.m21 = xy - zw - zw + xy;
		this.m22 = yy + zz - xx - ww;
		this.tx = transform.transform.x;
		this.ty = transform.transform.y;
		this.tz = transform.transform.z;
	}
}
