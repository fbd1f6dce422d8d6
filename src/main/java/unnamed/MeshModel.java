/*
 * Builds a GPU triangle mesh from a Model2 and draws it. Integer source vertices map through
 * vertexSpan and vertexRefs to render vertices that carry normal, shade count and UV, and faces
 * sorted by priority and texture are drawn as one run per texture. Buffers are uploaded lazily:
 * any method that moves vertices or changes colors nulls the matching holder's region so the next
 * draw rebuilds it, and clears boundsValid. refreshState then frees CPU arrays whose GPU copies
 * exist. Animation calls share the static pivot centerX/Y/Z, so a mode 0 call sets it before the
 * rotate or scale calls that read it.
 */
package unnamed;

import jaclib.memory.Stream;

import prinevio.OpenGL;

public class MeshModel extends Renderer2 {
   static int flagEight = 8;
   static int centerZ;
   /**
    * Placements taken from model.textures; setSource writes three transformed corner positions for
    * each one, using its plane, size and rotation fields as vertex indices.
    */
   ObjectPlacement[] quads;
   static int flagAltFour = 4;
   /**
    * Number of vertex entries that copyStateInto copies and that hasContent and flushBatch rescale;
    * the per-frame loops run to vertexCount instead. The constructor sets this from the model's
    * vertexCount and sets vertexCount from its vertexLimit.
    */
   int allocCount = 0;
   /**
    * Source vertex X, the same array object as the Model2's after construction; vertexY and
    * vertexZ likewise. refreshState sets them to null once positions are uploaded, unless the
    * render flags keep them.
    */
   int[] vertexX;
   /**
    * Static scratch for the eight bounding-box corners used by pick. It is shared by all
    * instances, so two pick calls must not overlap.
    */
   static int[] cornerYs = new int[8];
   /**
    * Number of source vertices the per-frame loops visit, set from model.vertexLimit; vertexSpan
    * has one more entry than this, so vertexSpan[v + 1] exists for every v.
    */
   int vertexCount = 0;
   /**
    * Rounded-up distance of the farthest vertex from the model origin in 3D, returned by getIndex;
    * depthRadius is the same measure in the X/Z plane only.
    */
   int boundingRadius;
   /**
    * Holder for texture coordinates; see positionBuffer for how region and rotation are used.
    */
   SpawnPoint texCoordBuffer;
   static int[] cornerZs = new int[8];
   /**
    * One entry per bone sprite, parallel to transforms and transformCount long. As fillRect and
    * drawBillboards use it, originX is the sprite's face index after sorting, and originY, sizeX
    * and sizeY are its three source vertices.
    */
   SpriteInfo[] bindings;
   /**
    * Per-sprite records. index packs RGB in the low 24 bits and 255 minus face alpha in the top
    * byte. drawBillboards adds blue and alpha to the view-space X and Y, scales its second and
    * third matrix arguments by red and green, and passes weight first.
    */
   ColorRecord[] transforms;
   /**
    * Normals per render vertex: either the sum of the 256-length normals of the smooth faces
    * meeting there, or one 256-length normal for a flat face.
    */
   short[] normalY;
   /**
    * Per-face color in 16 bits: hue in bits 10 to 15, saturation in bits 7 to 9, lightness in bits
    * 0 to 6.
    */
   short[] faceColors;
   int[] vertexZ;
   /**
    * Context that supplies the matrices, the scratch arrays and the shared stream that every
    * instance writes into.
    */
   GLContext renderer;
   /**
    * Holds the uploaded triangle index buffer in target; a null target means buildColorBuffer must
    * run before faces can draw.
    */
   VertexBufferHolder indexBuffer;
   /**
    * Index buffer kept for a model copied into a shared slot (colorState bit 16); it is refilled
    * in place rather than created again.
    */
   VertexBuffer2 cachedIndexBuffer;
   /**
    * Per-face transparency, 0 being opaque: each corner's color carries 255 minus this value as
    * its alpha byte.
    */
   byte[] alphas;
   /**
    * Buffer holder for positions. region is the uploaded vertex buffer, or null when the data must
    * be rebuilt; rotation is this attribute's byte offset inside the interleaved stride. A null
    * holder means the attribute is not uploaded at all.
    */
   SpawnPoint positionBuffer;
   /**
    * Count of render vertices. It grows only in appendVertex during construction and sizes the
    * normal, UV and count arrays.
    */
   int renderVertexCount = 0;
   /**
    * Texture coordinates per render vertex, set in the constructor from the face's mapping.
    */
   float[] uCoords;
   float[] vCoords;
   /**
    * Cached bounds, meaningful only while boundsValid holds.
    */
   short minX;
   SpawnPoint colorBuffer;
   short minY;
   static int[] cornerXs = new int[8];
   short maxX;
   static int flagPosition = 1;
   short minZ;
   short maxY;
   short maxZ;
   static int flagFour = 4;
   /**
    * Set when any face is transparent or has a non-zero material mode, or when copy is given flag
    * bit 256. drawBillboards then turns depth writes off, and isLoaded returns it.
    */
   boolean translucent = false;
   /**
    * For each render vertex, the number of face normals summed into its normal, with 0 for flat
    * corners. Lighting divides by count * 256 and the normal upload divides by count.
    */
   byte[] vertexAlphas;
   /**
    * Static two-slot output for the sphere, cube and cylinder UV helpers, read straight after each
    * call.
    */
   static float[] scratchUv = new float[2];
   /**
    * Tells refreshState there may be arrays to free. It is set again whenever a buffer is uploaded
    * non-cached, or when a release must wait for an upload.
    */
   boolean dirty = true;
   Billboard[] billboards;
   /**
    * Exists only during construction: the render vertex key for each vertexRefs slot, set to null
    * at the end of the constructor, so two constructors must not run at once.
    */
   static long[] sortKeys;
   /**
    * Per-face texture id, -1 for none; after sorting, faces with the same id are contiguous among
    * the first liveFaceCount.
    */
   short[] faceTextures;
   /**
    * First face of each texture run plus a final liveFaceCount entry, so run g covers faces
    * groupStarts[g] up to groupStarts[g + 1].
    */
   int[] groupStarts;
   static int flagTwo = 2;
   int renderFlags;
   /**
    * Vertex buffer reused by cached rebuilds in buildVertexBuffers(true); it is created on first
    * use and refilled afterwards.
    */
   ByteSource cachedPositions;
   /**
    * Guards the cached min/max and radii. Every method that moves vertices clears it, except
    * setTexture, and readers call updateBounds first.
    */
   boolean boundsValid = false;
   /**
    * Number of sprite records, which is the length of bindings and transforms.
    */
   int transformCount;
   short[] normalX;
   /**
    * Face lists per face group, built by the constructor from model.faceGroup and used by modes 5
    * and 7 of the group transforms.
    */
   int[][] groupIndices;
   /**
    * Start offset into vertexRefs for each source vertex. Vertex v owns slots vertexSpan[v] to
    * vertexSpan[v + 1] - 1, one slot per kept face corner that uses it.
    */
   int[] vertexSpan;
   /**
    * Render vertex index plus one for each slot, with 0 marking an unused slot. Slots fill from
    * the start, so loops stop at the first 0.
    */
   short[] vertexRefs;
   /**
    * Pivot shared by all instances. Mode 0 of setVertexColor, applyTransform and transformVertices
    * writes it, and modes 2 and 3 later read it, so calls on different models must not interleave
    * between those steps.
    */
   static int centerX;
   /**
    * Bits 1, 2, 4, 8 and 16 mark the position, color, normal, texture-coordinate and index holders
    * taken from shared slot storage. buildVertexBuffers(true) rebuilds those into the cached
    * buffers and then clears the field.
    */
   byte colorState;
   /**
    * Render vertex indices of each face's three corners, stored as 16-bit values and read with &
    * 0xffff.
    */
   short[] triC;
   /**
    * Per source vertex mask from model.vertexSourceMask; transformVertices and setTexture change a
    * vertex only when it shares a bit with the caller's mask.
    */
   short[] selectMask;
   int depthRadius;
   /**
    * Divisor for normal length in baked lighting and in the normal upload; setLayer sets it and
    * getColorIndex returns it.
    */
   short scale;
   short[] normalZ;
   static int centerY;
   /**
    * Lightness multiplier over 128, passed to adjustShade; setOpacity sets it and getBrightness
    * returns it.
    */
   short layer;
   int[] vertexY;
   /**
    * Merged normals from copyFrom, kept apart from the model's own. When present, lighting and the
    * normal upload read these instead of normalX/Y/Z.
    */
   ModelData shadeData;
   static int flagsAll = 7;
   static int flagSixteen = 16;
   SpawnPoint normalBuffer;
   boolean hasEffects = false;
   /**
    * Number of faces that are drawn: the first liveFaceCount after sorting, since hidden sprite
    * and placement faces sort past them.
    */
   int liveFaceCount = 0;
   /**
    * Second argument to every CollisionFlags test. Bit 64 makes materials marked skipInLowDetail
    * count as untextured instead of dropping their faces.
    */
   int attrs;
   /**
    * Faces kept by the constructor, both live and hidden; every per-face array has this length.
    */
   int triCount = 0;
   /**
    * Sprite record indices per group, from model.groupBonesByIndex, used by modes 8, 9 and 10.
    */
   int[][] vertexGroups;
   /**
    * Set by transformVertices mode 0 when a centroid was averaged. The next mode 2 or 3 call with a
    * matrix moves the centroid into the matrix frame once and clears the flag.
    */
   static boolean centroidDirty;
   /**
    * Per-face mask from model.faceSourceMask; modes 5 and 7 of transformVertices skip faces that
    * have no bit in common with the caller's mask.
    */
   short[] groupFlags;
   short[] triB;
   short[] triA;
   /**
    * Source vertex lists per group, from model.groupVerticesByLabel; hasContent returns false
    * without them.
    */
   int[][] groups;

   /**
    * Conforms the model to terrain at world position (x, y, z), changing vertex Y in place. Mode 1
    * drops each vertex onto the ground, mode 2 blends the ground offset by height, and mode 3
    * hands an area to orientToBox. Mode 4 follows the upper map, and mode 5 stretches the
    * model between both maps.
    */
   @Override
   public final void drawProjected(int mode, int param, TerrainHeightMap ground, TerrainHeightMap upper, int x, int y, int z) {
      // Bounds feed the footprint test below, and minY and maxY feed modes 2, 4 and 5.
      if(!this.boundsValid) {
         this.updateBounds();
      }

      int left = x + this.minX;
      int right = x + this.maxX;
      int front = z + this.minZ;
      int back = z + this.maxZ;
      // Modes 1, 2, 3 and 5 require the footprint plus one tile to lie inside the ground map, with
      // X checked against height and Z against width. Any other mode skips this test. When the
      // test fails the model is left unchanged.
      if(mode != 1 && mode != 2 && mode != 3 && mode != 5 || left >= 0 && right + ground.tileSize >> ground.tileShift < ground.height && front >= 0 && back + ground.tileSize >> ground.tileShift < ground.width) {
         // For modes 1 to 3, the method returns early when all four footprint corner tiles already
         // sit at height y, since flat ground needs no change.
         if(mode != 4 && mode != 5) {
            int tileLeft = left >> ground.tileShift;
            // Adding tileSize - 1 before the shift rounds up, so a partly covered tile counts. With
            // tileSize 128 and tileShift 7, right 130 gives (130 + 127) >> 7 = 2.
            int tileRight = right + (ground.tileSize - 1) >> ground.tileShift;
            int tileFront = front >> ground.tileShift;
            int tileBack = back + (ground.tileSize - 1) >> ground.tileShift;
            if(ground.getHeightAt(tileLeft, tileFront, -6) == y && ground.getHeightAt(tileRight, tileFront, -91) == y && ground.getHeightAt(tileLeft, tileBack, -30) == y && ground.getHeightAt(tileRight, tileBack, -65) == y) {
               return;
            }
         } else if(upper == null || left < 0 || right + upper.tileSize >> upper.tileShift >= upper.height || front < 0 || back + upper.tileSize >> upper.tileShift >= upper.width) {
            return;
         }

         if(mode == 1) {
            // Each vertex moves by the ground height under it relative to y, so a vertex 10 units
            // above the anchor ends up 10 units above the local ground.
            for(int v = 0; v < this.vertexCount; ++v) {
               this.vertexY[v] = this.vertexY[v] + ground.sampleHeight(this.vertexX[v] + x, this.vertexZ[v] + z, -1779061199) - y;
            }
         } else if(mode == 2) {
            short top = this.minY;
            // With minY 0 the height fraction below would divide by zero, so the model is left
            // alone.
            if(top == 0) {
               return;
            }

            for(int v = 0; v < this.vertexCount; ++v) {
               // depth is the vertex height as a 16.16 fraction of minY: 65536 at the top and 0 at
               // y 0. With param 32768, a vertex at a quarter of minY gets depth 16384 and moves
               // by half the ground offset; a vertex at half of minY or higher does not move.
               int depth = (this.vertexY[v] << 16) / top;
               if(depth < param) {
                  this.vertexY[v] = this.vertexY[v] + (ground.sampleHeight(this.vertexX[v] + x, this.vertexZ[v] + z, -1741700419) - y) * (param - depth) / param;
               }
            }
         } else if(mode == 3) {
            // param packs four bytes: the X and Z sizes in units of 4, then two angles in units of
            // 64. For example, a low byte of 32 gives sizeX 128.
            int sizeX = (param & 255) * 4;
            int sizeZ = (param >> 8 & 255) * 4;
            int angleX = (param >> 16 & 255) << 6;
            int angleZ = (param >> 24 & 255) << 6;
            // The box that orientToBox samples must stay one tile inside the ground map.
            if(x - (sizeX >> 1) < 0 || x + (sizeX >> 1) + ground.tileSize >= ground.height << ground.tileShift || z - (sizeZ >> 1) < 0 || z + (sizeZ >> 1) + ground.tileSize >= ground.width << ground.tileShift) {
               return;
            }

            this.orientToBox(ground, x, y, z, sizeX, sizeZ, angleX, angleZ);
         } else if(mode == 4) {
            // Each vertex is lifted by the upper map's height relative to y, plus the model's full
            // height.
            int height = this.maxY - this.minY;
            for(int v = 0; v < this.vertexCount; ++v) {
               this.vertexY[v] = this.vertexY[v] + (upper.sampleHeight(this.vertexX[v] + x, this.vertexZ[v] + z, -1374072813) - y) + height;
            }
         } else if(mode == 5) {
            // Each vertex is rescaled so the model's height spans the gap between the ground and
            // the upper map less param, then shifted by the ground height relative to y.
            int height = this.maxY - this.minY;
            for(int v = 0; v < this.vertexCount; ++v) {
               int worldX = this.vertexX[v] + x;
               int worldZ = this.vertexZ[v] + z;
               int groundHeight = ground.sampleHeight(worldX, worldZ, -1873469750);
               int gap = groundHeight - upper.sampleHeight(worldX, worldZ, -1430938498) - param;
               // (vertexY << 8) / height is the vertex's 8-bit fraction of the model height, and
               // multiplying by gap then >> 8 turns it into that share of the gap. With height
               // 100, a vertex at -50 and gap -200: -128 * -200 >> 8 = 100, before the ground
               // shift.
               this.vertexY[v] = ((this.vertexY[v] << 8) / height * gap >> 8) - (y - groundHeight);
            }
         }

         // Positions changed, so the uploaded position data must be rebuilt on the next draw.
         if(this.positionBuffer != null) {
            this.positionBuffer.region = null;
         }

         this.boundsValid = false;
      }
   }

   @Override
   public final int getMinZ() {
      // Bounds are computed lazily, because every method that moves vertices clears boundsValid;
      // the other getters follow the same pattern.
      if(!this.boundsValid) {
         this.updateBounds();
      }

      return this.minZ;
   }

   /**
    * Copies the first length entries; length must not exceed source.length. Used to trim the
    * constructor's worst-case arrays down to renderVertexCount.
    */
   private static final byte[] copyBytes(byte[] source, int length) {
      byte[] copy = new byte[length];
      System.arraycopy(source, 0, copy, 0, length);
      return copy;
   }

   @Override
   public final InterpreterOps cloneWith(InterpreterOps previous) {
      // Always returns null, so callers get no cloned state from this class.
      return null;
   }

   /**
    * The same trim as copyBytes, applied to the UV arrays.
    */
   private static final float[] copyFloats(float[] source, int length) {
      float[] copy = new float[length];
      System.arraycopy(source, 0, copy, 0, length);
      return copy;
   }

   @Override
   public final int getState() {
      // Returns renderFlags as last set by the constructor, setLighting or copy.
      return this.renderFlags;
   }

   @Override
   public final void setLighting(int flags) {
      this.renderFlags = flags;
      // When bit 65536 is clear, merged normals from copyFrom become the model's own and shadeData
      // is dropped, so later merges start from these values.
      if(this.shadeData != null && (this.renderFlags & 65536) == 0) {
         this.normalX = this.shadeData.primary;
         this.normalY = this.shadeData.secondary;
         this.normalZ = this.shadeData.tertiary;
         this.vertexAlphas = this.shadeData.flags;
         this.shadeData = null;
      }

      // dirty makes refreshState reconsider which CPU arrays the new flags allow it to free.
      this.dirty = true;
      this.refreshState();
   }

