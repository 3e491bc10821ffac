/*
 * Stand-in for the app maker's own HTML-to-Markdown converter (com.ixrebex.html2markdown.HTML2Md),
 * which was never published. It hands the conversion to the served package
 * io.github.furstenheim:copy_down (CopyDown), after jsoup has made every relative link and image
 * source absolute against the page URL, because CopyDown itself knows no base URL.
 */
package com.ixrebex.html2markdown;

import io.github.furstenheim.CopyDown;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public final class HTML2Md {

    private HTML2Md() {
    }

    /**
     * Converts an HTML page or fragment to Markdown.
     *
     * @param html    the HTML (a whole page or a fragment); null gives ""
     * @param baseUrl the URL the HTML came from, used to resolve relative href/src values; may be
     *                null or empty, in which case relative values are kept as they are
     */
    public static String convert(String html, String baseUrl) {
        if (html == null) {
            return "";
        }
        Document doc = Jsoup.parse(html, baseUrl != null ? baseUrl : "");

        // Code and styling carry no readable text; CopyDown would otherwise print their contents.
        doc.select("script, style, noscript, template").remove();

        makeAbsolute(doc, "href");
        makeAbsolute(doc, "src");

        // Only the body is converted: the head (title, meta, link) is not page content.
        Element body = doc.body();
        String content = body != null ? body.html() : doc.html();
        if (content.trim().isEmpty()) {
            return "";
        }
        return new CopyDown().convert(content);
    }

    private static void makeAbsolute(Document doc, String attribute) {
        for (Element element : doc.select("[" + attribute + "]")) {
            // "abs:" resolves against the document's base URI (or a <base href> in the page);
            // it gives "" when the value cannot be resolved, and then the value is left alone.
            String absolute = element.attr("abs:" + attribute);
            if (!absolute.isEmpty()) {
                element.attr(attribute, absolute);
            }
        }
    }
}
