/**
 * Static helpers that read and write values held by ScriptObject, Sprite and ByteStore instances,
 * next to public static mutable fields that any caller can change. Most helpers reach into
 * obj.slots, cast one slot to int[] or short[] and index it. Named getters such as getLevel and
 * getWealth are fixed slot-and-index pairs over those generic accessors. The helpers keep no state
 * of their own and need no call order. Each slot access throws if the slot is null, holds another
 * array type, or the index is out of range.
 */
public final class ActionCoder {
   public static ScriptObject scriptObject;
   public static boolean active = true;
   public static simcitysocieties game;
   public static BudgetLedger ledger;
   public static Object lock = new Object();
   public static int[] values = new int[8];
   public static boolean mutex = false;
   public static ScriptObject secondScriptObject;
   public static ScriptObject thirdScriptObject;
   public static simcitysocieties gameRef;
   public static short[] actionTable = new short[]{
         -1, 73, 59, 84, 28, 105, 132, 219, -1, 210, -1, 244, -1, 59, -1, -1, -1, 195, -1, -1, 244, -1, 28, -1, 56, -1, -1, -1, -1, -1, -1, 25, 160, 158, 110, -1, 191, -1, 200, 244, 210, -1, 28, 122, -1, -1, 112, -1, -1,
         41, 28, 186, 113, 125, 58, 105, -1, 28, 83, 88, -1, 221, -1, -1, 113, -1, 121, -1, 56, 229, 148, 84, 46, -1, -1, 180, -1, -1, -1, -1, -1, 59, 199, 113, -1, 147, 216, -1, 180, -1, 161, 109, 84, 140, 230, -1, -1, 192,
         -1, 112, -1, -1, -1, 133, -1, 199, 180, -1, -1, 121, 184, -1, -1, 28, 199, 226, 28, -1, 73, 192, -1, 28, 180, 66, 113, 180, -1, 160, 56, 28, 199, -1, 122, -1, 58, -1, 225, -1, -1, -1, -1, -1, 58, 42, 146, -1, 148,
         244, 56, 219, 58, -1, -1, 180, 113, -1, -1, -1, 122, -1, -1, 168, -1, -1, 91, 96, -1, 56, 122, -1, -1, -1, -1, 155, 193, 180, -1, 221, 194, 112, 112, 122, 127, -1, 94, 138, 244, 199, 76, 191, -1, -1, 234, 244, -1,
         233, 28, -1, -1, 161, 161, 195, 199, 59, 59, -1, 194, 210, -1, 83, 105, 56, 9, -1, -1, 83, 184, 192, -1, 161, 56, -1, 88, 66, 113, 244, -1, 9, -1, 161, 121, 229, -1, 244, 41, -1, -1, 94, 112, -1, -1, -1, 96, 161, 237
   };
   public static boolean running = true;

   static {
      byte[] unusedBytes = new byte[]{-1, -1, -1, -1, -1};
   }

   public static int getLevel(ScriptObject obj) {
      return getIntSlot0(2, obj);
   }

   public static short getSpeed(ScriptObject obj) {
      return obj.speed;
   }

   public static int getWealth(ScriptObject obj) {
      return getIntSlot0(3, obj);
   }

   /**
    * The cast keeps only the low 8 bits of speed, so a speed of 256 becomes 0 and returns true,
    * while 257 becomes 1 and returns false.
    */
   public static boolean isEmpty2(ScriptObject obj) {
      return (byte) obj.speed == 0;
   }

   /**
    * Reads slot 0 as short[], whereas getLevel and getWealth read it as int[]. For any one object,
    * either this or those two throw ClassCastException.
    */
   public static short getHeight(ScriptObject obj) {
      return getShortSlot0(2, obj);
   }

   /**
    * Returns the same field as getSpeed, so the two always agree.
    */
   public static short getWidth(ScriptObject obj) {
      return obj.speed;
   }

   // Each sprite entry spans 8 shorts; offset 3 holds the value read here.
   public static short readTableEntry(int index, Sprite sprite) {
      // For index 2 this reads data[(2 << 3) + 3], that is data[19].
      return sprite.data[(index << 3) + 3];
   }

   public static byte readStoreByte(ByteStore store) {
      return readByte(1, store.object);
   }

   // The object's slots hold typed arrays; the number picks the slot.
   public static void setIntSlot2(int index, int value, ScriptObject obj) {
      ((int[]) obj.slots[2])[index] = value;
   }

   /**
    * Writes zero into int slot 5 at index 1 and leaves the slot's other entries as they were.
    */
   public static void resetState2(ScriptObject obj) {
      setIntSlot5(1, 0, obj);
   }

   public static void setShortSlot9(int index, short value, ScriptObject obj) {
      ((short[]) obj.slots[9])[index] = value;
   }

   public static void setIntSlot5(int index, int value, ScriptObject obj) {
      ((int[]) obj.slots[5])[index] = value;
   }

   public static void setIntSlot0(int index, int value, ScriptObject obj) {
      ((int[]) obj.slots[0])[index] = value;
   }

   public static void setIntSlot6(int index, int value, ScriptObject obj) {
      ((int[]) obj.slots[6])[index] = value;
   }

   public static void setShortSlot6(int index, short value, ScriptObject obj) {
      ((short[]) obj.slots[6])[index] = value;
   }

   /**
    * getLevel reads index 2 and getWealth reads index 3 through this method.
    */
   public static int getIntSlot0(int index, ScriptObject obj) {
      return ((int[]) obj.slots[0])[index];
   }

   public static short getShortSlot0(int index, ScriptObject obj) {
      return ((short[]) obj.slots[0])[index];
   }

   public static int getIntSlot1(int index, ScriptObject obj) {
      return ((int[]) obj.slots[1])[index];
   }

   public static int getIntSlot6(int index, ScriptObject obj) {
      return ((int[]) obj.slots[6])[index];
   }

   /**
    * Returns what setShortSlot9 last stored at the same index of slot 9.
    */
   public static short getShortSlot9(int index, ScriptObject obj) {
      return ((short[]) obj.slots[9])[index];
   }
}
