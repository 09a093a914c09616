/*
 * Feeds a RecyclerView from a list of Cute entries that come in two shapes, picked by each entry's
 * getType value: type 1 becomes a row of up to four category buttons, and any other value becomes
 * a card with a title and three preview images. getItemViewType passes the type to
 * onCreateViewHolder, which inflates the matching layout, and onBindViewHolder then tells the two
 * holders apart with instanceof. A tap on a category button or on a card opens CuteDetailsActivity
 * with the chosen url and title as the extras "url" and "title".
 */
package fenratra.emoticon.com.emoticon.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import fenratra.emoticon.com.emoticon.R;
import fenratra.emoticon.com.emoticon.activity.CuteDetailsActivity;
import fenratra.emoticon.com.emoticon.bean.Cute;
import fenratra.emoticon.com.emoticon.bean.CuteClass;
import fenratra.emoticon.com.emoticon.utils.ImageUtils;
import fenratra.emoticon.com.emoticon.view.RoundTextView;

import java.util.List;

public class CuteAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    /**
     * Kept by reference, not copied, so changes the caller makes to this list show up only after
     * the adapter is notified.
     */
    private List<Cute> emotions;

    public CuteAdapter(Context context, List<Cute> emotions) {
        this.context = context;
        this.emotions = emotions;
    }

    @Override
    public int getItemViewType(int position) {
        // The raw type number is the view type, so onCreateViewHolder must agree with it: 1
        // selects the category row, and every other value selects the image card.
        return emotions.get(position).getType();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only 1 is tested; 0, 2 or any other number all fall through to the image card layout.
        if (viewType == 1) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_cute_hot, parent, false);
            return new ViewClassHolder(view);
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.item_cute_emotion, parent, false);
            return new ViewCuteHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // final so that the anonymous click listeners below capture the entry bound at this
        // moment.
        final Cute emotion = emotions.get(position);
        if (holder instanceof ViewClassHolder) {
            ViewClassHolder viewHolder = (ViewClassHolder) holder;
            // Each button is filled only if the entry has that many categories; with two
            // categories, for example, indexes 0 and 1 are set and class3 and class4 are left as
            // they are.
            if (emotion.getCuteClasses().size() > 0) {
                viewHolder.cute_tv_class1.setText(emotion.getCuteClasses().get(0).getTitle());
                viewHolder.cute_tv_class1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(context, CuteDetailsActivity.class);
                        // The url and title are read from the captured entry at click time, so
                        // both extras come from the same CuteClass whose title is on the button.
                        intent.putExtra("url", emotion.getCuteClasses().get(0).getUrl());
                        intent.putExtra("title", emotion.getCuteClasses().get(0).getTitle());
                        context.startActivity(intent);
                    }
                });
            }
            if (emotion.getCuteClasses().size() > 1) {
                viewHolder.cute_tv_class2.setText(emotion.getCuteClasses().get(1).getTitle());
                viewHolder.cute_tv_class2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(context, CuteDetailsActivity.class);
                        intent.putExtra("url", emotion.getCuteClasses().get(1).getUrl());
                        intent.putExtra("title", emotion.getCuteClasses().get(1).getTitle());
                        context.startActivity(intent);
                    }
                });
            }
            if (emotion.getCuteClasses().size() > 2) {
                viewHolder.cute_tv_class3.setText(emotion.getCuteClasses().get(2).getTitle());
                viewHolder.cute_tv_class3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(context, CuteDetailsActivity.class);
                        intent.putExtra("url", emotion.getCuteClasses().get(2).getUrl());
                        intent.putExtra("title", emotion.getCuteClasses().get(2).getTitle());
                        context.startActivity(intent);
                    }
                });
            }
            if (emotion.getCuteClasses().size() > 3) {
                viewHolder.cute_tv_class4.setText(emotion.getCuteClasses().get(3).getTitle());
                viewHolder.cute_tv_class4.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(context, CuteDetailsActivity.class);
                        intent.putExtra("url", emotion.getCuteClasses().get(3).getUrl());
                        intent.putExtra("title", emotion.getCuteClasses().get(3).getTitle());
                        context.startActivity(intent);
                    }
                });
            }
        } else {
            // Precondition: getCutes must hold at least three image URLs, because indexes 0 to 2
            // are read without a size check; any further images are not shown.
            ViewCuteHolder viewHolder = (ViewCuteHolder) holder;
            viewHolder.cute_tv_title.setText(emotion.getTitle());
            ImageUtils.loadBigImage(context, emotion.getCutes().get(0), viewHolder.cute_iv_1, null);
            ImageUtils.loadBigImage(context, emotion.getCutes().get(1), viewHolder.cute_iv_2, null);
            ImageUtils.loadBigImage(context, emotion.getCutes().get(2), viewHolder.cute_iv_3, null);
            // The whole card container is the tap target, and it opens the entry's detail page
            // rather than a single image.
            viewHolder.cute_rl_container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, CuteDetailsActivity.class);
                    intent.putExtra("url", emotion.getDetailUrl());
                    intent.putExtra("title", emotion.getTitle());
                    context.startActivity(intent);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // Counts every entry, category rows included, because both kinds live in the same list.
        return emotions.size();
    }

    /**
     * Looks up the card's title, its three image slots and its container once per inflated view,
     * so that binding reuses them.
     */
    public class ViewCuteHolder extends RecyclerView.ViewHolder {
        public TextView cute_tv_title;
        public ImageView cute_iv_1;
        public ImageView cute_iv_2;
        public ImageView cute_iv_3;
        public LinearLayout cute_rl_container;

        public ViewCuteHolder(View view) {
            super(view);
            cute_tv_title = view.findViewById(R.id.cute_tv_title);
            cute_iv_1 = view.findViewById(R.id.cute_iv_1);
            cute_iv_2 = view.findViewById(R.id.cute_iv_2);
            cute_iv_3 = view.findViewById(R.id.cute_iv_3);
            cute_rl_container = view.findViewById(R.id.cute_rl_container);
        }
    }

    /**
     * Holds the four category buttons of the item_cute_hot layout, filled in order from index 0 of
     * getCuteClasses.
     */
    public class ViewClassHolder extends RecyclerView.ViewHolder {
        public RoundTextView cute_tv_class1;
        public RoundTextView cute_tv_class2;
        public RoundTextView cute_tv_class3;
        public RoundTextView cute_tv_class4;

        public ViewClassHolder(View view) {
            super(view);
            cute_tv_class1 = view.findViewById(R.id.cute_tv_class1);
            cute_tv_class2 = view.findViewById(R.id.cute_tv_class2);
            cute_tv_class3 = view.findViewById(R.id.cute_tv_class3);
            cute_tv_class4 = view.findViewById(R.id.cute_tv_class4);
        }
    }
}
