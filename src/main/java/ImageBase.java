/**
 * The base of ImageReader: the image record's bytes, kept when the record asks for it.
 */
public class ImageBase {

	public byte[] data;

}
