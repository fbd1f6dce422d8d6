/*
 * Hosts a Swing directory picker whose run method finds an owner Frame, blocks in showOpenDialog
 * and records an approved selection. It also holds static helpers that pop operands from and push
 * results onto a ScriptVm's int and object stacks, and a UTF-8 decoder. The dialog thread hands
 * its result over through two fields: run assigns chosenFile before it sets done. Every method
 * except the constructor rethrows any escaping RuntimeException through ErrorHelper.wrapException
 * with a StringTable message.
 */
package unnamed;

import java.awt.Container;
import java.awt.Frame;
import java.io.File;

import javax.swing.JFileChooser;

/**
 * The dialog runs on its own thread, started by the constructor. isDone turns
 * true once the dialog has closed, and getChosenFile then gives the pick.
 */
public class FileChooserDialog
  implements Runnable {
   @Override
   public final void run() {
      try {
         // The active container is only a fallback. The owner Frame comes from
         // ViewLayout.mainFrame when that is set, and otherwise from this container's parent
         // chain.
         Container parent = AbstractStream.getActiveContainer((byte) 11);
         Frame mainFrame = null;
         if (null == ViewLayout.mainFrame) {
            // Climbs getParent until the first Frame, counting the container itself, and leaves
            // mainFrame null if the chain ends without one.
            for (Container container = parent; null != container; container = container.getParent()) {
               if (container instanceof Frame) {
                  mainFrame = (Frame) container;
                  break;
               }
            }
         } else {
            mainFrame = ViewLayout.mainFrame;
         }

         // Without an owner Frame, the exception thrown here is caught below and rethrown wrapped.
         // The dialog then never opens and done is not set.
         if (null == mainFrame) {
            throw new RuntimeException("");
         } else {
            JFileChooser chooser = new JFileChooser("");
            chooser.setDialogTitle(this.title);
            chooser.setFileFilter(new DirectoryFileFilter(this, this));
            // Directory-only mode, together with dropping the accept-all filter, leaves the
            // DirectoryFileFilter as the only filter offered.
            chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
            chooser.setAcceptAllFileFilterUsed(false);
            // showOpenDialog blocks this background thread, not the constructor's caller, until
            // the user approves, cancels or closes the dialog.
            int returnVal = chooser.showOpenDialog(mainFrame);
            if (returnVal == JFileChooser.APPROVE_OPTION) {
               // Cancelling or closing leaves chosenFile null.
               this.chosenFile = chooser.getSelectedFile();
            }
            // Set after either outcome, and only after chosenFile has been written.
            this.done = true;
         }
      } catch (RuntimeException e) {
         throw ErrorHelper.wrapException(e, StringTable.instance.getString(20096) + ')');
      }
   }

   /**
    * Gives null both while the dialog is open and after a dismissal; isDone tells the two apart.
    */
   public final File getChosenFile(short i) {
      try {
         return this.chosenFile;
      } catch (RuntimeException e) {
         throw ErrorHelper.wrapException(e, StringTable.instance.getString(21519) + ')');
      }
   }

   static final void executeBranchOp(ScriptVm vm, byte i) {
      try {
         // useAlternate picks which ModelLookup supplies the entry and owner passed on. The chosen
         // scope must be non-null, or the failure is wrapped like any other.
         ModelLookup state = vm.useAlternate ? vm.alternateScope : vm.defaultScope;
         TimedResource.setPosition(state.entry, state.owner, vm, (byte) 12);
      } catch (RuntimeException e) {
         throw ErrorHelper.wrapException(e, StringTable.instance.getString(19998) + ')');
      }
   }

   final boolean isDirectoriesOnly(int i) {
      try {
         return this.directoriesOnly;
      } catch (RuntimeException e) {
         throw ErrorHelper.wrapException(e, StringTable.instance.getString(20115) + ')');
      }
   }

   static final boolean isSpecialOpcode(int opcode, int i) {
      try {
         // True for exactly five opcodes: 25, 30, 57, 58 and 1007. For example, 25 gives true and
         // 26 gives false.
         return 57 == opcode || 58 == opcode || opcode == 1007
            || opcode == 25 || 30 == opcode;
      } catch (RuntimeException e) {
         throw ErrorHelper.wrapException(e, StringTable.instance.getString(7761) + ')');
      }
   }

   static final void invokeStringScript(ScriptVm vm, int i) {
      try {
         // Expects a String on top of the object stack. Any other type raises ClassCastException
         // after objectSp has already been decremented.
         String name = (String) vm.objectStack[--vm.objectSp];
         ActionType.sendStringAction(name, -878846096);
      } catch (RuntimeException e) {
         throw ErrorHelper.wrapException(e, StringTable.instance.getString(17232) + ')');
      }
   }

   static final void pushStringField(ScriptVm vm, int i) {
      try {
         // An index outside frame.entries fails only after this pop has moved intSp.
         int index = vm.intStack[--vm.intSp];
         vm.objectStack[vm.objectSp++] = vm.frame.entries[index].text;
      } catch (RuntimeException e) {
         throw ErrorHelper.wrapException(e, StringTable.instance.getString(18619) + ')');
      }
   }

   public FileChooserDialog(String title, boolean selected) {
      this.chosenFile = null;
      this.done = false;
      this.title = title;
      this.directoriesOnly = selected;
      // The fields are assigned before start, so the new thread sees title and directoriesOnly.
      new Thread(this).start();
   }

   static final void invokeScript(ScriptVm vm, int i) {
      try {
         // Same scope choice as executeBranchOp, but only the entry is passed on.
         ModelLookup state = vm.useAlternate ? vm.alternateScope : vm.defaultScope;
         ActorUtil.setArrayElement(state.entry, vm, 171697285);
      } catch (RuntimeException e) {
         throw ErrorHelper.wrapException(e, StringTable.instance.getString(13564) + ')');
      }
   }

   public final boolean isDone(int i) {
      try {
         return this.done;
      } catch (RuntimeException e) {
         throw ErrorHelper.wrapException(e, StringTable.instance.getString(21524) + ')');
      }
   }

   static final void popIntToField(ObjectDefinition5 target, EntityGroup group, ScriptVm vm, byte i) {
      try {
         target.intValue = vm.intStack[--vm.intSp];
      } catch (RuntimeException e) {
         throw ErrorHelper.wrapException(e, StringTable.instance.getString(12442) + ')');
      }
   }

   static final void pushLocalString(ScriptVm vm, int i) {
      try {
         String value = null;
         // When sharedOutput is missing or yields null, the empty string is pushed instead, so
         // this never pushes null.
         if (IndexEntry.sharedOutput != null) {
            value = IndexEntry.sharedOutput.getHostName(-161430345);
         }

         if (value == null) {
            value = "";
         }

         vm.objectStack[vm.objectSp++] = value;
      } catch (RuntimeException e) {
         throw ErrorHelper.wrapException(e, StringTable.instance.getString(20077) + ')');
      }
   }

   /**
    * Written by the dialog thread only on approval; null otherwise.
    */
   File chosenFile;
   String title;
   boolean directoriesOnly;
   boolean done;

   // Invalid, overlong and four-byte sequences all decode to U+FFFD.
   public static final String decodeUtf8(byte[] buffer, int offset, int length, int mode) {
      try {
         // Each input byte produces at most one char, so length chars always suffice; out counts
         // the chars actually produced.
         char[] decoded = new char[length];
         int out = 0;
         int pos = offset;
         int limit = offset + length;

         while (pos < limit) {
            int ch;
            // Masking with 255 maps the signed byte to 0–255, so the range tests below pick the
            // sequence kind from the lead byte.
            int lead = buffer[pos++] & 255;
            if (lead < 128) {
               // A NUL byte is replaced as well, so the result never contains U+0000.
               if (lead == 0) {
                  ch = '\ufffd';
               } else {
                  ch = lead;
               }
            } else if (lead < 192) {
               // Bytes 0x80–0xBF cannot start a sequence, and each stray continuation byte yields
               // its own U+FFFD.
               ch = '\ufffd';
            } else if (lead < 224) {
               // C3 A9 gives (3 << 6) | 41 = 233, which is U+00E9. C1 81 gives 65, below 128, and
               // is rejected.
               if (pos < limit && (buffer[pos] & 192) == 128) {
                  ch = (lead & 31) << 6 | buffer[pos++] & 63;
                  if (ch < 128) {
                     ch = '\ufffd';
                  }
               } else {
                  // A lead byte without its continuation consumes only itself; the following bytes
                  // are decoded afresh.
                  ch = '\ufffd';
               }
            } else if (lead < 240) {
               // E2 82 AC gives (2 << 12) | (2 << 6) | 44 = 8364. Values below 2048 are rejected
               // as overlong.
               if (pos + 1 < limit && (buffer[pos] & 192) == 128 && 128 == (buffer[pos + 1] & 192)) {
                  ch = ((lead & 15) << 12) | ((buffer[pos++] & 63) << 6) | (buffer[pos++] & 63);
                  if (ch < 2048) {
                     ch = '\ufffd';
                  }
               } else {
                  ch = '\ufffd';
               }
            } else if (lead < 248) {
               if (pos + 2 < limit && 128 == (buffer[pos] & 192) && 128 == (buffer[pos + 1] & 192) && (buffer[pos + 2] & 192) == 128) {
                  int codePoint = ((lead & 7) << 18) | ((buffer[pos++] & 63) << 12) | ((buffer[pos++] & 63) << 6) | (buffer[pos++] & 63);
                  if (codePoint >= 65536 && codePoint <= 1114111) {
                     ch = '\ufffd';
                  } else {
                     ch = '\ufffd';
                  }
               } else {
                  ch = '\ufffd';
               }
            } else {
               ch = '\ufffd';
            }
            decoded[out++] = (char) ch;
         }

         // out is smaller than length whenever multi-byte sequences were merged into one char.
         return new String(decoded, 0, out);
      } catch (RuntimeException e) {
         throw ErrorHelper.wrapException(e, StringTable.instance.getString(21519) + ')');
      }
   }
}
