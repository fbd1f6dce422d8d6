/*
 * Holds a 4×4 float transform in a flat 16-element array and provides in-place multiplication,
 * inversion and transposition, plus builders for identity, scale, orthographic, frustum and
 * scale-rotate-translate matrices. Points are transformed as a row vector (x, y, z, 1) times the
 * matrix read row by row. Translation therefore sits at indices 12–14, and column j (indices j,
 * j+4, j+8, j+12) produces output component j. The clip-plane and near/far getters read those same
 * columns back out of a projection built by setOrtho or setFrustum. Most operations overwrite
 * values in place, and the array-returning methods write into a caller-supplied array of the
 * needed length and return it.
 */
package unnamed;

/**
 * No method here allocates; only the field initializers do. The caller owns every output buffer
 * and can reuse it across calls.
 */
public final class Matrix4 {
   /**
    * Index r*4+c holds row r, column c, in the row-vector convention used by transformPoint. The
    * methods here only overwrite entries of this array and never replace it.
    */
   public float[] values = new float[16];
   /**
    * Built by the no-argument constructor, so it starts as identity. It is a single shared
    * instance, so any mutating call on it is seen by every other user of IDENTITY.
    */
   public static Matrix4 IDENTITY = new Matrix4();

   /**
    * The values array already exists from the field initializer when set runs. All 16 entries are
    * copied, so later changes to other do not affect the new matrix.
    */
   public Matrix4(Matrix4 other) {
      this.set(other);
   }

   /**
    * Copies entries into this matrix's own array rather than sharing other's array. A null other
    * throws NullPointerException when its field is read.
    */
   public final void set(Matrix4 other) {
      System.arraycopy(other.values, 0, this.values, 0, 16);
   }

   /**
    * Stores left × right in this, read row by row: entry (i, j) is the dot product of row i of
    * left with column j of right. Under the row-vector convention, the product applies left first
    * and then right. Example: left with 5 at index 12 (a move of 5 along x) and right =
    * setDiagonal(2, 2, 2, 1) give index 12 = 5·2 = 10, so the origin goes to (10, 0, 0).
    */
   public final void multiply(Matrix4 left, Matrix4 right) {
      float m0 = left.values[0] * right.values[0] + left.values[1] * right.values[4] + left.values[2] * right.values[8] + left.values[3] * right.values[12];
      float m1 = left.values[0] * right.values[1] + left.values[1] * right.values[5] + left.values[2] * right.values[9] + left.values[3] * right.values[13];
      float m2 = left.values[0] * right.values[2] + left.values[1] * right.values[6] + left.values[2] * right.values[10] + left.values[3] * right.values[14];
      float m3 = left.values[0] * right.values[3] + left.values[1] * right.values[7] + left.values[2] * right.values[11] + left.values[3] * right.values[15];
      float m4 = left.values[4] * right.values[0] + left.values[5] * right.values[4] + left.values[6] * right.values[8] + left.values[7] * right.values[12];
      float m5 = left.values[4] * right.values[1] + left.values[5] * right.values[5] + left.values[6] * right.values[9] + left.values[7] * right.values[13];
      float m6 = left.values[4] * right.values[2] + left.values[5] * right.values[6] + left.values[6] * right.values[10] + left.values[7] * right.values[14];
      float m7 = left.values[4] * right.values[3] + left.values[5] * right.values[7] + left.values[6] * right.values[11] + left.values[7] * right.values[15];
      float m8 = left.values[8] * right.values[0] + left.values[9] * right.values[4] + left.values[10] * right.values[8] + left.values[11] * right.values[12];
      float m9 = left.values[8] * right.values[1] + left.values[9] * right.values[5] + left.values[10] * right.values[9] + left.values[11] * right.values[13];
      float m10 = left.values[8] * right.values[2] + left.values[9] * right.values[6] + left.values[10] * right.values[10] + left.values[11] * right.values[14];
      float m11 = left.values[8] * right.values[3] + left.values[9] * right.values[7] + left.values[10] * right.values[11] + left.values[11] * right.values[15];
      float m12 = left.values[12] * right.values[0] + left.values[13] * right.values[4] + left.values[14] * right.values[8] + left.values[15] * right.values[12];
      float m13 = left.values[12] * right.values[1] + left.values[13] * right.values[5] + left.values[14] * right.values[9] + left.values[15] * right.values[13];
      float m14 = left.values[12] * right.values[2] + left.values[13] * right.values[6] + left.values[14] * right.values[10] + left.values[15] * right.values[14];
      float m15 = left.values[12] * right.values[3] + left.values[13] * right.values[7] + left.values[14] * right.values[11] + left.values[15] * right.values[15];
      // Entries are written only after all sixteen sums exist. Because of this, this may be the
      // same object as left or right without new entries leaking into later sums.
      this.values[0] = m0;
      this.values[1] = m1;
      this.values[2] = m2;
      this.values[3] = m3;
      this.values[4] = m4;
      this.values[5] = m5;
      this.values[6] = m6;
      this.values[7] = m7;
      this.values[8] = m8;
      this.values[9] = m9;
      this.values[10] = m10;
      this.values[11] = m11;
      this.values[12] = m12;
      this.values[13] = m13;
      this.values[14] = m14;
      this.values[15] = m15;
   }

