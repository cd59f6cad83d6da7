/*
 * Writes game nodes into an output node by tag, advances a batch of slots each call, reads typed
 * objects or back-references from an input node, and rebuilds a selected child's grid or tiles.
 * writeNode recurses into child nodes and writes nested ones in place. readValue recurses for
 * nested values and keeps each new object in the reader's own table. updateUnits keeps a progress
 * cursor in int slot 0 and a random start offset in int slot 4. Successive calls with fractions of
 * the total therefore visit the slots in order, from that start, until the cursor reaches the
 * total. rebuildLayout2 works on the node returned by getRoot() and the child chosen by
 * selectChild.
 */
import javax.microedition.lcdui.Image;

public final class BoardLayout {

    /** 写节点 */
    public static void writeNode(ClassFile o, ClassFile lc) {
        // The field order per tag is the format itself: nothing marks field boundaries, and nested
        // nodes are written in place with no length prefix.
        switch (lc.tag) {
            case 19: {
                // A presence byte of 1 or 0 comes before the node in slots[2]; when that node is
                // absent, ten zero bytes take its place in the stream.
                boolean z = lc.slots[2] != null;
                if (z) {
                    CityDataLoader.writeByte((byte) 1, o);
                } else {
                    CityDataLoader.writeByte((byte) 0, o);
                }
                if (z) {
                    writeNode(o, (ClassFile) lc.slots[2]);
                } else {
                    for (int i = 0; i < 10; i++) {
                        CityDataLoader.writeByte((byte) 0, o);
                    }
                }
                // The loop runs once, so only element 0 of the byte array in slots[1] is written.
                for (int i2 = 0; i2 < 1; i2++) {
                    CityDataLoader.writeByte(((byte[]) lc.slots[1])[i2], o);
                }
                CityDataLoader.writeByte((byte) lc.size, o);
                CityDataLoader.writeByte(lc.shift, o);
                // Int values cast to byte keep only their low 8 bits; for example 300 is written
                // as 44.
                CityDataLoader.writeByte((byte) CityDataLoader.getIntAt0(1, lc), o);
                // mode is reduced to a flag: any nonzero value is written as 1.
                if (lc.mode != 0) {
                    CityDataLoader.writeByte((byte) 1, o);
                } else {
                    CityDataLoader.writeByte((byte) 0, o);
                }
                CityDataLoader.writeByte((byte) CityDataLoader.getIntAt0(0, lc), o);
                return;
            }
            case 24:
                // Slots 0 and 2 are written as full ints and slot 1 as a byte; the four children
                // follow in the order 1, 5, 3, 2, not in slot order.
                writeInt(CityDataLoader.getIntAt0(0, lc), o);
                CityDataLoader.writeByte((byte) CityDataLoader.getIntAt0(1, lc), o);
                writeInt(CityDataLoader.getIntAt0(2, lc), o);
                CityDataLoader.writeByte(lc.shift, o);
                writeNode(o, (ClassFile) lc.slots[1]);
                writeNode(o, (ClassFile) lc.slots[5]);
                writeNode(o, (ClassFile) lc.slots[3]);
                writeNode(o, (ClassFile) lc.slots[2]);
                return;
            case 44: {
                int intAt = 0;
                // Covers three groups; for each, slots[4][group] gives how many entries of
                // slots[3][group] are in use, and entries whose flags equal 3 are left out of both
                // the count and the data.
                for (int i3 = 0; i3 < 3; i3++) {
                    short s = (short) i3;
                    short s2 = ((short[]) lc.slots[4])[s];
                    int i4 = 0;
                    for (int i5 = 0; i5 < s2; i5++) {
                        if (((ClassFile[][]) lc.slots[3])[s][i5].flags != 3) {
                            i4++;
                        }
                    }
                    // The count is written before the nodes, so it has to match what the next loop
                    // writes; both loops apply the same flags != 3 test.
                    writeShort((short) i4, o);
                    int i6 = 0;
                    for (short s3 = ((short[]) lc.slots[4])[i3]; i6 < s3; s3 = s3) {
                        ClassFile lc2 = ((ClassFile[][]) lc.slots[3])[i3][i6];
                        if (lc2.flags != 3) {
                            writeNode(o, lc2);
                            intAt++;
                        }
                        i6++;
                    }
                }
                // Pads with six zero bytes, the size of a default-branch record, for each missing
                // entry up to 200 in total. For example, 150 written nodes add 50 × 6 = 300 zero
                // bytes, while 200 or more add none.
                while (intAt < 200) {
                    for (int i7 = 0; i7 < 6; i7++) {
                        CityDataLoader.writeByte((byte) 0, o);
                    }
                    intAt++;
                }
                return;
            }
            case 56:
            case 77:
                CityDataLoader.writeByte((byte) lc.mode, o);
                CityDataLoader.writeByte((byte) lc.size, o);
                return;
            case 59:
                writeShort((short) CityDataLoader.getIntAt0(1, lc), o);
                CityDataLoader.writeByte((byte) lc.size, o);
                boolean z2 = lc.mode != 0;
                if (z2) {
                    CityDataLoader.writeByte((byte) 1, o);
                } else {
                    CityDataLoader.writeByte((byte) 0, o);
                }
                CityDataLoader.writeByte((byte) CityDataLoader.getIntAt0(0, lc), o);
                return;
            case 78: {
                // Slot 1 is forced to 1 first, and refreshIntAt runs on slot 0 before slot 0 is
                // read as the number of bytes of slots[1] to write.
                if (1 != CityDataLoader.getIntAt0(1, lc)) {
                    setIntAt(1, 1, lc);
                }
                CityDataLoader.refreshIntAt(0, lc);
                CityDataLoader.writeByte((byte) (lc.size != 0 ? 1 : 0), o);
                writeByteArray((byte[]) lc.slots[1], CityDataLoader.getIntAt0(0, lc), o);
                // Writing also clears mode, so saving this node changes its state.
                lc.mode = 0;
                return;
            }
            case 95:
                writeNode(o, (ClassFile) lc.slots[0]);
                writeNode(o, (ClassFile) lc.slots[1]);
                return;
            case 107:
                // Int slots 4 and 5 go out as shorts; slots 2, 3, 1 and 0 follow as single bytes
                // in that order.
                CityDataLoader.writeByte((byte) lc.size, o);
                writeShort((short) CityDataLoader.getIntAt0(4, lc), o);
                writeShort((short) CityDataLoader.getIntAt0(5, lc), o);
                CityDataLoader.writeByte((byte) lc.mode, o);
                CityDataLoader.writeByte((byte) CityDataLoader.getIntAt0(2, lc), o);
                CityDataLoader.writeByte((byte) CityDataLoader.getIntAt0(3, lc), o);
                CityDataLoader.writeByte((byte) CityDataLoader.getIntAt0(1, lc), o);
                CityDataLoader.writeByte((byte) CityDataLoader.getIntAt0(0, lc), o);
                return;
            case 127:
                // Written only while size is nonzero. Size is cleared after the write, so the
                // record appears once until size is set again, and a zero size writes nothing.
                if (lc.size != 0) {
                    ClassFile lc3 = (ClassFile) getRoot().slots[19];
                    boolean isActive = CityDataLoader.isActive(lc3);
                    // mode is captured before the writes and emitted last as a 0/1 flag.
                    short s4 = lc.mode;
                    if (isActive) {
                        CityDataLoader.writeByte((byte) 1, o);
                    } else {
                        CityDataLoader.writeByte((byte) 0, o);
                    }
                    if (CityDataLoader.hasFocus(lc3)) {
                        CityDataLoader.writeByte((byte) 1, o);
                    } else {
                        CityDataLoader.writeByte((byte) 0, o);
                    }
                    // This int comes from the kind of the root's slot-18 node, not from lc.
                    writeInt(getKind(getSlot18(getRoot())), o);
                    if (s4 != 0) {
                        CityDataLoader.writeByte((byte) 1, o);
                    } else {
                        CityDataLoader.writeByte((byte) 0, o);
                    }
                    lc.size = (byte) 0;
                    CityDataLoader.updateFlags(true, o);
                    return;
                }
                return;
            case 151:
                // Int slot 3 serves as the number of entries in the Slot array slots[1]; it is
                // written first, followed by elements 2 and 3 of the int array slots[3].
                writeShort((short) CityDataLoader.getIntAt0(3, lc), o);
                writeShort((short) ((int[]) lc.slots[3])[2], o);
                writeShort((short) ((int[]) lc.slots[3])[3], o);
                // Writes a seven-bucket histogram counting the slots whose findLevel result equals
                // 0 through 6. For example, results {0, 2, 2} give 1, 0, 2, 0, 0, 0, 0; results
                // outside 0..6 fall in no bucket.
                for (int i8 = 0; i8 < 7; i8++) {
                    byte b = (byte) i8;
                    int i9 = 0;
                    for (int i10 = 0; i10 < CityDataLoader.getIntAt0(3, lc); i10++) {
                        if (CityDataLoader.findLevel(((Slot[]) lc.slots[1])[i10].level) == b) {
                            i9++;
                        }
                    }
                    writeShort((short) i9, o);
                }
                return;
            case 176:
                // Each of the first five ints of slots[5] is truncated to a short.
                for (int i11 = 0; i11 < 5; i11++) {
                    writeShort((short) ((int[]) lc.slots[5])[i11], o);
                }
                return;
            default:
                // Every other tag writes six bytes: mode, size, getIntAt2 slot 1, shift, flags and
                // getIntAt2 slot 0.
                CityDataLoader.writeByte((byte) lc.mode, o);
                CityDataLoader.writeByte((byte) lc.size, o);
                CityDataLoader.writeByte((byte) CityDataLoader.getIntAt2(1, lc), o);
                CityDataLoader.writeByte(lc.shift, o);
                CityDataLoader.writeByte(lc.flags, o);
                CityDataLoader.writeByte((byte) CityDataLoader.getIntAt2(0, lc), o);
                return;
        }
    }

