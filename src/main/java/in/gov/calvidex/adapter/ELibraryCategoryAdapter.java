/*
 * Shows e-library category tiles, each with a title, an icon loaded by Picasso and a background
 * colour from its CategoryModel, and routes taps. When the language stored under
 * Constants.PREF_LANG in the app's shared preferences is Hindi or Urdu, a tile's title is the
 * category's own name. Otherwise titles come from string resources picked by tile position and
 * category id. A tap needs a network connection: category id "2" opens WebViewActivity through the
 * fragment for a result. Any other id asks the fragment to show the book list for that category
 * and its relation id.
 */
package in.gov.calvidex.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import in.gov.calvidex.R;
import in.gov.calvidex.activity.WebViewActivity;
import in.gov.calvidex.constants.Constants;
import in.gov.calvidex.fragment.ELibraryFragment;
import in.gov.calvidex.model.CategoryModel;
import in.gov.calvidex.util.Utils;

import java.util.ArrayList;

import org.geometerplus.android.fbreader.FBReaderApplication;

public class ELibraryCategoryAdapter extends RecyclerView.Adapter<ELibraryCategoryAdapter.ItemViewHolder> {
    private static final int TYPE_ITEM = 1;
    private static final int TYPE_HEADER = 0;
    private ArrayList<CategoryModel> arrListCategory;
    private ELibraryFragment eLibraryFragment;
    /**
     * Set in onCreateViewHolder before the holder is built, which the holder's constructor relies
     * on to read preferences.
     */
    private Context mContext;
    /**
     * Language preference, read again on every bind and in each holder's constructor; empty when
     * nothing is stored.
     */
    private String langId = "",classId;

