/*
 * Runs ChapterViewModel under Robolectric against the database, checking chapter 1 in English and
 * French, an English phrase search, and that the paged chapter list fills to all 114 chapters in
 * number order. Each test hands Waits.idleUntil a condition on a LiveData value before reading it.
 * The shared database is reset after each test, so every test opens it afresh.
 */
package app.chapter;

import static org.junit.Assert.*;

import androidx.paging.PagedList;
import androidx.test.core.app.ApplicationProvider;

import app.model.Chapter;
import app.model.Verse;

import java.util.List;

import org.gardarel.quran.Waits;
import org.gardarel.quran.db.DiscernmentDatabase;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChapterViewModelTest {
    /**
     * JUnit creates a new test instance for each test method, so each test gets its own view
     * model.
     */
    private final ChapterViewModel viewModel = new ChapterViewModel(ApplicationProvider.getApplicationContext());

    /**
     * Closing the singleton here makes the next test's view model open a new database.
     */
    @After
    public void closeDatabase() {
        DiscernmentDatabase.reset();
    }

    private void assertChapterOne(String language, String name, String firstVerse, String lastVerse) {
        // The earlier value is kept so the wait ends only when a new list object arrives, which
        // lets the helper run twice in one test.
        List<Verse> before = viewModel.getVersesResult().getValue();
        viewModel.setVersesSurahsTranslations(1, language);
        Waits.idleUntil(() -> viewModel.getVersesResult().getValue() != before);
        List<Verse> verses = viewModel.getVersesResult().getValue();
        assertEquals(7, verses.size());
        // Chapter 1 has 7 verses whose ids and numbers both run from 1 to 7, because its verses
        // come first.
        for (int i = 0; i < 7; i++) {
            Verse verse = verses.get(i);
            assertEquals(List.of(i + 1, i + 1, 1, "Al-Fatihah", name), List.of(verse.verseId,
                    verse.verseNumber, verse.surahNumber, verse.surahName, verse.surahNameTranslation));
        }
        // Only the start of the Arabic text is checked.
        assertTrue(verses.get(0).text.startsWith("\u0628\u0650\u0633\u06e1\u0645\u0650"));
        assertEquals(firstVerse, verses.get(0).translation);
        assertTrue(verses.get(6).translation.startsWith(lastVerse));
    }

    @Test
    public void chapterOneInEnglishAndInFrench() {
        assertChapterOne("en", "The Opener",
                "In the name of Allah, the Entirely Merciful, the Especially Merciful", "The path of those");
        assertChapterOne("fr", "L'ouverture",
                "Au nom d'Allah, le Tout Miséricordieux, le Très Miséricordieux", "le chemin de ceux");
    }

    @Test
    public void searchFindsAWordOnlyWhereItOccursInThatLanguage() {
        // Index 0 is checked only for its chapter. From index 1 on, each hit must contain the
        // phrase and have a larger verseId than the one before, so results come sorted by id.
        viewModel.searchVersesSurahsTranslations("Especially Merciful", "en");
        Waits.idleUntil(() -> viewModel.searchResults.getValue() != null);
        List<Verse> found = viewModel.searchResults.getValue();
        assertEquals(6, found.size());
        assertEquals("The Opener", found.get(0).surahNameTranslation);
        for (int i = 1; i < 6; i++) {
            assertTrue(found.get(i).translation.contains("Especially Merciful"));
            assertTrue(found.get(i).verseId > found.get(i - 1).verseId);
        }

        // occurs in the French text only
        viewModel.searchVersesSurahsTranslations("Miséricordieux", "en");
        // The wait compares with found rather than null, because searchResults already holds the
        // English list.
        Waits.idleUntil(() -> viewModel.searchResults.getValue() != found);
        assertTrue(viewModel.searchResults.getValue().isEmpty());
    }

    @Test
    public void pagedChapterListHoldsAll114InNumberOrder() {
        // A one-element array lets the lambda store the observed list, since Java lambdas cannot
        // assign to local variables.
        PagedList<?>[] box = new PagedList<?>[1];
        viewModel.getPagedChapters().observeForever(list -> box[0] = list);
        // Each pass asks for every position so the placeholders load; the wait ends once the
        // snapshot holds no null placeholder.
        Waits.idleUntil(() -> {
            for (int i = 0; box[0] != null && i < box[0].size(); i++) {
                box[0].loadAround(i);
            }
            return box[0] != null && !box[0].snapshot().contains(null);
        });
        List<?> chapters = box[0].snapshot();
        assertEquals(114, chapters.size());
        for (int i = 0; i < 114; i++) {
            assertEquals(i + 1, ((Chapter) chapters.get(i)).number);
        }
        // Chapter 2 is compared field by field through data-class equals, with both name columns
        // holding the same transliteration.
        assertEquals(new Chapter(2, 2, "Al-Baqarah", "Al-Baqarah", 286, "Medinan", "The Cow", "La vache"),
                chapters.get(1));
    }
}
