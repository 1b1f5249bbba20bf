/*
 * Supplies rows for a list or spinner built from a list of class models, each row showing one
 * model's class name in a single text view. The list is kept by reference, so the count and the
 * items follow whatever it holds when the widget asks. getView inflates a row only when no
 * recycled view is passed, and otherwise reuses the holder stored in that view's tag.
 */
package in.gov.calvidex.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import in.gov.calvidex.R;
import in.gov.calvidex.model.UserProfileClassModel;

import java.util.List;

public class UserProfileClasssAdapter extends BaseAdapter{

    private Activity mActivity;
    private List<UserProfileClassModel> userProfileClassModels;

    public UserProfileClasssAdapter(Activity mActivity,
                              List<UserProfileClassModel> userProfileClassModels){

        this.mActivity=mActivity;
        this.userProfileClassModels=userProfileClassModels;
    }

    public int getCount() {
        return userProfileClassModels.size();
    }

    public UserProfileClassModel getItem(int position) {
        return userProfileClassModels.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * A model that is null at this position leaves the text view untouched, so a recycled row
     * keeps the text it showed before.
     */
    public View getView(int position, View vi, ViewGroup parent) {
        ViewHolder holder = null;
        if(vi==null){
            LayoutInflater inflater=LayoutInflater.from(mActivity);
            vi=inflater.inflate(R.layout.row_edit_profile_spnr, parent,false);
            holder=new ViewHolder();
            holder.txtName=vi.findViewById(R.id.row_elibrary_spnr_txt);
            vi.setTag(holder);

        }else
            holder=(ViewHolder)vi.getTag();

        UserProfileClassModel userProfileClassModel=userProfileClassModels.get(position);

        if(userProfileClassModel!=null){
            holder.txtName.setText(userProfileClassModel.getClassName());
        }
        return vi;
    }

    private class ViewHolder{
        private TextView txtName;
    }
}
