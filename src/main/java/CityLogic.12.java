/**
 * Static helpers that read and write PlaybackTask nodes, whose slots array and index, count, state
 * and level fields carry the data these methods exchange. showBuildingInfo, createScreen and
 * handleCommand reach shared nodes through getSlot16(getRootNode()), so they act on one common
 * node tree. readState decodes a node from a byte stream whose read order defines the layout.
 * demolishAt clears an object's tiles and reverses its totals, and drawTiled repeats an image
 * piece over a clipped rectangle. createScreen and handleCommand pass every request to fallback
 * handlers when lc.identityMode is 151.
 */
public final class CityLogic {

    /**
     * Moves values between the int array in lc.slots[2] and node lc1: with flag set they are
     * pushed into lc1, and without it lc1's values are pulled back into lc. i selects the
     * operation (1 setPosition, 2 setSize, 3 centred setBounds, 4 setBounds from buildColors, 5
     * setFlag), and any other i does nothing.
     */
    private static void syncBounds ( int i, boolean flag, PlaybackTask lc, PlaybackTask lc1 )
    {
        if ( flag )
        {
            int j = 0, k = 0;
            // Entries 4 and 5 are added to entries 0 and 1 only when lc.index's low byte is
            // nonzero; entries 10 and 3 give j = 13 with index 1 and j = 10 with index 0. The
            // short casts wrap sums beyond 16 bits.
            if ( i == 1 || i == 2 || i == 3 )
            {
                j = (short) ( ( (int[]) lc.slots [ 2 ] )[ 0 ] + ( ( (byte) lc.index != 0 ) ? ( (int[]) lc.slots [ 2 ] )[ 4 ] : 0 ) );
                k =  (short) ( ( (int[]) lc.slots [ 2 ] )[ 1 ] + ( ( (byte) lc.index != 0 ) ? ( (int[]) lc.slots [ 2 ] )[ 5 ] : 0 ) );
            }
            switch ( i )
            {
                case 1:
                    CityLogic.setPosition( (short) j, (short) k, lc1 );
                    return;

                case 2:
                    CityUtil.setSize( (short) j, (short) k, lc1 );
                    return;

                case 3:
                    // Keeps lc1's centre fixed while resizing it to j by k: left 100, getShortZero
                    // 40 and j 20 give a new left of 100 + 20 - 10 = 110, and the top is handled
                    // the same way with getShortF and k.
                    CityUtil.setBounds( (short) ( CityUtil.getLeft( lc1 ) + ( CityLogic.getShortZero( lc1 ) >> 1 ) - ( j >> 1 ) ), (short) ( CityUtil.getTop( lc1 ) + ( CityLogic.getShortF( lc1 ) >> 1 ) - ( k >> 1 ) ), (short) j, (short) k, lc1 );
                    return;

                case 4:
                    // Case 4 ignores j and k; buildColors supplies all four setBounds arguments in
                    // order.
                    short[] ai = buildColors( lc );
                    CityUtil.setBounds( ai[ 0 ], ai[ 1 ], ai[ 2 ], ai[ 3 ], lc1 );
                    return;

                case 5:
                    // Addition binds tighter than &, so the flag is the low bit of the same offset
                    // sum used for j: 10 + 3 = 13 gives true.
                    CityLogic.setFlag( ( ( ( (int[]) lc.slots [ 2 ] )[ 0 ] + ( ( (byte) lc.index != 0 ) ? ( (int[]) lc.slots [ 2 ] )[ 4 ] : 0 ) & 1 ) != 0 ), lc1 );
                    return;
            }
        }
        else
        {
            // In this direction lc1's fields are written back into lc, and cases 2 and 3 store the
            // same values. Case 5 records isMarked as 1 or 0 in entry 4, the entry that the flag
            // branch adds as an offset.
            switch ( i )
            {
                case 1:
                    CityLogic.scaleValue( lc1.state, lc1.level, lc );
                    return;

                case 2:
                case 3:
                    CityLogic.scaleValue( CityLogic.getShortAtZero( 0, lc1 ), lc1.count, lc );
                    return;

                case 4:
                    CityUtil.storeBounds( lc1.state, lc1.level, CityLogic.getShortAtZero( 0, lc1 ), lc1.count, lc );
                    return;

                case 5:
                    ( (int[]) lc.slots [ 2 ] )[ 4 ] = ( ( CityLogic.isMarked( lc1 ) ) ? 1 : 0 );
                    return;
            }
        }
    }


