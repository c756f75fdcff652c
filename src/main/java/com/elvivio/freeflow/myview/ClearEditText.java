/*
 * Shows or hides the clear mark by swapping only the right compound drawable. The focus listener
 * and the text watcher share the hasFoucs flag, so the mark appears only while the field has focus
 * and holds text. onTouchEvent reads the drawable actually set, so a hidden mark cannot be tapped.
 */
package com.elvivio.freeflow.myview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.elvivio.freeflow.activity.Activity_Serach.SearchCallBack;

/**
 * An EditText with a clear mark on the right while it has focus and holds text; tapping the mark
 * empties it and tells the SearchCallBack.
 */
public class ClearEditText extends EditText {
	private Drawable clearDrawable;
	private boolean hasFoucs;
	private SearchCallBack callBack;

	public ClearEditText(Context context) {
		this(context, null);
	}

	public ClearEditText(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.editTextStyle);
	}

	public ClearEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Index 2 of the compound drawables is the right one, so a right drawable set in XML
		// becomes the mark.
		clearDrawable = getCompoundDrawables()[2];
		if (clearDrawable == null) {
			clearDrawable = getResources().getDrawable(
					android.R.drawable.ic_menu_close_clear_cancel);
		}
		// setCompoundDrawables draws a drawable only within its bounds, so the bounds are set once
		// here to the icon's own size.
		clearDrawable.setBounds(0, 0, clearDrawable.getIntrinsicWidth(),
				clearDrawable.getIntrinsicHeight());
		// Starts hidden; after this, only the focus and text listeners below show it.
		setClearIconVisible(false);
		setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// The text watcher reads this flag, so text set from code while the field is
				// unfocused leaves the mark hidden.
				hasFoucs = hasFocus;
				setClearIconVisible(hasFocus && getText().length() > 0);
			}
		});
		addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				setClearIconVisible(hasFoucs && s.length() > 0);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	public void setCallBack(SearchCallBack callBack) {
		this.callBack = callBack;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP
				&& getCompoundDrawables()[2] != null) {
			// The mark sits between the text area and the right padding.
			boolean touchable = event.getX() > (getWidth() - getTotalPaddingRight())
					&& event.getX() < (getWidth() - getPaddingRight());
			// For example, a width of 300, right padding of 10 and a 48-pixel mark with no
			// drawable padding give a hit band of x from 242 to 290.
			if (touchable) {
				// setText fires onTextChanged with an empty string, which hides the mark again
				// before the callback runs.
				setText("");
				if (callBack != null) {
					callBack.clear();
				}
			}
		}
		// The event still reaches EditText, so the same tap also moves focus and the cursor as
		// usual.
		return super.onTouchEvent(event);
	}

	private void setClearIconVisible(boolean visible) {
		Drawable[] drawables = getCompoundDrawables();
		// The left, top and bottom drawables are kept, and only the right slot changes.
		setCompoundDrawables(drawables[0], drawables[1],
				visible ? clearDrawable : null, drawables[3]);
	}
}
