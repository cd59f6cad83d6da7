/*
 * Reads an image record from an Entity stream into one byte array, then builds an image from it
 * together with a second byte array loaded from the same stream. The header gives a data size,
 * width, height and keep flag, and width and height enlarge the array and the blocks copied into
 * it.
 */
import javax.microedition.lcdui.Image;

public class ImageReader extends ImageBase {

	public Image image;

	public void readImage(Entity in) {

		int dataSize = Utils.readInt(in);

		short width = Loader.readShort(in);
		short height = Loader.readShort(in);
		boolean keep = Utils.readBoolean(in);

		int headSize = 33;
		int paletteSize = width * 3;

		if (width > 0) {
			paletteSize += 12;
			headSize += paletteSize;
		}
		if (height > 0) {
			headSize += 12 + height;
			dataSize -= 4 + height;
		}
		
		byte[] array = new byte[headSize + 4 + dataSize - 21 + 10 + 4];
		int counter = Loader.readBytes(in, 17, array, Utils.writeString("", array, 0)) + paletteSize;
		// The height goes into four bytes ahead of the block copied next, with the high two bytes
		// zero, so a height of 300 is stored as 0, 0, 1, 44.
		if (height > 0) {
			// 32-bit big-endian length
			array[counter] = 0;
			array[counter + 1] = 0;
			array[counter + 2] = (byte) (height >>> 8);
			array[counter + 3] = (byte) (height & 0xff);
			counter = Loader.readBytes(in, height + 4, array, Utils.writeString("", array, counter + 4));
		}
		counter = Loader.readBytes(in, 4, array, counter);
		counter = Loader.readBytes(in, dataSize - 21, array, Utils.writeString("", array, counter));
		Utils.writeString("", array, counter);
		
		Utils.buildImage(array, (byte[]) Loader.loadObject((byte) 3, false, false, in), this);

		// When keep is false the assembled array is dropped after the build, so data is left null.
		if (!keep) {
			array = null;
		}
		
		this.data = array;

	}

}
