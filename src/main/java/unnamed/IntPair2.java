package unnamed;

/**
 * Plain holder for two ints with package access.
 */
public final class IntPair2 {
    int first;
    int second;
}
