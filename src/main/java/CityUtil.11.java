/*
 * Decodes typed values from a playback stream into a per-task table that later records can refer
 * back to, moves scroll and cursor nodes on each frame, and routes input events through a tree of
 * PlaybackTask nodes keyed by identityMode. readValue reserves its table index before decoding, so
 * the nested reads it makes for images, frames and tables take later indices. scrollToArea works
 * out a target position and per-axis speeds in 16.16 fixed point and calls setMode(1). While the
 * index byte is nonzero, advanceTurn then moves integer slots 3 and 4 toward slots 7 and 8.
 * handleEvent dispatches by identityMode to container, forwarding and leaf behaviour, and hands
 * key and link events to handleAction, which also keeps a chain of nodes linked through slots[5].
 */
import javax.microedition.lcdui.Image;

public final class CityUtil
{

    // A leading 0 reads a new value, 1 stands for null, anything else refers back to a value read earlier.
    public static Object readValue(byte type, boolean readType, boolean reserved, PlaybackTask task)
    {
        // Every value starts with a reference short. With readType false the caller's type is
        // used; otherwise a type byte follows the zero marker and replaces it.
        short ref = CityLogic.getShortV(task);
        if(ref == 0)
        {
            if(readType)
                type = CityLogic.readNextByte(task);
            // The index is taken and integer slot 2 advanced before decoding. Nested readValue
            // calls made by cases 2, 4 and 12 therefore get later indices, while the outer value
            // still lands at this earlier one, so back-references count in the order the zero
            // markers appear.
            int index = getIntSlot0(2, task);
            setIntSlot(2, index + 1, task);
            Object values[] = (Object[])task.slots[5];
            Object value;
            switch(type)
            {
            case 3: // '\003'
                // Byte buffer sized from a count of three-byte entries plus four extra bytes; a
                // count of 10 gives 34 bytes.
                value = CityLogic.allocBytes(CityLogic.getShortV(task) * 3 + 4, task);
                break;

            default:
                value = null;
                break;

            case -3: // '\375'
                value = new Byte(CityLogic.readNextByte(task));
                break;

            case -2: // '\376'
                value = new Boolean(hasNonZero(task));
                break;

            case -4: // '\374'
                value = new Short(CityLogic.getShortV(task));
                break;

            case 1: // '\001'
                // Every PlaybackTask case differs only in the number passed to the constructor,
                // and readOperands then fills the new task from the same stream.
                value = new PlaybackTask(26);
                CityLogic.readOperands(task, (PlaybackTask)value);
                break;

            case 13: // '\r'
                // Whether readHeader or setContentType fills the frame depends on the kind value
                // the Frame constructor leaves.
                value = new Frame(1);
                if(((Frame)value).kind == 1)
                {
                    readHeader(task, (Frame)value);
                } else
                {
                    CityLogic.setContentType(task, (Frame)value);
                }
                break;

            case 7: // '\007'
                value = new PlaybackTask(192);
                CityLogic.readOperands(task, (PlaybackTask)value);
                break;

            case 2: // '\002'
                // Rebuilds the encoded image bytes from the stream before decoding them
                Sprite sprite = new Sprite();
                value = sprite;
                // length is the encoded size read from the stream; dataLength is what remains for
                // the main data once any alpha block is taken out.
                int length = readInt(task);
                int dataLength = length;
                short colorCount = CityLogic.getShortV(task);
                short alphaCount = CityLogic.getShortV(task);
                hasNonZero(task);
                // headerSize grows with the palette and alpha blocks. For 16 colours, paletteBytes
                // is 16*3+12 = 60 and headerSize is 93; 20 alpha entries add 32 more, giving 125.
                int headerSize = 33;
                int paletteBytes = colorCount * 3;
                if(colorCount > 0)
                {
                    paletteBytes += 12;
                    headerSize += paletteBytes;
                }
                if(alphaCount > 0)
                {
                    headerSize += alphaCount + 12;
                    dataLength -= 4 + alphaCount;
                }
                // The buffer holds the header area, the main data of dataLength - 21 bytes plus 14
                // bytes of framing, and 4 trailing bytes.
                byte imageData[] = new byte[headerSize + ((dataLength - 21) + 4 + 10) + 4];
                // The first 17 stream bytes are copied after the bytes written by writeString.
                // offset then skips paletteBytes, leaving that span to be filled at fixed
                // positions further down.
                int offset = writeBytes(task, 17, imageData, CityLogic.writeString("", imageData, 0));
                offset += paletteBytes;
                if(alphaCount > 0)
                {
                    // The alpha block is prefixed by a four-byte big-endian length: two zero
                    // bytes, then the high and low bytes of alphaCount, so 300 becomes 0, 0, 1,
                    // 44.
                    int position = offset;
                    offset++;
                    imageData[position] = 0;
                    position = offset;
                    offset++;
                    imageData[position] = 0;
                    position = offset;
                    offset++;
                    imageData[position] = (byte)(alphaCount >>> 8);
                    position = offset;
                    offset++;
                    imageData[position] = (byte)(alphaCount & 0xff);
                    offset = writeBytes(task, alphaCount + 4, imageData, CityLogic.writeString("", imageData, offset));
                }
                // Copies 4 stream bytes and then the main data, and writes the trailing bytes. The
                // calls are nested so that each one returns the offset the next one starts from.
                CityLogic.writeString("", imageData, writeBytes(task, dataLength - 21, imageData, CityLogic.writeString("", imageData, writeBytes(task, 4, imageData, offset))));
                // The palette arrives as a nested type-3 value. Its length minus 4 is stored
                // big-endian at bytes 33 to 36, and the whole array is copied from index 41, so it
                // must fit inside the header span computed above.
                byte palette[] = (byte[])readValue((byte)3, false, false, task);
                int paletteLength = palette.length - 4;
                imageData[33] = 0;
                imageData[34] = 0;
                imageData[35] = (byte)(paletteLength >>> 8);
                imageData[36] = (byte)(paletteLength & 0xff);
                CityLogic.writeString("", imageData, 37);
                System.arraycopy(palette, 0, imageData, 41, palette.length);
                // MIDP decodes the rebuilt bytes, and createImage throws IllegalArgumentException
                // if they do not form a supported image. The sprite takes its width and height
                // from the result.
                Image image = Image.createImage(imageData, 0, imageData.length);
                sprite.width = (short)image.getWidth();
                sprite.height = (short)image.getHeight();
                sprite.image = image;
                break;

            case 21: // '\025'
                value = CityLogic.allocBytes(readInt(task), task);
                break;

            case 6: // '\006'
                value = new PlaybackTask(105);
                CityLogic.readOperands(task, (PlaybackTask)value);
                break;

            case 14: // '\016'
                value = new PlaybackTask(37);
                CityLogic.readOperands(task, (PlaybackTask)value);
                break;

            case -6: // '\372'
                value = new Integer(readInt(task));
                break;

            case 8: // '\b'
                value = new PlaybackTask(18);
                CityLogic.readOperands(task, (PlaybackTask)value);
                break;

            case 5: // '\005'
                // Case 5 reads eight shorts per counted entry (count << 3), while case 17 reads
                // exactly the count.
                value = readRandomShorts(CityLogic.getShortV(task) << 3, task);
                break;

            case 15: // '\017'
                value = new PlaybackTask(84);
                CityLogic.readOperands(task, (PlaybackTask)value);
                break;

            case 16: // '\020'
                value = new PlaybackTask(9);
                CityLogic.readOperands(task, (PlaybackTask)value);
                break;

            case 17: // '\021'
                value = readRandomShorts(CityLogic.getShortV(task), task);
                break;

            case 9: // '\t'
                value = new PlaybackTask(157);
                CityLogic.readOperands(task, (PlaybackTask)value);
                break;

            case 18: // '\022'
                value = new PlaybackTask(183);
                CityLogic.readOperands(task, (PlaybackTask)value);
                break;

            case 19: // '\023'
                value = new PlaybackTask(0);
                CityLogic.readOperands(task, (PlaybackTask)value);
                break;

            case 20: // '\024'
                value = new Frame(3);
                if(((Frame)value).kind == 1)
                {
                    readHeader(task, (Frame)value);
                } else
                {
                    CityLogic.setContentType(task, (Frame)value);
                }
                break;

            case 10: // '\n'
                value = new PlaybackTask(114);
                CityLogic.readOperands(task, (PlaybackTask)value);
                break;

            case 4: // '\004'
                // A type-4 frame pulls a nested type-5 array, sizes values from a stream int and
                // sets only its first element, so a size of zero throws
                // ArrayIndexOutOfBoundsException.
                value = new Frame(0);
                ((Frame)value).data = (short[])readValue((byte)5, false, false, task);
                ((Frame)value).values = new short[readInt(task)];
                ((Frame)value).values[0] = CityLogic.getShortV(task);
                break;

            case 11: // '\013'
                value = new PlaybackTask(162);
                CityLogic.readOperands(task, (PlaybackTask)value);
                break;

            case 12: // '\f'
                // Because the bounds are read with readType true, the stream's own type byte
                // replaces the -22 passed in.
                value = new Table();
                ((Table)value).data = (short[])readValue((byte)5, false, false, task);
                ((Table)value).bounds = (Bounds)readValue((byte)-22, true, false, task);
                break;
            }
            values[index] = value;
            return value;
        }
        if(ref == 1)
            return null;
        // References start at 2. ref - 2 is first spent across the owners in slots[3], skipping
        // null entries, where each owner covers as many entries as its integer slot 3. For
        // example, ref 7 gives 5, and with owners holding 3 and 4 entries the result is the second
        // owner's entry 2.
        ref -= 2;
        int count = getIntSlot0(5, task);
        for(int j = 0; j < count; j++)
        {
            PlaybackTask owner = ((PlaybackTask[])task.slots[3])[j];
            if(owner == null)
                continue;
            if(ref < getIntSlot0(3, owner))
                return ((Object[])owner.slots[4])[ref];
            ref -= getIntSlot0(3, owner);
        }

        // Indices past the task's own count in integer slot 4 yield null rather than throwing.
        if(ref < getIntSlot0(4, task))
            return ((Object[])task.slots[5])[ref];
        else
            return null;
    }

