/*
 * Runnable holding one of two deferred actions, chosen by the constructor that built it: hiding a
 * chapter screen's bars, or ending a chapter download with a long failure toast. The constructor
 * stores a kind code with the target, and run casts the target back according to that code.
 */
package app.ui;

import app.chapter.ChapterFragment;
import org.gardarel.quran.ChapterActivity;
import org.gardarel.quran.meaning.R;

public final class ActivityTask implements Runnable {
    public final int kind;
    public final Object target;

    @Override // java.lang.Runnable
    public final void run() {
        // Any code other than 0 takes the default branch, which treats the target as a
        // ChapterFragment.
        switch (this.kind) {
            case 0:
                ChapterActivity chapterActivity = (ChapterActivity) this.target;
                chapterActivity.hideBars();
                return;
            default:
                ChapterFragment chapterFragment = (ChapterFragment) this.target;
                chapterFragment.setDownloading(false);
                String message = chapterFragment.getString(R.string.download_failed);
                chapterFragment.showToast(message, "long");
                return;
        }
    }

    public ActivityTask(ChapterActivity chapterActivity) {
        this.kind = 0;
        this.target = chapterActivity;
    }

    public ActivityTask(ChapterFragment chapterFragment) {
        this.kind = 1;
        this.target = chapterFragment;
    }
}
