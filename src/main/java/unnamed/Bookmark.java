package unnamed;

/** Camera focus x values (currentX steps toward Client2.cameraX; worldX and target are the look-at x). */
public class Bookmark {
	static int currentX;
	static int worldX;
	static int target;
}
