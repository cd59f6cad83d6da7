/*
 * Reads a length, palette size, alpha size and keep flag from obj, then builds a byte buffer from
 * copied sections of obj. It passes that buffer and fetched palette bytes to
 * ActionCoder.loadImage, and keeps the buffer in rawData only when the flag is set.
 */
import javax.microedition.lcdui.Image;

public class ImageData extends Base {
	public Image image;

	public ImageData() {
	}

	public void load(ScriptObject obj) {
		int length = GameUtil.readLength(obj);
		int dataLength = length;
		short paletteSize = GameUtil.readShort(obj);
		short alphaSize = GameUtil.readShort(obj);
		boolean keepData = GameUtil.readFlag(obj);

		byte[] data;
		int offset = 33;
		// Each palette entry takes three bytes, plus 12 when a palette exists, so 16 entries give
		// 60.
		int paletteOffset = paletteSize * 3;
		if (paletteSize > 0) {
			paletteOffset += 12;
			offset += paletteOffset;
		}
		if (alphaSize > 0) {
			offset += alphaSize + 12;
			// When alpha is present, the copied data shrinks by alphaSize + 4.
			dataLength = length - (alphaSize + 4);
		}

		data = new byte[offset + (4 + dataLength - 21 + 10 + 4)];
		offset = ActionCoder.writeBytes(obj, 17, data, ActionCoder.writeStringUtf16("", data, 0)) + paletteOffset;
		if (alphaSize > 0) {
			data[offset++] = 0;
			data[offset++] = 0;

			// The alpha size is written big-endian after two zero bytes.
			data[offset++] = (byte) (alphaSize >>> 8);
			data[offset++] = (byte) (alphaSize & 0xFF);

			offset = ActionCoder.writeBytes(obj, alphaSize + 4, data, ActionCoder.writeStringUtf16("", data, offset));
		}

		offset = ActionCoder.writeBytes(obj, 4, data, offset);

		offset = ActionCoder.writeStringUtf16("", data, offset);
		offset = ActionCoder.writeBytes(obj, dataLength - 21, data, offset);
		ActionCoder.writeStringUtf16("", data, offset);

		byte[] paletteBytes = (byte[]) GameUtil.fetch((byte) 3, false, false, obj);
		ActionCoder.loadImage(data, paletteBytes, this);
		if (!keepData) {
			data = null;
		}
		rawData = data;
	}
}
