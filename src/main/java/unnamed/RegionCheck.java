package unnamed;

/**
 * Holds the loc shape that Transform2.sendStringPair puts back as ClientUtil.context after each send.
 */
public class RegionCheck {
	static LocShape defaultTarget;
}