    // Reads the state of lc1 from the byte source lc.
    private static void readState ( PlaybackTask lc, PlaybackTask lc1 )
    {
        // Each case consumes a fixed sequence of bytes from lc, and that read order is the stream
        // layout, so reordering or skipping a read shifts every later value.
        PlaybackTask od;
        switch ( lc1.identityMode )
        {
            case 108:
                // An empty count leaves both nodes untouched and consumes nothing from the stream.
                if ( lc.count == 0 )
                {
                    return;
                }
                boolean flag1 = CityLogic.readNextByte( lc ) == 1;
                boolean flag2 = CityLogic.readNextByte( lc ) == 1;
                // The value comes from readInt, but only its low byte is kept for setStatus.
                byte byte2 = (byte) CityUtil.readInt( lc );
                int l = CityLogic.readNextByte( lc ) == 1 ? 1 : 0;
                // The two flags go to the options node under the root node, not to lc1; lc1 only
                // receives the status, the index and a cleared count.
                PlaybackTask lc4 = CityUtil.getOptions( CityLogic.getRootNode() );
                CityUtil.setEnabled( flag1, lc4 );
                CityLogic.setVisible( flag2, lc4 );
                CityLogic.setStatus( byte2, lc1 );
                lc1.index = (short) l;
                lc1.count = 0;
                return;

            case 120:
                // Field 1 of lc1 is reset before initBuffer(0, lc1) runs, and the copy length j is
                // read only after that call.
                if ( CityUtil.getInt( 1, lc1 ) != 0 )
                {
                    CityUtil.setInt( 1, 0, lc1 );
                }
                CityUtil.initBuffer( 0, lc1 );
                boolean flag = CityLogic.readNextByte( lc ) == 1;
                CityLogic.setHighlight( flag, lc1 );
                byte abyte0[] = (byte[]) lc1.slots [ 1 ];
                int j = CityUtil.getInt( 0, lc1 );
                // getInt(1, lc) is the read offset into lc's byte array: j bytes are copied from
                // there into lc1's buffer and the offset is advanced by j, so a 20-byte block at
                // offset 40 leaves it at 60. lc1.slots[1] must hold at least j bytes.
                System.arraycopy ( (byte[]) lc.slots [ 1 ], CityUtil.getInt( 1, lc ), abyte0, 0, j );
                CityUtil.setInt( 1, j + CityUtil.getInt( 1, lc ), lc );
                lc1.index = 0;
                return;

            case 198:
                if ( CityLogic.readNextByte( lc ) == 1 )
                {
                    // The next byte becomes the constructor argument of a new node, which replaces
                    // whatever was in lc1.slots[1].
                    od = new PlaybackTask( lc1, (int) CityLogic.readNextByte( lc ), 123 );
                    lc1.slots [ 1 ] = od;
                }
                else
                {
                    // When the flag byte is not 1, the following byte is still present in the
                    // stream, so it is read and discarded to keep later reads aligned.
                    for ( int i = 0; i < 1; i++ )
                    {
                        CityLogic.readNextByte( lc );
                    }
                }
                lc1.index = (short) ( CityLogic.readNextByte( lc ) != 1 ? 0 : 1 );
                // Eight one-byte booleans follow, so lc1.slots[0] must be a boolean array with at
                // least eight entries.
                for ( int j1 = 0; j1 < 8; j1++ )
                {
                    ( (boolean[]) lc1.slots [ 0 ] )[ j1 ] = CityLogic.readNextByte( lc ) == 1;
                }

                return;

            default:
                // Any other mode reads just two bytes, index first and then count.
                lc1.index = (short) CityLogic.readNextByte( lc );
                lc1.count = (short) CityLogic.readNextByte( lc );
                return;
        }
    }


