/*
 * Just one static array, null until some code assigns it.
 */
package unnamed;

/**
 * The hint-arrow sprites, indexed by HintArrow.sprite.
 */
public class HintSprites {
	static SpriteRenderer[] sprites;
}
