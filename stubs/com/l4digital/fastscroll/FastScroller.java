// Stand-in for the fast-scroll library (com.l4digital.fastscroll), which no registry here serves:
// only the section-indexer interface that the app's adapters implement.
package com.l4digital.fastscroll;

/**
 * A plain class here, while the library's FastScroller is a view.
 */
public class FastScroller {
    /** Gives the label shown for a row while the list is fast-scrolled. */
    public interface SectionIndexer {
        CharSequence getSectionText(int position);
    }
}