    /* 逐批处理槽位 */
    public static void updateUnits(int i, ClassFile lc) {
        // intAt is the slot total, read once and used as the modulus below. When it is zero the
        // batch size comes out zero or less, so the loop never runs and no modulo by zero occurs.
        int intAt = CityDataLoader.getIntAt0(3, lc);
        // mode acts as a once-only setup flag: the first call while it is 0 sets it to 1, marks
        // slots and picks the start offset.
        if (lc.mode == 0) {
            lc.mode = 1;
            ClassFile root = getRoot();
            int intAt2 = CityDataLoader.getIntAt0(3, lc);
            // lookupValue gives a percentage of the total, capped at the total; for example 30
            // with 10 slots marks 3, while 150 would be capped to 10.
            int intAt3 = CityDataLoader.lookupValue((byte) 4, findParent(CityDataLoader.getSlot2(CityDataLoader.getSlot16(root)))) * intAt2 / 100;
            int i2 = intAt2;
            if (intAt3 < i2) {
                i2 = intAt3;
            }
            int i3 = i2;
            ClassFile lc2 = new ClassFile(CityDataLoader.fromString(""), 12);
            openReader(new ClassFile(i2, 12), lc2);
            System.out.println(lc2);
            // Marks i3 consecutive slots with bit 27 from a random start, wrapping modulo the
            // total; for example start 8 of 10 with 3 marks slots 8, 9 and 0.
            if (i2 > 0) {
                short randomRange = CityDataLoader.randomRange((short) 0, (short) (intAt2 - 1));
                for (int i4 = 0; i4 < i3; i4++) {
                    CityDataLoader.setBit(27, true, ((Slot[]) lc.slots[1])[(i4 + randomRange) % intAt2].info);
                }
            }
            // Int slot 4 keeps the random start offset that every batch adds to its index.
            if (intAt > 0) {
                setIntAt(4, CityDataLoader.randomRange((short) 0, (short) (intAt - 1)), lc);
            }
        }
        // 16 位小数的定点乘法，结果向上取整
        int intAt4 = -(-(i * CityDataLoader.getIntAt0(3, lc)) >> 16 << 16) >> 16;
        // i is a fraction in 16.16 form: 32768 (one half) of 7 slots gives ceil(3.5) = 4. The
        // batch is capped by what is left before the cursor in slot 0 reaches the total.
        int intAt5 = CityDataLoader.getIntAt0(3, lc) - CityDataLoader.getIntAt0(0, lc);
        if (intAt4 < intAt5) {
            intAt5 = intAt4;
        }
        int i5 = intAt5;
        for (int i6 = 0; i6 < i5; i6++) {
            int intAt6 = CityDataLoader.getIntAt0(0, lc);
            int intAt7 = CityDataLoader.getIntAt0(4, lc);
            // Visits (cursor + j + offset) mod total, so across calls the cursor covers each index
            // once while the total stays unchanged.
            int i7 = (intAt6 + i6 + intAt7) % intAt;
            Slot slot = ((Slot[]) lc.slots[1])[i7];
            CityDataLoader.setFlag24(false, slot);
            CityDataLoader.setFlag28(false, slot);
            if (slot.child != null) {
                CityDataLoader.adjustLevel(CityDataLoader.computeScore(slot.child), slot);
            }
            if (slot.link != null) {
                bumpCount(slot);
                // countByType(1, level) is compared with a roll from randomRange(0, 99), giving a
                // percentage chance of updateAgent. Otherwise the slot takes the counter branch,
                // and slots marked with bit 27 always take it.
                int countByType = countByType((byte) 1, CityDataLoader.findLevel(slot.level));
                if (CityDataLoader.isBitSet(27, slot.info) || CityDataLoader.randomRange((short) 0, (short) 99) >= countByType || CityDataLoader.isBitSet(27, slot.info)) {
                    // Byte lane 0 counts visits through this branch, and disposal needs a count
                    // set by the level byte. Level 5 or less needs 4, 30 or less needs 7, 50 or
                    // less needs 10, and above 50 never disposes; level 20 disposes on the seventh
                    // count.
                    setByteLane(0, (byte) (getByteLane(0, slot.info) + 1), slot.info);
                    byte b = getByteLane(0, slot.info);
                    byte levelByte = CityDataLoader.getLevelByte(slot);
                    if (5 >= levelByte ? 4 <= b : 30 >= levelByte ? 7 <= b : 50 >= levelByte && 10 <= b) {
                        CityDataLoader.disposeTask(slot);
                    }
                    // Marked slots skip ensureLink on this visit.
                    if (!CityDataLoader.isBitSet(27, slot.info)) {
                        CityDataLoader.ensureLink(slot);
                    }
                } else {
                    CityDataLoader.updateAgent(slot);
                }
            } else {
                // Unlinked slots get a percentage chance, from countByType(2, level), of
                // ensureSlotTarget; marked slots never get it.
                int countByType2 = countByType((byte) 2, CityDataLoader.findLevel(slot.level));
                if (!CityDataLoader.isBitSet(27, slot.info) && CityDataLoader.randomRange((short) 0, (short) 99) < countByType2) {
                    ensureSlotTarget(slot);
                }
                // If ensureSlotTarget gave the slot a link, the idle counter in lane 2 restarts at
                // 0.
                if (slot.link != null) {
                    setByteLane(2, (byte) 0, slot.info);
                    bumpCount(slot);
                    CityDataLoader.updateAgent(slot);
                } else {
                    // Otherwise lane 2 counts consecutive unlinked visits.
                    setByteLane(2, (byte) (getByteLane(2, slot.info) + 1), slot.info);
                    clampSlot(slot);
                    if (!(slot.child == null)) {
                        byte b2 = getByteLane(2, slot.info);
                        int i8;
                        // The release limit depends on the child's state: 12, 8 or 5 visits for
                        // states 0, 1 and 2. Any other state gives -1, which every non-negative
                        // count meets, so the slot is released on this visit.
                        switch (resolveState(slot.child)) {
                            case 0:
                                i8 = 12;
                                break;
                            case 1:
                                i8 = 8;
                                break;
                            case 2:
                                i8 = 5;
                                break;
                            default:
                                i8 = -1;
                                break;
                        }
                        if (b2 >= i8) {
                            releaseSlot(slot);
                        }
                    }
                    if (!CityDataLoader.isBitSet(27, slot.info)) {
                        CityDataLoader.ensureLink(slot);
                    }
                }
            }
            // Linked slots go to release2 unless bit 24 or bit 27 is set.
            if ((slot.link != null && !CityDataLoader.isBitSet(24, slot.info)) && !CityDataLoader.isBitSet(27, slot.info)) {
                release2(slot);
            }
            // Per-visit reset: level drops by 1, order returns to 0 and bits 25 and 27 are
            // cleared, so the setup marking lasts for one visit of each slot.
            CityDataLoader.adjustLevel(-1, slot);
            slot.order = (byte) 0;
            CityDataLoader.setBit(25, false, slot.info);
            CityDataLoader.setBit(27, false, slot.info);
            // Bit 26 starts a search for a partner among the other slots, scanned from a random
            // start.
            if (CityDataLoader.isBitSet(26, slot.info)) {
                boolean z2 = false;
                int i9 = -1;
                int i10 = -1;
                short randomRange2 = CityDataLoader.randomRange((short) 0, (short) (CityDataLoader.getIntAt0(3, lc) - 1));
                for (int i11 = 0; i11 < CityDataLoader.getIntAt0(3, lc) && !z2; i11++) {
                    int intAt9 = CityDataLoader.getIntAt0(3, lc);
                    int i12 = (i11 + randomRange2) % intAt9;
                    if (i12 != i7) {
                        Slot slot2 = ((Slot[]) lc.slots[1])[i12];
                        int i13 = slot2.order;
                        let: {
                            // A candidate replaces the best so far when it is the first one, has a
                            // lower order, or has a link; the scan stops after picking a linked
                            // slot with order 0.
                            if (i10 != -1) {
                                if (!(i13 < i10)) {
                                    if (!(slot2.link != null)) break let;
                                }
                            }
                            z2 = slot2.link != null && i13 == 0;
                            i10 = i13;
                            i9 = i12;
                        }
                    }
                }
                // slot3 is the same element as slot; it loses bit 26 and gains 3 levels, while the
                // partner loses 1 level only while its level is at least -30.
                if (i9 != -1) {
                    Slot slot3 = ((Slot[]) lc.slots[1])[i7];
                    Slot slot4 = ((Slot[]) lc.slots[1])[i9];
                    CityDataLoader.setBit(26, false, slot3.info);
                    CityDataLoader.adjustLevel(3, slot3);
                    if (slot4.level >= -30) {
                        CityDataLoader.adjustLevel(-1, slot4);
                    }
                }
            }
        }
        // The cursor advances by the batch size and is not reset here, so once it reaches the
        // total, later calls process nothing.
        setIntAt(0, CityDataLoader.getIntAt0(0, lc) + i5, lc);
    }