    /**
     * Fills the panel that follows lc, its next sibling, for the entry word; it then records word
     * and runs step 7 on lc.slots[1].
     */
    public static void showBuildingInfo ( short word, PlaybackTask lc )
    {
        CityUtil.setSlotB( word, (PlaybackTask) lc.slots [ 6 ] );
        PlaybackTask lc1 = CityUtil.getNextSibling( lc );
        PlaybackTask lc2 = CityLogic.getSlot16( CityLogic.getRootNode() );
        PlaybackTask lc3 = CityUtil.getChildThree( lc2 );
        PlaybackTask lc4 = CityLogic.getSlot1( lc2 );
        CityLogic.refreshChain( (PlaybackTask) lc1.slots [ 20 ] );
        CityUtil.updateLayout( word, lc1 );
        // The value from computeRevenue is formatted into the first text node of the panel's
        // slots[28] array.
        int l = CityUtil.computeRevenue( CityUtil.getSecondChild( lc3 ) );
        PlaybackTask lc5 = ( (PlaybackTask[]) lc1.slots [ 28 ] )[ 0 ];
        CityUtil.setText( CityUtil.formatNumber( l ), lc5 );
        CityLogic.setFlag( true, (PlaybackTask) lc1.slots [ 32 ] );
        // Label choice: when lc3 is not blocking, attribute 4 of word picks slot 24 if positive
        // and slot 25 otherwise. When it is blocking and not unlocked, slot 23 is used; otherwise
        // the text comes from getLabelId.
        if ( !CityLogic.isBlocking( lc3 ) )
        {
            if ( (byte) CityUtil.getAttribute( word, 4, lc4 ) > 0 )
            {
                CityLogic.showLabel( new PlaybackTask( (PlaybackTask) lc1.slots [ 24 ], 0 ), lc1 );
            }
            else
            {
                CityLogic.showLabel( new PlaybackTask( (PlaybackTask) lc1.slots [ 25 ], 0 ), lc1 );
            }
        }
        else
        if ( !CityUtil.isUnlocked( lc3 ) )
        {
            CityLogic.showLabel( new PlaybackTask( (PlaybackTask) lc1.slots [ 23 ], 0 ), lc1 );
        }
        else
        {
            CityUtil.showLabelText( new PlaybackTask( getLabelId( word, lc4 ), 0 ), lc1 );
        }
        // Only the byte value of attribute 0 is used: 0, 1 and 2 map to frames 9, 12 and 11, and
        // any other value leaves the frame in slots[14] as it was.
        byte byte0 = (byte) CityUtil.getAttribute( word, 0, lc4 );
        int k = getDisplayValue( word, lc4 );
        PlaybackTask ai1 [] = (PlaybackTask[]) lc1.slots [ 28 ];

        CityUtil.setText( new PlaybackTask( k, 0 ), ai1[ 3 ] );

        // Of entries 2 to 4 in slots[28], only entry 3, which holds the display value, stays
        // shown; slot 21 is hidden as well.
        CityLogic.setFlag( true, ai1 [ 3 ] );
        CityLogic.setFlag( false, ai1 [ 2 ] );
        CityLogic.setFlag( false, ai1 [ 4 ] );
        CityLogic.setFlag( false, (PlaybackTask) lc1.slots [ 21 ] );
        switch ( byte0 )
        {
            case 0:
                CityLogic.updateFrame( 9, (PlaybackTask) lc1.slots [ 14 ] );
                break;

            case 2:
                CityLogic.updateFrame( 11, (PlaybackTask) lc1.slots [ 14 ] );
                break;

            case 1:
                CityLogic.updateFrame( 12, (PlaybackTask) lc1.slots [ 14 ] );
                break;
        }
        ( (short[]) lc.slots [ 3 ] )[ 0 ] = word;
        CityLogic.runStep( (byte) 7, (PlaybackTask) lc.slots [ 1 ] );
    }


