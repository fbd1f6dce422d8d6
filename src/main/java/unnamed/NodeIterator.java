/*
 * Walks the nodes of a bucketed table and runs a resumable, non-blocking connect-and-login
 * sequence. NodeIterator goes through NodeHashTable2.buckets in order. Each bucket is a sentinel
 * node whose chain loops back to itself, and cursor, index and lastReturned hold the walk's
 * position between calls. runStateMachine keeps all of its progress in ScriptOpcodes5 statics,
 * chiefly loadCounter, and returns whenever the stream lacks the bytes the current state needs, so
 * it must be called repeatedly. startSession arms it by setting the flags it reads and putting it
 * in state 12, which opens the socket on the next call.
 */
package unnamed;

import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URL;
import java.util.Iterator;

public class NodeIterator implements Iterator {
    /**
     * The table being walked. Only its buckets array and bucketCount are read, and a table with at
     * least one bucket is needed because reset reads buckets[0].
     */
    NodeHashTable2 list;
    /**
     * the next node in the list of nodes to return
     */
    CacheNode cursor;
    /**
     * One past the bucket whose chain cursor is in, so buckets[index - 1] is that chain's
     * sentinel. A cursor equal to that sentinel means the chain is used up.
     */
    int index;
    /**
     * the node last returned by next(), cleared again by remove()
     */
    CacheNode lastReturned = null;

