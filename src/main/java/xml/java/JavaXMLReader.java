/*
 * Reads an XML file from one of three libGDX file locations, optionally decrypts it, and runs it
 * through a SAX parser whose callbacks are forwarded to the given IXMLReaderWrapper. The whole
 * file is loaded into memory first. Any failure is printed and swallowed, so callers get no
 * exception and the wrapper may have received only part of the document.
 */
package xml.java;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import javax.crypto.Cipher;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import utils.ActionResolver;

import xml.IXMLReader;
import xml.IXMLReaderWrapper;

public class JavaXMLReader implements IXMLReader {
	private final ActionResolver ar;

	public JavaXMLReader(ActionResolver ar) {
		this.ar = ar;
	}

	@Override
	public void read(String file, SourceType st, boolean decrypt, final IXMLReaderWrapper w) {
		InputStream is = null;
		try {
			FileHandle fh;
			// External paths get the ActionResolver's external prefix. Any other SourceType
			// besides Absolute, including null, is read as internal.
			if (st == SourceType.External) {
				fh = Gdx.files.external(ar.getExternalPrefix() + file);
			} else if (st == SourceType.Absolute) {
				fh = Gdx.files.absolute(file);
			} else {
				fh = Gdx.files.internal(file);
			}
			if (decrypt) {
				String decrypted = decrypt(fh.readBytes());
				// The decrypted buffer can be longer than the plaintext, and its unused zero bytes
				// become NUL characters. trim strips these, along with any surrounding whitespace,
				// before parsing.
				decrypted = decrypted.trim();
				is = new ByteArrayInputStream(decrypted.getBytes());
			} else {
				is = new ByteArrayInputStream(fh.readBytes());
			}
			
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// Do not resolve external entities
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			SAXParser saxParser = factory.newSAXParser();
			
			saxParser.parse(is, new DefaultHandler() {			
				@Override
				public void startElement(String namespaceURI, String localName, String name,
                		Attributes atts) {
					w.startElement(namespaceURI, localName, name, new JavaAttributesWrapper(atts));
				}
			
				@Override
				public void endElement(String uri, String localName, String name) {
					w.endElement(uri, localName, name);
				}
	
				@Override
				public void startDocument() {
					w.startDocument();
				}
	
				@Override
				public void characters(char[] ch, int start, int length) {
					w.characters(ch, start, length);
				}
			});
			// If parsing throws before this point, the finally block still closes the stream.
			is.close();
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {}
			}
		}
	}
	
	private String decrypt(byte[] in) throws UnsupportedEncodingException {
		byte[] decrypted = new byte[0];
	    try {
			Cipher cipher = JavaEncryptionUtils.getCipher();
	    	cipher.init(Cipher.DECRYPT_MODE, JavaEncryptionUtils.key, JavaEncryptionUtils.ivSpec);
	        // getOutputSize gives an upper bound on the output length, so bytes past dec_len stay
	        // zero and are later removed by the trim in read.
	        decrypted = new byte[cipher.getOutputSize(in.length)];
	        int dec_len = cipher.update(in, 0, in.length, decrypted, 0);
	        dec_len += cipher.doFinal(decrypted, dec_len);
		} catch (Exception e) {
			// On a cipher error, the buffer as filled so far is returned, or an empty one if init
			// failed.
			System.out.println(e.getMessage());
		}
	    return new String(decrypted, "UTF-8");
	}
}
