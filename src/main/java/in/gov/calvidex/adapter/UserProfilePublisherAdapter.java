/*
 * Binds a list of publisher models to a list or spinner, one row per model showing its publisher
 * name. The adapter reads straight from the list it was given, so getCount and getItem reflect
 * later changes once the widget refreshes. getView builds a row and its holder on first use and
 * later rebinds recycled rows through the holder in the tag.
 */
package in.gov.calvidex.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import in.gov.calvidex.R;
import in.gov.calvidex.model.UserProfilePublisherModel;

import java.util.List;

public class UserProfilePublisherAdapter extends BaseAdapter{

    private Activity mActivity;
    private List<UserProfilePublisherModel> userProfilePublisherModels;

    public UserProfilePublisherAdapter(Activity mActivity,
                              List<UserProfilePublisherModel> userProfilePublisherModels){

        this.mActivity=mActivity;
        this.userProfilePublisherModels=userProfilePublisherModels;
    }

    public int getCount() {
        return userProfilePublisherModels.size();
    }

    public UserProfilePublisherModel getItem(int position) {
        return userProfilePublisherModels.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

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

        // get throws IndexOutOfBoundsException for a position outside the list; a null entry is
        // allowed and simply leaves the row's text as it was.
        UserProfilePublisherModel userProfilePublisherModel=userProfilePublisherModels.get(position);

        if(userProfilePublisherModel !=null){
            holder.txtName.setText(userProfilePublisherModel.getPublisherName());
        }
        return vi;
    }

    private class ViewHolder{
        private TextView txtName;
    }
}