    public static boolean advanceTurn(int elapsed, PlaybackTask task)
    {
        // Mode 63 nodes only run the cursor timer at the end; every other mode does scroll
        // interpolation and jitter here.
        if(task.identityMode != 63)
        {
            boolean changed = false;
            if((byte)task.index != 0)
            {
                // Integer slot 0 accumulates time since the scroll began. k and l are therefore
                // total distances, measured from the start positions in slots 5 and 6 rather than
                // added to the current position.
                setIntSlot(0, getIntSlot0(0, task) + elapsed, task);
                int k = getIntSlot0(1, task) * getIntSlot0(0, task);
                int l = getIntSlot0(2, task) * getIntSlot0(0, task);
                // Moves toward the target from whichever side it lies on and clamps on overshoot,
                // so x never passes slot 7; an equal value leaves x untouched.
                if(getIntSlot0(3, task) < getIntSlot0(7, task))
                {
                    setIntSlot(3, getIntSlot0(5, task) + k, task);
                    if(getIntSlot0(3, task) >= getIntSlot0(7, task))
                        setIntSlot(3, getIntSlot0(7, task), task);
                } else
                if(getIntSlot0(3, task) > getIntSlot0(7, task))
                {
                    setIntSlot(3, getIntSlot0(5, task) - k, task);
                    if(getIntSlot0(3, task) <= getIntSlot0(7, task))
                        setIntSlot(3, getIntSlot0(7, task), task);
                }
                if(getIntSlot0(4, task) < getIntSlot0(8, task))
                {
                    setIntSlot(4, getIntSlot0(6, task) + l, task);
                    if(getIntSlot0(4, task) >= getIntSlot0(8, task))
                        setIntSlot(4, getIntSlot0(8, task), task);
                } else
                if(getIntSlot0(4, task) > getIntSlot0(8, task))
                {
                    setIntSlot(4, getIntSlot0(6, task) - l, task);
                    if(getIntSlot0(4, task) <= getIntSlot0(8, task))
                        setIntSlot(4, getIntSlot0(8, task), task);
                }
                // Arrival on both axes ends the scroll. Mode 149 nodes only clear index, while the
                // others go through setMode(0).
                if(getIntSlot0(3, task) == getIntSlot0(7, task) && getIntSlot0(4, task) == getIntSlot0(8, task))
                {
                    if(task.identityMode != 149)
                        setMode((byte)0, task);
                    else
                        task.index = 0;
                }
                changed = true;
            }
            boolean animated = false;
            // State 1 counts slot 15 down and, once it reaches zero, picks new offsets from
            // randomRange(-8, 8) for slots 13 and 14 and resets the count to 50. Any nonzero state
            // still calls resetDefaults and reports a change.
            if(task.identityMode != 149 && (byte)task.state != 0)
            {
                switch((byte)task.state)
                {
                default:
                    break;

                case 1: // '\001'
                    setIntSlot(15, getIntSlot0(15, task) - elapsed, task);
                    if(getIntSlot0(15, task) <= 0)
                    {
                        setIntSlot(13, randomRange((short)-8, (short)8), task);
                        setIntSlot(14, randomRange((short)-8, (short)8), task);
                        setIntSlot(15, 50, task);
                    }
                    break;
                }
                resetDefaults(task);
                animated = true;
            }
            if(animated)
                changed = true;
            return changed;
        }
        // Index 5 stops the cursor timer and reports no change.
        if((byte)task.index == 5)
            return false;
        setIntSlot(2, getIntSlot0(2, task) - elapsed, task);
        boolean ticked = false;
        // The loop catches up on long frames. With slot 2 at 30 and elapsed 450, the value goes
        // -420, -220, -20, 180, so moveCursor runs three times.
        while(getIntSlot0(2, task) <= 0)
        {
            CityLogic.moveCursor((byte)task.index, task);
            setIntSlot(2, getIntSlot0(2, task) + 200, task);
            ticked = true;
        }
        return ticked;
    }

