/*
 * Keeps nodes in a circular doubly linked ring around a sentinel head, which links to itself when
 * empty. Nodes are added at the tail and polled from the front, and a whole ring can be spliced
 * onto another. The shared cursor field drives walks: peekFirst or peekLast seeds it, then next or
 * previous return the current node and advance, giving null and clearing it at the sentinel.
 * Static script helpers walk another ring the same way.
 */
package unnamed;

import java.util.Iterator;

public class NodeRing2 {

  public CacheNode head = new CacheNode();
  CacheNode cursor;

  /**
   * Unlinking first keeps a node from staying threaded into its old ring; the four assignments
   * then put it between the old tail and head.
   */
  public final void addLast(CacheNode node) {
    try {
      if (node.prev != null)
        node.unlink(-1460969981);

      node.prev = head.prev;
      node.next = head;
      node.prev.next = node;
      node.next.prev = node;
    } catch (RuntimeException e) {
      throw ErrorHelper.wrapException(e, StringTable.instance.getString(5890) + ')');
    }
  }

  /**
   * Returns null on an empty ring, otherwise detaches and returns the first node.
   */
  public final CacheNode pollFirst(int b) {
    try {
      CacheNode node = head.next;
      if (node == head) {
        return null;
      } else {
        node.unlink(-1460969981);
        return node;
      }
    } catch (RuntimeException e) {
      throw ErrorHelper.wrapException(e, StringTable.instance.getString(5938) + ')');
    }
  }

  /**
   * Cuts this ring from node through its tail and appends that run, in order, to target's tail.
   * This ring keeps the nodes before node. Called with the first node, [a,b,c] onto [x] gives
   * target [x,a,b,c] and leaves this ring empty.
   */
  private final void spliceFrom(NodeRing2 target, CacheNode node, byte b) {
    try {
      CacheNode tail = this.head.prev;
      this.head.prev = node.prev;
      this.head.prev.next = this.head;
      if (this.head != node) {
        node.prev = target.head.prev;
        node.prev.next = node;
        tail.next = target.head;
        target.head.prev = tail;
      }
    } catch (RuntimeException e) {
      throw ErrorHelper.wrapException(e, StringTable.instance.getString(-13550) + ')');
    }
  }

  /**
   * Skips the splice when empty, so an empty ring never touches the target's links.
   */
  public final void moveAllTo(NodeRing2 list, int b) {
    try {
      if (this.head != this.head.next)
        spliceFrom(list, this.head.next, (byte) -5);
    } catch (RuntimeException e) {
      throw ErrorHelper.wrapException(e, StringTable.instance.getString(-13556) + ')');
    }
  }

  /**
   * Seeds the cursor at the second node, so a later next call continues the walk from there.
   */
  public final CacheNode peekFirst(int b) {
    try {
      return stepForward(null, 65280);
    } catch (RuntimeException e) {
      throw ErrorHelper.wrapException(e, StringTable.instance.getString(5902) + ')');
    }
  }

  /**
   * With a null start it begins at the tail; reaching the sentinel clears the cursor and returns
   * null.
   */
  private final CacheNode stepBackward(CacheNode node, byte b) {
    try {
      if (node == null)
        node = this.head.prev;

      if (this.head == node) {
        this.cursor = null;
        return null;
      }
      this.cursor = node.prev;
      return node;
    } catch (RuntimeException e) {
      throw ErrorHelper.wrapException(e, StringTable.instance.getString(-13351) + ')');
    }
  }

  public final Iterator iterator() {
    try {
      return new LinkedNodeIterator(this);
    } catch (RuntimeException e) {
      throw ErrorHelper.wrapException(e, StringTable.instance.getString(300) + ')');
    }
  }

  /**
   * Seeds the cursor for backward walks with previous.
   */
  public final CacheNode peekLast(int b) {
    try {
      return stepBackward(null, (byte) 4);
    } catch (RuntimeException e) {
      throw ErrorHelper.wrapException(e, StringTable.instance.getString(-13357) + ')');
    }
  }

  @Override
  public final boolean equals(Object obj) {
    try {
      return super.equals(obj);
    } catch (RuntimeException e) {
      throw ErrorHelper.wrapException(e, StringTable.instance.getString(289) + ')');
    }
  }

  @Override
  public final int hashCode() {
    try {
      return super.hashCode();
    } catch (RuntimeException e) {
      throw ErrorHelper.wrapException(e, StringTable.instance.getString(276) + ')');
    }
  }

  /**
   * Unlinks from the front until the head links to itself, so each removed node is detached, not
   * just dropped.
   */
  public final void clear(byte b) {
    try {
      while (true) {
        CacheNode node = this.head.next;
        if (node == head)
          break;
        node.unlink(-1460969981);
      }
    } catch (RuntimeException e) {
      throw ErrorHelper.wrapException(e, StringTable.instance.getString(1342) + ')');
    }
  }

