/*
 * Builds and queries trees of tagged Node objects whose children are stored in untyped slots.
 * encodeStructure reads a fixed sequence of values from a stream node found under the engine root
 * and assembles a nested structure, which it stores in slot 2 of the node passed in. canEvaluate
 * decides recursively, by tag, whether a node and the children it depends on are ready. readFields
 * copies or reads data from a sender node into a target according to the target's tag. tryApply
 * routes an input code to a node and reports whether that node consumed it; container tags pass
 * the code down to their children.
 */
import java.util.Vector;

public final class CityDataLoader
{
	public static Node currentNode;
	public static boolean		enabled = true;
	public static Cache			cache;
	public static simcitysocieties	app;
	public static Object	lock;
	public static int[]				offsets;
	public static int[]				counts;
	public static boolean		dirty;
	public static Node		pending;
	public static Node		root;
	public static simcitysocieties	midlet;
	public static short[]			buffer;
	public static boolean	active;
	public static int		count;

	/**
	 * Reads one record from the stream child of the root's city info and turns it into a node
	 * tree: header ints, a five-short block, two flagged sub-blocks, three pools of block nodes
	 * and a list of links between them. Every read consumes the next value from the stream, so the
	 * statements must stay in stream order; moving, adding or dropping one read shifts every later
	 * field.
	 */
	public static void encodeStructure(Node node) {
	    Node gameRoot = Engine.getRoot();
	    Node cityInfo = (Node)gameRoot.slots[10];
	    Node structure = (Node)cityInfo.slots[1];
	    
	    // All the reads below come from this child, which is child 1 of root slot 10, slot 1.
	    Node streamSrc = Engine.getChild(1, structure);

	    Node nodeB = (Node)node.slots[1];
	    Node nodeC = new Node(node, false, 24);
	    
	    // Three header values are written to int slots 0, 1 and 2 in stream order (int, byte,
	    // int), then a byte becomes the shift.
	    Engine.setIntAt(0, readInt(streamSrc), nodeC);
	    Engine.setIntAt(1, readByte(streamSrc), nodeC);
	    Engine.setIntAt(2, readInt(streamSrc), nodeC);
	    nodeC.shift = readByte(streamSrc);

	    Node nodeE_1 = new Node(176);
	    for(int i = 0; i < 5; i++) {
	        ((int[])nodeE_1.slots[5])[i] = readShort(streamSrc);
	    }
	    nodeC.slots[1] = nodeE_1;

	    Node nodeF = new Node(59); 
	    Engine.setIntAt(1, readShort(streamSrc), nodeF);
	    nodeF.size = readByte(streamSrc);
	    nodeF.mode = (short) ((readByte(streamSrc) == 1) ? 1 : 0);
	    Engine.setIntAt(0, readByte(streamSrc), nodeF);
	    nodeC.slots[5] = nodeF;

	    Node nodeG = new Node(19);
	    // The flag byte decides only whether the next block is kept; a block's worth of bytes
	    // follows it in both cases.
	    boolean hasSpecialStruct = readByte(streamSrc) == 1;
	    
	    if (hasSpecialStruct) {
	        Node nodeI = new Node(readByte(streamSrc), 107);
	        Engine.setIntAt(4, readShort(streamSrc), nodeI);
	        Engine.setIntAt(5, readShort(streamSrc), nodeI);
	        nodeI.mode = readByte(streamSrc);
	        Engine.setIntAt(2, readByte(streamSrc), nodeI);
	        Engine.setIntAt(3, readByte(streamSrc), nodeI);
	        Engine.setIntAt(1, readByte(streamSrc), nodeI);
	        Engine.setIntAt(0, readByte(streamSrc), nodeI);
	        nodeG.slots[2] = nodeI;
	    } else {
	        for(int i = 0; i < 10; i++) readByte(streamSrc); // Skip the absent block
	    }
	    
	    // The loop runs exactly once, so it copies a single byte into the byte array in slot 1.
	    for(int i = 0; i < 1; i++) {
	        ((byte[])nodeG.slots[1])[i] = readByte(streamSrc);
	    }
	    nodeG.size = readByte(streamSrc);
	    nodeG.shift = readByte(streamSrc);
	    Engine.setIntAt(1, readByte(streamSrc), nodeG);
	    nodeG.mode = (short) ((readByte(streamSrc) == 1) ? 1 : 0);
	    Engine.setIntAt(0, readByte(streamSrc), nodeG);
	    nodeC.slots[3] = nodeG;

	    Node nodeH = new Node(false, 95);
	    Node nodeM = new Node(44); 
	    int totalLoaded = 0; 

	    // Pools 0, 1 and 2 each start with a short count, stored in the short array in nodeM slot
	    // 4, followed by that many block records. Each block is stored in nodeM's per-type array
	    // and attached under node slot 1.
	    for (int type = 0; type < 3; type++) {
	        short countOfType = readShort(streamSrc);
	        ((short[])nodeM.slots[4])[type] = countOfType;
	        for (int j = 0; j < countOfType; j++) {
	            Node blockNode = null;
	            switch(type) {
	                case 0: blockNode = new Node(getFirst2(getSlot16(Engine.getRoot())), 147); break;
	                case 1: blockNode = new Node(getFirst2(getSlot16(Engine.getRoot())), 159); break;
	                case 2: blockNode = new Node(getFirst2(getSlot16(Engine.getRoot())), 89); break;
	            }
	            readNodeBase(streamSrc, blockNode);
	            setIntAt(1, readByte(streamSrc), blockNode);
	            blockNode.shift = (short) readByte(streamSrc);
	            blockNode.flags = readByte(streamSrc);
	            setIntAt(0, readByte(streamSrc), blockNode);
	            ((Node[][])nodeM.slots[3])[type][j] = blockNode;
	            Engine.attach(blockNode, nodeB);
	        }
	        // totalLoaded sums the three counts so the padding loop below can find out how many
	        // record slots are still unused.
	        totalLoaded += countOfType;
	    }
	    
	    // The stream reserves room for 200 block records in all, and each unused one is read as
	    // six dropped bytes. For counts of 10, 20 and 30, totalLoaded is 60, so 140 records and
	    // 840 bytes are skipped; if the counts reach or exceed 200 nothing is skipped.
	    while (totalLoaded < 200) {
	        for (int k = 0; k < 6; k++) readByte(streamSrc); // Discard extra
	        totalLoaded++;
	    }

	    nodeH.slots[0] = nodeM;

	    // sourceB is the same nodeM that was just stored, read back through nodeH.
	    Node sourceB = (Node) nodeH.slots[0];
	    Node nodeN = new Node(151);

	    // Three shorts follow: the number of links, how many trailing links get the target flag,
	    // and a value that is subtracted from the link count.
	    short topLimit = readShort(streamSrc);            
	    short remainingToProcess = readShort(streamSrc);  
	    // With a link count of 12 and a third short of 9, resultsToSkip is 3, so the last three
	    // links get the tail flag below.
	    int resultsToSkip = topLimit - readShort(streamSrc);
	    
	    int[] targetCounts = new int[7];
	    for(int i = 0; i < 7; i++) {
	        targetCounts[i] = readShort(streamSrc);
	    }

	    // addSteps prepares nodeN for topLimit links, and the loops below fill the Link array in
	    // its slot 1 by index.
	    Engine.addSteps(topLimit, nodeN);

	    Node[] pool21Array = ((Node[][])sourceB.slots[3])[2];
	    short pool21Len = ((short[])sourceB.slots[4])[2];
	    int gIdx = 0;
	    // Each pool 2 block becomes the target of as many consecutive links as it has children. A
	    // block with 3 children followed by one with 2 fills link targets 0 to 4.
	    for (int j = 0; j < pool21Len; j++) {
	        Node current = pool21Array[j];
	        for (int k = 0; k < Engine.countChildren(current); k++) {
	            ((Link[])nodeN.slots[1])[gIdx++].target = current;
	        }
	    }

	    Node[] pool20Array = ((Node[][])sourceB.slots[3])[0];
	    short pool20Len = ((short[])sourceB.slots[4])[0];
	    int sIdx = 0;
	    // Pool 0 blocks fill link origins the same way, again starting at index 0, so link i pairs
	    // the i-th target slot with the i-th origin slot.
	    for (int j = 0; j < pool20Len; j++) {
	        Node current = pool20Array[j];
	        for (int k = 0; k < Engine.countChildren(current); k++) {
	            ((Link[])nodeN.slots[1])[sIdx++].origin = current;
	        }
	    }

	    // The seven counts hand out offsets in order across the link array. With counts 2, 1 and
	    // 0, links 0 and 1 get the first offset, link 2 gets the second, and the rest follow.
	    int sIdxIdx = 0;
	    for (int type = 0; type < 7; type++) {
	        for (int i = 0; i < targetCounts[type]; i++) {
	            Link targetG = ((Link[])nodeN.slots[1])[sIdxIdx++];

	            switch(type) {
	                // The casts to byte turn 164, 186 and 218 into -92, -70 and -38.
	                case 0: targetG.offset = (byte) 164; break;
	                case 1: targetG.offset = (byte) 186; break;
	                case 2: targetG.offset = (byte) 218; break;
	                case 3: targetG.offset = 0; break;
	                case 4: targetG.offset = 38; break;
	                case 5: targetG.offset = 71; break;
	                case 6: targetG.offset = 93; break;
	            }

	            // Links that the pool loops did not reach still have a null target or origin, and
	            // those are filled in here.
	            if (targetG.target == null) Engine.assignTarget(targetG);
	            if (targetG.origin == null) assignOrigin(targetG);
	        }
	    }

	    // Indices count back from the end of nodeN's children: with 12 children and
	    // remainingToProcess 2, links 11 and 10 are visited, and only those with a target are
	    // flagged.
	    for (int i = 0; i < remainingToProcess; i++) {
	        int idx = Engine.countChildren(nodeN) - i - 1;
	        Link gr = ((Link[])nodeN.slots[1])[idx];
	        if(gr.target != null) setTargetFlag(true, gr);
	    }
	    
	    // The tail flag is set on the last resultsToSkip links whether or not they have a target.
	    // If the difference is zero or negative, the loop does not run.
	    for (int i = 0; i < resultsToSkip; i++) {
	        int idx = Engine.countChildren(nodeN) - i - 1;
	        setTailFlag(true, ((Link[])nodeN.slots[1])[idx]);
	    }

	    // The steps are marked ready only after every link has its offset, target, origin and
	    // flags.
	    setStepsReady(true, nodeN);
	    
	    nodeH.slots[1] = nodeN;
	    nodeC.slots[2] = nodeH;
	    
	    // Attach the built structure to the node
	    node.slots[2] = nodeC;
	}

