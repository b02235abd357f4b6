/*
 * Loads a level XML file and hands its elements to registered handlers as the reader streams
 * through them. `read` picks the file location and passes this object to the reader as its
 * callback. The reader is expected to call `startDocument` first, which creates the text buffer.
 * `characters` then adds text to that buffer, and `startElement` dispatches each element by name
 * to a background-object parser and an entity parser. Subclasses fill both maps and override
 * `endElement` to consume the buffered text.
 */
package levels;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;

import java.util.HashMap;

import physics.Simulator;

import utils.Debug;

import xml.IAttributesWrapper;
import xml.IXMLReader;
import xml.IXMLReaderWrapper;

public abstract class LevelParser implements IXMLReaderWrapper {
	protected interface EntityParser {
		void parse(IAttributesWrapper attributes, Simulator simulator);
	}

	protected interface BOParser {
		void parse(IAttributesWrapper attributes, Simulator simulator);
	}

	private final Simulator simulator;
	private final IXMLReader reader;

	/**
	 * Null until `startDocument` runs. Text from every element keeps accumulating here until a
	 * subclass clears it.
	 */
	protected StringBuilder builder;

	/**
	 * Filled directly by subclasses. `add` covers only the entity map.
	 */
	protected HashMap<String, BOParser> boParser = new HashMap<>();
	private HashMap<String, EntityParser> entityParser = new HashMap<>();

	public LevelParser(Simulator simulator, final IXMLReader reader) {
		this.simulator = simulator;
		this.reader = reader;
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		builder.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String name) {

	}

	@Override
	public void read(String filename) {
		try {
			// On desktop with the debug flag set, the file is read from an absolute filesystem
			// path. Otherwise it comes from the internal `levels/` assets folder.
			if (Gdx.app.getType() == Application.ApplicationType.Desktop && Debug.LOAD_EXTERNAL_FILE) {
				reader.read("/Users/dev/Projects/Game/GameAndroid/assets/levels/" + filename, IXMLReader.SourceType.Absolute, false, this);
			} else {
				reader.read("levels/" + filename, IXMLReader.SourceType.Internal, false, this);
			}
		} catch (Exception e) {
			// Any failure, checked or not, comes out as a `RuntimeException`, which `Mapeditor`
			// catches to fall back to a blank map.
			throw new RuntimeException(e.getMessage(), e);
		}
	}

	@Override
	public void startDocument() {
		builder = new StringBuilder();
	}

	@Override
	public void startElement(String namespaceURI, String localName, String name, IAttributesWrapper atts) {
		// Both maps are consulted. A name registered in both runs the background-object parser
		// first, then the entity parser.
		BOParser bop = boParser.get(name);
		if (bop != null) {
			bop.parse(atts, simulator);
		}

		EntityParser ep = entityParser.get(name);
		if (ep != null) {
			ep.parse(atts, simulator);
		}
	}

	/**
	 * Registering the same name again replaces the earlier parser.
	 */
	protected void add(String name, EntityParser e) {
		entityParser.put(name, e);
	}
}
