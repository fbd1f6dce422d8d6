/*
 * Three distinct stateless instances, told apart only by reference.
 */
package unnamed;

public class Marker {

  static Marker ONE = new Marker();
  static Marker TWO = new Marker();
  static Marker THREE = new Marker();

  Marker() {}
}