	/**
	 * Returns whether a node can be evaluated, choosing the rule by tag. Many tags delegate to one
	 * child slot and recurse, so the result depends on the whole chain below. A guarded slot that
	 * is null makes the result false. The unguarded slots (88, 116 and 24 on slot 1 or 3, the
	 * later slots of 66, 104 and 164) must hold a node, because the recursive call reads its tag.
	 */
	public static boolean canEvaluate(Node node)
	{
	    switch (node.tag)
	    {
	        case 40:
	        case 65:
	            return true;

	        case 174:
	            return node.slots[7] != null && canEvaluate((Node)node.slots[7]);

	        // The check depends on slot 8 only when the first byte of slot 2 equals 102; any other
	        // first byte makes this tag ready at once.
	        case 90:
	            byte[] slotValue = (byte[])node.slots[2];
	            return 102 != slotValue[0] || (node.slots[8] != null && canEvaluate((Node)node.slots[8]));

	        case 71:
	        case 36:
	        case 54:
	        case 172:
	            // These tags depend on allSatisfied rather than on a single child.
	            return allSatisfied(node);

	        case 45:
	            return node.slots[8] != null && canEvaluate((Node)node.slots[8]);

	        case 113:
	        case 148:
	            return node.slots[2] != null && canEvaluate((Node)node.slots[2]);

	        case 100:
	            if (Engine.allChildrenReady(node)) {
	                // The tag is ready only when all its children are ready and the node in root
	                // slot 19, slot 1, has a ready slot 1.
	                Node intermediary = (Node)((Node)Engine.getRoot().slots[19]).slots[1];
	                return intermediary.slots[1] != null && canEvaluate((Node)intermediary.slots[1]);
	            }
	            return false;

	        case 57:
	            return node.slots[3] != null && canEvaluate((Node)node.slots[3]);

	        case 66:
	            // Besides the two child checks, slot 3's state must equal the state of the node
	            // returned by getSlot18 for the root.
	            return node.slots[4] != null && canEvaluate((Node)node.slots[4]) &&
	                   canEvaluate((Node)node.slots[3]) && Engine.getState((Node)node.slots[3]) == Engine.getState(Engine.getSlot18(Engine.getRoot()));

	        case 128:
	            return node.slots[11] != null && canEvaluate((Node)node.slots[11]);

	        case 31:
	            return node.slots[0] != null && canEvaluate((Node)node.slots[0]);

	        case 47:
	            return node.slots[1] != null && canEvaluate((Node)node.slots[1]);

	        case 88:
	            return canEvaluate((Node)node.slots[1]);

	        case 116:
	            return canEvaluate((Node)node.slots[3]);

	        case 171:
	            return node.slots[6] != null && canEvaluate((Node)node.slots[6]);

	        case 157:
	        case 106:
	        case 9:
	        case 156:
	            return Engine.allChildrenReady(node);

	        case 82:
	            return node.slots[1] != null && canEvaluate((Node)node.slots[1]);

	        case 104:
	            return node.slots[6] != null && canEvaluate((Node)node.slots[6]) &&
	                   canEvaluate((Node)node.slots[10]) && canEvaluate((Node)node.slots[8]) && canEvaluate((Node)node.slots[12]);

	        case 176:
	            return node.slots[3] != null && canEvaluate((Node)node.slots[3]);

	        case 178:
	            return node.slots[3] != null && canEvaluate((Node)node.slots[3]);

	        case 165:
	            // Only the low byte of mode is compared, so a mode of 262 also counts as 6.
	            byte currentMode = (byte) node.mode;
	            return currentMode == 6;

	        case 20:
	            return Engine.isReady(node);

	        case 28:
	            // Each of the three slots is optional: a null slot counts as ready, and a present
	            // one must pass the recursive check.
	            return (node.slots[0] == null || canEvaluate((Node)node.slots[0])) &&
	                   (node.slots[2] == null || canEvaluate((Node)node.slots[2])) &&
	                   (node.slots[1] == null || canEvaluate((Node)node.slots[1]));

	        case 150:
	            // Needs slot 18 ready and allSatisfied to hold, checked in that order.
	            return node.slots[18] != null && canEvaluate((Node)node.slots[18]) && allSatisfied(node);

	        case 24:
	            // Delegates to the child in slot 1
	            return canEvaluate((Node)node.slots[1]);

	        case 164:
	            Node rootParent = Engine.getRoot();
	            // Children are checked first. The status node comes from the root's slot 19, slot
	            // 1, and slot 11 must also have a linked neighbour.
	            if (Engine.allChildrenReady(node)) {
	                Node status = (Node)((Node)rootParent.slots[19]).slots[1];
	                return status.slots[0] != null && canEvaluate((Node)status.slots[0]) &&
	                       canEvaluate((Node)node.slots[13]) &&
	                       hasLinkedNeighbour((Node)node.slots[11]) && Engine.isReady2(getSlot16(rootParent));
	            }
	            return false;

	        default:
	            // Ready, and either unflagged or with active media
	            return Engine.isReady(node) && (node.flags == 0 || Engine.hasActiveMedia(Engine.getChild22(Engine.getRoot())));
	    }
	}

