/*
 * Picks the VM's alternate or default lookup scope by its useAlternate flag and passes that
 * scope's entry and owner, with the VM, to ChatTypes.processStack.
 */
package unnamed;

public class ModelLoader2 extends CacheBase {
  
   SpawnedObject source;

   public ModelLoader2(SpawnedObject source) {
    this.source = source;
  }

   static final void processQueue(ScriptVm vm, byte unused) {
    try {
      ModelLookup lookup = vm.useAlternate?vm.alternateScope:vm.defaultScope;
      ChatTypes.processStack(lookup.entry, lookup.owner, vm, -1468199503);
    } catch (RuntimeException e) {
      throw ErrorHelper.wrapException(e, StringTable.instance.getString(10227) + ')');
    }
  }

}