   /**
    * Fills target from this model for copy(). Scalar fields are copied. For each array group, a
    * CollisionFlags test on flags and attrs chooses between a private copy in storage's arrays
    * (reused when long enough, else replaced by a bigger one) and sharing this model's array.
    * Buffer holders have three cases: storage's holder carrying this model's region and offset,
    * this model's own holder, or none. With shared set, taking a storage holder also sets a
    * colorState bit so the next draw rebuilds it into that slot's cached buffer.
    */
   private final Renderer2 copyStateInto(MeshModel target, MeshModel storage, int flags, boolean shared, boolean keep) {
      // Starts with no shared-holder bits; they are OR-ed in below.
      target.colorState = 0;
      target.renderFlags = flags;
      target.attrs = this.attrs;
      target.layer = this.layer;
      target.scale = this.scale;
      target.allocCount = this.allocCount;
      target.vertexCount = this.vertexCount;
      target.renderVertexCount = this.renderVertexCount;
      target.triCount = this.triCount;
      target.liveFaceCount = this.liveFaceCount;
      target.transformCount = this.transformCount;
      // Flag bit 256 forces the copy to be translucent, which turns depth writes off for its
      // sprites.
      if((flags & 256) != 0) {
         target.translucent = true;
      } else {
         target.translucent = this.translucent;
      }

      target.hasEffects = this.hasEffects;
      boolean copyX = CollisionFlags.isWallNorth(flags, this.attrs);
      boolean copyY = CollisionFlags.isWallEast(flags, this.attrs);
      boolean copyZ = CollisionFlags.isWallSouth(flags, this.attrs);
      // Only axes whose test passes get copies; the rest are the same arrays as this model's, so
      // moving a shared axis on the copy moves this model too.
      if(copyX | copyY | copyZ) {
         if(copyX) {
            if(storage.vertexX != null && storage.vertexX.length >= this.allocCount) {
               target.vertexX = storage.vertexX;
            } else {
               target.vertexX = storage.vertexX = new int[this.allocCount];
            }
         } else {
            target.vertexX = this.vertexX;
         }

         if(copyY) {
            if(storage.vertexY != null && storage.vertexY.length >= this.allocCount) {
               target.vertexY = storage.vertexY;
            } else {
               target.vertexY = storage.vertexY = new int[this.allocCount];
            }
         } else {
            target.vertexY = this.vertexY;
         }

         if(copyZ) {
            if(storage.vertexZ != null && storage.vertexZ.length >= this.allocCount) {
               target.vertexZ = storage.vertexZ;
            } else {
               target.vertexZ = storage.vertexZ = new int[this.allocCount];
            }
         } else {
            target.vertexZ = this.vertexZ;
         }

         // Copies allocCount entries, taken from model.vertexCount, rather than the vertexCount
         // that the per-frame loops use.
         for(int v = 0; v < this.allocCount; ++v) {
            if(copyX) {
               target.vertexX[v] = this.vertexX[v];
            }

            if(copyY) {
               target.vertexY[v] = this.vertexY[v];
            }

            if(copyZ) {
               target.vertexZ[v] = this.vertexZ[v];
            }
         }
      } else {
         target.vertexX = this.vertexX;
         target.vertexY = this.vertexY;
         target.vertexZ = this.vertexZ;
      }

      // The position holder is either storage's holder pointing at the same uploaded data and
      // offset as this model's, this model's own holder, or absent.
      if(CollisionFlags.isAnyWallBlocked(flags, this.attrs)) {
         if(shared) {
            target.colorState |= 1;
         }

         target.positionBuffer = storage.positionBuffer;
         target.positionBuffer.rotation = this.positionBuffer.rotation;
         target.positionBuffer.region = this.positionBuffer.region;
      } else if(CollisionFlags.isBlockedCorner(flags, this.attrs)) {
         target.positionBuffer = this.positionBuffer;
      } else {
         target.positionBuffer = null;
      }

      // faceColors, alphas, the triangle arrays and faceTextures are per face, so they are sized
      // by triCount.
      if(CollisionFlags.isBridgeOrRoof(flags, this.attrs)) {
         if(storage.faceColors != null && storage.faceColors.length >= this.triCount) {
            target.faceColors = storage.faceColors;
         } else {
            target.faceColors = storage.faceColors = new short[this.triCount];
         }

         for(int face = 0; face < this.triCount; ++face) {
            target.faceColors[face] = this.faceColors[face];
         }
      } else {
         target.faceColors = this.faceColors;
      }

      if(CollisionFlags.isObjectPresent(flags, this.attrs)) {
         if(storage.alphas != null && storage.alphas.length >= this.triCount) {
            target.alphas = storage.alphas;
         } else {
            target.alphas = storage.alphas = new byte[this.triCount];
         }

         for(int face = 0; face < this.triCount; ++face) {
            target.alphas[face] = this.alphas[face];
         }
      } else {
         target.alphas = this.alphas;
      }

      if(CollisionFlags.isPassable(flags, this.attrs)) {
         if(shared) {
            target.colorState |= 2;
         }

         target.colorBuffer = storage.colorBuffer;
         target.colorBuffer.rotation = this.colorBuffer.rotation;
         target.colorBuffer.region = this.colorBuffer.region;
      } else if(CollisionFlags.isTileTaken(flags, this.attrs)) {
         target.colorBuffer = this.colorBuffer;
      } else {
         target.colorBuffer = null;
      }

      if(CollisionFlags.isFullBlock(flags, this.attrs)) {
         // Normal and texture-coordinate arrays are per render vertex, so they are sized by
         // renderVertexCount, not by vertex count.
         if(storage.normalX != null && storage.normalX.length >= this.renderVertexCount) {
            target.normalX = storage.normalX;
            target.normalY = storage.normalY;
            target.normalZ = storage.normalZ;
         } else {
            int size = this.renderVertexCount;
            target.normalX = storage.normalX = new short[size];
            target.normalY = storage.normalY = new short[size];
            target.normalZ = storage.normalZ = new short[size];
         }

         // Merged normals get a private copy too, in storage's ModelData; all four of its arrays
         // are replaced together when primary is too short.
         if(this.shadeData != null) {
            if(storage.shadeData == null) {
               storage.shadeData = new ModelData();
            }

            ModelData shade = target.shadeData = storage.shadeData;
            if(shade.primary == null || shade.primary.length < this.renderVertexCount) {
               int size = this.renderVertexCount;
               shade.primary = new short[size];
               shade.secondary = new short[size];
               shade.tertiary = new short[size];
               shade.flags = new byte[size];
            }

            for(int v = 0; v < this.renderVertexCount; ++v) {
               target.normalX[v] = this.normalX[v];
               target.normalY[v] = this.normalY[v];
               target.normalZ[v] = this.normalZ[v];
               shade.primary[v] = this.shadeData.primary[v];
               shade.secondary[v] = this.shadeData.secondary[v];
               shade.tertiary[v] = this.shadeData.tertiary[v];
               shade.flags[v] = this.shadeData.flags[v];
            }
         } else {
            for(int v = 0; v < this.renderVertexCount; ++v) {
               target.normalX[v] = this.normalX[v];
               target.normalY[v] = this.normalY[v];
               target.normalZ[v] = this.normalZ[v];
            }
         }

         // The shade counts are shared even when the normals are copied.
         target.vertexAlphas = this.vertexAlphas;
      } else {
         target.shadeData = this.shadeData;
         target.normalX = this.normalX;
         target.normalY = this.normalY;
         target.normalZ = this.normalZ;
         target.vertexAlphas = this.vertexAlphas;
      }

      if(CollisionFlags.canMoveDiagonal(flags, this.attrs)) {
         if(shared) {
            target.colorState |= 4;
         }

         target.normalBuffer = storage.normalBuffer;
         target.normalBuffer.rotation = this.normalBuffer.rotation;
         target.normalBuffer.region = this.normalBuffer.region;
      } else if(CollisionFlags.isPartialBlock(flags, this.attrs)) {
         target.normalBuffer = this.normalBuffer;
      } else {
         target.normalBuffer = null;
      }

      // UVs are copied when the test passes and shared otherwise.
      if(CollisionFlags.isNeverBlocked(flags, this.attrs)) {
         if(storage.uCoords != null && storage.uCoords.length >= this.renderVertexCount) {
            target.uCoords = storage.uCoords;
            target.vCoords = storage.vCoords;
         } else {
            int size = this.renderVertexCount;
            target.uCoords = storage.uCoords = new float[size];
            target.vCoords = storage.vCoords = new float[size];
         }

         for(int v = 0; v < this.renderVertexCount; ++v) {
            target.uCoords[v] = this.uCoords[v];
            target.vCoords[v] = this.vCoords[v];
         }
      } else {
         target.uCoords = this.uCoords;
         target.vCoords = this.vCoords;
      }

      if(CollisionFlags.isNeverBlockedCorner(flags, this.attrs)) {
         if(shared) {
            target.colorState |= 8;
         }

         target.texCoordBuffer = storage.texCoordBuffer;
         target.texCoordBuffer.rotation = this.texCoordBuffer.rotation;
         target.texCoordBuffer.region = this.texCoordBuffer.region;
      } else if(CollisionFlags.isDiagonalWall(flags, this.attrs)) {
         target.texCoordBuffer = this.texCoordBuffer;
      } else {
         target.texCoordBuffer = null;
      }

      if(CollisionFlags.isLowWall(flags, this.attrs)) {
         if(storage.triA != null && storage.triA.length >= this.triCount) {
            target.triA = storage.triA;
            target.triB = storage.triB;
            target.triC = storage.triC;
         } else {
            int size = this.triCount;
            target.triA = storage.triA = new short[size];
            target.triB = storage.triB = new short[size];
            target.triC = storage.triC = new short[size];
         }

         for(int face = 0; face < this.triCount; ++face) {
            target.triA[face] = this.triA[face];
            target.triB[face] = this.triB[face];
            target.triC[face] = this.triC[face];
         }
      } else {
         target.triA = this.triA;
         target.triB = this.triB;
         target.triC = this.triC;
      }

      if(CollisionFlags.isFloorBlocked(flags, this.attrs)) {
         if(shared) {
            target.colorState |= 16;
         }

         target.indexBuffer = storage.indexBuffer;
         target.indexBuffer.target = this.indexBuffer.target;
      } else if(CollisionFlags.isCornerWall(flags, this.attrs)) {
         target.indexBuffer = this.indexBuffer;
      } else {
         target.indexBuffer = null;
      }

      if(CollisionFlags.isBridgeTile(flags, this.attrs)) {
         if(storage.faceTextures != null && storage.faceTextures.length >= this.triCount) {
            target.faceTextures = storage.faceTextures;
         } else {
            target.faceTextures = storage.faceTextures = new short[this.triCount];
         }

         for(int face = 0; face < this.triCount; ++face) {
            target.faceTextures[face] = this.faceTextures[face];
         }
      } else {
         target.faceTextures = this.faceTextures;
      }

      // Records are copied in place with copyFrom when storage has enough of them; otherwise
      // storage gets a new array of fresh copies.
      if(CollisionFlags.isNonWalkable(flags, this.attrs)) {
         if(storage.transforms != null && storage.transforms.length >= this.transformCount) {
            target.transforms = storage.transforms;

            for(int i = 0; i < this.transformCount; ++i) {
               target.transforms[i].copyFrom(this.transforms[i]);
            }
         } else {
            target.transforms = storage.transforms = new ColorRecord[this.transformCount];

            for(int i = 0; i < this.transformCount; ++i) {
               target.transforms[i] = this.transforms[i].copy();
            }
         }
      } else {
         target.transforms = this.transforms;
      }

      // Sprite bindings and all group tables are always shared, never copied.
      target.bindings = this.bindings;
      // Bounds travel with the vertices only if they are current; otherwise the target recomputes
      // them on first read.
      if(this.boundsValid) {
         target.boundingRadius = this.boundingRadius;
         target.depthRadius = this.depthRadius;
         target.minX = this.minX;
         target.maxX = this.maxX;
         target.minY = this.minY;
         target.maxY = this.maxY;
         target.minZ = this.minZ;
         target.maxZ = this.maxZ;
         target.boundsValid = true;
      } else {
         target.boundsValid = false;
      }

      target.groups = this.groups;
      target.groupIndices = this.groupIndices;
      target.vertexGroups = this.vertexGroups;
      target.vertexRefs = this.vertexRefs;
      target.vertexSpan = this.vertexSpan;
      target.selectMask = this.selectMask;
      target.groupFlags = this.groupFlags;
      target.groupStarts = this.groupStarts;
      target.quads = this.quads;
      target.billboards = this.billboards;
      return target;
   }

   // Releases source arrays that are no longer needed once the GPU buffers have been built.
   private final void refreshState() {
      // Runs only when dirty and clears it first. Any release that has to wait for an upload sets
      // it again, so a later call retries.
      if(this.dirty) {
         this.dirty = false;
         // Positions are freed only when the model has no placements, billboards or sprites,
         // because setSource and drawBillboards read source vertices for those, and only when the
         // isWallWest test fails.
         if(this.quads == null && this.billboards == null && this.bindings == null && !CollisionFlags.isWallWest(this.renderFlags, this.attrs)) {
            boolean dropX = false;
            boolean dropY = false;
            boolean dropZ = false;
            // An axis is freed when its test does not ask to keep it and either there is no
            // position holder or its data is already uploaded. Bounds are computed first, while
            // all three axes still exist.
            if(this.vertexX != null && !CollisionFlags.canMoveSouthward(this.renderFlags, this.attrs)) {
               if(this.positionBuffer != null && this.positionBuffer.region == null) {
                  this.dirty = true;
               } else {
                  if(!this.boundsValid) {
                     this.updateBounds();
                  }

                  dropX = true;
               }
            }

            if(this.vertexY != null && !CollisionFlags.canWalkThrough(this.renderFlags, this.attrs)) {
               if(this.positionBuffer != null && this.positionBuffer.region == null) {
                  this.dirty = true;
               } else {
                  if(!this.boundsValid) {
                     this.updateBounds();
                  }

                  dropY = true;
               }
            }

            if(this.vertexZ != null && !CollisionFlags.canMoveEast(this.renderFlags, this.attrs)) {
               if(this.positionBuffer != null && this.positionBuffer.region == null) {
                  this.dirty = true;
               } else {
                  if(!this.boundsValid) {
                     this.updateBounds();
                  }

                  dropZ = true;
               }
            }

            // Arrays are dropped only after all three checks, so updateBounds above still sees
            // every axis.
            if(dropX) {
               this.vertexX = null;
            }

            if(dropY) {
               this.vertexY = null;
            }

            if(dropZ) {
               this.vertexZ = null;
            }
         }

         // vertexRefs and vertexSpan only map source vertices to render vertices, so they go once
         // no axis is left.
         if(this.vertexRefs != null && this.vertexX == null && this.vertexY == null && this.vertexZ == null) {
            this.vertexRefs = null;
            this.vertexSpan = null;
         }

         // Normals and counts feed both the normal upload and the lighting baked into colors, so
         // with no normal holder they wait for the color upload instead.
         if(this.vertexAlphas != null && !CollisionFlags.canWalkDiagonally(this.renderFlags, this.attrs)) {
            if(this.normalBuffer != null) {
               if(this.normalBuffer.region != null) {
                  this.normalZ = null;
                  this.normalY = null;
                  this.normalX = null;
                  this.vertexAlphas = null;
               } else {
                  this.dirty = true;
               }
            } else if(this.colorBuffer != null && this.colorBuffer.region == null) {
               this.dirty = true;
            } else {
               this.normalZ = null;
               this.normalY = null;
               this.normalX = null;
               this.vertexAlphas = null;
            }
         }

         // Face colors are read when colors are built, so they wait for the color upload; alphas
         // and faceTextures below follow the same rule.
         if(this.faceColors != null && !CollisionFlags.canMoveWest(this.renderFlags, this.attrs)) {
            if(this.colorBuffer != null && this.colorBuffer.region == null) {
               this.dirty = true;
            } else {
               this.faceColors = null;
            }
         }

         if(this.alphas != null && !CollisionFlags.keepFaceAlphas(this.renderFlags, this.attrs)) {
            if(this.colorBuffer != null && this.colorBuffer.region == null) {
               this.dirty = true;
            } else {
               this.alphas = null;
            }
         }

         if(this.uCoords != null && !CollisionFlags.isUnblockable(this.renderFlags, this.attrs)) {
            if(this.texCoordBuffer != null && this.texCoordBuffer.region == null) {
               this.dirty = true;
            } else {
               this.vCoords = null;
               this.uCoords = null;
            }
         }

         if(this.faceTextures != null && !CollisionFlags.canMoveNorthward(this.renderFlags, this.attrs)) {
            if(this.colorBuffer != null && this.colorBuffer.region == null) {
               this.dirty = true;
            } else {
               this.faceTextures = null;
            }
         }

         // Triangles feed both the index buffer and the color upload, so they wait for both.
         if(this.triA != null && !CollisionFlags.keepTriangles(this.renderFlags, this.attrs)) {
            if(this.indexBuffer != null && this.indexBuffer.target == null || this.colorBuffer != null && this.colorBuffer.region == null) {
               this.dirty = true;
            } else {
               this.triC = null;
               this.triB = null;
               this.triA = null;
            }
         }

         // Animation-only group tables are dropped when their test fails; nothing in this class
         // rebuilds them.
         if(this.groupIndices != null && !CollisionFlags.isDoorway(this.renderFlags, this.attrs)) {
            this.groupIndices = null;
            this.groupFlags = null;
         }

         if(this.groups != null && !CollisionFlags.isDoorOpen(this.renderFlags, this.attrs)) {
            this.groups = null;
            this.selectMask = null;
         }

         if(this.vertexGroups != null && !CollisionFlags.isSouthWall(this.renderFlags, this.attrs)) {
            this.vertexGroups = null;
         }

         if(this.groupStarts != null && (this.renderFlags & 2048) == 0 && (this.renderFlags & 262144) == 0) {
            this.groupStarts = null;
         }
      }
   }

   @Override
   public final byte[] getPixelData() {
      // Returns the per-face alpha array itself, or null once refreshState has freed it.
      return this.alphas;
   }

   @Override
   public final void setClip(int angle) {
      // sine and cosine are scaled by 1 << 14, as the >> 14 after each product shows. X and Z turn
      // about the Y axis, and each result rounds down.
      int sin = TrigTable.sine[angle];
      int cos = TrigTable.cosine[angle];

      for(int v = 0; v < this.vertexCount; ++v) {
         int rotatedX = this.vertexZ[v] * sin + this.vertexX[v] * cos >> 14;
         this.vertexZ[v] = this.vertexZ[v] * cos - this.vertexX[v] * sin >> 14;
         this.vertexX[v] = rotatedX;
      }

      // Normals turn by the same angle, so lighting follows the model.
      for(int v = 0; v < this.renderVertexCount; ++v) {
         int rotatedX = this.normalZ[v] * sin + this.normalX[v] * cos >> 14;
         this.normalZ[v] = (short)(this.normalZ[v] * cos - this.normalX[v] * sin >> 14);
         this.normalX[v] = (short)rotatedX;
      }

      // Without a normal holder, lighting is baked into the color bytes, so the color upload must
      // be rebuilt instead.
      if(this.normalBuffer == null && this.colorBuffer != null) {
         this.colorBuffer.region = null;
      }

      if(this.normalBuffer != null) {
         this.normalBuffer.region = null;
      }

      if(this.positionBuffer != null) {
         this.positionBuffer.region = null;
      }

      this.boundsValid = false;
   }

   @Override
   public final void bindSource(AffineMatrix transform, RenderState2 state, int flags) {
      // A model with no render vertices draws nothing and leaves state untouched.
      if(this.renderVertexCount != 0) {
         Matrix4 projection = this.renderer.projection;
         Matrix4 modelView = this.renderer.tempMatrix;
         Matrix4 clip = this.renderer.clipMatrix;
         // modelView holds the model's transform; clip adds viewProjection for the screen
         // projections below.
         modelView.setFromAffine(transform);
         clip.set(modelView);
         clip.multiplyBy(this.renderer.viewProjection);
         if(!this.boundsValid) {
            this.updateBounds();
         }

         float[] point = this.renderer.scratchVector;
         // The model's vertical axis at x = z = 0, from minY to maxY, is taken into view space for
         // culling.
         modelView.transformPoint(0.0F, this.minY, 0.0F, point);
         float topX = point[0];
         float topY = point[1];
         float topZ = point[2];
         modelView.transformPoint(0.0F, this.maxY, 0.0F, point);
         float bottomX = point[0];
         float bottomY = point[1];
         float bottomZ = point[2];

         // frustum culling against the vertical axis of the model
         for(int plane = 0; plane < 6; ++plane) {
            float[] equation = this.renderer.frustumPlanes[plane];
            // Each end of the axis is padded by depthRadius. The model is skipped only when both
            // ends lie beyond that radius behind the same plane.
            float topDistance = equation[0] * topX + equation[1] * topY + equation[2] * topZ + equation[3] + this.depthRadius;
            float bottomDistance = equation[0] * bottomX + equation[1] * bottomY + equation[2] * bottomZ + equation[3] + this.depthRadius;
            if(topDistance < 0.0F && bottomDistance < 0.0F) {
               return;
            }
         }

         // When a state is given, the axis through the bounding box's X/Z center is projected to
         // screen: the minY end gives startX/startY and the maxY end gives endX/endY.
         if(state != null) {
            boolean clipped = false;
            boolean visible = true;
            int midX = this.minX + this.maxX >> 1;
            int midZ = this.minZ + this.maxZ >> 1;
            int topPointX = midX;
            short top = this.minY;
            int topPointZ = midZ;
            float topClipX = clip.values[0] * topPointX + clip.values[4] * top + clip.values[8] * topPointZ + clip.values[12];
            float topClipY = clip.values[1] * topPointX + clip.values[5] * top + clip.values[9] * topPointZ + clip.values[13];
            float topClipZ = clip.values[2] * topPointX + clip.values[6] * top + clip.values[10] * topPointZ + clip.values[14];
            float topClipW = clip.values[3] * topPointX + clip.values[7] * top + clip.values[11] * topPointZ + clip.values[15];
            // A point counts as in front of the near plane when z >= -w in clip space.
            if(topClipZ >= -topClipW) {
               state.startX = (int)(this.renderer.screenCenterX + this.renderer.screenScaleX * topClipX / topClipW);
               state.startY = (int)(this.renderer.screenCenterY + this.renderer.screenScaleY * topClipY / topClipW);
            } else {
               clipped = true;
            }

            int bottomPointX = midX;
            short bottom = this.maxY;
            int bottomPointZ = midZ;
            float bottomClipX = clip.values[0] * bottomPointX + clip.values[4] * bottom + clip.values[8] * bottomPointZ + clip.values[12];
            float bottomClipY = clip.values[1] * bottomPointX + clip.values[5] * bottom + clip.values[9] * bottomPointZ + clip.values[13];
            float bottomClipZ = clip.values[2] * bottomPointX + clip.values[6] * bottom + clip.values[10] * bottomPointZ + clip.values[14];
            float bottomClipW = clip.values[3] * bottomPointX + clip.values[7] * bottom + clip.values[11] * bottomPointZ + clip.values[15];
            if(bottomClipZ >= -bottomClipW) {
               state.endX = (int)(this.renderer.screenCenterX + this.renderer.screenScaleX * bottomClipX / bottomClipW);
               state.endY = (int)(this.renderer.screenCenterY + this.renderer.screenScaleY * bottomClipY / bottomClipW);
            } else {
               clipped = true;
            }

            // When only one end is behind the near plane, that end is replaced by a point moved
            // along the axis away from the other end before projecting. With both ends behind,
            // nothing is reported.
            if(clipped) {
               if(topClipZ < -topClipW && bottomClipZ < -bottomClipW) {
                  visible = false;
               } else if(topClipZ < -topClipW) {
                  float t = (topClipZ + topClipW) / (bottomClipZ + bottomClipW) - 1.0F;
                  float x = topClipX + t * (bottomClipX - topClipX);
                  float y = topClipY + t * (bottomClipY - topClipY);
                  float w = topClipW + t * (bottomClipW - topClipW);
                  state.startX = (int)(this.renderer.screenCenterX + this.renderer.screenScaleX * x / w);
                  state.startY = (int)(this.renderer.screenCenterY + this.renderer.screenScaleY * y / w);
               } else if(bottomClipZ < -bottomClipW) {
                  float t = (bottomClipZ + bottomClipW) / (topClipZ + topClipW) - 1.0F;
                  float x = bottomClipX + t * (topClipX - bottomClipX);
                  float y = bottomClipY + t * (topClipY - bottomClipY);
                  float w = bottomClipW + t * (topClipW - bottomClipW);
                  state.endX = (int)(this.renderer.screenCenterX + this.renderer.screenScaleX * x / w);
                  state.endY = (int)(this.renderer.screenCenterY + this.renderer.screenScaleY * y / w);
               }
            }

            if(visible) {
               // padding is taken at the end whose clip z over w is larger: that end is shifted by
               // depthRadius through the projection's X and W rows, and the end's own screen X is
               // subtracted from the projected result.
               if(topClipZ / topClipW > bottomClipZ / bottomClipW) {
                  float edgeX = topClipX + projection.values[0] * this.depthRadius + projection.values[12];
                  float edgeW = topClipW + projection.values[3] * this.depthRadius + projection.values[15];
                  state.padding = (int)(this.renderer.screenCenterX - state.startX + this.renderer.screenScaleX * edgeX / edgeW);
               } else {
                  float edgeX = bottomClipX + projection.values[0] * this.depthRadius + projection.values[12];
                  float edgeW = bottomClipW + projection.values[3] * this.depthRadius + projection.values[15];
                  state.padding = (int)(this.renderer.screenCenterX - state.endX + this.renderer.screenScaleX * edgeX / edgeW);
               }

               state.visible = true;
            }
         }

         // 1032 and 6913 are GL_FRONT_AND_BACK and GL_LINE, so bit 1 of flags draws every face as
         // an outline.
         if((flags & 2) != 0) {
            OpenGL.glPolygonMode(1032, 6913);
         }

         // Faces draw under the model matrix. Sprites follow under modelView times viewMatrix,
         // which drawBillboards uses to place sprite centers.
         this.renderer.beginModelDraw();
         this.renderer.loadModelMatrix(modelView);
         this.drawFaceGroups();
         this.renderer.endDraw();
         modelView.multiplyBy(this.renderer.viewMatrix);
         this.drawBillboards(modelView);
         if((flags & 2) != 0) {
            // Restores filled front faces (1028 is GL_FRONT) after the wireframe draw.
            OpenGL.glPolygonMode(1028, 6914);
         }
      }
   }

   @Override
   public final void setYaw(int angle) {
      // Turns X and Y about the Z axis. Normals are not rotated, so only the position upload is
      // invalidated.
      int sin = TrigTable.sine[angle];
      int cos = TrigTable.cosine[angle];

      for(int v = 0; v < this.vertexCount; ++v) {
         int rotatedX = this.vertexY[v] * sin + this.vertexX[v] * cos >> 14;
         this.vertexY[v] = this.vertexY[v] * cos - this.vertexX[v] * sin >> 14;
         this.vertexX[v] = rotatedX;
      }

      if(this.positionBuffer != null) {
         this.positionBuffer.region = null;
      }

      this.boundsValid = false;
   }

   @Override
   public final void setSpeed(int speed) {
   }

   @Override
   final void drawLine(int x1, int y1, int x2, int y2) {
   }

   @Override
   final void clearCache() {
   }

   @Override
   public final void fillRect(int hue, int saturation, int lightness, int amount) {
      // face colors are packed HSL: 6 bits hue, 3 bits saturation, 7 bits lightness
      for(int face = 0; face < this.triCount; ++face) {
         int color = this.faceColors[face] & 0xffff;
         int h = color >> 10 & 63;
         int s = color >> 7 & 7;
         int l = color & 127;
         // A target of -1 leaves that channel alone; otherwise the channel moves toward the target
         // by amount / 128. With h 10, hue 42 and amount 64, h becomes 10 + (32 * 64 >> 7) = 26.
         if(hue != -1) {
            h += (hue - h) * amount >> 7;
         }

         if(saturation != -1) {
            s += (saturation - s) * amount >> 7;
         }

         if(lightness != -1) {
            l += (lightness - l) * amount >> 7;
         }

         // No clamping is applied here: each blend lands between the old value and the target.
         this.faceColors[face] = (short)(h << 10 | s << 7 | l);
      }

      // Sprite records keep their alpha byte and take the RGB of their face's new color from the
      // palette.
      if(this.bindings != null) {
         for(int i = 0; i < this.transformCount; ++i) {
            SpriteInfo binding = this.bindings[i];
            ColorRecord record = this.transforms[i];
            record.index = record.index & -16777216 | ColorLut.palette[this.faceColors[binding.originX] & 0xffff] & 16777215;
         }
      }

      // Only colors changed, so only the color upload is invalidated.
      if(this.colorBuffer != null) {
         this.colorBuffer.region = null;
      }
   }

