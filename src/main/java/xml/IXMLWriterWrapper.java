package xml;

/**
 * createXML fills the document; write receives the serialized text and options.
 */
public interface IXMLWriterWrapper {	
	public void createXML(IElementWrapper ew, IDocumentWrapper dw);
	public void write(boolean prettify, String xmlStr, boolean decrypt);
}
