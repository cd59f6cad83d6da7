/*
 * Static helpers that read and change tagged nodes. Each node is a ClassFile with tag, mode, size,
 * shift and flags fields and an Object slots array. Most methods choose a slot or branch by the
 * node's tag, and several recurse along a slot until they reach a given tag. Changes that alter
 * what is shown set flag 6 on the node from getRoot through CityDataLoader.setFlag6. A few helpers
 * stand apart from the nodes: locale selection, app-property parsing, CRC-32 and media player
 * setup.
 */
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

public final class BoardLayout {

     /**
      * Looks up the node for the frame index of slots[14] and draws a sprite at that node's
      * coordinates onto slots[13].slots[7], then marks the root with flag 6 so the change is
      * picked up.
      */
     public static void refreshScreen(boolean z, ClassFile classfile1)
    {
        ClassFile classfile2 = CityDataLoader.getNext(getFrameIndex((ClassFile)classfile1.slots[14]));
        ClassFile classfile3 = (ClassFile)((ClassFile)classfile1.slots[13]).slots[7];
        drawSprite(CityDataLoader.getX(classfile2), CityDataLoader.getY(classfile2), computeSize(classfile2), z, classfile3);
        CityDataLoader.setFlag6(true, getRoot());
    }

    /**
     * Deactivates classfile2 and copies bounds from slots[11], then sets bounds at origin 0,0 from
     * classfile1. It then propagates state through both subtrees and finally releases each of the
     * first count-0 entries of slots[8].
     */
    public static void updateState(ClassFile classfile1, ClassFile classfile2)
    {
        setActive3(false, classfile2);
        CityDataLoader.setBounds(getSnapshot((ClassFile)classfile2.slots[11]), CityDataLoader.getExtent((ClassFile)classfile2.slots[11]), classfile2);
        CityDataLoader.setBoundsRect((short)0, (short)0, getSnapshot(classfile1), CityDataLoader.getExtent(classfile1), classfile2);
        visitChildren(classfile2, (ClassFile)classfile2.slots[11]);
        visitChildren(classfile1, classfile2);
        for(int i = 0; i < getIntAt6(0, classfile2); i++)
            CityDataLoader.releaseSlot(((ClassFile[])classfile2.slots[8])[i]);

    }

    /**
     * A nonzero mode only clears the mode, so a pending reset is skipped once. Otherwise a stored
     * int 4 of zero means nothing to do.
     */
    private static void resetTimerState(ClassFile classfile1)
    {
        if(classfile1.mode != 0)
        {
            classfile1.mode = 0;
            return;
        }
        if(CityDataLoader.getIntAt(4, classfile1) == 0)
            return;
        setActive3(false, (ClassFile)getRoot().slots[17]);
        // The value is read before int 4 is zeroed, because setNodeCount below still needs it
        // after the item is unregistered.
        int j = CityDataLoader.getIntAt(4, classfile1);
        setIntAt(4, 0, classfile1);
        CityDataLoader.unregisterItem((ClassFile)classfile1.slots[5]);
        setNodeCount(j, classfile1);
    }

    /**
     * Copies ints 0 and 1 from the node in slots[1], drops slots[2] and sets size to 0.
     */
    public static void clearState(ClassFile classfile1)
    {
        setIntAt(0, CityDataLoader.getIntAt(0, (ClassFile)classfile1.slots[1]), classfile1);
        setIntAt(1, CityDataLoader.getIntAt(1, (ClassFile)classfile1.slots[1]), classfile1);
        classfile1.slots[2] = null;
        int i = 0;
        classfile1.size = i;
    }

    public static boolean isReadyState(ClassFile classfile1)
    {
        boolean flag = false;
        // Ready only when slots 0, 1 and 2 are all present and evaluable and the low byte of size
        // is 4; a size of 260 also passes, since (byte)260 is 4.
        if (classfile1.slots[0] != null && CityDataLoader.canEvaluate((ClassFile)classfile1.slots[0]) && classfile1.slots[1] != null && CityDataLoader.canEvaluate((ClassFile)classfile1.slots[1]) && classfile1.slots[2] != null && CityDataLoader.canEvaluate((ClassFile)classfile1.slots[2]) && 4 == (byte)classfile1.size) {
			flag = true;
		}
        return flag;
    }

    /**
     * Saves the linked node's state first if it is dirty. Then it detaches and releases the node
     * in slots[10] and clears the reference, so a second call finds null and returns.
     */
    public static void releaseLinked(ClassFile classfile1)
    {
        ClassFile classfile2 = CityDataLoader.getSlot18(getParent(CityDataLoader.getSlot2((ClassFile)classfile1.slots[14])));
        if(isDirty(classfile2))
        {
            classfile2.mode = 0;
            saveState(classfile2);
        }
        if(classfile1.slots[10] == null)
        {
            return;
        } else
        {
            removeChild((ClassFile)classfile1.slots[10], (ClassFile)(ClassFile)classfile1);
            releaseNode((ClassFile)classfile1.slots[10]);
            classfile1.slots[10] = null;
            return;
        }
    }

