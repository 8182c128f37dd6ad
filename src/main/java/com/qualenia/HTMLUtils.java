/*
 * String helpers that turn feed text into pages for web views.
 */
package com.qualenia;

import android.content.Context;

import org.w3c.dom.Node;

public class HTMLUtils {

	/**
	 * The full text of node, its descendants' text and CDATA included.
	 */
	public static String getNodeTextContent(Node node) {
		return node.getTextContent();
	}

	/**
	 * An HTML page with title as its heading above content, on the views' background colour.
	 */
	public static String contentWithBgColorTitle(Context context, String content, String title) {
		// Masking with 0xFFFFFF drops the alpha byte and %06X pads to six hex digits, so
		// Color.rgb(0x10, 0x10, 0x10) gives #101010.
		String bg = String.format("#%06X", Global.viewBgColor & 0xFFFFFF);
		return "<html><body style=\"background-color:" + bg + ";color:#FFFFFF\"><h2>" + title + "</h2>"
				+ content + "</body></html>";
	}
}