    /**
     * Builds the node for screen id i. Any id without a case here, and any case that leaves obj
     * null, is passed to createFallbackScreen, as is every id when lc.identityMode is 151.
     */
    public static PlaybackTask createScreen ( int i, PlaybackTask lc )
    {
        if ( lc.identityMode == 151 )
        {
            return CityLogic.createFallbackScreen( i, lc );
        }
        PlaybackTask obj = null;
        switch ( i )
        {
            case -102:
            case -18:
            case 12:
            case 13:
                // These four ids are built by createSubScreen from lc.slots[3], and a null result
                // from it also falls through to createFallbackScreen.
                obj = createSubScreen( i, (PlaybackTask) lc.slots [ 3 ] );
                break;

            case 5:
                // Cases 5 and 6 differ in node type, int field 1 (51 or 52) and count (20 or 23).
                // Case 6 also passes the data extracted from slot 1 of getSlot5 of the root's slot
                // 16 to the constructor.
                PlaybackTask lc1 = ( obj = new PlaybackTask( 171 ) );
                CityUtil.setInt( 1, 51, lc1 );
                lc1.count = 20;
                break;

            case 6:
                PlaybackTask lc2 = getSlot5( getSlot16( getRootNode() ) );
                PlaybackTask lc42 = ( obj = new PlaybackTask(  CityUtil.extractData( ((PlaybackTask)lc2.slots [ 1 ] ) ), 175 ) );
                CityUtil.setInt( 1, 52, lc42 );
                lc42.count = 23;
                break;

            case 10:
                PlaybackTask lc13 = (PlaybackTask) lc.slots [ 1 ];
                // The do-while removes from lc.slots[1] at least once and repeats until
                // getNextNodeOf returns null; the recursive call then builds screen 6 and adds it
                // to lc. Case 11 does the same with screen 5. obj stays null in both cases, so the
                // method still returns createFallbackScreen(i, lc).
                do
                    removeChild2( lc13 );
                while ( getNextNodeOf( lc13 ) != null );
                CityUtil.addChild( createScreen( 6, lc ), lc );
                break;

            case 11:
                PlaybackTask lc14 = (PlaybackTask) lc.slots [ 1 ];
                do
                    removeChild2( lc14 );
                while ( getNextNodeOf( lc14 ) != null );
                CityUtil.addChild( createScreen( 5, lc ), lc );
                break;

            case 9:
                PlaybackTask lc24 = ( obj = new PlaybackTask( 193 ) );
                // Dialog ids share initDialog with per-id arguments; ids 9, -15, -16, -17 and -20
                // use node type 193.
                CityUtil.initDialog( (byte) 25, 35, -98, -96, 10, 11, lc24 );
                break;

            case 8:
                PlaybackTask lc25 = ( obj = new PlaybackTask( 119 ) );
                CityUtil.initDialog( (byte) 22, 35, -98, -96, 16, 9, lc25 );
                break;
            case -5:
                PlaybackTask lc26 = ( obj = new PlaybackTask( 104 ) );
                CityUtil.initDialog( (byte) 4, 35, -83, -84, 18, 19, lc26 );
                break;

            case -9:
                PlaybackTask lc27 = ( obj = new PlaybackTask( 17 ) );
                CityUtil.setInt( 1, 29, lc27 );
                lc27.count = 6;
                break;

            case -15:
                PlaybackTask lc28 = ( obj = new PlaybackTask( 193 ) );
                CityUtil.initDialog( (byte) 13, 35, -95, -96, 12, 7, lc28 );
                break;
            case -16:
                PlaybackTask lc29 = ( obj = new PlaybackTask( 193 ) );
                CityUtil.initDialog( (byte) 14, 35, -99, -96, 13, 9, lc29 );
                break;

            case -17:
                PlaybackTask lc210 = ( obj = new PlaybackTask( 193 ) );
                CityUtil.initDialog( (byte) 15, 35, -100, -98, 14, 8, lc210 );
                break;

            case -20:
                PlaybackTask lc211 = ( obj = new PlaybackTask( 193 ) );
                CityUtil.initDialog( (byte) 26, 35, -114, -96, 15, 9, lc211 );
                break;

            case -21:
                PlaybackTask lc212 = ( obj = new PlaybackTask( true, 150 ) );
                CityUtil.setInt( 1, 32, lc212 );
                lc212.count = 9;
                break;
        }
        return obj != null ? obj : CityLogic.createFallbackScreen( i, lc );
    }


    /**
     * Removes the object at tile (i, j) of the map in lc.slots[2]. It returns 2 when there is no
     * object, its status code is nonzero or it isReserved; otherwise it returns 1 if the object's
     * size was at least 4 and 0 if smaller.
     */
    private static int demolishAt ( int i, int j, PlaybackTask lc )
    {
        PlaybackTask lc1 = CityUtil.getObjectAt( i, j, CityUtil.getMap( (PlaybackTask) lc.slots [ 2 ] ) );
        if ( ( lc1 != null ) && ( CityUtil.getStatusCode( lc1 ) == 0 ) && !isReserved( lc1 ) )
        {
            // Objects of kind 1 skip unregistering from lc.slots[1].
            if ( CityUtil.getKind( lc1 ) != 1 )
            {
                PlaybackTask lc2 = (PlaybackTask) lc.slots [ 1 ];
                CityUtil.unregister( lc1, getSpanA( lc1 ), lc2 );
            }
            // Each of the five counters 0 to 4 in the stats node is reduced by the object's
            // matching field value.
            for ( int k = 0; k < 5; k++ )
            {
                PlaybackTask lc3 = CityUtil.getStats( lc );
                CityLogic.shiftCounter( (byte) k, -getFieldAt( (byte) k, lc1 ), lc3 );
            }

            // The size test is taken before setSlotFour(2, lc1) runs.
            boolean flag = CityUtil.getSize( lc1 ) >= 4;
            PlaybackTask lc4 = CityUtil.getMap( (PlaybackTask) lc.slots [ 2 ] );
            CityLogic.setSlotFour( (byte) 2, lc1 );
            int l = 0;
            // Frees a size-by-size square whose corner is the object's tile and which extends
            // toward lower x and y: size 2 at (10, 5) frees (10,5), (9,5), (10,4) and (9,4). The
            // break at l == size ends the otherwise endless do-while.
            do
            {
                if ( l >= CityUtil.getSize( lc1 ) )
                {
                    break;
                }
                for ( int i1 = 0; i1 < CityUtil.getSize( lc1 ); i1++ )
                {
                    CityUtil.setTileFree( CityUtil.getTileX( lc1 ) - i1, CityUtil.getTileY( lc1 ) - l, true, lc4 );
                }

                l++;
            }
            while ( true );
            PlaybackTask lc5 = (PlaybackTask) lc4.slots [ 5 ];
            // If the map's selection holder points at this object, its fields 0 and 1 are reset to
            // getRowCount and getColumnCount, and its selection and count are cleared.
            if ( ( (PlaybackTask) lc5.slots [ 2 ] != null ) && ( lc1 == CityUtil.getSelected( lc5 ) ) )
            {
                CityUtil.setInt( 0, CityLogic.getRowCount( lc5 ), lc5 );
                CityUtil.setInt( 1, CityLogic.getColumnCount( lc5 ), lc5 );
                lc5.slots [ 2 ] = null;
                lc5.count = 0;
            }
            CityUtil.clearArea( CityUtil.getTileX( lc1 ), CityUtil.getTileY( lc1 ), CityUtil.getSize( lc1 ), lc4 );
            PlaybackTask lc6 = CityLogic.resolveTarget( lc );
            // The object's cost is subtracted from int field 1 of resolveTarget(lc): a cost of 30
            // lowers it by 30, and a negative cost raises it.
            int i2 = -CityUtil.getCostValue( lc1 );
            CityUtil.setInt( 1, i2 + CityUtil.getInt( 1, lc6 ), lc6 );

            return ( flag ) ? 1 : 0;
        }
        else
        {
            return 2;
        }
    }