    public ELibraryCategoryAdapter(ArrayList<CategoryModel> arrListCategory, ELibraryFragment eLibraryFragment) {
        this.arrListCategory = arrListCategory;
        this.eLibraryFragment = eLibraryFragment;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        mContext = parent.getContext();

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_elibrarycategory, parent, false);
        return (new ItemViewHolder(view));
    }

    @Override
    public void onBindViewHolder(ItemViewHolder itemViewHolder, int position) {
        // Read on each bind, so a changed language takes effect on the next redraw without
        // rebuilding the adapter.
        langId = ((FBReaderApplication) (mContext.getApplicationContext())).getSharedPreferences()
                .getString(Constants.PREF_LANG, "");
        // Match ignores case, so "hindi" or "URDU" also take this branch.
        if (langId.equalsIgnoreCase("Hindi") || langId.equalsIgnoreCase("Urdu")) {
            itemViewHolder.txtTitle.setText(arrListCategory.get(position).getCategoryName());
            Picasso.with(mContext).load(arrListCategory.get(position).getCategoryIcon()).fit().into(itemViewHolder.imgCover);
            // Color.parseColor throws IllegalArgumentException when the stored colour string is
            // not a colour it can parse, such as a "#RRGGBB" value.
            itemViewHolder.rlBackground.setBackgroundColor(Color.parseColor(arrListCategory.get(position).getCategoryColor()));
        } else {
            // Other languages: only positions 0 to 3 get a title, icon and colour here, and tiles
            // 0 and 1 use fixed titles whatever their category id.
            if (position == 0) {
                    itemViewHolder.txtTitle.setText(mContext.getString(R.string.activity_ebook_title));
                Picasso.with(mContext).load(arrListCategory.get(position).getCategoryIcon()).fit().into(itemViewHolder.imgCover);
                itemViewHolder.rlBackground.setBackgroundColor(Color.parseColor(arrListCategory.get(position).getCategoryColor()));
            }

            if (position == 1) {
                    itemViewHolder.txtTitle.setText(mContext.getString(R.string.activity_web_title));
                Picasso.with(mContext).load(arrListCategory.get(position).getCategoryIcon()).fit().into(itemViewHolder.imgCover);
                itemViewHolder.rlBackground.setBackgroundColor(Color.parseColor(arrListCategory.get(position).getCategoryColor()));
            }

            // Tiles 2 and 3 choose their title from the category id: ids "3" to "6" each map to
            // their own string, and any other id leaves the tile unfilled in this bind.
            if (position == 2) {
                if (arrListCategory.get(position).getCategoryId().equalsIgnoreCase("3")) {
                        itemViewHolder.txtTitle.setText(mContext.getString(R.string.activity_ebook_title_3));
                    Picasso.with(mContext).load(arrListCategory.get(position).getCategoryIcon()).fit().into(itemViewHolder.imgCover);
                    itemViewHolder.rlBackground.setBackgroundColor(Color.parseColor(arrListCategory.get(position).getCategoryColor()));
                } else if (arrListCategory.get(position).getCategoryId().equalsIgnoreCase("4")) {
                        itemViewHolder.txtTitle.setText(mContext.getString(R.string.activity_ebook_title_4));
                    Picasso.with(mContext).load(arrListCategory.get(position).getCategoryIcon()).fit().into(itemViewHolder.imgCover);
                    itemViewHolder.rlBackground.setBackgroundColor(Color.parseColor(arrListCategory.get(position).getCategoryColor()));
                } else if (arrListCategory.get(position).getCategoryId().equalsIgnoreCase("5")) {
                        itemViewHolder.txtTitle.setText(mContext.getString(R.string.activity_ebook_title_5));
                    Picasso.with(mContext).load(arrListCategory.get(position).getCategoryIcon()).fit().into(itemViewHolder.imgCover);
                    itemViewHolder.rlBackground.setBackgroundColor(Color.parseColor(arrListCategory.get(position).getCategoryColor()));
                } else if (arrListCategory.get(position).getCategoryId().equalsIgnoreCase("6")) {
                        itemViewHolder.txtTitle.setText(mContext.getString(R.string.activity_ebook_title_6));
                    Picasso.with(mContext).load(arrListCategory.get(position).getCategoryIcon()).fit().into(itemViewHolder.imgCover);
                    itemViewHolder.rlBackground.setBackgroundColor(Color.parseColor(arrListCategory.get(position).getCategoryColor()));
                }
            }

            if (position == 3) {
                if (arrListCategory.get(position).getCategoryId().equalsIgnoreCase("3")) {
                    itemViewHolder.txtTitle.setText(mContext.getString(R.string.activity_ebook_title_3));
                    Picasso.with(mContext).load(arrListCategory.get(position).getCategoryIcon()).fit().into(itemViewHolder.imgCover);
                    itemViewHolder.rlBackground.setBackgroundColor(Color.parseColor(arrListCategory.get(position).getCategoryColor()));
                } else if (arrListCategory.get(position).getCategoryId().equalsIgnoreCase("4")) {
                    itemViewHolder.txtTitle.setText(mContext.getString(R.string.activity_ebook_title_4));
                    Picasso.with(mContext).load(arrListCategory.get(position).getCategoryIcon()).fit().into(itemViewHolder.imgCover);
                    itemViewHolder.rlBackground.setBackgroundColor(Color.parseColor(arrListCategory.get(position).getCategoryColor()));
                } else if (arrListCategory.get(position).getCategoryId().equalsIgnoreCase("5")) {
                    itemViewHolder.txtTitle.setText(mContext.getString(R.string.activity_ebook_title_5));
                    Picasso.with(mContext).load(arrListCategory.get(position).getCategoryIcon()).fit().into(itemViewHolder.imgCover);
                    itemViewHolder.rlBackground.setBackgroundColor(Color.parseColor(arrListCategory.get(position).getCategoryColor()));
                } else if (arrListCategory.get(position).getCategoryId().equalsIgnoreCase("6")) {
                    itemViewHolder.txtTitle.setText(mContext.getString(R.string.activity_ebook_title_6));
                    Picasso.with(mContext).load(arrListCategory.get(position).getCategoryIcon()).fit().into(itemViewHolder.imgCover);
                    itemViewHolder.rlBackground.setBackgroundColor(Color.parseColor(arrListCategory.get(position).getCategoryColor()));
                }
            }

        }
    }

    @Override
    public int getItemCount() {
        return (arrListCategory.size());
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView imgCover;
        private LinearLayout rlBackground;
        private TextView txtTitle;


        public ItemViewHolder(View itemView) {
            super(itemView);
            // The whole row is clickable, not only the icon or text.
            itemView.setOnClickListener(this);
            imgCover = itemView.findViewById(R.id.row_elibrarycategory_img);
            txtTitle = itemView.findViewById(R.id.row_elibrarycategory_txt);
            rlBackground = itemView.findViewById(R.id.row_elibrarycategory_rl);

            // Reads the same preference as onBindViewHolder; mContext already holds the parent's
            // context here because onCreateViewHolder sets it just before calling this
            // constructor.
            langId = ((FBReaderApplication) (mContext.getApplicationContext())).getSharedPreferences().
                    getString(Constants.PREF_LANG, "");

        }

        @Override
        public void onClick(View v) {
            // Without a connection nothing opens; only a toast is shown.
            if (Utils.isConnected(mContext)) {
                // Category id "2", matched ignoring case, opens the web view with the fragment as
                // the result receiver, so the result is delivered to the fragment's
                // onActivityResult.
                if (arrListCategory.get(getPosition()).getCategoryId().equalsIgnoreCase("2")) {
                    Intent intent = new Intent(mContext, WebViewActivity.class);
                    eLibraryFragment.startActivityForResult(intent, 222);
                } else {
                    // Every other category hands its id and relation id to the fragment, which
                    // shows that category's book list.
                    eLibraryFragment.showBookListView(arrListCategory.get(getPosition()).getCategoryId(), arrListCategory.get(getPosition()).getCategoryRelationId());
                }
            } else {
                Utils.displayToast(mContext, mContext.getString(R.string.msg_no_connection));
            }
        }
    }

}