    public static boolean handleEvent(PlaybackTask source, int event, int param, PlaybackTask target)
    {
        // Dispatches by identityMode; modes not listed ignore the event and return false.
        switch(target.identityMode)
        {
        case 87: // 'W'
            // The handler in slots[10] gets the first chance, and applyOpcode runs only if it
            // declines.
            if((target.slots[10] != null && handleAction(source, event, param, (PlaybackTask)target.slots[10])) || applyOpcode(source, event, param, target))
                return true;
            return false;

        case 17: // '\021'
        case 24: // '\030'
        case 34: // '"'
        case 50: // '2'
        case 64: // '@'
        case 71:
        case 77:
        case 89: // 'Y'
        case 90:
        case 110: // 'n'
        case 150: // '\226'
        case 175: // '\257'
            return applyOpcode(source, event, param, target);

        case 62: // '>'
        case 126: // '~'
        case 130: // '\202'
            return applyOpcode(source, event, param, target);

        case 111: // 'o'
            return applyOpcode(source, event, param, target);

        case 179: // '\263'
            return applyOpcode(source, event, param, target);

        case 7:
        case 45:
        case 69:
        case 81: // 'Q'
        case 101: // 'e'
        case 113:
        case 137: // '\211'
        case 173:
        case 174:
        case 178:
        case 201: // '\311'
        case 208: // '\320'
        {
            boolean handled = false;
            // Every child sees the event because |= does not short-circuit. The node in slots[5]
            // is consulted only when no child handled it.
            for(int i3 = 0; i3 < countChildren(0, target); i3++)
                handled |= handleEvent(source, event, param, ((PlaybackTask[])target.slots[8])[i3]);

            if(handled != true && !handleEvent(source, event, param, (PlaybackTask)target.slots[5]))
                return false;
            return true;
        }

        case 31: // '\037'
            return applyOpcode(source, event, param, target);

        case 6: // '\006'
            return applyOpcode(source, event, param, target);

        case 72: // 'H'
        case 106: // 'j'
        {
            boolean handled = applyOpcode(source, event, param, target);
            // Only when applyOpcode declines, the source passes the randomBoolean check against
            // 157, and the event is -128 with param 1, is the slot refreshed from the code mapped
            // from the source's short slot 8.
            if(!handled && source instanceof PlaybackTask && randomBoolean(((PlaybackTask)source).identityMode, (short)157) && event == -128 && param == 1)
            {
                int code = CityLogic.mapCodeToValue((byte)CityLogic.getShortAtZero(8, source));
                CityLogic.refreshSlot(code, target);
                if(target.identityMode == 106)
                {
                    // For mode 106, the handler in slots[10] is loaded as active only when the
                    // mapped code is 5. It is then run, and the current node's resources are
                    // released.
                    boolean active = code == 5 ? true : false;
                    PlaybackTask handler = (PlaybackTask)target.slots[10];
                    loadHandler(active, handler);
                    runEvent(handler);
                    releaseResources(getSlot24(CityLogic.getCurrentNode()));
                }
                handled = true;
            }
            return handled;
        }

        case 30: // '\036'
            // Event -110 refreshes the current node and shuts the game down through the static
            // city field.
            if(event == -110)
            {
                CityLogic.refreshCurrent();
                shutdownGame(city);
                return true;
            } else
            {
                return false;
            }

        case 104: // 'h'
        case 119: // 'w'
        case 193: // '\301'
            if((target.slots[9] != null && handleAction(source, event, param, (PlaybackTask)target.slots[9])) || applyOpcode(source, event, param, target))
                return true;
            return false;

        case 13: // '\r'
        case 42: // '*'
        case 52: // '4'
        case 82: // 'R'
        case 91: // '['
        case 122: // 'z'
        case 144: // '\220'
        case 168: // '\250'
        case 176: // '\260'
        case 197: // 'Å'
        case 200: // 'È'
            // These modes forward the event unchanged to the node in slots[5], which must be
            // non-null.
            return handleEvent(source, event, param, (PlaybackTask)target.slots[5]);

        case 83: // 'S'
            // Returns false even after acting, so the event still reaches other handlers. The
            // volume comes from the short array in slot 1 of slots[4], indexed by the next
            // sibling's child count. Unless hasNonZeroD holds, that index is also saved in the
            // current node's table at the link's byte.
            if(event == -127 && 1 == param && CityLogic.hasActiveLink(target) && CityLogic.isByteBZero(target))
            {
                int childIndex = getCountOfChild(getNextSibling(target));
                short volume = ((short[])((PlaybackTask)target.slots[4]).slots[1])[childIndex];
                PlaybackTask link = (PlaybackTask)target.slots[6];
                if(!CityLogic.hasNonZeroD(link))
                {
                    byte slot = CityLogic.getByteB(link);
                    ((int[])getSlot24(CityLogic.getCurrentNode()).slots[9])[slot] = childIndex;
                }
                // setVolume is skipped when the level already equals slots[3][0].
                if(volume != ((short[])target.slots[3])[0])
                    CityLogic.setVolume(volume, target);
            }
            return false;

        case 169: // '©'
            if((target.slots[10] != null && handleAction(source, event, param, (PlaybackTask)target.slots[10])) || applyOpcode(source, event, param, target))
                return true;
            return false;

        case 171:
            if(event == -128 && param == 1)
            {
                // Event -128 with param 1 plans the task and releases resources before the usual
                // delegation runs.
                planTask(target);
                releaseResources(getSlot24(CityLogic.getCurrentNode()));
            }
            if((target.slots[14] != null && handleEvent(source, event, param, (PlaybackTask)target.slots[9])) || applyOpcode(source, event, param, target))
                return true;
            return false;

        case 210: // 'Ò'
        {
            // Mode 210 needs a delegate in slots[1]. When owner.slots[7] is set, events -120 and
            // -125 first settle the owner's counter (param 2 passes false, param 1 passes true)
            // and clear its selection and slots[8].
            if(target.slots[1] == null)
                return false;
            PlaybackTask owner = (PlaybackTask)target.slots[0];
            if((event == -120 || event == -125) && owner.slots[7] != null)
                if(param == 2)
                {
                    alignCounter(false, owner);
                    setSelection(null, owner);
                    owner.slots[8] = null;
                } else
                if(param == 1)
                {
                    alignCounter(true, owner);
                    setSelection(null, owner);
                    owner.slots[8] = null;
                }
            if(!handleAction(source, event, param, (PlaybackTask)target.slots[1]))
                return false;
            return true;
        }

        case 139: // '\213'
            return applyOpcode(source, event, param, target);

        case 154: // '\232'
            return applyOpcode(source, event, param, target);

        case 128: // '\200'
            return applyOpcode(source, event, param, target);

        default:
            return false;
        }
    }

