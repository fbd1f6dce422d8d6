/*
 * Thirty-two stateless instances, created in declaration order when the class initializes. They
 * have no fields, so only their references tell them apart, and each stands for one position in
 * the fixed list of 32.
 */
package unnamed;

/**
 * One of 32 distinct mode constants, listed in order by BlendMode.allValues.
 */
public class ModeType {

	/**
	 * Each constant is a distinct object with no fields; because equals and hashCode are not
	 * overridden, constants compare and hash by identity, which lets them serve as map keys.
	 */
	public static final ModeType VALUE_0 = new ModeType();
	public static final ModeType VALUE_1 = new ModeType();
	public static final ModeType VALUE_2 = new ModeType();
	public static final ModeType VALUE_3 = new ModeType();
	public static final ModeType VALUE_4 = new ModeType();
	public static final ModeType VALUE_5 = new ModeType();
	public static final ModeType VALUE_6 = new ModeType();
	public static final ModeType VALUE_7 = new ModeType();
	public static final ModeType VALUE_8 = new ModeType();
	public static final ModeType VALUE_9 = new ModeType();
	public static final ModeType VALUE_10 = new ModeType();
	public static final ModeType VALUE_11 = new ModeType();
	public static final ModeType VALUE_12 = new ModeType();
	public static final ModeType VALUE_13 = new ModeType();
	public static final ModeType VALUE_14 = new ModeType();
	public static final ModeType VALUE_15 = new ModeType();
	public static final ModeType VALUE_16 = new ModeType();
	public static final ModeType VALUE_17 = new ModeType();
	public static final ModeType VALUE_18 = new ModeType();
	public static final ModeType VALUE_19 = new ModeType();
	public static final ModeType VALUE_20 = new ModeType();
	public static final ModeType VALUE_21 = new ModeType();
	public static final ModeType VALUE_22 = new ModeType();
	public static final ModeType VALUE_23 = new ModeType();
	public static final ModeType VALUE_24 = new ModeType();
	public static final ModeType VALUE_25 = new ModeType();
	public static final ModeType VALUE_26 = new ModeType();
	public static final ModeType VALUE_27 = new ModeType();
	public static final ModeType VALUE_28 = new ModeType();
	public static final ModeType VALUE_29 = new ModeType();
	public static final ModeType VALUE_30 = new ModeType();
	/**
	 * Static initialization builds all 32 before any other class can read one of them.
	 */
	public static final ModeType VALUE_31 = new ModeType();
}