    public static String toStringFromBytes(ClassFile classfile1)
    {
        // Each byte is widened with & 0xff, so byte -1 becomes char 255 rather than a negative
        // value. The string has one char per byte.
        char ac[] = new char[lengthOf((byte[])classfile1.slots[0])];
        for(int i = 0; i < lengthOf((byte[])classfile1.slots[0]); i++)
            ac[i] = (char)(((byte[])classfile1.slots[0])[i] & 0xff);

        return new String(ac);
    }

    /**
     * For tags other than 140, shift is read between acquireLock and decrementCounter, and the
     * result is true when it is nonzero. For tag 140 the result is false only when size is 0 and
     * int 1 is nonzero, and true otherwise.
     */
    private static boolean isPausedState(ClassFile classfile1)
    {
        if(classfile1.tag != 140)
        {
            boolean flag = false;
            CityDataLoader.acquireLock();
            short s = classfile1.shift;
            CityDataLoader.decrementCounter();
            if(s != 0)
            {
                flag = true;
            }
            return flag;
        }
        boolean flag1;
        if(classfile1.size == 0)
        {
            flag1 = false;
            if(CityDataLoader.getIntAt(1, classfile1) != 0)
                return flag1;
        }
        flag1 = true;
        return flag1;
    }

    /**
     * Returns "fail" when the platform gives no locale. Each candidate is printed to standard
     * output.
     */
    public static final String getLocaleLanguage(String[] language_set,simcitysocieties up) {
		String system_language = System.getProperty("microedition.locale");

        if(system_language == null){
			return "fail";
		}

		int count = 0;
		for (int i = 0; i < language_set.length; i++) {
			System.out.println(language_set[i]);
			if(language_set[i].equals("sc")||language_set[i].equals("tc"))count++;
		}

		String Language;
		int des = count;
		// Requires more than one "sc"/"tc" entry in the set, so zh-CN maps to "sc" and zh-HK to
		// "tc" only then. For example, a set holding both "sc" and "tc" with locale zh-HK gives
		// "tc". Any other locale keeps its first two characters, so "fr-FR" gives "fr".
		if(count>1&&system_language.equals("zh-CN")){
			Language = "sc";
		}else if(des>1&&system_language.equals("zh-HK")){
			Language = "tc";
		}else
		{
			Language = system_language.substring(0,2);
		}

		// Four two-letter codes are remapped to the codes listed here; any other code is returned
		// unchanged.
		if(Language.equals("ae"))
			Language = "en";
		else if(Language.equals("cf"))
			Language = "fr";
		else if(Language.equals("xl"))
			Language = "es";
		else if(Language.equals("pb"))
			Language = "pt";

		return Language;
    }

    /**
     * Appends classfile1 at the current count and then increments it; the array is never grown, so
     * it must already have room.
     */
    public static void appendItem(ClassFile classfile1, ClassFile classfile2)
    {
        switch(classfile2.tag)
        {
        // These five tags keep their list in slots[8] with count 0 read by getIntAt6. All other
        // tags use slots[2] with int 0.
        case 172:
        case 36:
        case 54:
        case 71:
        case 150:
            ClassFile aclassfile1[] = (ClassFile[])classfile2.slots[8];
            int i = getIntAt6(0, classfile2);
            CityDataLoader.setCountAt(0, i + 1, classfile2);
            aclassfile1[i] = classfile1;
            break;

        default:
            ClassFile aclassfile[] = (ClassFile[])classfile2.slots[2];
            int j = CityDataLoader.getIntAt(0, classfile2);
            setIntAt(0, j + 1, classfile2);
            aclassfile[j] = classfile1;
            break;
        }
    }

    /**
     * Sums count over the first int-3 Slot entries of slots[1] and zeroes each one, so repeated
     * calls count each amount once.
     */
    private static int computeScore(ClassFile classfile1)
    {
        int i = 0;
        for(int j = 0; j < CityDataLoader.getIntAt(3, classfile1); j++)
        {
            Slot slot = ((Slot[])classfile1.slots[1])[j];
            int k = ((Slot) (slot)).count;
            slot.count = 0;
            i += k;
        }

        // The scale acts as a percentage, and integer division truncates. For example, a sum of
        // 250 with a scale of 80 gives 250*80/100 = 200.
        return (i * CityDataLoader.scaleValue((byte)1, getScaleSource(CityDataLoader.getSlot2(CityDataLoader.getSlot16(getRoot()))))) / 100;
    }

    /**
     * For i equal to 10, byte0 is used only when it is 11, 12, 16 or 17, and tag 3 is searched
     * otherwise. For i from 11 to 33, byte0 is used as given. Any other i searches tag 1.
     */
    public static ClassFile getChildOfType(int i, byte byte0, ClassFile classfile1)
    {

		ClassFile result;

        if(i==10){
			switch(byte0)
			{
				case 11:
				case 12:
				case 16:
				case 17:
					result = findChildByTag(byte0, classfile1);
					break;

				default:
					result = findChildByTag((byte)3, classfile1);
					break;
			}
		}else if(i>=10 && i<=33){
			result = findChildByTag(byte0, classfile1);

		}else{
			result = findChildByTag((byte)1, classfile1);
		}


        return result;
    }

