/*
 * Owns a native object handle for a Device. The constructor registers it with the manager, and
 * execute releases the handle through IUnknown.Release, zeroes it and unregisters. A zero handle
 * means nothing is held, so a repeated execute releases nothing twice.
 */
package unnamed;

import jagdx.IUnknown;

public abstract class ManagedNativeResource implements Callback {

    Flags resourceType;
    ScriptOpcode owner;
    boolean owned;
    long nativeHandle = 0L;
    Device manager;

    public void bind(Holder holder) {}

    long getNativeHandle() {
        return this.nativeHandle;
    }

    ManagedNativeResource(Device manager, ScriptOpcode owner, Flags resourceType, boolean owned, int unused) {
        this.manager = manager;
        this.owner = owner;
        this.resourceType = resourceType;
        this.owned = owned;
        this.manager.register(this);
    }

    @Override
    public void execute() {
        if (this.nativeHandle != 0L) {
            IUnknown.Release(this.nativeHandle);
            this.nativeHandle = 0L;
        }
        this.manager.unregister((Callback) this);
    }
}
