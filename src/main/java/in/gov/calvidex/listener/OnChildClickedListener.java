/*
 * Callback for a tapped child with parent position, chapter id and URL.
 */
package in.gov.calvidex.listener;

public interface OnChildClickedListener {
	void onChildClickListener(int parentPosition, String chapterId, String chapterUrl);
}
