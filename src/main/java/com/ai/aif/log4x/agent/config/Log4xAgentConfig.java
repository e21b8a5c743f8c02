/*
 * Holds agent settings as a string key-value map plus per-tag lists of TransformClassInfo, filled
 * from XML or JSON sources. The constructor turns backslashes into slashes in each location. It
 * reads absolute paths (a leading '/' or a drive letter) through loadResourceFile and other names
 * through the class loader, picking the parser by the .xml or .json suffix. XML becomes a DOM:
 * property elements fill configs, transform elements are unmarshalled with JAXB into transClasses,
 * and nested configuration elements are read recursively. JSON is stripped of comments and
 * whitespace by minify, parsed with fastjson, and split into the transforms array and plain
 * properties, with later sources overwriting earlier keys in configs.
 */
package com.ai.aif.log4x.agent.config;

import com.ai.aif.log4x.agent.deps.com.alibaba.fastjson.JSON;
import com.ai.aif.log4x.agent.deps.com.alibaba.fastjson.JSONArray;
import com.ai.aif.log4x.agent.deps.com.alibaba.fastjson.JSONObject;
import com.ai.aif.log4x.agent.deps.logging.tinylog.Logger;
import com.ai.aif.log4x.agent.trans.TransformClassInfo;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.SAXException;

/**
 * 
 * Log4xAgentConfig class
 */
public class Log4xAgentConfig {
	public static final String LOG4X_WRAPPER_TYPE = "log4x.agent.wrapper.type";

	public static final String LOG4X_WRITE_BYTECODE = "log4x.agent.write.bytecode";

	public static final String LOG4X_WRITE_DIRECTORY = "log4x.agent.write.directory";

	public static final String LOG4X_TRANSFORM_TAG = "log4x.agent.transform.tag";

	public static final String LOG4X_JAVASSIST_LOAD_ORDER_PREFIX = "log4x.javassist.load.order.";

	public static final String LOG4X_JAVASSIST_CLASSPATH = "log4x.javassist.classpath";

	public static final String LOG4X_AGENT_LOGGER_FILE = "log4x.agent.logger.file";

	public static final String LOG4X_AGENT_LOGGER_FILE_SIZE = "log4x.agent.logger.file.size";

	public static final String LOG4X_AGENT_LOGGER_LEVEL = "log4x.agent.logger.level";

	/**
	 * key-value properties
	 */
	public Map<String, String> configs = new HashMap<String, String>();

	/**
	 * transform class tag-list
	 */
	public Map<String, List<TransformClassInfo>> transClasses = new HashMap<String, List<TransformClassInfo>>();

	/**
	 * @param resLocations
	 *            like config.xml, config.json and or any other file name. If
	 *            you use this parameter and first char neither '/' nor
	 *            '[A-Za-z]:' means to find property from classloader. If you
	 *            start with '/'or '[A-Za-z]:' means to find this file from file
	 *            system.
	 *            <p>
	 *            String extension like .xml and .json are identify file type.
	 */
	public Log4xAgentConfig(String... resLocations) {
		// Each location is handled on its own: an exception inside the try is logged and the loop
		// moves on to the next location.
		for (String location : resLocations) {
			// Windows separators become '/', so C:\conf\a.xml turns into C:/conf/a.xml and matches
			// the drive-letter pattern below.
			location = location.replaceAll("\\\\", "/");
			try {
				if (location.startsWith("/") || location.matches("^[A-Za-z]:/.*")) {
					loadResourceFile(location);
				} else if (location.endsWith(".json")) {
					// A missing resource yields a null stream, and reading from it ends in an
					// exception that the catch below logs.
					loadResourceJsonStream(Log4xAgentConfig.class.getClassLoader().getResourceAsStream(location));
				} else if (location.endsWith(".xml")) {
					loadResourceXMLStream(Log4xAgentConfig.class.getClassLoader().getResourceAsStream(location));
				} else {
					throw new Exception("Not support file of " + location);
				}
			} catch (Exception e) {
				Logger.error(e, "Error initiate log4x agent.");
			}
		}
	}

	/**
	 * A key that is absent, mapped to null, or mapped to a zero-length string returns
	 * defaultValue. The one-argument overload returns the raw map value instead, which is null
	 * when the key is absent.
	 */
	public String getProperty(String key, String defaultValue) {
		String value = configs.get(key);
		if (value == null || value.length() == 0) {
			return defaultValue;
		} else {
			return value;
		}
	}

	public String getProperty(String key) {
		return configs.get(key);
	}

	/**
	 * An unknown tag gets a new empty list. A known tag returns the stored list itself, so a
	 * caller's changes to it show up in this config.
	 */
	public List<TransformClassInfo> getTransformClassList(String tag) {
		if (!transClasses.containsKey(tag)) {
			return new ArrayList<TransformClassInfo>();
		} else {
			return transClasses.get(tag);
		}
	}