    /**
     * Finds the position of index in slots[9][2], reads the int at that position from slots[8]'s
     * int array, and passes it as a short, together with the depth of slots[12], to getIntAt4 on
     * slots[12].
     */
    public static void setTileAt(int index, ClassFile classfile1)
    {
        ClassFile classfile2 = (ClassFile)classfile1.slots[12];
        ClassFile classfile3 = (ClassFile)classfile1.slots[8];
        int j = findIndex(((ClassFile[])classfile1.slots[9])[2], index);


        getIntAt4((short)((int[])classfile3.slots[1])[j],CityDataLoader.getDepth((ClassFile)classfile1.slots[12]),classfile2);

    }

    /**
     * For tags other than 103, the node is detached and stored in slot 5 of its slots[2] node as a
     * back reference before that node is allocated. Int 1 is then set to 1. Tag 103 only allocates
     * slots[1].
     */
    public static void setParentLink(ClassFile classfile1)
    {
		if(classfile1.tag!=103){
			CityDataLoader.detachItem(classfile1);
			((ClassFile)classfile1.slots[2]).slots[5] = classfile1;
			CityDataLoader.allocate((ClassFile)classfile1.slots[2]);
			setIntAt(1, 1, classfile1);
		}else{
			CityDataLoader.allocate((ClassFile)classfile1.slots[1]);
		}

    }

    /**
     * Copies the first i bytes of abyte0 into slots[1] at write position int 1 and advances it.
     * For example, with position 10 and high mark 12, appending 5 gives position 15, which exceeds
     * 12, so ints 2 and 3 both become 15.
     */
    public static int appendBytes( byte abyte0[], int i, ClassFile classfile1)
    {
		System.arraycopy(abyte0, 0, (byte[])classfile1.slots[1], CityDataLoader.getIntAt(1, classfile1), i);
        setIntAt(1, CityDataLoader.getIntAt(1, classfile1) + i, classfile1);
        if(CityDataLoader.getIntAt(1, classfile1) > CityDataLoader.getIntAt(2, classfile1))
        {
            setIntAt(2, CityDataLoader.getIntAt(1, classfile1), classfile1);
            setIntAt(3, CityDataLoader.getIntAt(1, classfile1), classfile1);
        }
        return i;
    }

    /**
     * Positions past the current length are ignored. The storage is grown to length+1 first, and
     * bytes are then shifted right from the end so none is overwritten before it moves.
     */
    private static void insertByteAt(int i, byte byte0, ClassFile classfile1)
    {
		byte abyte0[] = (byte[])classfile1.slots[0];
        int j = lengthOf(abyte0);
		if(i>j){
			return;
		}

		CityDataLoader.growAndCheck(1 + j,(ClassFile)classfile1);
        for(int k = 1 + j; k > i; k--)
            ((byte[])classfile1.slots[0])[k] = ((byte[])classfile1.slots[0])[k - 1];

        ((byte[])classfile1.slots[0])[i] = byte0;
    }

    /**
     * Tag 116 forwards to the node in slots[3], so the handler lands in the first node along that
     * chain with another tag.
     */
    public static void setHandlerSlot(ClassFile classfile1, ClassFile classfile2)
    {
        switch(classfile2.tag)
        {
        default:
            classfile2.slots[1] = classfile1;
            break;

        case 116:
            setHandlerSlot(classfile1, (ClassFile)classfile2.slots[3]);
            break;

        case 178:
            classfile2.slots[4] = classfile1;
            break;

        case 45:
            classfile2.slots[9] = classfile1;
            break;
        }
    }

    /**
     * Pops the head of the queue in slots[1] and looks at the next entry.
     */
    private static void unlinkNode(ClassFile classfile1)
    {
        ClassFile classfile2 = getRoot();
        ClassFile classfile3 = (ClassFile)classfile1.slots[1];
        CityDataLoader.popQueue(classfile3);
        ClassFile classfile4 = CityDataLoader.getFirstQueued(classfile3);
        if(classfile4 != null)
        {
            // An entry of kind 5 is discarded by recursing, which pops it, unless the root's
            // status byte is 2. The first other entry is linked under slots[2], and an empty queue
            // ends with nothing linked.
            if(getKindCode(classfile4) == 5 && getByteValue(getStatusNode(classfile2)) != 2)
            {
                unlinkNode(classfile1);
                return;
            }
			linkChild((ClassFile)classfile4,(ClassFile)classfile1.slots[2]);
        }
    }

    /**
     * Climbs slots[1] until a tag-137 node is found, then finishes setup of its first child with
     * that child's slots[2].
     */
    public static void activateRoot(ClassFile classfile1)
    {
        if(classfile1.tag != 137)
        {
            activateRoot((ClassFile)classfile1.slots[1]);
            return;
        } else
        {

			ClassFile classfile2 = ((ClassFile[])classfile1.slots[2])[0];
			CityDataLoader.finishSetup(classfile2,(ClassFile)classfile2.slots[2]);
			CityDataLoader.setFlag6(true, getRoot());
            return;
        }
    }

    /**
     * Needs at least three ints, but only the first two are passed on, as the extent of a
     * rectangle at origin 0,0 stored in slots[1].
     */
    public static void setCoordinates(int ai[], ClassFile classfile1)
    {
		int[] ai1 = new int[3];
		ai1[0] = ai[0];
		ai1[1] = ai[1];
		ai1[2] = ai[2];
		short as[] = CityDataLoader.setupSlots((short) 0, (short) 0, (short) ai1[0], (short) ai1[1]);

		classfile1.slots[1] = as;
    }

