/*
 * Supplies spinner rows that each show the standard of one ClassLangModel from the caller's list.
 * getView inflates the row layout only when no recycled view is given, keeps a ViewHolder in the
 * view's tag, and on reuse just resets the text. Item ids are the positions themselves.
 */
package in.gov.calvidex.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import in.gov.calvidex.R;
import in.gov.calvidex.model.ClassLangModel;

import java.util.List;

public class EditProfileSpnAdapter extends BaseAdapter {
    private Activity mActivity;
    private List<ClassLangModel> arrClassLang;
    private int editProfileFlag;


    public EditProfileSpnAdapter(Activity activity, List<ClassLangModel> arrClassLang, int editProfileFlag) {
        mActivity = activity;
        this.arrClassLang = arrClassLang;
        this.editProfileFlag = editProfileFlag;
    }

    @Override
    public int getCount() {
        // The caller's list is read directly, so changes to it show once the spinner is told the
        // data set changed.
        return arrClassLang.size();
    }

    @Override
    public ClassLangModel getItem(int position) {
        return arrClassLang.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            LayoutInflater layInf = LayoutInflater.from(mActivity);
            view = layInf.inflate(R.layout.row_edit_profile_spnr, parent, false);

            holder.txtName = view.findViewById(R.id.row_elibrary_spnr_txt);

            // Storing the holder in the tag lets the else branch skip findViewById when the
            // spinner hands back a recycled row.
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        holder.txtName.setText(arrClassLang.get(position).getStandard());
        return view;
    }

    private class ViewHolder {
        private TextView txtName;
    }
}