   /**
    * Equivalent to multiply(this, other): other's transform is applied after the current one.
    * Locals keep the current entries intact until all 16 sums are done, so multiplyBy(this)
    * squares the matrix correctly.
    */
   public final void multiplyBy(Matrix4 other) {
      float m0 = this.values[0] * other.values[0] + this.values[1] * other.values[4] + this.values[2] * other.values[8] + this.values[3] * other.values[12];
      float m1 = this.values[0] * other.values[1] + this.values[1] * other.values[5] + this.values[2] * other.values[9] + this.values[3] * other.values[13];
      float m2 = this.values[0] * other.values[2] + this.values[1] * other.values[6] + this.values[2] * other.values[10] + this.values[3] * other.values[14];
      float m3 = this.values[0] * other.values[3] + this.values[1] * other.values[7] + this.values[2] * other.values[11] + this.values[3] * other.values[15];
      float m4 = this.values[4] * other.values[0] + this.values[5] * other.values[4] + this.values[6] * other.values[8] + this.values[7] * other.values[12];
      float m5 = this.values[4] * other.values[1] + this.values[5] * other.values[5] + this.values[6] * other.values[9] + this.values[7] * other.values[13];
      float m6 = this.values[4] * other.values[2] + this.values[5] * other.values[6] + this.values[6] * other.values[10] + this.values[7] * other.values[14];
      float m7 = this.values[4] * other.values[3] + this.values[5] * other.values[7] + this.values[6] * other.values[11] + this.values[7] * other.values[15];
      float m8 = this.values[8] * other.values[0] + this.values[9] * other.values[4] + this.values[10] * other.values[8] + this.values[11] * other.values[12];
      float m9 = this.values[8] * other.values[1] + this.values[9] * other.values[5] + this.values[10] * other.values[9] + this.values[11] * other.values[13];
      float m10 = this.values[8] * other.values[2] + this.values[9] * other.values[6] + this.values[10] * other.values[10] + this.values[11] * other.values[14];
      float m11 = this.values[8] * other.values[3] + this.values[9] * other.values[7] + this.values[10] * other.values[11] + this.values[11] * other.values[15];
      float m12 = this.values[12] * other.values[0] + this.values[13] * other.values[4] + this.values[14] * other.values[8] + this.values[15] * other.values[12];
      float m13 = this.values[12] * other.values[1] + this.values[13] * other.values[5] + this.values[14] * other.values[9] + this.values[15] * other.values[13];
      float m14 = this.values[12] * other.values[2] + this.values[13] * other.values[6] + this.values[14] * other.values[10] + this.values[15] * other.values[14];
      float m15 = this.values[12] * other.values[3] + this.values[13] * other.values[7] + this.values[14] * other.values[11] + this.values[15] * other.values[15];
      this.values[0] = m0;
      this.values[1] = m1;
      this.values[2] = m2;
      this.values[3] = m3;
      this.values[4] = m4;
      this.values[5] = m5;
      this.values[6] = m6;
      this.values[7] = m7;
      this.values[8] = m8;
      this.values[9] = m9;
      this.values[10] = m10;
      this.values[11] = m11;
      this.values[12] = m12;
      this.values[13] = m13;
      this.values[14] = m14;
      this.values[15] = m15;
   }

   /**
    * Copies the affine 3×3 part row by row into indices 0–2, 4–6 and 8–10, and its translation
    * into 12–14. The last column is set to 0, 0, 0, 1 so that transformPoint yields w = 1.
    */
   public final void setFromAffine(AffineMatrix affine) {
      this.values[0] = affine.m00;
      this.values[1] = affine.m01;
      this.values[2] = affine.m02;
      this.values[3] = 0.0F;
      this.values[4] = affine.m10;
      this.values[5] = affine.m11;
      this.values[6] = affine.m12;
      this.values[7] = 0.0F;
      this.values[8] = affine.m20;
      this.values[9] = affine.m21;
      this.values[10] = affine.m22;
      this.values[11] = 0.0F;
      this.values[12] = affine.tx;
      this.values[13] = affine.ty;
      this.values[14] = affine.tz;
      this.values[15] = 1.0F;
   }

