package xml;

public interface IXMLReader {
	/**
	 * Chooses which file root the read path is resolved against.
	 */
	public enum SourceType {
		Absolute, External, Internal
	}
	
	/**
	 * Parse an XML into the IXMLReaderWrapper.
	 * 
	 * @param file The file path.
	 * @param st The SourceType specifying where in the filesystem to search for file.
	 * @param decrypt Whether to use Encryption or not.
	 * @param w The IXMLReaderWrapper to delegate to.
	 */
	public void read(String file, SourceType st, boolean decrypt, IXMLReaderWrapper w);
}
