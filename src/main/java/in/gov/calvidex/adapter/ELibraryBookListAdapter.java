/*
 * Shows each book in a list as a row with its title and a cover image loaded by Picasso. Tapping a
 * row sends that book's id and language to the ELibraryFragment given to the constructor. The
 * adapter keeps a reference to the list it is given, so later changes to that list appear once the
 * adapter is notified.
 */
package in.gov.calvidex.adapter;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import in.gov.calvidex.R;
import in.gov.calvidex.fragment.ELibraryFragment;
import in.gov.calvidex.model.BookModel;

import java.util.ArrayList;

public class ELibraryBookListAdapter extends RecyclerView.Adapter<ELibraryBookListAdapter.ItemViewHolder> {
    private ArrayList<BookModel> arrListBook;
    private Context mContext;
    private ELibraryFragment eLibraryFragment;

    public ELibraryBookListAdapter(ArrayList<BookModel> arrListBook, ELibraryFragment eLibraryFragment) {
        this.arrListBook = arrListBook;
        this.eLibraryFragment = eLibraryFragment;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // mContext is set here from the parent so that onBindViewHolder can pass Picasso a
        // Context, which means binding depends on a view holder having been created first.
        mContext = parent.getContext();
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_elibbooklist_item, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int pos) {
        holder.txtTitle.setText(arrListBook.get(pos).getBookName());
        // The same drawable shows while the cover loads and replaces it if loading fails, and
        // fit() scales the image to the ImageView's bounds.
        Picasso.with(mContext)
                .load(arrListBook.get(pos).getBookUrl())
                .placeholder(R.drawable.ic_no_image)
                .fit().
                error(R.drawable.ic_no_image)
                .into(holder.imgCover);
    }

    @Override
    public int getItemCount() {
        return arrListBook.size();
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView txtTitle;
        private ImageView imgCover;

        public ItemViewHolder(View itemView) {
            super(itemView);
            // The whole row is clickable, not just the cover.
            itemView.setOnClickListener(this);
            imgCover = itemView.findViewById(R.id.row_elibbooklist_item_img);
            txtTitle = itemView.findViewById(R.id.row_elibbooklist_item_title);
        }

        @Override
        public void onClick(View view) {
            // getPosition() is read when the tap happens, so the id and language sent are those of
            // the book currently bound to this row.
            eLibraryFragment.showBookDetails(arrListBook.get(getPosition()).getBookId(), arrListBook.get(getPosition()).getBookLang());
        }
    }

    public interface DynamicHeight {
        void HeightChange(int top, int bottom);
    }
}
