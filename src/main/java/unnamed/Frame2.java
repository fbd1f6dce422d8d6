/*
 * Represents rotations as float quaternions and hands them out from a pool. obtain reuses a
 * released instance when one is available and allocates otherwise, and release returns an instance
 * while the pool has room. Instances are mutable, so a caller must stop using one after releasing
 * it. obtainConjugate and obtainProduct return pooled results that the caller then owns.
 */
package unnamed;

/** Mutable rotation quaternion (x, y, z, w) with a shared free-list pool, like Vector32's. */
public class Frame2 {
   /**
    * Released instances sit in the slots below poolSize; every access locks this array, whose
    * reference is never reassigned here.
    */
   static Frame2[] pool = new Frame2[0];
   static int poolSize;
   public float x;
   public float y;
   public float z;
   public float w;

   public Frame2() {
      this.reset();
   }

   Frame2(float x, float y, float z, float w) {
      this.set(x, y, z, w);
   }

   public static final Frame2 acquire() {
      return obtain(0.0F, 0.0F, 0.0F, 1.0F);
   }

   public static final Frame2 obtain(float x, float y, float z, float w) {
      synchronized(pool) {
         if(poolSize == 0) {
            return new Frame2(x, y, z, w);
         }
         // Takes the last pooled instance and overwrites all four components, so no earlier value
         // survives.
         pool[--poolSize].set(x, y, z, w);
         return pool[poolSize];
      }
   }

   /**
    * The conjugate has the vector part negated, which inverts a unit quaternion.
    */
   public static final Frame2 obtainConjugate(Frame2 source) {
      return obtain(-source.x, -source.y, -source.z, source.w);
   }

   /**
    * Returns first * second; with Vector32.rotate, first's rotation is applied before second's.
    */
   public static final Frame2 obtainProduct(Frame2 first, Frame2 second) {
      // Starting from a copy of first leaves both arguments unchanged.
      Frame2 product = obtain(first.x, first.y, first.z, first.w);
      product.multiply(second);
      return product;
   }

   public final void release() {
      synchronized(pool) {
         if(poolSize < pool.length) {
            pool[poolSize++] = this;
         }
      }
   }

   public final void set(float x, float y, float z, float w) {
      this.x = x;
      this.y = y;
      this.z = z;
      this.w = w;
   }

   /**
    * Sets the identity rotation.
    */
   public final void reset() {
      this.set(0.0F, 0.0F, 0.0F, 1.0F);
   }

   public final void copyFrom(Frame2 source) {
      this.set(source.x, source.y, source.z, source.w);
   }

   /**
    * Replaces this with this * other (the Hamilton product).
    */
   public final void multiply(Frame2 other) {
      // All four results are computed from the old components before set, because each one reads
      // every component of this. Example: (1,0,0,0) times (0,1,0,0) gives (0,0,1,0).
      float nx = this.w * other.x + this.x * other.w + this.y * other.z - this.z * other.y;
      float ny = this.w * other.y - this.x * other.z + this.y * other.w + this.z * other.x;
      float nz = this.w * other.z + this.x * other.y - this.y * other.x + this.z * other.w;
      float nw = this.w * other.w - this.x * other.x - this.y * other.y - this.z * other.z;
      this.set(nx, ny, nz, nw);
   }
}
