/*
 * Lazily loads a packed index from a ScriptExecutor and serves files out of numbered groups, found
 * either by number or by the hash of a lower-cased name. A read goes through isValidSlot, then
 * decodeChunk, which needs the group's packed bytes in rawData (fetched by loadGroup on a miss),
 * decrypts them with caller keys when given, decompresses them and splits them into per-file slots
 * in chunks. readFile then unpacks one slot and, depending on mode, drops cached slots afterwards.
 * The array state is sized from the index on the first successful ensureIndex call, so the other
 * methods go through that call, directly or via the validity checks, before touching it. Runtime
 * exceptions are rethrown through ErrorHelper.wrapException with a tag from StringTable.
 */
package unnamed;

public final class ResourceCache3 {
    public static int one = 1;
    /**
     * The constructor accepts modes 0 through modeLimit inclusive: mode 0 wraps decoded files with
     * toDirectBuffer, mode 1 frees a file's slot once read, mode 2 decodes only the requested file
     * and drops the group's slots after a read.
     */
    public static int modeLimit = 2;
    static int unset;
    static int zero;
    static int defaultFlags;
    static SyncLock sharedLock;
    static int defaultMode;
    /**
     * When set, isValidSlot and isValidGroup throw IllegalArgumentException for rejected ids
     * instead of returning false.
     */
    static boolean debug;
    PackedIndex index;
    ScriptExecutor source;
    int mode;
    /**
     * When true, loadGroup keeps the bytes from the source as they are and decodeChunk releases
     * them after decompressing; when false they are stored through toDirectBuffer and kept, so a
     * group can be decoded again without refetching.
     */
    boolean rawMode;
    /**
     * Packed bytes per group, indexed by group id and sized index.maxId; null means not loaded
     * yet, a failed load, or released after decoding in raw mode.
     */
    Object[] rawData;
    /**
     * Decoded file slots per group; each row has spanLengths[group] entries indexed by file id,
     * and a null row or slot means it must be decoded again from rawData.
     */
    Object[][] chunks;

    static {
        unset = 0;
        zero = 0;
        defaultFlags = 0;
        sharedLock = new SyncLock();
        defaultMode = 1;
        debug = false;
    }

    {
        index = null;
    }

    public ResourceCache3(ScriptExecutor source, boolean rawMode, int mode) {
        // For example mode 3 (above modeLimit) or -1 throws before any field is set.
        if ((mode < 0) || (mode > modeLimit)) {
            throw new IllegalArgumentException("");
        } else {
            this.source = source;
            this.rawMode = rawMode;
            this.mode = mode;
            return;
        }
    }

