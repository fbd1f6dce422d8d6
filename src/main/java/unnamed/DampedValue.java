/*
 * Eases an integer toward a target and folds it into a 14-bit range, next to static helpers for
 * script execution and icon drawing. Each stepToward call settles the new rate first, then moves
 * current by the mean of the old and new rate; setValue jumps and stops. The script helpers either
 * overwrite the top of ScriptVm.intStack or pop operands and push one result. drawWidgetLabel
 * culls an icon and its label against the screen, draws them and queues their bounds on
 * Socket2.pending.
 */
package unnamed;

import java.util.Arrays;

/**
 * Moves current toward a target. The rate changes by decel per step up to limit, and braking
 * starts once the rounded stopping distance reaches the target, so current can still pass it and
 * come back: decel 1 from 0 toward -60 turns at -72, decel 2 from 0 toward 3 at 4.
 */
public class DampedValue {
   /**
    * Signed per-step velocity; stepToward's early-return and snap paths apply only while it is
    * zero.
    */
   int rate;
   public int current;
   static int counter;
   public static ServerAddress cacheTarget;


   /**
    * Returns true when the step chose to accelerate, even if the overshoot check then keeps the
    * old rate, and false when braking, snapping or resting. A zero decel throws
    * ArithmeticException once rate is nonzero. From 0 toward 10 with decel 2 and no limit, current
    * runs 1, 4, 8, 11, 12, then snaps to 10.
    */
   public final boolean stepToward(int target, int decel, int limit, byte padding) {
      try {
         int prevRate = this.rate;
         if(target == this.current && this.rate == 0) {
            return false;
         } else {
            boolean moved;
            if(this.rate == 0) {
               // From rest, a target within one decel step is taken at once, e.g. current 5, decel
               // 3, target 7.
               if(target > this.current && target <= this.current + decel || target < this.current && target >= this.current - decel) {
                  this.current = target;
                  return false;
               }

               moved = true;
            } else if(this.rate > 0 && target > this.current) {
               // Stop distance is rate²/(2·decel), rounded down: rate 4 and decel 2 give 4, so
               // from current 4 the stop lands at 8, short of 10, and acceleration continues.
               int stopPosition = this.rate * this.rate / (decel * 2);
               stopPosition += this.current;
               // The second test fails when rate*rate or the sum has overflowed to a negative
               // value, which forces braking.
               if(stopPosition < target && stopPosition >= this.current) {
                  moved = true;
               } else {
                  moved = false;
               }
            } else if(this.rate < 0 && target < this.current) {
               int stopPosition = this.rate * this.rate / (2 * decel);
               stopPosition = this.current - stopPosition;
               if(stopPosition > target && stopPosition <= this.current) {
                  moved = true;
               } else {
                  moved = false;
               }
            } else {
               // Rate points away from the target, so the step brakes; the direction can change
               // only after rate has come down to zero.
               moved = false;
            }

            if(moved) {
               if(target > this.current) {
                  this.rate += decel;
                  // limit 0 means no cap; otherwise limit 5 turns rate 6 into 5.
                  if(limit != 0 && this.rate > limit) {
                     this.rate = limit;
                  }
               } else {
                  this.rate -= decel;
                  if(limit != 0 && this.rate < -limit) {
                     this.rate = -limit;
                  }
               }

               // undo the acceleration if it would overshoot the target
               if(prevRate != this.rate) {
                  // In the trace toward 10, rate 4 would become 6 at current 4; 36/4 = 9 puts the
                  // stop at 13, past 10, so rate stays 4.
                  int stopDistance = this.rate * this.rate / (decel * 2);
                  if(target > this.current) {
                     if(stopDistance + this.current > target) {
                        this.rate = prevRate;
                     }
                  } else if(target < this.current && this.current - stopDistance < target) {
                     this.rate = prevRate;
                  }
               }
            } else if(this.rate > 0) {
               this.rate -= decel;
               if(this.rate < 0) {
                  this.rate = 0;
               }
            } else {
               this.rate += decel;
               if(this.rate > 0) {
                  this.rate = 0;
               }
            }

            // Addition binds before the shift, so this is the mean of the two rates rounded down:
            // rates −1 and 0 move by −1, rates 1 and 0 by 0.
            this.current += this.rate + prevRate >> 1;
            return moved;
         }
      } catch (RuntimeException ex) {
         throw ErrorHelper.wrapException(ex, StringTable.instance.getString(-12910) + ')');
      }
   }