    /**
     * Follows slots[0] until a tag-44 node, then reads that node's short 0 through getIntAt4
     * against the first entry of the root's slot-16 node.
     */
    private static byte getByteValueFrom(ClassFile classfile1)
    {
		if(classfile1.tag != 44)
            return getByteValueFrom((ClassFile)classfile1.slots[0]);

		ClassFile classfile2 = CityDataLoader.getFirst2(CityDataLoader.getSlot16(getRoot()));

        return (byte)getIntAt4(CityDataLoader.getShortAt(0,classfile1),4,classfile2);
    }

     /**
      * Ranges map as follows: 0–27 gives 0, 28–29 and 44–94 give 2, 30 gives 1, 43 gives 3, and
      * everything else gives 6. That includes 31–42, 95 and above, and every negative byte.
      */
     private static byte classifyCode(byte byte0)
    {
        if((byte)0 <= byte0 && byte0 <= (byte)27)
            return 0;
        if((byte)28 <= byte0 && byte0 <= (byte)29 || (byte)44 <= byte0 && byte0 <= (byte)94)
            return 2;
        if((byte)30 <= byte0 && byte0 <= (byte)30)
            return 1;
        return (byte)43 > byte0 || byte0 > (byte)43 ? (byte)6 : (byte)3;
    }

    /**
     * The parameter order does not match the slot order: i goes to int 1, j to 10, k to 7, l to 8,
     * i1 to 9, j1 to 5 and k1 to 6.
     */
    private static void setFields(byte byte0, int i, int j, int k, int l, int i1, int j1, int k1, ClassFile classfile1)
    {
        setIntAt(1, i, classfile1);
        classfile1.size = byte0;
        setIntAt(10, j, classfile1);
        setIntAt(7, k, classfile1);
        setIntAt(8, l, classfile1);
        setIntAt(5, j1, classfile1);
        setIntAt(9, i1, classfile1);
        setIntAt(6, k1, classfile1);
    }

     /**
      * After appending, a byte is read and its low two bits become short slots 1 and 2. A byte of
      * 2 gives 0 and 1, and a byte of 3 gives 1 and 1.
      */
     public static void initLinked(ClassFile classfile1, ClassFile classfile2)
    {
        appendNode(classfile1, classfile2);
        Attachment attachment = (Attachment)setFlagAt((byte)-22, true, false, classfile1);
        classfile2.slots[3] = attachment;
        byte byte0 = CityDataLoader.readByte(classfile1);
        setShortSlot(1, (short)((byte0 & 1) == 0 ? 0 : 1),classfile2);
        setShortSlot(2, (short)((byte0 & 2) == 0 ? 0 : 1),classfile2);
    }

    /**
     * Mode works as a done marker, so the seven bounds entries are registered only on the first
     * call.
     */
    public static void initDefaults(ClassFile classfile1)
    {
        if (classfile1.mode == 0)
        {
            ClassFile classfile2 = CityDataLoader.initWithChild(getRoot());
            CityDataLoader.setBounds2(31, classfile2);
            CityDataLoader.setBounds2(30, classfile2);
            CityDataLoader.setBounds2(26, classfile2);
            CityDataLoader.setBounds2(20, classfile2);
            CityDataLoader.setBounds2(6, classfile2);
            CityDataLoader.setBounds2(7, classfile2);
            CityDataLoader.setBounds2(5, classfile2);
            classfile1.mode = 1;
        }
    }

    /**
     * Maps int 1 to a level from -3 to 3 with strict thresholds at 15, 30 and 70 in either
     * direction. Positive values give negative levels: 80 gives -3, 20 gives -1 and -40 gives 2.
     * Values from -15 to 15 give 0.
     */
    public static byte quantizeLevel(ClassFile classfile1)
    {
        byte byte0 = 0;
        if (CityDataLoader.getIntAt(1, classfile1) > 70)
			byte0 = -3;
		else if (CityDataLoader.getIntAt(1, classfile1) > 30)
			byte0 = -2;
		else if (CityDataLoader.getIntAt(1, classfile1) > 15)
			byte0 = -1;
		else if (CityDataLoader.getIntAt(1, classfile1) < -70)
			byte0 = 3;
		else if (CityDataLoader.getIntAt(1, classfile1) < -30)
			byte0 = 2;
        else if (CityDataLoader.getIntAt(1, classfile1) < -15)
			byte0 = 1;
        return byte0;
    }

    /**
     * Copies the buffer at slots[1].slots[13].slots[17] into slots[2] and records 3 in int 1.
     */
    private static void flushBuffer2(ClassFile classfile1)
    {
        ClassFile classfile2 = (ClassFile)classfile1.slots[1];
        classfile2 = (ClassFile)classfile2.slots[13];
        CityDataLoader.copyBuffer((ClassFile)classfile2.slots[17],(ClassFile)classfile1.slots[2]);
        setIntAt(1, 3, classfile1);
    }