    /**
     * Fetches the index until one call succeeds; a null from findEntry leaves index null so the
     * next call tries again. Both per-group arrays are sized by index.maxId, so every group id
     * used elsewhere must be below it. The method is synchronized, so the null check and the array
     * setup run as one step relative to other synchronized methods.
     */
    private final synchronized boolean ensureIndex(int dummy) {
        try {
            if (this.index != null) {
                return true;
            } else {
                this.index = this.source.findEntry(2102263091);
                if (this.index != null) {
                    this.rawData = new Object[this.index.maxId];
                    this.chunks = new Object[this.index.maxId][];
                    return true;
                } else {
                    return false;
                }
            }
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, ((StringTable.instance.getString(1448) + ')')));
        }
    }

    /**
     * Unlike most lookups here, an unavailable index is an IllegalStateException rather than a
     * default value.
     */
    public final int getChecksum(byte dummy) {
        try {
            if (!this.ensureIndex(14382781)) {
                throw new IllegalStateException("");
            } else {
                return this.index.checksum;
            }
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, ((StringTable.instance.getString(-10143) + ')')));
        }
    }

    /**
     * Checks group and file against spanLengths, the slot capacity of each group; with spanLengths
     * {3, 0}, the pair (0, 2) passes while (0, 3) and (1, 0) fail.
     */
    final synchronized boolean isValidSlot(int group, int file, byte dummy) {
        try {
            if (!this.ensureIndex(24313456)) {
                return false;
            } else if ((group >= 0) && (file >= 0) && (group < this.index.spanLengths.length) && (file < this.index.spanLengths[group])) {
                return true;
            } else {
                if (debug) {
                    throw new IllegalArgumentException(((group + StringTable.instance.getString(2964)) + file));
                } else {
                    return false;
                }
            }
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, ((StringTable.instance.getString(12077) + ')')));
        }
    }

    /**
     * Overwrites rawData[group] with whatever readBytes returns, possibly null, so callers test
     * rawData afterwards to learn whether the group is available.
     */
    private final synchronized void loadGroup(int group, byte dummy) {
        try {
            if (this.rawMode) {
                this.rawData[group] = this.source.readBytes(group, ((byte) -83));
            } else {
                this.rawData[group] = ScriptWidgetOps.toDirectBuffer(this.source.readBytes(group, ((byte) -115)), false, ((short) -5444));
            }
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, ((StringTable.instance.getString(11920) + ')')));
        }
    }

    /**
     * Only forwards the group to source.setSlot; no cache state changes here.
     */
    final void prefetch(int group, byte dummy) {
        try {
            this.source.setSlot(group, ((short) -11867));
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, ((StringTable.instance.getString(23293) + ')')));
        }
    }


    /**
     * When the slot isn't decoded, decodeChunk first tries the bytes already in rawData; it
     * returns false only for an invalid group or a null rawData[group], and then loadGroup fetches
     * the group and decoding runs once more. keys goes through to decodeChunk; null means no
     * decryption.
     */
    public final synchronized byte[] readFile(int group, int file, int[] keys, int dummy) {
        try {
            if (!this.isValidSlot(group, file, ((byte) 106))) {
                return null;
            } else {
                byte[] data = null;
                if (((this.chunks[group] == null) || (this.chunks[group][file] == null)) && !this.decodeChunk(group, file, keys, ((byte) 1))) {
                    this.loadGroup(group, ((byte) 23));
                    if (!this.decodeChunk(group, file, keys, ((byte) 1))) {
                        return null;
                    }
                }

                // Every path to this point has a row, because decodeChunk allocates it before
                // returning true, so a null row is treated as an error.
                if (this.chunks[group] == null) {
                    throw new RuntimeException("");
                } else {
                    // The slot can still be null, for instance in mode 2 when the requested file
                    // had no bytes, or when the file id is not among the group's file ids; data
                    // then stays null and nothing is dropped.
                    if (this.chunks[group][file] != null) {
                        data = ByteUnpacker.unpack(this.chunks[group][file], false, -390800011);
                        if (data == null) {
                            throw new RuntimeException("");
                        }
                    }

                    if (data != null) {
                        // Mode 1 frees only the returned slot, plus the whole row when the group
                        // has a single slot; mode 2 drops the row since it only held the file just
                        // read; mode 0 keeps everything cached.
                        if (this.mode == 1) {
                            this.chunks[group][file] = null;
                            if (1 == this.index.spanLengths[group]) {
                                this.chunks[group] = null;
                            }
                        } else if (this.mode == 2) {
                            this.chunks[group] = null;
                        }
                    }

                    return data;
                }
            }
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, ((StringTable.instance.getString(11914) + ')')));
        }
    }

    /**
     * True when the slot is decoded or the group's packed bytes are present, loading them on a
     * miss; it does not decode, so it reports whether the group's data is available, not whether
     * that particular file holds bytes.
     */
    public final synchronized boolean hasFile(int group, int file) {
        try {
            if (!this.isValidSlot(group, file, ((byte) 52))) {
                return false;
            } else if ((this.chunks[group] != null) && (this.chunks[group][file] != null)) {
                return true;
            } else if (this.rawData[group] != null) {
                return true;
            } else {
                this.loadGroup(group, ((byte) 102));
                if (this.rawData[group] == null) {
                    return false;
                } else {
                    return true;
                }
            }
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, ((StringTable.instance.getString(14298) + ')')));
        }
    }

    /**
     * Same availability check as hasFile but for a whole group, loading the packed bytes on a
     * miss.
     */
    public final synchronized boolean isEntryPresent(int group, int dummy) {
        try {
            if (!this.isValidGroup(group, ((byte) 1))) {
                return false;
            } else if (this.rawData[group] != null) {
                return true;
            } else {
                this.loadGroup(group, ((byte) 60));
                if (this.rawData[group] == null) {
                    return false;
                } else {
                    return true;
                }
            }
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, ((StringTable.instance.getString(-17754) + ')')));
        }
    }

    /**
     * Loads each group listed in groupIds that lacks data and keeps going past failures, so one
     * call requests all of them; the result is false if any is still missing.
     */
    public final synchronized boolean isGroupLoaded(int dummy) {
        try {
            if (!this.ensureIndex(1564303970)) {
                return false;
            } else {
                boolean allLoaded = true;

                for (int i = 0; i < this.index.groupIds.length; ++i) {
                    int groupId = this.index.groupIds[i];
                    if (this.rawData[groupId] == null) {
                        this.loadGroup(groupId, ((byte) 10));
                        if (this.rawData[groupId] == null) {
                            allLoaded = false;
                        }
                    }
                }

                return allLoaded;
            }
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, ((StringTable.instance.getString(-8922) + ')')));
        }
    }

    /**
     * Averages the per-group percentages over groups that contain files; with three such groups at
     * 100, 50 and 0, total is 300 and loaded 150, giving 150 * 100 / 300 = 50.
     */
    public final synchronized int getLoadPercent(byte dummy) {
        try {
            if (!this.ensureIndex(-561688978)) {
                return 0;
            } else {
                int total = 0;
                int loaded = 0;

                for (int group = 0; group < this.rawData.length; ++group) {
                    // Groups with no files are left out, so they neither raise nor lower the
                    // result.
                    if (this.index.lengths[group] > 0) {
                        total += 100;
                        loaded += this.getGroupPercent(group, ((byte) 1));
                    }
                }

                // With no counted groups everything is treated as loaded, which also avoids
                // dividing by zero.
                if (total == 0) {
                    return 100;
                } else {
                    return loaded * 100 / total;
                }
            }
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, ((StringTable.instance.getString(-8941) + ')')));
        }
    }


    /**
     * With a single group, id is a file in group 0; otherwise id is a group that must hold exactly
     * one slot, read as file 0.
     */
    public final synchronized byte[] readEntry(int id, byte dummy) {
        try {
            if (!this.ensureIndex(-1120870395)) {
                return null;
            } else if (this.index.spanLengths.length == 1) {
                return this.readChildFile(0, id);
            } else if (!this.isValidGroup(id, ((byte) 1))) {
                return null;
            } else if (this.index.spanLengths[id] != 1) {
                // A group with more than one slot cannot be addressed by a single id, so this case
                // throws instead of choosing a file.
                throw new RuntimeException();
            } else {
                return this.readChildFile(id, 0);
            }
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, ((StringTable.instance.getString(1436) + ')')));
        }
    }

    /**
     * The name is lower-cased before hashing, so "Foo" and "foo" give the same lookup; a null name
     * fails in toLowerCase and is rethrown wrapped.
     */
    public final boolean containsName(String name, int dummy) {
        try {
            if (!this.ensureIndex(2084387932)) {
                return false;
            } else {
                name = name.toLowerCase();
                if (this.index.idSet.lookup(CollisionMap.hashString(name, -1973803814), 867865737) >= 0) {
                    return true;
                } else {
                    return false;
                }
            }
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, ((StringTable.instance.getString(-17760) + ')')));
        }
    }

    /**
     * -1 distinguishes an unavailable index from an index with no groups.
     */
    public final int getSubCount(int dummy) {
        try {
            if (!this.ensureIndex(-1854256654)) {
                return -1;
            }
            return this.index.spanLengths.length;
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, ((StringTable.instance.getString(23132) + ')')));
        }
    }

    /**
     * Drops only the decoded slots; rawData is kept, so the next read decodes again from it, or
     * refetches through loadGroup if raw mode already released it.
     */
    public final synchronized void clearChunks(int group, int dummy) {
        try {
            if (this.isValidGroup(group, ((byte) 1)) && (this.chunks != null)) {
                this.chunks[group] = null;
            }

        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, ((StringTable.instance.getString(21558) + ')')));
        }
    }

    /**
     * Frees the name tables; afterwards name-based lookups dereference a null idSet or idSets and
     * throw, so clear them only once names are no longer looked up.
     */
    public final void clearNameIndex(boolean clearGroupNames, boolean clearFileNames, int dummy) {
        try {
            if (this.ensureIndex(843198070)) {
                if (clearGroupNames) {
                    this.index.ids = null;
                    this.index.idSet = null;
                }

                if (clearFileNames) {
                    this.index.indexTable = null;
                    this.index.idSets = null;
                }
            }

        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, ((StringTable.instance.getString(-9941) + ')')));
        }
    }

    /**
     * Takes an already computed name hash and returns its group, or -1 when the lookup result
     * fails isValidGroup (which throws instead when debug is set).
     */
    public final int findFileId(int nameHash, int dummy) {
        try {
            if (!this.ensureIndex(-1669476342)) {
                return -1;
            } else {
                int group = this.index.idSet.lookup(nameHash, 1079998267);
                return this.isValidGroup(group, ((byte) 1)) ? group : -1;
            }
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, ((StringTable.instance.getString(13696) + ')')));
        }
    }


    public final boolean hasFileByName(String name, int dummy) {
        try {
            if (this.findNamedFileId("") != -1) {
                return this.hasNamedFileEntry("", name, -563288883);
            }
            return this.hasNamedFileEntry(name, "", -859462811);
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, ((StringTable.instance.getString(-9486) + ')')));
        }
    }

    /**
     * Two-level lookup: the group by name in idSet, then the file inside that group's own table
     * idSets[group]; this only checks the group is non-negative, not isValidGroup.
     */
    public final boolean containsNamedEntry(String groupName, String fileName, byte dummy) {
        try {
            if (!this.ensureIndex(-574952224)) {
                return false;
            } else {
                groupName = groupName.toLowerCase();
                fileName = fileName.toLowerCase();
                int group = this.index.idSet.lookup(CollisionMap.hashString(groupName, -1984349791), 728033014);
                if (group < 0) {
                    return false;
                } else if (this.index.idSets[group].lookup(CollisionMap.hashString(fileName, -2081152646), 2090644563) >= 0) {
                    return true;
                } else {
                    return false;
                }
            }
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, ((StringTable.instance.getString(-9517) + ')')));
        }
    }

    /**
     * Resolves both names and reads without keys through readChildFile; a negative file lookup
     * result is rejected by isValidSlot inside readFile, giving null.
     */
    public final synchronized byte[] readNamedEntry(String groupName, String fileName) {
        try {
            if (!this.ensureIndex(-1323260380)) {
                return null;
            } else {
                groupName = groupName.toLowerCase();
                fileName = fileName.toLowerCase();
                int group = this.index.idSet.lookup(CollisionMap.hashString(groupName, -1961901970), 1404802795);
                if (!this.isValidGroup(group, ((byte) 1))) {
                    return null;
                } else {
                    int file = this.index.idSets[group].lookup(CollisionMap.hashString(fileName, -2059879258), 838109915);
                    return this.readChildFile(group, file);
                }
            }
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, ((StringTable.instance.getString(3126) + ')')));
        }
    }

    /**
     * Same name resolution as readNamedEntry, but only asks hasFile whether the data is available.
     */
    private final boolean hasNamedFileEntry(String groupName, String fileName, int dummy) {
        try {
            if (!this.ensureIndex(391595632)) {
                return false;
            } else {
                groupName = groupName.toLowerCase();
                fileName = fileName.toLowerCase();
                int group = this.index.idSet.lookup(CollisionMap.hashString(groupName, -2027002851), 906979105);
                if (!this.isValidGroup(group, ((byte) 1))) {
                    return false;
                } else {
                    int file = this.index.idSets[group].lookup(CollisionMap.hashString(fileName, -2028561031), 2121455333);
                    return this.hasFile(group, file);
                }
            }
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, ((StringTable.instance.getString(-9479) + ')')));
        }
    }

    /**
     * 100 once the packed bytes are cached, 0 for a rejected group, otherwise whatever
     * source.computeIndex reports for the group.
     */
    private final synchronized int getGroupPercent(int group, byte dummy) {
        try {
            if (!this.isValidGroup(group, ((byte) 1))) {
                return 0;
            } else if (this.rawData[group] != null) {
                return 100;
            } else {
                return this.source.computeIndex(group, 65535);
            }
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, ((StringTable.instance.getString(-15299) + ')')));
        }
    }

    /**
     * An unknown name passes its lookup result to getGroupPercent, which gives 0 for a rejected
     * group.
     */
    public final int getNamedLoadPercent(String name, int dummy) {
        try {
            if (!this.ensureIndex(2032881212)) {
                return 0;
            } else {
                name = name.toLowerCase();
                int group = this.index.idSet.lookup(CollisionMap.hashString(name, -2069451291), 96817353);
                return this.getGroupPercent(group, ((byte) 1));
            }
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, ((StringTable.instance.getString(-15306) + ')')));
        }
    }


    /**
     * Returns true when the group's slots are already filled or have just been decoded, and false
     * only for an invalid group or missing packed bytes; file matters only in mode 2, where just
     * that file is extracted.
     */
    private final synchronized boolean decodeChunk(int group, int file, int[] keys, byte dummy) {
        try {
            if (!this.isValidGroup(group, ((byte) 1))) {
                return false;
            } else if (this.rawData[group] == null) {
                return false;
            } else {
                // fileCount is the number of files present, and fileIds maps the i-th file to its
                // slot; when fileIds is null the files occupy slots 0 to fileCount - 1. Ids can be
                // sparse, hence the row is sized by spanLengths rather than fileCount.
                int fileCount = this.index.lengths[group];
                int[] fileIds = this.index.offsets[group];
                if (this.chunks[group] == null) {
                    this.chunks[group] = new Object[this.index.spanLengths[group]];
                }

                Object[] entries = this.chunks[group];
                // One missing slot forces a full decode; in mode 2 only the requested slot gets
                // filled, so a later read of another file in the group decodes again.
                int complete = 1;

                for (int i = 0; i < fileCount; ++i) {
                    int slot;
                    if (fileIds == null) {
                        slot = i;
                    } else {
                        slot = fileIds[i];
                    }

                    if (entries[slot] == null) {
                        complete = 0;
                        break;
                    }
                }

                if (complete != 0) {
                    return true;
                } else {
                    byte[] compressed;
                    // A non-zero key means the packed group has to be decrypted in place first
                    if ((keys != null) && ((keys[0] != 0) || (keys[1] != 0) || (keys[2] != 0) || (keys[3] != 0))) {
                        compressed = ByteUnpacker.unpack(this.rawData[group], true, -858479492);
                        PacketBuffer buf = new PacketBuffer(compressed);
                        buf.decryptXtea(keys, 5, compressed.length, -1429633724);
                    } else {
                        compressed = ByteUnpacker.unpack(this.rawData[group], false, -144584373);
                    }

                    byte[] decrypted;
                    try {
                        // On failure the wrapped message adds whether keys were given, the group,
                        // the buffer length, two crc32 values (over the whole buffer and over all
                        // but its last two bytes), the group's attributes and the index checksum.
                        decrypted = ScriptOps15.decompressBuffer(compressed, 1072675128);
                    } catch (RuntimeException e) {
                        throw ErrorHelper.wrapException(e, (keys != null) + StringTable.instance.getString(2964) + group + StringTable.instance.getString(2964) + compressed.length + StringTable.instance.getString(2964) + ScriptHelpers4.crc32(compressed, compressed.length, -1914018334) + StringTable.instance.getString(2964) + ScriptHelpers4.crc32(compressed, compressed.length - 2, -1788280058) + StringTable.instance.getString(2964) + this.index.attributes[group] + StringTable.instance.getString(2964) + this.index.checksum);
                    }

                    // Once decompressed, raw mode releases the packed bytes, so decoding this
                    // group again needs loadGroup first.
                    if (this.rawMode) {
                        this.rawData[group] = null;
                    }

                    if (fileCount > 1) {
                        // The last byte holds the chunk count; before it lies a table of size deltas per chunk and file
                        if (2 != this.mode) {
                            int end = decrypted.length;
                            --end;
                            int chunkCount = decrypted[end] & 0xff;
                            // Each chunk has one 4-byte entry per file, so the table takes 4 *
                            // chunkCount * fileCount bytes before the count byte. With 2 files, 1
                            // chunk and 25 bytes of file data, the array is 34 bytes long, end is
                            // 33 and tableStart is 33 - 8 = 25.
                            int tableStart = end - 4 * (chunkCount * fileCount);
                            PacketBuffer table = new PacketBuffer(decrypted);
                            int[] sizes = new int[fileCount];
                            table.position = tableStart;

                            for (int chunk = 0; chunk < chunkCount; ++chunk) {
                                int size = 0;

                                for (int f = 0; f < fileCount; ++f) {
                                    // Within a chunk each entry is a delta on the previous file's
                                    // size, so entries 10 and 5 give file 0 ten bytes and file 1
                                    // fifteen; sizes sums these over all chunks.
                                    size += table.readInt(13);
                                    sizes[f] += size;
                                }
                            }

                            byte[][] files = new byte[fileCount][];

                            for (int f = 0; f < fileCount; ++f) {
                                files[f] = new byte[sizes[f]];
                                // Sizes are reset to reuse them as write positions for the copy
                                // pass.
                                sizes[f] = 0;
                            }

                            table.position = tableStart;
                            int offset = 0;

                            for (int chunk = 0; chunk < chunkCount; ++chunk) {
                                int size = 0;

                                for (int f = 0; f < fileCount; ++f) {
                                    size += table.readInt(-32);
                                    // File data is laid out chunk by chunk and, inside a chunk,
                                    // file by file from offset 0, so offset is the read position
                                    // and one file's pieces from successive chunks are appended in
                                    // order.
                                    System.arraycopy(decrypted, offset, files[f], sizes[f], size);
                                    sizes[f] += size;
                                    offset += size;
                                }
                            }

                            for (int f = 0; f < fileCount; ++f) {
                                int slot;
                                if (fileIds == null) {
                                    slot = f;
                                } else {
                                    slot = fileIds[f];
                                }

                                // Mode 0 stores each file through toDirectBuffer, mode 1 stores
                                // the plain array.
                                if (this.mode == 0) {
                                    entries[slot] = ScriptWidgetOps.toDirectBuffer(files[f], false, ((short) -26522));
                                } else {
                                    entries[slot] = files[f];
                                }
                            }

                            return true;
                        } else {
                            // Mode 2 reads the same table but sums and copies only the pieces of
                            // the requested file id, stepping offset past every other file's
                            // pieces.
                            int end = decrypted.length;
                            --end;
                            int chunkCount = decrypted[end] & 0xff;
                            int tableStart = end - fileCount * chunkCount * 4;
                            PacketBuffer table = new PacketBuffer(decrypted);
                            int total = 0;
                            int target = 0;
                            table.position = tableStart;

                            for (int chunk = 0; chunk < chunkCount; ++chunk) {
                                int size = 0;

                                for (int f = 0; f < fileCount; ++f) {
                                    size += table.readInt(-36);
                                    int slot;
                                    if (fileIds == null) {
                                        slot = f;
                                    } else {
                                        slot = fileIds[f];
                                    }

                                    if (slot == file) {
                                        total += size;
                                        target = slot;
                                    }
                                }
                            }

                            // With no bytes for the requested file nothing is stored, so readFile
                            // finds the slot null and returns null.
                            if (total == 0) {
                                return true;
                            } else {
                                byte[] fileData = new byte[total];
                                int written = 0;
                                table.position = tableStart;
                                int offset = 0;

                                for (int chunk = 0; chunk < chunkCount; ++chunk) {
                                    int size = 0;

                                    for (int f = 0; f < fileCount; ++f) {
                                        size += table.readInt(-26);
                                        int slot;
                                        if (fileIds == null) {
                                            slot = f;
                                        } else {
                                            slot = fileIds[f];
                                        }

                                        if (slot == file) {
                                            System.arraycopy(decrypted, offset, fileData, written, size);
                                            written += size;
                                        }

                                        offset += size;
                                    }
                                }

                                entries[target] = fileData;
                                return true;
                            }
                        }
                    } else {
                        // A single-file group is the whole decompressed output; its slot is
                        // fileIds[0], or 0 without ids, and mode 2 stores the plain array here
                        // like mode 1.
                        int slot;
                        if (fileIds == null) {
                            slot = 0;
                        } else {
                            slot = fileIds[0];
                        }

                        if (this.mode == 0) {
                            entries[slot] = ScriptWidgetOps.toDirectBuffer(decrypted, false, ((short) -11343));
                            return true;
                        } else {
                            entries[slot] = decrypted;
                            return true;
                        }
                    }
                }
            }
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, ((StringTable.instance.getString(12045) + ')')));
        }
    }

    /**
     * Returns the index's own id array when present, not a copy, so changes by the caller alter
     * the index; without ids it builds 0 to n - 1, e.g. {0, 1, 2} for a group of three files.
     */
    public final synchronized int[] getChildIds(int group) {
        try {
            if (!this.isValidGroup(group, ((byte) 1))) {
                return null;
            } else {
                int[] ids = this.index.offsets[group];
                if (ids == null) {
                    ids = new int[this.index.lengths[group]];

                    for (int i = 0; i < ids.length; ++i) {
                        ids[i] = i;
                    }

                    return ids;
                } else {
                    return ids;
                }
            }
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, ((StringTable.instance.getString(-17779) + ')')));
        }
    }

    /**
     * A group passes when it is within spanLengths and has a nonzero slot capacity.
     */
    private final synchronized boolean isValidGroup(int group, byte dummy) {
        try {
            if (!this.ensureIndex(-1888148215)) {
                return false;
            } else if ((group >= 0) && (group < this.index.spanLengths.length) && (this.index.spanLengths[group] != 0)) {
                return true;
            } else {
                if (debug) {
                    throw new IllegalArgumentException(Integer.toString(group));
                } else {
                    return false;
                }
            }
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, ((StringTable.instance.getString(1442) + ')')));
        }
    }


    /**
     * Uses the same flat addressing as readEntry, but checks availability with hasFile instead of
     * reading.
     */
    public final synchronized boolean hasChildFile(int id, int dummy) {
        try {
            if (!this.ensureIndex(-259904989)) {
                return false;
            } else if (1 == this.index.spanLengths.length) {
                return this.hasFile(0, id);
            } else if (!this.isValidGroup(id, ((byte) 1))) {
                return false;
            } else if (this.index.spanLengths[id] != 1) {
                throw new RuntimeException();
            } else {
                return this.hasFile(id, 0);
            }
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, ((StringTable.instance.getString(14292) + ')')));
        }
    }

    /**
     * Returns the group for a name, or -1 when the lookup result fails isValidGroup.
     */
    public final int findNamedFileId(String name) {
        try {
            if (!this.ensureIndex(1289573635)) {
                return -1;
            } else {
                name = name.toLowerCase();
                int group = this.index.idSet.lookup(CollisionMap.hashString(name, -2067562497), 403552753);
                return this.isValidGroup(group, ((byte) 1)) ? group : -1;
            }
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, ((StringTable.instance.getString(-17773) + ')')));
        }
    }

    /**
     * Resolves the name to a group and asks isEntryPresent, which may load the group's packed
     * bytes.
     */
    public final boolean isNamedFileLoaded(String name, int dummy) {
        try {
            if (!this.ensureIndex(-492791802)) {
                return false;
            } else {
                name = name.toLowerCase();
                int group = this.index.idSet.lookup(CollisionMap.hashString(name, -2120237955), 187766103);
                return this.isEntryPresent(group, 1717306833);
            }
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, ((StringTable.instance.getString(-17767) + ')')));
        }
    }

    /**
     * Passes no keys, so the group is decompressed without decryption.
     */
    public final byte[] readChildFile(int group, int file) {
        try {
            return this.readFile(group, file, (int[]) null, -1954204331);
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, ((StringTable.instance.getString(-17791) + ')')));
        }
    }

    /**
     * Returns the slot capacity from spanLengths, not the file count in lengths; with sparse file
     * ids the two differ.
     */
    public final int getChildCountOf(int group, int dummy) {
        try {
            if (!this.isValidGroup(group, ((byte) 1))) {
                return 0;
            } else {
                return this.index.spanLengths[group];
            }
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, ((StringTable.instance.getString(12083) + ')')));
        }
    }

    /**
     * Pops a string from the VM object stack; if BoundingBox.readIntArray gives a non-null result,
     * the last character is dropped before the text is formatted into the widget and the widget is
     * marked dirty.
     */
    static final void runStringAssign(ObjectDefinition5 widget, EntityGroup group, ScriptVm vm, int dummy) {
        try {
            String str = (String) vm.objectStack[--vm.objectSp];
            if (BoundingBox.readIntArray(str, vm, -1820459724) != null) {
                str = str.substring(0, str.length() - 1);
            }
            widget.text = TextFormatter.format(str, vm, -2046058202);
            widget.dirty = true;
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, ((StringTable.instance.getString(17136) + ')')));
        }
    }

    // Pushes the current day number, shifted by a fixed offset
    static final void pushDaysSinceEpoch(ScriptVm vm, int dummy) {
        try {
            // 86400000 is the number of milliseconds in a day, so the division keeps whole days,
            // and the cast to int happens before the subtraction.
            vm.intStack[vm.intSp++] = (int) (Clock.now(((byte) 1)) / 86400000L) - 11745;
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, ((StringTable.instance.getString(10151) + ')')));
        }
    }
}
