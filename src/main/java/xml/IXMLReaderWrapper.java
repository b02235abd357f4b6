/*
 * Receives SAX-style parse callbacks forwarded by an IXMLReader, with attributes wrapped, and can
 * start a read itself.
 */
package xml;

public interface IXMLReaderWrapper {	
	public void startDocument();
	public void characters(char[] ch, int start, int length);
	public void startElement(String namespaceURI, String localName, String name, IAttributesWrapper atts);
	public void endElement(String uri, String localName, String name);
	public void read(String file);
}
