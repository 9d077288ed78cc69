/*
 * A dialog whose content is a layout with one message text view, filled by setMessage from text or
 * a string resource. The text view is looked up in the constructor, so setMessage works as soon as
 * the dialog exists.
 */
package com.obnero.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.obnero.R;

public class MessageDialog extends CommonDialog {

    private TextView tvMessage;
    
    public MessageDialog(Context context){
        super(context);
        View v = LayoutInflater.from(context).inflate(R.layout.message_dialog, null);
        setContentView(v);
        tvMessage = (TextView) v.findViewById(R.id.message);
    }

    public void setMessage(CharSequence message){
        tvMessage.setText(message);
    }
    
    public void setMessage(int messageResId){
        setMessage(getContext().getString(messageResId));
    }
}
