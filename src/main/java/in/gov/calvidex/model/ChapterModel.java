/*
 * Mutable holder for one chapter: its id, name, URL, layout and reader book id, plus check,
 * downloaded and enable flags. Strings start as null and flags start as false until they are set.
 * Nothing here checks the values or relates the fields to each other.
 */
package in.gov.calvidex.model;

public class ChapterModel {
	private String chapterId;
	private String chapterName;
	private String chapterUrl;
	private boolean check;
	private String chapterLayout;
	private boolean downloaded;
	private String readerBookId;
	private boolean enable;
	/**
	 * Stored apart from chapterId; this class never derives one value from the other.
	 */
	private String originalChapterId;
	
	public String getChapterId() {
		return chapterId;
	}
	public void setChapterId(String chapterId) {
		this.chapterId = chapterId;
	}
	public String getChapterName() {
		return chapterName;
	}
	public void setChapterName(String chapterName) {
		this.chapterName = chapterName;
	}
	public String getChapterUrl() {
		return chapterUrl;
	}
	public void setChapterUrl(String chapterUrl) {
		this.chapterUrl = chapterUrl;
	}
	public boolean isCheck() {
		return check;
	}
	public void setCheck(boolean check) {
		this.check = check;
	}
	public String getChapterLayout() {
		return chapterLayout;
	}
	public void setChapterLayout(String chapterLayout) {
		this.chapterLayout = chapterLayout;
	}
	public boolean isDownloaded() {
		return downloaded;
	}
	public void setDownloaded(boolean downloaded) {
		this.downloaded = downloaded;
	}
	public String getReaderBookId() {
		return readerBookId;
	}
	public void setReaderBookId(String readerBookId) {
		this.readerBookId = readerBookId;
	}
	public boolean isEnable() {
		return enable;
	}
	public void setEnable(boolean enable) {
		this.enable = enable;
	}
	public String getOriginalChapterId() {
		return originalChapterId;
	}
	public void setOriginalChapterId(String originalChapterId) {
		this.originalChapterId = originalChapterId;
	}
	
}
