/*
 * The AWT thread runs the listener methods, which write only pending fields and queues under the
 * object lock. The game thread calls resetB once a frame and then reads buttons, x, y and clicks
 * without locking, so each frame sees one snapshot. Clicks are handed over by swapping deques, and
 * key events by copying them into Client2.events. The component keeps the listeners registered
 * until resetA runs.
 */
package unnamed;

import java.awt.Component;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.ArrayDeque;

/**
 * The mouse and key listener on a game component: the AWT thread records into pending state, and
 * resetB hands it to the game thread once a frame (buttons, position, click queue, key events).
 */
final class ComponentDispatcher extends Dispatcher3 implements MouseListener, MouseMotionListener, KeyListener {

    Component component;
    boolean client;
    int pendingButtons;
    /**
     * -1 means the pointer is outside the component, both at start and after a mouse exit.
     */
    int pendingX = -1;
    int pendingY = -1;
    int buttons;
    int x = -1;
    int y = -1;
    ArrayDeque<OpcodeRegistry> pendingClicks = new ArrayDeque<OpcodeRegistry>();
    ArrayDeque<OpcodeRegistry> clicks = new ArrayDeque<OpcodeRegistry>();
    ArrayDeque<Key> pendingKeys = new ArrayDeque<Key>();

    /**
     * Bits of the button masks, e.g. left and right held together give 5.
     */
    static final int LEFT = 1;
    static final int MIDDLE = 2;
    static final int RIGHT = 4;

    ComponentDispatcher(Component component, boolean client) {
        this.component = component;
        this.client = client;
        component.addMouseListener(this);
        component.addMouseMotionListener(this);
        component.addKeyListener(this);
    }

    public boolean isFlagA(int dummy) {
        return (this.buttons & LEFT) != 0;
    }

    public boolean isFlagB(byte dummy) {
        return (this.buttons & RIGHT) != 0;
    }

    public boolean isFlagC(int dummy) {
        return (this.buttons & MIDDLE) != 0;
    }

    public int countA(byte dummy) {
        return this.x;
    }

    public int countB(byte dummy) {
        return this.y;
    }

    /**
     * The next click event of the current frame, or null once they are all taken.
     */
    public OpcodeRegistry getStateK(int dummy) {
        return this.clicks.poll();
    }

    /**
     * Unhooks the listeners from the component; called before a new dispatcher replaces this one.
     */
    public void resetA(byte dummy) {
        this.component.removeMouseListener(this);
        this.component.removeMouseMotionListener(this);
        this.component.removeKeyListener(this);
    }

    /**
     * Starts a frame: the pending buttons, position and clicks become current, and the queued key
     * events are placed in Client2.events (as many as it holds).
     */
    public synchronized void resetB(int dummy) {
        this.buttons = this.pendingButtons;
        this.x = this.pendingX;
        this.y = this.pendingY;
        // Swapping in a fresh deque lets getStateK poll the old one unlocked while new clicks go
        // into the new one.
        this.clicks = this.pendingClicks;
        this.pendingClicks = new ArrayDeque<OpcodeRegistry>();
        // Client2.events is refilled from index 0 each frame; keys past its length stay queued for
        // the next frame.
        Client2.eventCount = 0;
        while (!this.pendingKeys.isEmpty() && Client2.eventCount < Client2.events.length) {
            Client2.events[Client2.eventCount++] = this.pendingKeys.poll();
        }
    }

    /**
     * BUTTON3, or any button pressed with meta down, counts as right, so a one-button mouse can
     * right-click. Everything but BUTTON2 otherwise counts as left.
     */
    static int buttonOf(MouseEvent event) {
        if (event.getButton() == MouseEvent.BUTTON2) {
            return MIDDLE;
        }
        if (event.getButton() == MouseEvent.BUTTON3 || event.isMetaDown()) {
            return RIGHT;
        }
        return LEFT;
    }

    synchronized void record(MouseEvent event, int type) {
        this.pendingX = event.getX();
        this.pendingY = event.getY();
        // Clicks are queued only when client is true; otherwise events update just the position.
        if (this.client) {
            // The record's second and third values are the position, as WorldUpdater.handleInput
            // reads them (transformByte x, getMode y). Guessed: the type first and the button last.
            this.pendingClicks.add(GameUtils2.allocRecord(type, event.getX(), event.getY(), event.getWhen(), buttonOf(event), 0));
        }
    }

    public synchronized void mousePressed(MouseEvent event) {
        // Presses set a bit and releases clear it, e.g. press left, press right, release left
        // leaves 4.
        this.pendingButtons |= buttonOf(event);
        this.record(event, OpcodeRegistry.CODE_ZERO);
        // A popup-trigger event is consumed so it is marked handled for the component's other
        // listeners.
        if (event.isPopupTrigger()) {
            event.consume();
        }
    }

    public synchronized void mouseReleased(MouseEvent event) {
        this.pendingButtons &= ~buttonOf(event);
        this.record(event, OpcodeRegistry.CODE_ONE);
        if (event.isPopupTrigger()) {
            event.consume();
        }
    }

    /**
     * Not synchronized itself; record takes the lock.
     */
    public void mouseClicked(MouseEvent event) {
        this.record(event, OpcodeRegistry.CODE_TWO);
    }

    public synchronized void mouseEntered(MouseEvent event) {
        this.pendingX = event.getX();
        this.pendingY = event.getY();
    }

    public synchronized void mouseExited(MouseEvent event) {
        this.pendingX = -1;
        this.pendingY = -1;
    }

    public synchronized void mouseDragged(MouseEvent event) {
        this.pendingX = event.getX();
        this.pendingY = event.getY();
    }

    public synchronized void mouseMoved(MouseEvent event) {
        this.pendingX = event.getX();
        this.pendingY = event.getY();
    }

    synchronized void queueKey(KeyEvent event, int type) {
        // Type is 0 for pressed, 1 for released and 2 for typed; the last argument is the key
        // location, read back through getSubId.
        this.pendingKeys.add(new Key(event.getKeyCode(), event.getKeyChar(), event.getModifiers(), type, event.getKeyLocation()));
    }

    public void keyPressed(KeyEvent event) {
        this.queueKey(event, 0);
    }

    public void keyReleased(KeyEvent event) {
        this.queueKey(event, 1);
    }

    public void keyTyped(KeyEvent event) {
        this.queueKey(event, 2);
    }

    /** A queued key event, read through Client2.events. */
    static final class Key extends RouteStep {

        int code;
        char character;
        int modifiers;
        int type;
        int subId;

        Key(int code, char character, int modifiers, int type, int subId) {
            this.code = code;
            this.character = character;
            this.modifiers = modifiers;
            this.type = type;
            this.subId = subId;
        }

        public int getCode(byte dummy) {
            return this.code;
        }

        public char getChar(byte dummy) {
            return this.character;
        }

        public int getModifiers(byte dummy) {
            return this.modifiers;
        }

        public int getType(byte dummy) {
            return this.type;
        }

        public int getSubId(byte dummy) {
            return this.subId;
        }
    }
}
