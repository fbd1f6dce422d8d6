/*
 * Tracks up to four render-target Cursors and one TimedTask used as the depth-stencil surface of a
 * Direct3D device, reached through jagdx calls. boundMask records what is attached: bits 0 to 3
 * for target slots and 0x10 for the depth surface. All attached surfaces must share one size. The
 * first attachment sets width and height, and detaching the last one resets them to 0. Changes
 * reach the device at once only while active. makeCurrent sets active after rebinding everything,
 * and isReady clears it after unbinding.
 */
package unnamed;

import jagdx.IDirect3DDevice;

public class RenderContext extends ChildTask
{
    Cursor[] targets;
    boolean active;
    int width;
    Device context;
    int boundMask;
    int height;
    TimedTask colorTarget = null;
    static int maxSlots;
    
    /**
     * A handle of 0 detaches the depth-stencil surface.
     */
    private final boolean applyDepth(final long handle) {
        return jagdx.a.f(IDirect3DDevice.SetDepthStencilSurface(this.context.handle, handle));
    }
    
    @Override
    public final int getWidth() {
        return this.width;
    }
    
    @Override
    public final int getHeight() {
        return this.height;
    }
    
    /**
     * Null detaches. Otherwise, if anything is already bound, the sizes must match or a
     * RuntimeException is thrown: with a 512x512 target in slot 0, a 256x256 surface fails. When
     * nothing is bound, the surface's size is adopted and refreshIfCurrent runs.
     */
    @Override
    public final void handle(final Refreshable refreshable) {
        final TimedTask colorTarget = (TimedTask)refreshable;
        if (refreshable != null) {
            if (this.boundMask != 0) {
                if (this.width != colorTarget.getWidth() || this.height != colorTarget.getHeight()) {
                    throw new RuntimeException();
                }
            }
            else {
                this.height = colorTarget.getHeight();
                this.width = colorTarget.getWidth();
                this.refreshIfCurrent();
            }
            this.boundMask |= 0x10;
            this.colorTarget = colorTarget;
            if (this.active) {
                this.applyDepth(colorTarget.getPosition());
            }
        }
        else {
            // 0xFFFFFFEF clears only the 0x10 bit and leaves the target slot bits intact.
            this.boundMask &= 0xFFFFFFEF;
            this.colorTarget = null;
            if (this.active) {
                this.applyDepth(0L);
            }
            if (this.boundMask == 0) {
                this.width = (this.height = 0);
            }
        }
    }
    
    @Override
    public final void setDimensions(final int n, final int n2, final int n3, final int n4, final int n5, final int n6, final boolean b, final boolean b2) {
    }
    
    @Override
    public final void sendPacket(final int slot, final SlotTarget slotTarget) {
        // slot must be 0 to 3 because targets has four entries. A larger slot throws on the array store.
        final int bit = 1 << slot;
        final Cursor cursor = (Cursor)slotTarget;
        if (slotTarget != null) {
            if (this.boundMask != 0) {
                if (this.width != cursor.getWidth() || this.height != cursor.getHeight()) {
                    throw new RuntimeException();
                }
            }
            else {
                this.height = cursor.getHeight();
                this.width = cursor.getWidth();
                this.refreshIfCurrent();
            }
            // Slot 2 gives bit 0x4. Each slot owns one bit, separate from the depth bit.
            this.boundMask |= bit;
            this.targets[slot] = cursor;
            if (this.active) {
                this.applyTarget(slot, cursor.getPosition());
            }
        }
        else {
            this.boundMask &= ~bit;
            this.targets[slot] = null;
            if (this.active) {
                this.applyTarget(slot, 0L);
            }
            if (this.boundMask == 0) {
                this.width = (this.height = 0);
            }
        }
    }
    
    /**
     * Only slot 0 decides the result. Other slots and the depth surface are ignored.
     */
    @Override
    public final boolean isConnected() {
        return this.targets[0] != null;
    }
    
    @Override
    final boolean isReady() {
        // Starts at 1, so slot 0 stays bound on the device. The targets array and colorTarget keep
        // their references for the next makeCurrent.
        for (int i = 1; i < 4; ++i) {
            if (this.targets[i] != null) {
                this.applyTarget(i, 0L);
            }
        }
        if (this.colorTarget != null) {
            this.applyDepth(0L);
        }
        this.active = false;
        return true;
    }
    
    @Override
    public final void release() {
        if (this.colorTarget != null) {
            this.colorTarget.close();
        }
        for (int i = 0; i < this.targets.length; ++i) {
            if (this.targets[i] != null) {
                this.targets[i].close();
            }
        }
    }

    RenderContext(final Device device) {
        super(device);
        this.targets = new Cursor[4];
        this.context = device;
    }
    
    private final boolean applyTarget(final int slot, final long handle) {
        return jagdx.a.f(IDirect3DDevice.SetRenderTarget(this.context.handle, slot, handle));
    }
    
    @Override
    final boolean makeCurrent() {
        for (int i = 0; i < 4; ++i) {
            final Cursor cursor = this.targets[i];
            if (cursor != null) {
                this.applyTarget(i, cursor.getPosition());
            }
        }
        if (this.colorTarget != null) {
            this.applyDepth(this.colorTarget.getPosition());
        }
        // active is set after the device calls, so later handle and sendPacket calls apply at
        // once.
        this.active = true;
        return super.makeCurrent();
    }
    
    static {
        RenderContext.maxSlots = 16;
    }
}