    // Repeats a source tile over the clipped target area, drawing one piece per tile cell.
    public static void drawTiled ( Bounds bounds, short word0, short word1, short word2, short word3, short word4, short word5, short word6, short word7, short word8, short word9, short word10, short word11, PlaybackTask lc )
    {
        // Offsets 1 and 2 of lc shift the tiling origin (word8, word9) into the space of the clip
        // box. The box's left and top are lc.state and lc.level, and its right and bottom add
        // getShortAtZero(0, lc) and lc.count.
        short word12 = CityLogic.getShortAtZero( 1, lc );
        short word13 = CityLogic.getShortAtZero( 2, lc );
        short word14 = (short) ( word8 + word12 );
        short word15 = (short) ( word9 + word13 );
        int i = lc.state + CityLogic.getShortAtZero( 0, lc );
        int k = word14 + word10;
        int l = lc.level + lc.count;
        int i1 = word15 + word11;
        // Intersects the tiled area, word10 by word11 from the shifted origin, with the clip box.
        // When the overlap is empty nothing is drawn and lc.index is left unchanged.
        if ( lc.state > word14 )
        {
            word14 = lc.state;
        }
        if ( lc.level > word15 )
        {
            word15 = lc.level;
        }
        if ( i < k )
        {
            k = i;
        }
        if ( l < i1 )
        {
            i1 = l;
        }
        short word16 = (short) ( k - word14 );
        short word17 = (short) ( i1 - word15 );
        if ( word16 <= 0 || word17 <= 0 )
        {
            return;
        }
        // j1 to k1 and l1 to i2 are the overlap converted back to unshifted coordinates. Because
        // the overlap starts at or after the origin, j2 - word9 and i4 - word8 are never negative;
        // word0 and word1 must be nonzero, or % throws ArithmeticException.
        int j1 = word14 - word12;
        int k1 = j1 + word16;
        int l1 = word15 - word13;
        int i2 = l1 + word17;
        int i3;
        for ( int j2 = l1; j2 < i2; j2 += i3 )
        {
            // Each row pass covers the rest of one word1-high tile period: k2 is the start offset
            // inside the period, l2 its end (capped by the overlap's bottom) and i3 the rows
            // advanced. The piece occupies offsets word3 to word3 + word7 of each period; j3 is
            // the gap before it, k3 the rows of it already passed and l3 the rows left to draw.
            int k2 = ( j2 - word9 ) % word1;
            int l2 = i2 - j2 + k2;
            if ( word1 < l2 )
            {
                l2 = word1;
            }
            i3 = l2 - k2;
            // With word1 16, word3 4, word7 8 and a pass starting at offset 2: l2 = 16, i3 = 14,
            // j3 = 2, k3 = 0 and l3 = min(12, 8) = 8, so eight piece rows are drawn 2 rows down.
            // The next pass starts at offset 0 with j3 = 4.
            int j3 = word3 - k2;
            if ( j3 < 0 )
            {
                j3 = 0;
            }
            int k3 = k2 - word3;
            if ( k3 < 0 )
            {
                k3 = 0;
            }
            int l3 = l2 - word3;
            if ( word7 < l3 )
            {
                l3 = word7;
            }
            l3 -= k3;
            if ( l3 < 0 )
            {
                l3 = 0;
            }
            int l4;
            for ( int i4 = j1; i4 < k1; i4 += l4 )
            {
                // Columns repeat the same arithmetic, with word0, word2 and word6 in place of
                // word1, word3 and word7.
                int j4 = ( i4 - word8 ) % word0;
                int k4 = k1 - i4 + j4;
                if ( word0 < k4 )
                {
                    k4 = word0;
                }
                l4 = k4 - j4;
                int i5 = word2 - j4;
                if ( i5 < 0 )
                {
                    i5 = 0;
                }
                int j5 = j4 - word2;
                if ( j5 < 0 )
                {
                    j5 = 0;
                }
                int k5 = k4 - word2;
                if ( word6 < k5 )
                {
                    k5 = word6;
                }
                k5 -= j5;
                if ( k5 < 0 )
                {
                    k5 = 0;
                }
                // index is 1 during each drawRegion call and is reset to 0 once all cells are
                // drawn. A zero k5 or l3 still produces a call with zero size.
                lc.index = 1;
                CityUtil.drawRegion( bounds, (short) ( i4 + i5 ), (short) ( j2 + j3 ), (short) ( word4 + j5 ), (short) ( word5 + k3 ), (short) k5, (short) l3, lc );
            }
        }
        lc.index = 0;
    }

