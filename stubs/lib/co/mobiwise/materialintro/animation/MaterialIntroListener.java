package co.mobiwise.materialintro.animation;

/** Stand-in for the MaterialIntroView library's listener: told when the user dismisses an intro. */
public interface MaterialIntroListener {
    void onUserClicked(String materialIntroViewId);
}
