/*
 * One static int that list requests and answers share across calls.
 */
package unnamed;

/**
 * The int that ends the last list answer, sent back by checkPlayerState in the next list request.
 */
public class SessionState {
    static int requestId;
}
