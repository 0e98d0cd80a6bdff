/*
 * Stand-in for the LMS server: its memory. Accounts, sessions, the mails it "sends" (forgotten
 * credentials), feedback and progress reports are records of named fields, kept in memory and
 * written after each change to <state dir>/state.xml, which is read back at start, so a restart
 * keeps them. Plain JDK (javax.xml) only.
 */
package lms;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;

final class LmsState {
    /** A record's long free text (a mail body, feedback, a JSON report) is the element's text. */
    static final String TEXT = "text";

    final File file;
    /** Records in file order, each an element name ("Account", "Session", ...) with its fields. */
    private final List<Map<String, String>> records = new ArrayList<>();

    LmsState(File dir) throws Exception {
        dir.mkdirs();
        file = new File(dir, "state.xml");
        if (!file.isFile())
            return;
        NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file)
                .getDocumentElement().getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            if (!(nodes.item(i) instanceof Element))
                continue;
            Element element = (Element) nodes.item(i);
            Map<String, String> record = new LinkedHashMap<>();
            record.put("kind", element.getTagName());
            NamedNodeMap attributes = element.getAttributes();
            for (int a = 0; a < attributes.getLength(); a++)
                record.put(attributes.item(a).getNodeName(), attributes.item(a).getNodeValue());
            if (element.hasChildNodes())
                record.put(TEXT, element.getTextContent());
            records.add(record);
        }
    }

    /** Every record of a kind, oldest first. */
    List<Map<String, String>> all(String kind) {
        List<Map<String, String>> found = new ArrayList<>();
        for (Map<String, String> record : records)
            if (kind.equals(record.get("kind")))
                found.add(record);
        return found;
    }

    /** The first record of a kind whose field equals the value (ignoring case), or null. */
    Map<String, String> find(String kind, String field, String value) {
        for (Map<String, String> record : all(kind))
            if (value != null && value.equalsIgnoreCase(record.get(field)))
                return record;
        return null;
    }

    /** Adds a record from field/value pairs; null values are left out. */
    Map<String, String> add(String kind, String... fieldsAndValues) {
        Map<String, String> record = new LinkedHashMap<>();
        record.put("kind", kind);
        for (int i = 0; i + 1 < fieldsAndValues.length; i += 2)
            if (fieldsAndValues[i + 1] != null)
                record.put(fieldsAndValues[i], fieldsAndValues[i + 1]);
        records.add(record);
        return record;
    }

    void save() throws Exception {
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        Element root = (Element) doc.appendChild(doc.createElement("LmsState"));
        for (Map<String, String> record : records) {
            Element element = doc.createElement(record.get("kind"));
            for (Map.Entry<String, String> field : record.entrySet())
                if (TEXT.equals(field.getKey()))
                    element.setTextContent(field.getValue());
                else if (!"kind".equals(field.getKey()))
                    element.setAttribute(field.getKey(), field.getValue());
            root.appendChild(element);
        }
        Transformer out = TransformerFactory.newInstance().newTransformer();
        out.setOutputProperty(OutputKeys.INDENT, "yes");
        File temp = new File(file.getPath() + ".tmp");
        out.transform(new DOMSource(doc), new StreamResult(temp));
        if (!temp.renameTo(file))
            throw new java.io.IOException("cannot write " + file);
    }
}
