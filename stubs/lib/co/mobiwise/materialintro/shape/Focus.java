package co.mobiwise.materialintro.shape;

/** Stand-in for the MaterialIntroView library's Focus: how much of the target the focus covers. */
public enum Focus {
    /** A circle focus reaches the target's longer side. */
    NORMAL(1f);

    /**
     * Only NORMAL is defined here; the library's Focus also has ALL and MINIMUM.
     */
    public final float scale;

    Focus(float scale) {
        this.scale = scale;
    }
}