    /**
     * Levels -3 to -1 give +5 and levels 1 to 3 give -5, so the offset has the opposite sign to
     * the level. Any other value, including 0, gives 0.
     */
    public static int mapCodeToOffset(ClassFile classfile1)
    {
        byte byte0 = (byte)getIntAt4(classfile1.shift,4,(ClassFile)classfile1.slots[3]);
        switch(byte0)
        {
        default:
			return 0;

        case -3:
        case -2:
        case -1:
            return 5;

        case 1:
        case 2:
        case 3:
            return -5;
        }
    }

    /**
     * A node whose tag is not 23 forwards the flag to the root's slots[19] node and sets its own
     * size to 1. Only tag 23 stores the flag, as mode 1 or 0.
     */
    public static void setActiveFlag(boolean flag, ClassFile classfile1)
    {
        if(classfile1.tag != 23)
        {
			ClassFile classfile2 = (ClassFile)(ClassFile)getRoot().slots[19];
            setActiveFlag(flag,classfile2);
            classfile1.size = 1;
            return;
        }
        classfile1.mode = ((short)(flag ? 1 : 0));
    }

    public static void setNodeSize(int i, ClassFile classfile1)
    {
        // (i+1)*30/15 equals 2*(i+1). For i = 4 this is 10, so slots[8] gets 8 and slots[12] gets
        // 10 with an extent of 3.
        short word0 = (short)((i + 1) * 30 / 15);
        ClassFile classfile2 = (ClassFile)classfile1.slots[8];

        CityDataLoader.setBounds((short)((i + 1) * 30 / 15 - 2), CityDataLoader.getExtent((ClassFile)classfile1.slots[8]), classfile2);

        CityDataLoader.setBounds(word0, (short)3, (ClassFile)classfile1.slots[12]);
    }

     /**
      * Checks a k-by-k square running toward lower x and lower y from (i, j). It stops at the
      * first cell that is out of bounds or whose code classifies as 3. A k of 0 checks nothing and
      * returns true.
      */
     public static boolean isAreaFree(int i, int j, int k, ClassFile classfile1)
    {
        boolean flag = true;
        for(int l = 0; flag && l < k; l++)
        {
            int i1 = 0;
            while(flag&& i1 < k)
            {
                int l1 = i - i1;
                boolean flag1 = CityDataLoader.isInBounds(l1, j - l);
                if(flag1 && classifyCode(getIntAt7(l1, j - l,classfile1)) == 3)
                    flag1 = false;
                flag = flag1;
                i1++;
            }

        }

        return flag;
    }

    /**
     * The property is compared case-insensitively. Missing or unknown values give 0 and "static"
     * gives 1. "wap" gives 2 only with a non-blank URI, and 0 without one. "wapstatic" gives 3
     * with a URI and falls back to 1 without one.
     */
    public static int getMoreGamesMode(simcitysocieties midlet)
    {
        String s = ((MIDlet) midlet).getAppProperty("MoreGames-Impl");
        if (s == null) {
            return 0;
        }
        s = s.toLowerCase();
        if (!s.equals("static") && !s.equals("wap") && !s.equals("wapstatic")) {
            return 0;
        }
        if (s.equals("static")) {
            return 1;
        }
        String s2 = ((MIDlet) midlet).getAppProperty("MoreGames-WAP-URI");
        if (s.equals("wap") && (s2 == null || s2.trim().equals(""))) {
            return 0;
        }
        if (s.equals("wapstatic")) {
            if (s2 == null || s2.trim().equals("")) {
                return 1;
            }
            return 3;
        }
        return 2;
    }

    /**
     * Walks three groups, each sized by the matching entry of the short array in slots[4], and
     * counts nodes whose flags low byte equals byte0.
     */
    public static int countByType(byte byte0, ClassFile classfile1)
    {
        int i = 0;
        for(int j = 0; j < 3; j++)
        {
            for(int k = 0; k < ((short[])classfile1.slots[4])[j]; k++)
                if((byte)((ClassFile[][])classfile1.slots[3])[j][k].flags== byte0)
                    i++;

        }

        return i;
    }

    /**
     * Requires slots[4] to be present and evaluable and every child counted by int 0 to be
     * evaluable. With no children, only slots[4] decides.
     */
    public static boolean allReady(ClassFile classfile1)
    {
        boolean flag = classfile1.slots[4] != null && CityDataLoader.canEvaluate((ClassFile)classfile1.slots[4]);
        for(int i = 0; i < CityDataLoader.getIntAt(0, classfile1); i++)
        {
            if(!CityDataLoader.canEvaluate(((ClassFile[])classfile1.slots[2])[i]))
            {
                flag = false;
                break;
            }
        }

        return flag;
    }

