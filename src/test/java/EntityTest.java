/*
 * Checks Entity's data handling without starting the host. Text entities compare by their bytes up
 * to the first zero, numbers given as values compare equal to the text of their digits, and any
 * other entity equals only itself. It also builds one entity of each of several kinds and checks
 * the slots, state and links their constructors set up.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** Entity's own data jobs, without a host. */
public class EntityTest {

	private static Entity text(String value) {
		// The added zero ends the text, so the entity holds exactly the given characters.
		return new Entity((value + "\0").getBytes());
	}

	@Test
	public void textsAreEqualByContentAndEverythingElseByIdentity() {
		Entity ab = text("AB");
		// Bytes after the first zero do not count, so A, B, 0, C equals the text AB.
		assertEquals(ab, new Entity(new byte[] { 'A', 'B', 0, 'C' }));
		assertFalse(ab.equals(text("AC")));
		assertFalse(ab.equals(text("ABC")));
		assertEquals(text("-305"), new Entity(-305, 29));
		assertEquals(text("42"), new Entity((short) 42));
		Entity other = new Entity(2);
		assertFalse(ab.equals(other));
		assertFalse(ab.equals("AB"));
		assertFalse(other.equals(new Entity(2)));
		assertTrue(other.equals(other));
	}

	@Test
	public void eachKindIsLaidOutAndSetUp() {
		Loader.root = new Entity(104);
		Entity sprite = new Entity(1);
		assertEquals(7, sprite.slots.length);
		assertEquals(5, ((short[]) sprite.slots[2]).length);
		assertEquals(1, sprite.state);
		assertEquals(1, Utils.readValue(3, sprite));
		assertEquals(29, ((Entity) sprite.slots[4]).type);

		Entity tiles = new Entity(172);
		assertSame(tiles, Utils.tileSet());
		assertEquals(160, ((Tile[]) tiles.slots[1])[0].tileData.type);

		Entity list = new Entity(74);
		assertEquals(2, Loader.getValue(0, list));
		assertSame(list.slots[16], ((Entity[]) list.slots[8])[1]);

		Entity menu = new Entity(158);
		assertEquals(2, menu.level);
		assertSame(menu, ((Entity) menu.slots[8]).slots[0]);
		assertSame(menu.slots[8], ((Entity[]) menu.slots[2])[0]);
	}
}