   @Override
   public final int getRadius() {
      if(!this.boundsValid) {
         this.updateBounds();
      }

      // depthRadius is the X/Z radius; getIndex returns the full 3D radius.
      return this.depthRadius;
   }

   @Override
   public final void setOrder(int order) {
   }

   @Override
   public final int getMinX() {
      if(!this.boundsValid) {
         this.updateBounds();
      }

      return this.minX;
   }

   @Override
   public final int getMaxX() {
      if(!this.boundsValid) {
         this.updateBounds();
      }

      return this.maxX;
   }

   @Override
   public final int getMinY() {
      if(!this.boundsValid) {
         this.updateBounds();
      }

      return this.minY;
   }

   @Override
   public final int getMaxY() {
      if(!this.boundsValid) {
         this.updateBounds();
      }

      return this.maxY;
   }

   @Override
   public final void reset() {
      // Mirrors the model through the Z = 0 plane by negating Z positions and normal Z.
      for(int v = 0; v < this.vertexCount; ++v) {
         this.vertexZ[v] = -this.vertexZ[v];
      }

      for(int v = 0; v < this.renderVertexCount; ++v) {
         this.normalZ[v] = (short)(-this.normalZ[v]);
      }

      // Mirroring reverses the winding of every face, so swapping its first and third corners
      // restores the winding it had before.
      for(int face = 0; face < this.triCount; ++face) {
         short first = this.triA[face];
         this.triA[face] = this.triC[face];
         this.triC[face] = first;
      }

      if(this.normalBuffer == null && this.colorBuffer != null) {
         this.colorBuffer.region = null;
      }

      if(this.normalBuffer != null) {
         this.normalBuffer.region = null;
      }

      if(this.positionBuffer != null) {
         this.positionBuffer.region = null;
      }

      // Triangle corner order changed, so the index buffer must be rebuilt too.
      if(this.indexBuffer != null) {
         this.indexBuffer.target = null;
      }

      this.boundsValid = false;
   }

   @Override
   public final int getMaxZ() {
      if(!this.boundsValid) {
         this.updateBounds();
      }

      return this.maxZ;
   }

   // Merges the normals of vertices shared with another model so the seam is shaded smoothly.
   @Override
   public final void copyFrom(Renderer2 model, int offsetX, int offsetY, int offsetZ, boolean keep) {
      MeshModel other = (MeshModel)model;
      // Nothing is merged when either model has no faces.
      if(this.triCount != 0 && other.triCount != 0) {
         int otherVertexCount = other.vertexCount;
         int[] otherX = other.vertexX;
         int[] otherY = other.vertexY;
         int[] otherZ = other.vertexZ;
         short[] otherNormalX = other.normalX;
         short[] otherNormalY = other.normalY;
         short[] otherNormalZ = other.normalZ;
         byte[] otherCounts = other.vertexAlphas;
         short[] shadeX;
         short[] shadeY;
         short[] shadeZ;
         byte[] shadeCounts;
         // Merging adds into the shadeData copies, not into the model's own normals, so the
         // originals stay available. Each model adds its own unmerged normal, and repeated merges
         // keep adding to the copies.
         if(this.shadeData != null) {
            shadeX = this.shadeData.primary;
            shadeY = this.shadeData.secondary;
            shadeZ = this.shadeData.tertiary;
            shadeCounts = this.shadeData.flags;
         } else {
            shadeX = null;
            shadeY = null;
            shadeZ = null;
            shadeCounts = null;
         }

         short[] otherShadeX;
         short[] otherShadeY;
         short[] otherShadeZ;
         byte[] otherShadeCounts;
         if(other.shadeData != null) {
            otherShadeX = other.shadeData.primary;
            otherShadeY = other.shadeData.secondary;
            otherShadeZ = other.shadeData.tertiary;
            otherShadeCounts = other.shadeData.flags;
         } else {
            otherShadeX = null;
            otherShadeY = null;
            otherShadeZ = null;
            otherShadeCounts = null;
         }

         int[] otherSpan = other.vertexSpan;
         short[] otherRefs = other.vertexRefs;
         // The other model's bounds give a cheap box test before the exact vertex search.
         if(!other.boundsValid) {
            other.updateBounds();
         }

         short otherMinY = other.minY;
         short otherMaxY = other.maxY;
         short otherMinX = other.minX;
         short otherMaxX = other.maxX;
         short otherMinZ = other.minZ;
         short otherMaxZ = other.maxZ;

         for(int v = 0; v < this.vertexCount; ++v) {
            // The offsets move this model's vertex into the other model's space.
            int y = this.vertexY[v] - offsetY;
            if(y >= otherMinY && y <= otherMaxY) {
               int x = this.vertexX[v] - offsetX;
               if(x >= otherMinX && x <= otherMaxX) {
                  int z = this.vertexZ[v] - offsetZ;
                  if(z >= otherMinZ && z <= otherMaxZ) {
                     int ref = -1;
                     int start = this.vertexSpan[v];
                     int end = this.vertexSpan[v + 1];

                     // ref stops at the first render vertex with a non-zero count, which is a
                     // smooth corner. If none has one, ref is the last render vertex scanned, and
                     // it stays -1 only when the vertex has no render vertices.
                     for(int k = start; k < end && this.vertexRefs[k] != 0; ++k) {
                        ref = (this.vertexRefs[k] & 0xffff) - 1;
                        if(this.vertexAlphas[ref] != 0) {
                           break;
                        }
                     }

                     if(ref != -1) {
                        for(int o = 0; o < otherVertexCount; ++o) {
                           // Vertices join only on an exact coordinate match, found by a linear
                           // scan of the other model's vertices for each candidate.
                           if(x == otherX[o] && z == otherZ[o] && y == otherY[o]) {
                              int otherRef = -1;
                              int otherStart = otherSpan[o];
                              int otherEnd = otherSpan[o + 1];

                              for(int k = otherStart; k < otherEnd && otherRefs[k] != 0; ++k) {
                                 otherRef = (otherRefs[k] & 0xffff) - 1;
                                 if(otherCounts[otherRef] != 0) {
                                    break;
                                 }
                              }

                              if(otherRef != -1) {
                                 // shadeData copies are made on the first match, so a model that
                                 // shares no vertices gets no shadeData.
                                 if(shadeX == null) {
                                    this.shadeData = new ModelData();
                                    shadeX = this.shadeData.primary = ArrayUtil.copyShorts(this.normalX, -19);
                                    shadeY = this.shadeData.secondary = ArrayUtil.copyShorts(this.normalY, -121);
                                    shadeZ = this.shadeData.tertiary = ArrayUtil.copyShorts(this.normalZ, -76);
                                    shadeCounts = this.shadeData.flags = MapObjectLookup.copyBytes(this.vertexAlphas, 1194497584);
                                 }

                                 if(otherShadeX == null) {
                                    ModelData data = other.shadeData = new ModelData();
                                    otherShadeX = data.primary = ArrayUtil.copyShorts(otherNormalX, -74);
                                    otherShadeY = data.secondary = ArrayUtil.copyShorts(otherNormalY, -6);
                                    otherShadeZ = data.tertiary = ArrayUtil.copyShorts(otherNormalZ, -5);
                                    otherShadeCounts = data.flags = MapObjectLookup.copyBytes(otherCounts, 1194497584);
                                 }

                                 short nx = this.normalX[ref];
                                 short ny = this.normalY[ref];
                                 short nz = this.normalZ[ref];
                                 byte count = this.vertexAlphas[ref];
                                 int mergeStart = otherSpan[o];
                                 int mergeEnd = otherSpan[o + 1];

                                 // This model's normal and count are added to every smooth render
                                 // vertex of the matching other vertex, and the loop after does
                                 // the reverse, so both sides of the seam gain the same neighbor.
                                 for(int k = mergeStart; k < mergeEnd; ++k) {
                                    int target = otherRefs[k] - 1;
                                    if(target == -1) {
                                       break;
                                    }

                                    // Render vertices with count 0 are flat shaded and stay
                                    // untouched.
                                    if(otherShadeCounts[target] != 0) {
                                       otherShadeX[target] += nx;
                                       otherShadeY[target] += ny;
                                       otherShadeZ[target] += nz;
                                       otherShadeCounts[target] += count;
                                    }
                                 }

                                 short otherNx = otherNormalX[otherRef];
                                 short otherNy = otherNormalY[otherRef];
                                 short otherNz = otherNormalZ[otherRef];
                                 byte otherCount = otherCounts[otherRef];
                                 int ownStart = this.vertexSpan[v];
                                 int ownEnd = this.vertexSpan[v + 1];

                                 for(int k = ownStart; k < ownEnd && this.vertexRefs[k] != 0; ++k) {
                                    int target = (this.vertexRefs[k] & 0xffff) - 1;
                                    if(shadeCounts[target] != 0) {
                                       shadeX[target] += otherNx;
                                       shadeY[target] += otherNy;
                                       shadeZ[target] += otherNz;
                                       shadeCounts[target] += otherCount;
                                    }
                                 }

                                 // Normals changed for both models, so whichever upload carries
                                 // them (normals, or colors when lighting is baked) is
                                 // invalidated.
                                 if(this.normalBuffer == null && this.colorBuffer != null) {
                                    this.colorBuffer.region = null;
                                 }

                                 if(this.normalBuffer != null) {
                                    this.normalBuffer.region = null;
                                 }

                                 if(other.normalBuffer == null && other.colorBuffer != null) {
                                    other.colorBuffer.region = null;
                                 }

                                 if(other.normalBuffer != null) {
                                    other.normalBuffer.region = null;
                                 }
                              }
                           }
                        }
                     }
                  }
               }
            }
         }
      }
   }

   @Override
   public final void setOpacity(int value) {
      // layer scales lightness in adjustShade, which only the color upload uses.
      this.layer = (short)value;
      if(this.colorBuffer != null) {
         this.colorBuffer.region = null;
      }
   }

   @Override
   public final void setLayer(int value) {
      // scale divides normals in both the baked lighting and the normal upload, so both uploads
      // are invalidated.
      this.scale = (short)value;
      if(this.colorBuffer != null) {
         this.colorBuffer.region = null;
      }

      if(this.normalBuffer != null) {
         this.normalBuffer.region = null;
      }
   }

   @Override
   public final int getBrightness() {
      return this.layer;
   }

   @Override
   public final int getColorIndex() {
      return this.scale;
   }

   @Override
   public final void refresh() {
      // Uploads without drawing. It writes non-cached vertex data, then the index buffer unless
      // that belongs to a shared slot, then frees whatever is no longer needed.
      if(this.renderVertexCount > 0 && this.liveFaceCount > 0) {
         this.buildVertexBuffers(false);
         if((this.colorState & 16) == 0 && this.indexBuffer != null && this.indexBuffer.target == null) {
            this.buildColorBuffer(false);
         }

         this.refreshState();
      }
   }

   @Override
   final boolean hasContent() {
      // Without vertex groups the caller gets false and coordinates stay as they are.
      if(this.groups == null) {
         return false;
      } else {
         // Multiplies every coordinate by 16; the group transforms shift their offsets by 4 to
         // match, and flushBatch divides back with rounding. The shared pivot is zeroed.
         for(int v = 0; v < this.allocCount; ++v) {
            this.vertexX[v] <<= 4;
            this.vertexY[v] <<= 4;
            this.vertexZ[v] <<= 4;
         }

         centerX = 0;
         centerY = 0;
         centerZ = 0;
         return true;
      }
   }

   @Override
   public final void writeBytes(byte alpha, byte[] source) {
      // With no source, every face gets alpha as given.
      if(source == null) {
         for(int face = 0; face < this.triCount; ++face) {
            this.alphas[face] = alpha;
         }
      } else {
         for(int face = 0; face < this.triCount; ++face) {
            // Combines as 255 - (255 - s) * (255 - a) / 255, so the result is never below either
            // input. For s 128 and a 128: 255 - 127 * 127 / 255 = 255 - 63 = 192.
            int combined = 255 - (255 - (source[face] & 255)) * (255 - (alpha & 255)) / 255;
            this.alphas[face] = (byte)combined;
         }
      }

      if(this.colorBuffer != null) {
         this.colorBuffer.region = null;
      }
   }

   @Override
   public final boolean isVisible() {
      if(this.faceTextures == null) {
         return true;
      } else {
         // Every textured face must have a material the owner reports as compatible; untextured
         // faces (-1) are ignored.
         for(int face = 0; face < this.faceTextures.length; ++face) {
            if(this.faceTextures[face] != -1 && !this.renderer.owner.isCompatible(this.renderer.owner.lookup(this.faceTextures[face], 1743563773))) {
               return false;
            }
         }

         return true;
      }
   }

   @Override
   public final boolean isLoaded() {
      return this.translucent;
   }

   /**
    * Reports hasEffects, set when any face material scrolls.
    */
   @Override
   public final boolean isDirty() {
      return this.hasEffects;
   }

   @Override
   final void endBatch() {
   }

   @Override
   public final int getTextureId() {
      return 0;
   }

   /**
    * Whole-model version of the group operations. Mode 0 stores the vertex centroid plus (dx, dy,
    * dz) in the shared pivot; 1 translates; 2 rotates about the pivot; 3 scales about it by d /
    * 128. Mode 5 steps face alpha, 7 shifts HSL, and 8, 10 and 9 adjust the sprite records; other
    * modes do nothing. As in the group versions, offsets are multiplied by 16.
    */
   @Override
   final void setVertexColor(int mode, int dx, int dy, int dz) {
      if(mode == 0) {
         // The centroid is the integer mean of all vertices plus the offset shifted by 4; with no
         // vertices it is the offset alone.
         int count = 0;
         centerX = 0;
         centerY = 0;
         centerZ = 0;

         for(int v = 0; v < this.vertexCount; ++v) {
            centerX += this.vertexX[v];
            centerY += this.vertexY[v];
            centerZ += this.vertexZ[v];
            ++count;
         }

         if(count > 0) {
            centerX = centerX / count + (dx << 4);
            centerY = centerY / count + (dy << 4);
            centerZ = centerZ / count + (dz << 4);
         } else {
            centerX = dx << 4;
            centerY = dy << 4;
            centerZ = dz << 4;
         }
      } else if(mode == 1) {
         for(int v = 0; v < this.vertexCount; ++v) {
            this.vertexX[v] += dx << 4;
            this.vertexY[v] += dy << 4;
            this.vertexZ[v] += dz << 4;
         }
      } else if(mode == 2) {
         for(int v = 0; v < this.vertexCount; ++v) {
            this.vertexX[v] -= centerX;
            this.vertexY[v] -= centerY;
            this.vertexZ[v] -= centerZ;
            // Rotations apply in z, x, y order about the pivot. Adding 16383 before >> 14 rounds
            // each fixed-point product up. Zero angles are skipped.
            if(dz != 0) {
               int sin = TrigTable.sine[dz];
               int cos = TrigTable.cosine[dz];
               int rotated = this.vertexY[v] * sin + this.vertexX[v] * cos + 16383 >> 14;
               this.vertexY[v] = this.vertexY[v] * cos - this.vertexX[v] * sin + 16383 >> 14;
               this.vertexX[v] = rotated;
            }

            if(dx != 0) {
               int sin = TrigTable.sine[dx];
               int cos = TrigTable.cosine[dx];
               int rotated = this.vertexY[v] * cos - this.vertexZ[v] * sin + 16383 >> 14;
               this.vertexZ[v] = this.vertexY[v] * sin + this.vertexZ[v] * cos + 16383 >> 14;
               this.vertexY[v] = rotated;
            }

            if(dy != 0) {
               int sin = TrigTable.sine[dy];
               int cos = TrigTable.cosine[dy];
               int rotated = this.vertexZ[v] * sin + this.vertexX[v] * cos + 16383 >> 14;
               this.vertexZ[v] = this.vertexZ[v] * cos - this.vertexX[v] * sin + 16383 >> 14;
               this.vertexX[v] = rotated;
            }

            this.vertexX[v] += centerX;
            this.vertexY[v] += centerY;
            this.vertexZ[v] += centerZ;
         }
      } else if(mode == 3) {
         for(int v = 0; v < this.vertexCount; ++v) {
            this.vertexX[v] -= centerX;
            this.vertexY[v] -= centerY;
            this.vertexZ[v] -= centerZ;
            // Division truncates toward zero. With the pivot subtracted, -3 scaled by 64 gives
            // -192 / 128 = -1, where the group versions' >> 7 gives -2.
            this.vertexX[v] = this.vertexX[v] * dx / 128;
            this.vertexY[v] = this.vertexY[v] * dy / 128;
            this.vertexZ[v] = this.vertexZ[v] * dz / 128;
            this.vertexX[v] += centerX;
            this.vertexY[v] += centerY;
            this.vertexZ[v] += centerZ;
         }
      } else if(mode == 5) {
         for(int face = 0; face < this.triCount; ++face) {
            // dx steps alpha by 8 per unit, clamped to 0..255.
            int alpha = (this.alphas[face] & 255) + dx * 8;
            if(alpha < 0) {
               alpha = 0;
            } else if(alpha > 255) {
               alpha = 255;
            }

            this.alphas[face] = (byte)alpha;
         }

         if(this.colorBuffer != null) {
            this.colorBuffer.region = null;
         }

         if(this.bindings != null) {
            for(int i = 0; i < this.transformCount; ++i) {
               SpriteInfo binding = this.bindings[i];
               ColorRecord record = this.transforms[i];
               // Sprite records take 255 minus their face's alpha as the top byte, matching the
               // alpha written for face corners.
               record.index = record.index & 16777215 | 255 - (this.alphas[binding.originX] & 255) << 24;
            }
         }
      } else if(mode == 7) {
         for(int face = 0; face < this.triCount; ++face) {
            int color = this.faceColors[face] & 0xffff;
            int h = color >> 10 & 63;
            int s = color >> 7 & 7;
            int l = color & 127;
            // Hue wraps modulo 64, so h 62 plus 5 becomes 3. Saturation moves by dy / 4 and
            // lightness by dz, both clamped.
            int hue = h + dx & 63;
            int saturation = s + dy / 4;
            if(saturation < 0) {
               saturation = 0;
            } else if(saturation > 7) {
               saturation = 7;
            }

            int lightness = l + dz;
            if(lightness < 0) {
               lightness = 0;
            } else if(lightness > 127) {
               lightness = 127;
            }

            this.faceColors[face] = (short)(hue << 10 | saturation << 7 | lightness);
         }

         if(this.colorBuffer != null) {
            this.colorBuffer.region = null;
         }

         if(this.bindings != null) {
            for(int i = 0; i < this.transformCount; ++i) {
               SpriteInfo binding = this.bindings[i];
               ColorRecord record = this.transforms[i];
               record.index = record.index & -16777216 | ColorLut.palette[this.faceColors[binding.originX] & 0xffff] & 16777215;
            }
         }
      } else if(mode == 8) {
         // Modes 8, 10 and 9 act on every sprite record: 8 adds to blue and alpha, which
         // drawBillboards adds to the sprite's view X and Y; 10 scales red and green by d / 128; 9
         // adds to weight, wrapping at 16384.
         for(int i = 0; i < this.transformCount; ++i) {
            ColorRecord record = this.transforms[i];
            record.blue += dx;
            record.alpha += dy;
         }
      } else if(mode == 10) {
         for(int i = 0; i < this.transformCount; ++i) {
            ColorRecord record = this.transforms[i];
            record.red = record.red * dx >> 7;
            record.green = record.green * dy >> 7;
         }
      } else if(mode == 9) {
         for(int i = 0; i < this.transformCount; ++i) {
            ColorRecord record = this.transforms[i];
            record.weight = record.weight + dx & 16383;
         }
      }
   }