    /**
     * Builds a text from items 4 and 5 of lc.slots[4], a version value checked against the
     * MIDlet-Version application property, two fromChar(13) entries and items 6 and 7, then passes
     * it to showText with slots 7 and 8.
     */
    public static void showVersionInfo ( PlaybackTask lc )
    {
        PlaybackTask lc5 = new PlaybackTask( 0 );

        CityUtil.append ( ( PlaybackTask ) CityUtil.getItem ( 4, ( PlaybackTask ) lc.slots[ 4 ] ), lc5 );
        CityUtil.append ( ( PlaybackTask ) CityUtil.getItem ( 5, ( PlaybackTask ) lc.slots[ 4 ] ), lc5 );
        CityUtil.append ( CityUtil.toText ( " " ), lc5 );

        // The expected value is assembled from numeric parts joined by the same "." node lc3,
        // which is appended twice.
        PlaybackTask lc3 = new PlaybackTask( CityUtil.toText ( "." ), 0 );
        PlaybackTask lc4 = new PlaybackTask( (byte) 1, 0 );

        CityUtil.append ( lc3, lc4 );
        CityUtil.append ( new PlaybackTask( (byte) 14, 0 ), lc4 );
        CityUtil.append ( lc3, lc4 );
        CityUtil.append ( new PlaybackTask( (short) 31 ), lc4 );
        PlaybackTask lc6 = new PlaybackTask( lc4, 0 );
        PlaybackTask lc7 = CityUtil.toText ( "MIDlet-Version" );
        String s;
        // A NullPointerException while reaching the application object, or a null property (MIDP's
        // result for an absent key), becomes "NULL", which then fails the comparison.
        try
        {
            s = ( (simcitysocieties) CityUtil.root.slots[ 5 ] ).getAppProperty( CityUtil.toJavaString( lc7 ) );
        }
        catch ( NullPointerException nullpointerexception )
        {
            s = "NULL";
        }
        if ( s == null )
        {
            s = "NULL";
        }
        // When the property differs from the assembled value, "-Error" is appended. The text shown
        // is always the assembled value, never the property itself.
        if ( !CityLogic.textEquals( lc6, new PlaybackTask( CityUtil.toText ( s ), 0 ) ) )
        {
            CityUtil.append ( CityUtil.toText ( "-Error" ), lc6 );
        }
        CityUtil.append ( lc6, lc5 );
        CityUtil.append ( CityLogic.fromChar ( (byte) 13 ), lc5 );
        CityUtil.append ( CityLogic.fromChar ( (byte) 13 ), lc5 );
        CityUtil.append ( (PlaybackTask) CityUtil.getItem ( 6, (PlaybackTask) lc.slots[ 4 ] ), lc5 );
        CityUtil.append ( (PlaybackTask) CityUtil.getItem ( 7, (PlaybackTask) lc.slots[ 4 ] ), lc5 );
        CityUtil.showText ( (PlaybackTask) lc.slots[ 7 ], lc5, true, (PlaybackTask) lc.slots[ 8 ] );
    }


