/*
 * Builds an AlertDialog around the dialog_progress layout showing one message. setMessage may be
 * called before or after create: the text is stored and, once create has found the TextView, also
 * pushed to it.
 */
package indian.plusone.phone.launcher.weather;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

public class ProgressDialog extends AlertDialog.Builder {
    private CharSequence message = "";

    public ProgressDialog(Context context) {
        super(context);
    }

    private TextView view;

    @Override
    public AlertDialog create() {

        View dialogView = LayoutInflater.from(getContext())
                .inflate(R.layout.dialog_progress, null);
        this.setView(dialogView);
        this.view = dialogView.findViewById(R.id.tv_message);
        if(this.view != null){
            this.view.setText(this.message);
        }
        return super.create();
    }

    @Override
    public ProgressDialog setMessage(CharSequence message) {
        // A null message keeps the previous text instead of clearing it.
        if(message != null){
            this.message = message;
        }
        if(view != null){
            this.view.setText(this.message);
        }
        return this;
    }
}