	/**
	 * Walks only the direct element children of a <configuration> element, skipping text and
	 * comment nodes.
	 */
	public void loadResourceXMLElement(Element e) {
		if (!"configuration".equals(e.getTagName())) {
			Logger.error("Error bad conf file: top-level element not <configuration>");
			return;
		}

		NodeList props = e.getChildNodes();
		for (int i = 0; i < props.getLength(); i++) {
			Node propNode = props.item(i);
			if (!(propNode instanceof Element)) {
				continue;
			}
			Element prop = (Element) propNode;

			// A nested <configuration> is read into the same maps, so its properties and
			// transforms merge with the outer ones.
			if ("configuration".equals(prop.getTagName())) {
				// include
				loadResourceXMLElement(prop);

			} else if (!"property".equals(prop.getTagName()) && !"transform".equals(prop.getTagName())) {
				Logger.error("Error bad conf file: element not <property> or <transform>, go next");
				continue;

			} else if ("property".equals(prop.getTagName())) {

				NodeList fields = prop.getChildNodes();
				String attr = null;
				String value = null;
				// If a property has several name or value children, the last one wins. The name is
				// trimmed, but the value keeps its whitespace.
				for (int j = 0; j < fields.getLength(); j++) {
					Node fieldNode = fields.item(j);
					if (!(fieldNode instanceof Element)) {
						continue;
					}
					Element field = (Element) fieldNode;
					if ("name".equals(field.getTagName()) && field.hasChildNodes()) {
						attr = ((Text) field.getFirstChild()).getData().trim();
					}
					if ("value".equals(field.getTagName()) && field.hasChildNodes()) {
						value = ((Text) field.getFirstChild()).getData();
					}
				}

				// A property with a value but no name is dropped. One with a name but no value
				// stores null, which getProperty(key, default) treats as missing.
				if (attr != null) {
					// just like properties
					configs.put(attr, value);
				}

			} else {
				loadTransformClasses(prop);
			}
		}
	}

	/**
	 * Only the first transform element for a given tag attribute is kept; later ones with the same
	 * tag are skipped with a warning.
	 */
	private void loadTransformClasses(Element prop) {
		NodeList clzes = prop.getChildNodes();
		List<TransformClassInfo> clzList = new ArrayList<TransformClassInfo>();
		String transTag = prop.getAttribute("tag");
		if (transClasses.containsKey(transTag)) {
			Logger.warn("Warn duplicated tag found , this will be ignorance");
			return;
		}

		JAXBContext jaxbContext = null;
		Unmarshaller jaxbUnmarshaller = null;
		try {
			// One JAXBContext and unmarshaller are built per transform element and reused for each
			// of its children.
			jaxbContext = JAXBContext.newInstance(TransformClassInfo.class);
			jaxbUnmarshaller = jaxbContext.createUnmarshaller();
		} catch (JAXBException e) {
			Logger.error(e, "Error jaxb bind class ");
			return;
		}

		for (int i = 0; i < clzes.getLength(); i++) {
			Node clzNode = clzes.item(i);
			if (!(clzNode instanceof Element)) {
				continue;
			}
			try {
				// Each child element is unmarshalled on its own. Entries whose isNeedTrans() is
				// false are left out, and a child that fails to parse is logged and skipped
				// without losing the others.
				TransformClassInfo cinfo = (TransformClassInfo) jaxbUnmarshaller.unmarshal(clzNode);
				if (cinfo != null && cinfo.isNeedTrans()) {
					clzList.add(cinfo);
				}
			} catch (Exception e) {
				Logger.error(e, "Error parse the class config. ");
				continue;
			}
			transClasses.put(transTag, clzList);
		}
	}

