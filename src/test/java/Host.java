import java.util.function.BooleanSupplier;

import org.microemu.app.Headless;

/** Starts the MIDlet in MicroEmulator's headless host, as the README's headless command does. */
final class Host {

	static simcitysocieties start() {
		Headless.main(new String[] { "--appclassloader", "system", "simcitysocieties" });
		waitFor(() -> Loader.app != null && Loader.app.gameThread != null && !Loader.app.starting);
		return Loader.app;
	}

	/** The column of the game's cursor. */
	static int column() {
		return Utils.readValue(6, Loader.controller);
	}

	/** Waits up to five seconds for the condition; false when it never came. */
	static boolean waitFor(BooleanSupplier condition) {
		for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end;) {
			if (condition.getAsBoolean())
				return true;
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				return false;
			}
		}
		return condition.getAsBoolean();
	}
}
