/*
 * The serializer that XmlUtils hands out for WebDAV PROPFIND: write emits a minimal request body,
 * and read turns a namespace-aware DOM of the reply into Multistatus responses. Each DAV: response
 * element yields one response holding its href, whether its resourcetype contains a collection,
 * and the trimmed text of the properties named in XmlUtils.KEYS.
 */
package xml;

import com.thegrizzlylabs.sardineandroid.model.Multistatus;
import com.thegrizzlylabs.sardineandroid.model.Propfind;

import java.io.InputStream;
import java.io.Writer;
import java.util.Arrays;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Writes a Propfind as a PROPFIND body and reads a 207 multistatus reply into a Multistatus, with
 * the platform's DOM parser.
 */
public final class XmlMapper {
    private static final String DAV = "DAV:";
    private static final XmlMapper INSTANCE = new XmlMapper();

    public static XmlMapper getInstance() {
        return INSTANCE;
    }

    public void write(Object value, Writer writer) throws Exception {
        Propfind propfind = (Propfind) value;
        writer.write("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        writer.write("<D:propfind xmlns:D=\"DAV:\">");
        // Only the allprop choice is written; a Propfind without it yields an empty propfind
        // element.
        if (propfind.getAllprop() != null) {
            writer.write("<D:allprop/>");
        }
        writer.write("</D:propfind>");
        writer.flush();
    }

    public Object read(Class type, InputStream stream) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // Needed for the getElementsByTagNameNS lookups on "DAV:", which match on namespace URI.
        factory.setNamespaceAware(true);
        Document document = factory.newDocumentBuilder().parse(stream);
        Multistatus multistatus = new Multistatus();
        // Searches all descendants in document order, whatever prefix the server uses for DAV:.
        NodeList responses = document.getElementsByTagNameNS(DAV, "response");
        for (int i = 0; i < responses.getLength(); i++) {
            Element element = (Element) responses.item(i);
            Multistatus.Response response = new Multistatus.Response();
            response.href = text(element, "href");
            NodeList propstats = element.getElementsByTagNameNS(DAV, "propstat");
            for (int j = 0; j < propstats.getLength(); j++) {
                Element propstat = (Element) propstats.item(j);
                String status = text(propstat, "status");
                // A propstat reporting another status, e.g. "HTTP/1.1 404 Not Found" for
                // properties the server lacks, is skipped; one without a status element is read.
                if (status != null && !status.contains(" 200 ")) {
                    continue;
                }
                NodeList props = propstat.getElementsByTagNameNS(DAV, "prop");
                for (int k = 0; k < props.getLength(); k++) {
                    for (Node prop = props.item(k).getFirstChild(); prop != null; prop = prop.getNextSibling()) {
                        // Only element children of prop in the DAV: namespace are read; whitespace
                        // text and other namespaces are passed over.
                        if (prop.getNodeType() != Node.ELEMENT_NODE || !DAV.equals(prop.getNamespaceURI())) {
                            continue;
                        }
                        if (prop.getLocalName().equals("resourcetype")) {
                            response.collection = ((Element) prop).getElementsByTagNameNS(DAV, "collection").getLength() > 0;
                        } else if (Arrays.asList(XmlUtils.KEYS).contains(prop.getLocalName())) {
                            response.props.put(prop.getLocalName(), prop.getTextContent().trim());
                        }
                    }
                }
            }
            multistatus.getResponse().add(response);
        }
        return multistatus;
    }

    private static String text(Element parent, String name) {
        NodeList nodes = parent.getElementsByTagNameNS(DAV, name);
        // The first descendant of that name, trimmed, or null when there is none; for href that is
        // the response's first DAV:href.
        return nodes.getLength() == 0 ? null : nodes.item(0).getTextContent().trim();
    }
}
