package co.mobiwise.materialintro.shape;

/** Stand-in for the MaterialIntroView library's FocusGravity: where across the target the focus sits. */
public enum FocusGravity {
    /**
     * Only CENTER here; the library also has LEFT and RIGHT.
     */
    CENTER(0.5f);

    /** The fraction of the target's width at which the focus centre lies. */
    public final float fraction;

    FocusGravity(float fraction) {
        this.fraction = fraction;
    }
}
