/*
 * Turns the XML change set built by XmlChangeSet into a Liquibase JSON changelog holding that one
 * change set. getChange parses the XML and copies the attributes of the changeSet and its first
 * inner element into Jackson nodes through attributes. It adds that element's inner text as source
 * and nests the result under databaseChangeLog.
 */
package oracle.dbtools.raptor.liquibase.generator.changeSets.core;

import java.io.StringReader;
import java.security.NoSuchAlgorithmException;
import java.sql.SQLException;

import javax.xml.parsers.DocumentBuilderFactory;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import liquibase.exception.DatabaseException;

import oracle.dbtools.raptor.liquibase.exception.GenericLbException;
import oracle.dbtools.raptor.liquibase.exception.ObjectNotFoundException;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.xml.sax.InputSource;

public class JsonChangeSet extends XmlChangeSet {

	/**
	 * The implicit superclass constructor still loads and cleans the DDL first.
	 */
	public JsonChangeSet() throws ObjectNotFoundException, DatabaseException {

	}

	/** The change set XmlChangeSet writes, in Liquibase's JSON changelog form. */
	@Override
	public String getChange() throws NoSuchAlgorithmException, SQLException, GenericLbException {
		String xml = super.getChange();
		try {
			// Only the first changeSet element is used; the factory is not namespace-aware by
			// default, so tag names keep any prefix.
			Element changeSet = (Element) DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new InputSource(new StringReader(xml))).getElementsByTagName("changeSet").item(0);
			// getElementsByTagName("*") lists descendants in document order, so item(0) is the
			// first element inside the change set.
			Element change = (Element) changeSet.getElementsByTagName("*").item(0);
			ObjectMapper mapper = new ObjectMapper();
			ObjectNode changeNode = attributes(change, mapper.createObjectNode());
			changeNode.put("source", change.getElementsByTagName("*").item(0).getTextContent());
			// id and author are put first so they lead the JSON output; attributes then writes
			// them again with the same values.
			ObjectNode changeSetNode = attributes(changeSet, mapper.createObjectNode()
					.put("id", changeSet.getAttribute("id")).put("author", changeSet.getAttribute("author")));
			// The prefix is stripped from the tag name, so p:tag becomes the key tag.
			changeSetNode.putArray("changes").addObject().set(change.getTagName().replaceFirst(".*:", ""), changeNode);
			ObjectNode changeLog = mapper.createObjectNode();
			changeLog.putArray("databaseChangeLog").addObject().set("changeSet", changeSetNode);
			return mapper.writerWithDefaultPrettyPrinter().writeValueAsString(changeLog);
		} catch (Exception e) {
			throw new GenericLbException(e);
		}
	}

	private ObjectNode attributes(Element element, ObjectNode node) {
		NamedNodeMap attributes = element.getAttributes();
		for (int i = 0; i < attributes.getLength(); i++) {
			String value = attributes.item(i).getNodeValue();
			// Only exactly true or false becomes a JSON boolean; anything else, including True,
			// stays a string.
			if ("true".equals(value) || "false".equals(value)) {
				node.put(attributes.item(i).getNodeName(), Boolean.parseBoolean(value));
			} else {
				node.put(attributes.item(i).getNodeName(), value);
			}
		}
		return node;
	}

}