     /**
      * Tags 104 and 171 copy state and continue into slots[6]. The listed tags pass through
      * slots[5] without copying and stop when it is null. Every other tag copies and stops.
      */
     public static void visitChildren(ClassFile classfile1, ClassFile classfile2)
    {
        switch(classfile2.tag)
        {
        case 104:
        case 171:
            CityDataLoader.copyState(classfile1, classfile2);
            visitChildren(classfile1, (ClassFile)classfile2.slots[6]);
            break;

        case 9:
        case 20:
        case 38:
        case 50:
        case 55:
        case 58:
        case 68:
        case 69:
        case 73:
        case 79:
        case 92:
        case 96:
        case 100:
        case 106:
        case 117:
        case 122:
        case 130:
        case 134:
        case 138:
        case 144:
        case 156:
        case 157:
        case 161:
        case 164:
        case 166:
        case 169:
        case 179:
            if(classfile2.slots[5] != null)
                visitChildren(classfile1, (ClassFile)classfile2.slots[5]);
            break;

        default:
            CityDataLoader.copyState(classfile1, classfile2);
            break;
        }
    }

    /**
     * The flag picks entry 1 (true) or 0 (false) from the node two slot-1 links away.
     */
    public static void setHandlerFor(boolean flag, ClassFile classfile1)
    {
        ClassFile classfile2 = (ClassFile)((ClassFile)classfile1.slots[1]).slots[1];
		int i;
        if(flag)
        {
            i = 1;
        } else
        {
            i = 0;
        }
        Handler handler = (Handler)CityDataLoader.getEntry(i,classfile2);
        classfile1.slots[0] = handler;
    }

    /**
     * A depth-first search in which tag-78 nodes are leaves that match when mode is nonzero. The
     * search stops at the first match, and a node with no children gives false.
     */
    public static boolean hasMatchingChild(ClassFile classfile1)
    {
        boolean flag = false;
        if(classfile1.tag == 78)
        {
            if(classfile1.mode != 0)
                flag = true;
            return flag;
        }
        int i = 0;
        do
        {
            if(i >= CityDataLoader.getIntAt(0, classfile1))
                break;
            flag = hasMatchingChild(((ClassFile[])classfile1.slots[2])[i]);
            if(flag)
                break;
            i++;
        } while(true);
        return flag;
    }

    /**
     * Builds a player from the bytes in slots[0] with the content type in slots[1], inside the
     * lock pair. Any Throwable is swallowed, so the counter is still decremented.
     */
    public static void startPlayer(ClassFile classfile1)
    {

        CityDataLoader.acquireLock();

		 try{

			Player player = Manager.createPlayer(new ByteArrayInputStream((byte[])classfile1.slots[0]), (String)classfile1.slots[1]);
			// The player is stored before realize. If realize fails, slots[2] keeps an unrealized
			// player; if createPlayer fails, slots[2] is left as it was.
			classfile1.slots[2] = player;
			((Player)classfile1.slots[2]).realize();

		 }catch (Throwable throwable1) {}

        CityDataLoader.decrementCounter();
    }

    private static void clearSlotAt(byte byte0, ClassFile classfile1)
    {
        if(classfile1.tag != 176)
        {
            ((int[])classfile1.slots[2])[byte0] = 0;
            return;
        } else
        {
            ((int[])classfile1.slots[4])[byte0] = 0;
            return;
        }
    }

	/**
	 * The standard reflected CRC-32 with polynomial 0xEDB88320, an initial value of all ones and a
	 * final XOR. The 256-entry table is rebuilt on each call, and a count of 0 returns 0.
	 */
	public static long crc32(byte p[], int offset, int count)
   {
 	long crc32_temp;
 	long crc32_count;
 	long crc32_table[] = new long[256];
 	long result = 0xFFFFFFFFL;
 	for(int i = 0; i < 256; i++)
  {
    crc32_temp = i;
    for(int j = 0; j < 8; j++)
      {
        if((crc32_temp & 1) != 0)
          crc32_temp = 0xEDB88320L^(crc32_temp>>1);
        else
          crc32_temp = crc32_temp >> 1;
      }
    crc32_table[i]=crc32_temp;
  }

 	for(int i = offset; i < (offset + count); i++)
  {
    // A byte sign-extends when XORed into the long, but the mask keeps only the low 8 bits, so
    // negative bytes index the table correctly.
    crc32_count = crc32_table[(int)(result ^ p[i]) & 0xff];
    result = crc32_count^(result >> 8);
  }
 	return result^(0xFFFFFFFFL);
   }



    /**
     * Joins the two neighbours to each other and clears both of this node's links. slots[1] must
     * be non-null, while slots[0] may be null at the end of the chain.
     */
    private static void unlinkPair(ClassFile classfile1)
    {
        ClassFile classfile2 = (ClassFile)classfile1.slots[1];
        ClassFile classfile3 = (ClassFile)classfile1.slots[0];
        classfile2.slots[0] = classfile3;
        if(classfile3 != null)
            classfile3.slots[1] = classfile2;
        classfile1.slots[1] = null;
        classfile1.slots[0] = null;
    }

    /**
     * The reference in slots[2] is cleared whether or not the node was released.
     */
    private static void releaseSecond(ClassFile classfile1)
    {
        if(classfile1.slots[2] == null)
        {
            return;
        }else{
			if(CityDataLoader.canEvaluate((ClassFile)classfile1.slots[2]) || hasLinkedNode((ClassFile)classfile1.slots[2]))
				CityDataLoader.release((ClassFile)classfile1.slots[2]);
			classfile1.slots[2] = null;
        }
    }

