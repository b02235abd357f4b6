/*
 * Plays a cutscene loaded from an XML file under cutscenes/. The nested reader turns text and
 * image tags into elements and collects stop times, and the cutscene then advances its own clock
 * and draws every element at that time. fastForward and skip move the clock forward, and
 * isFinished turns true once the clock passes two units after the latest element's out time.
 */
package cutscene;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import xml.IAttributesWrapper;
import xml.IXMLReader;
import xml.IXMLReaderWrapper;
import xml.XMLUtils;

public class Cutscene {
	private float time = 0.0f;
	private final float finishedTime;
	/**
	 * TreeSet keeps the stops in ascending order, which fastForward relies on to find the next
	 * stop.
	 */
	private final Set<Float> stops = new TreeSet<Float>();
	private final List<CSElement> elements = new ArrayList<CSElement>();

	public Cutscene(String filename, IXMLReader r) {
		CutsceneReader csr = new CutsceneReader(r);
		csr.read("cutscenes/" + filename);
		this.elements.addAll(csr.getElements());
		this.stops.addAll(csr.getStops());
		float fTime = 0.0f;
		for (CSElement e : elements) {
			fTime = Math.max(fTime, e.out);
		}
		// Adds two units of padding after the last fade-out; with no elements, finishedTime is
		// 2.0.
		fTime += 2.0f;
		finishedTime = fTime;
	}

	public void update(float dTime) {
		time += dTime;
	}

	public void draw(SpriteBatch sb) {
		for (CSElement e : elements) {
			e.draw(sb, time);
		}
	}

	public boolean isFinished() {
		// The comparison is strictly greater, so after skip the cutscene reports finished only
		// after a later update with a positive dTime.
		return time > finishedTime;
	}

	public void fastForward() {
		// Jumps to the earliest stop after the current time; for example, stops {3, 8} at time 3
		// go to 8, and with no later stop the time stays unchanged.
		for (Float f : stops) {
			if (f > time) {
				this.time = f;
				break;
			}
		}
	}

	public void skip() {
		this.time = finishedTime;
	}

	public void reload() {
		for (CSElement e : elements) {
			e.reload();
		}	
	}

	static class CutsceneReader implements IXMLReaderWrapper {
		private final List<CSElement> elements = new ArrayList<CSElement>();
		private final Set<Float> stops = new HashSet<Float>();
		private final IXMLReader reader;

		public CutsceneReader(IXMLReader reader) {
			this.reader = reader;
		}

		@Override
		public void read(String file) {
			// Any exception from the reader is caught and dropped, leaving whatever elements and
			// stops were parsed before it.
			try {
				reader.read(file, IXMLReader.SourceType.Internal, false, this);
			} catch (Exception e) {}			
		}

		@Override
		public void startElement(String namespaceURI, String localName, String name, IAttributesWrapper atts) {
			// Elements are kept in document order, which is also the order in which draw renders
			// them.
			if (name.equals("text")) {
				CSElement e = TextElement.parse(atts);
				this.elements.add(e);
			} else if (name.equals("image")) {
				CSElement e = ImageElement.parse(atts);
				this.elements.add(e);
			} else if (name.equals("cutscene")) {
				stops.addAll(XMLUtils.parseSet(atts, "stops", false, new XMLUtils.ElementParser<Float>() {
					@Override
					public Float parse(String s) {
						return Float.parseFloat(s);
					}
				}));
			}
		}

		@Override
		public void characters(char[] ch, int start, int length) {}

		@Override
		public void endElement(String uri, String localName, String name) {}

		@Override
		public void startDocument() {}

		public List<CSElement> getElements() {
			return this.elements;
		}

		public Set<Float> getStops() {
			return this.stops;
		}
	}
}
