/*
 * Groups static script-VM handlers, per-tick helpers and shared static fields. The VM handlers pop
 * arguments from intStack by decrementing intSp before reading, then hand them to other
 * subsystems: a variable update, an interface open or a component lookup. updateTrackedEntities
 * walks Client2.spawnedObjects each tick. It drops expired entries, and for started ones it
 * follows the target's position before handing them to the world renderer. The constructor throws,
 * so the class is never instantiated.
 */
package unnamed;

public class ScriptRuntime2 {
   static int pendingCount;
   static Sprite[] slots;
   static int frameCount;
   static ScriptExecutor2 activeSlot;
   static int stackDepth;
   static int lastOpcode;
   static int selectedIndex;
   static int mouseX;
   static TextMetrics textMetrics;
   static Orientation lastTarget;

   ScriptRuntime2() {
      throw new Error();
   }

   public static final void releaseIfMatched(int index, int[] values, int x) {
      try {
         // An index of -1 is skipped. Otherwise the slot's scripts start only when ensureLoaded
         // reports true.
         if(index != -1 && ArrayUtil.ensureLoaded(index, values, -2060750983)) {
            EntityGroup slot = ModelCache6.sharedSlots[index];
            WorldUpdater.startScripts(slot.baseArray, -1178956884);
         }

      } catch (RuntimeException e) {
         throw ErrorHelper.wrapException(e, StringTable.instance.getString(6674) + ')');
      }
   }

   static final void popBooleanToVar(ScriptVm vm, int x) {
      try {
         --vm.intSp;
         // Any non-zero popped value is stored as 1 and zero as 0. saveOptions runs after the
         // write, so it sees the new value.
         IntState.owner2.process(IntState.owner2.flag, vm.intStack[vm.intSp] != 0?1:0, -261887884);
         ScriptRuntime.saveOptions(656179282);
      } catch (RuntimeException e) {
         throw ErrorHelper.wrapException(e, StringTable.instance.getString(19577) + ')');
      }
   }

   static final void invokeFromStack(ScriptVm vm, int x) {
      try {
         --vm.intSp;
         int componentId = vm.intStack[vm.intSp];
         ObjectDefinition5 component = ScriptOps6.lookupComponent(componentId, (byte)-45);
         // The high bits of the component id select the group slot. Example: id 0x00050003 selects
         // sharedSlots[5].
         EntityGroup slot = ModelCache6.sharedSlots[componentId >> 16];
         TimeFormat.popLocation(component, slot, vm, -1849275031);
      } catch (RuntimeException e) {
         throw ErrorHelper.wrapException(e, StringTable.instance.getString(10738) + ')');
      }
   }

   public static final void clearSelection(int x) {
      try {
         RasterProvider.setKey(-1, 255, 328240529);
      } catch (RuntimeException e) {
         throw ErrorHelper.wrapException(e, StringTable.instance.getString(6465) + ')');
      }
   }

   static final void setModeFromStack(ScriptVm vm, int x) {
      try {
         --vm.intSp;
         int mode = vm.intStack[vm.intSp];
         // Values outside 0..5 fall back to mode 2; both 7 and -1 open mode 2.
         if(mode < 0 || mode > 5) {
            mode = 2;
         }

         ModelCache2.openInterface(mode, false, 622850291);
      } catch (RuntimeException e) {
         throw ErrorHelper.wrapException(e, StringTable.instance.getString(20949) + ')');
      }
   }

   static final void updateTrackedEntities(byte unused) {
      try {
         for (ModelLoader2 node = (ModelLoader2) Client2.spawnedObjects.peekFirst(1766612795); node != null; node = (ModelLoader2) Client2.spawnedObjects.next(49146)) {
            SpawnedObject spawned = node.source;
            // Entries past expiry are unlinked and released. Entries whose startTick has not come
            // yet are left for a later tick.
            if (Client2.currentTick > spawned.expiry) {
               node.unlink(-1460969981);
               spawned.release(686828159);
            } else if (Client2.currentTick >= spawned.startTick) {
               spawned.advance(-36689971);
               Actor actor;
               Vector32 position;
               // A positive targetId names entry targetId-1, read from AnimationSet2.actors in
               // mode 0 and from entityTable otherwise. A negative id names player -targetId, and
               // zero follows nothing.
               if (spawned.targetId > 0) {
                  if (Client2.mode == 0) {
                     actor = AnimationSet2.actors[spawned.targetId - 1].getModel(1231902873);
                     if (actor != null) {
                        position = actor.getTransform().transform;
                        // The target is followed only while inside the scene, whose extent is its
                        // width or height times 512. Example: a width of 104 accepts x from 0 to
                        // 53247.
                        if ((int) position.x >= 0 && (int) position.x < Client2.world.getSceneWidth(-1942094391) * 512 && (int) position.z >= 0 && (int) position.z < Client2.world.getSceneHeight(-1804151587) * 512) {
                           // The height is getTileFlags minus heightOffset. This branch uses the
                           // actor's level, while the other two use spawned.level.
                           spawned.updateTarget((int) position.x, (int) position.z, ScriptOpcodes2.getTileFlags((int) position.x, (int) position.z, actor.level, -1503815167) - spawned.heightOffset, Client2.currentTick, 1121215352);
                        }
                     }
                  } else {
                     ConstantValue entry = (ConstantValue) Client2.entityTable.find((long) (spawned.targetId - 1));
                     if (entry != null) {
                        position = ((ActorRef) entry.value).getTransform().transform;
                        if ((int) position.x >= 0 && (int) position.x < Client2.world.getSceneWidth(-1876273086) * 512 && (int) position.z >= 0 && (int) position.z < Client2.world.getSceneHeight(-203309822) * 512) {
                           spawned.updateTarget((int) position.x, (int) position.z, ScriptOpcodes2.getTileFlags((int) position.x, (int) position.z, spawned.level, -1366613250) - spawned.heightOffset, Client2.currentTick, 2031199219);
                        }
                     }
                  }
               }

               if (spawned.targetId < 0) {
                  int targetIndex = -spawned.targetId;
                  Npc npc;
                  // The local player comes from Client2.localPlayer rather than from the players
                  // array.
                  if (targetIndex == Client2.localPlayerIndex) {
                     npc = Client2.localPlayer;
                  } else {
                     npc = Client2.players[targetIndex];
                  }

                  if (npc != null) {
                     position = npc.getTransform().transform;
                     if ((int) position.x >= 0 && (int) position.x < Client2.world.getSceneWidth(-1981087344) * 512 && (int) position.z >= 0 && (int) position.z < Client2.world.getSceneHeight(-1284142631) * 512) {
                        spawned.updateTarget((int) position.x, (int) position.z, ScriptOpcodes2.getTileFlags((int) position.x, (int) position.z, spawned.level, -1135065402) - spawned.heightOffset, Client2.currentTick, 1831333850);
                     }
                  }
               }

               // Every started, unexpired entry is given the view angle and added to the renderer
               // each tick, whether or not its target was updated.
               spawned.setView(Client2.viewAngle, (byte) 63);
               Client2.world.getRenderer(-1611682495).addSpawned(spawned, true, (byte) 0);
            }
         }

      } catch (RuntimeException e) {
         throw ErrorHelper.wrapException(e, StringTable.instance.getString(-14252) + ')');
      }
   }
}
