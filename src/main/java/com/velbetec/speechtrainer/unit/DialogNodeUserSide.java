/*
 * Builds one user option of a dialog tree from a UserOption element: its numeric ids, its media
 * and, if present, the device node that follows it. Constructing it parses the following subtree
 * through DialogNodeDeviceSide, so the two classes recurse into each other until an option has no
 * NextDeviceSideNode child.
 */
package com.velbetec.speechtrainer.unit;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import com.velbetec.speechtrainer.dialog.MediaSource;

public class DialogNodeUserSide {

	public final int optionNodeId;

	public final int sentenceStringId;

	public final MediaSource media;

	public final DialogNodeDeviceSide nextNode;

	public DialogNodeUserSide(Element item, String folderPath) {
		// Both ids are required: a missing attribute makes getNamedItem return null and fails with
		// NullPointerException, and a non-numeric value fails with NumberFormatException.
		this.optionNodeId = Integer.parseInt(item.getAttributes().getNamedItem("optionNodeId").getNodeValue());
		this.sentenceStringId = Integer.parseInt(item.getAttributes().getNamedItem("sentenceStringId").getNodeValue());

		String video = DialogNodeDeviceSide.getAttributeValue(item.getAttributes(), "video", null);
		String audio = DialogNodeDeviceSide.getAttributeValue(item.getAttributes(), "audio", null);
		String image = DialogNodeDeviceSide.getAttributeValue(item.getAttributes(), "image", null);

		this.media = MediaSource.fromFileNames(folderPath, video,
				DialogNodeDeviceSide.getAttributeValue(item.getAttributes(), "startSnapshot", "videoStartSnapshot"),
				DialogNodeDeviceSide.getAttributeValue(item.getAttributes(), "endSnapshot", "videoEndSnapshot"),
				image, audio);

		nextNode = parseNextNode(folderPath, item.getChildNodes());
	}

	protected DialogNodeDeviceSide parseNextNode(String folderPath, NodeList items) {
		for (int i = 0; i < items.getLength(); i++) {
			Node item = items.item(i);
			// Only the first NextDeviceSideNode child is used, and any later ones are ignored.
			if ((item instanceof Element) && (item.getNodeName().equals("NextDeviceSideNode"))) {
				return new DialogNodeDeviceSide((Element) item, folderPath);
			}
		}

		return null;
	}

	public boolean isLeaf() {
		// An option counts as a leaf when nothing follows it or when the following node offers no
		// options.
		return (nextNode == null) || (nextNode.userOptions == null) || (nextNode.userOptions.length == 0);
	}

	@Override
	public String toString() {
		return String.format("DialogNodeUserSide of node ID %d, and string ID %d, and Media %s",
				optionNodeId, sentenceStringId, media);
	}
}