   /**
    * Inverts in place using the adjugate: each new entry is a signed 3×3 cofactor of the original
    * matrix, in transposed position, times 1/determinant. All cofactors are formed into locals
    * from the unchanged values before any write. For a singular matrix the determinant is 0, and
    * float division gives an infinite invDet instead of an exception, so the entries become
    * infinite or NaN.
    */
   public final void invert() {
      float invDet = 1.0F / this.determinant();
      float m0 = (this.values[5] * this.values[10] * this.values[15] - this.values[5] * this.values[11] * this.values[14] - this.values[6] * this.values[9] * this.values[15] + this.values[6] * this.values[11] * this.values[13] + this.values[7] * this.values[9] * this.values[14] - this.values[7] * this.values[10] * this.values[13]) * invDet;
      float m1 = (-this.values[1] * this.values[10] * this.values[15] + this.values[1] * this.values[11] * this.values[14] + this.values[2] * this.values[9] * this.values[15] - this.values[2] * this.values[11] * this.values[13] - this.values[3] * this.values[9] * this.values[14] + this.values[3] * this.values[10] * this.values[13]) * invDet;
      float m2 = (this.values[1] * this.values[6] * this.values[15] - this.values[1] * this.values[7] * this.values[14] - this.values[2] * this.values[5] * this.values[15] + this.values[2] * this.values[7] * this.values[13] + this.values[3] * this.values[5] * this.values[14] - this.values[3] * this.values[6] * this.values[13]) * invDet;
      float m3 = (-this.values[1] * this.values[6] * this.values[11] + this.values[1] * this.values[7] * this.values[10] + this.values[2] * this.values[5] * this.values[11] - this.values[2] * this.values[7] * this.values[9] - this.values[3] * this.values[5] * this.values[10] + this.values[3] * this.values[6] * this.values[9]) * invDet;
      float m4 = (-this.values[4] * this.values[10] * this.values[15] + this.values[4] * this.values[11] * this.values[14] + this.values[6] * this.values[8] * this.values[15] - this.values[6] * this.values[11] * this.values[12] - this.values[7] * this.values[8] * this.values[14] + this.values[7] * this.values[10] * this.values[12]) * invDet;
      float m5 = (this.values[0] * this.values[10] * this.values[15] - this.values[0] * this.values[11] * this.values[14] - this.values[2] * this.values[8] * this.values[15] + this.values[2] * this.values[11] * this.values[12] + this.values[3] * this.values[8] * this.values[14] - this.values[3] * this.values[10] * this.values[12]) * invDet;
      float m6 = (-this.values[0] * this.values[6] * this.values[15] + this.values[0] * this.values[7] * this.values[14] + this.values[2] * this.values[4] * this.values[15] - this.values[2] * this.values[7] * this.values[12] - this.values[3] * this.values[4] * this.values[14] + this.values[3] * this.values[6] * this.values[12]) * invDet;
      float m7 = (this.values[0] * this.values[6] * this.values[11] - this.values[0] * this.values[7] * this.values[10] - this.values[2] * this.values[4] * this.values[11] + this.values[2] * this.values[7] * this.values[8] + this.values[3] * this.values[4] * this.values[10] - this.values[3] * this.values[6] * this.values[8]) * invDet;
      float m8 = (this.values[4] * this.values[9] * this.values[15] - this.values[4] * this.values[11] * this.values[13] - this.values[5] * this.values[8] * this.values[15] + this.values[5] * this.values[11] * this.values[12] + this.values[7] * this.values[8] * this.values[13] - this.values[7] * this.values[9] * this.values[12]) * invDet;
      float m9 = (-this.values[0] * this.values[9] * this.values[15] + this.values[0] * this.values[11] * this.values[13] + this.values[1] * this.values[8] * this.values[15] - this.values[1] * this.values[11] * this.values[12] - this.values[3] * this.values[8] * this.values[13] + this.values[3] * this.values[9] * this.values[12]) * invDet;
      float m10 = (this.values[0] * this.values[5] * this.values[15] - this.values[0] * this.values[7] * this.values[13] - this.values[1] * this.values[4] * this.values[15] + this.values[1] * this.values[7] * this.values[12] + this.values[3] * this.values[4] * this.values[13] - this.values[3] * this.values[5] * this.values[12]) * invDet;
      float m11 = (-this.values[0] * this.values[5] * this.values[11] + this.values[0] * this.values[7] * this.values[9] + this.values[1] * this.values[4] * this.values[11] - this.values[1] * this.values[7] * this.values[8] - this.values[3] * this.values[4] * this.values[9] + this.values[3] * this.values[5] * this.values[8]) * invDet;
      float m12 = (-this.values[4] * this.values[9] * this.values[14] + this.values[4] * this.values[10] * this.values[13] + this.values[5] * this.values[8] * this.values[14] - this.values[5] * this.values[10] * this.values[12] - this.values[6] * this.values[8] * this.values[13] + this.values[6] * this.values[9] * this.values[12]) * invDet;
      float m13 = (this.values[0] * this.values[9] * this.values[14] - this.values[0] * this.values[10] * this.values[13] - this.values[1] * this.values[8] * this.values[14] + this.values[1] * this.values[10] * this.values[12] + this.values[2] * this.values[8] * this.values[13] - this.values[2] * this.values[9] * this.values[12]) * invDet;
      float m14 = (-this.values[0] * this.values[5] * this.values[14] + this.values[0] * this.values[6] * this.values[13] + this.values[1] * this.values[4] * this.values[14] - this.values[1] * this.values[6] * this.values[12] - this.values[2] * this.values[4] * this.values[13] + this.values[2] * this.values[5] * this.values[12]) * invDet;
      float m15 = (this.values[0] * this.values[5] * this.values[10] - this.values[0] * this.values[6] * this.values[9] - this.values[1] * this.values[4] * this.values[10] + this.values[1] * this.values[6] * this.values[8] + this.values[2] * this.values[4] * this.values[9] - this.values[2] * this.values[5] * this.values[8]) * invDet;
      this.values[0] = m0;
      this.values[1] = m1;
      this.values[2] = m2;
      this.values[3] = m3;
      this.values[4] = m4;
      this.values[5] = m5;
      this.values[6] = m6;
      this.values[7] = m7;
      this.values[8] = m8;
      this.values[9] = m9;
      this.values[10] = m10;
      this.values[11] = m11;
      this.values[12] = m12;
      this.values[13] = m13;
      this.values[14] = m14;
      this.values[15] = m15;
   }

