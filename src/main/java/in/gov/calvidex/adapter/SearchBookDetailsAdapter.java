/*
 * Shows a book's chapters as checkbox rows for the search screen and records each choice in the
 * chapter models. Downloaded chapters are drawn checked, greyed and disabled, while the rest are
 * enabled and show their stored check state. The caller reads the choices back through
 * getCheckedList.
 */
package in.gov.calvidex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import in.gov.calvidex.R;
import in.gov.calvidex.activity.SearchActivity;
import in.gov.calvidex.model.ChapterModel;

import java.util.ArrayList;

public class SearchBookDetailsAdapter extends RecyclerView.Adapter<SearchBookDetailsAdapter.ItemViewHolder> {
    private ArrayList<ChapterModel> arrListChapter;
    private Context mContext;
    private SearchActivity searchActivity;

    public class ItemViewHolder extends RecyclerView.ViewHolder implements CompoundButton.OnCheckedChangeListener {
        private CheckBox chk;
        private TextView txtTitle;

        public ItemViewHolder(View view) {
            super(view);
            chk = view.findViewById(R.id.row_elibrary_bookdetails_chk);
            chk.setOnCheckedChangeListener(this);

            txtTitle = view.findViewById(R.id.row_elibrary_bookdetails_txt_title);
        }

        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            // Writes the new state into the chapter at the holder's position, so the model, not
            // the view, keeps the selection across recycling.
            arrListChapter.get(getPosition()).setCheck(b);
        }
    }

    public SearchBookDetailsAdapter(ArrayList<ChapterModel> arrListChapter, SearchActivity searchActivity) {
        this.arrListChapter = arrListChapter;
        this.searchActivity = searchActivity;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        mContext = parent.getContext();
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_elibrary_bookdetails, parent, false);
        return new ItemViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final SearchBookDetailsAdapter.ItemViewHolder holder, int position) {
        holder.txtTitle.setText(arrListChapter.get(position).getChapterName());

        if (arrListChapter.get(position).isDownloaded()) {
            // Because the listener stays attached, setChecked during binding also runs
            // onCheckedChanged whenever the state changes, which writes the value into the model.
            holder.chk.setChecked(true);
            holder.txtTitle.setTextColor(mContext.getResources().getColor(R.color.colorGreyDark));
            holder.chk.setEnabled(false);
            // The enable flag mirrors the checkbox, marking downloaded chapters as not selectable
            // in the model.
            arrListChapter.get(position).setEnable(false);
        } else {
            holder.chk.setEnabled(true);
            arrListChapter.get(position).setEnable(true);
            holder.txtTitle.setTextColor(mContext.getResources().getColor(R.color.colorDialogLable));
            // Restoring from isCheck keeps a recycled checkbox from showing the previous row's
            // state.
            holder.chk.setChecked(arrListChapter.get(position).isCheck());
        }
    }

    @Override
    public int getItemCount() {
        return arrListChapter.size();
    }

    /**
     * Returns the whole list, with each chapter's check and enable flags, rather than only the
     * checked ones.
     */
    public ArrayList<ChapterModel> getCheckedList() {
        return arrListChapter;
    }
}
