/*
 * Shows the downloaded books and then a book's chapters in one RecyclerView by swapping its
 * adapter. onRefresh loads the books from the reader application's database helper.
 * showBookDetails puts that book's chapters in their place, and isShowingChapters records which
 * list is shown so manageBackPress can return to the books. Both chapter openers go through
 * chapterFile, which finds the chapter's file and stores its id and title on the application
 * before any screen starts.
 */
package in.gov.calvidex.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import in.gov.calvidex.BookTemp;
import in.gov.calvidex.R;
import in.gov.calvidex.activity.HomeActivity;
import in.gov.calvidex.activity.SiegmannEpubActivity;
import in.gov.calvidex.adapter.MyCollectionAdapter;
import in.gov.calvidex.adapter.MyCollectionBookDetailsAdapter;
import in.gov.calvidex.constants.Constants;
import in.gov.calvidex.model.BookModel;
import in.gov.calvidex.model.ChapterModel;
import in.gov.calvidex.util.Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

import org.geometerplus.android.fbreader.FBReader;
import org.geometerplus.android.fbreader.FBReaderApplication;

/**
 * The home screen's first tab: the downloaded books, then a tapped book's chapters, which open in
 * the reader or, for a fixed layout, in SiegmannEpubActivity.
 */
public class MyCollectionFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView rcvBooks;
    private View noViewFound;
    /**
     * True while the RecyclerView holds chapters; onRefresh clears it and showBookDetails sets it.
     */
    private boolean isShowingChapters;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mycollection, container, false);
        swipeRefreshLayout = view.findViewById(R.id.fragment_mycollection_swipe);
        swipeRefreshLayout.setOnRefreshListener(this);
        rcvBooks = view.findViewById(R.id.fragment_mycollection_rcv);
        rcvBooks.setLayoutManager(new LinearLayoutManager(getActivity()));
        noViewFound = view.findViewById(R.id.noViewFound);
        // The add area asks the host to change tab; the cast means this fragment must live inside
        // HomeActivity.
        view.findViewById(R.id.fragment_mycollection_ln_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((HomeActivity) getActivity()).changeTab();
            }
        });
        // The first load happens as the view is created, after every field used by onRefresh has
        // been assigned.
        onRefresh();
        return view;
    }

    /**
     * Reloads the downloaded books; with none, the no-books area shows.
     */
    @Override
    public void onRefresh() {
        // notifyBookList or the listener can reach this before onCreateView has assigned the
        // views; it then does nothing.
        if (rcvBooks == null) {
            return;
        }
        isShowingChapters = false;
        ArrayList<BookModel> books = ((FBReaderApplication) getActivity().getApplication()).getDatabaseHelper().getBookList();
        // Only a null result shows the no-books area; an empty non-null list hides it and leaves
        // an empty RecyclerView.
        noViewFound.setVisibility(books == null ? View.VISIBLE : View.GONE);
        // A null list is swapped for an empty one so the adapter never gets null.
        rcvBooks.setAdapter(new MyCollectionAdapter(books == null ? new ArrayList<BookModel>() : books, this));
        // Stops the spinner whether the refresh came from a swipe or from code.
        swipeRefreshLayout.setRefreshing(false);
    }

    public void showBookDetails(BookModel bookModel) {
        // Chapters are looked up by the book's id. A null result becomes an empty list, and the
        // no-books area is left as it was.
        ArrayList<ChapterModel> chapters = ((FBReaderApplication) getActivity().getApplication()).getDatabaseHelper().getChapterList(bookModel.getBookId());
        rcvBooks.setAdapter(new MyCollectionBookDetailsAdapter(bookModel.getBookId(), chapters == null ? new ArrayList<ChapterModel>() : chapters, this));
        // Set once the chapters are showing, so the next back press goes to the book list.
        isShowingChapters = true;
    }

    /**
     * Back from a book's chapters returns to the books; true when it was handled here.
     */
    public boolean manageBackPress() {
        if (isShowingChapters) {
            // onRefresh also resets isShowingChapters, so a second back press falls through to the
            // caller.
            onRefresh();
            return true;
        }
        return false;
    }

    public void notifyBookList() {
        onRefresh();
    }

    /**
     * The chapter's file in the app folder: readerBookId_bookId_chapterNo.epub.
     */
    private File chapterFile(String bookId, ChapterModel chapterModel) throws FileNotFoundException {
        File file;
        try {
            // For reader id 12, book id 5 and chapter 3, the name is "12_5_3.epub", inside the
            // folder given by Utils.createExtDir.
            file = new File(Utils.createExtDir(getActivity()), chapterModel.getReaderBookId() + "_" + bookId + "_" + chapterModel.getChapterId() + ".epub");
        } catch (IOException e) {
            // A failure to make the folder is rethrown as FileNotFoundException, so callers handle
            // a single checked exception for both cases.
            throw new FileNotFoundException(e.getMessage());
        }
        // A missing path or a non-regular file throws here, before any application state changes.
        if (!file.isFile()) {
            throw new FileNotFoundException(file.getPath());
        }
        FBReaderApplication application = (FBReaderApplication) getActivity().getApplication();
        // parseLong throws NumberFormatException on a non-numeric reader id; the application's
        // book id and title are set only if it parses.
        application.setBookId(Long.parseLong(chapterModel.getReaderBookId()));
        application.setBookTitle(chapterModel.getChapterName());
        return file;
    }

    public void openFBReaderActivity(String bookId, ChapterModel chapterModel) throws FileNotFoundException {
        File file = chapterFile(bookId, chapterModel);
        // The reader id and file path go to the reader as a BookTemp, with empty encoding and
        // language strings.
        FBReader.openBookActivity(getActivity(), new BookTemp(Long.parseLong(chapterModel.getReaderBookId()), file.getPath(),
                chapterModel.getChapterName(), "", ""), null);
    }

    public void openFixedLayoutBook(String bookId, ChapterModel chapterModel) throws FileNotFoundException {
        File file = chapterFile(bookId, chapterModel);
        Intent intent = new Intent(getActivity(), SiegmannEpubActivity.class);
        intent.putExtra(Constants.INTENT_BOOKPATH, file.getPath());
        intent.putExtra(Constants.INTENT_BOOKTITLE, chapterModel.getChapterName());
        // false marks the chapter as not reflowable, so SiegmannEpubActivity treats it as a fixed
        // layout.
        intent.putExtra(Constants.INTENT_ISREFLOWABLE, false);
        startActivity(intent);
    }
}
