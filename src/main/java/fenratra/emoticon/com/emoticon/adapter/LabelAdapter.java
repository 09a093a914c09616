package fenratra.emoticon.com.emoticon.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import fenratra.emoticon.com.emoticon.R;

import java.util.List;

/**
 * Feeds label strings to an AdapterView and marks one position as selected through
 * View.setSelected, which lets the item_label drawable state show the highlight. setSelected
 * stores the index and calls notifyDataSetChanged so that every row is redrawn. The selection
 * starts at position 0.
 */
public class LabelAdapter extends BaseAdapter {

    private List<String> strings;
    private Context context;
    /**
     * A value of -1 or any index outside the list leaves every label unselected.
     */
    private int selected = 0;
    /**
     * Holds only the most recently built row; each getView call overwrites it.
     */
    TextView labelView;


    public LabelAdapter(Context context, List<String> strings) {
        this.context = context;
        this.strings = strings;
    }

    public void setSelected(int selected) {
        this.selected = selected;
        notifyDataSetChanged();
    }

    public int getSelected() {
        return selected;
    }

    @Override
    public int getCount() {
        return strings.size();
    }

    @Override
    public Object getItem(int i) {
        return strings.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        // A fresh row is inflated on every call instead of reusing the passed-in view, so each
        // row's selected state is always set from scratch.
        labelView = (TextView) LayoutInflater.from(context).inflate(R.layout.item_label, null);
        labelView.setText(strings.get(position));
        if (selected == position) {
            labelView.setSelected(true);
        } else {
            labelView.setSelected(false);
        }
        return labelView;
    }
}
