/*
 * Declares only the two static tables, both null until assigned; it has no methods.
 */
package unnamed;

/**
 * Holder of the ScriptNode2 tables keyed by id: pending is walked by SpriteFrame.releaseAll and
 * table is searched by id (EntityGroup.toggleFlag, ColorTables.releaseEntry). Nothing in the tree
 * fills them.
 */
public class LinkedQueue {
    static NodeHashTable2 pending;
    static NodeHashTable2 table;
}
