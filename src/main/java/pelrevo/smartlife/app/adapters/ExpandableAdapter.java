/*
 * Feeds the navigation drawer's expandable list from a list of GroupItem, each holding its own
 * ChildItem list; setData swaps in a new list and refreshes. Groups and children both bind a title
 * and an icon through loadIcon. A click on a child closes the drawer and adds a CategoryFragment
 * for that child's id to the holding activity. Ids are plain positions, which is why hasStableIds
 * is false.
 */
package pelrevo.smartlife.app.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import pelrevo.smartlife.app.R;
import pelrevo.smartlife.app.activity.FragmentHolderActivity;
import pelrevo.smartlife.app.fragments.brandspromos_fragments.CategoryFragment;

/**
 * The drawer's categories: a group per category or partner, a child per subcategory. A child
 * opens its category's brands and closes the drawer.
 */
public class ExpandableAdapter extends BaseExpandableListAdapter {

    /**
     * Used to inflate rows, to bind Glide to a lifecycle, and for the drawer and fragment calls on
     * a child click.
     */
    private FragmentHolderActivity activity;
    private List<GroupItem> items = new ArrayList<>();

    public ExpandableAdapter(FragmentHolderActivity activity) {
        this.activity = activity;
    }

    public void setData(List<GroupItem> items) {
        // Keeps the given list itself rather than a copy, so later changes to it show up after the
        // next notify.
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return items.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A group's child list is never null, since GroupItem starts with an empty one; a group
        // with no children just doesn't expand.
        return items.get(groupPosition).getItems().size();
    }

    @Override
    public GroupItem getGroup(int groupPosition) {
        return items.get(groupPosition);
    }

    @Override
    public ChildItem getChild(int groupPosition, int childPosition) {
        return items.get(groupPosition).getItems().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Positions serve as ids, so they change when setData reorders the list; hasStableIds
        // reports false to match.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Rows are recycled, so every view below is rebound on each call, the icon included.
            convertView = activity.getLayoutInflater().inflate(R.layout.drawer_group_item, parent, false);
        }
        GroupItem group = getGroup(groupPosition);
        ((TextView) convertView.findViewById(R.id.drawer_group_title)).setText(group.getTitle());
        loadIcon((ImageView) convertView.findViewById(R.id.drawer_group_icon), group.getImageUrl());
        return convertView;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.drawer_child_item, parent, false);
        }
        final ChildItem child = getChild(groupPosition, childPosition);
        ((TextView) convertView.findViewById(R.id.drawer_child_title)).setText(child.getTitle());
        loadIcon((ImageView) convertView.findViewById(R.id.drawer_child_icon), child.getImageUrl());
        // A new listener on each bind captures this row's current positions and child, replacing
        // the one a recycled view carried.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first child is "show all" of the group's own category, so it takes the
                // group's title.
                String title = childPosition == 0 ? getGroup(groupPosition).getTitle() : child.getTitle();
                activity.getNavigationDrawer().closeDrawer();
                // The child's int id is passed as a String; the drawer closes before the fragment
                // is added.
                activity.addFragment(CategoryFragment.newInstance(String.valueOf(child.getId()), title));
            }
        });
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    private void loadIcon(ImageView icon, String url) {
        // Glide.clear cancels a request still pending on a recycled view, so an older image can't
        // land on a row now showing an item with no icon.
        if (url == null || url.isEmpty()) {
            Glide.clear(icon);
            icon.setImageDrawable(null);
        } else {
            // Glide.with(activity) ties the load to the activity's lifecycle.
            Glide.with(activity).load(url).into(icon);
        }
    }

    /**
     * A drawer group: the entry's title, icon and id as a child has them, plus its partner link.
     */
    public static class GroupItem extends ChildItem {
        private String brand_id;
        private String banner_url;
        /**
         * Starts empty and is filled through getItems(); the adapter's counts and child lookups
         * read it directly.
         */
        private List<ChildItem> items = new ArrayList<>();

        public String getBrand_id() {
            return brand_id;
        }

        public void setBrand_id(String brand_id) {
            this.brand_id = brand_id;
        }

        public void setBanner_url(String banner_url) {
            this.banner_url = banner_url;
        }

        public List<ChildItem> getItems() {
            return items;
        }

        /**
         * Only categories get children (a "show all" child at least), so a group with children is
         * a category.
         */
        public boolean isCategory() {
            return !items.isEmpty();
        }
    }

    public static class ChildItem {
        private String title;
        private String imageUrl;
        private int id;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }
    }
}
