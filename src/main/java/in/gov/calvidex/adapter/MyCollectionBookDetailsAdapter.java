/*
 * Lists the downloaded chapters of one book from the user's collection and handles two actions per
 * row. Tapping a row opens the chapter through the fragment, in FBReader or as a fixed layout
 * book, and shows a toast if opening throws. Tapping the delete button asks for confirmation
 * first. It then removes the chapter record for this book through the FBReader application's
 * database helper, refreshes the list, sets a deletion flag in shared preferences and passes the
 * chapter's epub path to HomeActivity.getTotalBookMarks.
 */
package in.gov.calvidex.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import in.gov.calvidex.R;
import in.gov.calvidex.activity.HomeActivity;
import in.gov.calvidex.constants.Constants;
import in.gov.calvidex.fragment.MyCollectionFragment;
import in.gov.calvidex.model.ChapterModel;
import in.gov.calvidex.util.Logger;
import in.gov.calvidex.util.Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;

import org.geometerplus.android.fbreader.FBReaderApplication;
import org.geometerplus.android.fbreader.libraryService.BookCollectionShadow;

public class MyCollectionBookDetailsAdapter extends RecyclerView.Adapter<MyCollectionBookDetailsAdapter.ItemViewHolder> {
    final BookCollectionShadow myCollection = new BookCollectionShadow();
    private ArrayList<ChapterModel> arrListChapter;
    /**
     * Taken from the parent in onCreateViewHolder and reused by the click handlers and the delete
     * dialog, so those can only run after a row exists.
     */
    private Context mContext;
    private String bookId;
    private MyCollectionFragment myCollectionFragment;

    public class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView txtTitle, txtChapterId;
        private ImageButton imgBtnDelete;

        public ItemViewHolder(View view) {
            super(view);
            view.setOnClickListener(this);

            txtChapterId = view.findViewById(R.id.row_elibrary_bookdetails_txt_chapterid);
            txtTitle = view.findViewById(R.id.row_elibrary_bookdetails_txt_title);
            imgBtnDelete = view.findViewById(R.id.row_elibrary_bookdetails_img_delete);

            imgBtnDelete.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The row and its delete button share this listener, so the clicked view's id decides
            // between deleting and opening.
            if (view.getId() == R.id.row_elibrary_bookdetails_img_delete) {
                showConfirmDeleteDialog(this.getPosition());
            } else {
                Logger.printLog("ID : ", "Book ID : " + bookId + " Chapter : " + arrListChapter.get(getPosition()).getChapterId() + "\nChapter Layout : " + arrListChapter.get(getPosition()).getChapterLayout());
                try {
                    // Layout "C", in any case, opens in FBReader and every other value opens as
                    // fixed layout. A null layout throws here, and the generic catch prints it and
                    // tells the user.
                    if (arrListChapter.get(getPosition()).getChapterLayout().equalsIgnoreCase("C")) {
                        myCollectionFragment.openFBReaderActivity(bookId, arrListChapter.get(getPosition()));
                    } else {
                        myCollectionFragment.openFixedLayoutBook(bookId, arrListChapter.get(getPosition()));
                    }
                } catch (FileNotFoundException fnfE) {
                    fnfE.printStackTrace();
                    Utils.displayToast(mContext, mContext.getString(R.string.label_file_not_available_to_open));
                } catch (Exception e) {
                    e.printStackTrace();
                    Utils.displayToast(mContext, mContext.getString(R.string.label_file_not_available_to_open));
                }
            }
        }
    }

    public MyCollectionBookDetailsAdapter(String bookId, ArrayList<ChapterModel> arrListChapter, MyCollectionFragment myCollectionFragment) {
        this.arrListChapter = arrListChapter;
        this.myCollectionFragment = myCollectionFragment;
        this.bookId = bookId;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        mContext = parent.getContext();
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_mycollection_bookdetails, parent, false);
        return new ItemViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyCollectionBookDetailsAdapter.ItemViewHolder holder, int position) {
        holder.txtTitle.setText(arrListChapter.get(position).getChapterName());
        // The id is shown as a numbered prefix, so chapter 3 reads "3) " before its title.
        holder.txtChapterId.setText(arrListChapter.get(position).getChapterId() + ") ");
    }

    @Override
    public int getItemCount() {
        return arrListChapter.size();
    }

    /**
     * Returns the backing list itself, with every chapter in it, not a filtered subset.
     */
    public ArrayList<ChapterModel> getCheckedList() {
        return arrListChapter;
    }

    private void showConfirmDeleteDialog(final int position) {
        final AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
        dialog.setMessage(mContext.getString(R.string.label_are_you_sure_want_to_delete_book));
        // A non-cancelable dialog ignores back presses and outside touches, so it closes only
        // through one of its buttons.
        dialog.setCancelable(false);
        dialog.setPositiveButton(mContext.getString(android.R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    String filePath = "";
                    // On Android 11 (API 30) and later the path is built under the public
                    // Documents directory, and before that under the external storage root; both
                    // end in the same file name. For reader book id 7, book id 12 and chapter 3
                    // the file is 7_12_3.epub inside the app_name_dir folder.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        final File extPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
                        filePath = extPath + File.separator + mContext.getString(R.string.app_name_dir) + File.separator + arrListChapter.get(position).getReaderBookId() + "_" + bookId + "_" + arrListChapter.get(position).getChapterId() + ".epub";
                    } else {
                        filePath = Environment.getExternalStorageDirectory() + File.separator + mContext.getString(R.string.app_name_dir) + File.separator + arrListChapter.get(position).getReaderBookId() + "_" + bookId + "_" + arrListChapter.get(position).getChapterId() + ".epub";
                    }
                    SharedPreferences.Editor editor;

                    FBReaderApplication fbReaderApplication = (FBReaderApplication) mContext.getApplicationContext();
                    // The result picks the refresh path: false removes the row from this adapter,
                    // and true asks the fragment to reload its book list.
                    boolean isDeleted = fbReaderApplication.getDatabaseHelper().deleteChapter(bookId, arrListChapter.get(position).getChapterId());
                    if (!isDeleted) {
                        removeAt(position);
                    } else {
                        myCollectionFragment.notifyBookList();
                    }

                    editor = fbReaderApplication.getSharedPreferences().edit();
                    // The flag is saved with commit, which writes synchronously before the
                    // bookmark call below runs.
                    editor.putBoolean(Constants.PREF_IS_DEL, true);
                    editor.commit();
                    ((HomeActivity) myCollectionFragment.getActivity()).getTotalBookMarks(filePath);
                } catch (Exception e) {
                    // Any failure, such as the application or activity not being of the cast type,
                    // is only printed, and the dialog still closes.
                    e.printStackTrace();
                }
            }
        });
        dialog.setNegativeButton(mContext.getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.create().show();
    }

    /**
     * Deletes the file at the given path and logs the result with the title; a false status from
     * File.delete is only logged.
     */
    private void deleteBook(String path, String title) {
        try {
            File filePath = new File(path);
            boolean status = filePath.delete();
            Log.d("Book-Deleted", "Status : " + status + "\nName : " + title);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void removeAt(int position) {
        arrListChapter.remove(position);
        notifyItemRemoved(position);
        // Rebinding from the removed position onward refreshes the rows that moved up, so their
        // shown ids and click positions match the shorter list.
        notifyItemRangeChanged(position, arrListChapter.size());
    }
}
