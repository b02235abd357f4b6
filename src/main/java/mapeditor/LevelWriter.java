/*
 * Saves the edited level as XML. `write` gives the writer a path under `levels/`, a root element
 * named "level", and itself as callback. The writer then calls back `createXML`, where the map,
 * the entities, the background objects and the camera each add their own elements to that root in
 * that order.
 */
package mapeditor;

import background.BackgroundObjectManager;

import camera.Camera;

import entities.EntityManager;

import map.Map;

import xml.IDocumentWrapper;
import xml.IElementWrapper;
import xml.IXMLWriter;
import xml.IXMLWriterWrapper;

public class LevelWriter implements IXMLWriterWrapper {
	private final String filename;
	private final EntityManager em;
	private final Map map;
	private final BackgroundObjectManager bom;
	private final Camera camera;

	private final IXMLWriter writer;

	public LevelWriter(String filename, Map map, EntityManager em, Camera camera, BackgroundObjectManager bom, IXMLWriter writer) {
		this.filename = filename;
		this.em = em;
		this.map = map;
		this.bom = bom;
		this.camera = camera;
		this.writer = writer;
	}

	@Override
	public void write(boolean encrypt, String path, boolean absolute) {
		writer.write("levels/" + filename, "level", encrypt, path, absolute, this);
	}

	@Override
	public void createXML(IElementWrapper root, IDocumentWrapper doc) {
		map.serialize(doc, root);
		em.serialize(doc, root);
		bom.serialize(doc, root);
		camera.serialize(doc, root);
	}
}
