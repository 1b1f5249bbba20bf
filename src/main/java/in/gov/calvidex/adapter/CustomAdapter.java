/*
 * Backs the e-library grid with a list of BookModel. getView fills a recycled or newly inflated
 * cell with the book's title and with its cover, which Picasso loads. A tap on the cell calls
 * ELibraryFragment.showBookDetails with that book's id and language. The list is stored by
 * reference, not copied, so the adapter always reads the caller's current list.
 */
package in.gov.calvidex.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import in.gov.calvidex.R;
import in.gov.calvidex.fragment.ELibraryFragment;
import in.gov.calvidex.model.BookModel;

import java.util.ArrayList;

/**
 * The e-library's book grid: cover and title; a tapped book opens its details.
 */
public class CustomAdapter extends BaseAdapter {
    private Activity mActivity;
    private ArrayList<BookModel> arrListBook;
    private ELibraryFragment eLibraryFragment;

    public CustomAdapter(Activity activity, ArrayList<BookModel> arrListBook, ELibraryFragment eLibraryFragment) {
        this.mActivity = activity;
        this.arrListBook = arrListBook;
        this.eLibraryFragment = eLibraryFragment;
    }

    @Override
    public int getCount() {
        return arrListBook.size();
    }

    @Override
    public BookModel getItem(int position) {
        return arrListBook.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever the list order changes.
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        // Inflation happens only when no recycled cell is passed in; a reused cell is refilled
        // below.
        if (view == null) {
            view = LayoutInflater.from(mActivity).inflate(R.layout.row_elibbooklist_item, parent, false);
        }
        ((TextView) view.findViewById(R.id.row_elibbooklist_item_title)).setText(arrListBook.get(position).getBookName());
        // Picasso shows the same no-image drawable while loading and on a failed load, so the cell
        // always has a picture.
        Picasso.with(mActivity)
                .load(arrListBook.get(position).getBookUrl())
                .placeholder(R.drawable.ic_no_image)
                .error(R.drawable.ic_no_image)
                .into((ImageView) view.findViewById(R.id.row_elibbooklist_item_img));
        // A new listener is attached on every bind, so a recycled cell opens the book now at its
        // position and not the one it was first built for.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                eLibraryFragment.showBookDetails(arrListBook.get(position).getBookId(), arrListBook.get(position).getBookLang());
            }
        });
        return view;
    }
}
