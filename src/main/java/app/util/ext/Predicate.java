/*
 * A one-method test on a value that returns true when the element passes.
 */
package app.util.ext;

public interface Predicate<T> {
    public boolean test(T element);
}
