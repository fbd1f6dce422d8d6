package unnamed;

/**
 * The param id that a selected spell or item-use target must carry (-1 when no param filters the targets).
 */
public class VarDebug {
	static int selectedVarId = -1;
}
