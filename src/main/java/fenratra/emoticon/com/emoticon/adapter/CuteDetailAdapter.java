/*
 * Shows each image URL from a list in its own ImageView, loaded through ImageUtils.loadBigImage
 * when the row is bound, and reports a tap on an image by its position to an OnReClickListener.
 */
package fenratra.emoticon.com.emoticon.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import fenratra.emoticon.com.emoticon.R;
import fenratra.emoticon.com.emoticon.listener.OnReClickListener;
import fenratra.emoticon.com.emoticon.utils.ImageUtils;

import java.util.List;

public class CuteDetailAdapter extends RecyclerView.Adapter<CuteDetailAdapter.ViewHolder> {
    private List<String> emotions;
    private Context context;
    private OnReClickListener listener;

    public CuteDetailAdapter(Context context, List<String> emotions) {
        this.context = context;
        this.emotions = emotions;
    }

    /**
     * The listener is stored for the click handlers created in onBindViewHolder, which call it
     * directly, so it should be set before the user can tap an image.
     */
    public void setOnItemClickListener(OnReClickListener listener) {
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_cutedetail, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        String url = emotions.get(position);

        ImageUtils.loadBigImage(context, url, holder.cute_detail_iv, null);

        holder.cute_detail_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is the value captured at bind time, so it names the row this holder
                // showed when it was last bound.
                listener.onClick(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return emotions.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView cute_detail_iv;

        public ViewHolder(View view) {
            super(view);
            cute_detail_iv = view.findViewById(R.id.cute_detail_iv);
        }
    }
}
