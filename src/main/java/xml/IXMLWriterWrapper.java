package xml;

/**
 * createXML fills the document; write hands it to an IXMLWriter with the file options.
 */
public interface IXMLWriterWrapper {	
	public void createXML(IElementWrapper ew, IDocumentWrapper dw);
	public void write(boolean encrypt, String path, boolean absolute);
}
