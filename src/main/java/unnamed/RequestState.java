package unnamed;

/**
 * Whether a list request sent by checkPlayerState still awaits the server's answer.
 */
public class RequestState {
    static boolean pending;
}
