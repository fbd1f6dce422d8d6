package unnamed;

public class ModelCache3 {
 NodeCache cache = new NodeCache(16);
 ResourceCache3 archive;
 static EntityDefinition2[] pools;
 public final void clear(short check) {
  try {
   synchronized(this.cache) {
    this.cache.clear();
   }
  } catch(RuntimeException runtimeexception) {
   throw ErrorHelper.wrapException(runtimeexception, StringTable.instance.getString(25256) + ')');
  }
 }
 /**
  * A missing file still produces an empty model, and that empty model is cached, so later lookups
  * skip the archive.
  */
 public final ModelData3 getModel(int modelId,int check) {
  try {
   ModelData3 model;
   synchronized(this.cache) {
    model = (ModelData3) this.cache.get((long)modelId) ;
   }
   if(model != null)
    return model;
   // The cache lock is not held while the archive is read, so two threads missing on the same id
   // may both decode it.
   byte[] modelData;
   synchronized(archive) {
    modelData = this.archive.readChildFile(FieldFormat.INSTANCE.typeId,modelId);
   }
   model = new ModelData3();
   if(modelData != null)
    model.decode(new PacketBuffer(modelData),(byte)-59);
   synchronized(this.cache) {
    this.cache.put(model, modelId);
   }
   return model;
  } catch(RuntimeException runtimeexception) {
   throw ErrorHelper.wrapException(runtimeexception, StringTable.instance.getString(24890) + ')');
  }
 }
 public final void reset(int check) {
  try {
   synchronized(this.cache) {
    this.cache.evictUnused();
   }
  } catch(RuntimeException runtimeexception) {
   throw ErrorHelper.wrapException(runtimeexception, StringTable.instance.getString(-10738) + ')');
  }
 }
 public ModelCache3(DisplayMode2 displayMode,CharInfo chara,ResourceCache3 archive) {
  this.archive = archive;
  this.archive.getChildCountOf(FieldFormat.INSTANCE.typeId, -1961959383);
 }
 public final void evict(int modelId,short check) {
  try {
   synchronized(this.cache) {
    this.cache.expire(modelId,-985699563);
   }
  } catch(RuntimeException runtimeexception) {
   throw ErrorHelper.wrapException(runtimeexception, StringTable.instance.getString(-16681) + ')');
  }
 }
 /**
  * Moves a definition to the end of its parent's link array (copying the
  * parent's base links first while they are still shared), or to the end of
  * the group's array when it has no link slot.
  */
 static final void updateLinks(EntityGroup group,ObjectDefinition5 definition,int check) {
  try {
   // A null definition is ignored.
   if(definition == null)
    return;
   // With a link slot the definition moves within its parent's children. Without one it moves within
   // the group's array.
   if(definition.slot != -1) {
    ObjectDefinition5 parent = group.getEntry(definition.layer,(short)26063);
    if(parent != null) {
     // children already differ from childrenAlt, so this array belongs to the parent alone and can be
     // shifted in place.
     if(parent.children != parent.childrenAlt) {
      ObjectDefinition5[] entries = parent.children;
      int i;
      for(i = 0;i < entries.length;i++) {
       if(entries[i] == definition) {
        if(check != -1270501871)
         return;
        break;
       }
      }
      // If the definition is absent the array is left as is. Otherwise later entries shift left by
      // one and it goes last, e.g. [A,D,B,C] becomes [A,B,C,D].
      if(i < entries.length) {
       ArrayCopier.arraycopy(entries,i + 1,entries,i,entries.length - i - 1);
       entries[parent.children.length-1] = definition;
      }
     } else {
      // Copy-on-write leaves childrenAlt untouched. This assumes the definition sits at
      // childrenAlt[slot], e.g. base [A,B,C,D] with slot 1 gives children [A,C,D,B].
      parent.children = new ObjectDefinition5[parent.childrenAlt.length];
      parent.children[parent.children.length - 1] = definition;
      ArrayCopier.arraycopy(parent.childrenAlt,0,parent.children,0,definition.slot);
      ArrayCopier.arraycopy(parent.childrenAlt,definition.slot + 1,parent.children,definition.slot,parent.childrenAlt.length - definition.slot - 1);
     }
    }
   } else {
    ObjectDefinition5[] entries = group.getWritableArray((byte)61);
    int i;
    for(i = 0;i < entries.length;i++) {
     if(definition == entries[i])
      break;
    }
    if(i < entries.length) {
     ArrayCopier.arraycopy(entries,i + 1,entries,i,entries.length - i - 1);
     entries[entries.length-1] = definition;
    }
   }
  } catch(RuntimeException runtimeexception) {
   throw ErrorHelper.wrapException(runtimeexception, StringTable.instance.getString(16124) + ')');
  }
 }
 
 static final void queueSprite(ScriptVm vm,int check) {
  try {
   // Pops four ints, read in push order: packed coordinate, height, speed and acceleration.
   vm.intSp -= 4;
   int packedCoord = vm.intStack[vm.intSp];
   int height = vm.intStack[vm.intSp + 1];
   int speed = vm.intStack[vm.intSp + 2];
   int acceleration = vm.intStack[vm.intSp + 3];
   Movement player = Client2.world.getPosition(681479919);
   // x is in bits 14-27 and y in bits 0-13, both made relative to the player. For example,
   // (3200<<14)|3400 gives x 3200 and y 3400. Height is scaled by 4.
   MapObjectDef.setCameraTarget((packedCoord >> 14 & 16383) - player.x,(packedCoord & 16383) - player.y,height << 2,speed,acceleration,(byte)72);
  } catch(RuntimeException runtimeexception) {
   throw ErrorHelper.wrapException(runtimeexception,StringTable.instance.getString(12405) + ')');
  }
 }
}