    /** 读取一个对象；非零标记表示引用已读过的对象 */
    public static Object readValue(byte b, boolean i, boolean z, ClassFile lc) {
        Object readBytes;
        // The leading short is a marker: 0 starts a new object, 1 means null, and any larger value
        // is a reference numbered from 2.
        short readValue = CityDataLoader.readValue(lc);
        if (readValue == 0) {
            // The type byte comes from the stream when i is true; otherwise the caller's b is
            // used.
            byte readByte = i ? CityDataLoader.readByte(lc) : b;
            // The table index is reserved before the body is read, so objects read in nested calls
            // get later indices than the one containing them; the slot is filled only after the
            // body is complete.
            int intAt0 = CityDataLoader.getIntAt0(2, lc);
            setIntAt(2, intAt0 + 1, lc);
            Object[] objArr = (Object[]) lc.slots[5];
            switch (readByte) {
                case -6:
                    readBytes = new Integer(readInt(lc));
                    break;
                case -4:
                    readBytes = new Short(CityDataLoader.readValue(lc));
                    break;
                case -3:
                    readBytes = new Byte(CityDataLoader.readByte(lc));
                    break;
                case -2:
                    readBytes = new Boolean(hasCount(lc));
                    break;
                case 1:
                    ClassFile lc2 = new ClassFile(177);
                    readBytes = lc2;
                    CityDataLoader.readFields(lc, lc2);
                    break;
                case 2:
                    readBytes = new ImageDrawable();
                    ImageDrawable imageDrawable = (ImageDrawable) readBytes;
                    // Case 2 assembles encoded image data in a byte buffer. It reads the body
                    // length, then two counts n and m, then one flag that is read and dropped.
                    int readInt = readInt(lc);
                    int dataLength = readInt;
                    short readValue2 = CityDataLoader.readValue(lc);
                    short readValue3 = CityDataLoader.readValue(lc);
                    hasCount(lc);
                    // The buffer starts with 33 bytes. n > 0 adds 3n + 12, and m > 0 adds m + 12
                    // and takes m + 4 off the body; for example n = 16 and m = 0 give i2 = 60 and
                    // i3 = 93.
                    int i3 = 33;
                    int i2 = readValue2 * 3;
                    if (readValue2 > 0) {
                        i2 += 12;
                        i3 = 33 + i2;
                    }
                    if (readValue3 > 0) {
                        i3 += readValue3 + 12;
                        dataLength = readInt - (readValue3 + 4);
                    }
                    // The length works out to i3 + dataLength - 3; with n = m = 0 and a 500-byte
                    // body it is 530.
                    byte[] bArr = new byte[i3 + (4 + dataLength - 21 + 10 + 4)];
                    // 17 bytes are copied from the stream at the offset returned by encodeString,
                    // and then i2 bytes are skipped.
                    int writeBytes = CityDataLoader.writeBytes(lc, 17, bArr, CityDataLoader.encodeString("", bArr, 0)) + i2;
                    if (readValue3 > 0) {
                        // When m > 0, two zero bytes and m's high and low bytes come before m + 4
                        // copied bytes.
                        int i5 = writeBytes + 1;
                        bArr[writeBytes] = 0;
                        int i6 = i5 + 1;
                        bArr[i5] = 0;
                        int i7 = i6 + 1;
                        bArr[i6] = (byte) (readValue3 >>> 8);
                        writeBytes = i7 + 1;
                        bArr[i7] = (byte) (readValue3 & 255);
                        writeBytes = CityDataLoader.writeBytes(lc, readValue3 + 4, bArr, CityDataLoader.encodeString("", bArr, writeBytes));
                    }
                    // 4 bytes are copied, then the remaining dataLength - 21 bytes of the body.
                    int i8 = dataLength - 21;
                    int writeBytes2 = CityDataLoader.writeBytes(lc, 4, bArr, writeBytes);
                    int writeBytes3 = CityDataLoader.writeBytes(lc, i8, bArr, CityDataLoader.encodeString("", bArr, writeBytes2));
                    CityDataLoader.encodeString("", bArr, writeBytes3);
                    ImageDrawable imageDrawable2 = imageDrawable;
                    // Read as type 3 without a type byte from the stream, giving count * 3 + 4
                    // bytes; a count of 16 gives 52 bytes, so byte 36 below holds 48.
                    byte[] bArr2 = (byte[]) readValue((byte) 3, false, false, lc);
                    int length = bArr2.length - 4;
                    // 在偏移 33 处写入数据长度（大端）
                    bArr[33] = 0;
                    bArr[34] = 0;
                    bArr[35] = (byte) (length >>> 8);
                    bArr[36] = (byte) (length & 255);
                    CityDataLoader.encodeString("", bArr, 37);
                    System.arraycopy(bArr2, 0, bArr, 41, bArr2.length);
                    // The width and height of the decoded image are kept as shorts beside it.
                    Image createImage = Image.createImage(bArr, 0, bArr.length);
                    imageDrawable2.width = (short) createImage.getWidth();
                    imageDrawable2.height = (short) createImage.getHeight();
                    imageDrawable2.image = createImage;
                    break;
                case 3:
                    // Case 3 reads count * 3 + 4 bytes, case 5 reads count * 8 shorts and case 17
                    // reads count shorts.
                    readBytes = readBytes((CityDataLoader.readValue(lc) * 3) + 4, lc);
                    break;
                case 4:
                    readBytes = new Frame(2);
                    Frame frame = (Frame) readBytes;
                    frame.values = (short[]) readValue((byte) 5, false, false, lc);
                    // Only items[0] is read from the stream; the rest of items, sized by readInt,
                    // stays zero.
                    frame.items = new short[readInt(lc)];
                    frame.items[0] = CityDataLoader.readValue(lc);
                    break;
                case 5:
                    readBytes = readShorts(CityDataLoader.readValue(lc) << 3, lc);
                    break;
                case 6:
                    ClassFile lc3 = new ClassFile(60);
                    readBytes = lc3;
                    CityDataLoader.readFields(lc, lc3);
                    break;
                case 7:
                    ClassFile lc4 = new ClassFile(86);
                    readBytes = lc4;
                    CityDataLoader.readFields(lc, lc4);
                    break;
                case 8:
                    ClassFile lc5 = new ClassFile(143);
                    readBytes = lc5;
                    CityDataLoader.readFields(lc, lc5);
                    break;
                case 9:
                    ClassFile lc6 = new ClassFile(34);
                    readBytes = lc6;
                    CityDataLoader.readFields(lc, lc6);
                    break;
                case 10:
                    ClassFile lc7 = new ClassFile(139);
                    readBytes = lc7;
                    CityDataLoader.readFields(lc, lc7);
                    break;
                case 11:
                    ClassFile lc8 = new ClassFile(115);
                    readBytes = lc8;
                    CityDataLoader.readFields(lc, lc8);
                    break;
                case 12:
                    readBytes = new ShapeData();
                    ShapeData shapeData = (ShapeData) readBytes;
                    shapeData.data = (short[]) readValue((byte) 5, false, false, lc);
                    // i is true here, so the type byte comes from the stream and the -22 argument
                    // is not used.
                    shapeData.bounds = (Bounds) readValue((byte) -22, true, false, lc);
                    break;
                case 13:
                    readBytes = new Frame(0);
                    Frame frame2 = (Frame) readBytes;
                    // Frames with a nonzero hint go through assignMimeType, and the others through
                    // buildLookupTable.
                    if (frame2.hint != 0) {
                        CityDataLoader.assignMimeType(lc, frame2);
                        break;
                    } else {
                        buildLookupTable(lc, frame2);
                        break;
                    }
                case 14:
                    ClassFile lc9 = new ClassFile(110);
                    readBytes = lc9;
                    CityDataLoader.readFields(lc, lc9);
                    break;
                case 15:
                    ClassFile lc10 = new ClassFile(140);
                    readBytes = lc10;
                    CityDataLoader.readFields(lc, lc10);
                    break;
                case 16:
                    ClassFile lc11 = new ClassFile(11);
                    readBytes = lc11;
                    CityDataLoader.readFields(lc, lc11);
                    break;
                case 17:
                    readBytes = readShorts(CityDataLoader.readValue(lc), lc);
                    break;
                case 18:
                    ClassFile lc12 = new ClassFile(15);
                    readBytes = lc12;
                    CityDataLoader.readFields(lc, lc12);
                    break;
                case 19:
                    ClassFile lc13 = new ClassFile(12);
                    readBytes = lc13;
                    CityDataLoader.readFields(lc, lc13);
                    break;
                case 20:
                    readBytes = new Frame(3);
                    Frame frame3 = (Frame) readBytes;
                    if (frame3.hint != 0) {
                        CityDataLoader.assignMimeType(lc, frame3);
                        break;
                    } else {
                        buildLookupTable(lc, frame3);
                        break;
                    }
                case 21:
                    readBytes = readBytes(readInt(lc), lc);
                    break;
                default:
                    // Unknown type codes store null at the reserved index.
                    readBytes = null;
                    break;
            }
            objArr[intAt0] = readBytes;
        } else {
            if (readValue == 1) {
                return null;
            }
            // References are numbered first across the non-null tables in slots[3], up to
            // getIntAt0(5) of them, each holding getIntAt0(3) objects, and then across this node's
            // own table. Marker 7 gives index 5; with tables of 3 and 4 objects it returns element
            // 2 of the second.
            short s = (short) (readValue - 2);
            int intAt02 = CityDataLoader.getIntAt0(5, lc);
            for (int i13 = 0; i13 < intAt02; i13++) {
                ClassFile lc14 = ((ClassFile[]) lc.slots[3])[i13];
                if (lc14 != null) {
                    if (s < CityDataLoader.getIntAt0(3, lc14)) {
                        return ((Object[]) lc14.slots[4])[s];
                    }
                    s = (short) (s - CityDataLoader.getIntAt0(3, lc14));
                }
            }
            // Indices past the own-table count in int slot 4 yield null.
            if (s < CityDataLoader.getIntAt0(4, lc)) {
                readBytes = ((Object[]) lc.slots[5])[s];
            } else {
                readBytes = null;
            }
        }
        return readBytes;
    }

