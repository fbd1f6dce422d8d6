/*
 * Stays null until first set; the whole client shares one instance.
 */
package unnamed;

/**
 * The player's own clan channel, as the channel packets last set it.
 */
public class ChannelState {
    static Environment ownChannel;
}
