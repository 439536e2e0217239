/*
 * Callbacks a host activity implements so its fragments can swap screens, trigger ads and
 * purchases, and control music.
 */
package coloring.book.engine.activities;

public interface OnReplaceFragment {
    void onReplace(String tag, String assetPath);
    void onShowBuyDialog();
    void onNeedShowInterstitial(String placement);
    void onPaintReady();
    void onBack();
    void onStoryMusicChanged(int position);
    void onPauseMusic();
    void onResumeMusic();
}