   /**
    * Builds a pure scale: x, y and z scale the three axes, and w becomes index 15, which is the w
    * that transformPoint reports. Example: setDiagonal(2, 3, 4, 1) followed by transformPoint(1,
    * 1, 1, out) gives (2, 3, 4, 1).
    */
   public final void setDiagonal(float x, float y, float z, float w) {
      this.values[0] = x;
      this.values[1] = 0.0F;
      this.values[2] = 0.0F;
      this.values[3] = 0.0F;
      this.values[4] = 0.0F;
      this.values[5] = y;
      this.values[6] = 0.0F;
      this.values[7] = 0.0F;
      this.values[8] = 0.0F;
      this.values[9] = 0.0F;
      this.values[10] = z;
      this.values[11] = 0.0F;
      this.values[12] = 0.0F;
      this.values[13] = 0.0F;
      this.values[14] = 0.0F;
      this.values[15] = w;
   }

   /**
    * Uses exact float equality, so any rounding residue such as 0.99999994 on the diagonal makes
    * it false. -0.0F still compares equal to 0.0F.
    */
   public final boolean isIdentity() {
      return this.values[0] == 1.0F && this.values[1] == 0.0F && this.values[2] == 0.0F && this.values[3] == 0.0F && this.values[4] == 0.0F && this.values[5] == 1.0F && this.values[6] == 0.0F && this.values[7] == 0.0F && this.values[8] == 0.0F && this.values[9] == 0.0F && this.values[10] == 1.0F && this.values[11] == 0.0F && this.values[12] == 0.0F && this.values[13] == 0.0F && this.values[14] == 0.0F && this.values[15] == 1.0F;
   }

   /**
    * Treats the input as (x, y, z, 1): column j yields out[j], and indices 12–14 add the
    * translation. No division by w is done, so a projection gives clip coordinates. out needs at
    * least 3 entries. Example: identity with 5 at index 12 maps (1, 2, 3) to (6, 2, 3).
    */
   public final void transformPoint(float x, float y, float z, float[] out) {
      out[0] = this.values[0] * x + this.values[4] * y + this.values[8] * z + this.values[12];
      out[1] = this.values[1] * x + this.values[5] * y + this.values[9] * z + this.values[13];
      out[2] = this.values[2] * x + this.values[6] * y + this.values[10] * z + this.values[14];
      // The w component is produced only when out has room for it, so a 3-element array receives
      // just x, y and z.
      if (out.length > 3) {
         out[3] = this.values[3] * x + this.values[7] * y + this.values[11] * z + this.values[15];
      }

   }

   /**
    * Starts as identity rather than all zeros, which IDENTITY relies on.
    */
   public Matrix4() {
      this.setIdentity();
   }

   /**
    * Copies the coefficients that produce transformPoint's out[0] and then out[1], each as x, y
    * and z multipliers followed by the translation. out needs 8 entries and must not be values
    * itself, because values[1] would be overwritten before it is read.
    */
   public final float[] getTopTwoRows(float[] out) {
      out[0] = this.values[0];
      out[1] = this.values[4];
      out[2] = this.values[8];
      out[3] = this.values[12];
      out[4] = this.values[1];
      out[5] = this.values[5];
      out[6] = this.values[9];
      out[7] = this.values[13];
      return out;
   }