	/**
	 * Parses to a DOM with comments dropped and with namespace and XInclude support requested. A
	 * parser without XInclude support only logs a warning.
	 */
	@Deprecated
	public void loadResourceXMLStream(InputStream is) throws Exception {
		DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
		// ignore all comments inside the xml file
		docBuilderFactory.setIgnoringComments(true);

		// allow includes in the xml file
		docBuilderFactory.setNamespaceAware(true);
		try {
			docBuilderFactory.setXIncludeAware(true);
		} catch (UnsupportedOperationException e) {
			Logger.warn("Failed to set setXIncludeAware(true) for parser " + docBuilderFactory + e);
		}
		// do not resolve external entities or DTDs
		try {
			docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			docBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (ParserConfigurationException e) {
			Logger.warn("Failed to disable external entities for parser " + docBuilderFactory + e);
		}
		docBuilderFactory.setExpandEntityReferences(false);
		DocumentBuilder builder = docBuilderFactory.newDocumentBuilder();
		Document doc = parse(builder, new BufferedInputStream(is), null);
		if (doc == null) {
			throw new IllegalArgumentException("Read stream error");
		}

		Element conf = doc.getDocumentElement();
		loadResourceXMLElement(conf);
	}

	/**
	 * Reads the whole stream in 1024-byte chunks and closes it even when a read fails.
	 */
	public void loadResourceJsonStream(InputStream is) throws Exception {
		ByteArrayOutputStream builder = new ByteArrayOutputStream();
		byte[] b = new byte[1024];
		int off = 0;
		// The whole content is decoded at once with the platform default charset.
		try {
			while ((off = is.read(b, 0, 1024)) != -1) {
				builder.write(b, 0, off);
			}
		} finally {
			is.close();
		}

		JSONObject json = JSON.parseObject(minify(builder.toString()));

		loadResourceJsonElement(json);

	}

	/**
	 * Keys are compared with "transforms" case-insensitively. Every other key is stored in configs
	 * in the string form json.getString returns.
	 */
	private void loadResourceJsonElement(JSONObject json) {
		for (String propertyName : json.keySet()) {
			if ("transforms".equalsIgnoreCase(propertyName)) {
				JSONArray transforms = json.getJSONArray(propertyName);

				for (Object item : transforms) {
					if (!(item instanceof JSONObject)) {
						continue;
					}

					JSONObject transform = (JSONObject) item;

					String tag = transform.getString("tag");
					List<TransformClassInfo> classes = JSONObject.parseArray(transform.getJSONArray("classes")
							.toString(), TransformClassInfo.class);

					// Unlike the XML loader, a repeated tag here replaces the earlier list, and
					// isNeedTrans() is not consulted.
					transClasses.put(tag, classes);
				}
			} else {
				configs.put(propertyName, json.getString(propertyName));
			}
		}
	}

	/**
	 * The loader is chosen by the suffix of the given name, and a FileInputStream on the absolute
	 * file is handed to it.
	 */
	public void loadResourceFile(String resName) throws Exception {
		File file = new File(resName).getAbsoluteFile();
		if (resName.endsWith(".xml")) {
			loadResourceXMLStream(new FileInputStream(file));
		} else if (resName.endsWith(".json")) {
			loadResourceJsonStream(new FileInputStream(file));
		} else {
			throw new Exception("Not support the extension type of " + resName);
		}
	}

	/**
	 * Returns null only for a null stream. Otherwise the stream is closed after parsing, even when
	 * parsing throws.
	 */
	private Document parse(DocumentBuilder builder, InputStream is, String systemId) throws IOException, SAXException {

		if (is == null) {
			return null;
		}
		try {
			return (systemId == null) ? builder.parse(is) : builder.parse(is, systemId);
		} finally {
			is.close();
		}
	}

	public void setProperty(String key, String value) {
		configs.put(key, value);
	}

	/**
	 * Removes block and line comments and whitespace outside of strings, is
	 * used for preprocess a json string
	 */
	public static String minify(String jsonString) {
		// A single pass with three exclusive states: inside a string, inside a line comment, or
		// inside a block comment.
		boolean in_string = false;
		boolean in_multiline_comment = false;
		boolean in_singleline_comment = false;

		char string_opener = 'x';
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < jsonString.length(); i++) {
			char c = jsonString.charAt(i);
			// cc is the current character plus the next one, or only the current one at the end of
			// input; it is used to spot two-character markers.
			String cc = jsonString.substring(i, Math.min(i + 2, jsonString.length()));

			if (in_string) {
				// A string may open with a double or single quote and closes only on the same
				// quote, so "it's" keeps its apostrophe.
				if (c == string_opener) {
					in_string = false;
					out.append(c);
				} else if (c == '\\') {
					out.append(cc);
					i++;
				} else {
					out.append(c);
				}
			} else if (in_singleline_comment) {
				// The newline that ends a line comment is dropped too, like all whitespace outside
				// strings.
				if (c == '\r' || c == '\n') {
					in_singleline_comment = false;
				}
			} else if (in_multiline_comment) {
				if (cc.equals("*/")) {
					in_multiline_comment = false;
					i++;
				}
			} else {
				if (cc.equals("/*")) {
					in_multiline_comment = true;
					i++;
				} else if (cc.equals("//")) {
					in_singleline_comment = true;
					i++;
				} else if (c == '"' || c == '\'') {
					in_string = true;
					string_opener = c;
					out.append(c);
				} else if (!Character.isWhitespace(c)) {
					out.append(c);
				}
			}
		}
		return out.toString();
	}
}
