/*
 * Drives a two-level expandable list in which each header is an ELibGroupEntity and each group
 * expands into a single child row holding a two-column RecyclerView grid. Child data lives in a
 * map keyed by the header's group id, not by its position, so getChild and getChildView first read
 * the header at the position and then look up its list. Each getChildView call builds a fresh
 * ELibChildAdapter with the fragment, listener, group position and this adapter. It stores that
 * adapter and the grid view in fields that keep only the most recently built child.
 */
package in.gov.calvidex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import in.gov.calvidex.R;
import in.gov.calvidex.customview.GridSpacingItemDecoration;
import in.gov.calvidex.fragment.ELibraryFragment;
import in.gov.calvidex.listener.OnChildClickedListener;
import in.gov.calvidex.model.ClassLangModel;
import in.gov.calvidex.model.ELibGroupEntity;

import java.util.HashMap;
import java.util.List;

public class ExpandableSuperListAdapter extends BaseExpandableListAdapter {
    /**
     * The two spacing decorations are kept as fields so the same instances can be removed from a
     * reused row; the one built with 2 is paired with the two-column grid below.
     */
    private GridSpacingItemDecoration gridSpacingItemDecoration = new GridSpacingItemDecoration(2, 60, true);
    private GridSpacingItemDecoration gridSpacingItemDecorationForLan = new GridSpacingItemDecoration(3, 60, true);
    private Context _context;
    private List<ELibGroupEntity> _listDataHeader; // header titles
    /**
     * Maps a header's group id to the items shown in that header's grid; a missing key makes
     * getChild throw a NullPointerException.
     */
    private HashMap<Integer, List<ClassLangModel>> _listDataChild;
    private ELibChildAdapter mAdapter;
    private RecyclerView recyclerView;
    private OnChildClickedListener onChildClickedListener;
    private ELibraryFragment eLibraryFragment;

    public ExpandableSuperListAdapter(Context context, ELibraryFragment eLibraryFragment, OnChildClickedListener onChildClickedListener, List<ELibGroupEntity> listDataHeader,
                                      HashMap<Integer, List<ClassLangModel>> listChildData) {
        this._context = context;
        this._listDataHeader = listDataHeader;
        this._listDataChild = listChildData;
        this.onChildClickedListener = onChildClickedListener;
        this.eLibraryFragment = eLibraryFragment;
    }

    public List<ELibGroupEntity> get_listDataHeader() {
        return _listDataHeader;
    }

    public HashMap<Integer, List<ClassLangModel>> get_listDataChild() {
        return _listDataChild;
    }

    @Override
    public Object getChild(int groupPosition, int childPosititon) {
        // The child index is applied to the group's item list, so with one child per group this
        // yields the list's first item, not the grid itself.
        return this._listDataChild.get(this._listDataHeader.get(groupPosition).getGroupId()).get(childPosititon);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this._context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.list_item, null);
        }
        recyclerView = convertView.findViewById(R.id.recycler_view);
        mAdapter = new ELibChildAdapter(eLibraryFragment, _listDataHeader, this._listDataChild.get(this._listDataHeader.get(groupPosition).getGroupId()), onChildClickedListener, groupPosition, this);
        // Removing both decorations before adding one keeps a reused row from stacking spacing
        // each time it is rebound.
        recyclerView.removeItemDecoration(gridSpacingItemDecoration);
        recyclerView.removeItemDecoration(gridSpacingItemDecorationForLan);
        final GridLayoutManager mLayoutManager = new GridLayoutManager(this._context, 2);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(mAdapter);
        recyclerView.addItemDecoration(gridSpacingItemDecoration);
        // Turning off nested scrolling keeps the grid from scrolling on its own inside the
        // expandable list.
        recyclerView.setNestedScrollingEnabled(false);
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Each group has exactly one child, the grid row that shows all of the group's items.
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this._listDataHeader.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return this._listDataHeader.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        ELibGroupEntity headerTitle = (ELibGroupEntity) getGroup(groupPosition);
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this._context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.list_group, null);
        }
        TextView lblListHeader = convertView.findViewById(R.id.lblListHeader);
        lblListHeader.setText(headerTitle.getGroupName());
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
