/* Stand-in for SQLcl's QueryXMLSupport: the named queries of an XML file <queries><query id="NAME"><sql>...</sql></query></queries>. */
package oracle.dbtools.raptor.query;

import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import oracle.dbtools.common.utils.MetaResource;

public class QueryXMLSupport {
    private final Map<String, Query> queries = new HashMap<>();

    private QueryXMLSupport(MetaResource resource) throws IOException, SAXException, ParserConfigurationException {
        try (InputStream in = resource.openStream()) {
            NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getElementsByTagName("query");
            for (int i = 0; i < nodes.getLength(); i++) {
                Element query = (Element) nodes.item(i);
                queries.put(query.getAttribute("id"), new Query(query.getElementsByTagName("sql").item(0).getTextContent()));
            }
        }
    }

    public static QueryXMLSupport getQueryXMLSupport(MetaResource resource) {
        try {
            return new QueryXMLSupport(resource);
        } catch (IOException | SAXException | ParserConfigurationException e) {
            throw new IllegalStateException("Unable to read the query file", e);
        }
    }

    /** The query of that name, or null; one text serves every database version. */
    public Query getQuery(String name, Connection conn) {
        return queries.get(name);
    }
}