   /**
    * Same operations as setVertexColor, restricted to the vertex groups listed in groupIds; ids
    * past the group table are ignored. Offsets are multiplied by 16 to match coordinates scaled up
    * by hasContent. Bit 0 of order picks the rotation order: clear rotates z, x, y; set rotates x,
    * z, y.
    */
   @Override
   final void applyTransform(int mode, int[] groupIds, int a1, int a2, int a3, int order, boolean rotateNormals) {
      int length = groupIds.length;
      if(mode == 0) {
         int offsetX = a1 << 4;
         int offsetY = a2 << 4;
         int offsetZ = a3 << 4;
         int count = 0;
         centerX = 0;
         centerY = 0;
         centerZ = 0;

         for(int g = 0; g < length; ++g) {
            int group = groupIds[g];
            // Group ids at or past the table's length are skipped.
            if(group < this.groups.length) {
               int[] members = this.groups[group];

               for(int m = 0; m < members.length; ++m) {
                  int v = members[m];
                  centerX += this.vertexX[v];
                  centerY += this.vertexY[v];
                  centerZ += this.vertexZ[v];
                  ++count;
               }
            }
         }

         if(count > 0) {
            centerX = centerX / count + offsetX;
            centerY = centerY / count + offsetY;
            centerZ = centerZ / count + offsetZ;
         } else {
            centerX = offsetX;
            centerY = offsetY;
            centerZ = offsetZ;
         }
      } else if(mode == 1) {
         int offsetX = a1 << 4;
         int offsetY = a2 << 4;
         int offsetZ = a3 << 4;

         for(int g = 0; g < length; ++g) {
            int group = groupIds[g];
            if(group < this.groups.length) {
               int[] members = this.groups[group];

               for(int m = 0; m < members.length; ++m) {
                  int v = members[m];
                  this.vertexX[v] += offsetX;
                  this.vertexY[v] += offsetY;
                  this.vertexZ[v] += offsetZ;
               }
            }
         }
      } else if(mode == 2) {
         for(int g = 0; g < length; ++g) {
            int group = groupIds[g];
            if(group < this.groups.length) {
               int[] members = this.groups[group];
               if((order & 1) == 0) {
                  for(int m = 0; m < members.length; ++m) {
                     int v = members[m];
                     this.vertexX[v] -= centerX;
                     this.vertexY[v] -= centerY;
                     this.vertexZ[v] -= centerZ;
                     if(a3 != 0) {
                        int sin = TrigTable.sine[a3];
                        int cos = TrigTable.cosine[a3];
                        // Adding 16383 before >> 14 rounds up; a zero angle is skipped rather than
                        // computed.
                        int rotated = this.vertexY[v] * sin + this.vertexX[v] * cos + 16383 >> 14;
                        this.vertexY[v] = this.vertexY[v] * cos - this.vertexX[v] * sin + 16383 >> 14;
                        this.vertexX[v] = rotated;
                     }

                     if(a1 != 0) {
                        int sin = TrigTable.sine[a1];
                        int cos = TrigTable.cosine[a1];
                        int rotated = this.vertexY[v] * cos - this.vertexZ[v] * sin + 16383 >> 14;
                        this.vertexZ[v] = this.vertexY[v] * sin + this.vertexZ[v] * cos + 16383 >> 14;
                        this.vertexY[v] = rotated;
                     }

                     if(a2 != 0) {
                        int sin = TrigTable.sine[a2];
                        int cos = TrigTable.cosine[a2];
                        int rotated = this.vertexZ[v] * sin + this.vertexX[v] * cos + 16383 >> 14;
                        this.vertexZ[v] = this.vertexZ[v] * cos - this.vertexX[v] * sin + 16383 >> 14;
                        this.vertexX[v] = rotated;
                     }

                     this.vertexX[v] += centerX;
                     this.vertexY[v] += centerY;
                     this.vertexZ[v] += centerZ;
                  }
               } else {
                  for(int m = 0; m < members.length; ++m) {
                     int v = members[m];
                     this.vertexX[v] -= centerX;
                     this.vertexY[v] -= centerY;
                     this.vertexZ[v] -= centerZ;
                     if(a1 != 0) {
                        int sin = TrigTable.sine[a1];
                        int cos = TrigTable.cosine[a1];
                        int rotated = this.vertexY[v] * cos - this.vertexZ[v] * sin + 16383 >> 14;
                        this.vertexZ[v] = this.vertexY[v] * sin + this.vertexZ[v] * cos + 16383 >> 14;
                        this.vertexY[v] = rotated;
                     }

                     if(a3 != 0) {
                        int sin = TrigTable.sine[a3];
                        int cos = TrigTable.cosine[a3];
                        int rotated = this.vertexY[v] * sin + this.vertexX[v] * cos + 16383 >> 14;
                        this.vertexY[v] = this.vertexY[v] * cos - this.vertexX[v] * sin + 16383 >> 14;
                        this.vertexX[v] = rotated;
                     }

                     if(a2 != 0) {
                        int sin = TrigTable.sine[a2];
                        int cos = TrigTable.cosine[a2];
                        int rotated = this.vertexZ[v] * sin + this.vertexX[v] * cos + 16383 >> 14;
                        this.vertexZ[v] = this.vertexZ[v] * cos - this.vertexX[v] * sin + 16383 >> 14;
                        this.vertexX[v] = rotated;
                     }

                     this.vertexX[v] += centerX;
                     this.vertexY[v] += centerY;
                     this.vertexZ[v] += centerZ;
                  }
               }
            }
         }

         // The normals of every render vertex of each moved vertex turn too, always in z, x, y
         // order and with no pivot.
         if(rotateNormals) {
            for(int g = 0; g < length; ++g) {
               int group = groupIds[g];
               if(group < this.groups.length) {
                  int[] members = this.groups[group];

                  for(int m = 0; m < members.length; ++m) {
                     int v = members[m];
                     int start = this.vertexSpan[v];
                     int end = this.vertexSpan[v + 1];

                     for(int k = start; k < end && this.vertexRefs[k] != 0; ++k) {
                        int n = (this.vertexRefs[k] & 0xffff) - 1;
                        if(a3 != 0) {
                           int sin = TrigTable.sine[a3];
                           int cos = TrigTable.cosine[a3];
                           int rotated = this.normalY[n] * sin + this.normalX[n] * cos + 16383 >> 14;
                           this.normalY[n] = (short)(this.normalY[n] * cos - this.normalX[n] * sin + 16383 >> 14);
                           this.normalX[n] = (short)rotated;
                        }

                        if(a1 != 0) {
                           int sin = TrigTable.sine[a1];
                           int cos = TrigTable.cosine[a1];
                           int rotated = this.normalY[n] * cos - this.normalZ[n] * sin + 16383 >> 14;
                           this.normalZ[n] = (short)(this.normalY[n] * sin + this.normalZ[n] * cos + 16383 >> 14);
                           this.normalY[n] = (short)rotated;
                        }

                        if(a2 != 0) {
                           int sin = TrigTable.sine[a2];
                           int cos = TrigTable.cosine[a2];
                           int rotated = this.normalZ[n] * sin + this.normalX[n] * cos + 16383 >> 14;
                           this.normalZ[n] = (short)(this.normalZ[n] * cos - this.normalX[n] * sin + 16383 >> 14);
                           this.normalX[n] = (short)rotated;
                        }
                     }
                  }
               }
            }

            // Normals changed, so whichever upload carries them is invalidated.
            if(this.normalBuffer == null && this.colorBuffer != null) {
               this.colorBuffer.region = null;
            }

            if(this.normalBuffer != null) {
               this.normalBuffer.region = null;
            }
         }
      } else if(mode == 3) {
         for(int g = 0; g < length; ++g) {
            int group = groupIds[g];
            if(group < this.groups.length) {
               int[] members = this.groups[group];

               for(int m = 0; m < members.length; ++m) {
                  int v = members[m];
                  this.vertexX[v] -= centerX;
                  this.vertexY[v] -= centerY;
                  this.vertexZ[v] -= centerZ;
                  // >> 7 makes 128 the identity scale, 256 double and 64 half, about the pivot.
                  this.vertexX[v] = this.vertexX[v] * a1 >> 7;
                  this.vertexY[v] = this.vertexY[v] * a2 >> 7;
                  this.vertexZ[v] = this.vertexZ[v] * a3 >> 7;
                  this.vertexX[v] += centerX;
                  this.vertexY[v] += centerY;
                  this.vertexZ[v] += centerZ;
               }
            }
         }
      } else if(mode == 5) {
         // Modes 5 and 7 work on face groups; without groupIndices they do nothing.
         if(this.groupIndices != null) {
            for(int g = 0; g < length; ++g) {
               int group = groupIds[g];
               if(group < this.groupIndices.length) {
                  int[] members = this.groupIndices[group];

                  for(int m = 0; m < members.length; ++m) {
                     int face = members[m];
                     int alpha = (this.alphas[face] & 255) + a1 * 8;
                     if(alpha < 0) {
                        alpha = 0;
                     } else if(alpha > 255) {
                        alpha = 255;
                     }

                     this.alphas[face] = (byte)alpha;
                  }

                  // The color upload is invalidated only for groups that have faces.
                  if(members.length > 0 && this.colorBuffer != null) {
                     this.colorBuffer.region = null;
                  }
               }
            }

            if(this.bindings != null) {
               for(int i = 0; i < this.transformCount; ++i) {
                  SpriteInfo binding = this.bindings[i];
                  ColorRecord record = this.transforms[i];
                  record.index = record.index & 16777215 | 255 - (this.alphas[binding.originX] & 255) << 24;
               }
            }
         }
      } else if(mode == 7) {
         if(this.groupIndices != null) {
            for(int g = 0; g < length; ++g) {
               int group = groupIds[g];
               if(group < this.groupIndices.length) {
                  int[] members = this.groupIndices[group];

                  for(int m = 0; m < members.length; ++m) {
                     int face = members[m];
                     int color = this.faceColors[face] & 0xffff;
                     int h = color >> 10 & 63;
                     int s = color >> 7 & 7;
                     int l = color & 127;
                     int hue = h + a1 & 63;
                     int saturation = s + a2 / 4;
                     if(saturation < 0) {
                        saturation = 0;
                     } else if(saturation > 7) {
                        saturation = 7;
                     }

                     int lightness = l + a3;
                     if(lightness < 0) {
                        lightness = 0;
                     } else if(lightness > 127) {
                        lightness = 127;
                     }

                     this.faceColors[face] = (short)(hue << 10 | saturation << 7 | lightness);
                  }

                  if(members.length > 0 && this.colorBuffer != null) {
                     this.colorBuffer.region = null;
                  }
               }
            }

            if(this.bindings != null) {
               for(int i = 0; i < this.transformCount; ++i) {
                  SpriteInfo binding = this.bindings[i];
                  ColorRecord record = this.transforms[i];
                  record.index = record.index & -16777216 | ColorLut.palette[this.faceColors[binding.originX] & 0xffff] & 16777215;
               }
            }
         }
      } else if(mode == 8) {
         // Modes 8, 10 and 9 map groups to sprite record indices through vertexGroups, and do
         // nothing without it.
         if(this.vertexGroups != null) {
            for(int g = 0; g < length; ++g) {
               int group = groupIds[g];
               if(group < this.vertexGroups.length) {
                  int[] members = this.vertexGroups[group];

                  for(int m = 0; m < members.length; ++m) {
                     ColorRecord record = this.transforms[members[m]];
                     record.blue += a1;
                     record.alpha += a2;
                  }
               }
            }
         }
      } else if(mode == 10) {
         if(this.vertexGroups != null) {
            for(int g = 0; g < length; ++g) {
               int group = groupIds[g];
               if(group < this.vertexGroups.length) {
                  int[] members = this.vertexGroups[group];

                  for(int m = 0; m < members.length; ++m) {
                     ColorRecord record = this.transforms[members[m]];
                     record.red = record.red * a1 >> 7;
                     record.green = record.green * a2 >> 7;
                  }
               }
            }
         }
      } else if(mode == 9 && this.vertexGroups != null) {
         for(int g = 0; g < length; ++g) {
            int group = groupIds[g];
            if(group < this.vertexGroups.length) {
               int[] members = this.vertexGroups[group];

               for(int m = 0; m < members.length; ++m) {
                  ColorRecord record = this.transforms[members[m]];
                  record.weight = record.weight + a1 & 16383;
               }
            }
         }
      }
   }

   /**
    * Undoes hasContent by dividing by 16, rounding to nearest with halves going down: 23, 24 and 25
    * become 1, 1 and 2.
    */
   @Override
   final void flushBatch() {
      // Covers allocCount entries, as hasContent does.
      for(int v = 0; v < this.allocCount; ++v) {
         this.vertexX[v] = this.vertexX[v] + 7 >> 4;
         this.vertexY[v] = this.vertexY[v] + 7 >> 4;
         this.vertexZ[v] = this.vertexZ[v] + 7 >> 4;
      }

      if(this.positionBuffer != null) {
         this.positionBuffer.region = null;
      }

      this.boundsValid = false;
   }

   @Override
   public final void setStretch(int angle) {
      // The same X/Z rotation as setClip, but normals are left alone.
      int sin = TrigTable.sine[angle];
      int cos = TrigTable.cosine[angle];

      for(int v = 0; v < this.vertexCount; ++v) {
         int rotatedX = this.vertexZ[v] * sin + this.vertexX[v] * cos >> 14;
         this.vertexZ[v] = this.vertexZ[v] * cos - this.vertexX[v] * sin >> 14;
         this.vertexX[v] = rotatedX;
      }

      if(this.positionBuffer != null) {
         this.positionBuffer.region = null;
      }

      this.boundsValid = false;
   }

   @Override
   public final Billboard[] getCells() {
      return this.billboards;
   }

   @Override
   public final void setPivot(int x, int y, int z) {
   }

   @Override
   public final void setPosition(int x, int y, int z) {
   }

   @Override
   public final boolean pick(int mouseX, int mouseY, AffineMatrix transform, boolean boundsOnly, int expand) {
      // tempMatrix is renderer scratch shared with bindSource; for this call it holds the
      // transform times viewProjection.
      Matrix4 matrix = this.renderer.tempMatrix;
      matrix.setFromAffine(transform);
      matrix.multiplyBy(this.renderer.viewProjection);
      boolean anyVisible = false;
      int minScreenX = Integer.MAX_VALUE;
      int maxScreenX = Integer.MIN_VALUE;
      int minScreenY = Integer.MAX_VALUE;
      int maxScreenY = Integer.MIN_VALUE;
      if(!this.boundsValid) {
         this.updateBounds();
      }

      // The box is the bounds grown about their center by a factor of 1 << expand: expand 0 keeps
      // them and 1 doubles each half extent. For minX -10, maxX 30 and expand 1, halfX is 20 and
      // midX is 10, so X spans -30 to 50.
      int halfX = this.maxX - this.minX >> 1;
      int halfY = this.maxY - this.minY >> 1;
      int halfZ = this.maxZ - this.minZ >> 1;
      int midX = this.minX + halfX;
      int midY = this.minY + halfY;
      int midZ = this.minZ + halfZ;
      int lowX = midX - (halfX << expand);
      int lowY = midY - (halfY << expand);
      int lowZ = midZ - (halfZ << expand);
      int highX = midX + (halfX << expand);
      int highY = midY + (halfY << expand);
      int highZ = midZ + (halfZ << expand);
      cornerXs[0] = lowX;
      cornerYs[0] = lowY;
      cornerZs[0] = lowZ;
      cornerXs[1] = highX;
      cornerYs[1] = lowY;
      cornerZs[1] = lowZ;
      cornerXs[2] = lowX;
      cornerYs[2] = highY;
      cornerZs[2] = lowZ;
      cornerXs[3] = highX;
      cornerYs[3] = highY;
      cornerZs[3] = lowZ;
      cornerXs[4] = lowX;
      cornerYs[4] = lowY;
      cornerZs[4] = highZ;
      cornerXs[5] = highX;
      cornerYs[5] = lowY;
      cornerZs[5] = highZ;
      cornerXs[6] = lowX;
      cornerYs[6] = highY;
      cornerZs[6] = highZ;
      cornerXs[7] = highX;
      cornerYs[7] = highY;
      cornerZs[7] = highZ;

      // Corners behind the near plane are left out of the screen rectangle; if every corner is,
      // the pick fails.
      for(int corner = 0; corner < 8; ++corner) {
         int x = cornerXs[corner];
         int y = cornerYs[corner];
         int z = cornerZs[corner];
         float clipZ = matrix.values[2] * x + matrix.values[6] * y + matrix.values[10] * z + matrix.values[14];
         float clipW = matrix.values[3] * x + matrix.values[7] * y + matrix.values[11] * z + matrix.values[15];
         if(clipZ >= -clipW) {
            float clipX = matrix.values[0] * x + matrix.values[4] * y + matrix.values[8] * z + matrix.values[12];
            float clipY = matrix.values[1] * x + matrix.values[5] * y + matrix.values[9] * z + matrix.values[13];
            int screenX = (int)(this.renderer.screenCenterX + this.renderer.screenScaleX * clipX / clipW);
            int screenY = (int)(this.renderer.screenCenterY + this.renderer.screenScaleY * clipY / clipW);
            if(screenX < minScreenX) {
               minScreenX = screenX;
            }

            if(screenX > maxScreenX) {
               maxScreenX = screenX;
            }

            if(screenY < minScreenY) {
               minScreenY = screenY;
            }

            if(screenY > maxScreenY) {
               maxScreenY = screenY;
            }

            anyVisible = true;
         }
      }

      // The mouse must lie strictly inside the rectangle spanned by the projected corners.
      if(anyVisible && mouseX > minScreenX && mouseX < maxScreenX && mouseY > minScreenY && mouseY < maxScreenY) {
         if(boundsOnly) {
            return true;
         } else {
            // The projection scratch lives in the renderer and grows to renderVertexCount; its contents are
            // overwritten on every call.
            if(this.renderer.projectedX.length < this.renderVertexCount) {
               this.renderer.projectedX = new int[this.renderVertexCount];
               this.renderer.projectedY = new int[this.renderVertexCount];
            }

            int[] screenXs = this.renderer.projectedX;
            int[] screenYs = this.renderer.projectedY;

            // Each source vertex's screen position is copied to all its render vertices, because
            // triangles index render vertices.
            for(int v = 0; v < this.vertexCount; ++v) {
               int x = this.vertexX[v];
               int y = this.vertexY[v];
               int z = this.vertexZ[v];
               float clipZ = matrix.values[2] * x + matrix.values[6] * y + matrix.values[10] * z + matrix.values[14];
               float clipW = matrix.values[3] * x + matrix.values[7] * y + matrix.values[11] * z + matrix.values[15];
               if(clipZ >= -clipW) {
                  float clipX = matrix.values[0] * x + matrix.values[4] * y + matrix.values[8] * z + matrix.values[12];
                  float clipY = matrix.values[1] * x + matrix.values[5] * y + matrix.values[9] * z + matrix.values[13];
                  int start = this.vertexSpan[v];
                  int end = this.vertexSpan[v + 1];

                  for(int k = start; k < end && this.vertexRefs[k] != 0; ++k) {
                     int ref = (this.vertexRefs[k] & 0xffff) - 1;
                     screenXs[ref] = (int)(this.renderer.screenCenterX + this.renderer.screenScaleX * clipX / clipW);
                     screenYs[ref] = (int)(this.renderer.screenCenterY + this.renderer.screenScaleY * clipY / clipW);
                  }
               } else {
                  int start = this.vertexSpan[v];
                  int end = this.vertexSpan[v + 1];

                  for(int k = start; k < end && this.vertexRefs[k] != 0; ++k) {
                     // -999999 marks a render vertex behind the near plane; only X is marked, and
                     // faces that use it are skipped.
                     screenXs[(this.vertexRefs[k] & 0xffff) - 1] = -999999;
                  }
               }
            }

            for(int face = 0; face < this.triCount; ++face) {
               int a = this.triA[face] & 0xffff;
               int b = this.triB[face] & 0xffff;
               int c = this.triC[face] & 0xffff;
               // A face hits when none of its corners is marked and the mouse lies within the
               // face's screen bounding box, which is looser than the exact triangle.
               if(screenXs[a] != -999999 && screenXs[b] != -999999 && screenXs[c] != -999999 && this.rangeOverlaps(mouseX, mouseY, screenYs[a], screenYs[b], screenYs[c], screenXs[a], screenXs[b], screenXs[c])) {
                  return true;
               }
            }

            return false;
         }
      } else {
         return false;
      }
   }

   private final boolean rangeOverlaps(int x, int y, int y1, int y2, int y3, int x1, int x2, int x3) {
      // Returns false only when the point lies strictly beyond all three corners on one side, so a
      // point on the box edge counts as inside.
      if(y < y1 && y < y2 && y < y3) {
         return false;
      } else if(y > y1 && y > y2 && y > y3) {
         return false;
      } else if(x < x1 && x < x2 && x < x3) {
         return false;
      } else if(x > x1 && x > x2 && x > x3) {
         return false;
      } else {
         return true;
      }
   }

   @Override
   public final InterpreterOps wrapState(InterpreterOps previous) {
      // Returns null for a model with no render vertices; otherwise a raster of the sheared
      // top-down footprint, reusing previous when it fits.
      if(this.renderVertexCount == 0) {
         return null;
      } else {
         if(!this.boundsValid) {
            this.updateBounds();
         }

         int left;
         int right;
         // Each vertex maps to x - (y * shearX >> 8), then shifts down by shadowShift. With
         // positive shear the smallest result comes from maxY and the largest from minY; with
         // negative shear it is the reverse. For minX 0, maxY 100, shearX 128 and shift 0, left =
         // 0 - 50 = -50.
         if(this.renderer.shadowShearX > 0) {
            left = this.minX - (this.maxY * this.renderer.shadowShearX >> 8) >> this.renderer.shadowShift;
            right = this.maxX - (this.minY * this.renderer.shadowShearX >> 8) >> this.renderer.shadowShift;
         } else {
            left = this.minX - (this.minY * this.renderer.shadowShearX >> 8) >> this.renderer.shadowShift;
            right = this.maxX - (this.maxY * this.renderer.shadowShearX >> 8) >> this.renderer.shadowShift;
         }

         int top;
         int bottom;
         if(this.renderer.shadowShearZ > 0) {
            top = this.minZ - (this.maxY * this.renderer.shadowShearZ >> 8) >> this.renderer.shadowShift;
            bottom = this.maxZ - (this.minY * this.renderer.shadowShearZ >> 8) >> this.renderer.shadowShift;
         } else {
            top = this.minZ - (this.minY * this.renderer.shadowShearZ >> 8) >> this.renderer.shadowShift;
            bottom = this.maxZ - (this.maxY * this.renderer.shadowShearZ >> 8) >> this.renderer.shadowShift;
         }

         // Bounds are inclusive, so each size adds one: left -50 and right 20 give width 71.
         int width = right - left + 1;
         int height = bottom - top + 1;
         SoftwareRasterizer cached = (SoftwareRasterizer)previous;
         SoftwareRasterizer raster;
         // A cached raster that fits is cleared and reused; otherwise a new one is made.
         if(cached != null && cached.fits(width, height)) {
            raster = cached;
            raster.clear();
         } else {
            raster = new SoftwareRasterizer(this.renderer, width, height);
         }

         raster.setBounds(left, top, right, bottom);
         this.rasterizeFaces(raster);
         return raster;
      }
   }

   /**
    * Projects every vertex with the same shear as wrapState and fills the model's faces into the
    * raster.
    */
   private final void rasterizeFaces(SoftwareRasterizer raster) {
      // Uses the renderer's projection scratch, grown as needed, as pick does.
      if(this.renderer.projectedX.length < this.renderVertexCount) {
         this.renderer.projectedX = new int[this.renderVertexCount];
         this.renderer.projectedY = new int[this.renderVertexCount];
      }

      int[] screenXs = this.renderer.projectedX;
      int[] screenYs = this.renderer.projectedY;

      for(int v = 0; v < this.vertexCount; ++v) {
         // Offsets by the raster's origin so that the left and top bounds map to 0.
         int x = (this.vertexX[v] - (this.vertexY[v] * this.renderer.shadowShearX >> 8) >> this.renderer.shadowShift) - raster.x;
         int y = (this.vertexZ[v] - (this.vertexY[v] * this.renderer.shadowShearZ >> 8) >> this.renderer.shadowShift) - raster.y;
         int start = this.vertexSpan[v];
         int end = this.vertexSpan[v + 1];

         for(int k = start; k < end && this.vertexRefs[k] != 0; ++k) {
            int ref = (this.vertexRefs[k] & 0xffff) - 1;
            screenXs[ref] = x;
            screenYs[ref] = y;
         }
      }

      for(int face = 0; face < this.liveFaceCount; ++face) {
         if(this.alphas == null || this.alphas[face] <= 128) {
            int a = this.triA[face] & 0xffff;
            int b = this.triB[face] & 0xffff;
            int c = this.triC[face] & 0xffff;
            int x1 = screenXs[a];
            int x2 = screenXs[b];
            int x3 = screenXs[c];
            int y1 = screenYs[a];
            int y2 = screenYs[b];
            int y3 = screenYs[c];
            // Faces are filled only when their signed area is positive, so only one winding is
            // drawn.
            if((x1 - x2) * (y2 - y3) - (y2 - y1) * (x3 - x2) > 0) {
               raster.fillTriangle(y1, y2, y3, x1, x2, x3);
            }
         }
      }
   }

   @Override
   public final InterpreterOps mergeState(InterpreterOps previous) {
      return null;
   }

