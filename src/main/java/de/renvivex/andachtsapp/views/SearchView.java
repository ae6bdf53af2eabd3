package de.renvivex.andachtsapp.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.renvivex.andachtsapp.R;
import de.renvivex.andachtsapp.activities.ActivityMain;

/**
 * Search bar of the search list. It holds the query field R.id.search_query, which
 * ActivityMain.performSearch reads when the keyboard's search action is pressed.
 */
public class SearchView extends LinearLayout {

    private EditText mQuery;

    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mQuery = (EditText) findViewById(R.id.search_query);
        mQuery.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    focusAndKeyboard(false);
                    ((ActivityMain) getContext()).performSearch();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * With true the query field takes the focus and the keyboard shows; with false the keyboard
     * hides.
     */
    public void focusAndKeyboard(boolean show) {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (show) {
            mQuery.requestFocus();
            imm.showSoftInput(mQuery, InputMethodManager.SHOW_IMPLICIT);
        } else {
            imm.hideSoftInputFromWindow(mQuery.getWindowToken(), 0);
        }
    }
}