    /**
     * Acts only when the visibility short in slot 5 changes. Turning visibility on also sets the
     * flag for int 1 and refreshes the active flag.
     */
    public static void setVisibleFlag(boolean flag, ClassFile classfile1)
    {
        if(CityDataLoader.getShortAt(5, classfile1) != ((int) (flag ? 1 : 0)))
        {
            setShortSlot(5, ((short) (flag ? 1 : 0)), classfile1);
            if(flag)
            {
                CityDataLoader.setFlag(getIntAt5(1, classfile1), true, classfile1);
                CityDataLoader.updateActiveFlag(classfile1);
            }
        }
    }

     public static int getFlagValue(byte byte0, boolean flag, boolean flag1, Frame frame)
    {
        return CityDataLoader.computeWidth(frame.id, byte0, flag, flag1, true, frame.mode);
    }

    /**
     * Children of slots[2] are updated first, then the flags are written using the low byte of
     * shift, whether mode is nonzero, and flags.
     */
    public static void saveState(ClassFile classfile1)
    {
		releaseChildren((ClassFile)classfile1.slots[2]);
        boolean flag = classfile1.mode!= 0;
		CityDataLoader.updateFlags((ClassFile)classfile1.slots[2] , (byte)classfile1.shift, flag, classfile1.flags,classfile1);
    }

    /**
     * If the slot written is the selected index held in int 2, the new child is marked selected at
     * once.
     */
    public static void setChildAt(int index, ClassFile classfile1, ClassFile classfile2)
    {
        ((ClassFile[])classfile2.slots[6])[index] = classfile1;
        if(getIntAt5(2, classfile2) == index)
            CityDataLoader.setSelected(true, ((ClassFile[])classfile2.slots[6])[getIntAt5(2, classfile2)]);
    }

    /**
     * Tag 26 only resets int 1 to 0. Other tags update each of their int-0 children with false.
     */
    private static void releaseChildren(ClassFile classfile1)
    {
        if(classfile1.tag != 26)
        {
            for(int i = 0; i < CityDataLoader.getIntAt(0, classfile1); i++)
                CityDataLoader.updateEntity(false,((ClassFile[])classfile1.slots[2])[i]);

            return;
        } else
        {
            setIntAt(1, 0, classfile1);
            return;
        }
    }

    /**
     * Uses the same three-group layout as countByType. Nested tag-44 nodes are walked recursively,
     * and other nodes are trimmed.
     */
    private static void releaseAllNodes(ClassFile classfile1)
    {
        for(int i = 0; i < 3; i++)
        {
            for(int j = 0; j < ((short[])classfile1.slots[4])[i]; j++)
            {
                ClassFile classfile2 = ((ClassFile[][])classfile1.slots[3])[i][j];
                if(classfile2.tag != 44)
                    CityDataLoader.trimSize(classfile2);
                else
                    releaseAllNodes(classfile2);
            }

        }
    }

    /**
     * Tag 145 accepts byte0 only when getFlagSet does not return -1, and falls back to mode 3
     * otherwise.
     */
    public static void setModeByte(byte byte0, ClassFile classfile1)
    {
        if(classfile1.tag != 145)
        {
            classfile1.mode = byte0;
        } else
        if(getFlagSet(byte0, classfile1) != -1)
        {
            classfile1.mode = byte0;
        } else
        {
            classfile1.mode = 3;
        }
    }


    private static int computeOffsetRow(int i, int j, ClassFile classfile1)
    {
        // The shift by 16 drops 16 fraction bits. A factor of 65536 therefore leaves 8j-2i
        // unchanged: i = 1 and j = 2 give 14.
        return (((int[])classfile1.slots[3])[0] * (j * 8 - i * 2)) >> 16;
    }

    /**
     * Flag 6 is set both before and after the writes. updateVolumeOf then acts only on tag-139
     * nodes.
     */
    public static void setBoundsFull(short word0, short word1,
			short word2, short word3, ClassFile classfile1) {
        CityDataLoader.setFlag6(true, getRoot());
        classfile1.shift =  word0;
        classfile1.flags = word1;
        setShortSlot(0, word2, classfile1);
        classfile1.size = word3;
        updateVolumeOf(classfile1);
        CityDataLoader.setFlag6(true, getRoot());
    }

    public static byte getKind(ClassFile classfile1)
    {
        switch(classfile1.tag)
        {
        case 145:
            return (byte)classfile1.mode;

        case 63:
            return (byte)classfile1.mode;
        }
        return (byte)classfile1.mode;
    }


    /**
     * int 2 of the slots[7] node is copied into int 5 before the reference is dropped.
     */
    public static void releaseSlots(ClassFile classfile1)
    {
        if(classfile1.slots[7] != null)
        {
            setIntAt(5, getIntAt5(2, (ClassFile)classfile1.slots[7]), classfile1);
            classfile1.slots[7] = null;
        }
        releaseAll(classfile1);
    }

    /**
     * Raises the level byte by one. Once it reaches 50 it restarts at 1 and int 0 is cleared, so
     * 49 becomes 50 and is then reset to 1.
     */
    private static void releaseSlotOf(Slot slot)
    {
		setIntAt(1, (byte)(CityDataLoader.getLevelByte(slot) + 1), slot.shift);
        if((byte)50 <= CityDataLoader.getLevelByte(slot))
        {
            setIntAt(1, (byte)1, slot.shift);
            setIntAt(0, (byte)0, slot.shift);
        }
    }

