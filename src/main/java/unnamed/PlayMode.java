/*
 * Three shared instances serve only as distinct identity values; the class holds no fields.
 */
package unnamed;

public class PlayMode {

    static PlayMode MODE_ONE = new PlayMode();
    static PlayMode MODE_TWO = new PlayMode();
    static PlayMode MODE_THREE = new PlayMode();

    PlayMode() {
    }
}
