package com.lorridor.utils.text;

public class UtilsText {

	/**
	 * Gets the text of an HTML fragment: line breaks and paragraphs become new lines, other tags
	 * are dropped and the basic entities are decoded.
	 */
	public static String html2Text(String html) {
		if (html == null) {
			return ""; //$NON-NLS-1$
		}
		return html.replaceAll("(?i)<(br|/p)\\s*/?>", "\n").replaceAll("<[^>]*>", "") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				.replace("&nbsp;", " ").replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$
				.replace("&amp;", "&").trim(); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
