/*
 * Builds one device turn of a dialog tree from a DOM element: the subtitles it shows, its media,
 * and the user options that answer it. Each UserOption child becomes a DialogNodeUserSide, which
 * builds the next DialogNodeDeviceSide from its NextDeviceSideNode child, so constructing the root
 * parses the whole tree recursively. The user side also uses the attribute lookup with alias
 * fallback. getLeafUserOptions walks the finished tree to gather the options that end a branch.
 */
package com.velbetec.speechtrainer.unit;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.DOMException;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import com.velbetec.speechtrainer.dialog.MediaSource;
import com.velbetec.speechtrainer.unit.builders.SentenceFileReader;

public class DialogNodeDeviceSide {

    public final Subtitle[] sentenceRefs;

    public final MediaSource media;

    public final DialogNodeUserSide[] userOptions;

    public DialogNodeDeviceSide(Element domNode, String folderPath) {
        NamedNodeMap attributes = domNode.getAttributes();
        sentenceRefs = parseSentenceRefs(attributes, folderPath);

        // Missing media attributes come back as null and are handed on as null to
        // MediaSource.fromFileNames.
        String video = getAttributeValue(attributes, "video", null);
        String audio = getAttributeValue(attributes, "audio", null);
        String image = getAttributeValue(attributes, "image", null);

        // Snapshot names accept either the short or the video-prefixed attribute, and the short
        // name wins when both are present.
        media = MediaSource.fromFileNames(folderPath, video,
                getAttributeValue(attributes, "startSnapshot", "videoStartSnapshot"),
                getAttributeValue(attributes, "endSnapshot", "videoEndSnapshot"),
                image, audio);

        final ArrayList<DialogNodeUserSide> userOptionsAL = new ArrayList<DialogNodeUserSide>();
        NodeList childNodes = domNode.getChildNodes();
        // Only element children named UserOption are kept, because addUserOption skips text,
        // comments and other elements, so userOptions is an empty array, not null, when none
        // match.
        for (int i = 0; i < childNodes.getLength(); i++) {
            addUserOption(folderPath, userOptionsAL, childNodes.item(i));
        }
        userOptions = userOptionsAL.toArray(new DialogNodeUserSide[0]);
    }

    // Looks up the attribute by name, falling back to the alias when it is missing.
    static String getAttributeValue(NamedNodeMap attrs, String name, String alias) {
        Node item = attrs.getNamedItem(name);
        if (item != null) {
            return item.getNodeValue();
        } else if (alias == null) {
            return null;
        } else {
            // The recursive call passes a null alias, so the lookup goes at most one level deep;
            // for example, with only videoStartSnapshot set, asking for startSnapshot returns that
            // value.
            return getAttributeValue(attrs, alias, null);
        }
    }

    /**
     * Subtitles come either from an inline sentenceStringId, giving one subtitle at offset 0, or
     * from a sentence file parsed by SubtitleParser; sentenceStringId takes precedence when both
     * exist, and with neither the array is empty.
     */
    private Subtitle[] parseSentenceRefs(NamedNodeMap attributes, String folderPath) {
        final ArrayList<Subtitle> ret = new ArrayList<Subtitle>();

        if (attributes.getNamedItem("sentenceStringId") != null) {
            int id = Integer.parseInt(attributes.getNamedItem("sentenceStringId").getNodeValue());
            // An id of 0 or below adds nothing, so sentenceStringId="0" yields an empty array; a
            // non-numeric value throws NumberFormatException out of the constructor.
            if (id > 0) ret.add(new Subtitle(id, 1, 0));
        } else if (attributes.getNamedItem("sentenceStringFile") != null) {
            try {
                String xmlString =
                        SentenceFileReader.readLocal(folderPath, attributes.getNamedItem("sentenceStringFile").getNodeValue());

                // When readLocal returns null, no subtitles are added.
                if (xmlString != null) {
                    SubtitleParser parser = new SubtitleParser(folderPath, xmlString);
                    for (Subtitle i : parser.subtitles) {
                        ret.add(i);
                    }
                }
            } catch (DOMException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ParserConfigurationException e){
                e.printStackTrace();
            } catch (SAXException e){
                e.printStackTrace();
            }
        }

        return ret.toArray(new Subtitle[0]);
    }

    // Walks the dialog tree and gathers the user options that end a branch.
    private Set<DialogNodeUserSide> collectLeafOptions(DialogNodeDeviceSide nd) {
        // This returns null only for a null node or null options; the constructor always sets
        // userOptions to an array, so nodes built here yield a set.
        if ((nd == null) || (nd.userOptions == null)) {
            return null;
        }
        Set<DialogNodeUserSide> nextLevel = new HashSet<DialogNodeUserSide>();
        for (DialogNodeUserSide dialogNodeUserSide : nd.userOptions) {
            // A non-leaf option's next node has at least one option, so the recursive call returns
            // a set; the HashSet merges options only by identity, since DialogNodeUserSide does
            // not override equals.
            if (dialogNodeUserSide.isLeaf()) {
                nextLevel.add(dialogNodeUserSide);
            } else {
                nextLevel.addAll(collectLeafOptions(dialogNodeUserSide.nextNode));
            }
        }

        return nextLevel;
    }

    /**
     * Example: a root with option A (no next node) and option B, whose next node has leaf options
     * C and D, gives {A, C, D}; B itself is not included.
     */
    public Set<DialogNodeUserSide> getLeafUserOptions() {
        return collectLeafOptions(this);
    }

    protected void addUserOption(String folderPath, ArrayList<DialogNodeUserSide> userOptions, Node item) {
        if ((item instanceof Element) && (item.getNodeName().equals("UserOption"))) {
            userOptions.add(new DialogNodeUserSide((Element) item, folderPath));
        }
    }

    @Override
    public String toString() {
        return String.format("DialogNodeDeviceSide with NodeMedia %s", media == null ? "NULL" : media.toString());
    }
}
