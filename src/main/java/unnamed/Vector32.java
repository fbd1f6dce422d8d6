/*
 * Mutable 3D float vector with a shared, lock-guarded free list of reusable instances. The obtain
 * methods take a pooled vector when one is stored and otherwise allocate. release puts a vector
 * back for a later obtain, so callers must stop using it afterward. The pool starts with capacity
 * 0, so nothing is retained until setPoolCapacity runs.
 */
package unnamed;

public class Vector32 {
   static Vector32[] pool;
   static int poolCapacity;
   static int poolSize;
   public float x;
   public float y;
   public float z;

   static {
      // This static block creates and discards one vector, then starts with an empty pool array.
      new Vector32(0.0F, 0.0F, 0.0F);
      pool = new Vector32[0];
   }

   public static final Vector32 obtain(float x, float y, float z) {
      synchronized(pool) {
         if(poolSize == 0) {
            return new Vector32(x, y, z);
         }
         // The size is decremented first, so the top stored vector is overwritten and returned.
         pool[--poolSize].set(x, y, z);
         return pool[poolSize];
      }
   }

   public static final Vector32 obtain(Vector32 source) {
      synchronized(pool) {
         if(poolSize == 0) {
            return new Vector32(source);
         }
         pool[--poolSize].set(source);
         return pool[poolSize];
      }
   }

   public final void release() {
      synchronized(pool) {
         // At most capacity - 1 vectors are kept: a capacity of 4 holds 3. Further releases are
         // simply dropped, and at capacity 0 every release is dropped.
         if(poolSize < poolCapacity - 1) {
            pool[poolSize++] = this;
         }

      }
   }

   public Vector32(float x, float y, float z) {
      this.x = x;
      this.y = y;
      this.z = z;
   }

   public final void set(float x, float y, float z) {
      this.x = x;
      this.y = y;
      this.z = z;
   }

   final void reset() {
      this.x = this.y = this.z = 0.0F;
   }

   final void negate() {
      this.x = -this.x;
      this.y = -this.y;
      this.z = -this.z;
   }

   final void add(Vector32 other) {
      this.x += other.x;
      this.y += other.y;
      this.z += other.z;
   }

   public final void subtract(float x, float y, float z) {
      this.x -= x;
      this.y -= y;
      this.z -= z;
   }

   public static final Vector32 obtainDifference(Vector32 first, Vector32 second) {
      // The result may come from the pool, so the caller can release it when done.
      Vector32 result = obtain(first);
      result.subtract(second);
      return result;
   }

   public final float length() {
      return (float)Math.sqrt((double)(this.x * this.x + this.y * this.y + this.z * this.z));
   }

   public Vector32() {
   }

   Vector32(Vector32 source) {
      this.x = source.x;
      this.y = source.y;
      this.z = source.z;
   }

   public final void set(Vector32 source) {
      this.set(source.x, source.y, source.z);
   }

   @Override
   public final String toString() {
      return this.x + StringTable.instance.getString(34) + this.y + StringTable.instance.getString(34) + this.z;
   }

   final void rotate(Frame2 rotation) {
      // applies the rotation as conjugate * point * rotation
      Frame2 point = Frame2.obtain(this.x, this.y, this.z, 0.0F);
      Frame2 conjugate = Frame2.obtainConjugate(rotation);
      Frame2 product = Frame2.obtainProduct(conjugate, point);
      product.multiply(rotation);
      this.set(product.x, product.y, product.z);
      point.release();
      conjugate.release();
      product.release();
   }

   final void subtract(Vector32 other) {
      this.x -= other.x;
      this.y -= other.y;
      this.z -= other.z;
   }

   public final void transform(AffineMatrix matrix) {
      // The old x and y are saved because they are overwritten before the later rows use them. The
      // old z is still current until the last row.
      float oldX = this.x;
      float oldY = this.y;
      this.x = matrix.m00 * oldX + matrix.m10 * oldY + matrix.m20 * this.z + matrix.tx;
      this.y = matrix.m01 * oldX + matrix.m11 * oldY + matrix.m21 * this.z + matrix.ty;
      this.z = matrix.m02 * oldX + matrix.m12 * oldY + matrix.m22 * this.z + matrix.tz;
   }

   public static final void setPoolCapacity(int capacity) {
      poolCapacity = capacity;
      // Any previously pooled vectors are discarded along with the old array.
      pool = new Vector32[capacity];
      poolSize = 0;
   }

   public final void transformDirection(AffineMatrix matrix) {
      float oldX = this.x;
      float oldY = this.y;
      // Same as transform but without the translation terms, so only rotation and scale apply.
      this.x = matrix.m00 * oldX + matrix.m10 * oldY + matrix.m20 * this.z;
      this.y = matrix.m01 * oldX + matrix.m11 * oldY + matrix.m21 * this.z;
      this.z = matrix.m02 * oldX + matrix.m12 * oldY + matrix.m22 * this.z;
   }
}
