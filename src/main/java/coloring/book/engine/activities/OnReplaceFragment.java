package coloring.book.engine.activities;

/**
 * Callbacks a hosting activity gives its fragments for navigation, purchases, ads and music
 * control.
 */
public interface OnReplaceFragment {
    void onReplace(String namePack, String naming);
    void onShowBuyDialog();
    void onNeedShowInterstitial(String placement);
    void onPaintReady();
    void onBack();
    void onStoryMusicChanged(int resourceId);
    void onPauseMusic();
    void onResumeMusic();
}