  /**
   * Needs a cursor already seeded by peekFirst or an earlier next; it returns that node and moves
   * the cursor one step on.
   */
  public final CacheNode next(int b) {
    try {
      CacheNode node;

      node = this.cursor;
      if (head == node) {
        this.cursor = null;
        return null;
      } else {
        this.cursor = node.next;
        return node;
      }
    } catch (RuntimeException e) {
      throw ErrorHelper.wrapException(e, StringTable.instance.getString(5896) + ')');
    }
  }

  private final CacheNode stepForward(CacheNode start, int b) {
    try {
      CacheNode node;

      node = start;
      if (node == null) {
        node = head.next;
      }

      if (head == node) {
        cursor = null;
        return null;
      } else {
        cursor = node.next;
        return node;
      }
    } catch (RuntimeException e) {
      throw ErrorHelper.wrapException(e, StringTable.instance.getString(5908) + ')');
    }
  }

  public NodeRing2() {
    head.next = head;
    head.prev = head;
  }

  /**
   * Empty exactly when the sentinel's next link is itself.
   */
  public final boolean isEmpty(int b) {
    try {
      if (head == head.next) {
        return true;
      } else {
        return false;
      }
    } catch (RuntimeException e) {
      throw ErrorHelper.wrapException(e, StringTable.instance.getString(-10942) + ')');
    }
  }

  /**
   * Backward counterpart of next; needs a cursor seeded by peekLast.
   */
  public final CacheNode previous(int b) {
    try {
      CacheNode node;

      node = cursor;
      if (node == head) {
        cursor = null;
        return null;
      } else {
        cursor = node.prev;
        return node;
      }
    } catch (RuntimeException e) {
      throw ErrorHelper.wrapException(e, StringTable.instance.getString(-13363) + ')');
    }
  }

  /**
   * Counts by walking the whole ring, so the cost grows with its length.
   */
  public final int size(int b) {
    try {
      int i;
      i = 0;

      for (CacheNode node = head.next; head != node; node = node.next) {
        ++i;
      }

      return i;
    } catch (RuntimeException e) {
      throw ErrorHelper.wrapException(e, StringTable.instance.getString(5914) + ')');
    }
  }

  /**
   * Pushes 1 when Client2.version is from 5 to 9 inclusive, else 0; version 7 pushes 1 and 10
   * pushes 0.
   */
  static final void pushPlatformFlag(ScriptVm vm, byte b) {
    try {
      if (Client2.version >= 5 && Client2.version <= 9) {
        vm.intStack[vm.intSp++] = 1;
      } else {
        vm.intStack[vm.intSp++] = 0;
      }
    } catch (RuntimeException e) {
      throw ErrorHelper.wrapException(e, StringTable.instance.getString(14845) + ')');
    }
  }

  /**
   * Stored frameIndex and tileY are shifted left by 9, so callers pass unshifted values:
   * frameIndex 3 matches a stored 1536. Only the first actor matching all four fields is cleared;
   * its model and modelRef leave the sound mixer before it is unlinked. Returning at once means
   * the loop never continues after the unlink.
   */
  public static final void removeMatchingSprites(int frameCount, int frameIndex, int tileY, CharClassifier objectDef, int bid) {
    try {
      for (ActorState actor = (ActorState) ActorState.lock.peekFirst(1766612795); actor != null; actor = (ActorState) ActorState.lock.next(49146)) {
        if (frameCount == actor.frameCount && actor.frameIndex == frameIndex << 9 && actor.tileY == tileY << 9) {
          if (objectDef.id == actor.definition.id) {
            if (actor.model != null) {
              ColorTables.soundMixer.removeChild(actor.model);
              actor.model = null;
            }

            if (actor.modelRef != null) {
              ColorTables.soundMixer.removeChild(actor.modelRef);
              actor.modelRef = null;
            }

            actor.unlink(-1460969981);
            return;
          }
        }
      }
    } catch (RuntimeException e) {
      throw ErrorHelper.wrapException(e, StringTable.instance.getString(-13550) + ')');
    }
  }

  /**
   * useAlternate picks which scope's entry and owner go to the set-text op.
   */
  static final void flushPendingDraw(ScriptVm vm, int i) {
    try {
      ModelLookup scope;

      scope = vm.useAlternate ? vm.alternateScope : vm.defaultScope;
      DefinitionReader.opSetText(scope.entry, scope.owner, vm, -638652080);
    } catch (RuntimeException e) {
      throw ErrorHelper.wrapException(e, StringTable.instance.getString(17420) + ')');
    }
  }
}
