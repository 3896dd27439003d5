// Stand-in for the MaterialSearchView library (com.miguelcatalan.materialsearchview), which is not
// served: only the members the app calls. Working replacement: a white bar holding an EditText, GONE
// until shown. While open, text changes go to onQueryTextChange and the IME search action to
// onQueryTextSubmit; showing reports the current text, closing clears it without reporting. No voice search.
package com.miguelcatalan.materialsearchview;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Has no back or clear button, no suggestion list and no reveal animation, all of which the
 * library's bar provides, and reads none of its custom XML attributes. When there is no query
 * listener, or its submit handler returns false, the keyboard is only hidden and the search stays
 * open, whereas the library closes the search and clears the text.
 */
public class MaterialSearchView extends FrameLayout {

    public interface OnQueryTextListener {
        boolean onQueryTextSubmit(String query);
        boolean onQueryTextChange(String newText);
    }

    public interface SearchViewListener {
        void onSearchViewShown();
        void onSearchViewClosed();
    }

    private final EditText input;
    private OnQueryTextListener queryListener;
    private SearchViewListener searchViewListener;
    private boolean open;

    public MaterialSearchView(Context context) { this(context, null); }
    public MaterialSearchView(Context context, AttributeSet attrs) { this(context, attrs, 0); }
    public MaterialSearchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        input = new EditText(context);
        input.setSingleLine(true);
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        input.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        input.setHint("Cerca");
        input.setTextColor(0xFF212121);
        input.setHintTextColor(0xFF9E9E9E);
        input.setBackground(null);
        input.setGravity(Gravity.CENTER_VERTICAL);
        int pad = Math.round(16 * getResources().getDisplayMetrics().density);
        input.setPadding(pad, 0, pad, 0);
        addView(input, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        if (getBackground() == null) setBackgroundColor(Color.WHITE);
        setVisibility(GONE);

        input.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override public void afterTextChanged(Editable s) {
                if (open && queryListener != null) queryListener.onQueryTextChange(s.toString());
            }
        });
        input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean enter = event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                        && event.getAction() == KeyEvent.ACTION_DOWN;
                if (actionId != EditorInfo.IME_ACTION_SEARCH && !enter) return false;
                if (queryListener == null || !queryListener.onQueryTextSubmit(input.getText().toString())) hideKeyboard();
                return true;
            }
        });
    }

    /** No voice input here: the flag is accepted and ignored. */
    public void setVoiceSearch(boolean voiceSearch) {}

    /** Applied to the EditText's cursor where the platform allows it (API 29+). */
    public void setCursorDrawable(int drawable) {
        if (Build.VERSION.SDK_INT >= 29) {
            try {
                input.setTextCursorDrawable(drawable);
            } catch (RuntimeException e) {
                // resource not found: keep the default cursor
            }
        }
    }

    public void setOnQueryTextListener(OnQueryTextListener listener) { queryListener = listener; }

    public void setOnSearchViewListener(SearchViewListener listener) { searchViewListener = listener; }

    /** Tapping the item opens the search. */
    public void setMenuItem(MenuItem menuItem) {
        menuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override public boolean onMenuItemClick(MenuItem item) {
                showSearch();
                return true;
            }
        });
    }

    public void showSearch() {
        if (open) {
            input.requestFocus();
            return;
        }
        open = true;
        setVisibility(VISIBLE);
        input.requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.showSoftInput(input, 0);
        if (searchViewListener != null) searchViewListener.onSearchViewShown();
        if (queryListener != null) queryListener.onQueryTextChange(input.getText().toString());
    }

    public void closeSearch() {
        if (!open) return;
        open = false;
        input.setText(null);
        hideKeyboard();
        input.clearFocus();
        setVisibility(GONE);
        if (searchViewListener != null) searchViewListener.onSearchViewClosed();
    }

    public boolean isSearchOpen() { return open; }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
    }
}