   /**
    * Clearing rate makes the next stepToward start from rest.
    */
   public final void setValue(int value, int padding) {
      try {
         this.current = value;
         this.rate = 0;
      } catch (RuntimeException ex) {
         throw ErrorHelper.wrapException(ex, StringTable.instance.getString(24684) + ')');
      }
   }

   /**
    * Masks without storing: −1 reads as 16383 and 16385 as 1.
    */
   public final int getCurrent(byte padding) {
      try {
         return this.current & 16383;
      } catch (RuntimeException ex) {
         throw ErrorHelper.wrapException(ex, StringTable.instance.getString(21026) + ')');
      }
   }

   public final void wrapCurrent(byte padding) {
      try {
         this.current &= 16383;
      } catch (RuntimeException ex) {
         throw ErrorHelper.wrapException(ex, StringTable.instance.getString(-12898) + ')');
      }
   }

   static final void setNpTarget(SlotType target, byte padding) {
      try {
         ArrayUtil.cache = target;
      } catch (RuntimeException ex) {
         throw ErrorHelper.wrapException(ex, StringTable.instance.getString(-11419) + ')');
      }
   }

   static final void pushEnabledFlag(ScriptVm vm, int dummy) {
      try {
         // Replaces the top entry in place with 1 when that log entry is hidden, else 0; intSp
         // does not move.
         vm.intStack[vm.intSp - 1] = BufferedStreamReader.sharedLog.getEntry(vm.intStack[vm.intSp - 1], 245040087).hidden?1:0;
      } catch (RuntimeException ex) {
         throw ErrorHelper.wrapException(ex, StringTable.instance.getString(10222) + ')');
      }
   }

   static final void openInterface(ScriptVm vm, int dummy) {
      try {
         // lookupComponent gets the whole popped id, while its upper 16 bits pick the sharedSlots
         // entry, e.g. 0x00050003 gives slot 5.
         int comp = vm.intStack[--vm.intSp];
         EngineUtil.updateSceneNode(ScriptOps6.lookupComponent(comp, (byte)4), ModelCache6.sharedSlots[comp >> 16], false, 0, vm, 1906637065);
      } catch (RuntimeException ex) {
         throw ErrorHelper.wrapException(ex, StringTable.instance.getString(16027) + ')');
      }
   }

   static final void pushSettingFlag(ScriptVm vm, byte dummy) {
      try {
         if(ClientHelpers.overlayBuffer.matches(86, 2033280350)) {
            vm.intStack[vm.intSp++] = 1;
         } else {
            vm.intStack[vm.intSp++] = 0;
         }

      } catch (RuntimeException ex) {
         throw ErrorHelper.wrapException(ex, StringTable.instance.getString(8566) + ')');
      }
   }

   public static final void fillArray(Npc p, int value, int offset, int dummy) {
      try {
         // The array takes its length from buildToggleStates' result and holds value in every entry.
         int[] waypoints = new int[StateHelper.buildToggleStates((byte)-113).length];
         Arrays.fill(waypoints, 0, waypoints.length, value);
         GameStateController.setTargetPath(p, waypoints, offset, false, (byte)-13);
      } catch (RuntimeException ex) {
         throw ErrorHelper.wrapException(ex, StringTable.instance.getString(17024) + ')');
      }
   }