   private final void drawFaceGroups() {
      if(this.liveFaceCount != 0) {
         // Holders taken from shared slot storage are rebuilt first, into the cached buffers, and
         // that call clears colorState. The non-cached pass then writes whatever still has no
         // region.
         if(this.colorState != 0) {
            this.buildVertexBuffers(true);
         }

         this.buildVertexBuffers(false);
         // A model whose index holder is null draws no faces.
         if(this.indexBuffer != null) {
            if(this.indexBuffer.target == null) {
               this.buildColorBuffer((this.colorState & 16) != 0);
            }

            if(this.indexBuffer.target != null) {
               this.renderer.enableLighting(this.normalBuffer != null);
               this.renderer.setVertexArrays(this.positionBuffer, this.normalBuffer, this.colorBuffer, this.texCoordBuffer);
               // One draw per texture run, using the texture of the run's first face; each face
               // contributes three indices, starting at start * 3.
               int groupCount = this.groupStarts.length - 1;

               for(int group = 0; group < groupCount; ++group) {
                  int start = this.groupStarts[group];
                  int end = this.groupStarts[group + 1];
                  int texture = this.faceTextures[start] == -1 ? -1 : this.faceTextures[start] & 0xffff;
                  this.renderer.setMaterial(texture, this.normalBuffer != null);
                  this.renderer.drawElements(this.indexBuffer.target, 4, start * 3, (end - start) * 3);
               }
            }
         }

         // Frees the CPU arrays that the uploads just made unnecessary.
         this.refreshState();
      }
   }

   /**
    * Draws one textured quad per sprite record, placed at the centroid of its face and pulled
    * toward the eye, with its own color, texture and blend mode.
    */
   private final void drawBillboards(Matrix4 view) {
      if(this.bindings != null) {
         Matrix4 billboardMatrix = this.renderer.billboardMatrix;
         this.renderer.beginBillboardDraw();
         // Depth writes stay off while a translucent model's sprites draw and are turned back on
         // afterwards.
         this.renderer.setDepthWrite(!this.translucent);
         this.renderer.enableLighting(false);
         this.renderer.setVertexArrays(this.renderer.billboardPositions, null, null, this.renderer.billboardTexCoords);

         for(int i = 0; i < this.transformCount; ++i) {
            SpriteInfo binding = this.bindings[i];
            ColorRecord record = this.transforms[i];
            // Sprites marked flipped are skipped while the renderer reports flipping disabled.
            if(!binding.flipped || !this.renderer.isFlipDisabled()) {
               // The sprite center is the mean of its face's three source vertices, then taken
               // into view space.
               float centroidX = (this.vertexX[binding.originY] + this.vertexX[binding.sizeX] + this.vertexX[binding.sizeY]) * 0.3333333F;
               float centroidY = (this.vertexY[binding.originY] + this.vertexY[binding.sizeX] + this.vertexY[binding.sizeY]) * 0.3333333F;
               float centroidZ = (this.vertexZ[binding.originY] + this.vertexZ[binding.sizeX] + this.vertexZ[binding.sizeY]) * 0.3333333F;
               float viewX = view.values[0] * centroidX + view.values[4] * centroidY + view.values[8] * centroidZ + view.values[12];
               float viewY = view.values[1] * centroidX + view.values[5] * centroidY + view.values[9] * centroidZ + view.values[13];
               float viewZ = view.values[2] * centroidX + view.values[6] * centroidY + view.values[10] * centroidZ + view.values[14];
               // pull is tileIndex over the distance to the eye, so the center moves tileIndex
               // units toward the eye. At distance 1000 with tileIndex 50, pull is 0.05 and the
               // center moves 50 units closer.
               float pull = (float)(1.0 / Math.sqrt(viewX * viewX + viewY * viewY + viewZ * viewZ)) * binding.tileIndex;
               // blue and alpha offset the pulled center in view X and Y; red and green times
               // scaleX and scaleY over 128 form the second and third arguments; weight is passed
               // first.
               billboardMatrix.setRotationTranslate(record.weight, record.red * binding.scaleX >> 7, record.green * binding.scaleY >> 7, viewX + record.blue - viewX * pull, viewY + record.alpha - viewY * pull, viewZ - viewZ * pull);
               this.renderer.applyMatrix(billboardMatrix);
               int color = record.index;
               // index packs red in bits 16 to 23, green in 8 to 15, blue in 0 to 7 and alpha in
               // the top byte.
               OpenGL.glColor4ub((byte)(color >> 16), (byte)(color >> 8), (byte)color, (byte)(color >> 24));
               this.renderer.bindTexture(binding.angle);
               this.renderer.setBlendMode(binding.layer);
               this.renderer.drawArrays(7, 0, 4);
            }
         }

         this.renderer.setDepthWrite(true);
         this.renderer.endDraw();
      }
   }

   @Override
   final void beginBatch() {
   }

   // Packs positions, colors, normals and texture coordinates into one interleaved vertex buffer.
   private final void buildVertexBuffers(boolean cached) {
      // Only holders that exist and have no uploaded region are written; when cached, only those
      // whose colorState bit is also set.
      boolean writeColors = this.colorBuffer != null && this.colorBuffer.region == null;
      boolean writeNormals = this.normalBuffer != null && this.normalBuffer.region == null;
      boolean writePositions = this.positionBuffer != null && this.positionBuffer.region == null;
      boolean writeTexCoords = this.texCoordBuffer != null && this.texCoordBuffer.region == null;
      if(cached) {
         writeColors &= (this.colorState & 2) != 0;
         writeNormals &= (this.colorState & 4) != 0;
         writePositions &= (this.colorState & 1) != 0;
         writeTexCoords &= (this.colorState & 8) != 0;
      }

      // Attributes pack in the order position, color, normal, texture coordinates. With all four,
      // positions sit at 0, color at 12, normals at 16, UVs at 28, and the stride is 36; colors
      // alone give stride 4.
      byte stride = 0;
      byte positionOffset = 0;
      byte colorOffset = 0;
      byte normalOffset = 0;
      byte texCoordOffset = 0;
      if(writePositions) {
         positionOffset = stride;
         stride += 12;
      }

      if(writeColors) {
         colorOffset = stride;
         stride += 4;
      }

      if(writeNormals) {
         normalOffset = stride;
         stride += 12;
      }

      if(writeTexCoords) {
         texCoordOffset = stride;
         stride += 8;
      }

      if(stride != 0) {
         // The renderer's shared stream is replaced with 100 vertices of slack when too small;
         // otherwise it is rewound.
         if(this.renderer.vertexStream.buffer.length < this.renderVertexCount * stride) {
            this.renderer.vertexStream = new FloatBuffer((this.renderVertexCount + 100) * stride);
         } else {
            this.renderer.vertexStream.position = 0;
         }

         FloatBuffer stream = this.renderer.vertexStream;
         if(writePositions) {
            if(this.renderer.bigEndian) {
               for(int v = 0; v < this.vertexCount; ++v) {
                  // Integer coordinates are written as floats, and each source vertex's value goes
                  // to all its render vertices.
                  int bitsX = Stream.floatToRawIntBits(this.vertexX[v]);
                  int bitsY = Stream.floatToRawIntBits(this.vertexY[v]);
                  int bitsZ = Stream.floatToRawIntBits(this.vertexZ[v]);
                  int start = this.vertexSpan[v];
                  int end = this.vertexSpan[v + 1];

                  for(int k = start; k < end && this.vertexRefs[k] != 0; ++k) {
                     // No positionOffset is added, because positions always come first and so have
                     // offset 0.
                     stream.position = ((this.vertexRefs[k] & 0xffff) - 1) * stride;
                     stream.writeInt(bitsX, 506762841);
                     stream.writeInt(bitsY, 715809399);
                     stream.writeInt(bitsZ, 958087482);
                  }
               }
            } else {
               for(int v = 0; v < this.vertexCount; ++v) {
                  int bitsX = Stream.floatToRawIntBits(this.vertexX[v]);
                  int bitsY = Stream.floatToRawIntBits(this.vertexY[v]);
                  int bitsZ = Stream.floatToRawIntBits(this.vertexZ[v]);
                  int start = this.vertexSpan[v];
                  int end = this.vertexSpan[v + 1];

                  for(int k = start; k < end && this.vertexRefs[k] != 0; ++k) {
                     stream.position = ((this.vertexRefs[k] & 0xffff) - 1) * stride;
                     stream.writeIntLE(bitsX, 1851348262);
                     stream.writeIntLE(bitsY, 1495558444);
                     stream.writeIntLE(bitsZ, -1524571339);
                  }
               }
            }
         }

         if(writeColors) {
            // Without a normal holder, lighting is computed here for each corner and baked into
            // the color bytes.
            if(this.normalBuffer == null) {
               short[] normalsX;
               short[] normalsY;
               short[] normalsZ;
               byte[] counts;
               if(this.shadeData != null) {
                  normalsX = this.shadeData.primary;
                  normalsY = this.shadeData.secondary;
                  normalsZ = this.shadeData.tertiary;
                  counts = this.shadeData.flags;
               } else {
                  normalsX = this.normalX;
                  normalsY = this.normalY;
                  normalsZ = this.normalZ;
                  counts = this.vertexAlphas;
               }

               float lightX = this.renderer.lightDirection[0];
               float lightY = this.renderer.lightDirection[1];
               float lightZ = this.renderer.lightDirection[2];
               float ambient = this.renderer.ambient;
               // Light facing and facing away use separate intensities, each scaled by 768 /
               // scale.
               float frontScale = this.renderer.diffuseIntensity * 768.0F / this.scale;
               float backScale = this.renderer.backIntensity * 768.0F / this.scale;

               for(int face = 0; face < this.triCount; ++face) {
                  // The face color and its material give RGBA, and each color byte is tinted by
                  // the light color.
                  int color = this.computeVertexColor(this.faceColors[face], this.faceTextures[face], this.layer, this.alphas[face]);
                  float red = (color >>> 24) * this.renderer.lightRed;
                  float green = (color >> 16 & 255) * this.renderer.lightGreen;
                  float blue = (color >> 8 & 255) * this.renderer.lightBlue;
                  int vertexA = this.triA[face] & 0xffff;
                  short countA = (short)(counts[vertexA] & 255);
                  float shadeA;
                  // Count 0 marks a flat corner, whose single normal is divided by 384; smooth
                  // corners divide their summed normal by count * 256. For a smooth corner with
                  // count 2, summed normal (0, 512, 0) and light (0, 1, 0), shade is 512 / 512 =
                  // 1.
                  if(countA == 0) {
                     shadeA = (lightX * normalsX[vertexA] + lightY * normalsY[vertexA] + lightZ * normalsZ[vertexA]) * 0.0026041667F;
                  } else {
                     shadeA = (lightX * normalsX[vertexA] + lightY * normalsY[vertexA] + lightZ * normalsZ[vertexA]) / (countA * 256);
                  }

                  // A negative shade means the corner faces away from the light and uses
                  // backScale; each channel clamps to 0..255.
                  float intensityA = ambient + shadeA * (shadeA < 0.0F ? backScale : frontScale);
                  int redA = (int)(red * intensityA);
                  if(redA < 0) {
                     redA = 0;
                  } else if(redA > 255) {
                     redA = 255;
                  }

                  int greenA = (int)(green * intensityA);
                  if(greenA < 0) {
                     greenA = 0;
                  } else if(greenA > 255) {
                     greenA = 255;
                  }

                  int blueA = (int)(blue * intensityA);
                  if(blueA < 0) {
                     blueA = 0;
                  } else if(blueA > 255) {
                     blueA = 255;
                  }

                  // Colors are written per face corner at that corner's render vertex. When
                  // several faces share a render vertex, the last face written wins; the
                  // constructor merges only corners with equal color and alpha.
                  stream.position = colorOffset + vertexA * stride;
                  stream.writeByte(redA);
                  stream.writeByte(greenA);
                  stream.writeByte(blueA);
                  // The alpha byte is 255 minus the face's transparency.
                  stream.writeByte(255 - (this.alphas[face] & 255));
                  int vertexB = this.triB[face] & 0xffff;
                  short countB = (short)(counts[vertexB] & 255);
                  float shadeB;
                  if(countB == 0) {
                     shadeB = (lightX * normalsX[vertexB] + lightY * normalsY[vertexB] + lightZ * normalsZ[vertexB]) * 0.0026041667F;
                  } else {
                     shadeB = (lightX * normalsX[vertexB] + lightY * normalsY[vertexB] + lightZ * normalsZ[vertexB]) / (countB * 256);
                  }

                  float intensityB = ambient + shadeB * (shadeB < 0.0F ? backScale : frontScale);
                  int redB = (int)(red * intensityB);
                  if(redB < 0) {
                     redB = 0;
                  } else if(redB > 255) {
                     redB = 255;
                  }

                  int greenB = (int)(green * intensityB);
                  if(greenB < 0) {
                     greenB = 0;
                  } else if(greenB > 255) {
                     greenB = 255;
                  }

                  int blueB = (int)(blue * intensityB);
                  if(blueB < 0) {
                     blueB = 0;
                  } else if(blueB > 255) {
                     blueB = 255;
                  }

                  stream.position = colorOffset + vertexB * stride;
                  stream.writeByte(redB);
                  stream.writeByte(greenB);
                  stream.writeByte(blueB);
                  stream.writeByte(255 - (this.alphas[face] & 255));
                  int vertexC = this.triC[face] & 0xffff;
                  short countC = (short)(counts[vertexC] & 255);
                  float shadeC;
                  if(countC == 0) {
                     shadeC = (lightX * normalsX[vertexC] + lightY * normalsY[vertexC] + lightZ * normalsZ[vertexC]) * 0.0026041667F;
                  } else {
                     shadeC = (lightX * normalsX[vertexC] + lightY * normalsY[vertexC] + lightZ * normalsZ[vertexC]) / (countC * 256);
                  }

                  float intensityC = ambient + shadeC * (shadeC < 0.0F ? backScale : frontScale);
                  int redC = (int)(red * intensityC);
                  if(redC < 0) {
                     redC = 0;
                  } else if(redC > 255) {
                     redC = 255;
                  }

                  int greenC = (int)(green * intensityC);
                  if(greenC < 0) {
                     greenC = 0;
                  } else if(greenC > 255) {
                     greenC = 255;
                  }

                  int blueC = (int)(blue * intensityC);
                  if(blueC < 0) {
                     blueC = 0;
                  } else if(blueC > 255) {
                     blueC = 255;
                  }

                  stream.position = colorOffset + vertexC * stride;
                  stream.writeByte(redC);
                  stream.writeByte(greenC);
                  stream.writeByte(blueC);
                  stream.writeByte(255 - (this.alphas[face] & 255));
               }
            } else {
               // With a normal holder the GPU does the lighting, so each corner gets the unlit
               // face color.
               for(int face = 0; face < this.triCount; ++face) {
                  int color = this.computeVertexColor(this.faceColors[face], this.faceTextures[face], this.layer, this.alphas[face]);
                  stream.position = colorOffset + (this.triA[face] & 0xffff) * stride;
                  stream.writeInt(color, -2055604033);
                  stream.position = colorOffset + (this.triB[face] & 0xffff) * stride;
                  stream.writeInt(color, -1511620106);
                  stream.position = colorOffset + (this.triC[face] & 0xffff) * stride;
                  stream.writeInt(color, -1974134781);
               }
            }
         }

         if(writeNormals) {
            short[] normalsX;
            short[] normalsY;
            short[] normalsZ;
            byte[] counts;
            if(this.shadeData != null) {
               normalsX = this.shadeData.primary;
               normalsY = this.shadeData.secondary;
               normalsZ = this.shadeData.tertiary;
               counts = this.shadeData.flags;
            } else {
               normalsX = this.normalX;
               normalsY = this.normalY;
               normalsZ = this.normalZ;
               counts = this.vertexAlphas;
            }

            // Summed normals are divided by their count and flat ones by 1.5, all scaled by 3 /
            // scale. With scale 256, a count-2 sum of 512 becomes 512 * 3 / 256 / 2 = 3.
            float weightScale = 3.0F / this.scale;
            float defaultScale = 3.0F / (this.scale + this.scale / 2);
            stream.position = normalOffset;
            if(this.renderer.bigEndian) {
               for(int v = 0; v < this.renderVertexCount; ++v) {
                  int count = counts[v] & 255;
                  if(count == 0) {
                     stream.writeFloatBE(normalsX[v] * defaultScale);
                     stream.writeFloatBE(normalsY[v] * defaultScale);
                     stream.writeFloatBE(normalsZ[v] * defaultScale);
                  } else {
                     float factor = weightScale / count;
                     stream.writeFloatBE(normalsX[v] * factor);
                     stream.writeFloatBE(normalsY[v] * factor);
                     stream.writeFloatBE(normalsZ[v] * factor);
                  }

                  // Skips ahead to the same attribute of the next render vertex.
                  stream.position += stride - 12;
               }
            } else {
               for(int v = 0; v < this.renderVertexCount; ++v) {
                  int count = counts[v] & 255;
                  if(count == 0) {
                     stream.writeFloatLE(normalsX[v] * defaultScale);
                     stream.writeFloatLE(normalsY[v] * defaultScale);
                     stream.writeFloatLE(normalsZ[v] * defaultScale);
                  } else {
                     float factor = weightScale / count;
                     stream.writeFloatLE(normalsX[v] * factor);
                     stream.writeFloatLE(normalsY[v] * factor);
                     stream.writeFloatLE(normalsZ[v] * factor);
                  }

                  stream.position += stride - 12;
               }
            }
         }

         if(writeTexCoords) {
            stream.position = texCoordOffset;
            if(this.renderer.bigEndian) {
               for(int v = 0; v < this.renderVertexCount; ++v) {
                  stream.writeFloatBE(this.uCoords[v]);
                  stream.writeFloatBE(this.vCoords[v]);
                  stream.position += stride - 8;
               }
            } else {
               for(int v = 0; v < this.renderVertexCount; ++v) {
                  stream.writeFloatLE(this.uCoords[v]);
                  stream.writeFloatLE(this.vCoords[v]);
                  stream.position += stride - 8;
               }
            }
         }

         // The upload size is stride * renderVertexCount bytes.
         stream.position = stride * this.renderVertexCount;
         // Cached uploads reuse one buffer and clear colorState. Non-cached uploads create a new
         // buffer and set dirty so refreshState can free the CPU arrays just uploaded.
         ByteSource source;
         if(cached) {
            if(this.cachedPositions == null) {
               this.cachedPositions = this.renderer.createVertexBuffer(stride, stream.buffer, stream.position, true);
            } else {
               this.cachedPositions.readBytes(stride, stream.buffer, stream.position);
            }

            source = this.cachedPositions;
            this.colorState = 0;
         } else {
            source = this.renderer.createVertexBuffer(stride, stream.buffer, stream.position, false);
            this.dirty = true;
         }

         // Each written attribute's holder points at the new buffer and at its offset inside the
         // stride.
         if(writePositions) {
            this.positionBuffer.region = source;
            this.positionBuffer.rotation = positionOffset;
         }

         if(writeTexCoords) {
            this.texCoordBuffer.region = source;
            this.texCoordBuffer.rotation = texCoordOffset;
         }

         if(writeColors) {
            this.colorBuffer.region = source;
            this.colorBuffer.rotation = colorOffset;
         }

         if(writeNormals) {
            this.normalBuffer.region = source;
            this.normalBuffer.rotation = normalOffset;
         }
      }
   }

   // Returns the face color as RGBA, blended and brightened by the face's material.
   private final int computeVertexColor(int color, short texture, int lightness, byte alpha) {
      // The base RGB is the palette entry for the color with its lightness scaled by layer.
      int rgb = ColorLut.palette[adjustShade(color, lightness)];
      if(texture != -1) {
         MaterialInfo material = this.renderer.owner.lookup(texture & 0xffff, 633788173);
         int blend = material.colorBlend & 255;
         // A non-zero colorBlend mixes toward a grey of the given lightness, by blend / 256.
         // 131586 is 0x020202, so lightness 100 gives 200 in each channel; below 0 gives black and
         // above 127 gives white.
         if(blend != 0) {
            int grey;
            if(lightness < 0) {
               grey = 0;
            } else if(lightness > 127) {
               grey = 16777215;
            } else {
               grey = 131586 * lightness;
            }

            if(blend == 256) {
               rgb = grey;
            } else {
               int weight = blend;
               int inverse = 256 - blend;
               // Red and blue blend together in the 0xFF00FF lanes and green on its own, each
               // weighted blend / 256, with no carry between channels.
               rgb = ((grey & 16711935) * weight + (rgb & 16711935) * inverse & -16711936) + ((grey & 65280) * weight + (rgb & 65280) * inverse & 16711680) >> 8;
            }
         }

         int brightness = material.brightness & 255;
         // Brightness b boosts each channel by (256 + b) / 256 and clamps it at 255. With b 128, a
         // channel of 100 becomes 150 and a channel of 200 clamps.
         if(brightness != 0) {
            brightness += 256;
            int red = ((rgb & 16711680) >> 16) * brightness;
            if(red > 65535) {
               red = 65535;
            }

            int green = ((rgb & 65280) >> 8) * brightness;
            if(green > 65535) {
               green = 65535;
            }

            int blue = (rgb & 255) * brightness;
            if(blue > 65535) {
               blue = 65535;
            }

            rgb = (red << 8 & 16711680) + (green & 65280) + (blue >> 8);
         }
      }

      // RGB moves to the top three bytes, and the low byte becomes 255 minus alpha.
      return rgb << 8 | 255 - (alpha & 255);
   }

   static final int adjustShade(int color, int lightness) {
      // Scales the 7-bit lightness by lightness / 128 and clamps it to 2..126, keeping hue and
      // saturation. For color lightness 100 and factor 64: 64 * 100 >> 7 = 50.
      int shade = lightness * (color & 127) >> 7;
      if(shade < 2) {
         shade = 2;
      } else if(shade > 126) {
         shade = 126;
      }

      return (color & 65408) + shade;
   }

