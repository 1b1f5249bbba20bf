/*
 * Posts a request body to a web service address and hands the parsed reply to a listener, showing
 * a progress dialog while it runs. The full address is the base address from resources plus the
 * path given at construction. In the background the raw reply is passed to the webservice object,
 * which must implement WSResponseParseListener. A non-null map goes to onActionComplete, while a
 * null map or a cancellation ends in onError, plus a server-error toast when an Activity is known.
 */
package in.gov.calvidex.async;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.squareup.okhttp.RequestBody;

import in.gov.calvidex.R;
import in.gov.calvidex.customview.ProgressDialog;
import in.gov.calvidex.listener.WSActionListener;
import in.gov.calvidex.listener.WSResponseParseListener;
import in.gov.calvidex.util.Utils;
import in.gov.calvidex.webservice.WebServiceUtil;

import java.util.HashMap;

/**
 *
 * This class is to call webservice for getting JSON from server
 */
public class BaseAsyncTask extends AsyncTask<RequestBody,Integer,HashMap<String,Object>> {
    private Activity mActivity;
    private WSActionListener listener;
    private Object webservice;
    private ProgressDialog dialog;
    private WebServiceUtil webServiceUtil;
    private Context context;
    private String url = "";
    private boolean isDailogShow = true;
    long totalSize = 0;
    public BaseAsyncTask(Activity mActivity, String url, WSActionListener listener,
                            Object webservice){
        this.mActivity=mActivity;
        this.listener=listener;
        this.webservice=webservice;
        dialog = new ProgressDialog(mActivity);
        webServiceUtil = new WebServiceUtil();
        this.url = mActivity.getString(R.string.webservice_base_url) + url;
    }

    public BaseAsyncTask(Activity mActivity, String url, WSActionListener listener,
                         Object webservice, boolean isDailog){
        this.mActivity=mActivity;
        this.listener=listener;
        this.webservice=webservice;
        dialog = new ProgressDialog(mActivity);
        webServiceUtil = new WebServiceUtil();
        this.isDailogShow = isDailog;
        this.url = mActivity.getString(R.string.webservice_base_url) + url;
    }

    /**
     * This constructor creates no dialog and leaves mActivity null, so no progress is shown, no
     * toast appears, and postData receives a null Activity.
     */
    public BaseAsyncTask(Context context, String url, WSActionListener listener,
                            Object webservice){
        this.context=context;
        this.listener=listener;
        this.webservice=webservice;
        webServiceUtil = new WebServiceUtil();
        this.url = this.context.getString(R.string.webservice_base_url) + url;
    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        if(dialog!=null && isDailogShow)
            dialog.showProgressDialog();

    }

    @Override
    protected HashMap<String, Object> doInBackground(RequestBody... arg0) {

        try{
            // Only the first request body is sent; calling execute with no body throws inside the
            // try and cancels the task.
            String result=webServiceUtil.postData(url,arg0[0], mActivity);
            if(result==null)
                cancel(true);
            // A webservice object that does not implement WSResponseParseListener fails this cast,
            // which is caught and cancels the task.
            WSResponseParseListener listener=(WSResponseParseListener)webservice;
            HashMap<String,Object> resultObject=listener.onParseJSON(result);
            return resultObject;
        }catch (Exception e){
            cancel(true);
        }
        return null;
    }

    /**
     * Once cancel has been called the framework runs this instead of onPostExecute; the dialog is
     * dismissed whether or not it was shown.
     */
    @Override
    protected void onCancelled() {
        super.onCancelled();

        if(dialog!=null)
            dialog.dismissProgressDialog();

        listener.onError();

        if(mActivity!=null)
            Utils.displayToast(mActivity,mActivity.getString(R.string.msg_server_error));
    }

    @Override
    protected void onPostExecute(HashMap<String, Object> resultObject) {
        super.onPostExecute(resultObject);

        if(dialog!=null && isDailogShow)
            dialog.dismissProgressDialog();

        if(resultObject!=null)
            listener.onActionComplete(resultObject);
        else{
            if(mActivity!=null){
                if (resultObject!=null){
                    Log.d("BaseAsyncTask", "Error->" + url + ":" + resultObject.toString());
                }
                Utils.displayToast(mActivity,mActivity.getString(R.string.msg_server_error));
            }
            listener.onError();
        }
    }
}
