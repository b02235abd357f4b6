package xml;

/**
 * The document being written; it creates the elements placed in it.
 */
public interface IDocumentWrapper {
	public IElementWrapper createElement(String tagName);
}
