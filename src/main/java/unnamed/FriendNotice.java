/*
 * Extends LinkNode so that notices can sit in a linked list; the constructor sets both fields and
 * does nothing else.
 */
package unnamed;

/**
 * A pending friend world change (Client2.friendNotices): the friend's name and the world, 0 when
 * the friend went offline.
 */
public class FriendNotice extends LinkNode {
    String name;
    int world;

    FriendNotice(String name, int world) {
        this.name = name;
        this.world = world;
    }
}
