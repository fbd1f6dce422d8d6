/*
 * Builds an AbstractBuffer with arguments 1 and false; the static fields are shared.
 */
package unnamed;

public class RenderHost extends AbstractBuffer {
  public static ModelStore platform;

   static boolean initialized = false;

   public RenderHost() {
    super(1, false);
  }
}
