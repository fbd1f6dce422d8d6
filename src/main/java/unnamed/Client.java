/*
 * A plain value holder. The no-argument constructor leaves all four fields at 0; the other sets
 * all four together.
 */
package unnamed;

/**
 * The scene's tint (hue, saturation, lightness, amount), held by MapSceneLoader and applied to tinted location models.
 */
public class Client {
    int hue;
    int saturation;
    int lightness;
    int amount;

    Client() {
    }

    Client(int hue, int saturation, int lightness, int amount) {
        this.hue = hue;
        this.saturation = saturation;
        this.lightness = lightness;
        this.amount = amount;
    }
}