    /**
     * Handles -114, -100 and -98 itself and returns true for them. Any other id returns the result
     * of CityUtil.handleDefaultCommand, as does every id when lc.identityMode is 151.
     */
    public static boolean handleCommand ( int i, PlaybackTask lc )
    {
        if ( lc.identityMode == 151 )
        {
            return CityUtil.handleDefaultCommand( i, lc );
        }
        boolean flag = true;
        PlaybackTask lc2 = getRootNode();
        PlaybackTask lc1 = getSlot16( lc2 );
        switch ( i )
        {
            case -114:
                CityLogic.clearState();
                CityLogic.refreshView( lc1 );
                if ( (PlaybackTask) lc1.slots [ 5 ] != null )
                {
                    CityUtil.release( CityLogic.getSlot5( lc1 ) );
                }
                // -96 has no case here, so this recursive call reaches handleDefaultCommand, and
                // its result is ignored.
                handleCommand( -96, lc );
                break;

            case -100:
            case -98:
                // -100 sets index to 1. -98 sets it to 0 and rebuilds the child in slot 1 of
                // lc1.slots[5]: the old one is disposed, and a new one is made from int field 0 of
                // lc1 unless that value is 8, which leaves slot 1 null.
                int j = ( -100 == i ) ? 1 : 0;
                lc1.index = (short) j;
                if ( j == 0 )
                {
                    PlaybackTask lc3 = (PlaybackTask) lc1.slots [ 5 ];
                    int k = CityUtil.getInt( 0, lc1 );
                    if ( (PlaybackTask) lc3.slots [ 1 ] != null )
                    {
                        CityLogic.disposeNode( (PlaybackTask) lc3.slots [ 1 ] );
                        lc3.slots [ 1 ] = null;
                    }
                    if ( k != 8 )
                    {
                        PlaybackTask lc4 = new PlaybackTask( lc3, k, 123 );
                        lc3.slots [ 1 ] = lc4;
                    }
                }
                CityLogic.refreshView( lc1 );
                lc1.count = 0;
                PlaybackTask lc5 = CityUtil.getInputState( lc2 );
                CityUtil.setInt( 0, 0, lc5 );
                // Only -98 resets input fields 2 and 3 to -1; both ids clear field 0 and every
                // entry of the input state's slots[9] array.
                if ( j == 0 )
                {
                    CityUtil.setInt( 2, -1, lc5 );
                    CityUtil.setInt( 3, -1, lc5 );
                }
                for ( int l = 0; l < ( (int[]) lc5.slots [ 9 ] ).length; l++ )
                {
                    ( (int[]) lc5.slots [ 9 ] )[ l ] = 0;
                }
                // -104 is likewise passed on to handleDefaultCommand.
                handleCommand( -104, lc );
                break;

            default:
                flag = false;
                break;
        }
        if ( flag || CityUtil.handleDefaultCommand( i, lc ) )
        {
            return true;
        }
        return false;
    }

    /**
     * Returns true only when each of the first getInt(7, lc) tasks in lc.slots[1] ends with a
     * target or needs none, so zero tasks gives true. A task with no target that has an owner or
     * flag 25 set is given one, and is cancelled if none is found.
     */
    private static boolean assignTasks( PlaybackTask lc )
    {
        boolean flag = true;
        for ( int i = 0; i < CityUtil.getInt( 7, lc ); i++ )
        {
            Task job = ( (Task[]) lc.slots [ 1 ] )[ i ];
            boolean flag1 = job.slots != null;
            if ( !flag1 )
            {
                if ( ( job.owner == null ) && !CityLogic.isFlagSet( 25, job.flags ) )
                {
                    flag1 = true;
                }
                else
                {
                    PlaybackTask lc3 = null;
                    PlaybackTask lc2 = CityLogic.getZoneData( CityLogic.getCurrentNode() );
                    boolean flag2 = false;
                    short word0 = 0;
                    // The scan over the n nodes in slots[3][0] starts at a random index and wraps:
                    // n 5 with start 3 visits 3, 4, 0, 1, 2. For n 0 the loop does not run and no
                    // target is found.
                    if ( ( (short[]) lc2.slots [ 4 ] )[ 0 ] > 0 )
                    {
                        word0 = CityUtil.randomBetween( (short) 0, (short) ( ( (short[]) lc2.slots [ 4 ] )[ 0 ] - 1 ) );
                    }
                    for ( int k1 = 0; k1 < ( (short[]) lc2.slots [ 4 ] )[ 0 ] && !flag2; k1++ )
                    {
                        PlaybackTask lc4 = ( ( (PlaybackTask[][]) lc2.slots [ 3 ] )[ 0 ] )[ (k1 + word0) % ( (short[]) lc2.slots [ 4 ] )[ 0 ] ];
                        byte byte0 = CityUtil.getCategory( lc4 );
                        int l1 = 0;
                        // A node qualifies only if isEmptyNode holds and getCapacity minus
                        // getSpanA is positive. The last qualifying node seen is kept, but a
                        // qualifying node of category 0 ends the scan at once, so it replaces any
                        // earlier choice.
                        if ( isEmptyNode( lc4 ) )
                        {
                            l1 = CityLogic.getCapacity( lc4 ) - getSpanA( lc4 );
                        }
                        if ( l1 > 0 )
                        {
                            lc3 = lc4;
                            if ( byte0 == 0 )
                            {
                                flag2 = true;
                            }
                        }
                    }

                    if ( lc3 != null )
                    {
                        // The chosen node's ref count 1 is incremented before the task holds it.
                        setRefCount( 1, CityUtil.getRefCount( 1, lc3 ) + 1, lc3 );
                    }
                    job.slots = lc3;
                    flag1 = job.slots != null;
                    if ( !flag1 )
                    {
                        CityUtil.cancelTask( job );
                    }
                }
            }
            // A failure does not stop the loop, so later tasks are still assigned.
            flag &= flag1;
        }

        return flag;
    }


