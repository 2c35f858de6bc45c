package co.mobiwise.materialintro.shape;

/** Stand-in for the MaterialIntroView library's ShapeType; without one the focus is the target's rectangle. */
public enum ShapeType {
    /**
     * Only CIRCLE here; the library also has RECTANGLE.
     */
    CIRCLE
}