	/**
	 * Fills target from sender according to target's tag. Some tags delegate wholly to an engine
	 * helper (copyHeader, linkInput, copyState), and others read further values from sender in a
	 * fixed order after that helper runs. Tags without a case fall back to copyState.
	 */
	public static void readFields(Node sender, Node target) {
	    switch (target.tag) {
	        case 11:
	            linkChild(sender, target);
	            target.slots[3] = (short[]) Engine.readValue((byte) 17, false, false, sender);
	            return;
	        case 12:
	            short size = readValue(sender);
	            target.slots[0] = null;
	            target.slots[0] = Engine.readBytes(size, sender);
	            return;

	        case 15:
	            // Big-endian ints read from the stream
	            Engine.setIntAt(0, Engine.readInt(sender), target);
	            // The int just stored in slot 0 is the element count; the raw bytes are read from
	            // the stream in sender slot 2, four per int. A count of 0 gives an empty array,
	            // and a negative count makes the array allocation throw.
	            int limit = getIntAt0(0, target);
	            byte[] tempBuffer = new byte[limit * 4];
	            readStream(tempBuffer, 0, limit * 4, (Node) sender.slots[2]);
	            int[] values = new int[limit];
	            int intIndex = 0;
	            for (int i = 0; i < tempBuffer.length;) {
	                // The first byte is not masked because shifting it by 24 puts its sign bit in
	                // the top position. Bytes 00 00 01 02 give 258, and FF FF FF FF gives -1.
	                values[intIndex++] = ((tempBuffer[i++] << 24) | ((tempBuffer[i++] & 0xFF) << 16) | ((tempBuffer[i++] & 0xFF) << 8) | (tempBuffer[i++] & 0xFF));
	            }
	            target.slots[1] = values;
	            return;

	        case 34:
	            Engine.copyState(sender, target); // Copy base metadata
	            Node items = (Node) Engine.readValue((byte) -60, true, false, sender);
	            target.slots[5] = items;
	            Engine.setShortSlot(5, (short) (Engine.hasCount(sender) ? 1 : 0), target);
	            Engine.setShortSlot(7, (short) (Engine.hasCount(sender) ? 1 : 0), target);
	            Engine.setShortSlot(6, (short) (Engine.hasCount(sender) ? 1 : 0), target);
	            // The first byte read goes to short slot 9 and the second to short slot 8.
	            Engine.setShortSlot(9, (short) (readByte(sender)), target);
	            Engine.setShortSlot(8, (short) (readByte(sender)), target);
	            return;

	        case 45:
	        case 87:
	        case 116:
	        case 158:
	            Engine.copyHeader(sender, target);
	            return;

	        case 48:
	        case 85:
	        case 97:
	        case 155:
	        case 173:
	        case 177:
	            Engine.linkInput(sender, target);
	            return;

	        case 64:
	            linkChild(sender, target);
	            return;

	        case 86:
	            target.slots[3] = null;
	            Engine.linkInput(sender, target);
	            Handler handler = (Handler) Engine.readValue((byte) -59, true, false, sender);
	            target.slots[5] = handler;
	            int data = Engine.readInt(sender);
	            ((int[]) target.slots[4])[0] = data;
	            // The int just read is stored as element 0 of slot 4 and then passed on to
	            // sameBytes.
	            sameBytes(Engine.getIntAt4(0, target), target);
	            return;

	        case 110:
	            initStructure(sender, target);
	            int stateId = Engine.readInt(sender);
	            Engine.setShortSlot(8, (short) (Engine.hasCount(sender) ? 1 : 0), target);
	            Engine.setShortSlot(7, (short) (Engine.hasCount(sender) ? 1 : 0), target);
	            // A negative state id skips setFlagOff, so only non-negative ids turn a flag off.
	            if (stateId >= 0) {
	                Engine.setFlagOff(stateId, target);
	            }
	            return;

	        case 115:
	            Engine.copyHeader(sender, target);
	            Engine.setShortSlot(1, (short) (Engine.hasCount(sender) ? 1 : 0), target);
	            short encodedRgb = readValue(sender);
	            // The short is sign-extended when masked, but every mask lies within the low 16
	            // bits, so the extra bits are dropped. For 0xFFFF, red is 0xF8|7 = 255, green
	            // 0xFC|3 = 255 and blue 0xF8|7 = 255.
	            short[] rgb = ((short[]) target.slots[3]);
	            // Expand 16-bit RGB565 into 8-bit channels
	            copyShorts2(new short[]{
	                (short) (((encodedRgb & 63488) >> 8) | 7),
	                (short) (((encodedRgb & 2016) >> 3) | 3),
	                (short) (((encodedRgb & 31) << 3) | 7)
	            }, rgb);
	            return;

	        case 153:
	            byte[] rawData = null;
	            rawData = Engine.readBytes(Engine.readInt(sender), sender);
	            target.slots[0] = rawData;
	            return;

	        case 139:
	            Engine.copyHeader(sender, target);
	            target.slots[4] = null;
	            target.slots[4] = (Node) Engine.readValue((byte) 19, false, false, sender);
	            target.slots[3] = (TextBlock) Engine.readValue((byte) 13, false, false, sender);
	            Engine.setShortSlot(2, (short) (readByte(sender)), target);
	            // This value is read only to advance past it; the result is not kept.
	            readValue(sender);
	            Engine.setShortSlot(1, (short) (Engine.hasCount(sender) ? 1 : 0), target);
	            wrapText(target);
	            // A non-zero short slot 1, taken from hasCount above, skips initTable.
	            if (getShortAt(1, target) != 0) {
	                return;
	            } else {
	                Engine.initTable(true, target);
	            }
	            return;

	        case 140:
	            Engine.setIntAt(2, Engine.readInt(sender), target);
	            target.size = ((short) (Engine.hasCount(sender) ? 1 : 0));
	            Engine.setIntAt(1, Engine.readInt(sender), target);
	            Vector vec = (Vector) target.slots[1];
	            // The vector is emptied and refilled with exactly vectorSize nodes read from
	            // sender. A size of 0 leaves it empty.
	            int vectorSize = Engine.readInt(sender);
	            vec.removeAllElements();
	            vec.ensureCapacity(vectorSize);
	            for (int i = 0; i < vectorSize; i++) {
	                vec.addElement((Node) Engine.readValue((byte) -1, true, false, sender));
	            }
	            // mode is reset to 0 after each reload.
	            target.mode = (0);
	            return;

	        case 143:
	            initStructure(sender, target);
	            return;

	        default:
	            Engine.copyState(sender, target);
	            return;
	    }
	}

