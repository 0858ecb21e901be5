package keys;

/**
 * A value used as a key: implementations define equals and hashCode by value.
 */
public interface ValueKey {
}