   @Override
   public final void setSource(AffineMatrix transform) {
      // Transforms each placement's plane, size and rotation vertices into the matrix's space and
      // stores the nine coordinates on the placement's next entry when it has one, else on the
      // placement itself.
      Matrix4 matrix = this.renderer.tempMatrix;
      matrix.setFromAffine(transform);
      if(this.quads != null) {
         for(int i = 0; i < this.quads.length; ++i) {
            ObjectPlacement placement = this.quads[i];
            ObjectPlacement output = placement;
            if(placement.next != null) {
               output = placement.next;
            }

            output.cacheKey = (int)(matrix.values[12] + (matrix.values[0] * this.vertexX[placement.plane] + matrix.values[4] * this.vertexY[placement.plane] + matrix.values[8] * this.vertexZ[placement.plane]));
            output.layer = (int)(matrix.values[13] + (matrix.values[1] * this.vertexX[placement.plane] + matrix.values[5] * this.vertexY[placement.plane] + matrix.values[9] * this.vertexZ[placement.plane]));
            output.weight = (int)(matrix.values[14] + (matrix.values[2] * this.vertexX[placement.plane] + matrix.values[6] * this.vertexY[placement.plane] + matrix.values[10] * this.vertexZ[placement.plane]));
            output.worldY = (int)(matrix.values[12] + (matrix.values[0] * this.vertexX[placement.size] + matrix.values[4] * this.vertexY[placement.size] + matrix.values[8] * this.vertexZ[placement.size]));
            output.gridX = (int)(matrix.values[13] + (matrix.values[1] * this.vertexX[placement.size] + matrix.values[5] * this.vertexY[placement.size] + matrix.values[9] * this.vertexZ[placement.size]));
            output.gridY = (int)(matrix.values[14] + (matrix.values[2] * this.vertexX[placement.size] + matrix.values[6] * this.vertexY[placement.size] + matrix.values[10] * this.vertexZ[placement.size]));
            output.worldX = (int)(matrix.values[12] + (matrix.values[0] * this.vertexX[placement.rotation] + matrix.values[4] * this.vertexY[placement.rotation] + matrix.values[8] * this.vertexZ[placement.rotation]));
            output.tint = (int)(matrix.values[13] + (matrix.values[1] * this.vertexX[placement.rotation] + matrix.values[5] * this.vertexY[placement.rotation] + matrix.values[9] * this.vertexZ[placement.rotation]));
            output.alpha = (int)(matrix.values[14] + (matrix.values[2] * this.vertexX[placement.rotation] + matrix.values[6] * this.vertexY[placement.rotation] + matrix.values[10] * this.vertexZ[placement.rotation]));
         }
      }

      if(this.billboards != null) {
         for(int i = 0; i < this.billboards.length; ++i) {
            Billboard billboard = this.billboards[i];
            Billboard output = billboard;
            if(billboard.next != null) {
               output = billboard.next;
            }

            // The billboard keeps its own copy of the matrix, reused when present; its vertex
            // position goes to next or to the billboard itself.
            if(billboard.matrix != null) {
               billboard.matrix.set(matrix);
            } else {
               billboard.matrix = new Matrix4(matrix);
            }

            output.positionX = (int)(matrix.values[12] + (matrix.values[0] * this.vertexX[billboard.vertex] + matrix.values[4] * this.vertexY[billboard.vertex] + matrix.values[8] * this.vertexZ[billboard.vertex]));
            output.positionY = (int)(matrix.values[13] + (matrix.values[1] * this.vertexX[billboard.vertex] + matrix.values[5] * this.vertexY[billboard.vertex] + matrix.values[9] * this.vertexZ[billboard.vertex]));
            output.positionZ = (int)(matrix.values[14] + (matrix.values[2] * this.vertexX[billboard.vertex] + matrix.values[6] * this.vertexY[billboard.vertex] + matrix.values[10] * this.vertexZ[billboard.vertex]));
         }
      }
   }

   @Override
   public final int getEdgeCount() {
      return 0;
   }

   @Override
   public final void setFog(int fog) {
   }

   @Override
   public final void setPriority(int priority) {
   }

   @Override
   public final void setSkew(short skewX, short skewY) {
   }

   // Returns the render vertex for this source vertex and key, adding a new one if none matches.
   private final short appendVertex(Model2 model, int vertex, long key, int nx, int ny, int nz, int count, float u, float v) {
      // Scans this vertex's slots: a matching key returns its render vertex, and the first empty
      // slot ends the scan. Each vertex has one slot per kept face corner that uses it, so an
      // empty slot is always left for a new render vertex.
      int start = this.vertexSpan[vertex];
      int end = this.vertexSpan[vertex + 1];
      int free = 0;

      for(int k = start; k < end; ++k) {
         if(this.vertexRefs[k] == 0) {
            free = k;
            break;
         }

         short ref = (short)(this.vertexRefs[k] & 0xffff);
         if(sortKeys[k] == key) {
            return (short)(ref - 1);
         }
      }

      // Refs are stored plus one so that 0 can mark an empty slot.
      this.vertexRefs[free] = (short)(this.renderVertexCount + 1);
      sortKeys[free] = key;
      this.normalX[this.renderVertexCount] = (short)nx;
      this.normalY[this.renderVertexCount] = (short)ny;
      this.normalZ[this.renderVertexCount] = (short)nz;
      this.vertexAlphas[this.renderVertexCount] = (byte)count;
      this.uCoords[this.renderVertexCount] = u;
      this.vCoords[this.renderVertexCount] = v;
      // renderVertexCount grows only through appendVertex.
      return (short)(this.renderVertexCount++);
   }

   @Override
   public final void setDepth(int depth) {
   }

   @Override
   public final void setWrap(int wrap) {
   }

   @Override
   final void applyPatch(int mode, int[] groupIds, int a1, int a2, int a3, boolean rotateNormals, int mask, int[] matrix) {
   }

   @Override
   public final void setTiming(int start, int length, int step) {
   }

   @Override
   public final void setFrame(int frame) {
   }

   @Override
   public final void setDither(int dither) {
   }

   @Override
   public final void setRect(int x, int y, int z) {
   }

   @Override
   final void commitChanges() {
   }

   @Override
   public final void setAnchor(int x, int y, int z) {
   }

   @Override
   public final void drawWarped(int mode, int param, TerrainHeightMap ground, TerrainHeightMap upper, int x, int y, int z) {
   }

   @Override
   public final void translate(int dx, int dy, int dz) {
      // Axes with a zero offset are skipped; unlike the group transforms, offsets are not shifted
      // by 4.
      for(int v = 0; v < this.vertexCount; ++v) {
         if(dx != 0) {
            this.vertexX[v] += dx;
         }

         if(dy != 0) {
            this.vertexY[v] += dy;
         }

         if(dz != 0) {
            this.vertexZ[v] += dz;
         }
      }

      if(this.positionBuffer != null) {
         this.positionBuffer.region = null;
      }

      this.boundsValid = false;
   }

   @Override
   public final void drawStretched(int mode, int param, TerrainHeightMap ground, TerrainHeightMap upper, int x, int y, int z) {
   }

   @Override
   final boolean isTransparent() {
      return false;
   }

   @Override
   final boolean isOpaque() {
      return false;
   }

   @Override
   public final void setBlendMode(int mode) {
   }

   @Override
   final void sortItems() {
   }

   @Override
   public final boolean isEnabled() {
      return false;
   }

   @Override
   final void applyMasked(int mode, int[] groupIds, int a1, int a2, int a3, boolean rotateNormals, int mask, int[] matrix) {
   }

   @Override
   final void renderTexturedTriangle(int mode, int[] groupIds, int a1, int a2, int a3, boolean rotateNormals, int mask, int[] matrix) {
   }

   /**
    * Slots 1..7 reuse the renderer's per-slot storage and target models, so the returned model is
    * overwritten by the next copy with the same slot. Any other slot gets a fresh model
    * serving as both target and storage.
    */
   @Override
   public final Renderer2 copy(byte slot, int flags, boolean keep) {
      boolean shared = false;
      MeshModel storage;
      MeshModel target;
      if(slot > 0 && slot <= 7) {
         storage = this.renderer.storageModels[slot - 1];
         target = this.renderer.sharedModels[slot - 1];
         shared = true;
      } else {
         target = storage = new MeshModel(this.renderer);
      }

      return this.copyStateInto(target, storage, flags, shared, keep);
   }

   @Override
   public final void setRegion(int x, int y, int width, int height) {
   }

   private static final short[] copyShorts(short[] source, int length) {
      short[] copy = new short[length];
      System.arraycopy(source, 0, copy, 0, length);
      return copy;
   }

   /**
    * Creates every buffer holder, so a model built this way can serve as copy storage for any flag
    * combination.
    */
   MeshModel(GLContext renderer) {
      this.renderer = renderer;
      this.positionBuffer = new SpawnPoint(null, 5126, 3, 0);
      this.texCoordBuffer = new SpawnPoint(null, 5126, 2, 0);
      this.normalBuffer = new SpawnPoint(null, 5126, 3, 0);
      this.colorBuffer = new SpawnPoint(null, 5121, 4, 0);
      this.indexBuffer = new VertexBufferHolder();
   }

   /**
    * Replaces texture from with texture to on matching faces. Colors are rebuilt only when color
    * blend or brightness differ between the two materials. hasEffects is set for a scrolling
    * material here but not cleared.
    */
   @Override
   public final void setSize(short from, short to) {
      ModelLoader4 materials = this.renderer.owner;

      for(int face = 0; face < this.triCount; ++face) {
         // Faces are retextured by exact id match, -1 included.
         if(this.faceTextures[face] == from) {
            this.faceTextures[face] = to;
         }
      }

      byte oldBlend = 0;
      byte oldBrightness = 0;
      if(from != -1) {
         MaterialInfo material = materials.lookup(from & 0xffff, 1939464338);
         oldBlend = material.colorBlend;
         oldBrightness = material.brightness;
      }

      byte newBlend = 0;
      byte newBrightness = 0;
      if(to != -1) {
         MaterialInfo material = materials.lookup(to & 0xffff, 1644683236);
         newBlend = material.colorBlend;
         newBrightness = material.brightness;
         if(material.scrollSpeedX != 0 || material.scrollSpeedY != 0) {
            this.hasEffects = true;
         }
      }

      if(oldBlend != newBlend | oldBrightness != newBrightness) {
         if(this.bindings != null) {
            for(int i = 0; i < this.transformCount; ++i) {
               SpriteInfo binding = this.bindings[i];
               ColorRecord record = this.transforms[i];
               record.index = record.index & -16777216 | ColorLut.palette[this.faceColors[binding.originX] & 0xffff] & 16777215;
            }
         }

         if(this.colorBuffer != null) {
            this.colorBuffer.region = null;
         }
      }
   }

   @Override
   public final int getBufferSize() {
      return 0;
   }

   @Override
   public final int getMaxLevel() {
      return 0;
   }

   @Override
   public final int getStride() {
      return 0;
   }

   @Override
   public final int getOffsetX() {
      return 0;
   }

   @Override
   public final int getIndex() {
      if(!this.boundsValid) {
         this.updateBounds();
      }

      return this.boundingRadius;
   }

   @Override
   public final int getFlags() {
      return 0;
   }

   @Override
   public final int getColumnCount() {
      return 0;
   }

   @Override
   public final int getMipLevels() {
      return 0;
   }

   @Override
   public final int getRowStride() {
      return 0;
   }

   @Override
   public final int getPaletteSize() {
      return 0;
   }

   @Override
   public final int getHandle() {
      return 0;
   }

   @Override
   public final void setCropXY(short x, short y) {
   }

   @Override
   public final int getSlot() {
      return 0;
   }

   @Override
   public final void setZoom(short zoomX, short zoomY) {
   }

   @Override
   public final void setTint(int tint) {
   }

   @Override
   public final void setGroup(int group) {
   }

   @Override
   public final int getGroupCount() {
      return 0;
   }

   /**
    * Like applyTransform, but vertices are filtered by selectMask. An optional matrix lets modes 1
    * to 3 operate in its frame: nine 1 << 14 fixed-point entries, a translation at 9..11 and an
    * origin at 12..14. Offsets and matrix translations are multiplied by 16.
    */
   @Override
   final void transformVertices(int mode, int[] groupIds, int a1, int a2, int a3, boolean rotateNormals, int mask, int[] matrix) {
      int length = groupIds.length;
      if(mode == 0) {
         int offsetX = a1 << 4;
         int offsetY = a2 << 4;
         int offsetZ = a3 << 4;
         int count = 0;
         centerX = 0;
         centerY = 0;
         centerZ = 0;

         for(int g = 0; g < length; ++g) {
            int group = groupIds[g];
            if(group < this.groups.length) {
               int[] members = this.groups[group];

               for(int m = 0; m < members.length; ++m) {
                  int v = members[m];
                  // With no selectMask, every vertex of the group counts.
                  if(this.selectMask == null || (mask & this.selectMask[v]) != 0) {
                     centerX += this.vertexX[v];
                     centerY += this.vertexY[v];
                     centerZ += this.vertexZ[v];
                     ++count;
                  }
               }
            }
         }

         if(count > 0) {
            centerX = centerX / count + offsetX;
            centerY = centerY / count + offsetY;
            centerZ = centerZ / count + offsetZ;
            // Only a centroid taken from at least one vertex is marked for moving into the matrix
            // frame.
            centroidDirty = true;
         } else {
            centerX = offsetX;
            centerY = offsetY;
            centerZ = offsetZ;
         }
      } else if(mode == 1) {
         if(matrix != null) {
            // The offset is rotated by the 1 << 14 matrix, rounding to nearest (+8192), before the
            // 16x shift.
            int rotatedX = matrix[0] * a1 + matrix[1] * a2 + matrix[2] * a3 + 8192 >> 14;
            int rotatedY = matrix[3] * a1 + matrix[4] * a2 + matrix[5] * a3 + 8192 >> 14;
            int rotatedZ = matrix[6] * a1 + matrix[7] * a2 + matrix[8] * a3 + 8192 >> 14;
            a1 = rotatedX;
            a2 = rotatedY;
            a3 = rotatedZ;
         }

         int offsetX = a1 << 4;
         int offsetY = a2 << 4;
         int offsetZ = a3 << 4;

         for(int g = 0; g < length; ++g) {
            int group = groupIds[g];
            if(group < this.groups.length) {
               int[] members = this.groups[group];

               for(int m = 0; m < members.length; ++m) {
                  int v = members[m];
                  if(this.selectMask == null || (mask & this.selectMask[v]) != 0) {
                     this.vertexX[v] += offsetX;
                     this.vertexY[v] += offsetY;
                     this.vertexZ[v] += offsetZ;
                  }
               }
            }
         }
      } else if(mode == 2) {
         if(matrix != null) {
            int translateX = matrix[9] << 4;
            int translateY = matrix[10] << 4;
            int translateZ = matrix[11] << 4;
            int originX = matrix[12] << 4;
            int originY = matrix[13] << 4;
            int originZ = matrix[14] << 4;
            // The centroid was taken in model space. It is moved once into the matrix frame by the
            // transposed matrix, plus the origin.
            if(centroidDirty) {
               int movedX = matrix[0] * centerX + matrix[3] * centerY + matrix[6] * centerZ + 8192 >> 14;
               int movedY = matrix[1] * centerX + matrix[4] * centerY + matrix[7] * centerZ + 8192 >> 14;
               int movedZ = matrix[2] * centerX + matrix[5] * centerY + matrix[8] * centerZ + 8192 >> 14;
               centerX = movedX + originX;
               centerY = movedY + originY;
               centerZ = movedZ + originZ;
               centroidDirty = false;
            }

            // Builds the rotation R from angles a1, a2 and a3 in 1 << 14 fixed point. rotation[5]
            // is -sinX taken directly, because it has no product to rescale.
            int[] rotation = new int[9];
            int cosX = TrigTable.cosine[a1];
            int sinX = TrigTable.sine[a1];
            int cosY = TrigTable.cosine[a2];
            int sinY = TrigTable.sine[a2];
            int cosZ = TrigTable.cosine[a3];
            int sinZ = TrigTable.sine[a3];
            int sinXcosZ = sinX * cosZ + 8192 >> 14;
            int sinXsinZ = sinX * sinZ + 8192 >> 14;
            rotation[0] = cosY * cosZ + sinY * sinXsinZ + 8192 >> 14;
            rotation[1] = -cosY * sinZ + sinY * sinXcosZ + 8192 >> 14;
            rotation[2] = sinY * cosX + 8192 >> 14;
            rotation[3] = cosX * sinZ + 8192 >> 14;
            rotation[4] = cosX * cosZ + 8192 >> 14;
            rotation[5] = -sinX;
            rotation[6] = -sinY * cosZ + cosY * sinXsinZ + 8192 >> 14;
            rotation[7] = sinY * sinZ + cosY * sinXcosZ + 8192 >> 14;
            rotation[8] = cosY * cosX + 8192 >> 14;
            // pivot = c - R c, so R plus this shift turns vertices about the centroid c.
            int rotatedX = rotation[0] * -centerX + rotation[1] * -centerY + rotation[2] * -centerZ + 8192 >> 14;
            int rotatedY = rotation[3] * -centerX + rotation[4] * -centerY + rotation[5] * -centerZ + 8192 >> 14;
            int rotatedZ = rotation[6] * -centerX + rotation[7] * -centerY + rotation[8] * -centerZ + 8192 >> 14;
            int pivotX = rotatedX + centerX;
            int pivotY = rotatedY + centerY;
            int pivotZ = rotatedZ + centerZ;
            // combined = R times the transpose of the matrix.
            int[] combined = new int[9];

            for(int row = 0; row < 3; ++row) {
               for(int col = 0; col < 3; ++col) {
                  int sum = 0;

                  for(int k = 0; k < 3; ++k) {
                     sum += rotation[row * 3 + k] * matrix[col * 3 + k];
                  }

                  combined[row * 3 + col] = sum + 8192 >> 14;
               }
            }

            int shiftedX = rotation[0] * originX + rotation[1] * originY + rotation[2] * originZ + 8192 >> 14;
            int shiftedY = rotation[3] * originX + rotation[4] * originY + rotation[5] * originZ + 8192 >> 14;
            int shiftedZ = rotation[6] * originX + rotation[7] * originY + rotation[8] * originZ + 8192 >> 14;
            int baseX = shiftedX + pivotX;
            int baseY = shiftedY + pivotY;
            int baseZ = shiftedZ + pivotZ;
            // result = M times combined, so each vertex gets M R Mᵀ v, which is R applied inside
            // the matrix frame.
            int[] result = new int[9];

            for(int row = 0; row < 3; ++row) {
               for(int col = 0; col < 3; ++col) {
                  int sum = 0;

                  for(int k = 0; k < 3; ++k) {
                     sum += matrix[row * 3 + k] * combined[col + k * 3];
                  }

                  result[row * 3 + col] = sum + 8192 >> 14;
               }
            }

            // The translation is M times (R origin + pivot), plus matrix entries 9..11 shifted by
            // 4.
            int finalX = matrix[0] * baseX + matrix[1] * baseY + matrix[2] * baseZ + 8192 >> 14;
            int finalY = matrix[3] * baseX + matrix[4] * baseY + matrix[5] * baseZ + 8192 >> 14;
            int finalZ = matrix[6] * baseX + matrix[7] * baseY + matrix[8] * baseZ + 8192 >> 14;
            int moveX = finalX + translateX;
            int moveY = finalY + translateY;
            int moveZ = finalZ + translateZ;

            for(int g = 0; g < length; ++g) {
               int group = groupIds[g];
               if(group < this.groups.length) {
                  int[] members = this.groups[group];

                  for(int m = 0; m < members.length; ++m) {
                     int v = members[m];
                     if(this.selectMask == null || (mask & this.selectMask[v]) != 0) {
                        // Each selected vertex becomes result times v plus the move, rounded to
                        // nearest.
                        int x = result[0] * this.vertexX[v] + result[1] * this.vertexY[v] + result[2] * this.vertexZ[v] + 8192 >> 14;
                        int y = result[3] * this.vertexX[v] + result[4] * this.vertexY[v] + result[5] * this.vertexZ[v] + 8192 >> 14;
                        int z = result[6] * this.vertexX[v] + result[7] * this.vertexY[v] + result[8] * this.vertexZ[v] + 8192 >> 14;
                        int newX = x + moveX;
                        int newY = y + moveY;
                        int newZ = z + moveZ;
                        this.vertexX[v] = newX;
                        this.vertexY[v] = newY;
                        this.vertexZ[v] = newZ;
                     }
                  }
               }
            }
         } else {
            // Without a matrix this matches applyTransform mode 2 in z, x, y order, filtered by
            // the mask.
            for(int g = 0; g < length; ++g) {
               int group = groupIds[g];
               if(group < this.groups.length) {
                  int[] members = this.groups[group];

                  for(int m = 0; m < members.length; ++m) {
                     int v = members[m];
                     if(this.selectMask == null || (mask & this.selectMask[v]) != 0) {
                        this.vertexX[v] -= centerX;
                        this.vertexY[v] -= centerY;
                        this.vertexZ[v] -= centerZ;
                        if(a3 != 0) {
                           int sin = TrigTable.sine[a3];
                           int cos = TrigTable.cosine[a3];
                           int rotated = this.vertexY[v] * sin + this.vertexX[v] * cos + 16383 >> 14;
                           this.vertexY[v] = this.vertexY[v] * cos - this.vertexX[v] * sin + 16383 >> 14;
                           this.vertexX[v] = rotated;
                        }

                        if(a1 != 0) {
                           int sin = TrigTable.sine[a1];
                           int cos = TrigTable.cosine[a1];
                           int rotated = this.vertexY[v] * cos - this.vertexZ[v] * sin + 16383 >> 14;
                           this.vertexZ[v] = this.vertexY[v] * sin + this.vertexZ[v] * cos + 16383 >> 14;
                           this.vertexY[v] = rotated;
                        }

                        if(a2 != 0) {
                           int sin = TrigTable.sine[a2];
                           int cos = TrigTable.cosine[a2];
                           int rotated = this.vertexZ[v] * sin + this.vertexX[v] * cos + 16383 >> 14;
                           this.vertexZ[v] = this.vertexZ[v] * cos - this.vertexX[v] * sin + 16383 >> 14;
                           this.vertexX[v] = rotated;
                        }

                        this.vertexX[v] += centerX;
                        this.vertexY[v] += centerY;
                        this.vertexZ[v] += centerZ;
                     }
                  }
               }
            }

            if(rotateNormals) {
               for(int g = 0; g < length; ++g) {
                  int group = groupIds[g];
                  if(group < this.groups.length) {
                     int[] members = this.groups[group];

                     for(int m = 0; m < members.length; ++m) {
                        int v = members[m];
                        if(this.selectMask == null || (mask & this.selectMask[v]) != 0) {
                           int start = this.vertexSpan[v];
                           int end = this.vertexSpan[v + 1];

                           // Each vertex's normal slots end at its first empty ref.
                           for(int k = start; k < end; ++k) {
                              int n = (this.vertexRefs[k] & 0xffff) - 1;
                              if(n == -1) {
                                 break;
                              }

                              if(a3 != 0) {
                                 int sin = TrigTable.sine[a3];
                                 int cos = TrigTable.cosine[a3];
                                 int rotated = this.normalY[n] * sin + this.normalX[n] * cos + 16383 >> 14;
                                 this.normalY[n] = (short)(this.normalY[n] * cos - this.normalX[n] * sin + 16383 >> 14);
                                 this.normalX[n] = (short)rotated;
                              }

                              if(a1 != 0) {
                                 int sin = TrigTable.sine[a1];
                                 int cos = TrigTable.cosine[a1];
                                 int rotated = this.normalY[n] * cos - this.normalZ[n] * sin + 16383 >> 14;
                                 this.normalZ[n] = (short)(this.normalY[n] * sin + this.normalZ[n] * cos + 16383 >> 14);
                                 this.normalY[n] = (short)rotated;
                              }

                              if(a2 != 0) {
                                 int sin = TrigTable.sine[a2];
                                 int cos = TrigTable.cosine[a2];
                                 int rotated = this.normalZ[n] * sin + this.normalX[n] * cos + 16383 >> 14;
                                 this.normalZ[n] = (short)(this.normalZ[n] * cos - this.normalX[n] * sin + 16383 >> 14);
                                 this.normalX[n] = (short)rotated;
                              }
                           }
                        }
                     }
                  }
               }

               if(this.normalBuffer == null && this.colorBuffer != null) {
                  this.colorBuffer.region = null;
               }

               if(this.normalBuffer != null) {
                  this.normalBuffer.region = null;
               }
            }
         }
      } else if(mode == 3) {
         if(matrix != null) {
            int translateX = matrix[9] << 4;
            int translateY = matrix[10] << 4;
            int translateZ = matrix[11] << 4;
            int originX = matrix[12] << 4;
            int originY = matrix[13] << 4;
            int originZ = matrix[14] << 4;
            if(centroidDirty) {
               int movedX = matrix[0] * centerX + matrix[3] * centerY + matrix[6] * centerZ + 8192 >> 14;
               int movedY = matrix[1] * centerX + matrix[4] * centerY + matrix[7] * centerZ + 8192 >> 14;
               int movedZ = matrix[2] * centerX + matrix[5] * centerY + matrix[8] * centerZ + 8192 >> 14;
               centerX = movedX + originX;
               centerY = movedY + originY;
               centerZ = movedZ + originZ;
               centroidDirty = false;
            }

            // a << 15 >> 7 equals a * 256 in 1 << 14 fixed point for values in range, so an a of
            // 64 gives 16384.
            int scaleX = a1 << 15 >> 7;
            int scaleY = a2 << 15 >> 7;
            int scaleZ = a3 << 15 >> 7;
            // pivot = c - S c, with S the diagonal scale, as in mode 2.
            int pivotShiftX = scaleX * -centerX + 8192 >> 14;
            int pivotShiftY = scaleY * -centerY + 8192 >> 14;
            int pivotShiftZ = scaleZ * -centerZ + 8192 >> 14;
            int pivotX = pivotShiftX + centerX;
            int pivotY = pivotShiftY + centerY;
            int pivotZ = pivotShiftZ + centerZ;
            // scaled = S times the transpose of the matrix, so result below is M S Mᵀ.
            int[] scaled = new int[9];
            scaled[0] = scaleX * matrix[0] + 8192 >> 14;
            scaled[1] = scaleX * matrix[3] + 8192 >> 14;
            scaled[2] = scaleX * matrix[6] + 8192 >> 14;
            scaled[3] = scaleY * matrix[1] + 8192 >> 14;
            scaled[4] = scaleY * matrix[4] + 8192 >> 14;
            scaled[5] = scaleY * matrix[7] + 8192 >> 14;
            scaled[6] = scaleZ * matrix[2] + 8192 >> 14;
            scaled[7] = scaleZ * matrix[5] + 8192 >> 14;
            scaled[8] = scaleZ * matrix[8] + 8192 >> 14;
            int shiftedX = scaleX * originX + 8192 >> 14;
            int shiftedY = scaleY * originY + 8192 >> 14;
            int shiftedZ = scaleZ * originZ + 8192 >> 14;
            int baseX = shiftedX + pivotX;
            int baseY = shiftedY + pivotY;
            int baseZ = shiftedZ + pivotZ;
            int[] result = new int[9];

            for(int row = 0; row < 3; ++row) {
               for(int col = 0; col < 3; ++col) {
                  int sum = 0;

                  for(int k = 0; k < 3; ++k) {
                     sum += matrix[row * 3 + k] * scaled[col + k * 3];
                  }

                  result[row * 3 + col] = sum + 8192 >> 14;
               }
            }

            int finalX = matrix[0] * baseX + matrix[1] * baseY + matrix[2] * baseZ + 8192 >> 14;
            int finalY = matrix[3] * baseX + matrix[4] * baseY + matrix[5] * baseZ + 8192 >> 14;
            int finalZ = matrix[6] * baseX + matrix[7] * baseY + matrix[8] * baseZ + 8192 >> 14;
            int moveX = finalX + translateX;
            int moveY = finalY + translateY;
            int moveZ = finalZ + translateZ;

            for(int g = 0; g < length; ++g) {
               int group = groupIds[g];
               if(group < this.groups.length) {
                  int[] members = this.groups[group];

                  for(int m = 0; m < members.length; ++m) {
                     int v = members[m];
                     if(this.selectMask == null || (mask & this.selectMask[v]) != 0) {
                        int x = result[0] * this.vertexX[v] + result[1] * this.vertexY[v] + result[2] * this.vertexZ[v] + 8192 >> 14;
                        int y = result[3] * this.vertexX[v] + result[4] * this.vertexY[v] + result[5] * this.vertexZ[v] + 8192 >> 14;
                        int z = result[6] * this.vertexX[v] + result[7] * this.vertexY[v] + result[8] * this.vertexZ[v] + 8192 >> 14;
                        int newX = x + moveX;
                        int newY = y + moveY;
                        int newZ = z + moveZ;
                        this.vertexX[v] = newX;
                        this.vertexY[v] = newY;
                        this.vertexZ[v] = newZ;
                     }
                  }
               }
            }
         } else {
            // Without a matrix, scales by a / 128 about the pivot using >> 7.
            for(int g = 0; g < length; ++g) {
               int group = groupIds[g];
               if(group < this.groups.length) {
                  int[] members = this.groups[group];

                  for(int m = 0; m < members.length; ++m) {
                     int v = members[m];
                     if(this.selectMask == null || (mask & this.selectMask[v]) != 0) {
                        this.vertexX[v] -= centerX;
                        this.vertexY[v] -= centerY;
                        this.vertexZ[v] -= centerZ;
                        this.vertexX[v] = this.vertexX[v] * a1 >> 7;
                        this.vertexY[v] = this.vertexY[v] * a2 >> 7;
                        this.vertexZ[v] = this.vertexZ[v] * a3 >> 7;
                        this.vertexX[v] += centerX;
                        this.vertexY[v] += centerY;
                        this.vertexZ[v] += centerZ;
                     }
                  }
               }
            }
         }
      } else if(mode == 5) {
         if(this.groupIndices != null) {
            for(int g = 0; g < length; ++g) {
               int group = groupIds[g];
               if(group < this.groupIndices.length) {
                  int[] members = this.groupIndices[group];

                  for(int m = 0; m < members.length; ++m) {
                     int face = members[m];
                     // Faces are filtered by groupFlags against the mask; with no groupFlags,
                     // every face of the group counts.
                     if(this.groupFlags == null || (mask & this.groupFlags[face]) != 0) {
                        int alpha = (this.alphas[face] & 255) + a1 * 8;
                        if(alpha < 0) {
                           alpha = 0;
                        } else if(alpha > 255) {
                           alpha = 255;
                        }

                        this.alphas[face] = (byte)alpha;
                        // The upload is invalidated for each changed face, which has the same
                        // effect as doing it once.
                        if(this.colorBuffer != null) {
                           this.colorBuffer.region = null;
                        }
                     }
                  }
               }
            }

            if(this.bindings != null) {
               for(int i = 0; i < this.transformCount; ++i) {
                  SpriteInfo binding = this.bindings[i];
                  ColorRecord record = this.transforms[i];
                  record.index = record.index & 16777215 | 255 - (this.alphas[binding.originX] & 255) << 24;
               }
            }
         }
      } else if(mode == 7) {
         if(this.groupIndices != null) {
            for(int g = 0; g < length; ++g) {
               int group = groupIds[g];
               if(group < this.groupIndices.length) {
                  int[] members = this.groupIndices[group];

                  for(int m = 0; m < members.length; ++m) {
                     int face = members[m];
                     if(this.groupFlags == null || (mask & this.groupFlags[face]) != 0) {
                        int color = this.faceColors[face] & 0xffff;
                        int h = color >> 10 & 63;
                        int s = color >> 7 & 7;
                        int l = color & 127;
                        int hue = h + a1 & 63;
                        int saturation = s + a2 / 4;
                        if(saturation < 0) {
                           saturation = 0;
                        } else if(saturation > 7) {
                           saturation = 7;
                        }

                        int lightness = l + a3;
                        if(lightness < 0) {
                           lightness = 0;
                        } else if(lightness > 127) {
                           lightness = 127;
                        }

                        this.faceColors[face] = (short)(hue << 10 | saturation << 7 | lightness);
                        if(this.colorBuffer != null) {
                           this.colorBuffer.region = null;
                        }
                     }
                  }
               }
            }

            if(this.bindings != null) {
               for(int i = 0; i < this.transformCount; ++i) {
                  SpriteInfo binding = this.bindings[i];
                  ColorRecord record = this.transforms[i];
                  record.index = record.index & -16777216 | ColorLut.palette[this.faceColors[binding.originX] & 0xffff] & 16777215;
               }
            }
         }
      } else if(mode == 8) {
         if(this.vertexGroups != null) {
            for(int g = 0; g < length; ++g) {
               int group = groupIds[g];
               if(group < this.vertexGroups.length) {
                  int[] members = this.vertexGroups[group];

                  for(int m = 0; m < members.length; ++m) {
                     ColorRecord record = this.transforms[members[m]];
                     record.blue += a1;
                     record.alpha += a2;
                  }
               }
            }
         }
      } else if(mode == 10) {
         if(this.vertexGroups != null) {
            for(int g = 0; g < length; ++g) {
               int group = groupIds[g];
               if(group < this.vertexGroups.length) {
                  int[] members = this.vertexGroups[group];

                  for(int m = 0; m < members.length; ++m) {
                     ColorRecord record = this.transforms[members[m]];
                     record.red = record.red * a1 >> 7;
                     record.green = record.green * a2 >> 7;
                  }
               }
            }
         }
      } else if(mode == 9 && this.vertexGroups != null) {
         for(int g = 0; g < length; ++g) {
            int group = groupIds[g];
            if(group < this.vertexGroups.length) {
               int[] members = this.vertexGroups[group];

               for(int m = 0; m < members.length; ++m) {
                  ColorRecord record = this.transforms[members[m]];
                  record.weight = record.weight + a1 & 16383;
               }
            }
         }
      }
   }

