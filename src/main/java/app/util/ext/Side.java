package app.util.ext;

/** Sides and dimensions of a view, as used by the margin and size helpers in ViewExtensions. */
public enum Side {
    LEFT,
    RIGHT,
    TOP,
    BOTTOM,
    WIDTH,
    HEIGHT

}
