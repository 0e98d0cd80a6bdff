/*
 * Callback for a value of a given integer type being removed or changed.
 */
package app.listeners;

public interface ValueListener {
    public void onValueRemoved(int valueType, Object value);
    public void onValueChanged(int valueType, Object value);
}
