/*
 * Binds a sprite from a ResourceCache3 to a ScriptWidgetOps config through the ChannelListener
 * methods. isReady reports whether the file for config.layer is present, onChannel loads the
 * sprite, and onToggle draws it at a position computed from the config and the fixed client size.
 * onChannel must run before an enabled onToggle, since model is null until then. The static
 * methods are script and audio helpers that work on ScriptVm stacks and shared client state.
 */
package unnamed;

public class WidgetBinder implements ChannelListener {

   SpriteRenderer model = null;
   ScriptWidgetOps config;
   ResourceCache3 source;

   @Override
   public void onToggle(boolean enabled, byte dummy) {
      try {
         if(enabled) {
            // The config's offset for the sprite width within Client2.fixedWidth, plus
            // config.priority. The y coordinate works the same way with texture, height, fixedHeight
            // and index.
            int x = this.config.model.computeSpanRank(this.model.getSize(), Client2.fixedWidth, -2059315000) + this.config.priority;
            int y = this.config.texture.distanceTo(this.model.getHeight(), Client2.fixedHeight, -1363619703) + this.config.index;
            // When enabled is false, nothing is drawn.
            this.model.drawAt(x, y);
         }

      } catch (RuntimeException ex) {
         throw ErrorHelper.wrapException(ex, StringTable.instance.getString(20691) + ')');
      }
   }

   @Override
   public boolean isReady(int dummy) {
      try {
         return this.source.hasChildFile(this.config.layer, -457216440);
      } catch (RuntimeException ex) {
         throw ErrorHelper.wrapException(ex, StringTable.instance.getString(-9966) + ')');
      }
   }

   WidgetBinder(ResourceCache3 source, ScriptWidgetOps config) {
      this.source = source;
      this.config = config;
   }

   @Override
   public void onChannel(int dummy) {
      try {
         this.model = SpotRenderer.loadCachedDef(this.source, this.config.layer, (byte)-10);
      } catch (RuntimeException ex) {
         throw ErrorHelper.wrapException(ex, StringTable.instance.getString(1374) + ')');
      }
   }

   public static int[] buffer = null;

   public static final void updateAudio(int track, int reserved, int volume, int dummy) {
      try {
         // The volume is scaled by the setting value in 256ths; for example, volume 200 with a
         // setting of 128 gives 100. A zero result or a track of -1 then skips everything below.
         volume = volume * IntState.owner2.settings.getValue(-2142096131) >> 8;
         if(volume != 0) {
            if(track != -1) {
               if(!AudioConfig.pending && AudioConfig.activeId != -1 && AudioManager.isEnabled(87442639) && !OpcodeHandler.isFlagSet((byte)9)) {
                  // This restart runs only while pending is false. The assignment below sets pending
                  // to true, so later calls skip the restart.
                  ScriptOps8.cache = MapObjectDef.getDefaultDefinition(34386078);
                  ScriptUtil.clearCache((short)1644);
                  AudioManager.play(true, ScriptUtil2.copyWithDefaults(ScriptOps8.cache, -1213425929), 1899476415);
               }

               // The requested track starts at the scaled volume on each call that gets this far,
               // whether or not the restart above ran.
               ModelStore.startTrack(ScriptOpcodes8.scriptCache, track, 0, volume, false, -1993911100);
               KeyTable.setKey(-1, 255, -1975547626);
               AudioConfig.pending = true;
            }
         }
      } catch (RuntimeException ex) {
         throw ErrorHelper.wrapException(ex, StringTable.instance.getString(11691) + ')');
      }
   }

   static final void flushQueue(ScriptVm vm, int dummy) {
      try {
         // useAlternate selects which of the two scopes supplies the entry and owner that are
         // passed on.
         ModelLookup scope = vm.useAlternate?vm.alternateScope:vm.defaultScope;
         ChatCommand.setBounds(scope.entry, scope.owner, vm, 2141482523);
      } catch (RuntimeException ex) {
         throw ErrorHelper.wrapException(ex, StringTable.instance.getString(18085) + ')');
      }
   }

   static final void pushBothValues(ScriptVm vm, int dummy) {
      try {
         vm.intStack[vm.intSp++] = Client2.valueA;
         // Pushed in this order, valueB ends up on top of the stack and is popped first.
         vm.intStack[vm.intSp++] = Client2.valueB;
      } catch (RuntimeException ex) {
         throw ErrorHelper.wrapException(ex, StringTable.instance.getString(17766) + ')');
      }
   }

   static final void popToggle(ScriptVm vm, int dummy) {
      try {
         // Any non-zero value counts as true. The value is popped even when there is no
         // appearance model.
         boolean enabled = vm.intStack[--vm.intSp] != 0;
         if(Client2.localPlayer.model != null) {
            Client2.localPlayer.model.setUseSecondary(enabled, -635669328);
         }

      } catch (RuntimeException ex) {
         throw ErrorHelper.wrapException(ex, StringTable.instance.getString(10123) + ')');
      }
   }

   static final void pushItemParam(ScriptVm vm, byte dummy) {
      try {
         vm.intStack[vm.intSp++] = ItemDef.runBenchmark(IntState.owner2.lookupTable.getValue(-1033655497), 200, -564822941);
      } catch (RuntimeException ex) {
         throw ErrorHelper.wrapException(ex, StringTable.instance.getString(21238) + ')');
      }
   }
}
