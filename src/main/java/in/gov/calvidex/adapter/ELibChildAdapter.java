/*
 * Renders the options of one filter group in an expandable e-library filter panel and handles a
 * tap on an option. The group kind (class level, language, subject, state or publisher) is read on
 * every bind and tap from the parent ExpandableSuperListAdapter's header at groupPosition. That
 * kind decides which ClassLangModel field is shown and which other groups a tap resets. A tap
 * clears selections and header labels in the affected groups of the parent adapter, marks the
 * option selected and rewrites this group's header label. It then redraws the parent and reports
 * the group id, option id and relation id to the OnChildClickedListener. Selection state is stored
 * on the ClassLangModel objects, and the parent adapter's header list holds the label shown for
 * each group.
 */
package in.gov.calvidex.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import in.gov.calvidex.R;
import in.gov.calvidex.constants.Constants;
import in.gov.calvidex.fragment.ELibraryFragment;
import in.gov.calvidex.listener.OnChildClickedListener;
import in.gov.calvidex.model.ClassLangModel;
import in.gov.calvidex.model.ELibGroupEntity;

import java.util.List;

public class ELibChildAdapter extends RecyclerView.Adapter<ELibChildAdapter.MyViewHolder> {
    /**
     * Options shown as rows; each row's text comes from one field of the model, chosen by the
     * group kind.
     */
    private List<ClassLangModel> childList;
    /**
     * Index into the parent adapter's header list, not a group id; every bind and tap looks up the
     * header at this index to get the group id.
     */
    private int groupPosition;
    private OnChildClickedListener onChildClickedListener;
    private ExpandableSuperListAdapter expandableSuperListAdapter;

    /**
     * Holds the currently applied filter ids; a tap on an option whose id already equals the
     * fragment's id for that group is ignored.
     */
    private ELibraryFragment eLibraryFragment;

    public ELibChildAdapter(ELibraryFragment eLibraryFragment, List<ELibGroupEntity> folderL, List<ClassLangModel> childList, OnChildClickedListener onChildClickedListner, int groupPosition, ExpandableSuperListAdapter expandableSuperListAdapter) {
        this.childList = childList;
        this.groupPosition = groupPosition;
        this.expandableSuperListAdapter = expandableSuperListAdapter;
        onChildClickedListener = onChildClickedListner;
        this.eLibraryFragment = eLibraryFragment;
    }

