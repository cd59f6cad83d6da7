import static org.junit.Assert.*;

import org.junit.Test;

/**
 * A resource read in chunks: two.0 holds bytes 0 to 15 (the chunk size 16 and the total 24 first)
 * and two.1 bytes 16 to 23.
 */
public class ResourceReaderTest {

	@Test
	public void readsGoOnIntoTheNextChunkAndSeeksGoBack() {
		Entity reader = new Entity(Utils.fromString("two"), 194);
		assertTrue(Loader.isReady(reader));
		Utils.seek(14, reader);
		assertEquals(0x01020304, Utils.readInt(reader));
		assertEquals(0x0506, Loader.readShort(reader));
		Utils.seek(4, reader);
		assertEquals(24, Utils.readInt(reader));
		assertFalse(Loader.isReady(new Entity(Utils.fromString("none"), 194)));
	}
}
