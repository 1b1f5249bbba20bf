/*
 * Stand-in for the FBReader reader library, which no registry serves: only the members the app
 * calls. The reader itself is not rebuilt.
 */
package org.geometerplus.fbreader.fbreader;

/** The reader's application object; the app only holds a field of this type. */
public class FBReaderApp {
}
