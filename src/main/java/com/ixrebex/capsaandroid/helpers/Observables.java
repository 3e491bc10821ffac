package com.ixrebex.capsaandroid.helpers;

import com.crashlytics.android.Crashlytics;
import com.ixrebex.capsa.CapsaManager;
import com.ixrebex.capsa.CapsaNote;
import com.ixrebex.capsa.io.CapsaPath;
import com.ixrebex.capsaandroid.network.ReadabilityService;
import com.ixrebex.html2markdown.HTML2Md;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Entities;
import org.jsoup.select.Elements;

import rx.Observable;
import rx.functions.Func1;

public class Observables {

    private static Observables instance = null;

    protected Observables() {

    }

    public static Observables getInstance() {
        if (instance == null) {
            instance = new Observables();
        }
        return instance;
    }

    public Observable<String> renderNote(final CapsaNote capsaNote, final int fontColor) {

        return Observable.just(capsaNote).map(new Func1<CapsaNote, String>() {
            @Override
            public String call(CapsaNote capsaNote) {
                String css = "img {\n" +
                        "\tmax-width: 100%;\n" +
                        "\theight: auto;\n" +
                        "\twidth: auto; /* for ie9 */\n" +
                        "}";


                // The mask drops the alpha byte so only RGB is printed: for example 0xFF336699
                // becomes "#336699", and a negative int color is handled the same way.
                String hexColor = String.format("#%06X", (0xFFFFFF & fontColor));

                css += "\nbody {\n" +
                        "\tcolor: " + hexColor + ";\n" +
                        "}\n\n" +
                        "a {\n" +
                        "\tcolor: " + hexColor + ";\n" +
                        "\tfont-weight: bold;\n" +
                        "}";

                // The CSS string is handed to the renderer together with the note; the second
                // argument is passed as null.
                String html = CapsaManager.getInstance().renderNote(capsaNote, null, css);

                // attachment images are rewritten to the capsaimg:// scheme
                Document doc = Jsoup.parse(html);
                doc.outputSettings().charset("UTF-8");
                doc.outputSettings().escapeMode(Entities.EscapeMode.xhtml);

                // Only img elements are examined; src values that are not valid attachment names,
                // such as remote URLs, are left unchanged.
                Elements elements = doc.select("img");

                for (Element element : elements) {
                    String src = element.attr("src");

                    if (CapsaPath.isValidAttachmentName(src)) {
                        try {
                            element.attr("src", "capsaimg://" + URLEncoder.encode(src, "UTF-8"));
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                            Crashlytics.logException(e);
                        }

                    }
                }

                return doc.outerHtml();
            }
        });
    }

    public Observable<CapsaNote> createNoteFromURL(final URL url, final CapsaPath capsaPath, boolean readability) {


        // The footer is a Markdown link whose text and target are both the full URL, appended to
        // every created note.
        final String noteFooter = "[" + url.toString() + "](" + url.toString() + ")";

        // One client serves both the Readability request and the direct fetch.
        final OkHttpClient client = new OkHttpClient();

        Observable<String> observable;

        if (readability) {
            ReadabilityService readabilityService = new ReadabilityService(client);

            observable = readabilityService.requestUrl(url.toString()).map(new Func1<Map<String, Object>, String>() {
                @Override
                public String call(Map<String, Object> map) {
                    return getContentFromReadabilityResponse(map, url.toString());
                }
            });
        } else {
            // Direct fetch path: the request is built and executed synchronously inside map, so it
            // blocks the subscribing thread.
            observable = Observable.just(url).map(new Func1<URL, String>() {
                @Override
                public String call(URL url) {
                    String content;

                    Request request = new Request.Builder()
                            .url(url)
                            .build();

                    try {
                        Response response = client.newCall(request).execute();
                        // A non-200 reply does not fail the stream; the note content becomes the
                        // link plus an error line with the status code and message, and the footer
                        // link is added after that as well.
                        if (response.code() != 200) {
                            content = "[" + url.toString() + "](" + url.toString() + ")\n\n[ERROR] Retrieving the page, statusCode: " + response.code() + " " + response.message();
                        } else {
                            // The page URL is passed as base URI so relative links can be resolved
                            // during parsing and Markdown conversion.
                            Document doc = Jsoup.parse(response.body().string(), url.toString());
                            content = HTML2Md.convert(doc.outerHtml(), url.toString());
                        }
                    } catch (IOException e) {
                        content = "[" + url.toString() + "](" + url.toString() + ")\n\n[ERROR] Retrieving the page";
                    }

                    return content;
                }
            });
        }


        // cache() makes later subscribers reuse the first result, so the page is fetched and the
        // note created at most once per returned observable.
        return observable.map(new Func1<String, CapsaNote>() {
            @Override
            public CapsaNote call(String content) {
                String noteContent = content + "\n\n" + noteFooter;
                return CapsaManager.getInstance().createNote(capsaPath, noteContent, null);
            }
        }).cache();
    }

    /**
     * Builds Markdown from the Readability map: a "# " heading from title, an image line from
     * lead_image_url, then content converted from HTML; each missing key is skipped, and a null
     * map gives an empty string.
     */
    private static String getContentFromReadabilityResponse(Map<String, Object> jsonResponse, String baseUrl) {
        StringBuilder content = new StringBuilder();

        // we build the content
        // title, image and content
        if (jsonResponse != null) {
            if (jsonResponse.get("title") != null) {
                content.append("# ").append(jsonResponse.get("title"));
                content.append("\n\n");
            }

            if (jsonResponse.get("lead_image_url") != null) {
                content.append("![](").append(jsonResponse.get("lead_image_url")).append(")");
                content.append("\n\n");
            }

            if (jsonResponse.get("content") != null) {
                content.append(HTML2Md.convert((String) jsonResponse.get("content"), baseUrl));
            }

        }

        return content.toString();
    }
}
