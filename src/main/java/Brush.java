/**
 * Holds no fields or methods and cannot be subclassed, so its instances carry no state.
 */
public final class Brush {

}
