/*
 * A dialog holding one editable text field; setMessage fills it from text or a string resource,
 * and getMessage reads it back.
 */
package com.obnero.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.obnero.R;

public class MessageEditTextDialog extends CommonDialog {

	private EditText tvMessage;

	public MessageEditTextDialog(Context context) {
		super(context);
		View v = LayoutInflater.from(context).inflate(
				R.layout.comment_dialog_layout, null);
		setContentView(v);
		tvMessage = (EditText) v.findViewById(R.id.comment_cotent_text);
	}

	public void setMessage(CharSequence message) {
		tvMessage.setText(message);
	}

	public void setMessage(int messageResId) {
		setMessage(getContext().getString(messageResId));
	}
	
	public String getMessage(){
		String message = tvMessage.getText().toString();
		// Empty input returns null, but whitespace-only text is returned unchanged since it is not
		// trimmed.
		if(message==null||"".equals(message)){
			message=null;
		}
		return message;
	}
}