    /** 重建布局2 */
    private static void rebuildLayout2(ClassFile lc) {
        // Tag 160 only sets mode to 1 and deactivates slots[0]. Every other tag rebuilds the
        // selected child from either slots[6] or slots[5], as isBZero decides.
        if (lc.tag != 160) {
            ClassFile selectChild = selectChild(lc);
            lc.flags = (byte) 0;
            if (isBZero(lc)) {
                // Grid branch: slots[4] is replaced by the list in slots[2] of slots[6], and the
                // new grid gets one entry per short in that list's slots[1].
                ClassFile lc2 = (ClassFile) lc.slots[6];
                lc.slots[4] = (ClassFile) lc2.slots[2];
                byte byteField = CityDataLoader.getByteField(lc2);
                // s comes from the int table in slots[9] of the root's child, indexed by lc2's
                // byte field.
                int s = ((int[]) getChild22(getRoot()).slots[9])[byteField];
                ClassFile first2 = CityDataLoader.getFirst2(CityDataLoader.getSlot16(getRoot()));
                ClassFile lc3 = (ClassFile) selectChild.slots[19];
                // containsState is checked before the grid is rebuilt, so the re-append below
                // depends on the earlier state.
                boolean containsState = CityDataLoader.containsState((ClassFile) getRoot().slots[6], lc3);
                // Old entries are cleared using the old count, which must happen before setSlot6
                // overwrites that count.
                for (int i = 0; i < getIntAt6(2, selectChild); i++) {
                    ((ClassFile[]) selectChild.slots[26])[i] = null;
                }
                selectChild.slots[26] = null;
                // The count is set to 0 and then to int slot 1 of the new list, which sizes the
                // new array.
                CityDataLoader.setSlot6(2, 0, selectChild);
                CityDataLoader.setSlot6(2, CityDataLoader.getIntAt0(1, (ClassFile) lc.slots[4]), selectChild);
                int intAt6 = getIntAt6(2, selectChild);
                selectChild.slots[26] = new ClassFile[intAt6];
                for (int i2 = 0; i2 < intAt6; i2++) {
                    ((ClassFile[]) selectChild.slots[26])[i2] = new ClassFile(makeFrame(((short[]) ((ClassFile) lc.slots[4]).slots[1])[i2], first2), 12);
                }
                CityDataLoader.initGrid((ClassFile[]) selectChild.slots[26], intAt6, (ClassFile) selectChild.slots[19], 17, (ClassFile) selectChild.slots[20]);
                setFlagOff(s, (ClassFile) selectChild.slots[19]);
                setActive3(true, (ClassFile) selectChild.slots[19]);
                if (containsState) {
                    appendToChain((ClassFile) selectChild.slots[19]);
                }
                // The pair comes from the list entry at the index getIntAt5(2) gives for
                // slots[19]; initSlot then receives lc2's short.
                setPair(((short[]) ((ClassFile) lc.slots[4]).slots[1])[getIntAt5(2, (ClassFile) selectChild.slots[19])], lc2);
                initSlot(getShort0b(lc2), lc);
                return;
            }
            // Tile branch: lc4 supplies a kind, a value and a cost. updateCounter on slots[14]
            // gets 11, 12 or 9, depending on isReady and matchesFirstByte.
            ClassFile lc4 = (ClassFile) lc.slots[5];
            short kind = CityDataLoader.getKind(lc4);
            ClassFile first22 = CityDataLoader.getFirst2(CityDataLoader.getSlot16(getRoot()));
            if (CityDataLoader.isReady(lc4)) {
                CityDataLoader.updateCounter(11, (ClassFile) selectChild.slots[14]);
            } else {
                if (matchesFirstByte(lc4)) {
                    CityDataLoader.updateCounter(12, (ClassFile) selectChild.slots[14]);
                } else {
                    CityDataLoader.updateCounter(9, (ClassFile) selectChild.slots[14]);
                }
            }
            setShortValue(kind, selectChild);
            linkChild(new ClassFile(makeFrame(kind, first22), 12), (ClassFile) selectChild.slots[20]);
            setActive3(false, (ClassFile) selectChild.slots[32]);
            int value = computeValue(lc4);
            // When matchesFirstByte holds, int slot 2 of lc4 replaces the computed value.
            if (matchesFirstByte(lc4)) {
                value = CityDataLoader.getIntAt2(2, lc4);
            }
            int computeCost = CityDataLoader.computeCost(lc4);
            ClassFile[] lcs = (ClassFile[]) selectChild.slots[28];
            ClassFile lc5 = lcs[2];
            ClassFile lc6 = lcs[3];
            ClassFile lc7 = lcs[4];
            // Tiles 2 and 4 get the value and the cost and are redrawn; tile 3 is deactivated
            // below.
            attachChild(new ClassFile(value, 12), lc5);
            CityDataLoader.redrawTile(lc5);
            attachChild(new ClassFile(computeCost, 12), lc7);
            CityDataLoader.redrawTile(lc7);
            // baseKind is slot 21's short plus its base kind, minus the larger of the two tiles'
            // shorts, and each tile is offset by half its difference from the larger. For example
            // 10 + 100 - 40 = 70, so a tile of 40 sits at 70 and a tile of 30 at 75.
            short s3 = getShort0((ClassFile) selectChild.slots[21]);
            short s4 = getShort0(lc5);
            short shortValue = getShort0(lc7);
            if (s4 > shortValue) {
                shortValue = s4;
            }
            short baseKind = (short) ((s3 + CityDataLoader.getBaseKind((ClassFile) selectChild.slots[21])) - shortValue);
            // addToCounter receives the larger short and slot 21's extent before slot 21's own
            // table value is set.
            CityDataLoader.addToCounter(shortValue, CityDataLoader.getExtent((ClassFile) selectChild.slots[21]), (ClassFile) selectChild.slots[21]);
            getTableValue(baseKind, CityDataLoader.getCount((ClassFile) selectChild.slots[21]), (ClassFile) selectChild.slots[21]);
            short shortValue2 = (short) (baseKind + (shortValue - getShort0(lc5)) / 2);
            int count = CityDataLoader.getCount(lc5);
            getTableValue(shortValue2, count, lc5);
            short shortValue3 = (short) (baseKind + (shortValue - getShort0(lc7)) / 2);
            int count2 = CityDataLoader.getCount(lc7);
            getTableValue(shortValue3, count2, lc7);
            // Activation runs only after all values and positions are set.
            setActive3(false, lc6);
            setActive3(true, lc5);
            setActive3(true, lc7);
            setActive3(true, (ClassFile) selectChild.slots[21]);
            // applyChange receives a node built from getAt(kind, first22); afterwards element 0 of
            // the short array in lc.slots[3] becomes -1.
            applyChange(new ClassFile(CityDataLoader.getAt(kind, first22), 12), selectChild);
            ((short[]) lc.slots[3])[0] = -1;
            return;
        }
        lc.mode = (byte) 1;
        setActive3(false, (ClassFile) lc.slots[0]);
    }
}