   /**
    * Builds a parallel projection that maps left..right, bottom..top and near..far each onto
    * -1..1, with w fixed at 1. Example: left 0 and right 800 give scale 2/800 = 0.0025 and offset
    * -800/800 = -1, so x = 0 maps to -1 and x = 800 maps to 1. Equal bounds on any axis divide by
    * zero and give infinite or NaN entries.
    */
   public final void setOrtho(float left, float right, float bottom, float top, float near, float far) {
      this.values[0] = 2.0F / (right - left);
      this.values[1] = 0.0F;
      this.values[2] = 0.0F;
      this.values[3] = 0.0F;
      this.values[4] = 0.0F;
      this.values[5] = 2.0F / (top - bottom);
      this.values[6] = 0.0F;
      this.values[7] = 0.0F;
      this.values[8] = 0.0F;
      this.values[9] = 0.0F;
      // The z scale is positive: z = near maps to (2·near - far - near)/(far - near) = -1 and z =
      // far maps to +1, so larger z is farther away.
      this.values[10] = 2.0F / (far - near);
      this.values[11] = 0.0F;
      this.values[12] = -(right + left) / (right - left);
      this.values[13] = -(top + bottom) / (top - bottom);
      this.values[14] = -(far + near) / (far - near);
      this.values[15] = 1.0F;
   }

   /**
    * Builds a perspective projection from pixel-style parameters. Index 11 is 1 and index 15 is 0,
    * so transformPoint's w equals the input z. After dividing by w, x lands at 2·(focalX·x/z +
    * offsetX)/width - 1, so pixels 0..width cover -1..1; y works the same way with height.
    */
   public final void setFrustum(float offsetX, float offsetY, float focalX, float focalY, float near, float far, float width, float height) {
      this.values[0] = focalX * 2.0F / width;
      this.values[1] = 0.0F;
      this.values[2] = 0.0F;
      this.values[3] = 0.0F;
      this.values[4] = 0.0F;
      this.values[5] = focalY * 2.0F / height;
      this.values[6] = 0.0F;
      this.values[7] = 0.0F;
      // Adds z times this value to clip x, which becomes a constant shift after division by z.
      // Example: width 640 and offsetX 320 give 640/640 - 1 = 0, so no shift.
      this.values[8] = 2.0F * offsetX / width - 1.0F;
      this.values[9] = 2.0F * offsetY / height - 1.0F;
      // Together with index 14 this gives z_clip = z·(far+near)/(far-near) -
      // 2·far·near/(far-near). That is -near at z = near and far at z = far, so depth divided by w
      // runs from -1 to 1. Example: near 1 and far 100 give index 10 = 101/99 and index 14 =
      // -200/99.
      this.values[10] = (far + near) / (far - near);
      this.values[11] = 1.0F;
      this.values[12] = 0.0F;
      this.values[13] = 0.0F;
      this.values[14] = 2.0F * far * near / (near - far);
      this.values[15] = 0.0F;
   }

   /**
    * Derives left, right, bottom and top from the same pixel-style inputs as setFrustum,
    * multiplied by scale and divided by the focal lengths, then delegates to setOrtho. The result
    * is a parallel projection with w fixed at 1. Example: offsetX 320, width 640, focalX 500 and
    * scale 10 give left -6.4 and right 10·320/500 = 6.4.
    */
   public final void setPerspective(float offsetX, float offsetY, float focalX, float focalY, float near, float far, float width, float height, float scale) {
      float left = -(offsetX * scale) / focalX;
      float right = scale * (width - offsetX) / focalX;
      float bottom = -(offsetY * scale) / focalY;
      float top = scale * (height - offsetY) / focalY;
      this.setOrtho(left, right, bottom, top, near, far);
   }

   /**
    * Recovers near from the depth entries, and returns the near given to either setFrustum or
    * setOrtho. Example: the setFrustum matrix with near 1 and far 100 gives -(0 - 200/99)/(1 +
    * 101/99) = (200/99)/(200/99) = 1.
    */
   public final float getNear() {
      return -(this.values[15] + this.values[14]) / (this.values[11] + this.values[10]);
   }

   /**
    * Recovers far in the same way. For the setFrustum example, (-200/99 - 0)/(1 - 101/99) =
    * (-200/99)/(-2/99) = 100. For a setOrtho matrix, index 11 is 0 and index 15 is 1, and the same
    * formula still returns far.
    */
   public final float getFar() {
      return (this.values[14] - this.values[15]) / (this.values[11] - this.values[10]);
   }

