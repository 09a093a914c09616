/*
 * Binds locally stored Emotion images into RecyclerView grid cells, each sized to a third of the
 * screen width and scaled by the image's aspect ratio. A tap on a cell reports its position to
 * OnReClickListener. The share icon opens a PopBottom offering QQ, WeChat and delete. A long press
 * picks its action from the "easy" setting in UserShareSet. Delete is only passed on to
 * OnDeleteListener; the adapter never edits its own list. Both listeners must be set before the
 * user taps, and the context must be an Activity, because it is cast to one to read the display
 * size and to share.
 */
package fenratra.emoticon.com.emoticon.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import fenratra.emoticon.com.emoticon.R;
import fenratra.emoticon.com.emoticon.bean.Emotion;
import fenratra.emoticon.com.emoticon.listener.OnDeleteListener;
import fenratra.emoticon.com.emoticon.listener.OnPopItemClickListener;
import fenratra.emoticon.com.emoticon.listener.OnReClickListener;
import fenratra.emoticon.com.emoticon.utils.DensityUtil;
import fenratra.emoticon.com.emoticon.utils.ImageUtils;
import fenratra.emoticon.com.emoticon.utils.Share;
import fenratra.emoticon.com.emoticon.utils.UserShareSet;
import fenratra.emoticon.com.emoticon.view.PopBottom;

import com.bumptech.glide.Glide;

import java.util.List;

public class EmoAdapter extends RecyclerView.Adapter<EmoAdapter.ViewHolder> {

    private Context context;
    private List<Emotion> emotions;
    private OnReClickListener listener;
    private OnDeleteListener deleteListener;
    private int tvWidth = 0;
    private UserShareSet userShareSet;

    public EmoAdapter(Context context, List<Emotion> emotions) {
        this.context = context;
        // The list is kept by reference, not copied, so changes the caller makes show up after it
        // notifies the adapter.
        this.emotions = emotions;
        userShareSet = new UserShareSet(context);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_emotion, parent, false);
        tvWidth = view.getMeasuredWidth();
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // The tag stores the position this ImageView was last bound to. When a recycled holder is
        // bound to a different position, the Glide request still attached to the view is cleared
        // first, so an older image cannot land on top of the new one.
        final Object boundPosition = holder.emo_iv_emo.getTag(R.id.emo_iv_emo);
        if (boundPosition != null && ((int) boundPosition != position)) {
            Glide.with(context).clear(holder.emo_iv_emo);
        }
        final Emotion emotion = emotions.get(position);

        ImageUtils.loadLocImage(context, emotion.getSystemPath(), holder.emo_iv_emo);
        // The GIF badge uses INVISIBLE rather than GONE, so the cell layout keeps the same shape
        // whether or not the badge is shown.
        if (ImageUtils.getImgType(emotion.getSystemPath()).equals("gif")){
            holder.emo_iv_gif.setVisibility(View.VISIBLE);
        }else {
            holder.emo_iv_gif.setVisibility(View.INVISIBLE);
        }
        holder.emo_iv_emo.setTag(R.id.emo_iv_emo, position);

        //设置iv大小
        ViewGroup.LayoutParams layoutParams = holder.emo_rl_container.getLayoutParams();
        double height = emotion.getHeight();
        double width = emotion.getWidth();
        Point outSize = new Point();
        ((Activity) context).getWindowManager().getDefaultDisplay().getRealSize(outSize);
        // Cell width is the real screen width divided by three, minus 5dp. For example, on a 1080
        // px screen where dp2px(5) returns 15, the width is 360 - 15 = 345.
        tvWidth = outSize.x / 3 - DensityUtil.dp2px(context, 5);
        // Height keeps the image's aspect ratio using double division. For example, a 200x100
        // image at width 345 gives 345 * 0.5 = 172.5, which is truncated to 172. A stored width of
        // 0 gives Infinity (cast to Integer.MAX_VALUE) or, when height is also 0, NaN (cast to 0).
        layoutParams.height = (int) (tvWidth * (height / width));
        holder.emo_rl_container.setLayoutParams(layoutParams);
        holder.emo_rl_container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position captured at bind time is the one reported, so it stays correct only
                // as long as the adapter is notified whenever items move.
                listener.onClick(position);
            }
        });

        //显示分享pop
        holder.emo_iv_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPop(emotion);
            }
        });

        holder.emo_rl_container.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // A value of 1 shares straight to QQ and 2 straight to WeChat; 0 or any other
                // value falls back to the share popup.
                switch (userShareSet.getEasy()){
                    case 0:
                        showPop(emotion);
                        break;
                    case 1:
                        Share.instance((Activity) context).shareImgToQQ(emotion.getSystemPath());
                        break;
                    case 2:
                        Share.instance((Activity) context).shareImgToWechat(emotion.getSystemPath());
                        break;
                    default:
                        showPop(emotion);
                }
                // Returning true consumes the long press, so the container's click listener does
                // not also fire when the finger is released.
                return true;
            }
        });
    }

    //显示分享的pop
    private void showPop(final Emotion emotion) {
        PopBottom popBottom = new PopBottom(context);
        // Each menu entry's id is its string resource id, and the switch below matches on those
        // same ids, so the labels and actions must be changed together.
        popBottom.showPop(new int[]{R.string.share_qq, R.string.share_wechat, R.string.share_delete},
                new OnPopItemClickListener() {
                    @Override
                    public void onItemClick(int id) {
                        switch (id) {
                            case R.string.share_qq:
                                Share.instance(((Activity) context)).shareImgToQQ(emotion.getSystemPath());
                                break;
                            case R.string.share_wechat:
                                Share.instance(((Activity) context)).shareImgToWechat(emotion.getSystemPath());
                                break;
                            case R.string.share_delete:
                                //删除
                                deleteListener.onDelete(emotion);
                                break;
                        }
                    }
                });
    }

    public void setOnItemClickListener(OnReClickListener listener) {
        this.listener = listener;
    }

    public void setOnItemDeleteListener(OnDeleteListener deleteListener) {
        this.deleteListener = deleteListener;
    }

    @Override
    public int getItemCount() {
        return emotions.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView emo_iv_share;
        public ImageView emo_iv_emo;
        public RelativeLayout emo_rl_container;
        public ImageView emo_iv_gif;

        public ViewHolder(View itemView) {
            super(itemView);
            emo_iv_share = itemView.findViewById(R.id.emo_iv_share);
            emo_iv_emo = itemView.findViewById(R.id.emo_iv_emo);
            emo_rl_container = itemView.findViewById(R.id.emo_rl_container);
            emo_iv_gif = itemView.findViewById(R.id.emo_iv_gif);
        }
    }
}