   @Override
   public final int getLineCount() {
      return 0;
   }

   @Override
   public final void setUvScale(short from, short to) {
      // Replaces face color from with to on exactly matching faces, then refreshes the sprite
      // colors and the color upload.
      for(int face = 0; face < this.triCount; ++face) {
         if(this.faceColors[face] == from) {
            this.faceColors[face] = to;
         }
      }

      if(this.bindings != null) {
         for(int i = 0; i < this.transformCount; ++i) {
            SpriteInfo binding = this.bindings[i];
            ColorRecord record = this.transforms[i];
            record.index = record.index & -16777216 | ColorLut.palette[this.faceColors[binding.originX] & 0xffff] & 16777215;
         }
      }

      if(this.colorBuffer != null) {
         this.colorBuffer.region = null;
      }
   }

   @Override
   public final void setScroll(short from, short to) {
   }

   @Override
   public final void setCull(int mode) {
   }

   // Writes the triangle indices into the index buffer.
   private final void buildColorBuffer(boolean cached) {
      // Only the first liveFaceCount faces are written, 6 bytes each. Indices are 16-bit (5123 is
      // GL unsigned short), so renderVertexCount must stay within 65536.
      if(this.renderer.vertexStream.buffer.length < this.liveFaceCount * 6) {
         this.renderer.vertexStream = new FloatBuffer((this.liveFaceCount + 100) * 6);
      } else {
         this.renderer.vertexStream.position = 0;
      }

      FloatBuffer stream = this.renderer.vertexStream;
      if(this.renderer.bigEndian) {
         for(int face = 0; face < this.liveFaceCount; ++face) {
            stream.writeShort(this.triA[face], 16711935);
            stream.writeShort(this.triB[face], 16711935);
            stream.writeShort(this.triC[face], 16711935);
         }
      } else {
         for(int face = 0; face < this.liveFaceCount; ++face) {
            stream.writeShortLE(this.triA[face], 1368367793);
            stream.writeShortLE(this.triB[face], 1368367793);
            stream.writeShortLE(this.triC[face], 1368367793);
         }
      }

      // With no live faces nothing is written, and the holder keeps its current target.
      if(stream.position != 0) {
         // Cached index buffers are created once and refilled. Non-cached ones are created new and
         // set dirty so the triangle arrays can be freed.
         if(cached) {
            if(this.cachedIndexBuffer == null) {
               this.cachedIndexBuffer = this.renderer.createIndexBuffer(5123, stream.buffer, stream.position, true);
            } else {
               this.cachedIndexBuffer.write(5123, stream.buffer, stream.position);
            }

            this.indexBuffer.target = this.cachedIndexBuffer;
         } else {
            this.indexBuffer.target = this.renderer.createIndexBuffer(5123, stream.buffer, stream.position, false);
         }

         if(!cached) {
            this.dirty = true;
         }
      }
   }

   @Override
   public final void setMargin(int x, int y, int width, int height) {
   }

   @Override
   public final void setPadding(int left, int top, int right, int bottom) {
   }

   @Override
   public final void setViewport(int x, int y, int width, int height) {
   }

   private final void updateBounds() {
      // Starts from the extreme short values, so with no vertices the bounds stay inverted (min
      // 32767, max -32768) and both radii are 0.
      int lowX = 32767;
      int lowY = 32767;
      int lowZ = 32767;
      int highX = -32768;
      int highY = -32768;
      int highZ = -32768;
      int maxHorizontal = 0;
      int maxDistance = 0;

      for(int v = 0; v < this.vertexCount; ++v) {
         int x = this.vertexX[v];
         int y = this.vertexY[v];
         int z = this.vertexZ[v];
         if(x < lowX) {
            lowX = x;
         }

         if(x > highX) {
            highX = x;
         }

         if(y < lowY) {
            lowY = y;
         }

         if(y > highY) {
            highY = y;
         }

         if(z < lowZ) {
            lowZ = z;
         }

         if(z > highZ) {
            highZ = z;
         }

         // horizontal is the squared X/Z distance, used for depthRadius; distance is the squared
         // 3D distance, used for boundingRadius.
         int horizontal = x * x + z * z;
         if(horizontal > maxHorizontal) {
            maxHorizontal = horizontal;
         }

         int distance = x * x + z * z + y * y;
         if(distance > maxDistance) {
            maxDistance = distance;
         }
      }

      this.minX = (short)lowX;
      this.maxX = (short)highX;
      this.minY = (short)lowY;
      this.maxY = (short)highY;
      this.minZ = (short)lowZ;
      this.maxZ = (short)highZ;
      // Adding 0.99 rounds a non-integer square root up: a squared distance of 50 gives 7.07 and
      // radius 8, while 49 gives 7.
      this.depthRadius = (int)(Math.sqrt(maxHorizontal) + 0.99);
      this.boundingRadius = (int)(Math.sqrt(maxDistance) + 0.99);
      this.boundsValid = true;
   }

   @Override
   public final ObjectPlacement[] getFaces() {
      return this.quads;
   }

   @Override
   public final void setPitch(int angle) {
      // Turns Y and Z about the X axis; normals are left as they are.
      int sin = TrigTable.sine[angle];
      int cos = TrigTable.cosine[angle];

      for(int v = 0; v < this.vertexCount; ++v) {
         int rotatedY = this.vertexY[v] * cos - this.vertexZ[v] * sin >> 14;
         this.vertexZ[v] = this.vertexY[v] * sin + this.vertexZ[v] * cos >> 14;
         this.vertexY[v] = rotatedY;
      }

      if(this.positionBuffer != null) {
         this.positionBuffer.region = null;
      }

      this.boundsValid = false;
   }

   @Override
   public final int getOverflow() {
      return 0;
   }

   @Override
   public final boolean isPlaying() {
      return false;
   }

   @Override
   public final boolean isLooping() {
      return false;
   }

   @Override
   public final int getLevelCount() {
      return 0;
   }

   @Override
   public final boolean isComplete() {
      return false;
   }

   @Override
   public final void setRange(short from, short to) {
   }

   @Override
   final void invalidate() {
   }

   @Override
   public final int getBoneCount() {
      return 0;
   }

   @Override
   public final void setDepthOffset(int offset) {
   }

   @Override
   public final void finish() {
   }

   @Override
   public final int getRowCount() {
      return 0;
   }

   @Override
   public final void setUv(short u, short v) {
   }

   @Override
   public final void setOffsetXY(short x, short y) {
   }

   @Override
   public final void setFilter(int filter) {
   }

   @Override
   public final void setScale(int scaleX, int scaleY, int scaleZ) {
      // Scales by s / 128 with >> 7, which rounds down; 128 means unchanged and skips the
      // multiply. For example, -3 at 64 becomes -2.
      for(int v = 0; v < this.vertexCount; ++v) {
         if(scaleX != 128) {
            this.vertexX[v] = this.vertexX[v] * scaleX >> 7;
         }

         if(scaleY != 128) {
            this.vertexY[v] = this.vertexY[v] * scaleY >> 7;
         }

         if(scaleZ != 128) {
            this.vertexZ[v] = this.vertexZ[v] * scaleZ >> 7;
         }
      }

      if(this.positionBuffer != null) {
         this.positionBuffer.region = null;
      }

      this.boundsValid = false;
   }

   @Override
   public final int getUsage() {
      return 0;
   }

   /**
    * Transforms only vertices that share a bit with mask; without selectMask nothing happens. With
    * useScratch, the inverse of the transform is built in the renderer's scratch transform and
    * applied instead, as AnimatedModel.setTexture inverts when its flag is set. Results are
    * truncated to int.
    */
   @Override
   public final void setTexture(AffineMatrix transform, int mask, boolean useScratch) {
      if(this.selectMask != null) {
         AffineMatrix applied = transform;
         if(useScratch) {
            applied = this.renderer.scratchTransform;
            applied.setInverse(transform);
         }

         float[] point = new float[3];

         for(int v = 0; v < this.vertexCount; ++v) {
            if((mask & this.selectMask[v]) != 0) {
               applied.transformPoint(this.vertexX[v], this.vertexY[v], this.vertexZ[v], point);
               this.vertexX[v] = (int)point[0];
               this.vertexY[v] = (int)point[1];
               this.vertexZ[v] = (int)point[2];
            }
         }
      }
   }

