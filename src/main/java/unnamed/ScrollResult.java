package unnamed;

/**
 * What ScrollController.update returns; the callers read the controller's own fields instead.
 */
public final class ScrollResult {
}
