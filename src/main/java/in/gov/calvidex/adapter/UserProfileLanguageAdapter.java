/*
 * Feeds a list or spinner from a list of language models, showing each model's language name in
 * one text view per row. Rows use the same layout and text view id as the other profile adapters.
 * getView inflates a row only when the widget passes no view to recycle, and otherwise gets the
 * text view back from the holder kept in the row's tag.
 */
package in.gov.calvidex.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import in.gov.calvidex.R;
import in.gov.calvidex.model.UserProfileLanguageModel;

import java.util.List;

public class UserProfileLanguageAdapter extends BaseAdapter{

    private Activity mActivity;
    private List<UserProfileLanguageModel> userProfileLanguageModels;

    public UserProfileLanguageAdapter(Activity mActivity,
                                    List<UserProfileLanguageModel> userProfileLanguageModels){

        this.mActivity=mActivity;
        this.userProfileLanguageModels=userProfileLanguageModels;
    }

    public int getCount() {
        return userProfileLanguageModels.size();
    }

    public UserProfileLanguageModel getItem(int position) {
        return userProfileLanguageModels.get(position);
    }

    /**
     * The id is just the position, so ids shift if the list is reordered and are not tied to a
     * language.
     */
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

        UserProfileLanguageModel userProfileLanguageModel=userProfileLanguageModels.get(position);

        if(userProfileLanguageModel !=null){
            holder.txtName.setText(userProfileLanguageModel.getLanguageName());
        }
        return vi;
    }

    private class ViewHolder{
        private TextView txtName;
    }
}