   /**
    * Extracts a clip plane as column 3 plus column 0, so points where clip x ≥ -w lie on its
    * non-negative side. The normal and out[3] are divided by the normal's length, so a·x + b·y +
    * c·z + out[3] is a signed distance. Example: setOrtho(0, 800, ...) gives (1, 0, 0, 0). out
    * needs 4 entries, and a zero-length normal yields NaN.
    */
   public final float[] getLeftPlane(float[] out) {
      float a = this.values[3] + this.values[0];
      float b = this.values[7] + this.values[4];
      float c = this.values[11] + this.values[8];
      double length = Math.sqrt((double)(a * a + b * b + c * c));
      out[0] = (float)((double)a / length);
      out[1] = (float)((double)b / length);
      out[2] = (float)((double)c / length);
      out[3] = (float)((double)(this.values[15] + this.values[12]) / length);
      return out;
   }

   /**
    * Uses column 3 plus column 2: the non-negative side is where clip z ≥ -w, the bound that
    * setOrtho and setFrustum map near to.
    */
   public final float[] getNearPlane(float[] out) {
      float a = this.values[3] + this.values[2];
      float b = this.values[7] + this.values[6];
      float c = this.values[11] + this.values[10];
      double length = Math.sqrt((double)(a * a + b * b + c * c));
      out[0] = (float)((double)a / length);
      out[1] = (float)((double)b / length);
      out[2] = (float)((double)c / length);
      out[3] = (float)((double)(this.values[15] + this.values[14]) / length);
      return out;
   }

   /**
    * Uses column 3 minus column 2: the non-negative side is where clip z ≤ w, the bound that far
    * maps to. Every component, including out[3], flips the sign of the column-2 term compared with
    * getNearPlane.
    */
   public final float[] getFarPlane(float[] out) {
      float a = this.values[3] - this.values[2];
      float b = this.values[7] - this.values[6];
      float c = this.values[11] - this.values[10];
      double length = Math.sqrt((double)(a * a + b * b + c * c));
      out[0] = (float)((double)a / length);
      out[1] = (float)((double)b / length);
      out[2] = (float)((double)c / length);
      out[3] = (float)((double)(this.values[15] - this.values[14]) / length);
      return out;
   }

   /**
    * Swaps rows and columns in place. All 16 values are read into locals first so no entry is
    * lost; the diagonal entries end up where they started.
    */
   public final void transpose() {
      float m0 = this.values[0];
      float m1 = this.values[4];
      float m2 = this.values[8];
      float m3 = this.values[12];
      float m4 = this.values[1];
      float m5 = this.values[5];
      float m6 = this.values[9];
      float m7 = this.values[13];
      float m8 = this.values[2];
      float m9 = this.values[6];
      float m10 = this.values[10];
      float m11 = this.values[14];
      float m12 = this.values[3];
      float m13 = this.values[7];
      float m14 = this.values[11];
      float m15 = this.values[15];
      this.values[0] = m0;
      this.values[1] = m1;
      this.values[2] = m2;
      this.values[3] = m3;
      this.values[4] = m4;
      this.values[5] = m5;
      this.values[6] = m6;
      this.values[7] = m7;
      this.values[8] = m8;
      this.values[9] = m9;
      this.values[10] = m10;
      this.values[11] = m11;
      this.values[12] = m12;
      this.values[13] = m13;
      this.values[14] = m14;
      this.values[15] = m15;
   }

   /**
    * Copies the full matrix, then clears indices 3, 7 and 11 and the translation at 12–14 and sets
    * index 15 to 1, keeping only the upper 3×3 part. out needs 16 entries, and this is not
    * modified.
    */
   public final float[] toAffineArray(float[] out) {
      System.arraycopy(this.values, 0, out, 0, 16);
      out[3] = 0.0F;
      out[7] = 0.0F;
      out[11] = 0.0F;
      out[12] = 0.0F;
      out[13] = 0.0F;
      out[14] = 0.0F;
      out[15] = 1.0F;
      return out;
   }

   /**
    * Writes the transpose into out and leaves this unchanged. out needs 16 entries and must be a
    * different array from values, because entries are read from values while out is being filled.
    */
   public final float[] toTransposedArray(float[] out) {
      out[0] = this.values[0];
      out[1] = this.values[4];
      out[2] = this.values[8];
      out[3] = this.values[12];
      out[4] = this.values[1];
      out[5] = this.values[5];
      out[6] = this.values[9];
      out[7] = this.values[13];
      out[8] = this.values[2];
      out[9] = this.values[6];
      out[10] = this.values[10];
      out[11] = this.values[14];
      out[12] = this.values[3];
      out[13] = this.values[7];
      out[14] = this.values[11];
      out[15] = this.values[15];
      return out;
   }

   /**
    * For each of the four rows, copies that row's first two entries as a consecutive pair: (0, 1),
    * (4, 5), (8, 9), (12, 13). out needs 8 entries.
    */
   public final float[] toTransposedArray2x4(float[] out) {
      out[0] = this.values[0];
      out[1] = this.values[1];
      out[2] = this.values[4];
      out[3] = this.values[5];
      out[4] = this.values[8];
      out[5] = this.values[9];
      out[6] = this.values[12];
      out[7] = this.values[13];
      return out;
   }

