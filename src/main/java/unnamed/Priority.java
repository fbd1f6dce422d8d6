/*
 * Fixed priority levels as shared instances whose value runs from 0 (lowest) through 1, 2
 * (normal), 3 and 4 to 5 (critical).
 */
package unnamed;

public class Priority {

   public static Priority normal = new Priority(2);
   static Priority low;
   static Priority critical;
   static Priority aboveNormal;
   public static Priority lowest;
   static Priority high;
   public int value;

   static {
      low = new Priority(1);
      lowest = new Priority(0);
      high = new Priority(4);
      critical = new Priority(5);
      aboveNormal = new Priority(3);
   }

   Priority(int value) {
      this.value = value;
   }
}
