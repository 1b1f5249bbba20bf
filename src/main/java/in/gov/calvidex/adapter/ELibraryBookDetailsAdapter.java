/*
 * Lists a book's chapters with checkboxes for choosing which ones to download. Chapters already
 * downloaded show as checked, greyed and disabled. Others show their stored check state, and each
 * checkbox change is written back to its ChapterModel, so getCheckedList returns the same list
 * carrying the current choices.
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
import in.gov.calvidex.fragment.ELibraryFragment;
import in.gov.calvidex.model.ChapterModel;

import java.util.ArrayList;

public class ELibraryBookDetailsAdapter extends RecyclerView.Adapter<ELibraryBookDetailsAdapter.ItemViewHolder> {

    private ArrayList<ChapterModel> arrListChapter;
    private ELibraryFragment eLibraryFragment;
    /**
     * Taken from the parent in onCreateViewHolder; onBindViewHolder reads colours from it, so it
     * is always set before any bind.
     */
    private Context mContext;

    public ELibraryBookDetailsAdapter(ArrayList<ChapterModel> arrListChapter, ELibraryFragment eLibraryFragment) {
        this.arrListChapter = arrListChapter;
        this.eLibraryFragment = eLibraryFragment;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        mContext = parent.getContext();
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_elibrary_bookdetails, parent, false);
        return (new ItemViewHolder(view));
    }

    @Override
    public void onBindViewHolder(ItemViewHolder itemViewHolder, int position) {
        itemViewHolder.txtTitle.setText(arrListChapter.get(position).getChapterName());
        if(arrListChapter.get(position).isDownloaded()) {
            // setChecked can run onCheckedChanged, which then also marks a downloaded chapter's
            // model as checked.
            itemViewHolder.chk.setChecked(true);
            itemViewHolder.txtTitle.setTextColor(mContext.getResources().getColor(R.color.colorGreyDark));
            itemViewHolder.chk.setEnabled(false);
            // The enable flag is stored on the model as well as on the checkbox.
            arrListChapter.get(position).setEnable(false);
        }else
        {
            itemViewHolder.chk.setEnabled(true);
            arrListChapter.get(position).setEnable(true);
            itemViewHolder.txtTitle.setTextColor(mContext.getResources().getColor(R.color.colorDialogLable));
            // Restores the chapter's own choice on a recycled row; the change listener may write
            // this same value back to the model.
            itemViewHolder.chk.setChecked(arrListChapter.get(position).isCheck());
        }
    }

    @Override
    public int getItemCount() {
        return (arrListChapter.size());
    }

    /**
     * Returns the whole chapter list, not a filtered one; each model's isCheck() holds the user's
     * choice.
     */
    public ArrayList<ChapterModel> getCheckedList() {
        return arrListChapter;
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder implements CompoundButton.OnCheckedChangeListener {
        private TextView txtTitle;
        private CheckBox chk;

        public ItemViewHolder(View itemView) {
            super(itemView);
            chk = itemView.findViewById(R.id.row_elibrary_bookdetails_chk);
            chk.setOnCheckedChangeListener(this);
            txtTitle = itemView.findViewById(R.id.row_elibrary_bookdetails_txt_title);
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Stores the new state on the chapter at the holder's current position.
            arrListChapter.get(getPosition()).setCheck(isChecked);
        }
    }

}