    /**
     * Tag 25 is empty when mode is nonzero. Other tags are empty when the flags low byte is 0 or
     * 1.
     */
    public static boolean isEmptyNode(ClassFile classfile1)
    {
        if(classfile1.tag != 25)
            return (byte)classfile1.flags== 0 || 1 == (byte)classfile1.flags;
        else
            return classfile1.mode != 0;
    }


    /**
     * An i of -1 uses a plain ClassFile(12). Otherwise the node gets i as its first constructor
     * argument.
     */
    public static void createNodeOf(byte byte0, int i, ClassFile classfile1)
    {
		ClassFile classfile2;
        if(i == -1)
        {
            CityDataLoader.setMode(byte0, new ClassFile(12),classfile1);
        } else
        {
            classfile2 = new ClassFile(i * 100 / 100, 12);
            getIntAt5(lookupCode((byte)37), classfile2);
            CityDataLoader.setMode(byte0, classfile2,classfile1);
        }
    }

    /**
     * Walks slots[3] down to a tag-140 node, whose size is reset to 0. On the way back, each node
     * removes its slots[2] from its bucket, and each next node is set to position 0,0 after its
     * own clearing.
     */
    private static void clearRecursive(ClassFile classfile1)
    {
		if(classfile1.tag != 140){
			ClassFile classfile2 = (ClassFile)classfile1.slots[3];
            CityDataLoader.removeFromBucket((ClassFile)classfile1.slots[2]);
            clearRecursive(classfile2);
            setPosition(0, 0,classfile2);
        }else{
			classfile1.size = 0;
        }
    }

    /**
     * Acts only when the current state differs from flag. The frame node's mode is set to 5 before
     * the state changes.
     */
    public static void setActiveIfChanged(boolean flag, ClassFile classfile1)
    {
        if(CityDataLoader.getCount(classfile1) != flag)
        {
            CityDataLoader.getNext(getFrameIndex((ClassFile)classfile1.slots[14])).mode= 5;
            CityDataLoader.setActive(flag, classfile1);
        }
    }

    /**
     * A nonzero i creates a new slots array of that size. Otherwise slots must already exist if
     * any of j, l or j1 is nonzero. The short, int and long arrays go into slots k, i1 and k1.
     */
    public static void initNodeFields(short word0, int i, int j, int k, int l,
			int i1, int j1, int k1, ClassFile classfile1) {
        classfile1.tag = word0;
        if (i != 0) {
            classfile1.slots = new Object[i];
        }
        if(j != 0)
        {
            classfile1.slots[k] = new short[j];
        }
        if(l != 0)
        {
            classfile1.slots[i1] = new int[l];
        }
        if(j1 != 0)
        {
            classfile1.slots[k1] = new long[j1];
        }
    }

    public static void updateVolumeOf(ClassFile classfile1){
   		if(classfile1.tag != 139)
   		return;
   		// For tag 139 only: a sound plays when short 1 is nonzero and short 5 differs from the
   		// snapshot value.
   		if(CityDataLoader.getShortAt(1, classfile1) != 0 && CityDataLoader.getShortAt(5, classfile1) != getSnapshot(classfile1)){
   			CityDataLoader.playSound(classfile1);
   		}
   	}

     /**
      * Tag 17 checks for a byte array in slots[1]; other tags check for a stream in slots[3].
      */
     public static boolean hasStreamOrData(ClassFile classfile1)
    {
        if(classfile1.tag != ((short)17)){
			return (InputStream)classfile1.slots[3] != null;
		}
		else{
			return (byte[])classfile1.slots[1] != null;
		}
	}

    /**
     * Clears int 1 of the child if it is set, lays the child out, and returns the same array
     * element.
     */
    public static ClassFile getChild(int index, ClassFile classfile1)
    {
        ClassFile classfile2 = ((ClassFile[])classfile1.slots[2])[index];
        if(CityDataLoader.getIntAt(1, classfile2) != 0)
            setIntAt(1, 0, classfile2);
        CityDataLoader.layoutNode(0, classfile2);
        return ((ClassFile[])classfile1.slots[2])[index];
    }

    private static void linkBoth(ClassFile classfile1, ClassFile classfile2)
    {
        attachChild(classfile1, (ClassFile)classfile2.slots[1]);
        linkChild(classfile1, (ClassFile)classfile2.slots[2]);
    }

    /**
     * Detaches, releases and clears slots[16] if present. A true flag then also releases the
     * node's slots.
     */
    public static void setFlagsAndChildren(boolean flag, ClassFile classfile1)
    {
        if(classfile1.slots[16] != null)
        {
            removeChild((ClassFile)classfile1.slots[16], classfile1);
            releaseNode((ClassFile)classfile1.slots[16]);
            classfile1.slots[16] = null;
        }
        if(flag)
            releaseNodeSlots(classfile1);
    }

   /**
    * Copies the first four elements into a new array. The input needs at least four, and any extra
    * are dropped.
    */
   public static short[] copyShortsFour(short as[])
    {
        return new short[] {
            as[0], as[1], as[2], as[3]
        };
    }
}
