/**
 * Declares no fields or methods and is final, so an instance has no state or behaviour.
 */
public final class Cell {

}
