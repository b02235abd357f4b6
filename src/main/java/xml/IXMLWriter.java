package xml;

/**
 * Output side of the XML layer; enclosed supplies the content placed inside the root node.
 */
public interface IXMLWriter {
	/**
	 * Write a number of elements to an XML document.
	 * 
	 * @param rootElement The bounding element for the document.
	 * @param rootNode The bounding element's node name.
	 * @param decrypt Whether to use en/-cryption ot not.
	 * @param external External prefix.
	 * @param prettify Whether to make it easily readable.
	 * @param enclosed The elements to be written inside the root node.
	 */
	void write(String rootElement, String rootNode, boolean decrypt,
			String external, boolean prettify, IXMLWriterWrapper enclosed);
}