   /**
    * Uses column 3 minus column 1: the non-negative side is where clip y ≤ w, meaning normalized y
    * ≤ 1.
    */
   public final float[] getBottomPlane(float[] out) {
      float a = this.values[3] - this.values[1];
      float b = this.values[7] - this.values[5];
      float c = this.values[11] - this.values[9];
      double length = Math.sqrt((double)(a * a + b * b + c * c));
      out[0] = (float)((double)a / length);
      out[1] = (float)((double)b / length);
      out[2] = (float)((double)c / length);
      out[3] = (float)((double)(this.values[15] - this.values[13]) / length);
      return out;
   }

   /**
    * Builds scale, then rotation about z, then translation. Point (px, py, pz) maps to
    * (cos·scaleX·px - sin·scaleY·py + x, sin·scaleX·px + cos·scaleY·py + y, pz + z). Both branches
    * write all 16 entries, so no earlier state survives.
    */
   public final void setRotationTranslate(int angle, int scaleX, int scaleY, float x, float y, float z) {
      if(angle != 0) {
         // The angle is masked to its low 14 bits, so it wraps every 16384 units and negative
         // angles fall into 0..16383 by two's complement. The same index is used for both tables.
         float cos = TrigTables.cosTable[angle & 16383];
         float sin = TrigTables.sinTable[angle & 16383];
         this.values[0] = cos * (float)scaleX;
         this.values[5] = cos * (float)scaleY;
         this.values[1] = sin * (float)scaleX;
         this.values[4] = -sin * (float)scaleY;
         this.values[10] = 1.0F;
         this.values[9] = this.values[8] = this.values[6] = this.values[2] = 0.0F;
      } else {
         this.values[0] = (float)scaleX;
         this.values[5] = (float)scaleY;
         this.values[10] = 1.0F;
         this.values[9] = this.values[8] = this.values[6] = this.values[4] = this.values[2] = this.values[1] = 0.0F;
      }

      // Shared by both branches: the last column becomes 0, 0, 0, 1 so w stays 1, and the
      // translation goes into 12–14.
      this.values[11] = this.values[7] = this.values[3] = 0.0F;
      this.values[15] = 1.0F;
      this.values[12] = x;
      this.values[13] = y;
      this.values[14] = z;
   }

   /**
    * Copies the upper-left 3×3 part row by row (indices 0–2, 4–6, 8–10), dropping the last column
    * and the translation. out needs 9 entries.
    */
   public final float[] toMatrix3x3(float[] out) {
      out[0] = this.values[0];
      out[1] = this.values[1];
      out[2] = this.values[2];
      out[3] = this.values[4];
      out[4] = this.values[5];
      out[5] = this.values[6];
      out[6] = this.values[8];
      out[7] = this.values[9];
      out[8] = this.values[10];
      return out;
   }

   /**
    * Keeps only the first two entries of the first two rows and places the translation from 12–14
    * at indices 8–10. Every other entry is zeroed and index 15 is set to 1, so the source's third
    * row and its last column are dropped. out needs 16 entries.
    */
   public final float[] toAffineColumnMajor(float[] out) {
      out[0] = this.values[0];
      out[1] = this.values[1];
      out[2] = 0.0F;
      out[3] = 0.0F;
      out[4] = this.values[4];
      out[5] = this.values[5];
      out[6] = 0.0F;
      out[7] = 0.0F;
      out[8] = this.values[12];
      out[9] = this.values[13];
      out[10] = this.values[14];
      out[11] = 0.0F;
      out[12] = 0.0F;
      out[13] = 0.0F;
      out[14] = 0.0F;
      out[15] = 1.0F;
      return out;
   }

   /**
    * Works like transformPoint with an implied w of 0, so indices 12–14 are ignored and only the
    * linear part acts. Example: the direction (1, 0, 0) comes out as the entries at indices 0, 1
    * and 2.
    */
   public final void transformVector(float x, float y, float z, float[] out) {
      out[0] = this.values[0] * x + this.values[4] * y + this.values[8] * z;
      out[1] = this.values[1] * x + this.values[5] * y + this.values[9] * z;
      out[2] = this.values[2] * x + this.values[6] * y + this.values[10] * z;
      if(out.length > 3) {
         out[3] = this.values[3] * x + this.values[7] * y + this.values[11] * z;
      }

   }

