/*
 * Builds an XML document in memory and lets the caller fill it through element and document
 * wrappers. It then serializes the document as indented UTF-8 text, optionally encrypts the bytes
 * with the cipher from JavaEncryptionUtils, and writes them over any existing file.
 */
package xml.java;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;

import java.io.StringWriter;

import javax.crypto.Cipher;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import xml.IDocumentWrapper;
import xml.IElementWrapper;
import xml.IXMLWriter;
import xml.IXMLWriterWrapper;

/**
 * Writes a DOM document to the place JavaXMLReader reads it from: Gdx.files.absolute(path + file)
 * when absolute, else Gdx.files.external(path + file).
 */
public class JavaXMLWriter implements IXMLWriter {

	/**
	 * Wraps one DOM element. All wrapped elements come from the one Document made in write, which
	 * DOM requires before appendChild.
	 */
	private static class ElementWrapper implements IElementWrapper {
		final Element element;

		ElementWrapper(Element element) {
			this.element = element;
		}

		@Override
		public void setAttribute(String name, String value) {
			element.setAttribute(name, value);
		}

		@Override
		public void appendChild(IElementWrapper child) {
			// The cast accepts only wrappers made by this writer. Any other IElementWrapper throws
			// ClassCastException, which ends up in write's catch.
			element.appendChild(((ElementWrapper) child).element);
		}

		@Override
		public void setTextContent(String text) {
			element.setTextContent(text);
		}
	}

	@Override
	public void write(String file, String rootNode, boolean encrypt, String path,
			boolean absolute, IXMLWriterWrapper enclosed) {
		try {
			final Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			final Element root = doc.createElement(rootNode);
			doc.appendChild(root);
			// The root is already in the document when createXML runs. Children must come from the
			// given createElement so that they belong to doc.
			enclosed.createXML(new ElementWrapper(root), new IDocumentWrapper() {
				@Override
				public IElementWrapper createElement(String tagName) {
					return new ElementWrapper(doc.createElement(tagName));
				}
			});

			Transformer t = TransformerFactory.newInstance().newTransformer();
			t.setOutputProperty(OutputKeys.INDENT, "yes");
			StringWriter sw = new StringWriter();
			t.transform(new DOMSource(doc), new StreamResult(sw));
			byte[] bytes = sw.toString().getBytes("UTF-8");

			if (encrypt) {
				Cipher cipher = JavaEncryptionUtils.getCipher();
				cipher.init(Cipher.ENCRYPT_MODE, JavaEncryptionUtils.key, JavaEncryptionUtils.ivSpec);
				// PKCS5 padding grows the data to the next multiple of 16 bytes, so 100 bytes
				// become 112.
				bytes = cipher.doFinal(bytes);
			}
			FileHandle fh = absolute ? Gdx.files.absolute(path + file) : Gdx.files.external(path + file);
			fh.writeBytes(bytes, false);
		} catch (Exception e) {
			// Every failure, from building the document to writing the file, is only printed here.
			// The caller gets no signal, and the file may be left unwritten.
			e.printStackTrace();
		}
	}
}
