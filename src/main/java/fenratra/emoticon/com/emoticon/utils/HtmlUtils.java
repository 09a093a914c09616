package fenratra.emoticon.com.emoticon.utils;

import android.os.Handler;
import android.os.Looper;

import fenratra.emoticon.com.emoticon.Constant;
import fenratra.emoticon.com.emoticon.bean.Emotion;
import fenratra.emoticon.com.emoticon.listener.OnGetNetEmotionListener;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads a list or search page of the net emoticon site on a worker thread. Each picture
 * (img with data-original, its description in alt) becomes an Emotion; the answer comes on the
 * main thread, (false, null) for a failed load or a page without pictures.
 */
public class HtmlUtils {
    private final Handler main = new Handler(Looper.getMainLooper());

    public void getEmotionFromUrl(final String url, final OnGetNetEmotionListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<Emotion> emotions = new ArrayList<>();
                try {
                    Document document = Jsoup.connect(url).get();
                    for (Element img : document.select("img[data-original]")) {
                        String downUrl = img.absUrl("data-original");
                        String name = ImageUtils.getImgName(downUrl);
                        Emotion emotion = new Emotion();
                        emotion.setDownUrl(downUrl);
                        emotion.setEmotionId(name);
                        emotion.setDeDescribe(img.attr("alt") + "@dep@" + ImageUtils.getImgType(name));
                        emotion.setSystemPath(Constant.Save_Emotion_Path + name);
                        emotions.add(emotion);
                    }
                } catch (IOException e) {
                    emotions.clear();
                }
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (emotions.isEmpty()) {
                            listener.onResult(false, null);
                        } else {
                            listener.onResult(true, emotions);
                        }
                    }
                });
            }
        }).start();
    }
}
