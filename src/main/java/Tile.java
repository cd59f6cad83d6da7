/**
 * Linked node with parent and next references whose constructor allocates storage by kind: kind 0
 * gets tileData, 1 gets buffer, 2 gets nothing, and other kinds get an 11-byte table.
 */
public final class Tile {

	public byte kind;
	public Tile parent;
	public Tile next;
	public Entity buffer;
	public Entity tileData;
	public byte[] byteTable;
	public short count;
	public short[] shortTable;
	public short[] shortValues;
	public Entity[] tileList;
	public Frame handler;
	
	public Tile(int kind) {

		this.kind = (byte) kind;
		switch (kind) {
		case 0:
			tileData = new Entity(160);
			break;
		case 1:
			buffer = new Entity(119);
			break;
		case 2:
			break;
		default:
			shortTable = null;
			byteTable = new byte[11];
			tileList = null;
			byteTable[0] = 0;
			byteTable[10] = 0;
			break;
		}

	}

}