   /**
    * Returns true, drawing nothing, when the joined bounds of the projected extent, sprite and
    * label lie wholly off screen; otherwise it draws, queues a BoundingBox and returns false. With
    * none of the three present, the bounds keep their MAX/MIN start values and the test culls it.
    */
   static final boolean drawWidgetLabel(RasterContext raster, ConfigSlot slot, ObjectDefinition4 def, int offsetX, int offsetY, int dummy) {
      try {
         int minOverallX = Integer.MAX_VALUE;
         int maxOverallX = Integer.MIN_VALUE;
         int minOverallY = Integer.MAX_VALUE;
         int maxOverallY = Integer.MIN_VALUE;
         if(def.boundsPairs != null) {
            // Maps world to screen linearly, e.g. world 0–1000 onto screen 0–500 sends 200 to 100;
            // an empty world span divides by zero.
            minOverallX = GameState.screenMinX + (slot.valueB + def.minPX - GameState.worldMinX) * (GameState.screenMaxX - GameState.screenMinX) / (GameState.worldMaxX - GameState.worldMinX);
            maxOverallX = GameState.screenMinX + (def.maxPX + slot.valueB - GameState.worldMinX) * (GameState.screenMaxX - GameState.screenMinX) / (GameState.worldMaxX - GameState.worldMinX);
            // Y is flipped from screenMaxY, so the lower world Y, minPY, yields the larger screen
            // Y.
            maxOverallY = GameState.screenMaxY - (def.minPY + slot.limit - GameState.worldMinY) * (GameState.screenMaxY - GameState.screenMinY) / (GameState.worldMaxY - GameState.worldMinY);
            minOverallY = GameState.screenMaxY - (def.maxPY + slot.limit - GameState.worldMinY) * (GameState.screenMaxY - GameState.screenMinY) / (GameState.worldMaxY - GameState.worldMinY);
         }

         SpriteRenderer sprite = null;
         int spriteMinX = 0;
         int spriteMaxX = 0;
         int spriteMinY = 0;
         int spriteMaxY = 0;
         if(-1 != def.animId) {
            if(slot.enabled && -1 != def.mainModel) {
               sprite = def.resolveModel(raster, true, -1522042693);
            } else {
               sprite = def.resolveModel(raster, false, 857159502);
            }

            if(sprite != null) {
               // Half sizes round up: a 15-pixel sprite spans count−8 to count+8, while drawAt
               // below puts its corner at count−7.
               spriteMinX = slot.count - (sprite.getSize() + 1 >> 1);
               if(spriteMinX < minOverallX) {
                  minOverallX = spriteMinX;
               }

               spriteMaxX = slot.count + (sprite.getSize() + 1 >> 1);
               if(spriteMaxX > maxOverallX) {
                  maxOverallX = spriteMaxX;
               }

               spriteMinY = slot.valueA - (sprite.getHeight() + 1 >> 1);
               if(spriteMinY < minOverallY) {
                  minOverallY = spriteMinY;
               }

               spriteMaxY = slot.valueA + (sprite.getHeight() + 1 >> 1);
               if(spriteMaxY > maxOverallY) {
                  maxOverallY = spriteMaxY;
               }
            }
         }

         GlyphFont font = null;
         int lineCount = 0;
         int labelX = 0;
         int labelTop = 0;
         int maxLabelWidth = 0;
         int labelMinX = 0;
         int labelMaxX = 0;
         int labelMinY = 0;
         int labelMaxY = 0;
         if(def.modelName != null) {
            font = Utf8Decoder.loadFont(def.offset, (byte)-97);
            if(font != null) {
               lineCount = RenderState.sceneTimer.splitIntoLines(def.modelName, null, GameState.labels, null, (byte)20);
               labelX = def.modelScale * (GameState.screenMaxX - GameState.screenMinX) / (GameState.worldMaxX - GameState.worldMinX) + slot.count;
               int labelBaseY = slot.valueA - def.modelScaleB * (GameState.screenMaxY - GameState.screenMinY) / (GameState.worldMaxY - GameState.worldMinY);
               // Without a sprite the lines are centred on labelBaseY; with one they stack above
               // the sprite's upper half, lineSpan each.
               if(sprite == null) {
                  labelTop = labelBaseY - font.getAscent() * lineCount / 2;
               } else {
                  labelTop = labelBaseY - ((sprite.getHeight() >> 1) + font.getLineSpan() * lineCount);
               }

               for(int line = 0; line < lineCount; ++line) {
                  String lineText = GameState.labels[line];
                  if(line < lineCount - 1) {
                     // Each line but the last loses its final four characters before measuring; a
                     // shorter line throws StringIndexOutOfBoundsException, which is wrapped
                     // below.
                     lineText = lineText.substring(0, lineText.length() - 4);
                  }

                  int labelWidth = font.measureWidth(lineText);
                  if(labelWidth > maxLabelWidth) {
                     maxLabelWidth = labelWidth;
                  }
               }

               // offsetX and offsetY enter only this label box; the sprite box and the position
               // given to drawLabelText leave them out.
               labelMinX = labelX - maxLabelWidth / 2 + offsetX;
               if(labelMinX < minOverallX) {
                  minOverallX = labelMinX;
               }

               labelMaxX = labelX + maxLabelWidth / 2 + offsetX;
               if(labelMaxX > maxOverallX) {
                  maxOverallX = labelMaxX;
               }

               labelMinY = labelTop + offsetY;
               if(labelMinY < minOverallY) {
                  minOverallY = labelMinY;
               }

               labelMaxY = labelTop + lineCount * font.getLineSpan() + offsetY;
               if(labelMaxY > maxOverallY) {
                  maxOverallY = labelMaxY;
               }
            }
         }

         if(maxOverallX < GameState.screenMinX || minOverallX > GameState.screenMaxX || maxOverallY < GameState.screenMinY || minOverallY > GameState.screenMaxY) {
            return true;
         } else {
            GameState.renderLabel(raster, slot, def);
            if(sprite != null) {
               int alpha;
               if(ModelRenderer.frameSelection > 0 && (GameState.hoverSlot != -1 && GameState.hoverSlot == slot.defaultValue || GameState.lastSize != -1 && GameState.lastSize == def.categoryId)) {
                  // Alpha rises, then falls with the counter: 30 gives 60, 50 gives 100, 80 gives
                  // 40, 100 gives 0.
                  if(ActionRouter.highlightFadeCounter > 50) {
                     alpha = 200 - ActionRouter.highlightFadeCounter * 2;
                  } else {
                     alpha = ActionRouter.highlightFadeCounter * 2;
                  }

                  // Alpha fills the top byte; five circles with radius clipX/2 plus 7, 5, 3, 1 and
                  // 0 stack at the sprite centre.
                  int color = alpha << 24 | 16776960;
                  raster.fillCircle(slot.count, slot.valueA, sprite.getClipX() / 2 + 7, color, -675033662);
                  raster.fillCircle(slot.count, slot.valueA, sprite.getClipX() / 2 + 5, color, -675033662);
                  raster.fillCircle(slot.count, slot.valueA, sprite.getClipX() / 2 + 3, color, -675033662);
                  raster.fillCircle(slot.count, slot.valueA, sprite.getClipX() / 2 + 1, color, -675033662);
                  raster.fillCircle(slot.count, slot.valueA, sprite.getClipX() / 2, color, -675033662);
               }

               sprite.drawAt(slot.count - (sprite.getSize() >> 1), slot.valueA - (sprite.getHeight() >> 1));
            }

            if(def.modelName != null && font != null) {
               ActionDispatch.drawLabelText(raster, slot, def, lineCount, labelX, labelTop, maxLabelWidth, font, -1957009990);
            }

            if(-1 != def.animId || def.modelName != null) {
               // Parts not drawn leave their extents at 0 here, not at the MAX/MIN start values
               // used for culling.
               BoundingBox bounds = new BoundingBox(slot);
               bounds.initMinX = spriteMinX;
               bounds.initMaxX = spriteMaxX;
               bounds.initMinY = spriteMinY;
               bounds.initMaxY = spriteMaxY;
               bounds.minX = labelMinX;
               bounds.maxX = labelMaxX;
               bounds.minY = labelMinY;
               bounds.maxY = labelMaxY;
               Socket2.pending.addLast(bounds);
            }

            return false;
         }
      } catch (RuntimeException ex) {
         throw ErrorHelper.wrapException(ex, StringTable.instance.getString(-15412) + ')');
      }
   }

   static final void pushSecondFlag(ScriptVm vm, int dummy) {
      try {
         // Replaces the top entry in place with that log entry's limit; intSp does not move.
         vm.intStack[vm.intSp - 1] = BufferedStreamReader.sharedLog.getEntry(vm.intStack[vm.intSp - 1], 245040087).limit;
      } catch (RuntimeException ex) {
         throw ErrorHelper.wrapException(ex, StringTable.instance.getString(16922) + ')');
      }
   }
}
