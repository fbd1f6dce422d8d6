/*
 * Script ops for percentage arithmetic and shared-slot reads, a per-frame pass that drops actors
 * not refreshed this frame, and an AWT loading screen. drawProgressBar draws into a cached
 * offscreen image and copies it to the shared canvas. If that fails it draws directly, and if
 * anything else throws it only requests a repaint.
 */
package unnamed;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;

public final class ProgressRenderer {
   public static boolean paintPending;

   static final void addPercentOp(ScriptVm vm, int dummy) {
      try {
         // Pops base and percent and pushes base plus percent% of base. Longs keep base * percent
         // from overflowing before the division. Example: 200 and 15 give 230, and 7 and 50 give
         // 10 because the division truncates.
         vm.intSp -= 2;
         long base = (long)vm.intStack[vm.intSp];
         long percent = (long)vm.intStack[vm.intSp + 1];
         vm.intStack[vm.intSp++] = (int)(base + base * percent / 100L);
      } catch (RuntimeException e) {
         throw ErrorHelper.wrapException(e, StringTable.instance.getString(18450) + ')');
      }
   }

   static final void loadArrayElementOp(ScriptVm vm, int dummy) {
      try {
         vm.intSp -= 2;
         int slot = vm.intStack[vm.intSp];
         int entry = vm.intStack[vm.intSp + 1];
         // An empty shared slot pushes 0; otherwise entry indexes that slot's baseArray directly.
         if(ModelCache6.sharedSlots[slot] == null) {
            vm.intStack[vm.intSp++] = 0;
         } else {
            vm.intStack[vm.intSp++] = ModelCache6.sharedSlots[slot].baseArray[entry].frameValue;
         }

      } catch (RuntimeException e) {
         throw ErrorHelper.wrapException(e, StringTable.instance.getString(16717) + ')');
      }
   }

   static final void updateFrame(boolean flag, int dummy) {
      try {
         Client2.removedCount = 0;
         Client2.updateCount = 0;
         // Actors' lastUpdateCycle is compared against this new frameCounter in the removal loop
         // below.
         ++Client2.frameCounter;
         ScriptHelpers2.decodeStates(1694864911);
         RegionLoader.decodeLocations(flag, -775686729);
         PlayerSyncReader.readPlayerUpdates((short)-6102);
         int removed = 0;

         // Actors not touched by this frame's updates lose any area sound, are reset and released.
         for(int index = 0; index < Client2.removedCount; ++index) {
            int id = Client2.removedIds[index];
            ConstantValue entry = (ConstantValue)Client2.entityTable.find((long)id);
            ActorRef actor = (ActorRef)entry.value;
            // entries not refreshed this frame are dropped
            if(actor.lastUpdateCycle != Client2.frameCounter) {
               if(ScriptState.debugFlag && Dispatcher.accepts(id, 351851633)) {
                  ScriptOpcodes9.resetClientState(2025307040);
               }

               if(actor.definition.hasAmbientSound((byte)32)) {
                  CollisionMap.unlinkEntry(actor, (byte)35);
               }

               // Clearing the definition and unlinking the table entry drops the actor from
               // entityTable.
               actor.setDefinition((ScriptDef)null, 1734282756);
               entry.unlink(-1460969981);
               removed = 1;
            }
         }

         // Only when something was removed, activeList is rebuilt in table iteration order and
         // slots from the new count up to the old one are nulled. Example: 10 active before and 7
         // after clears indices 7 to 9.
         if(removed != 0) {
            int previousCount = Client2.activeCount;
            Client2.activeCount = Client2.entityTable.size(1946710966);
            int slot = 0;

            for(ConstantValue entry : (Iterable<ConstantValue>)Client2.entityTable) {
               Client2.activeList[slot++] = entry;
            }

            for(int index = Client2.activeCount; index < previousCount; ++index) {
               Client2.activeList[index] = null;
            }
         }

         int viewX = Client2.camera.viewport.viewX;
         int viewY = Client2.camera.viewY;

         for(int index = 0; index < Client2.activeNpcCount; ++index) {
            Client2.entityTable.find((long)Client2.activeNpcIndices[index]);
         }

         int activeCount = Client2.activeCount;
         int staleCount = Client2.activeNpcCount;

         for(int index = 0; index < Client2.activeCount; ++index) {
            int lastFrame = ((ActorRef)Client2.activeList[index].value).lastUpdateCycle;
            int frame = Client2.frameCounter;
         }

      } catch (RuntimeException e) {
         throw ErrorHelper.wrapException(e, StringTable.instance.getString(-11614) + ')');
      }
   }

