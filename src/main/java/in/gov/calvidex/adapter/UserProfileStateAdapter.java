/*
 * Turns a list of state models into rows for a list or spinner, each row displaying one state's
 * name. getView is called per visible position: with no recycled view it inflates the shared
 * profile row layout and caches its text view in a holder set as the tag. With a recycled view it
 * reuses that holder, so only setText runs.
 */
package in.gov.calvidex.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import in.gov.calvidex.R;
import in.gov.calvidex.model.UserProfileStateModel;

import java.util.List;

public class UserProfileStateAdapter extends BaseAdapter{

    private Activity mActivity;
    private List<UserProfileStateModel> userProfileStateModels;

    public UserProfileStateAdapter(Activity mActivity, List<UserProfileStateModel> userProfileStateModels){
        this.mActivity=mActivity;
        this.userProfileStateModels = userProfileStateModels;
    }

    public int getCount() {
        return userProfileStateModels.size();
    }

    public UserProfileStateModel getItem(int position) {
        return userProfileStateModels.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View vi, ViewGroup parent) {
        ViewHolder holder = null;
        // Inflating with attachToRoot false lets the parent's layout params apply while the widget
        // itself decides where to add the row.
        if(vi==null){
            LayoutInflater inflater=LayoutInflater.from(mActivity);
            vi=inflater.inflate(R.layout.row_edit_profile_spnr, parent,false);
            holder=new ViewHolder();
            holder.txtName=vi.findViewById(R.id.row_elibrary_spnr_txt);
            vi.setTag(holder);

        }else
            holder=(ViewHolder)vi.getTag();

        UserProfileStateModel userProfileStateModel = userProfileStateModels.get(position);

        if(userProfileStateModel !=null){
            holder.txtName.setText(userProfileStateModel.getStateName());
        }
        return vi;
    }

    private class ViewHolder{
        private TextView txtName;
    }
}