    /**
     * Takes a group id, compared against getGroupId() rather than used as a header index, and
     * unselects every option stored for that group in the parent adapter. When valStr is non-null,
     * the first header whose group id matches gets valStr as its label, so a reset group shows its
     * prompt text again. With null the label is left for the caller to set.
     */
    private void clearAllSelectedPosition(int position, String valStr) {
        List<ClassLangModel> selectList = expandableSuperListAdapter.get_listDataChild().get(position);
        for (int i = 0; i < selectList.size(); i++) {
            selectList.get(i).setSelected(false);
        }
        if (valStr != null) {
            for (int i = 0; i < expandableSuperListAdapter.get_listDataHeader().size(); i++) {
                if (expandableSuperListAdapter.get_listDataHeader().get(i).getGroupId() == position) {
                    expandableSuperListAdapter.get_listDataHeader().get(i).setGroupName(valStr);
                    break;
                }
            }
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.child_list_row, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // Stays empty when the group id matches none of the five kinds, so the row then shows
        // blank text.
        String strTemp = "";
        if (expandableSuperListAdapter.get_listDataHeader().get(groupPosition).getGroupId() == Constants.EXP_CLASS_LEVEL) {
            strTemp = childList.get(position).getStandard();
            // Both branches set a background, so a recycled row never keeps the previous row's
            // highlight.
            if (childList.get(position).isSelected()) {
                holder.title.setBackgroundResource(R.drawable.rect_text_selected);
            }
            else
            holder.title.setBackgroundResource(R.drawable.rect_text_unselected);
            // Padding is applied after the background because setting a background drawable can
            // replace the view's padding with the drawable's own.
            holder.title.setPadding(0, 5, 0, 5);
            // Full width and wrapped height, so the highlight spans the whole row.
            holder.title.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        }
        else if (expandableSuperListAdapter.get_listDataHeader().get(groupPosition).getGroupId() == Constants.EXP_LANGUAGE) {
            strTemp = childList.get(position).getLang();
            if (childList.get(position).isSelected()){
                holder.title.setBackgroundResource(R.drawable.rect_text_selected);
            }else
            holder.title.setBackgroundResource(R.drawable.rect_text_unselected);
            holder.title.setPadding(0, 5, 0, 5);
            holder.title.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        }
        else if (expandableSuperListAdapter.get_listDataHeader().get(groupPosition).getGroupId() == Constants.EXP_SUBJECT) {
            strTemp = childList.get(position).getSubjName();
            if (childList.get(position).isSelected()){
                holder.title.setBackgroundResource(R.drawable.rect_text_selected);
            }else
            holder.title.setBackgroundResource(R.drawable.rect_text_unselected);
            holder.title.setPadding(0, 5, 0, 5);
            holder.title.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        }
        else if (expandableSuperListAdapter.get_listDataHeader().get(groupPosition).getGroupId() == Constants.EXP_STATE) {
            strTemp = childList.get(position).getState();
            if (childList.get(position).isSelected()){
                holder.title.setBackgroundResource(R.drawable.rect_text_selected);
            }else
            holder.title.setBackgroundResource(R.drawable.rect_text_unselected);
            holder.title.setPadding(0, 5, 0, 5);
            holder.title.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        }
        else if (expandableSuperListAdapter.get_listDataHeader().get(groupPosition).getGroupId() == Constants.EXP_PUBLISHER) {
            strTemp = childList.get(position).getPublisher();
            if (childList.get(position).isSelected()){
                holder.title.setBackgroundResource(R.drawable.rect_text_selected);
            }else
                holder.title.setBackgroundResource(R.drawable.rect_text_unselected);
            holder.title.setPadding(0, 5, 0, 5);
            holder.title.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        }

        holder.title.setText(strTemp);
    }

    @Override
    public int getItemCount() {
        return childList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView title;

        public MyViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.title);
            // The listener is attached once per holder and reads getAdapterPosition() at tap time,
            // so it acts on whatever row the holder is currently bound to.
            title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // These stay empty for an unknown group kind; the listener then receives empty
                    // ids and the header label becomes empty.
                    String id = "";
                    String relId = "";
                    String str = "";
                    if (expandableSuperListAdapter.get_listDataHeader().get(groupPosition).getGroupId() == Constants.EXP_CLASS_LEVEL) {
                        id = childList.get(getAdapterPosition()).getId();
                        relId = childList.get(getAdapterPosition()).getRelationId();
                        // A repeat tap on the option already applied in the fragment returns
                        // before any state changes, so nothing is reset and no callback fires.
                        if (eLibraryFragment.getClassId() != null && (id != null && id.equals(eLibraryFragment.getClassId())))
                            return;
                        // Header label is the group's name string, then " : ", then the tapped
                        // option's text.
                        str = view.getContext().getString(R.string.exp_class_level)+" : " +title.getText().toString();
                        // Changing class level resets the language and subject groups to their
                        // prompt labels and clears their selections.
                        clearAllSelectedPosition(Constants.EXP_LANGUAGE, view.getContext().getString(R.string.exp_select_language));
                        clearAllSelectedPosition(Constants.EXP_SUBJECT, view.getContext().getString(R.string.exp_select_subject));
                    }
                    else if (expandableSuperListAdapter.get_listDataHeader().get(groupPosition).getGroupId() == Constants.EXP_LANGUAGE) {
                        id = childList.get(getAdapterPosition()).getId();
                        relId = childList.get(getAdapterPosition()).getRelationId();
                        if (eLibraryFragment.getLangId() != null && (id != null && id.equals(eLibraryFragment.getLangId())))
                            return;
                        str = view.getContext().getString(R.string.exp_language)+" : " + title.getText().toString();
                        // Changing language resets only the subject group.
                        clearAllSelectedPosition(Constants.EXP_SUBJECT, view.getContext().getString(R.string.exp_select_subject));
                    } else if (expandableSuperListAdapter.get_listDataHeader().get(groupPosition).getGroupId() == Constants.EXP_SUBJECT) {
                        id = childList.get(getAdapterPosition()).getId();
                        relId = childList.get(getAdapterPosition()).getRelationId();
                        if (eLibraryFragment.getSubId() != null && (id != null && id.equals(eLibraryFragment.getSubId())))
                            return;
                        // Subject resets no other group.
                        str = view.getContext().getString(R.string.exp_subject)+" : " + title.getText().toString();
                    }
                    else if (expandableSuperListAdapter.get_listDataHeader().get(groupPosition).getGroupId() == Constants.EXP_STATE) {
                        id = childList.get(getAdapterPosition()).getId();
                        relId = childList.get(getAdapterPosition()).getRelationId();
                        if (eLibraryFragment.getStateId() != null && (id != null && id.equals(eLibraryFragment.getStateId())))
                            return;
                        str = view.getContext().getString(R.string.exp_state)+" : " +title.getText().toString();
                        // State resets all four other groups: publisher, class level, language and
                        // subject.
                        clearAllSelectedPosition(Constants.EXP_PUBLISHER, view.getContext().getString(R.string.exp_select_publisher));
                        clearAllSelectedPosition(Constants.EXP_CLASS_LEVEL, view.getContext().getString(R.string.exp_select_class_level));
                        clearAllSelectedPosition(Constants.EXP_LANGUAGE, view.getContext().getString(R.string.exp_select_language));
                        clearAllSelectedPosition(Constants.EXP_SUBJECT, view.getContext().getString(R.string.exp_select_subject));
                    }
                    else if (expandableSuperListAdapter.get_listDataHeader().get(groupPosition).getGroupId() == Constants.EXP_PUBLISHER) {
                        id = childList.get(getAdapterPosition()).getId();
                        relId = childList.get(getAdapterPosition()).getRelationId();
                        if (eLibraryFragment.getPublisherId() != null && (id != null && id.equals(eLibraryFragment.getPublisherId())))
                            return;
                        str = view.getContext().getString(R.string.exp_publisher)+" : " + title.getText().toString();
                        // Publisher resets class level, language and subject, but leaves state
                        // untouched.
                        clearAllSelectedPosition(Constants.EXP_CLASS_LEVEL, view.getContext().getString(R.string.exp_select_class_level));
                        clearAllSelectedPosition(Constants.EXP_LANGUAGE, view.getContext().getString(R.string.exp_select_language));
                        clearAllSelectedPosition(Constants.EXP_SUBJECT, view.getContext().getString(R.string.exp_select_subject));
                    }

                    // Unselects every option of this group held by the parent adapter before the
                    // tapped one is marked; null keeps the header text, which is replaced two
                    // lines below.
                    clearAllSelectedPosition(expandableSuperListAdapter.get_listDataHeader().get(groupPosition).getGroupId(), null);
                    childList.get(getAdapterPosition()).setSelected(true);
                    expandableSuperListAdapter.get_listDataHeader().get(groupPosition).setGroupName(str);
                    // The parent adapter is redrawn so new labels and highlights appear in every
                    // group, including the ones just reset.
                    expandableSuperListAdapter.notifyDataSetChanged();
                    // The listener runs last, after all selection flags and labels are updated.
                    onChildClickedListener.onChildClickListener(expandableSuperListAdapter.get_listDataHeader().get(groupPosition).getGroupId(), id, relId);
                }
            });

        }
    }
}