    public static boolean handleAction(PlaybackTask source, int event, int param, PlaybackTask target)
    {
        switch(target.identityMode)
        {
        case 18: // '\022'
        case 37: // '%'
            // Event -115 centres the node. Event -128 enables or disables both arrow nodes in
            // slots 7 and 8 according to param, yet returns false so that others may still react.
            if(event == -115)
            {
                CityLogic.centerNode2(target);
                return true;
            }
            if(event == -128)
            {
                if(target.slots[7] != null)
                {
                    boolean enable = param != 0;
                    setFlagAndNotify(enable, (PlaybackTask)target.slots[7]);
                    setFlagAndNotify(enable, (PlaybackTask)target.slots[8]);
                }
                return false;
            }
            if(event >= -122 && event <= -120)
            {
                // Short slot 5 chooses which pair of params steps: nonzero uses 1 and 2, zero uses
                // 3 and 4, and each pair gives -1 and then +1.
                int step = 0;
                if(CityLogic.getShortAtZero(5, target) != 0)
                {
                    if(param == 1)
                        step = -1;
                    else
                    if(param == 2)
                        step = 1;
                } else
                if(param == 3)
                    step = -1;
                else
                if(param == 4)
                    step = 1;
                if(step != 0)
                {
                    // An empty list consumes the step without moving.
                    if(CityLogic.getIntAtFive(1, target) <= 0)
                        return true;
                    if(target.slots[7] != null)
                    {
                        // Step +1 flags slots[7] and step -1 flags slots[8]. The flag is true for
                        // -121 and -120 and false for -122, and only -120 actually moves by the
                        // step.
                        PlaybackTask arrow = step != 1 ? (PlaybackTask)target.slots[8] : (PlaybackTask)target.slots[7];
                        setFlagState(event != -122 && true, arrow);
                    }
                    if(event == -120)
                    {
                        if(target.identityMode == 37)
                        {
                            CityLogic.setEnabled(step, true, target);
                        } else
                        {
                            CityLogic.setEnabled(step, true, target);
                        }
                    }
                    return true;
                }
                // For mode 37, a param that produced no step selects the first item whose short
                // slot 9 equals it. An item counts only if its short slot 5 is nonzero or the
                // list's short slot 8 is zero.
                if(target.identityMode == 37)
                {
                    for(int l = 0; l < CityLogic.getIntAtFive(1, target); l++)
                    {
                        PlaybackTask item = ((PlaybackTask[])target.slots[6])[l];
                        if(CityLogic.getShortAtZero(5, item) != 0 || CityLogic.getShortAtZero(8, target) == 0)
                            if(param == (byte)CityLogic.getShortAtZero(9, item))
                            {
                                selectItem(l, true, target);
                                setFlagState(event != -122 && true, item);
                                return true;
                            }
                    }

                }
                return false;
            }
            return false;

        case 106: // 'j'
        case 119: // 'w'
        case 193: // 'Á'
        case 87: // 'W'
        case 139: // '\213'
        case 154: // '\232'
        case 169: // '©'
        case 210: // 'Ò'
        default:
            return false;

        case 157: 
            if(event >= -122 && event <= -120 && param == 5)
            {
                setFlagState(event != -122 && true, target);
                return true;
            } else
            {
                return false;
            }

        case 36:
            // Mode 36 keeps a chain linked through slots[5]. The current node's slots[7] holds the
            // active head, and its short slot 9 holds a phase that event -118 reads, where 1 and 2
            // select different handling.
            switch(event)
            {
            case -119:
                CityLogic.setFlagFromBool(null, source);
                break;

            case -117: 
                // Walks from source along slots[5] to target, unlinking each node before passing
                // -119 on to the next. The chain must reach target, because a null next node is
                // dereferenced on the following pass.
                for(PlaybackTask node = source; node != target;)
                {
                    PlaybackTask nextNode = (PlaybackTask)node.slots[5];
                    node.slots[5] = null;
                    CityLogic.setupLink(node, -119, -1, nextNode);
                    node = nextNode;
                }

                break;

            case -116: 
                // With a successor present, the event is passed down the chain. Only the last node
                // becomes the new head in root.slots[7], after the previous head is sent -117.
                if((PlaybackTask)target.slots[5] != null)
                {
                    CityLogic.setFlagFromBool(null, target);
                    CityLogic.setupLink(source, event, param, (PlaybackTask)target.slots[5]);
                    break;
                }
                PlaybackTask root = CityLogic.getCurrentNode();
                CityLogic.setupLink((PlaybackTask)root.slots[7], -117, -1, target);
                root.slots[7] = target;
                setShortSlot(9, (short)0, root);
                PlaybackTask top = CityLogic.getCurrentNode();
                PlaybackTask link = (PlaybackTask)top.slots[7];
                PlaybackTask linkedNext = (PlaybackTask)link.slots[5];
                // If the head has a successor, phase 1 is set while the current node runs and -118
                // is sent on. Otherwise the top node runs and the head is cleared.
                if(linkedNext != null)
                {
                    PlaybackTask current = CityLogic.getCurrentNode();
                    setShortSlot(9, (short)1, current);
                    CityLogic.runTask(current);
                    CityLogic.setupLink((PlaybackTask)current.slots[7], -118, -3, linkedNext);
                } else
                {
                    CityLogic.runTask(top);
                    top.slots[7] = null;
                    CityLogic.setFlagFromBool(null, link);
                }
                break;

            case -118: 
                PlaybackTask base = CityLogic.getCurrentNode();
                byte mode = (byte)CityLogic.getShortAtZero(9, base);
                PlaybackTask nextLink = null;
                // Phase 1 takes the linked node from the base's slots[7]; other phases take it
                // from target.slots[5].
                PlaybackTask linked = mode != 1 ? (PlaybackTask)target.slots[5] : (PlaybackTask)base.slots[7];
                if(linked != null)
                {
                    // nextLink is taken only when target has no next node. It is attached to
                    // target after phase 1 re-links, or phase 2 clears, the linked node.
                    if(getNextNode(target) == null)
                        nextLink = getNextNode(linked);
                    if(mode == 1)
                    {
                        CityLogic.setupLink(linked, -117, -1, target);
                        base.slots[7] = target;
                    } else
                    if(mode == 2)
                        CityLogic.setFlagFromBool(null, linked);
                    if(nextLink != null)
                        CityLogic.setFlagFromBool(nextLink, target);
                }
                // The base is reset, target is run, and the phase returns to 0 whether or not a
                // linked node existed.
                resetNode(base);
                CityLogic.runTask(target);
                setShortSlot(9, (short)0, base);
                break;

            default:
                return false;
            }
            return true;
        }
    }

