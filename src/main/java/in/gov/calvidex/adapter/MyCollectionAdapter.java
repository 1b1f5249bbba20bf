/*
 * Shows the user's collection as book cards with a cover, title and class. A tap on a card is
 * forwarded to the fragment's showBookDetails with the BookModel at that position. Covers load
 * through Picasso into the card's image view.
 */
package in.gov.calvidex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import in.gov.calvidex.R;
import in.gov.calvidex.fragment.MyCollectionFragment;
import in.gov.calvidex.model.BookModel;
import in.gov.calvidex.util.Logger;

import java.util.ArrayList;

public class MyCollectionAdapter extends RecyclerView.Adapter<MyCollectionAdapter.ItemViewHolder> {
    private ArrayList<BookModel> arrListBook;
    /**
     * Set in onCreateViewHolder from the parent, so it is already filled when a bind passes it to
     * Picasso.
     */
    private Context mContext;
    private MyCollectionFragment myCollectionFragment;

    public class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView imgCover;
        private TextView txtTitle, txtClass;

        public ItemViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            imgCover = itemView.findViewById(R.id.row_elibbooklist_item_img);
            txtTitle = itemView.findViewById(R.id.row_elibbooklist_item_title);
            txtClass = itemView.findViewById(R.id.row_elibbooklist_item_class);
        }

        @Override
        public void onClick(View view) {
            // The holder's position is read at click time, so the book passed on matches the card
            // even after rows have moved.
            myCollectionFragment.showBookDetails(arrListBook.get(getPosition()));
        }
    }

    public MyCollectionAdapter(ArrayList<BookModel> arrListBook, MyCollectionFragment myCollectionFragment) {
        this.arrListBook = arrListBook;
        this.myCollectionFragment = myCollectionFragment;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        mContext = parent.getContext();
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_elibbooklist_item, parent, false);
        return new ItemViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyCollectionAdapter.ItemViewHolder holder, int position) {
        Logger.printLog("onBindView", arrListBook.get(position).getBookName());
        holder.txtTitle.setText(arrListBook.get(position).getBookName());
        holder.txtClass.setText(arrListBook.get(position).getBookClass());
        // Visibility is set on every bind so a recycled card always shows the class line.
        holder.txtClass.setVisibility(View.VISIBLE);
        // The same no-image drawable is shown while loading and on failure, and fit() scales the
        // cover to the image view's size.
        Picasso.with(mContext).load(arrListBook.get(position).getBookUrl()).placeholder(R.drawable.ic_no_image).fit().error(R.drawable.ic_no_image)
                .into(holder.imgCover);
    }

    @Override
    public int getItemCount() {
        return arrListBook.size();
    }
}