   /**
    * Applies the same math as transformPoint for the first three components, reading and writing
    * one array of at least 3 entries. No w is computed, and any further entries are left
    * untouched.
    */
   public final void transformPointInPlace(float[] point) {
      // The inputs are saved first because point[0] is overwritten before point[1] and point[2]
      // are computed.
      float x = point[0];
      float y = point[1];
      float z = point[2];
      point[0] = this.values[0] * x + this.values[4] * y + this.values[8] * z + this.values[12];
      point[1] = this.values[1] * x + this.values[5] * y + this.values[9] * z + this.values[13];
      point[2] = this.values[2] * x + this.values[6] * y + this.values[10] * z + this.values[14];
   }

   /**
    * Computes the full 24-term expansion of the 4×4 determinant, each term being one entry from
    * every row and column times its permutation sign. Only invert calls it. The identity gives 1,
    * and setDiagonal(2, 3, 4, 1) gives 24.
    */
   private final float determinant() {
      return this.values[0] * this.values[5] * this.values[10] * this.values[15] - this.values[0] * this.values[5] * this.values[11] * this.values[14] - this.values[0] * this.values[6] * this.values[9] * this.values[15] + this.values[0] * this.values[6] * this.values[11] * this.values[13] + this.values[0] * this.values[7] * this.values[9] * this.values[14] - this.values[0] * this.values[7] * this.values[10] * this.values[13] - this.values[1] * this.values[4] * this.values[10] * this.values[15] + this.values[1] * this.values[4] * this.values[11] * this.values[14] + this.values[1] * this.values[6] * this.values[8] * this.values[15] - this.values[1] * this.values[6] * this.values[11] * this.values[12] - this.values[1] * this.values[7] * this.values[8] * this.values[14] + this.values[1] * this.values[7] * this.values[10] * this.values[12] + this.values[2] * this.values[4] * this.values[9] * this.values[15] - this.values[2] * this.values[4] * this.values[11] * this.values[13] - this.values[2] * this.values[5] * this.values[8] * this.values[15] + this.values[2] * this.values[5] * this.values[11] * this.values[12] + this.values[2] * this.values[7] * this.values[8] * this.values[13] - this.values[2] * this.values[7] * this.values[9] * this.values[12] - this.values[3] * this.values[4] * this.values[9] * this.values[14] + this.values[3] * this.values[4] * this.values[10] * this.values[13] + this.values[3] * this.values[5] * this.values[8] * this.values[14] - this.values[3] * this.values[5] * this.values[10] * this.values[12] - this.values[3] * this.values[6] * this.values[8] * this.values[13] + this.values[3] * this.values[6] * this.values[9] * this.values[12];
   }

   /**
    * Uses column 3 minus column 0: the non-negative side is where clip x ≤ w. Example: setOrtho(0,
    * 800, ...) gives a = -0.0025 and offset 1 - (-1) = 2, which normalize to (-1, 0, 0, 800), the
    * plane x = 800 facing -x.
    */
   public final float[] getRightPlane(float[] out) {
      float a = this.values[3] - this.values[0];
      float b = this.values[7] - this.values[4];
      float c = this.values[11] - this.values[8];
      double length = Math.sqrt((double)(a * a + b * b + c * c));
      out[0] = (float)((double)a / length);
      out[1] = (float)((double)b / length);
      out[2] = (float)((double)c / length);
      out[3] = (float)((double)(this.values[15] - this.values[12]) / length);
      return out;
   }

   /**
    * Uses column 3 plus column 1: the non-negative side is where clip y ≥ -w, meaning normalized y
    * ≥ -1.
    */
   public final float[] getTopPlane(float[] out) {
      float a = this.values[3] + this.values[1];
      float b = this.values[7] + this.values[5];
      float c = this.values[11] + this.values[9];
      double length = Math.sqrt((double)(a * a + b * b + c * c));
      out[0] = (float)((double)a / length);
      out[1] = (float)((double)b / length);
      out[2] = (float)((double)c / length);
      out[3] = (float)((double)(this.values[15] + this.values[13]) / length);
      return out;
   }

   /**
    * Writes all 16 entries, so no earlier state survives. Both constructors build on this.
    */
   public final void setIdentity() {
      this.values[0] = 1.0F;
      this.values[1] = 0.0F;
      this.values[2] = 0.0F;
      this.values[3] = 0.0F;
      this.values[4] = 0.0F;
      this.values[5] = 1.0F;
      this.values[6] = 0.0F;
      this.values[7] = 0.0F;
      this.values[8] = 0.0F;
      this.values[9] = 0.0F;
      this.values[10] = 1.0F;
      this.values[11] = 0.0F;
      this.values[12] = 0.0F;
      this.values[13] = 0.0F;
      this.values[14] = 0.0F;
      this.values[15] = 1.0F;
   }

   /**
    * Copies all 16 entries into out unchanged and returns it. out needs at least 16 entries, and
    * any extra entries are left as they were.
    */
   public final float[] toArray(float[] out) {
      System.arraycopy(this.values, 0, out, 0, 16);
      return out;
   }
}