    /**
     * Returns whether the iterator is yet to reach the last available item
     *
     * @return true if there are more items to return. false otherwise.
     */
    @Override
    public final boolean hasNext() {
        try {
            // The cursor is still inside the current chain, so another node is ready without
            // moving to another bucket.
            if (this.list.buckets[this.index - 1] != this.cursor) {
                return true;
            }

            // hasNext changes cursor and index as it skips empty buckets, so a later next() starts
            // from the bucket found here and does not scan again.
            while (this.index < this.list.bucketCount) {
                // index++ runs before the right-hand read, so both sides name the same bucket, and
                // the test asks whether that bucket's sentinel points to something other than
                // itself, that is, whether its chain is non-empty.
                if (this.list.buckets[this.index++].next != this.list.buckets[this.index - 1]) {
                    this.cursor = this.list.buckets[this.index - 1].next;
                    return true;
                }

                // Leaving cursor on an empty bucket's sentinel keeps the first test true for that
                // bucket, so a repeat call resumes the scan at the following bucket.
                this.cursor = this.list.buckets[this.index - 1];
            }

            // Reached with index equal to bucketCount and cursor on the last sentinel. Every later
            // call lands here again until reset.
            return false;
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(212) + ')');
        }
    }

    /**
     * Puts the walk back at the start: cursor is the first node of bucket 0, or bucket 0's
     * sentinel when that chain is empty, and hasNext and next then move on by themselves. Clearing
     * lastReturned makes remove throw until next returns a node.
     */
    private final void reset(int unused) {
        try {
            this.cursor = this.list.buckets[0].next;
            this.index = 1;
            this.lastReturned = null;
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(180) + ')');
        }
    }

    /**
     * The table's buckets have to exist at this point, because reset reads buckets[0] right away.
     */
    public NodeIterator(NodeHashTable2 table) {
        list = table;
        reset(-751580615);
    }

    @Override
    public final void remove() {
        try {
            // remove is legal only once for each node returned by next, since lastReturned is
            // cleared after unlinking and a second call throws IllegalStateException.
            if (lastReturned == null) {
                throw new IllegalStateException();
            } else {
                // Unlinking is safe for the walk because cursor already points past this node,
                // having been moved when next returned it.
                lastReturned.unlink(-1460969981);
                lastReturned = null;
            }
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(186) + ')');
        }
    }

    /**
     * Returns the next node, or null once every bucket is used up, using the same bucket scan as
     * hasNext. It also records the node in lastReturned so that remove can unlink it. A runtime
     * error is rethrown through ErrorHelper.wrapException with a StringTable entry.
     */
    @Override
    public final Object next() {
        try {
            // Fast path: the cursor is a real node in the current chain, so it is returned and
            // cursor moves to its successor. The successor may be the sentinel, which marks the
            // chain as ended.
            if (this.list.buckets[this.index - 1] != this.cursor) {
                CacheNode current = cursor;
                this.cursor = current.next;
                this.lastReturned = current;
                return current;
            } else {
                CacheNode node;
                do {
                    // Exhausted: null is returned, not an exception, and cursor and index stay as
                    // they are.
                    if (this.index >= this.list.bucketCount) {
                        return null;
                    }

                    // index++ moves to the next bucket, and the loop condition compares the node
                    // read against that same bucket's sentinel. The loop runs again only for an
                    // empty bucket.
                    node = this.list.buckets[this.index++].next;
                } while (node == this.list.buckets[this.index - 1]);

                // The node from the non-empty bucket is returned, and cursor moves to its
                // successor in that chain.
                this.cursor = node.next;
                this.lastReturned = node;
                return node;
            }
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(203) + ')');
        }
    }

    /**
     * A convenience for restarting a walk: it returns the table's first node after a reset, or
     * null when every bucket is empty, and remove may then be called on that node.
     */
    public final CacheNode first(int unused) {
        try {
            this.reset(-751580615);
            return (CacheNode)this.next();
        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(10520) + ')');
        }
    }

    /**
     * Takes the login connection one or more steps forward on each call. The if-blocks are checked
     * in order, so a state that finishes sets loadCounter and the next block can run in the same
     * call. A missing input makes the call return with loadCounter unchanged, and the next call
     * retries that state. Outcomes go to IntBounds.setHoveredSlot, and finished or failed attempts
     * leave loadCounter at 1.
     */
    static final void runStateMachine(byte unused) {
        try {
            // States 1 and 100 are resting states, so a call does nothing until startSession puts
            // the machine back in state 12.
            if (1 != ScriptOpcodes5.loadCounter && 100 != ScriptOpcodes5.loadCounter) {
                try {
                    int timeout;
                    // The tick limit is 250 before any reconnect and 2000 after one. For an
                    // extended handshake that has reached state 62 or later it is 6000. For
                    // example, resetCount 1 with dirtyFlag off gives 2000.
                    if (ScriptOpcodes5.resetCount == 0) {
                        timeout = 250;
                    } else {
                        timeout = 2000;
                    }

                    if (ScriptOpcodes5.dirtyFlag && ScriptOpcodes5.loadCounter >= 62) {
                        timeout = 6000;
                    }

                    // && binds before ||, so ticks stop counting only when the zeroCounter test
                    // holds and either loadCounter is 203 or lastBranchTarget is 42. Waiting in
                    // state 203 on the WorldInfo.current branch therefore never times out.
                    if (-122629167 * ScriptOpcodes5.zeroCounter != 264 || 203 != ScriptOpcodes5.loadCounter && 42 != ScriptOpcodes5.lastBranchTarget) {
                        ++ScriptOpcodes5.tickCount;
                    }

                    // A timeout acts like a lost connection. The socket is closed, and the attempt
                    // either ends with code -5 after three reconnects or moves to the server's
                    // next address and reopens in state 12.
                    if (ScriptOpcodes5.tickCount > timeout) {
                        ScriptOpcodes5.activeScript.closeOutput((byte) 57);
                        // resetCount counts reconnects in this session, so a fourth timeout in a
                        // row ends the attempt and leaves the address unchanged.
                        if (ScriptOpcodes5.resetCount >= 3) {
                            ScriptOpcodes5.loadCounter = 1;
                            IntBounds.setHoveredSlot(-5, 1141860334);
                            return;
                        }

                        // The same product test on zeroCounter is used throughout to choose
                        // between WorldInfo.current and lobbyServer.
                        if (264 == ScriptOpcodes5.zeroCounter * -122629167) {
                            WorldInfo.current.nextAddress(-281677177);
                        } else {
                            ResourceLoader.lobbyServer.nextAddress(-213625938);
                        }

                        // tickCount goes back to 0 so the new connection gets a full timeout, and
                        // resetCount++ makes later waits use the longer limit.
                        ScriptOpcodes5.tickCount = 0;
                        ++ScriptOpcodes5.resetCount;
                        ScriptOpcodes5.loadCounter = 12;
                    }

                    BitReader packet;
                    // State 12 opens a fresh socket to the selected server, attaches it to
                    // activeScript with that server's host, and sends the first handshake packet.
                    if (12 == ScriptOpcodes5.loadCounter) {
                        if (264 == -122629167 * ScriptOpcodes5.zeroCounter) {
                            // openSocket gets false here and true for lobbyServer, and wrapSocket
                            // gets 15000 for both servers.
                            ScriptOpcodes5.activeScript.attach(SpriteRenderer2.wrapSocket(WorldInfo.current.openSocket(false), 15000, -649048480), WorldInfo.current.host, (byte) 0);
                        } else {
                            ScriptOpcodes5.activeScript.attach(SpriteRenderer2.wrapSocket(ResourceLoader.lobbyServer.openSocket(true), 15000, -649048480), ResourceLoader.lobbyServer.host, (byte) 0);
                        }

                        ScriptOpcodes5.activeScript.clearQueue((short) 8191);
                        ViewLayout loginLayout = TileRenderer3.createLayout(-1825045529);
                        packet = loginLayout.renderer;
                        // The extended handshake puts a two-byte length in front and then an
                        // RSA-encrypted block. The plain handshake is only the opcode byte.
                        if (ScriptOpcodes5.dirtyFlag) {
                            packet.writeByte(OpCode.EXTENDED_HANDSHAKE.code);
                            // The zero written here holds the place of the length, which
                            // patchShort fills in once the whole body is known. sizeStart marks
                            // where that body begins.
                            packet.writeShort(0, 16711935);
                            int sizeStart = packet.position;
                            packet.writeInt(718, -1354427278);
                            // A subVersion of -1 means none is sent, so the body is either four or
                            // eight bytes before the RSA block.
                            if (DateFormatter.subVersion != -1) {
                                packet.writeInt(DateFormatter.subVersion, 376398822);
                            }

                            if (-122629167 * ScriptOpcodes5.zeroCounter == 264) {
                                packet.writeByte(5 == Client2.windowMode ? 1 : 0);
                            }

                            // Order inside the RSA block: pendingSlot, a random short, the shared
                            // patch value, clientToken, six random ints, sessionKey, the language
                            // id and a random byte. The receiver reads the fields in this order,
                            // so they have to stay in it.
                            PacketBuffer rsaBlock = PoolNode.createHandshake(-1454924768);
                            rsaBlock.writeByte(ScriptOpcodes5.pendingSlot);
                            rsaBlock.writeShort((int)(Math.random() * 9.9999999E7D), 16711935);
                            rsaBlock.writeByte(SynthTone.sharedPatch.getValue(694163818));
                            rsaBlock.writeInt(Client2.clientToken, -1393012818);
                            int count = 0;

                            while (count < 6) {
                                rsaBlock.writeInt((int)(Math.random() * 9.9999999E7D), 499420945);
                                ++count;
                            }

                            rsaBlock.writeLong64(Client2.sessionKey);
                            rsaBlock.writeByte(Client2.language.id);
                            rsaBlock.writeByte((int)(Math.random() * 9.9999999E7D));
                            // The block is encrypted with ScriptOps6's exponent and modulus before
                            // its bytes are copied, so only the ciphertext, rsaBlock.position
                            // bytes long, goes into packet.
                            rsaBlock.encryptRsa(ScriptOps6.privateExponent, ScriptOps6.publicModulus, 1533826109);
                            packet.writeBytes(rsaBlock.buffer, 0, rsaBlock.position, (short) -29754);
                            // The length stored is the byte count from sizeStart to the end. For
                            // example, a four-byte version, a one-byte mode flag and a 128-byte
                            // RSA block give 133.
                            packet.patchShort(packet.position - sizeStart, 1585504133);
                        } else {
                            // The plain handshake has no body, so there is no length to patch.
                            packet.writeByte(OpCode.HANDSHAKE.code);
                        }

                        // enqueue followed by flushBuffer sends the handshake now, and state 30 then
                        // waits for a one-byte reply.
                        ScriptOpcodes5.activeScript.enqueue(loginLayout, (byte) -57);
                        ScriptOpcodes5.activeScript.flushBuffer(-1781606732);
                        ScriptOpcodes5.loadCounter = 30;
                    }

                    int responseCode;
                    // State 30 reads the server's first reply byte. 0 continues, and any other
                    // value ends the attempt with that value as the result code.
                    if (ScriptOpcodes5.loadCounter == 30) {

                        if (!ScriptOpcodes5.activeScript.getStream(537308016).hasAvailable(1, (byte) -19)) {
                            return;
                        }

                        // The response byte is read into inBuffer.buffer[0] and masked to 0-255, so
                        // a byte of -1 becomes 255.
                        ScriptOpcodes5.activeScript.getStream(537308016).readInto(ScriptOpcodes5.activeScript.inBuffer.buffer, 0, 1, (byte) 75);
                        responseCode = ScriptOpcodes5.activeScript.inBuffer.buffer[0] & 255;
                        // The failure path closes the socket and clears NameTable, and it does not
                        // reconnect, unlike an IOException.
                        if (responseCode != 0) {
                            ScriptOpcodes5.loadCounter = 1;
                            IntBounds.setHoveredSlot(responseCode, 352942199);
                            ScriptOpcodes5.activeScript.closeOutput((byte) 110);
                            NameTable.clear(1976641602);
                            return;
                        }

                        // Only an extended handshake has the encrypted reply of states 44 to 72. A
                        // plain one goes straight to sending the login packet.
                        if (ScriptOpcodes5.dirtyFlag) {
                            ScriptOpcodes5.loadCounter = 44;
                        } else {
                            ScriptOpcodes5.loadCounter = 82;
                        }
                    }

                    // State 44 reads a big-endian two-byte length and keeps it in
                    // inBuffer.position until state 58 uses it.
                    if (ScriptOpcodes5.loadCounter == 44) {

                        if (!ScriptOpcodes5.activeScript.getStream(537308016).hasAvailable(2, (byte) -17)) {
                            return;
                        }

                        ScriptOpcodes5.activeScript.getStream(537308016).readInto(ScriptOpcodes5.activeScript.inBuffer.buffer, 0, 2, (byte) -39);
                        ScriptOpcodes5.activeScript.inBuffer.position = 0;
                        // position is set to 0 first so readUnsignedShort takes bytes 0 and 1, and
                        // the value it returns then replaces position. Bytes 0x01 0x00 give a
                        // length of 256.
                        ScriptOpcodes5.activeScript.inBuffer.position = ScriptOpcodes5.activeScript.inBuffer.readUnsignedShort();
                        // A length beyond the buffer is thrown as IOException, which the catch
                        // below handles as a lost connection, retried while resetCount is below 3.
                        if (ScriptOpcodes5.activeScript.inBuffer.position > ScriptOpcodes5.activeScript.inBuffer.buffer.length) {
                            throw new IOException();
                        }
                        ScriptOpcodes5.loadCounter = 58;
                    }

                    // State 58 waits until the whole reply body named in state 44 has arrived,
                    // then decrypts it with XTEA using valueBuffer as the key.
                    if (ScriptOpcodes5.loadCounter == 58) {

                        if (!ScriptOpcodes5.activeScript.getStream(537308016).hasAvailable(ScriptOpcodes5.activeScript.inBuffer.position, (byte) 6)) {
                            return;
                        }

                        ScriptOpcodes5.activeScript.getStream(537308016).readInto(ScriptOpcodes5.activeScript.inBuffer.buffer, 0, ScriptOpcodes5.activeScript.inBuffer.position, (byte) 33);
                        // The read copies the body to the start of buffer while position still
                        // holds its length, so the decrypt sees the body length in position.
                        ScriptOpcodes5.activeScript.inBuffer.decryptXteaInPlace(ScriptOpcodes5.valueBuffer, 642509947);
                        ScriptOpcodes5.activeScript.inBuffer.position = 0;
                        String symmetricKeyAES = ScriptOpcodes5.activeScript.inBuffer.readStringMarked(681479919);
                        ScriptOpcodes5.activeScript.inBuffer.position = 0;
                        String countryID = Tracker.loginToken.get(-1670386026);
                        // The string is passed to ViewUtil.tryOpen only when jsEnabled is
                        // set. If that is off or tryOpen returns false, it goes to
                        // WidgetGroupRef.write instead.
                        if (!Client2.jsEnabled || !ViewUtil.tryOpen(symmetricKeyAES, 1, countryID, -2049749087)) {
                            WidgetGroupRef.write(symmetricKeyAES, true, IntState.owner2.togglePrimary.getCurrentValue(-671601354) == 5, countryID, Client2.linkOptionA, Client2.linkOptionB, -1487322449);
                        }

                        // State 62 comes next. With dirtyFlag set, the timeout from here on is
                        // 6000 ticks.
                        ScriptOpcodes5.loadCounter = 62;
                    }

                    // State 62 consumes one byte on each call that has one available and goes on
                    // only when that byte is 1.
                    if (ScriptOpcodes5.loadCounter == 62) {

                        if (!ScriptOpcodes5.activeScript.getStream(537308016).hasAvailable(1, (byte) 73)) {
                            return;
                        }

                        ScriptOpcodes5.activeScript.getStream(537308016).readInto(ScriptOpcodes5.activeScript.inBuffer.buffer, 0, 1, (byte) 68);
                        responseCode = ScriptOpcodes5.activeScript.inBuffer.buffer[0] & 255;
                        // Any other value is discarded and loadCounter stays 62, so the next call
                        // reads the byte after it.
                        if (1 == responseCode) {
                            ScriptOpcodes5.loadCounter = 72;
                        }
                    }

                    // State 72 reads a fixed 16-byte XTEA-encrypted block holding two values,
                    // which are read with readLong40 after decryption.
                    if (ScriptOpcodes5.loadCounter == 72) {

                        if (!ScriptOpcodes5.activeScript.getStream(537308016).hasAvailable(16, (byte) -100)) {
                            return;
                        }

                        ScriptOpcodes5.activeScript.getStream(537308016).readInto(ScriptOpcodes5.activeScript.inBuffer.buffer, 0, 16, (byte) 59);
                        // position is set to the 16 bytes just read before decrypting and reset to
                        // 0 afterwards so the values are read from the start.
                        ScriptOpcodes5.activeScript.inBuffer.position = 16;
                        ScriptOpcodes5.activeScript.inBuffer.decryptXteaInPlace(ScriptOpcodes5.valueBuffer, 642509947);
                        ScriptOpcodes5.activeScript.inBuffer.position = 0;
                        // frameTimestamp received here replaces the value given to startSession.
                        // State 82 then sends it in place of pathText unless it is -1.
                        ScriptOpcodes5.frameTimestamp = ScriptOpcodes5.activeScript.inBuffer.readLong40((short) 27770);
                        ScriptOpcodes5.elapsedTime = ScriptOpcodes5.activeScript.inBuffer.readLong40((short) 10381);
                        ScriptOpcodes5.loadCounter = 82;
                    }

                    // State 82 builds and sends the login packet, switches activeScript to ISAAC
                    // ciphers, and moves on to wait for the login response in state 94.
                    if (ScriptOpcodes5.loadCounter == 82) {
                        ScriptOpcodes5.activeScript.inBuffer.position = 0;
                        ScriptOpcodes5.activeScript.clearQueue((short) 8191);
                        ViewLayout loginlayout = TileRenderer3.createLayout(-1133801446);
                        packet = loginlayout.renderer;
                        String macAddress;
                        // The zeroCounter test chooses the packet layout. The WorldInfo.current
                        // branch carries display and client fields that the lobbyServer branch
                        // leaves out.
                        if (264 == -122629167 * ScriptOpcodes5.zeroCounter) {
                            OpCode loginOpcode;
                            if (ScriptOpcodes5.dirtyFlag) {
                                loginOpcode = OpCode.EXTENDED_LOGIN;
                            } else {
                                loginOpcode = OpCode.GAME_LOGIN;
                            }

                            packet.writeByte(loginOpcode.code);
                            // As in the handshake, a zero length is written now and patched after
                            // encryption, and sizeStart marks the first byte counted.
                            packet.writeShort(0, 16711935);
                            int sizeStart = packet.position;
                            // With dirtyFlag set the whole body after the length is encrypted.
                            // Otherwise encryptStart moves below, past the plain version and init
                            // block.
                            int encryptStart = packet.position;
                            // Version, window-mode flag and the init block go only into a plain
                            // login. An extended login already sent them in its handshake.
                            if (!ScriptOpcodes5.dirtyFlag) {
                                packet.writeInt(718, 711122101);
                                if (DateFormatter.subVersion != -1) {
                                    packet.writeInt(DateFormatter.subVersion, 98092954);
                                }

                                packet.writeByte(Client2.windowMode == 5 ? 1 : 0);
                                int blockStart = packet.position;
                                PacketBuffer loginBlock = InstructionHandlers.buildInitPacket(-2133378997);
                                packet.writeBytes(loginBlock.buffer, 0, loginBlock.position, (short) -31677);
                                // Everything from here to the end of the packet is XTEA-encrypted,
                                // and the bytes before this point go unencrypted.
                                encryptStart = packet.position;
                                // A flag byte tells which form follows. 1 means pathText is sent
                                // because frameTimestamp is -1, and 0 means the 64-bit
                                // frameTimestamp is sent instead.
                                packet.writeByte(ScriptOpcodes5.frameTimestamp == -1L ? 1 : 0);
                                if (ScriptOpcodes5.frameTimestamp == -1L) {
                                    packet.writeCString(ScriptOpcodes5.pathText, 2140422151);
                                } else {
                                    packet.writeLong64(ScriptOpcodes5.frameTimestamp);
                                }
                            }

                            // These fields follow in a fixed order: render mode, canvas width,
                            // canvas height, detail level, random key bytes, settingsString and
                            // clientToken.
                            packet.writeByte(SceneryDefinition.getRenderMode((byte) -90));
                            packet.writeShort(MiscUtil.canvasWidth, 16711935);
                            packet.writeShort(ParameterNode.canvasHeight, 16711935);
                            packet.writeByte(IntState.owner2.detailSetting.level(-217929740));
                            ConnectionBuffers.fillRandomKey(packet, (byte) 1);
                            packet.writeCString(Client2.settingsString, 2114152304);
                            packet.writeInt(Client2.clientToken, -1572632938);
                            // The serialized settings are sent with one byte holding their length,
                            // written from tmpBuffer.position, followed by their bytes.
                            PacketBuffer tmpBuffer = IntState.owner2.serialize(-611972750);
                            packet.writeByte(tmpBuffer.position);
                            packet.writeBytes(tmpBuffer.buffer, 0, tmpBuffer.position, (short) -20549);
                            // loginSent is set while the packet is still being built, before
                            // anything has been sent.
                            Client2.loginSent = true;
                            packet.writeInt(Client2.affiliateId, -1287558190);
                            packet.writeLong64(Client2.trackingId);
                            // additionalInfo is optional on the wire: a 0 byte alone when it is
                            // null, otherwise a 1 byte followed by the string.
                            packet.writeByte(Client2.additionalInfo == null ? 0 : 1);
                            if (Client2.additionalInfo != null) {
                                packet.writeCString(Client2.additionalInfo, 2119355084);
                            }

                            packet.writeByte(SharedHolder.sharedData.contains(StringTable.instance.getString(19003), 1302159774) ? 1 : 0);
                            packet.writeByte(Client2.jsEnabled ? 1 : 0);
                            packet.writeByte(Client2.launcherFlag ? 1 : 0);
                            packet.writeByte(LoginOptions.mode);
                            packet.writeInt(Client2.buildInfo, 576248494);
                            packet.writeCString(Client2.sessionString, 2141094155);
                            // This is 0 only when a previous server is known and its id equals the
                            // current server id; a null server gives 1.
                            packet.writeByte(DampedValue.cacheTarget != null && WorldInfo.current.id == DampedValue.cacheTarget.id ? 0 : 1);
                            ScriptOps2.initSettings(packet, -956052447);

                            // hardware address of the interface bound to the local host
                            try {
                                // Any failure gives an empty string. That covers getLocalHost
                                // throwing, getByInetAddress returning null and getHardwareAddress
                                // returning null, since those end in a NullPointerException caught
                                // here.
                                InetAddress localhost = InetAddress.getLocalHost();
                                NetworkInterface localNetworkInterface = NetworkInterface.getByInetAddress(localhost);
                                byte[] macaddr = localNetworkInterface.getHardwareAddress();
                                StringBuilder stringFormat = new StringBuilder();
                                for (int i = 0; i < macaddr.length; i++) {
                                    // Each byte is formatted with a StringTable pattern, and the
                                    // separator string is added after every byte except the last,
                                    // so n bytes get n - 1 separators.
                                    stringFormat.append(String.format(StringTable.instance.getString(-10298), Byte.valueOf(macaddr[i]),
                                            i < macaddr.length - 1 ? StringTable.instance.getString(13394) : ""));
                                }

                                macAddress = stringFormat.toString();
                            } catch (Throwable ignoreError) {
                                macAddress = "";
                            }

                            packet.writeCString(macAddress, encryptStart);
                            tmpBuffer.writeMedium(123, 132406974553842422L);
                            // Encryption runs from encryptStart to the current end, and the length
                            // field lies before encryptStart, so patching it afterwards does not
                            // touch encrypted bytes.
                            packet.encryptXtea(ScriptOpcodes5.valueBuffer, encryptStart, packet.position, 1729780581);
                            // The patched length covers the plain and the encrypted parts
                            // together, counted from sizeStart.
                            packet.patchShort(packet.position - sizeStart, 1585504133);
                        } else {
                            OpCode loginOpcode;
                            if (ScriptOpcodes5.dirtyFlag) {
                                loginOpcode = OpCode.EXTENDED_LOGIN;
                            } else {
                                loginOpcode = OpCode.LOBBY_LOGIN;
                            }

                            // The lobbyServer layout has the same length field and encryption
                            // split, and it has no window-mode flag.
                            packet.writeByte(loginOpcode.code);
                            packet.writeShort(0, 16711935);
                            int sizeStart = packet.position;
                            int encryptStart = packet.position;
                            if (!ScriptOpcodes5.dirtyFlag) {
                                packet.writeInt(718, -452164382);
                                if (DateFormatter.subVersion != -1) {
                                    packet.writeInt(DateFormatter.subVersion, 317411115);
                                }

                                PacketBuffer loginBlock = InstructionHandlers.buildInitPacket(-1358767373);
                                packet.writeBytes(loginBlock.buffer, 0, loginBlock.position, (short) -22572);
                                encryptStart = packet.position;
                                packet.writeByte(ScriptOpcodes5.frameTimestamp == -1L ? 1 : 0);
                                if (-1L == ScriptOpcodes5.frameTimestamp) {
                                    packet.writeCString(ScriptOpcodes5.pathText, 2126472832);
                                } else {
                                    packet.writeLong64(ScriptOpcodes5.frameTimestamp);
                                }
                            }

                            // After the shared timestamp-or-path part, this branch sends language
                            // id, patch value, random key, settingsString, the serialized settings
                            // and clientToken, an order that differs from the other branch.
                            packet.writeByte(Client2.language.id);
                            packet.writeByte(SynthTone.sharedPatch.getValue(694163818));
                            ConnectionBuffers.fillRandomKey(packet, (byte) 1);
                            packet.writeCString(Client2.settingsString, 2107324025);
                            PacketBuffer tmpBuffer = IntState.owner2.serialize(-1517637513);
                            packet.writeByte(tmpBuffer.position);
                            packet.writeBytes(tmpBuffer.buffer, 0, tmpBuffer.position, (short) -4570);
                            packet.writeInt(Client2.clientToken, 142980326);
                            packet.writeInt(Client2.buildInfo, -840792899);
                            packet.writeCString(Client2.sessionString, 2126130218);
                            ScriptOps2.initSettings(packet, -535015918);

                            // hardware address of the interface bound to the local host
                            try {
                                InetAddress localhost = InetAddress.getLocalHost();
                                NetworkInterface localNetworkInterface = NetworkInterface.getByInetAddress(localhost);
                                byte[] macaddr = localNetworkInterface.getHardwareAddress();
                                StringBuilder stringFormat = new StringBuilder();
                                for (int i = 0; i < macaddr.length; i++) {
                                    stringFormat.append(String.format(StringTable.instance.getString(-10298), Byte.valueOf(macaddr[i]),
                                            i < macaddr.length - 1 ? StringTable.instance.getString(13394) : ""));
                                }

                                macAddress = stringFormat.toString();
                            } catch (Throwable ignoreError) {
                                macAddress = "";
                            }

                            // Here too the hardware address string, possibly empty, is the last
                            // field before encryption.
                            packet.writeCString(macAddress, 0);
                            packet.encryptXtea(ScriptOpcodes5.valueBuffer, encryptStart, packet.position, -1390268287);
                            packet.patchShort(packet.position - sizeStart, 1585504133);
                        }

                        // The login packet is sent with the XTEA key still in place. The key array
                        // is then used to seed the ciphers and is cleared.
                        ScriptOpcodes5.activeScript.enqueue(loginlayout, (byte) -65);
                        ScriptOpcodes5.activeScript.flushBuffer(-1062695636);
                        // outgoing cipher uses the plain seeds, incoming cipher the seeds offset by 50
                        ScriptOpcodes5.activeScript.outputQueue = new IsaacRandom(ScriptOpcodes5.valueBuffer);

                        // The outgoing cipher is seeded before this loop and the incoming one
                        // after it, so the two differ. The loop changes valueBuffer in place,
                        // which is why the XTEA encryption of the login payload must happen before
                        // it. Example: seeds 7, 8, 9, 10 seed outputQueue and become 57, 58, 59, 60
                        // for pendingQueue.
                        for (responseCode = 0; responseCode < 4; ++responseCode) {
                            ScriptOpcodes5.valueBuffer[responseCode] += 50;
                        }

                        // pendingQueue is built from the seeds after the +50 step, so it differs
                        // from outputQueue.
                        ScriptOpcodes5.activeScript.pendingQueue = new IsaacRandom(ScriptOpcodes5.valueBuffer);
                        // This third generator is built from the same shifted seeds and is not
                        // kept anywhere.
                        new IsaacRandom(ScriptOpcodes5.valueBuffer);
                        // From here on inBuffer is paired with pendingQueue.
                        ScriptOpcodes5.activeScript.inBuffer.setDecoder(ScriptOpcodes5.activeScript.pendingQueue, (byte) 80);
                        // Clearing valueBuffer drops the key array once both ciphers hold their
                        // seeds.
                        ScriptOpcodes5.valueBuffer = null;
                        // State 94 waits for the login response byte.
                        ScriptOpcodes5.loadCounter = 94;
                    }

                    // The response read here was sent after the ciphers were set up, and it is
                    // read straight from the stream with no cipher step.
                    if (94 == ScriptOpcodes5.loadCounter) {

                        // This is the login response byte. 21 leads to 125, 29 and 45 to 186, 2 to
                        // 137 (accepted), and 15 to 193. 23 reconnects while retries remain, and
                        // 42 leads to 203. 1 parks the machine in state 100. Any other code ends
                        // the attempt, but for a first 35 under trace, which reconnects.
                        if (!ScriptOpcodes5.activeScript.getStream(537308016).hasAvailable(1, (byte) -69)) {
                            return;
                        }

                        ScriptOpcodes5.activeScript.getStream(537308016).readInto(ScriptOpcodes5.activeScript.inBuffer.buffer, 0, 1, (byte) -72);
                        responseCode = ScriptOpcodes5.activeScript.inBuffer.buffer[0] & 255;
                        if (21 == responseCode) {
                            ScriptOpcodes5.loadCounter = 125;
                        } else if (29 == responseCode || 45 == responseCode) {
                            // The code is kept in ResourceCache.activeCount because state 186
                            // reads one extra byte for 29 and three for 45.
                            ResourceCache.activeCount = responseCode;
                            ScriptOpcodes5.loadCounter = 186;
                        } else if (responseCode == 1) {
                            ScriptOpcodes5.loadCounter = 100;
                            IntBounds.setHoveredSlot(responseCode, 1486771183);
                            return;
                        } else if (responseCode == 2) {
                            ScriptOpcodes5.loadCounter = 137;
                        } else if (15 == responseCode) {
                            // writeIndex -2 tells state 193 that the length of its payload still
                            // has to be read.
                            ScriptOpcodes5.activeScript.writeIndex = -2;
                            ScriptOpcodes5.loadCounter = 193;
                        } else if (responseCode == 23 && ScriptOpcodes5.resetCount < 3) {
                            ScriptOpcodes5.tickCount = 0;
                            ++ScriptOpcodes5.resetCount;
                            ScriptOpcodes5.loadCounter = 12;
                            ScriptOpcodes5.activeScript.closeOutput((byte) 93);
                            return;
                        } else if (responseCode == 42) {
                            ScriptOpcodes5.loadCounter = 203;
                            IntBounds.setHoveredSlot(responseCode, 1924139793);
                            return;
                        } else {
                            // This retry happens at most once, because it turns dirtyFlag on and
                            // the condition needs it off. It also leaves resetCount unchanged, and
                            // the new connection sends the extended handshake.
                            if (ScriptOpcodes5.traceEnabled && !ScriptOpcodes5.dirtyFlag && -1 != ScriptOpcodes5.pendingSlot && 35 == responseCode) {
                                ScriptOpcodes5.dirtyFlag = true;
                                ScriptOpcodes5.tickCount = 0;
                                ScriptOpcodes5.loadCounter = 12;
                                ScriptOpcodes5.activeScript.closeOutput((byte) 93);
                                return;
                            }

                            // Every other response ends the attempt with the code as the result,
                            // closes the socket and clears NameTable.
                            ScriptOpcodes5.loadCounter = 1;
                            IntBounds.setHoveredSlot(responseCode, 1778518954);
                            ScriptOpcodes5.activeScript.closeOutput((byte) 124);
                            NameTable.clear(1976641602);
                            return;
                        }
                    }

                    // Sends a bare CIPHER_UPDATE opcode through outputQueue and then goes back to
                    // waiting for a response byte in state 94.
                    if (ScriptOpcodes5.loadCounter == 117) {
                        // The previous queue is cleared first so only this packet is flushed.
                        ScriptOpcodes5.activeScript.clearQueue((short) 8191);
                        ViewLayout layout = TileRenderer3.createLayout(-1106381844);
                        BitReader out = layout.renderer;
                        out.setDecoder(ScriptOpcodes5.activeScript.outputQueue, (byte) 41);
                        out.writeByte(OpCode.CIPHER_UPDATE.code, (byte) 1);
                        ScriptOpcodes5.activeScript.enqueue(layout, (byte) -122);
                        ScriptOpcodes5.activeScript.flushBuffer(-1208418920);
                        ScriptOpcodes5.loadCounter = 94;
                    } else if (125 == ScriptOpcodes5.loadCounter) {
                        // State 125 needs one more byte, and the attempt then ends with result 21
                        // whatever that byte is.
                        if (ScriptOpcodes5.activeScript.getStream(537308016).hasAvailable(1, (byte) 48)) {
                            ScriptOpcodes5.activeScript.getStream(537308016).readInto(ScriptOpcodes5.activeScript.inBuffer.buffer, 0, 1, (byte) -14);
                            responseCode = ScriptOpcodes5.activeScript.inBuffer.buffer[0] & 255;
                            // The byte is multiplied by 50. For example, a byte of 6 gives
                            // selectedCount 300.
                            ScriptOpcodes5.selectedCount = responseCode * 50;
                            ScriptOpcodes5.loadCounter = 1;
                            IntBounds.setHoveredSlot(21, 779029063);
                            ScriptOpcodes5.activeScript.closeOutput((byte) 10);
                            NameTable.clear(1976641602);
                        }
                    } else if (ScriptOpcodes5.loadCounter == 203) {
                        // State 203 reads a two-byte value and goes back to state 94 for another
                        // response byte.
                        if (ScriptOpcodes5.activeScript.getStream(537308016).hasAvailable(2, (byte) 92)) {
                            ScriptOpcodes5.activeScript.getStream(537308016).readInto(ScriptOpcodes5.activeScript.inBuffer.buffer, 0, 2, (byte) 31);
                            // The two bytes are read big-endian. For example, 0x01 and 0x2C give
                            // 256 + 44 = 300.
                            ScriptOpcodes5.cycleCount = ((ScriptOpcodes5.activeScript.inBuffer.buffer[0] & 255) << 8) + (ScriptOpcodes5.activeScript.inBuffer.buffer[1] & 255);
                            ScriptOpcodes5.loadCounter = 94;
                        }
                    } else if (ScriptOpcodes5.loadCounter == 186) {
                        // State 186 reads the detail that goes with response 29 or 45 and then
                        // always ends the attempt with that code.
                        if (29 == ResourceCache.activeCount) {
                            if (!ScriptOpcodes5.activeScript.getStream(537308016).hasAvailable(1, (byte) 78)) {
                                return;
                            }

                            ScriptOpcodes5.activeScript.getStream(537308016).readInto(ScriptOpcodes5.activeScript.inBuffer.buffer, 0, 1, (byte) -63);
                            // For code 29 only targetSlot is sent, in one byte, and nodeCount
                            // keeps its earlier value.
                            ScriptOpcodes5.targetSlot = ScriptOpcodes5.activeScript.inBuffer.buffer[0] & 255;
                        } else {
                            // Any other value in activeCount throws IllegalStateException, which
                            // reaches the outer RuntimeException handler and is not treated as a
                            // connection loss.
                            if (ResourceCache.activeCount != 45) {
                                throw new IllegalStateException();
                            }

                            if (!ScriptOpcodes5.activeScript.getStream(537308016).hasAvailable(3, (byte) -85)) {
                                return;
                            }

                            ScriptOpcodes5.activeScript.getStream(537308016).readInto(ScriptOpcodes5.activeScript.inBuffer.buffer, 0, 3, (byte) -63);
                            ScriptOpcodes5.targetSlot = ScriptOpcodes5.activeScript.inBuffer.buffer[0] & 255;
                            // Bytes 1 and 2 form a big-endian count. For example, bytes 7, 0x02
                            // and 0x10 give targetSlot 7 and nodeCount 528.
                            ScriptOpcodes5.nodeCount = (ScriptOpcodes5.activeScript.inBuffer.buffer[2] & 255) + ((ScriptOpcodes5.activeScript.inBuffer.buffer[1] & 255) << 8);
                        }

                        // Both codes end the same way: state 1, the code as the result, the socket
                        // closed and NameTable cleared.
                        ScriptOpcodes5.loadCounter = 1;
                        IntBounds.setHoveredSlot(ResourceCache.activeCount, -28417078);
                        ScriptOpcodes5.activeScript.closeOutput((byte) 7);
                        NameTable.clear(1976641602);
                    } else if (137 == ScriptOpcodes5.loadCounter) {
                        // State 137 follows response 2. Its single byte is the length of the
                        // account block read in state 148.
                        if (ScriptOpcodes5.activeScript.getStream(537308016).hasAvailable(1, (byte) -1)) {
                            ScriptOpcodes5.activeScript.getStream(537308016).readInto(ScriptOpcodes5.activeScript.inBuffer.buffer, 0, 1, (byte) -34);
                            // One byte means that block is at most 255 bytes long.
                            ScriptOpcodes5.scriptCounter = ScriptOpcodes5.activeScript.inBuffer.buffer[0] & 255;
                            ScriptOpcodes5.loadCounter = 148;
                        }
                    } else {
                        // State 148 waits for the whole account block, then decodes it field by
                        // field into client statics. Both branches depend on that exact byte
                        // order.
                        if (ScriptOpcodes5.loadCounter == 148) {
                            packet = ScriptOpcodes5.activeScript.inBuffer;
                            if (264 == ScriptOpcodes5.zeroCounter * -122629167) {
                                // scriptCounter bytes have to be present together, so a partial
                                // block is left in the stream and the call returns.
                                if (!ScriptOpcodes5.activeScript.getStream(537308016).hasAvailable(ScriptOpcodes5.scriptCounter, (byte) 68)) {
                                    return;
                                }

                                ScriptOpcodes5.activeScript.getStream(537308016).readInto(packet.buffer, 0, ScriptOpcodes5.scriptCounter, (byte) 13);
                                packet.position = 0;
                                // Fields in this branch's order: rights, account type, member
                                // flag, chat flag, subscribed flag, trade flag, a two-byte player
                                // index, notice flag, a little-endian short, a settings flag and
                                // an int.
                                Client2.playerRights = packet.readUnsignedByte();
                                Client2.accountType = packet.readUnsignedByte();
                                Client2.member = packet.readUnsignedByte() == 1;
                                Client2.chatEnabled = packet.readUnsignedByte() == 1;
                                Client2.subscribed = packet.readUnsignedByte() == 1;
                                Client2.tradeRestricted = packet.readUnsignedByte() == 1;
                                Client2.localPlayerIndex = packet.readUnsignedShort();
                                Client2.showNotice = packet.readUnsignedByte() == 1;
                                ActorState.loginValue = packet.readUnsignedShortLE((byte) -39);
                                Client2.settingEnabled = packet.readUnsignedByte() == 1;
                                LoginState.serverValue = packet.readInt(-796084606);
                                // settingEnabled is applied to four places: the world's texture
                                // store, the event pump processor's texture store, the platform
                                // and the shared profile cache.
                                Client2.world.getTextureStore(-1352577967).setMembers(Client2.settingEnabled, 915103443);
                                Client2.eventPump.getProcessor((short) 206).getTextureStore(-884206015).setMembers(Client2.settingEnabled, 915103443);
                                RenderHost.platform.setMembers(Client2.settingEnabled, 798055588);
                                ProfileStore.sharedCache.setActive(Client2.settingEnabled, (byte) -2);
                            } else {
                                // The lobbyServer branch reads a longer block with a different
                                // field order. Its first three fields match the other branch.
                                if (!ScriptOpcodes5.activeScript.getStream(537308016).hasAvailable(ScriptOpcodes5.scriptCounter, (byte) -27)) {
                                    return;
                                }

                                ScriptOpcodes5.activeScript.getStream(537308016).readInto(packet.buffer, 0, ScriptOpcodes5.scriptCounter, (byte) 29);
                                packet.position = 0;
                                Client2.playerRights = packet.readUnsignedByte();
                                Client2.accountType = packet.readUnsignedByte();
                                Client2.member = packet.readUnsignedByte() == 1;
                                ActorState.loginValue = packet.readUnsignedShortLE((byte) -98);
                                // The privilege byte goes onto the local player object and is cast
                                // to byte, so 200 becomes -56.
                                Client2.localPlayer.privilege = (byte)packet.readUnsignedByte();
                                Client2.chatEnabled = packet.readUnsignedByte() == 1;
                                Client2.subscribed = packet.readUnsignedByte() == 1;
                                // lastTime is a 40-bit value read before the middle-endian int
                                // used in the line below, so these two reads must stay in this
                                // order.
                                BaseNetworkHandler.lastTime = packet.readLong40((short) 9875);
                                // Example: with lastTime 10,000, a clock of 9,000 and a read
                                // value of 200, sequence is 800.
                                IntNode.sequence = BaseNetworkHandler.lastTime - Clock.now((byte) 1) - packet.readIntMiddleEndian((byte) 74);
                                responseCode = packet.readUnsignedByte();
                                // One byte holds two flags: bit 0 sets showNotice and bit 1 sets
                                // secondaryFlag. For example, 3 sets both and 2 sets only
                                // secondaryFlag.
                                Client2.showNotice = (responseCode & 1) != 0;
                                ClientCommands.secondaryFlag = (responseCode & 2) != 0;
                                ScriptOps9.count = packet.readInt(99);
                                ScriptHelpers3.isReady = packet.readUnsignedByte() == 1;
                                DisplayConfig.text = packet.readInt(-9);
                                AccountData.value = packet.readUnsignedShort();
                                EntityType.nextTypeIndex = packet.readUnsignedShort();
                                CacheNode.count = packet.readUnsignedShort();
                                CacheNode.capacity = packet.readInt(39);
                                // A HostResolver built with the capacity just read is started on
                                // its own thread during this decode.
                                IndexEntry.sharedOutput = new HostResolver(CacheNode.capacity);
                                new Thread(IndexEntry.sharedOutput).start();
                                SoundPlayer.serverFlags = packet.readUnsignedByte();
                                ConfigDecoder.count = packet.readUnsignedShort();
                                AbstractNetworkTask.lastIndex = packet.readUnsignedShort();
                                ProgressRenderer.paintPending = packet.readUnsignedByte() == 1;
                                Npc player = Client2.localPlayer;
                                Npc samePlayer = Client2.localPlayer;
                                // The same display name string is set on LocalPlayerInfo and as
                                // both name and baseName of Client2.localPlayer.
                                String displayName = packet.readStringMarked(681479919);
                                LocalPlayerInfo.displayName = displayName;
                                samePlayer.name = displayName;
                                player.baseName = displayName;
                                SoundPlayer.serverType = packet.readUnsignedByte();
                                ScriptOp2.text = packet.readInt(-28);
                                Client2.lobbyReady = packet.readUnsignedByte() == 1;
                                // A new ServerAddress replaces cacheTarget on each lobby login.
                                // The server sends id 65535 for none, and it is stored as -1.
                                DampedValue.cacheTarget = new ServerAddress();
                                DampedValue.cacheTarget.id = packet.readUnsignedShort();
                                if (65535 == DampedValue.cacheTarget.id) {
                                    DampedValue.cacheTarget.id = -1;
                                }

                                // The host string follows the id, and both ports are then worked
                                // out from that id.
                                DampedValue.cacheTarget.host = packet.readStringMarked(681479919);
                                if (DisplayMode.none != ScriptExecutor.sharedCache) {
                                    // Ports are derived from the id: id 12 gives 40012 and 50012.
                                    // In mode none they are left as they are.
                                    DampedValue.cacheTarget.primaryPort = DampedValue.cacheTarget.id + 40000;
                                    DampedValue.cacheTarget.secondaryPort = 50000 + DampedValue.cacheTarget.id;
                                }

                                // Refresh happens only outside LIVE, only in STAGING when
                                // playerRights is below 2, and only when the current server matches
                                // defaultServer.
                                if (ScriptExecutor.sharedCache != DisplayMode.LIVE && (ScriptExecutor.sharedCache != DisplayMode.STAGING || Client2.playerRights < 2) && WorldInfo.current.matches(WorldInfo.defaultServer, 2123928060)) {
                                    Resources.flushPending(-1667448332);
                                }
                            }

                            // A member without a subscription, or any account with the notice
                            // flag, gets the first applet call. Every other account gets the
                            // second.
                            if (Client2.member && !Client2.subscribed || Client2.showNotice) {
                                try {
                                    AppletHelper.invokeObject(ResourceEntry.applet, StringTable.instance.getString(-10291), (short) 11786);
                                } catch (Throwable e) {
                                    // The page is opened through the applet context only when the
                                    // applet call failed and canShowDocument is set. Errors from
                                    // either path are ignored.
                                    if (Client2.canShowDocument) {
                                        try {
                                            ResourceEntry.applet.getAppletContext().showDocument(new URL(ResourceEntry.applet.getCodeBase(), StringTable.instance.getString(-10287)), StringTable.instance.getString(-10278));
                                        } catch (Exception ignored) {
                                        }
                                    }
                                }
                            } else {
                                try {
                                    // Errors from this call are dropped and do not affect the
                                    // login.
                                    AppletHelper.invokeObject(ResourceEntry.applet, StringTable.instance.getString(-10274), (short) 10429);
                                } catch (Throwable ignored) {
                                }
                            }

                            // Preferences are saved only in DisplayMode.none.
                            if (DisplayMode.none == ScriptExecutor.sharedCache) {
                                Tracker.preferences.save(-1392768715);
                            }

                            // A lobbyServer login ends here with result 2: the lobby is entered,
                            // game state 14 is set and currentSlot is cleared. No world data is
                            // read.
                            if (264 != ScriptOpcodes5.zeroCounter * -122629167) {
                                ScriptOpcodes5.loadCounter = 1;
                                IntBounds.setHoveredSlot(2, 1533583535);
                                LobbyHandler.enter(-954161588);
                                ActionDispatcher.setGameState(14, 1153867870);
                                ScriptOpcodes5.activeScript.currentSlot = null;
                                return;
                            }

                            // The WorldInfo.current branch goes on to read one more packet, from
                            // states 163 to 158.
                            ScriptOpcodes5.loadCounter = 163;
                        }

                        // State 163 reads the first three header bytes of that packet before the
                        // opcode is decoded.
                        if (ScriptOpcodes5.loadCounter == 163) {
                            if (!ScriptOpcodes5.activeScript.getStream(537308016).hasAvailable(3, (byte) 75)) {
                                return;
                            }

                            // These bytes stay in inBuffer for state 176, which resets position to
                            // 0 and reads them.
                            ScriptOpcodes5.activeScript.getStream(537308016).readInto(ScriptOpcodes5.activeScript.inBuffer.buffer, 0, 3, (byte) -16);
                            ScriptOpcodes5.loadCounter = 176;
                        }

                        // State 176 decodes the packet header: the opcode, which indexes
                        // ClientCommands.getOpcodes(), then a two-byte payload length stored in
                        // writeIndex.
                        if (ScriptOpcodes5.loadCounter == 176) {
                            packet = ScriptOpcodes5.activeScript.inBuffer;
                            packet.position = 0;
                            // When the first byte's high bit is set, one more byte is fetched into
                            // index 3, so readOpcode and readUnsignedShort have four header bytes
                            // to read and not three.
                            if (packet.peekHighBit((byte) -27)) {
                                if (!ScriptOpcodes5.activeScript.getStream(537308016).hasAvailable(1, (byte) -10)) {
                                    return;
                                }

                                ScriptOpcodes5.activeScript.getStream(537308016).readInto(packet.buffer, 3, 1, (byte) -25);
                            }

                            // The decoded opcode is kept in currentSlot so state 158 can choose
                            // how the scene loads.
                            ScriptOpcodes5.activeScript.currentSlot = ClientCommands.getOpcodes(-1456212765)[packet.readOpcode(250607366)];
                            ScriptOpcodes5.activeScript.writeIndex = packet.readUnsignedShort();
                            // A payload longer than inBuffer becomes an IOException and so a
                            // reconnect, the same as a bad length in states 44 and 193.
                            if (ScriptOpcodes5.activeScript.writeIndex > packet.buffer.length) {
                                throw new IOException();
                            }
                            ScriptOpcodes5.loadCounter = 158;
                        }

                        if (158 == ScriptOpcodes5.loadCounter) {
                            // State 158 reads the whole payload in one call once writeIndex bytes
                            // have arrived. It sets result 2 and resets the world before decoding.
                            if (ScriptOpcodes5.activeScript.getStream(537308016).hasAvailable(ScriptOpcodes5.activeScript.writeIndex, (byte) -22)) {
                                ScriptOpcodes5.activeScript.getStream(537308016).readInto(ScriptOpcodes5.activeScript.inBuffer.buffer, 0, ScriptOpcodes5.activeScript.writeIndex, (byte) 29);
                                ScriptOpcodes5.activeScript.inBuffer.position = 0;
                                responseCode = ScriptOpcodes5.activeScript.writeIndex;
                                ScriptOpcodes5.loadCounter = 1;
                                IntBounds.setHoveredSlot(2, 1250429131);
                                DisplayMode2.resetWorld(-2092028687);
                                // SettingDefaults.decode consumes the first part of the payload
                                // and moves position past it. The rest is the scene data.
                                SettingDefaults.decode(ScriptOpcodes5.activeScript.inBuffer, 837096225);
                                // remaining is the payload length minus what decode used. For
                                // example, writeIndex 500 with 120 bytes decoded leaves 380.
                                int remaining = responseCode - ScriptOpcodes5.activeScript.inBuffer.position;
                                // The scene bytes are copied into their own BitReader of exactly
                                // that size, and inBuffer.position is moved past them.
                                packet = new BitReader(remaining);
                                System.arraycopy(ScriptOpcodes5.activeScript.inBuffer.buffer, ScriptOpcodes5.activeScript.inBuffer.position, packet.buffer, 0, remaining);
                                ScriptOpcodes5.activeScript.inBuffer.position += remaining;
                                // A LOAD_REGION packet loads as STATIC and every other packet as
                                // DYNAMIC.
                                if (ScriptOpcodes5.activeScript.currentSlot == OpcodeTable.LOAD_REGION) {
                                    Client2.world.applySceneUpdate(new LoadingScreen(BlendMode.STATIC, packet), -1991819579);
                                } else {
                                    Client2.world.applySceneUpdate(new LoadingScreen(BlendMode.DYNAMIC, packet), -1991819579);
                                }

                                if (responseCode != ScriptOpcodes5.activeScript.inBuffer.position) {
                                    throw new RuntimeException(ScriptOpcodes5.activeScript.inBuffer.position + StringTable.instance.getString(2964) + responseCode);
                                }

                                // Clearing currentSlot ends this packet, and loadCounter is
                                // already 1, so the machine rests.
                                ScriptOpcodes5.activeScript.currentSlot = null;
                            }
                        } else if (193 == ScriptOpcodes5.loadCounter) {
                            // -2 is the marker set when response 15 arrived and means the length
                            // is not known yet. Once the two-byte length has been read, writeIndex
                            // is no longer -2, so a later call that is still waiting for the
                            // payload skips this read.
                            if (-2 == ScriptOpcodes5.activeScript.writeIndex) {
                                if (!ScriptOpcodes5.activeScript.getStream(537308016).hasAvailable(2, (byte) 39)) {
                                    return;
                                }

                                ScriptOpcodes5.activeScript.getStream(537308016).readInto(ScriptOpcodes5.activeScript.inBuffer.buffer, 0, 2, (byte) 9);
                                ScriptOpcodes5.activeScript.inBuffer.position = 0;
                                // The length becomes the new writeIndex, which replaces the -2
                                // marker and is checked against the buffer size.
                                ScriptOpcodes5.activeScript.writeIndex = ScriptOpcodes5.activeScript.inBuffer.readUnsignedShort();
                                if (ScriptOpcodes5.activeScript.writeIndex > ScriptOpcodes5.activeScript.inBuffer.buffer.length) {
                                    throw new IOException();
                                }
                            }

                            // The payload is read only when all writeIndex bytes are present.
                            // Otherwise the call returns and retries with the stored length.
                            if (ScriptOpcodes5.activeScript.getStream(537308016).hasAvailable(ScriptOpcodes5.activeScript.writeIndex, (byte) 77)) {
                                ScriptOpcodes5.activeScript.getStream(537308016).readInto(ScriptOpcodes5.activeScript.inBuffer.buffer, 0, ScriptOpcodes5.activeScript.writeIndex, (byte) -73);
                                ScriptOpcodes5.activeScript.inBuffer.position = 0;
                                responseCode = ScriptOpcodes5.activeScript.writeIndex;
                                ScriptOpcodes5.loadCounter = 1;
                                IntBounds.setHoveredSlot(15, 380191322);
                                // Result 15 is set and game state is reset before the payload is
                                // decoded into settings.
                                GameStateController.resetState(144926411);
                                SettingDefaults.decode(ScriptOpcodes5.activeScript.inBuffer, 822397380);
                                // SettingDefaults.decode has to consume exactly writeIndex bytes;
                                // a mismatch throws.
                                if (ScriptOpcodes5.activeScript.inBuffer.position != responseCode) {
                                    throw new RuntimeException(ScriptOpcodes5.activeScript.inBuffer.position + StringTable.instance.getString(2964) + responseCode);
                                }

                                ScriptOpcodes5.activeScript.currentSlot = null;
                            }
                        }
                    }
                } catch (IOException e) {
                    // Reached by stream failures and by the IOExceptions thrown for oversized
                    // lengths. The socket is always closed first.
                    ScriptOpcodes5.activeScript.closeOutput((byte) 40);
                    // Below three reconnects the next address is tried from state 12 with a fresh
                    // tick count. After that the attempt ends with code -4.
                    if (ScriptOpcodes5.resetCount < 3) {
                        if (264 == -122629167 * ScriptOpcodes5.zeroCounter) {
                            WorldInfo.current.nextAddress(-1442409390);
                        } else {
                            ResourceLoader.lobbyServer.nextAddress(-734598763);
                        }

                        ScriptOpcodes5.tickCount = 0;
                        ++ScriptOpcodes5.resetCount;
                        ScriptOpcodes5.loadCounter = 12;
                    } else {
                        // The final failure sets -4, which is different from the -5 used for
                        // repeated timeouts, and clears NameTable.
                        ScriptOpcodes5.loadCounter = 1;
                        IntBounds.setHoveredSlot(-4, 500556519);
                        NameTable.clear(1976641602);
                    }
                }

            }
        } catch (RuntimeException e) {
            // A runtime error in any state is rethrown through ErrorHelper.wrapException, and
            // loadCounter keeps the value it had when the error happened.
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(-10268) + ')');
        }
    }

    /**
     * Records the parameters runStateMachine reads and either refuses the login with result 3 or
     * arms the machine in state 12. registration becomes dirtyFlag, which selects the extended
     * handshake and login. A frameTimestamp of -1 makes the login packet carry path. A runtime
     * error is rethrown through ErrorHelper.wrapException.
     */
    static final void startSession(boolean registration, boolean isTrace, String path, String nameText, long frameTimestamp) {
        try {
            ScriptOpcodes5.dirtyFlag = registration;
            // A non-trace session drops pendingSlot to -1, which also rules out the one-time retry
            // on response 35 in state 94, since that retry needs pendingSlot set.
            if (!isTrace) {
                ScriptOpcodes5.pendingSlot = -1;
            }

            ScriptOpcodes5.traceEnabled = isTrace;
            ScriptOpcodes5.pathText = path;
            ScriptOpcodes5.nameText = nameText;
            // This value may be replaced in state 72 by one the server sends during an extended
            // handshake.
            ScriptOpcodes5.frameTimestamp = frameTimestamp;
            // For a non-trace session both path and nameText must be non-null, or equals throws.
            // If either is empty, only result 3 is set and loadCounter is left alone.
            if (!ScriptOpcodes5.traceEnabled && (ScriptOpcodes5.pathText.equals("") || ScriptOpcodes5.nameText.equals(""))) {
                IntBounds.setHoveredSlot(3, 418769263);
            } else {
                // These three values hold results from earlier refusals. They are reset to 0, -1
                // and -1 unless the zeroCounter product is 136.
                if (ScriptOpcodes5.zeroCounter * -122629167 != 136) {
                    ScriptOpcodes5.selectedCount = 0;
                    ScriptOpcodes5.targetSlot = -1;
                    ScriptOpcodes5.nodeCount = -1;
                }

                // Result -3 and ready set to false mark the attempt as started before the first
                // call to runStateMachine.
                ScriptOpcodes5.activeScript.ready = false;
                IntBounds.setHoveredSlot(-3, 1492625242);
                // State 12 with both counters at zero gives the first connection the 250-tick
                // timeout and three reconnects.
                ScriptOpcodes5.loadCounter = 12;
                ScriptOpcodes5.tickCount = 0;
                ScriptOpcodes5.resetCount = 0;
            }

        } catch (RuntimeException e) {
            throw ErrorHelper.wrapException(e, StringTable.instance.getString(6627) + ')');
        }
    }
}
