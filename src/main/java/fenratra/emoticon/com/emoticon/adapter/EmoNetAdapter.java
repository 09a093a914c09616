/*
 * Shows remote Emotion images, loaded from their download URL, in RecyclerView cells with
 * download, QQ and WeChat buttons. A tap on a cell reports its position to OnReClickListener. A
 * download is sent to the HotFragment if one was given, and otherwise to the hosting
 * NetSearchActivity, so one adapter serves both screens. Shares pass the download URL rather than
 * a local path. The context must be an Activity, because it is cast to one for sharing.
 */
package fenratra.emoticon.com.emoticon.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import fenratra.emoticon.com.emoticon.R;
import fenratra.emoticon.com.emoticon.activity.NetSearchActivity;
import fenratra.emoticon.com.emoticon.bean.Emotion;
import fenratra.emoticon.com.emoticon.fragment.HotFragment;
import fenratra.emoticon.com.emoticon.listener.OnReClickListener;
import fenratra.emoticon.com.emoticon.utils.ImageUtils;
import fenratra.emoticon.com.emoticon.utils.Share;

import java.util.List;

public class EmoNetAdapter extends RecyclerView.Adapter<EmoNetAdapter.ViewHolder> {

    private Context context;
    private List<Emotion> emotions;
    private OnReClickListener listener;
    private int tvWidth = 0;
    /**
     * Null when the adapter is created from the search screen; this field decides where download
     * taps go.
     */
    private HotFragment hotFragment;

    public EmoNetAdapter(Context context, List<Emotion> emotions, HotFragment hotFragment) {
        this.context = context;
        this.emotions = emotions;
        this.hotFragment = hotFragment;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_emotionnet, parent, false);
        tvWidth = view.getMeasuredWidth();
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final Emotion emotion = emotions.get(position);

        // Loads from the network URL, unlike EmoAdapter, which loads a local file path.
        ImageUtils.loadNetImage(context, emotion.getDownUrl(), holder.emo_iv_emo);

        if (ImageUtils.getImgType(emotion.getSystemPath()).equals("gif")){
            holder.emonet_iv_gif.setVisibility(View.VISIBLE);
        }else {
            holder.emonet_iv_gif.setVisibility(View.INVISIBLE);
        }

        holder.emo_rl_container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reports the bind-time position, so the caller indexes its own list with it.
                listener.onClick(position);
            }
        });

        //下载
        holder.emonet_iv_download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fragment takes priority. If there is no fragment and the context is not a
                // NetSearchActivity, the tap does nothing.
                if (hotFragment != null) {
                    hotFragment.downLoadStart(emotion);
                } else if (context instanceof NetSearchActivity) {
                    ((NetSearchActivity)context).downLoadStart(emotion);
                }
            }
        });
        //分享到qq
        holder.emo_iv_qq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shares the remote URL directly, so the image does not need to be downloaded
                // first.
                Share.instance((Activity) context).shareImgToQQ(emotion.getDownUrl());
            }
        });
        //分享到微信
        holder.emo_iv_wechat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Share.instance((Activity) context).shareImgToWechat(emotion.getDownUrl());
            }
        });
    }

    public void setOnItemClickListener(OnReClickListener listener) {
        this.listener = listener;
    }


    @Override
    public int getItemCount() {
        return emotions.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView emo_iv_qq;
        public ImageView emo_iv_wechat;
        public ImageView emo_iv_emo;
        public RelativeLayout emo_rl_container;
        public ImageView emonet_iv_download;
        public ImageView emonet_iv_gif;

        public ViewHolder(View itemView) {
            super(itemView);
            // The field names differ from the layout ids (emonet_*), so the layout ids are the
            // ones to check when editing item_emotionnet.
            emo_iv_qq = itemView.findViewById(R.id.emonet_iv_qq);
            emo_iv_wechat = itemView.findViewById(R.id.emonet_iv_wechat);
            emo_iv_emo = itemView.findViewById(R.id.emonet_iv_emonet);
            emonet_iv_gif = itemView.findViewById(R.id.emonet_iv_gif);
            emo_rl_container = itemView.findViewById(R.id.emonet_rl_container);
            emonet_iv_download = itemView.findViewById(R.id.emonet_iv_download);
        }
    }
}
