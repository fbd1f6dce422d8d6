/*
 * Resolves palette slots through two parallel index arrays taken from an item definition, the
 * primary one preferred. The bound device supplies the current slot for the two getters.
 */
package unnamed;

public final class TexturePalette extends TypedDefinition {
   DeviceBinding binding;
   int[] primaryIndices = null;
   int[] secondaryIndices = null;

   final int getSecondaryIndex() {
      return this.secondaryIndices[this.binding.getCurrentIndex(1457769061)];
   }

   final int getPrimaryIndex() {
      return this.primaryIndices[this.binding.getCurrentIndex(1410617434)];
   }

   @Override
   public final boolean isSpecial(int index) {
      return true;
   }

   @Override
   public final int resolveIndex(int index) {
      int primary = this.primaryIndices[index];
      int secondary = this.secondaryIndices[index];
      // secondary indices are marked with bit 16
      return primary != -1?primary:(secondary != -1?secondary | 0x10000:-1);
   }

   TexturePalette(DeviceBinding binding, ItemDefinition definition) {
      super(definition);
      this.binding = binding;
      this.primaryIndices = definition.keys;
      this.secondaryIndices = definition.values;
   }
}
