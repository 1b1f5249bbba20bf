/*
 * Shows search results as book cards with a cover, title and class, and opens a book's details on
 * tap when the device is online. The tap calls showBookDetails on the hosting SearchActivity with
 * the book id, the language id and the NCERT publisher type. When offline it shows a no-connection
 * toast instead.
 */
package in.gov.calvidex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import in.gov.calvidex.R;
import in.gov.calvidex.activity.SearchActivity;
import in.gov.calvidex.constants.Constants;
import in.gov.calvidex.model.BookModel;
import in.gov.calvidex.util.Logger;
import in.gov.calvidex.util.Utils;

import java.util.ArrayList;

public class SearchBookAdapter extends RecyclerView.Adapter<SearchBookAdapter.ItemViewHolder> {
    private ArrayList<BookModel> arrListBook;
    private Context mContext;
    private SearchActivity searchActivity;

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        LinearLayout rowView;
        private ImageView imgCover;
        private TextView txtTitle, txtClass;

        public ItemViewHolder(View itemView) {
            super(itemView);
            imgCover = itemView.findViewById(R.id.row_elibbooklist_item_img);
            txtTitle = itemView.findViewById(R.id.row_elibbooklist_item_title);
            txtClass = itemView.findViewById(R.id.row_elibbooklist_item_class);
            rowView = itemView.findViewById(R.id.row_elibbooklist_item_ln);
        }
    }

    public SearchBookAdapter(ArrayList<BookModel> arrListBook, SearchActivity searchActivity) {
        this.arrListBook = arrListBook;
        this.searchActivity = searchActivity;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Saved for Picasso and the click handler, both of which run after the view holder is
        // created.
        mContext = parent.getContext();
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_elibbooklist_item, parent, false);
        return new ItemViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(SearchBookAdapter.ItemViewHolder holder, final int position) {
        Logger.printLog("onBindView", arrListBook.get(position).getBookName());
        holder.txtTitle.setText(arrListBook.get(position).getBookName());
        holder.txtClass.setText(arrListBook.get(position).getBookClass());
        holder.txtClass.setVisibility(View.VISIBLE);
        Picasso.with(mContext).load(arrListBook.get(position).getBookUrl()).placeholder(R.drawable.ic_no_image).fit().error(R.drawable.ic_no_image)
                .into(holder.imgCover);

        // The row's context is cast to SearchActivity, so this adapter must sit in views inflated
        // from that activity; any other host throws ClassCastException here.
        final SearchActivity activity = (SearchActivity) mContext;

        // A new listener is set on every bind and captures the bound position, so a recycled row
        // acts on the book it currently shows.
        holder.rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Connectivity is checked at tap time, not at bind time, so the result reflects
                // the network when the user taps.
                if (Utils.isConnected(mContext)) {
                    activity.showBookDetails(arrListBook.get(position).getBookId(),
                            arrListBook.get(position).getLangId(), Constants.PUBLISHER_TYPE_NCERT);
                } else {
                    Utils.displayToast(mContext, mContext.getString(R.string.msg_no_connection));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return arrListBook.size();
    }
}
