/*
 * Four int fields and no methods; each starts at zero.
 */
package unnamed;

/** A light definition that ModelCache5 loads and caches by id; its four values configure a SynthTone of kind 31. */
public class LocDefEntry {
	int paramA;
	int paramB;
	int paramC;
	int paramD;
}
