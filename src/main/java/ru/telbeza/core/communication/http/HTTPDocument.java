package ru.telbeza.core.communication.http;

/**
 * This encapsulates both the content of the response,
 * and element the content is to be added to
 */
public class HTTPDocument {


	/**
	 * request content type
	 */
	private String contentType_ = "text/html";

	/**
	 * content that we are to send back to the
	 * client
	 */
	private StringBuffer content_ = null;

	/**
	 * Type of the document
	 */
	private String type_ = "";

	/**
	 * Various content types
	 */
	public static final String HTML = "html";
	/**
	 * Content types are the MIME string in contentType_. type_ holds one of these short names.
	 */
	public static final String XML  = "xml";



	public HTTPDocument(String contentType, String type) {
		setContentType(contentType);
		setType(type);
		content_ = new StringBuffer();
	}

	/**
	 * Drops the references during finalization. It does not change what callers see.
	 */
	@Override
	protected void finalize() {
		content_ = null;
		contentType_ = null;
		type_ = null;
	}

	public void setContentType(String contentType) {
		contentType_ = contentType;
	}

	public String getContentType() {
		return contentType_;
	}

	public void setType(String type) {
		type_ = type;
	}

	public String getType() {
		return type_;
	}

	/**
	 * Adds content to the document
	 * @param content document content
	 * @return this document
	 * ATTENTION: Keep in mind that 'content' string could be large
	 * Allocating such a string might make system unstable.
	 */
	public HTTPDocument addContent(String content) {
		// Each call appends one trailing newline. The temporary concatenation doubles the peak
		// memory for large content.
		content_ = content_.append(content + "\n");
		return this;
	}

	/**
	 * Adds content to the document
	 * @param content document content in StringBuffer format
	 */
	public void addContent(StringBuffer content) {
		// Converts the buffer to a String before appending, with one trailing newline.
		content_ = content_.append(content + "\n");
	}

	/**
	 * Sets Content of the document. The old content will be deleted.
	 * @param content content document content in StringBuffer format
	 */
	public void setContent(StringBuffer content) {
		// Clears the old buffer, then takes the caller's buffer itself, so later appends change
		// the caller's object. A null argument breaks later appends.
		content_.delete(0, content_.length());
		content_ = content;
	}

	/**
	 * Sets Content of the document. The old content will be deleted.
	 * @param content content document content in normal string
	 */
	public void setContent(String content) {
		// Reuses the same buffer, so a reference from an earlier getContent() sees the new text.
		content_.delete(0, content_.length());
		content_.append(content);
	}

	/**
	 * Gets document content
	 * @return document content in StringBuffer format
	 */
	public StringBuffer getContent() {
		// Returns the live buffer, not a copy.
		return content_;
	}
}
