import static org.junit.Assert.*;

import org.junit.Test;

/**
 * Image records from src/test/resources/lib.0, a library whose entries 1 and 2 each hold one
 * image record (a 2 x 1 PNG), the first keeping its bytes and the second not.
 */
public class ImageRecordTest {

	private static ImageReader read(Entity library, int entry) {
		Entity record = new Entity(46);
		record.slots[1] = library;
		record.offset = (short) entry;
		record.state = 1;
		Utils.process(record);
		return (ImageReader) ((Object[]) record.slots[4])[0];
	}

	@Test
	public void anImageRecordBuildsItsImageAndKeepsItsBytesOnlyWhenItSaysSo() {
		Host.start();
		Entity library = new Entity(Utils.fromString("lib"), 167);
		ImageReader kept = read(library, 1);
		assertEquals(2, kept.image.getWidth());
		assertEquals(1, kept.image.getHeight());
		assertEquals((byte) 0x89, kept.data[0]);
		ImageReader dropped = read(library, 2);
		assertEquals(2, dropped.image.getWidth());
		assertNull(dropped.data);
	}
}
