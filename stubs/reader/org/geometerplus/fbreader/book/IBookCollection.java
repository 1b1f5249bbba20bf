/*
 * Stand-in for the FBReader reader library, which no registry serves: only the members the app
 * calls. The reader itself is not rebuilt.
 */
package org.geometerplus.fbreader.book;

/** The reader's book collection, as seen by its listeners. */
public interface IBookCollection {

    enum Status {
        NotStarted, Started, Succeeded, Failed
    }

    interface Listener {
        void onBookEvent(BookEvent event, Object book);

        void onBuildEvent(Status status);
    }
}
