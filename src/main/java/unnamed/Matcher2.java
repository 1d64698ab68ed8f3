/*
 * Predicate that reports whether a given candidate matches.
 */
package unnamed;

public interface Matcher2 {
    boolean matches(Candidate candidate);
}
