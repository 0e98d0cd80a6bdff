package app.flow.type;

/**
 * Type of an intent extra that a flow definition declares, so that it is read and copied with the
 * matching Intent getter.
 */
public enum ExtraType {
    INT, LONG, STRING, BOOLEAN, DOUBLE
}