	/**
	 * Offers an input code to target and returns true when target consumes it, which stops
	 * container tags from passing it further. Some tags return true even when they do nothing, so
	 * the input goes no further. Others (148, 113 and the default) act or not and still return
	 * false.
	 */
	public static boolean tryApply(int data, Node target) {
        switch (target.tag) {
            case 13:
                // Offer the input to each child until one takes it
                for (int i = 0; i < getIntAt0(0, target); i++) {
                    // The loop stops at the first child that returns true, so later children never
                    // see the input. Children with tag 148 or 113 always return false and never
                    // stop it.
                    if (tryApply(data, ((Node[]) target.slots[1])[i])) {
                        return true;
                    }
                }
                return false;

            case 141:
                // Only code 6 acts, and only when the node is in three-state, has a linked
                // neighbour and its low flag byte is not 1. The method returns true in every case,
                // so the input is consumed.
                if (Engine.hasThreeState(target) && hasLinkedNeighbour(target) && 1 != (byte) target.flags) {
                    if (data == 6) {
                        resetTimer(target);
                        performStep((byte) 7, (Node) target.slots[1]);
                    }
                }
                return true;

            case 126:
                // Code 6 resets index 19 of slot 1; any other code is consumed without effect.
                if (Engine.hasThreeState(target) && hasLinkedNeighbour(target)) {
                    switch (data) {
                        case 6:
                            Engine.resetIndex(19, (Node) target.slots[1]);
                            break;
                    }
                }
                return true;

            case 164:
                // The input first goes to the node in slot 15, and the rest of this tag's handling
                // runs only if that node declines it.
                boolean processed = tryApply(data, (Node) target.slots[15]);

                if (!processed) {
                    Node head = (Node) target.slots[11];
                    // Codes 8, 9 and 10 are handled only while the head in slot 11 has mode 0.
                    if (head.mode == 0) {
                        switch (data) {
                            case 8:
                            case 9:
                            case 10: {
                                    // Codes map to indices 0 to 2, so code 9 gives index 1. A new
                                    // index deselects the head, moves to the index and stores it
                                    // in int slot 0 of root child 22; the current index toggles
                                    // the selection instead.
                                    int idx = data - 8;
                                    if (idx != Engine.getIntAt6(0, (Node) head.slots[1])) {
                                        Engine.setSelected(false, head);
                                        moveTo(idx, (Node) head.slots[1]);
                                        Engine.setIntAt(0, idx, Engine.getChild22(Engine.getRoot()));
                                    } else {
                                        Engine.setSelected(!Engine.isActive(head), head);
                                    }
                                    processed = true;
                                }
                                break;
                        }
                    }
                }

                // These lookups run even when the input was already processed, so the stateData
                // chain must exist before any input reaches this tag.
                Node stateData = (Node) target.slots[14];
                Node activeInterface = Engine.getNext(stateData);
                Node interactive = getSlot2(stateData);
                Node skeleton = Engine.getParent(interactive);
                Node layout = getSlot0(skeleton);
                Node boundaries = getNext(Engine.getNext(stateData));

                // Input already taken, or an empty target as reported by isEmpty, skips the switch
                // below and returns that result.
                boolean handled = processed || isEmpty(target);
                if (!handled) {
                    // The loop body always ends in break, so it runs exactly once.
                    while (true) {
                        int handledFlag = 0;

                        switch (data) {
                            case 4:
                            case 3:
                            case 2:
                            case 1:
                                ((Node) ((Node) target.slots[13]).slots[7]).size = (0);
                                handledFlag = 1;
                                // Codes 1 to 4 map to scroll modes 0, 2, 3 and 1; for example,
                                // code 4 becomes 1. The default of 5 is never used, because only
                                // codes 1 to 4 reach this point.
                                int scrollMode = 5;
                                switch (data) {
                                    case 1: scrollMode = 0;
                                        break;
                                    case 2: scrollMode = 2;
                                        break;
                                    case 3: scrollMode = 3;
                                        break;
                                    case 4: scrollMode = 1;
                                        break;
                                }
                                setMode2((byte) scrollMode, boundaries);
                                Engine.refreshScreen(false, target);
                                Engine.chooseFrameIndices(target);
                                handledFlag = 1;
                                break;
                            case 5:
                                // When toggled, the move is applied only if canFitArea allows it,
                                // and notifyState reports 2 on success or 3 on failure. Otherwise
                                // the size is cleared and step 1 runs.
                                if (isToggled(activeInterface)) {
                                    if (canFitArea(boundaries)) {
                                        addCapped(-Engine.computeSize(Engine.getParent(interactive)), interactive);
                                        centerOn(Engine.getShort0b(layout), getX(boundaries), getY(boundaries), skeleton);
                                        resetChild(activeInterface);
                                        Engine.chooseFrameIndices(target);
                                        notifyState((byte) 2);
                                    } else {
                                        notifyState((byte) 3);
                                    }
                                } else {
                                    ((Node) ((Node) target.slots[13]).slots[7]).size = (0);
                                    performStep((byte) 1, target);
                                }
                                setFlag6(true, Engine.getRoot());
                                resetSlot1(Engine.getRoot());
                                handledFlag = 1;
                                break;
                            case 6:
                                handledFlag = 1;
                                if (isToggled(activeInterface)) {
                                    resetChild(activeInterface);
                                    setFlag6(true, Engine.getRoot());
                                } else {
                                    // When not toggled, code 6 counts as handled only if
                                    // isNotEmpty reports true; chooseFrameIndices still runs
                                    // either way.
                                    handledFlag = isNotEmpty(target) ? 1 : 0;
                                }
                                Engine.chooseFrameIndices(target);
                                if (handledFlag != 0) {
                                    resetSlot1(Engine.getRoot());
                                }
                                break;
                            default:
                                // Other codes are left for the caller.
                                handledFlag = 0;
                                break;
                        }
                        handled = (handledFlag != 0);
                        break;
                    }
                }
                return handled;

            case 75:
                // The key handling needs three-state, a linked neighbour and a low byte of 0 in
                // short slot 3. If any of these fails, the input is still consumed.
                if (Engine.hasThreeState(target) && hasLinkedNeighbour(target) && ((byte) ((short[]) target.slots[3])[0] == 0)) {
                    boolean processedFlag = true;
                    // Flags byte 1 maps codes 1, 3 and 4 to keys 0, 1 and 2. Other codes fall
                    // through to the shared switch below.
                    if ((byte) target.flags == 1) {
                        int modeAction = 8;
                        switch (data) {
                            case 1:
                                modeAction = 0;
                                break;
                            case 3:
                                modeAction = 1;
                                break;
                            case 4:
                                modeAction = 2;
                                break;
                            default:
                                processedFlag = false;
                                break;
                        }
                        if (modeAction != 8) {
                            Engine.setEnabled(false, target);
                            Engine.handleKey(modeAction, target);
                        }
                        if (processedFlag) {
                            return true;
                        }
                    } else {
                        int modeAction = 8;
                        switch (data) {
                            case 1:
                                modeAction = 5;
                                break;
                            case 3:
                                modeAction = 4;
                                break;
                            // Code 4 sends key 6 only when shift is non-zero. It is still marked
                            // processed, so with a shift of 0 it is consumed without any key being
                            // sent.
                            case 4:
                                if (0 != target.shift) {
                                    modeAction = 6;
                                }
                                break;
                            default:
                                processedFlag = false;
                                break;
                        }
                        if (modeAction != 8) {
                            Engine.setEnabled(false, target);
                            Engine.handleKey(modeAction, target);
                        }
                        if (processedFlag) {
                            return true;
                        }
                    }

                    // Only codes not handled above reach this switch. Code 2 always sends key 3;
                    // code 6 disables the node, runs step 0 on slot 1 and resets root slot 1.
                    switch (data) {
                        case 2:
                            int subAction = 8;
                            subAction = 3;
                            if (subAction != 8) {
                                Engine.setEnabled(false, target);
                                Engine.handleKey(subAction, target);
                            }
                            break;
                        case 6:
                            Engine.setEnabled(false, target);
                            performStep((byte) 0, (Node) target.slots[1]);
                            resetSlot1(Engine.getRoot());
                            return true;
                    }
                    return true;
                } else {
                    return true;
                }

            case 162:
            case 42:
                // These tags return the readiness test itself, so they consume input only when
                // ready and linked.
                return Engine.hasThreeState(target) && hasLinkedNeighbour(target);

            case 148:
            case 113:
                // Code 6 activates slot 3 and code 5 activates slot 4. The false result lets a
                // parent container keep offering the code to later children.
                if (6 == data) {
                    Engine.setActive((true), (Node) target.slots[3]);
                } else {
                    if (5 == data) {
                        Engine.setActive((true), (Node) target.slots[4]);
                    }
                }
                return false;

            default:
                return false;
        }
    }

}
