/**
 * Carries no state of its own; Loader.bindFrame keeps a Frame reference in a framed sprite's slot
 * 4.
 */
public final class Frame {

}
