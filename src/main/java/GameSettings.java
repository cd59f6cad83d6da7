/**
 * Linked settings node; the constructor stores its argument in level, leaving typeCode zero, and
 * allocates mainData for 0 or layer for 2.
 */
public final class GameSettings {
	public GameSettings parent;
	public GameSettings next;
	public byte typeCode;
	public byte level;
	public Sprite owner;
	public short[] shortData;
	public short[] shortTable;
	public ScriptObject mainData;
	public ScriptObject layer;

	public GameSettings(int typeCode) {
		level = (byte) typeCode;
		switch (typeCode) {
			case 0:
				mainData = new ScriptObject(171);
				break;
			case 1:
				break;
			case 2:
				layer = new ScriptObject(157);
				break;
			default:
				shortData = null;
		}
	}
}
