package xml;

/**
 * Output side of the XML layer; enclosed supplies the content placed inside the root node.
 */
public interface IXMLWriter {
	/**
	 * Write a number of elements to an XML document.
	 * 
	 * @param file The file name, under path.
	 * @param rootNode The bounding element's node name.
	 * @param encrypt Whether to use encryption or not.
	 * @param path The folder prefix, such as the external prefix.
	 * @param absolute Whether path is absolute rather than external.
	 * @param enclosed The elements to be written inside the root node.
	 */
	void write(String file, String rootNode, boolean encrypt,
			String path, boolean absolute, IXMLWriterWrapper enclosed);
}