   /**
    * Builds the mesh from model. It drops faces with faceAlpha 2 or an invisible material, sorts
    * the rest, computes smooth and flat normals, and gives each source vertex one render vertex
    * per distinct color, alpha, normal and UV key. It then cuts texture runs and builds the group
    * tables. Buffer holders are created only for the attributes the CollisionFlags tests ask for.
    */
   MeshModel(GLContext renderer, Model2 model, int flags, int layer, int scale, int attrs) {
      this.dirty = true;
      this.renderer = renderer;
      this.renderFlags = flags;
      this.attrs = attrs;
      if(CollisionFlags.isBlockedCorner(flags, attrs)) {
         this.positionBuffer = new SpawnPoint(null, 5126, 3, 0);
      }

      if(CollisionFlags.isDiagonalWall(flags, attrs)) {
         this.texCoordBuffer = new SpawnPoint(null, 5126, 2, 0);
      }

      if(CollisionFlags.isPartialBlock(flags, attrs)) {
         this.normalBuffer = new SpawnPoint(null, 5126, 3, 0);
      }

      if(CollisionFlags.isTileTaken(flags, attrs)) {
         this.colorBuffer = new SpawnPoint(null, 5121, 4, 0);
      }

      if(CollisionFlags.isCornerWall(flags, attrs)) {
         this.indexBuffer = new VertexBufferHolder();
      }

      // faces lists the kept model face indices in order. vertexSpan first counts, for each source
      // vertex, the kept face corners that use it.
      int[] faces = new int[model.faceCount];
      this.vertexSpan = new int[model.vertexLimit + 1];
      ModelLoader4 materials = renderer.owner;

      for(int face = 0; face < model.faceCount; ++face) {
         if(model.faceAlpha == null || model.faceAlpha[face] != 2) {
            if(model.faceTextureId != null && model.faceTextureId[face] != -1) {
               MaterialInfo material = materials.lookup(model.faceTextureId[face] & 0xffff, 0);
               // An invisible material drops the face, unless bit 64 of attrs is set and the
               // material is skipInLowDetail; then the face stays and draws untextured.
               if(((this.attrs & 64) == 0 || !material.skipInLowDetail) && material.invisible) {
                  continue;
               }
            }

            faces[this.triCount++] = face;
            ++this.vertexSpan[model.faceVertexA[face]];
            ++this.vertexSpan[model.faceVertexB[face]];
            ++this.vertexSpan[model.faceVertexC[face]];
         }
      }

      // liveFaceCount drops by one for each face hidden below.
      this.liveFaceCount = this.triCount;
      long[] keys = new long[this.triCount];
      // Flag bit 256 applies face priority to opaque faces too; otherwise only transparent faces
      // use it.
      boolean forcePriority = (this.renderFlags & 256) != 0;

      // build sort keys: priority and material order first, hidden faces last
      faces:
      for(int i = 0; i < this.triCount; ++i) {
         int face = faces[i];
         MaterialInfo material = null;
         int priority = 0;
         int low = 0;
         byte primary = 0;
         byte secondary = 0;
         // A face that carries a bone sprite is hidden when the sprite definition's castsShadow is
         // set. A definition whose model material has mode 2 makes the mesh translucent.
         if(model.bones != null) {
            boolean hidden = false;
            QuadInts[] bones = model.bones;
            int count = bones.length;

            for(int b = 0; b < count; ++b) {
               QuadInts bone = bones[b];
               if(face == bone.top) {
                  MapObjectDef definition = CacheNode.loadModel(bone.left, 0);
                  if(definition.castsShadow) {
                     hidden = true;
                  }

                  if(definition.modelId != -1 && materials.lookup(definition.modelId, 0).mode == 2) {
                     this.translucent = true;
                  }
               }
            }

            if(hidden) {
               // Long.MAX_VALUE sorts hidden faces after all others, past liveFaceCount.
               keys[i] = Long.MAX_VALUE;
               --this.liveFaceCount;
               continue;
            }
         }

         if(model.textures != null) {
            ObjectPlacement[] placements = model.textures;
            int count = placements.length;

            for(int p = 0; p < count; ++p) {
               ObjectPlacement placement = placements[p];
               boolean hidden = false;
               // Faces that carry a placement whose lookup is interactive are hidden the same way.
               if(face == placement.plane && placement.lookup(0).isInteractive) {
                  hidden = true;
               }

               if(hidden) {
                  keys[i] = Long.MAX_VALUE;
                  --this.liveFaceCount;
                  continue faces;
               }
            }
         }

         short texture = -1;
         if(model.faceTextureId != null) {
            texture = model.faceTextureId[face];
            if(texture != -1) {
               material = materials.lookup(texture & 0xffff, 0);
               if((this.attrs & 64) != 0 && material.skipInLowDetail) {
                  texture = -1;
                  material = null;
               } else {
                  primary = material.sortPrimary;
                  secondary = material.sortSecondary;
                  if(material.scrollSpeedX != 0 || material.scrollSpeedY != 0) {
                     this.hasEffects = true;
                  }
               }
            }
         }

         // A face is transparent with a non-zero faceTransparency or a material whose mode is
         // non-zero.
         boolean transparent = model.faceTransparency != null && model.faceTransparency[face] != 0 || material != null && material.mode != 0;
         if((forcePriority || transparent) && model.facePriority != null) {
            priority += model.facePriority[face] << 17;
         }

         // Adding 65536 puts transparent faces after opaque ones of the same priority; the face
         // priority itself sits at bit 17 and up.
         if(transparent) {
            priority += 65536;
         }

         // The key's high half holds priority, then sortPrimary << 8, then sortSecondary; the low
         // half holds texture << 16, then the kept index. Ascending order gives priority order,
         // then material order, then each texture's faces together in their original order.
         keys[i] = ((long)(priority + ((primary & 255) << 8) + (secondary & 255)) << 32) + (low + ((texture & 0xffff) << 16) + (i & 0xffff));
         this.translucent |= transparent;
         this.hasEffects |= material != null && (material.scrollSpeedX != 0 || material.scrollSpeedY != 0);
      }

      // Sorts keys ascending and reorders faces with them.
      CachedModel.sortPairs(keys, faces, (byte)0);
      // The vertex arrays below are the model's own, shared rather than copied.
      this.allocCount = model.vertexCount;
      this.vertexCount = model.vertexLimit;
      this.vertexX = model.vertexX;
      this.vertexY = model.vertexY;
      this.vertexZ = model.vertexZ;
      this.selectMask = model.vertexSourceMask;
      NormalSum[] sums = new NormalSum[this.allocCount];
      this.quads = model.textures;
      this.billboards = model.billboards;
      if(model.bones != null) {
         // One sprite record per bone. Its face must be among the kept faces, or construction
         // fails with a RuntimeException.
         this.transformCount = model.bones.length;
         this.bindings = new SpriteInfo[this.transformCount];
         this.transforms = new ColorRecord[this.transformCount];

         for(int i = 0; i < this.transformCount; ++i) {
            QuadInts bone = model.bones[i];
            MapObjectDef definition = CacheNode.loadModel(bone.left, 0);
            int index = -1;

            for(int f = 0; f < this.triCount; ++f) {
               if(faces[f] == bone.top) {
                  index = f;
                  break;
               }
            }

            if(index == -1) {
               throw new RuntimeException();
            }

            // The record color is the palette RGB of the face color, with 255 minus face
            // transparency in the top byte.
            int color = ColorLut.palette[model.faceColor[bone.top] & 0xffff] & 16777215 | 255 - (model.faceTransparency != null ? model.faceTransparency[bone.top] : (byte)0) << 24;
            this.bindings[i] = new SpriteInfo(index, model.faceVertexA[bone.top], model.faceVertexB[bone.top], model.faceVertexC[bone.top], definition.clipHeight, definition.sizeY, definition.modelId, definition.sizeX, definition.sizeZ, definition.castsShadow, definition.interactive, bone.bottom);
            this.transforms[i] = new ColorRecord(color);
         }
      }

      // In the worst case every face corner becomes its own render vertex. These arrays are
      // trimmed to renderVertexCount at the end.
      int size = this.triCount * 3;
      this.normalX = new short[size];
      this.normalY = new short[size];
      this.normalZ = new short[size];
      this.vertexAlphas = new byte[size];
      this.uCoords = new float[size];
      this.vCoords = new float[size];
      this.faceColors = new short[this.triCount];
      this.alphas = new byte[this.triCount];
      this.triA = new short[this.triCount];
      this.triB = new short[this.triCount];
      this.triC = new short[this.triCount];
      this.faceTextures = new short[this.triCount];
      if(model.faceSourceMask != null) {
         this.groupFlags = new short[this.triCount];
      }

      this.layer = (short)layer;
      this.scale = (short)scale;
      this.vertexRefs = new short[size];
      // Keys are stored per vertexRefs slot and live only for the duration of the constructor.
      sortKeys = new long[size];
      int offset = 0;

      // turn the per-vertex reference counts into start offsets
      for(int v = 0; v < model.vertexLimit; ++v) {
         int count = this.vertexSpan[v];
         // Counts of 2, 0 and 3 become offsets 0, 2 and 2, and the final entry becomes the total,
         // 5.
         this.vertexSpan[v] = offset;
         offset += count;
         sums[v] = new NormalSum();
      }

      this.vertexSpan[model.vertexLimit] = offset;
      // Mapping frames for the texture mapping types come from buildMeshData over the sorted
      // faces.
      MeshData mappings = this.buildMeshData(model, faces, this.triCount);
      Vector3[] faceNormals = new Vector3[model.faceCount];

      // Normals cover every model face, kept or not, so faces dropped for an invisible material
      // still add to the smooth sums.
      for(int face = 0; face < model.faceCount; ++face) {
         short a = model.faceVertexA[face];
         short b = model.faceVertexB[face];
         short c = model.faceVertexC[face];
         int abX = this.vertexX[b] - this.vertexX[a];
         int abY = this.vertexY[b] - this.vertexY[a];
         int abZ = this.vertexZ[b] - this.vertexZ[a];
         int acX = this.vertexX[c] - this.vertexX[a];
         int acY = this.vertexY[c] - this.vertexY[a];
         int acZ = this.vertexZ[c] - this.vertexZ[a];
         int nx = abY * acZ - acY * abZ;
         int ny = abZ * acX - acZ * abX;
         int nz = abX * acY - acX * abY;

         // Halving keeps each component within ±8192, so the squared length, at most 3 * 8192²,
         // fits in an int.
         while(nx > 8192 || ny > 8192 || nz > 8192 || nx < -8192 || ny < -8192 || nz < -8192) {
            nx >>= 1;
            ny >>= 1;
            nz >>= 1;
         }

         int length = (int)Math.sqrt(nx * nx + ny * ny + nz * nz);
         if(length <= 0) {
            length = 1;
         }

         // Unit normals are scaled to length 256.
         int unitX = nx * 256 / length;
         int unitY = ny * 256 / length;
         int unitZ = nz * 256 / length;
         byte type = model.faceAlpha == null ? (byte)0 : model.faceAlpha[face];
         // faceAlpha 0 adds the normal to each corner's sum for smooth shading; 1 keeps a flat
         // normal for the face; other values add nothing.
         if(type == 0) {
            NormalSum sumA = sums[a];
            sumA.x += unitX;
            sumA.y += unitY;
            sumA.z += unitZ;
            ++sumA.count;
            NormalSum sumB = sums[b];
            sumB.x += unitX;
            sumB.y += unitY;
            sumB.z += unitZ;
            ++sumB.count;
            NormalSum sumC = sums[c];
            sumC.x += unitX;
            sumC.y += unitY;
            sumC.z += unitZ;
            ++sumC.count;
         } else if(type == 1) {
            Vector3 normal = faceNormals[face] = new Vector3();
            normal.x = unitX;
            normal.y = unitY;
            normal.z = unitZ;
         }
      }

      for(int i = 0; i < this.triCount; ++i) {
         int face = faces[i];
         int color = model.faceColor[face] & 0xffff;
         int alpha = model.faceTransparency != null ? model.faceTransparency[face] & 255 : 0;
         short texture = model.faceTextureId == null ? (short)-1 : model.faceTextureId[face];
         // Low-detail materials draw untextured, as in the sort above.
         if(texture != -1 && (this.attrs & 64) != 0 && materials.lookup(texture, 0).skipInLowDetail) {
            texture = -1;
         }

         float u0 = 0.0F;
         float v0 = 0.0F;
         float u1 = 0.0F;
         float v1 = 0.0F;
         float u2 = 0.0F;
         float v2 = 0.0F;
         long keyA;
         long keyB;
         long keyC;
         if(texture != -1) {
            short mapping = model.faceSecondaryTexture != null ? model.faceSecondaryTexture[face] : (short)-1;
            // 32766 takes UVs from the per-vertex label tables, keyed by label index so corners
            // with the same label share a render vertex. -1 uses fixed corner UVs (0,1), (1,1) and
            // (0,0) with three distinct keys. Any other value indexes a texture mapping.
            if(mapping == 32766) {
               int labelA = model.faceLabel1[face] & 255;
               int labelB = model.faceLabel2[face] & 255;
               int labelC = model.faceLabel3[face] & 255;
               int indexA = labelA + model.labelStart[model.faceVertexA[face]];
               keyA = indexA;
               int indexB = labelB + model.labelStart[model.faceVertexB[face]];
               keyB = indexB;
               int indexC = labelC + model.labelStart[model.faceVertexC[face]];
               keyC = indexC;
               u0 = model.labelX[indexA];
               v0 = model.labelY[indexA];
               u1 = model.labelX[indexB];
               v1 = model.labelY[indexB];
               u2 = model.labelX[indexC];
               v2 = model.labelY[indexC];
            } else if(mapping == -1) {
               u0 = 0.0F;
               v0 = 1.0F;
               keyA = 65535L;
               u1 = 1.0F;
               v1 = 1.0F;
               keyB = 131071L;
               u2 = 0.0F;
               v2 = 0.0F;
               keyC = 196607L;
            } else {
               int mappingIndex = mapping & 0xffff;
               int side = 0;
               int wrapB = 0;
               int wrapC = 0;
               byte mappingType = model.faceTypes[mappingIndex];
               if(mappingType == 0) {
                  // planar mapping from the texture triangle
                  short a = model.faceVertexA[face];
                  short b = model.faceVertexB[face];
                  short c = model.faceVertexC[face];
                  short ta = model.textureTriangleA[mappingIndex];
                  short tb = model.textureTriangleB[mappingIndex];
                  short tc = model.textureTriangleC[mappingIndex];
                  float ox = model.vertexX[ta];
                  float oy = model.vertexY[ta];
                  float oz = model.vertexZ[ta];
                  float ux = model.vertexX[tb] - ox;
                  float uy = model.vertexY[tb] - oy;
                  float uz = model.vertexZ[tb] - oz;
                  float vx = model.vertexX[tc] - ox;
                  float vy = model.vertexY[tc] - oy;
                  float vz = model.vertexZ[tc] - oz;
                  float ax = model.vertexX[a] - ox;
                  float ay = model.vertexY[a] - oy;
                  float az = model.vertexZ[a] - oz;
                  float bx = model.vertexX[b] - ox;
                  float by = model.vertexY[b] - oy;
                  float bz = model.vertexZ[b] - oz;
                  float cx = model.vertexX[c] - ox;
                  float cy = model.vertexY[c] - oy;
                  float cz = model.vertexZ[c] - oz;
                  float nx = uy * vz - uz * vy;
                  float ny = uz * vx - ux * vz;
                  float nz = ux * vy - uy * vx;
                  float px = vy * nz - vz * ny;
                  float py = vz * nx - vx * nz;
                  float pz = vx * ny - vy * nx;
                  // u is 0 at the mapping origin and at its third vertex and 1 at its second; v is
                  // 0 at the origin and the second vertex and 1 at the third.
                  float pScale = 1.0F / (px * ux + py * uy + pz * uz);
                  u0 = (px * ax + py * ay + pz * az) * pScale;
                  u1 = (px * bx + py * by + pz * bz) * pScale;
                  u2 = (px * cx + py * cy + pz * cz) * pScale;
                  float qx = uy * nz - uz * ny;
                  float qy = uz * nx - ux * nz;
                  float qz = ux * ny - uy * nx;
                  float qScale = 1.0F / (qx * vx + qy * vy + qz * vz);
                  v0 = (qx * ax + qy * ay + qz * az) * qScale;
                  v1 = (qx * bx + qy * by + qz * bz) * qScale;
                  v2 = (qx * cx + qy * cy + qz * cz) * qScale;
               } else {
                  short a = model.faceVertexA[face];
                  short b = model.faceVertexB[face];
                  short c = model.faceVertexC[face];
                  int mapX = mappings.sizes[mappingIndex];
                  int mapY = mappings.vertexOffsets[mappingIndex];
                  int mapZ = mappings.indices[mappingIndex];
                  float[] frame = mappings.weights[mappingIndex];
                  byte mappingFlags = model.faceTypeBrightness[mappingIndex];
                  float scaleFactor = model.facePriorityType[mappingIndex] / 256.0F;
                  if(mappingType == 1) {
                     float period = model.textureOriginZ[mappingIndex] / 1024.0F;
                     this.computeSphereUv(model.vertexX[a], model.vertexY[a], model.vertexZ[a], mapX, mapY, mapZ, frame, period, mappingFlags, scaleFactor, scratchUv);
                     u0 = scratchUv[0];
                     v0 = scratchUv[1];
                     this.computeSphereUv(model.vertexX[b], model.vertexY[b], model.vertexZ[b], mapX, mapY, mapZ, frame, period, mappingFlags, scaleFactor, scratchUv);
                     u1 = scratchUv[0];
                     v1 = scratchUv[1];
                     this.computeSphereUv(model.vertexX[c], model.vertexY[c], model.vertexZ[c], mapX, mapY, mapZ, frame, period, mappingFlags, scaleFactor, scratchUv);
                     u2 = scratchUv[0];
                     v2 = scratchUv[1];
                     // If a corner's u differs from the first corner's by more than half the
                     // period, it moves by one period so the face does not stretch across the
                     // seam, and wrapB or wrapC records the shift for the key. Bit 0 of the flags
                     // wraps v instead.
                     float halfPeriod = period / 2.0F;
                     if((mappingFlags & 1) == 0) {
                        if(u1 - u0 > halfPeriod) {
                           u1 -= period;
                           wrapB = 1;
                        } else if(u0 - u1 > halfPeriod) {
                           u1 += period;
                           wrapB = 2;
                        }

                        if(u2 - u0 > halfPeriod) {
                           u2 -= period;
                           wrapC = 1;
                        } else if(u0 - u2 > halfPeriod) {
                           u2 += period;
                           wrapC = 2;
                        }
                     } else {
                        if(v1 - v0 > halfPeriod) {
                           v1 -= period;
                           wrapB = 1;
                        } else if(v0 - v1 > halfPeriod) {
                           v1 += period;
                           wrapB = 2;
                        }

                        if(v2 - v0 > halfPeriod) {
                           v2 -= period;
                           wrapC = 1;
                        } else if(v0 - v2 > halfPeriod) {
                           v2 += period;
                           wrapC = 2;
                        }
                     }
                  } else if(mappingType == 2) {
                     float mapA = model.textureMapA[mappingIndex] / 256.0F;
                     float mapB = model.textureMapB[mappingIndex] / 256.0F;
                     int abX = model.vertexX[b] - model.vertexX[a];
                     int abY = model.vertexY[b] - model.vertexY[a];
                     int abZ = model.vertexZ[b] - model.vertexZ[a];
                     int acX = model.vertexX[c] - model.vertexX[a];
                     int acY = model.vertexY[c] - model.vertexY[a];
                     int acZ = model.vertexZ[c] - model.vertexZ[a];
                     int nx = abY * acZ - acY * abZ;
                     int ny = abZ * acX - acZ * abX;
                     int nz = abX * acY - acX * abY;
                     float scaleX = 64.0F / model.textureOriginX[mappingIndex];
                     float scaleY = 64.0F / model.textureOriginY[mappingIndex];
                     float scaleZ = 64.0F / model.textureOriginZ[mappingIndex];
                     // The cube side is chosen from the face normal in the mapping frame, with
                     // each axis divided by its scale.
                     side = this.selectCubeFace((nx * frame[0] + ny * frame[1] + nz * frame[2]) / scaleX, (nx * frame[3] + ny * frame[4] + nz * frame[5]) / scaleY, (nx * frame[6] + ny * frame[7] + nz * frame[8]) / scaleZ);
                     this.computeCubeUv(model.vertexX[a], model.vertexY[a], model.vertexZ[a], mapX, mapY, mapZ, side, frame, mappingFlags, scaleFactor, mapA, mapB, scratchUv);
                     u0 = scratchUv[0];
                     v0 = scratchUv[1];
                     this.computeCubeUv(model.vertexX[b], model.vertexY[b], model.vertexZ[b], mapX, mapY, mapZ, side, frame, mappingFlags, scaleFactor, mapA, mapB, scratchUv);
                     u1 = scratchUv[0];
                     v1 = scratchUv[1];
                     this.computeCubeUv(model.vertexX[c], model.vertexY[c], model.vertexZ[c], mapX, mapY, mapZ, side, frame, mappingFlags, scaleFactor, mapA, mapB, scratchUv);
                     u2 = scratchUv[0];
                     v2 = scratchUv[1];
                  } else if(mappingType == 3) {
                     this.computeCylindricalUv(model.vertexX[a], model.vertexY[a], model.vertexZ[a], mapX, mapY, mapZ, frame, mappingFlags, scaleFactor, scratchUv);
                     u0 = scratchUv[0];
                     v0 = scratchUv[1];
                     this.computeCylindricalUv(model.vertexX[b], model.vertexY[b], model.vertexZ[b], mapX, mapY, mapZ, frame, mappingFlags, scaleFactor, scratchUv);
                     u1 = scratchUv[0];
                     v1 = scratchUv[1];
                     this.computeCylindricalUv(model.vertexX[c], model.vertexY[c], model.vertexZ[c], mapX, mapY, mapZ, frame, mappingFlags, scaleFactor, scratchUv);
                     u2 = scratchUv[0];
                     v2 = scratchUv[1];
                     if((mappingFlags & 1) == 0) {
                        // Cylindrical UVs wrap at 1.0 in the same way.
                        if(u1 - u0 > 0.5F) {
                           u1 -= 1.0F;
                           wrapB = 1;
                        } else if(u0 - u1 > 0.5F) {
                           u1 += 1.0F;
                           wrapB = 2;
                        }

                        if(u2 - u0 > 0.5F) {
                           u2 -= 1.0F;
                           wrapC = 1;
                        } else if(u0 - u2 > 0.5F) {
                           u2 += 1.0F;
                           wrapC = 2;
                        }
                     } else {
                        if(v1 - v0 > 0.5F) {
                           v1 -= 1.0F;
                           wrapB = 1;
                        } else if(v0 - v1 > 0.5F) {
                           v1 += 1.0F;
                           wrapB = 2;
                        }

                        if(v2 - v0 > 0.5F) {
                           v2 -= 1.0F;
                           wrapC = 1;
                        } else if(v0 - v2 > 0.5F) {
                           v2 += 1.0F;
                           wrapC = 2;
                        }
                     }
                  }
               }

               // Keys combine side, mapping index and wrap state, so a wrapped corner gets its own
               // render vertex.
               keyA = side << 16 | mappingIndex;
               keyB = wrapB << 19 | keyA;
               keyC = wrapC << 19 | keyA;
            }
         } else {
            keyC = 0L;
            keyB = 0L;
            keyA = 0L;
         }

         byte type = model.faceAlpha != null ? model.faceAlpha[face] : (byte)0;
         if(type == 0) {
            // Smooth corners share a render vertex when color, alpha and UV key all match; the UV
            // key sits from bit 24 up.
            long base = (color << 8) + alpha;
            short a = model.faceVertexA[face];
            short b = model.faceVertexB[face];
            short c = model.faceVertexC[face];
            NormalSum sumA = sums[a];
            this.triA[i] = this.appendVertex(model, a, base | keyA << 24, sumA.x, sumA.y, sumA.z, sumA.count, u0, v0);
            NormalSum sumB = sums[b];
            this.triB[i] = this.appendVertex(model, b, base | keyB << 24, sumB.x, sumB.y, sumB.z, sumB.count, u1, v1);
            NormalSum sumC = sums[c];
            this.triC[i] = this.appendVertex(model, c, base | keyC << 24, sumC.x, sumC.y, sumC.z, sumC.count, u2, v2);
         } else if(type == 1) {
            Vector3 normal = faceNormals[face];
            // Flat corners also key on the normal, so faces with different normals get separate
            // render vertices; their count is 0.
            long base = ((long)(normal.x & 0x80000000) << 9) + ((long)(normal.y + 256) << 32) + ((long)(normal.z + 256) << 24) + (color << 8) + alpha;
            this.triA[i] = this.appendVertex(model, model.faceVertexA[face], base | keyA << 41, normal.x, normal.y, normal.z, 0, u0, v0);
            this.triB[i] = this.appendVertex(model, model.faceVertexB[face], base | keyB << 41, normal.x, normal.y, normal.z, 0, u1, v1);
            this.triC[i] = this.appendVertex(model, model.faceVertexC[face], base | keyC << 41, normal.x, normal.y, normal.z, 0, u2, v2);
         }

         if(model.faceTransparency != null) {
            this.alphas[i] = model.faceTransparency[face];
         }

         if(model.faceSourceMask != null) {
            this.groupFlags[i] = model.faceSourceMask[face];
         }

         this.faceColors[i] = model.faceColor[face];
         this.faceTextures[i] = texture;
      }

      // Counts the texture runs among live faces. Textures -1, -1, 5, 5, 7 give three runs and
      // groupStarts 0, 2, 4, 5.
      int groupCount = 0;
      short previous = -10000;

      for(int i = 0; i < this.liveFaceCount; ++i) {
         short texture = this.faceTextures[i];
         if(texture != previous) {
            ++groupCount;
            previous = texture;
         }
      }

      this.groupStarts = new int[groupCount + 1];
      int group = 0;
      short last = -10000;

      for(int i = 0; i < this.liveFaceCount; ++i) {
         short texture = this.faceTextures[i];
         if(texture != last) {
            this.groupStarts[group++] = i;
            last = texture;
         }
      }

      this.groupStarts[group] = this.liveFaceCount;
      // Releases the static keys and trims the per-render-vertex arrays to renderVertexCount.
      sortKeys = null;
      this.normalX = copyShorts(this.normalX, this.renderVertexCount);
      this.normalY = copyShorts(this.normalY, this.renderVertexCount);
      this.normalZ = copyShorts(this.normalZ, this.renderVertexCount);
      this.vertexAlphas = copyBytes(this.vertexAlphas, this.renderVertexCount);
      this.uCoords = copyFloats(this.uCoords, this.renderVertexCount);
      this.vCoords = copyFloats(this.vCoords, this.renderVertexCount);
      // Each group table is built only when its CollisionFlags test passes.
      if(model.vertexLabel != null && CollisionFlags.isDoorOpen(flags, this.attrs)) {
         this.groups = model.groupVerticesByLabel(false);
      }

      if(model.bones != null && CollisionFlags.isSouthWall(flags, this.attrs)) {
         this.vertexGroups = model.groupBonesByIndex();
      }

      if(model.faceGroup != null && CollisionFlags.isDoorway(flags, this.attrs)) {
         // A counting pass sizes each group's face list, then counts is reused as the write
         // position in a fill pass. Negative faceGroup values are left out.
         int highest = 0;
         int[] counts = new int[256];

         for(int i = 0; i < this.triCount; ++i) {
            int faceGroup = model.faceGroup[faces[i]];
            if(faceGroup >= 0) {
               ++counts[faceGroup];
               if(faceGroup > highest) {
                  highest = faceGroup;
               }
            }
         }

         this.groupIndices = new int[highest + 1][];

         for(int g = 0; g <= highest; ++g) {
            this.groupIndices[g] = new int[counts[g]];
            counts[g] = 0;
         }

         for(int i = 0; i < this.triCount; ++i) {
            int faceGroup = model.faceGroup[faces[i]];
            if(faceGroup >= 0) {
               this.groupIndices[faceGroup][counts[faceGroup]++] = i;
            }
         }
      }
   }

   @Override
   public final void drawTiled(int mode, int param, TerrainHeightMap ground, TerrainHeightMap upper, int x, int y, int z) {
   }
}
