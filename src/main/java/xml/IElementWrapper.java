package xml;

/**
 * One element of a document being written.
 */
public interface IElementWrapper {
	public void setAttribute(String name, String value);
	public void appendChild(IElementWrapper child);
	public void setTextContent(String text);
}