   public static final void drawProgressBar(int percent, String text, Color barColor, Color borderColor, Color textColor, byte dummy) {
      try {
         try {
            Graphics graphics = RenderSurfaceBase.sharedCanvas.getGraphics();
            if(ColorTables.font == null) {
               // The font is created once and cached; style 1 is Font.BOLD, at size 13.
               ColorTables.font = new Font(StringTable.instance.getString(20427), 1, 13);
            }

            // Null colours fall back to dark red for the bar and border, and white for the text.
            if(barColor == null) {
               barColor = new Color(140, 17, 17);
            }

            if(borderColor == null) {
               borderColor = new Color(140, 17, 17);
            }

            if(textColor == null) {
               textColor = new Color(255, 255, 255);
            }

            try {
               int x;
               int x0;
               int y0;
               Graphics offscreenGraphics;
               if(NetworkGlobals.offscreen == null) {
                  // The offscreen image is created once at the canvas size and reused on later
                  // calls.
                  NetworkGlobals.offscreen = RenderSurfaceBase.sharedCanvas.createImage(MiscUtil.canvasWidth, ParameterNode.canvasHeight);
               }

               offscreenGraphics = NetworkGlobals.offscreen.getGraphics();
               offscreenGraphics.setColor(Color.black);
               offscreenGraphics.fillRect(0, 0, MiscUtil.canvasWidth, ParameterNode.canvasHeight);
               // The border box is 304 by 34 pixels, centred because x0 is half the width minus
               // 152.
               x0 = MiscUtil.canvasWidth / 2 - 152;
               y0 = ParameterNode.canvasHeight / 2 - 18;
               offscreenGraphics.setColor(borderColor);
               offscreenGraphics.drawRect(x0, y0, 303, 33);
               offscreenGraphics.setColor(barColor);
               // Bar width is percent * 3, so 0 to 100 percent fills 0 to 300 pixels, and the rest
               // of the inner area is painted black. Example: percent 40 fills 120 pixels from x0
               // + 2 and blacks out 180 pixels from x0 + 122.
               offscreenGraphics.fillRect(x0 + 2, y0 + 2, percent * 3, 30);
               offscreenGraphics.setColor(Color.black);
               offscreenGraphics.drawRect(x0 + 1, y0 + 1, 301, 31);
               offscreenGraphics.fillRect(x0 + 2 + percent * 3, y0 + 2, 300 - percent * 3, 30);
               offscreenGraphics.setFont(ColorTables.font);
               offscreenGraphics.setColor(textColor);
               // Text is centred assuming 6 pixels per character; a 7-character string gives x =
               // (304 - 42) / 2 = 131.
               x = (304 - text.length() * 6) / 2;
               offscreenGraphics.drawString(text, x0 + x, 22 + y0);
               if(GameApplet.subtitle != null) {
                  offscreenGraphics.setFont(ColorTables.font);
                  offscreenGraphics.setColor(textColor);
                  // The subtitle sits 26 pixels above the canvas centre and is centred with the
                  // same 6-pixel estimate.
                  offscreenGraphics.drawString(GameApplet.subtitle, MiscUtil.canvasWidth / 2 - GameApplet.subtitle.length() * 6 / 2, ParameterNode.canvasHeight / 2 - 26);
               }

               graphics.drawImage(NetworkGlobals.offscreen, 0, 0, null);
            } catch (Exception e) {
               // draw directly when the offscreen image is unavailable
               graphics.setColor(Color.black);
               graphics.fillRect(0, 0, MiscUtil.canvasWidth, ParameterNode.canvasHeight);
               int left = MiscUtil.canvasWidth / 2 - 152;
               int top = ParameterNode.canvasHeight / 2 - 18;
               graphics.setColor(borderColor);
               graphics.drawRect(left, top, 303, 33);
               graphics.setColor(barColor);
               graphics.fillRect(2 + left, top + 2, percent * 3, 30);
               graphics.setColor(Color.black);
               graphics.drawRect(left + 1, top + 1, 301, 31);
               graphics.fillRect(2 + left + percent * 3, top + 2, 300 - percent * 3, 30);
               graphics.setFont(ColorTables.font);
               graphics.setColor(textColor);
               if(GameApplet.subtitle != null) {
                  graphics.setFont(ColorTables.font);
                  graphics.setColor(textColor);
                  graphics.drawString(GameApplet.subtitle, MiscUtil.canvasWidth / 2 - GameApplet.subtitle.length() * 6 / 2, ParameterNode.canvasHeight / 2 - 26);
               }

               graphics.drawString(text, left + (304 - text.length() * 6) / 2, top + 22);
            }
         } catch (Exception e) {
            // A failure outside the inner try, such as getting the canvas graphics or inside the
            // direct-drawing path, ends in a repaint request instead of a drawn frame.
            RenderSurfaceBase.sharedCanvas.repaint();
         }

      } catch (RuntimeException e) {
         throw ErrorHelper.wrapException(e, StringTable.instance.getString(20437) + ')');
      }
   }

   ProgressRenderer() {
      throw new Error();
   }
}
