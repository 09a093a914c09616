package km.lmy.searchview;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * Stand-in for km.lmy.searchview (not served by any registry): a search box that opens and
 * closes, reports its search action and input changes, and shows a history list that can be
 * tapped or cleaned. Its views are built in code.
 */
public class SearchView extends CardView {
    private final EditText input;
    private final LinearLayout history;
    private OnHistoryItemClickListener historyListener;
    private OnSearchActionListener searchListener;
    private OnCleanHistoryClickListener cleanListener;
    private OnInputTextChangeListener inputListener;

    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        input = new EditText(context);
        input.setSingleLine(true);
        input.setHint("搜索");
        input.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                String text = input.getText().toString().trim();
                if (actionId != EditorInfo.IME_ACTION_SEARCH || text.isEmpty()) return false;
                if (searchListener != null) searchListener.onSearchAction(text);
                return true;
            }
        });
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (inputListener != null) inputListener.beforeTextChanged(s);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (inputListener != null) inputListener.onTextChanged(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (inputListener != null) inputListener.afterTextChanged(s);
            }
        });
        history = new LinearLayout(context);
        history.setOrientation(LinearLayout.VERTICAL);
        TextView clean = new TextView(context);
        clean.setText("清除历史");
        clean.setPadding(24, 16, 24, 16);
        clean.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                history.removeAllViews();
                if (cleanListener != null) cleanListener.onClick();
            }
        });
        box.addView(input);
        box.addView(history);
        box.addView(clean);
        addView(box);
        setVisibility(GONE);
    }

    public void autoOpenOrClose() {
        if (isOpen()) {
            close();
        } else {
            setVisibility(VISIBLE);
            input.requestFocus();
        }
    }

    public boolean isOpen() {
        return getVisibility() == VISIBLE;
    }

    public void close() {
        setVisibility(GONE);
    }

    public void setNewHistoryList(final List<String> items) {
        history.removeAllViews();
        for (int i = 0; i < items.size(); i++) {
            final int position = i;
            final TextView row = new TextView(getContext());
            row.setText(items.get(i));
            row.setPadding(24, 16, 24, 16);
            row.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (historyListener != null) historyListener.onClick(row.getText().toString(), position);
                }
            });
            history.addView(row);
        }
    }

    public void setHistoryItemClickListener(OnHistoryItemClickListener listener) {
        historyListener = listener;
    }

    public void setOnSearchActionListener(OnSearchActionListener listener) {
        searchListener = listener;
    }

    public void setOnCleanHistoryClickListener(OnCleanHistoryClickListener listener) {
        cleanListener = listener;
    }

    public void setOnInputTextChangeListener(OnInputTextChangeListener listener) {
        inputListener = listener;
    }

    public interface OnHistoryItemClickListener {
        void onClick(String historyStr, int position);
    }

    public interface OnSearchActionListener {
        void onSearchAction(String searchText);
    }

    public interface OnCleanHistoryClickListener {
        void onClick();
    }

    public interface OnInputTextChangeListener {
        void onTextChanged(CharSequence charSequence);

        void beforeTextChanged(CharSequence charSequence);

        void afterTextChanged(Editable editable);
    }
}
