package in.gov.calvidex.customview;

import android.content.Context;

import in.gov.calvidex.R;

/**
 * The app's "loading" dialog, shown while a web-service call or a book load runs.
 */
public class ProgressDialog extends android.app.ProgressDialog {

    public ProgressDialog(Context context) {
        super(context);
        setMessage(context.getString(R.string.label_loading));
        setCancelable(false);
    }

    public void showProgressDialog() {
        if (!isShowing()) {
            show();
        }
    }

    public void dismissProgressDialog() {
        if (isShowing()) {
            dismiss();
        }
    }
}
