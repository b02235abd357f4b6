package settings;

import utils.ActionResolver;

import xml.IAttributesWrapper;
import xml.IDocumentWrapper;
import xml.IElementWrapper;
import xml.IXMLReader;
import xml.IXMLReaderWrapper;
import xml.IXMLWriter;
import xml.IXMLWriterWrapper;
import xml.XMLUtils;

/**
 * Settings are read lazily from settings.xml on the first getter call and saved only through
 * saveAndroid.
 */
public class AndroidSettings implements ISettings {

	// Class members
	private boolean isLoaded = false;
	/**
	 * These initial values stay in effect when settings.xml is missing or cannot be read.
	 */
	private boolean fullscreen = false;
	private boolean sound = true;
	private boolean music = true;
	private boolean particlePhysics = true;
	private final ActionResolver ar;

	/**
	 * Constructor of Android settings
	 * 
	 * @param ar Reference to ActionResolver
	 */
	public AndroidSettings(ActionResolver ar) {
		this.ar = ar;
	}

	/**
	 * Loads the settings if not already loaded
	 */
	private void load() {
		// The flag is set even when the read fails, because read catches its own exceptions. A
		// failed read is not retried and the defaults remain.
		if (!this.isLoaded) {
			new SettingsReader(this.ar.createXMLReader()).read("settings.xml");
			this.isLoaded = true;
		}
	}

	@Override
	public boolean getMusic() {
		load();
		return this.music;
	}

	@Override
	public boolean getSound() {
		load();
		return this.sound;
	}

	@Override
	public boolean getFullscreen() {
		load();
		return this.fullscreen;
	}

	@Override
	public boolean getParticlePhysics() {
		load();
		return this.particlePhysics;
	}

	@Override
	public boolean getGamepad() {
		// Always false here, so no load is needed.
		return false;
	}

	/**
	 * Saves the user-settings for Android
	 * 
	 * @param m
	 *            If the music should be activated
	 * @param s
	 *            If the sound should be activated
	 * @param pp
	 *            If the particle animations should be played
	 */
	public void saveAndroid(boolean m, boolean s, boolean pp) {
		// The fields must be set before writing, because createXML serializes them from this
		// instance.
		this.music = m;
		this.sound = s;
		this.particlePhysics = pp;
		SettingsWriter sw = new SettingsWriter("settings.xml",
				this.ar.createXMLWriter());
		sw.write(true, this.ar.getExternalPrefix(), false);
	}

	/**
	 * Wrapper for a XMLWriter to write settings.xml
	 */
	private class SettingsWriter implements IXMLWriterWrapper {

		// Class members
		private final String filename;
		private final IXMLWriter writer;

		/**
		 * Constructor for the settings-XMLWriter
		 * 
		 * @param filename
		 *            The filename to write to
		 * @param writer
		 *            A reference to an IXMLWriter
		 */
		public SettingsWriter(String filename, IXMLWriter writer) {
			this.filename = filename;
			this.writer = writer;
		}

		@Override
		public void createXML(IElementWrapper root, IDocumentWrapper doc) {
			// Attributes go on the root element itself. Its name is "settings", which startElement
			// matches when reading.
			root.setAttribute("sound",
					XMLUtils.serializeBoolean(sound));
			root.setAttribute("music",
					XMLUtils.serializeBoolean(music));
			root.setAttribute("fullscreen",
					XMLUtils.serializeBoolean(fullscreen));
			root.setAttribute("particlePhysics",
					XMLUtils.serializeBoolean(particlePhysics));
		}

		/**
		 * Method to write the xml
		 * 
		 * @param encrypt
		 *            If the file should be encrypted or not
		 * @param path
		 *            Path to write the file
		 * @param absolute
		 *            If the path is an absolute path
		 */
		@Override
		public void write(boolean encrypt, String path, boolean absolute) {
			// The root name "settings" must match the element name checked in startElement.
			this.writer.write(this.filename, "settings", encrypt, path, absolute,
					this);
		}
	}

	/**
	 * Wrapper for settings.xml
	 */
	private class SettingsReader implements IXMLReaderWrapper {

		// Class members
		private final IXMLReader reader;

		/**
		 * Constructor of the settings reader
		 * 
		 * @param reader
		 *            Reference to IXMLReader
		 */
		public SettingsReader(IXMLReader reader) {
			this.reader = reader;
		}

		/**
		 * Method to read the settings file
		 * 
		 * @param filename
		 *            File to read
		 */
		@Override
		public void read(String filename) {
			// Any failure is only logged. Fields keep their current values.
			try {
				this.reader.read(filename, IXMLReader.SourceType.External, true, this);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void startDocument() {
			// nothing to do here
		}

		@Override
		public void startElement(String namespaceURI, String localName,
				String name, IAttributesWrapper atts) {
			if (name.equals("settings")) {
				// The last argument of each call matches the field's initial value: sound, music
				// and particlePhysics true, fullscreen false.
				sound = XMLUtils
						.parseBoolean(atts, "sound", false, true);
				music = XMLUtils
						.parseBoolean(atts, "music", false, true);
				fullscreen = XMLUtils.parseBoolean(atts, "fullscreen",
						false, false);
				particlePhysics = XMLUtils.parseBoolean(atts, "particlePhysics",
						false, true);
			}
		}

		@Override
		public void endElement(String uri, String localName, String name) {
			// Nothing to do here
		}

		@Override
		public void characters(char[] ch, int start, int length) {
			// Nothing to do here
		}
	}
}
