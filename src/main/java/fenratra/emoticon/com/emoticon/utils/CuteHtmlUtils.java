/*
 * Scrapes emoticon listing and detail pages with Jsoup and hands the results to listeners on the
 * UI thread. Every public method follows the same pattern: a new background Thread downloads and
 * parses a page, fills a list created before the thread started, then posts the result through the
 * Activity's runOnUiThread. Any exception during the fetch or the parse is printed and reported as
 * onResult(false, null). For the index page only, getCutes also merges category rows into its list
 * through resetCutes, giving the mixed type 0 and type 1 list that CuteAdapter renders.
 */
package fenratra.emoticon.com.emoticon.utils;

import android.app.Activity;
import android.text.TextUtils;

import fenratra.emoticon.com.emoticon.Constant;
import fenratra.emoticon.com.emoticon.bean.Cute;
import fenratra.emoticon.com.emoticon.bean.CuteClass;
import fenratra.emoticon.com.emoticon.listener.OnCuteDetailResultListener;
import fenratra.emoticon.com.emoticon.listener.OnCuteResultListener;

import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class CuteHtmlUtils {
    /**
     * The Activity is needed for runOnUiThread, which moves each listener call off the worker
     * thread.
     */
    private Activity context;

    public CuteHtmlUtils(Activity context) {
        this.context = context;
    }

    /**
     * Walks every div in the page, nested ones included, and sorts each by its class attribute;
     * matching uses contains, so a class attribute such as "bqblock left" also counts as bqblock.
     */
    public void getCutes(final String url, final OnCuteResultListener listener) {
        final List<Cute> cutes = new ArrayList<>();
        final List<CuteClass> cuteClasses = new ArrayList<>();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Document document = Jsoup.connect(url).get();
                    for (Element divEle : document.getElementsByTag("div")) {
                        String className = divEle.className();
                        if (className.contains("bqblock")) {
                            Elements imgEles = divEle.getElementsByTag("img");
                            // The entry's link and title come from the first anchor in the block;
                            // a block with no anchor leaves aEle null, and the whole fetch then
                            // ends in the catch block as a failure.
                            Element aEle = divEle.getElementsByTag("a").first();
                            Cute cute = new Cute();
                            cute.setType(0);
                            cute.setDetailUrl(aEle.attr("href"));
                            cute.setTitle(aEle.attr("title"));
                            List<String> cs = new ArrayList<>();
                            for (Element imgEle : imgEles) {
                                if (imgEle != null) {
                                    // Images are read from the src2 attribute, not src; an img
                                    // without it adds an empty string, because Jsoup's attr
                                    // returns "" for a missing attribute.
                                    String src = imgEle.attr("src2");
                                    cs.add(src);
                                }
                            }
                            cute.setCutes(cs);
                            cutes.add(cute);
                        } else if (className.contains("newest")) {
                            Elements aEles = divEle.getElementsByTag("a");
                            for (Element aEle : aEles) {
                                // Only links whose text is longer than four characters become
                                // categories, so a four-character label is skipped.
                                if (aEle.text().length() > 4) {
                                    CuteClass cuteClass = new CuteClass();
                                    // The href is joined to Constant.Cute_Host with a slash
                                    // between them to form the category URL.
                                    cuteClass.setUrl(Constant.Cute_Host + "/" + aEle.attr("href"));
                                    cuteClass.setTitle(aEle.text());
                                    cuteClasses.add(cuteClass);
                                }
                            }

                        }
                    }
                    // The lists were filled on the worker thread, and they are read only here,
                    // after runOnUiThread has posted the callback.
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Category rows are merged in only when url is exactly the host plus
                            // /biaoqing/index.html; other pages return the emoticon entries alone,
                            // and the categories collected from them are dropped.
                            if ((Constant.Cute_Host + "/biaoqing/index.html").equals(url)) {
                                listener.onResult(true, resetCutes(cutes, cuteClasses));
                            } else {
                                listener.onResult(true, cutes);
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onResult(false, null);
                        }
                    });
                }
            }
        }).start();
    }

    // Inserts a class row (type 1) of four categories between the emoticon entries
    private List<Cute> resetCutes(List<Cute> cutes, List<CuteClass> cuteClasses) {
        // Worked example with 9 categories and 5 entries: idx1 0 gives idx2 4, so categories 0 to
        // 3 form a row inserted at index 1. idx1 4 gives idx2 8, so categories 4 to 7 form a row
        // inserted at index 5 of the list, which now holds six items. idx1 8 gives idx2 12, past
        // 9, so the loop stops and category 8 is never shown. Rows land at 1, 5, 9 and so on,
        // three entries apart, and a row is appended instead once its index reaches the end.
        int idx1 = 0;
        do {
            int idx2 = idx1 + 4;
            if (idx2 > cuteClasses.size()) break;
            Cute cute = new Cute();
            cute.setType(1);
            // subList returns a view backed by cuteClasses, so each row shares that list rather
            // than owning a copy.
            cute.setCuteClasses(cuteClasses.subList(idx1, idx2));
            // The pre-increment makes the insert index idx1 + 1, which keeps the first emoticon
            // entry above the first row.
            if (++idx1 < cutes.size()) {
                cutes.add(idx1, cute);
            } else {
                cutes.add(cute);
            }
            idx1 = idx2;
        } while (true);
        return cutes;
    }

    /**
     * Collects the src of every img inside the first element with class down_img and skips empty
     * ones; a page without that element leaves divEle null, and the fetch ends in the catch block
     * as a failure.
     */
    public void getCuteDetails(final String url, final OnCuteDetailResultListener listener) {
        final List<String> details = new ArrayList<>();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Document document = Jsoup.connect(url).get();
                    Elements divEles = document.getElementsByClass("down_img");
                    Element divEle = divEles.first();
                    Elements imgEles = divEle.getElementsByTag("img");
                    for (Element imgEle : imgEles) {
                        String src = imgEle.attr("src");
                        if (!TextUtils.isEmpty(src)) {
                            details.add(src);
                        }
                    }
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onResult(true, details);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onResult(false, null);
                        }
                    });
                }
            }
        }).start();
    }

    public void getCuteHots(final OnCuteResultListener listener) {
        final List<Cute> cutes = new ArrayList<>();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Always reads the index page; the first bq_list element supplies one Cute per
                    // link.
                    Document document = Jsoup.connect(Constant.Cute_Host + "/biaoqing/index.html").get();
                    Elements divEles = document.getElementsByClass("bq_list");
                    Element divEle = divEles.first();
                    Elements aEles = divEle.getElementsByTag("a");
                    for (Element aEle : aEles) {
                        Cute cute = new Cute();
                        // The href is appended to the host with no slash between them, unlike the
                        // category links in getCutes; these entries get only a detail URL and a
                        // title.
                        cute.setDetailUrl(Constant.Cute_Host + aEle.attr("href"));
                        cute.setTitle(aEle.text());
                        cutes.add(cute);
                    }
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onResult(true, cutes);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onResult(false, null);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Parses the same block shape as the bqblock branch of getCutes, but only for s_block elements
     * under the element whose id is idName; if no element has that id, the null result ends in the
     * catch block as a failure.
     */
    public void getHotCutes(final String url, final String idName, final OnCuteResultListener listener) {
        final List<Cute> cutes = new ArrayList<>();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Document document = Jsoup.connect(url).get();
                    Element divEleId = document.getElementById(idName);
                    Elements divEles = divEleId.getElementsByClass("s_block");
                    for (Element divEle : divEles) {
                        Elements imgEles = divEle.getElementsByTag("img");
                        Element aEle = divEle.getElementsByTag("a").first();
                        Cute cute = new Cute();
                        cute.setType(0);
                        cute.setDetailUrl(aEle.attr("href"));
                        cute.setTitle(aEle.attr("title"));
                        List<String> cs = new ArrayList<>();
                        for (Element imgEle : imgEles) {
                            if (imgEle != null) {
                                String src = imgEle.attr("src2");
                                cs.add(src);
                            }
                        }
                        cute.setCutes(cs);
                        cutes.add(cute);
                    }
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onResult(true, cutes);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onResult(false, null);
                        }
                    });
                }
            }
        }).start();
    }
}