    // Centres the view on an area of the map, either at once or by starting a scroll towards it.
    public static void scrollToArea(int column, int row, int size, boolean immediate, PlaybackTask task)
    {
        // The four screen-space extremes of a size-by-size block ending at column and row give its
        // bounding box. For size 1 they come from corners column to column+1 and row to row+1.
        int left = CityLogic.toScreenX(column - (size - 1), row + 1);
        int top = CityLogic.toScreenY(column - (size - 1), row - size + 1);
        int right = CityLogic.toScreenX(column + 1, row - size + 1);
        int bottom = CityLogic.toScreenY(column + 1, row + 1);
        int height = bottom - top;
        int centerX = left + (right - left) / 2;
        int halfWidth;
        // Integer slots 11 and 12 act as 16.16 scale factors on a 240 by 195 view. A value of
        // 0x8000 gives a half-width of 120 and a half-height of 97, the same values mode 149 uses
        // directly.
        if(task.identityMode != 149)
            halfWidth = getIntSlot0(11, task) * 240 >> 16;
        else
            halfWidth = 120;
        // Subtraction binds before the shift, so the whole top-left offset is converted to 16.16.
        // The y target is raised by a further 25 pixels.
        int targetX = centerX - halfWidth << 16;
        int centerY = top + height / 2;
        int halfHeight;
        if(task.identityMode != 149)
            halfHeight = getIntSlot0(12, task) * 195 >> 16;
        else
            halfHeight = 97;
        int targetY = centerY - halfHeight - 25 << 16;
        boolean outside;
        // Only mode 107 checks whether the area is already inside the view with a 4-pixel margin;
        // every other mode treats it as outside.
        if(task.identityMode != 107)
        {
            outside = true;
        } else
        if(right - CityLogic.getOffsetX(task) < 236 && left - CityLogic.getOffsetX(task) > 4 && bottom - getOffsetY(task) < CityLogic.getBottom((PlaybackTask)task.slots[1]) - 4
                && top - getOffsetY(task) > getTop((PlaybackTask)task.slots[1]) + 4)
        {
            outside = false;
        } else
        {
            outside = true;
        }
        if(immediate)
        {
            setIntSlot(3, targetX, task);
            setIntSlot(4, targetY, task);
            return;
        }
        // A non-immediate scroll starts only when the Manhattan distance exceeds integer slot 9;
        // otherwise the view stays put.
        if(outside)
        {
            int dx = targetX - getIntSlot0(3, task);
            if(dx < 0)
                dx = -dx;
            int dy = targetY - getIntSlot0(4, task);
            if(dy < 0)
                dy = -dy;
            int distance = dx + dy;
            if(distance > getIntSlot0(9, task))
            {
                // The speed in slot 10 is split in proportion to each axis. With slot 10 at 8<<16,
                // dx at 3<<16 and dy at 1<<16, the distance of 4<<16 yields 6<<16 and 2<<16. The
                // long casts keep the products from overflowing int.
                setIntSlot(1, (int)(((long)(int)((long)getIntSlot0(10, task) * dx >> 16) << 16) / distance), task);
                setIntSlot(2, (int)(((long)(int)((long)getIntSlot0(10, task) * dy >> 16) << 16) / distance), task);
                setIntSlot(7, targetX, task);
                setIntSlot(8, targetY, task);
                setMode((byte)1, task);
            }
        }
    }

    public static PlaybackTask current;
    public static boolean enabled = true;
    public static CityStats audio;
    /**
     * Passed to shutdownGame when a mode-30 node receives event -110.
     */
    public static simcitysocieties city;
    public static Object lock;
    public static int counts[];
    public static int heights[];
    public static boolean dirty;
    public static PlaybackTask previous;
    public static PlaybackTask next;
    public static simcitysocieties city2;
    public static short buffer[];
    public static boolean paused;

}
