package com.evviza.sdk.extui;

import android.content.Context;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

/**
 * A multi-line EditText whose keyboard still shows Done instead of a newline key.
 */
public class EditTextMultiDone extends EditText {

	public EditTextMultiDone(Context context) {
		super(context);
	}

	@Override
	public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
		// super fills outAttrs first, so clearing the flag afterwards is what takes effect.
		InputConnection connection = super.onCreateInputConnection(outAttrs);
		// 멀티라인은 엔터 키를 쓰도록 NO_ENTER_ACTION 이 붙으므로 떼어냄
		outAttrs.imeOptions &= ~EditorInfo.IME_FLAG_NO_ENTER_ACTION;
		return connection;
	}
}
