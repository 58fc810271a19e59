/*
 * Checks that FavoriteViewModel turns stored verse ids into French verses, ordered by verseId
 * rather than by the order the ids were given in.
 */
package app.favorites;

import static org.junit.Assert.*;

import androidx.test.core.app.ApplicationProvider;

import app.model.Verse;

import java.util.List;

import org.gardarel.quran.Waits;
import org.gardarel.quran.db.DiscernmentDatabase;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FavoriteViewModelTest {
    @After
    public void closeDatabase() {
        DiscernmentDatabase.reset();
    }

    @Test
    public void twoStoredIdsGiveTheirVersesInTextOrder() {
        FavoriteViewModel viewModel = new FavoriteViewModel(ApplicationProvider.getApplicationContext());
        // The ids are passed highest first, yet the result lists 8 before 6236.
        viewModel.setVersesSurahsTranslations(List.of(6236, 8), "fr");
        Waits.idleUntil(() -> viewModel.getVerses().getValue() != null);
        List<Verse> verses = viewModel.getVerses().getValue();

        assertEquals(2, verses.size());
        // Id 8 is the first verse of chapter 2, compared whole through data-class equals.
        assertEquals(new Verse(8, "الٓمٓ", 1, 2, "Al-Baqarah", "La vache", "Alif, Lâm, Mim"), verses.get(0));
        Verse last = verses.get(1);
        assertEquals(List.of(6236, 6, 114, "Les humains"),
                List.of(last.verseId, last.verseNumber, last.surahNumber, last.surahNameTranslation));
        // Only the start of the last verse's long translation is checked.
        assertTrue(last.translation.startsWith("qu'il (le conseiller) soit un djinn"));
    }
}
