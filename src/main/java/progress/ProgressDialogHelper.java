package progress;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.privolor.keyboard.theme.roboticsteampunkanimatedkeyboard.R;

/**
 * A screen's loading dialog: a spinner with a message, shown while content loads.
 */
public class ProgressDialogHelper {
    private final Context context;
    private AlertDialog dialog;

    public ProgressDialogHelper(Context context) {
        this.context = context;
    }

    /** Shows the dialog with the message, in place of one already showing. */
    public void show(String message) {
        dismiss();
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_progress, null);
        ((TextView) view.findViewById(R.id.progress_message)).setText(message);
        dialog = new AlertDialog.Builder(context).setView(view).create();
        dialog.show();
    }

    /** Nothing happens when the dialog is not showing. */
    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }
}