    /**
     * Acts on the low byte of lc.state: 12 increments counter 1 of the zone data, while 10, 9, 8
     * and 1 turn lc.count into a signed amount passed to adjustRating with the same id. Other
     * states do nothing, and all targets hang off the second child of lc.slots[1].
     */
    public static void applyAdjustment ( PlaybackTask lc )
    {
        switch ( (byte) lc.state )
        {
            default:
                break;

            case 12:
                PlaybackTask lc2 = getZoneData( CityUtil.getSecondChild( (PlaybackTask) lc.slots [ 1 ] ) );
                setCounter( 1, getCounter( 1, lc2 ) + 1, lc2 );
                break;

            case 10:
                int j1 = 0;
                // Counts -3 to 3 map to a symmetric table, here 3, 6 and 9 per step. A count of 0
                // or any other value yields 0, and adjustRating is still called with 0.
                switch ( (byte) lc.count )
                {
                    case -3:
                        j1 = -9;
                        break;

                    case -2:
                        j1 = -6;
                        break;

                    case -1:
                        j1 = -3;
                        break;

                    case 1:
                        j1 = 3;
                        break;

                    case 2:
                        j1 = 6;
                        break;

                    case 3:
                        j1 = 9;
                        break;
                }
                adjustRating( (byte) 10, j1, CityUtil.getRatings( CityUtil.getSecondChild( (PlaybackTask) lc.slots [ 1 ] ) ) );
                break;

            case 9:
                int i1 = 0;
                // Id 9 uses larger steps: count -2 gives adjustRating(9, -15).
                switch ( (byte) lc.count )
                {
                    case -3:
                        i1 = -25;
                        break;

                    case -2:
                        i1 = -15;
                        break;

                    case -1:
                        i1 = -10;
                        break;

                    case 1:
                        i1 = 10;
                        break;

                    case 2:
                        i1 = 15;
                        break;

                    case 3:
                        i1 = 25;
                        break;
                }
                adjustRating( (byte) 9, i1, CityUtil.getRatings( CityUtil.getSecondChild( (PlaybackTask) lc.slots [ 1 ] ) ) );
                break;

            case 8:
                int j = 0;
                // For id 8 the amounts are 50, 80 and 100, with the sign of count.
                switch ( (byte) lc.count )
                {
                    case -3:
                        j = -100;
                        break;

                    case -2:
                        j = -80;
                        break;

                    case -1:
                        j = -50;
                        break;

                    case 1:
                        j = 50;
                        break;

                    case 2:
                        j = 80;
                        break;

                    case 3:
                        j = 100;
                        break;
                }
                adjustRating( (byte) 8, j, CityUtil.getRatings( CityUtil.getSecondChild( (PlaybackTask) lc.slots [ 1 ] ) ) );
                break;

            case 1:
                int k = 0;
                // For id 1 the amounts are 15, 25 and 40, so a count of 3 gives +40.
                switch ( (byte) lc.count )
                {
                    case -3:
                        k = -40;
                        break;

                    case -2:
                        k = -25;
                        break;

                    case -1:
                        k = -15;
                        break;

                    case 1:
                        k = 15;
                        break;

                    case 2:
                        k = 25;
                        break;

                    case 3:
                        k = 40;
                        break;
                }
                adjustRating( (byte) 1, k, CityUtil.getRatings( CityUtil.getSecondChild( (PlaybackTask) lc.slots [ 1 ] ) ) );
                break;
        }
    }
}
