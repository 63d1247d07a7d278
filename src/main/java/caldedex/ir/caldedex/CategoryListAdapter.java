/*
 * Shows one level of the selection tree in a RecyclerView and drills down in place. A row click is
 * first reported to the CategoryItemClick callback. Then, for rows that have children, the adapter
 * replaces its own list with the next level read from MyDatabase and refreshes. The deep and
 * addDefaultText values passed by the activity decide which rows show a forward arrow and whether
 * child lists get a default label. The callback may finish the activity on the same click, so the
 * list can be swapped just before the screen closes.
 */
package caldedex.ir.caldedex;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import ir.caldedex.appbuilder.R;

public class CategoryListAdapter extends RecyclerView.Adapter<CategoryListAdapter.ViewHolder> {
    /**
     * Replaced on each drill-down. The activity keeps its own lists and builds a new adapter to go
     * back a level.
     */
    ArrayList<CategoryList> list;

    MyDatabase db;
    boolean addDefaultText = false;
    int deep = -1;
    /**
     * The label passed to the database with each child list. It is empty until addDefaultText
     * causes it to be set, and it then keeps the value from the last click.
     */
    String defaultText = "";
    private LayoutInflater layoutInflater;
    Context context;
    CategoryItemClick mCallback;

    public CategoryListAdapter(Context context, ArrayList<CategoryList> list, CategoryItemClick callback, int deep, boolean addDefaultText) {
        this.list = list;
        this.addDefaultText = addDefaultText;
        this.context = context;
        this.deep = deep;
        layoutInflater = LayoutInflater.from(context);
        this.mCallback = callback;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = layoutInflater.inflate(R.layout.category_list_vh, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        ImageView arrow;

        public ViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.vh3_title);
            arrow = (ImageView) itemView.findViewById(R.id.vh3_arrow_left);
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // This local name hides the field, so the click handler below writes to
        // CategoryListAdapter.this.list to replace the field.
        final CategoryList list = this.list.get(position);
        // The arrow shows that a row leads further. It is never shown for subcategory or industry
        // rows or for rows with id "-1", and with deep 2 it is also hidden for category rows
        // because that level is the last.
        if (list.getTableName().equals("subcategory") || list.getTableName().equals("industry")) {
            holder.arrow.setVisibility(View.GONE);
        } else if (deep == 2) {
            if (list.getTableName().equals("category")) {
                holder.arrow.setVisibility(View.GONE);
            } else {
                if (list.getID().equals("-1")) {
                    holder.arrow.setVisibility(View.GONE);
                } else {
                    holder.arrow.setVisibility(View.VISIBLE);
                }
            }
        } else {
            if (list.getID().equals("-1")) {
                holder.arrow.setVisibility(View.GONE);
            } else {
                holder.arrow.setVisibility(View.VISIBLE);
            }
        }
        holder.title.setText(list.getTitle());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                db = new MyDatabase(context);
                if (list.getTableName().equals("maincategory")) {
                    //Inform main activity this main categroy clicked!!
                    mCallback.onClick(list, "maincategory");
                    //Show category list belong this maincategroy .
                    if (addDefaultText) {
                        // Concatenating the looked-up CategoryList yields its title, because its
                        // toString returns the title.
                        defaultText = "همه گروه بندی " + db.getItemByID(list.getID(),
                                "maincategory");
                    }
                    // Default rows with id "-1" are not drilled into, so for them only the
                    // callback runs.
                    if (!list.getID().equals("-1")) {
                        CategoryListAdapter.this.list = db.getlist(list.getID(), "category", defaultText);
                        notifyDataSetChanged();
                    }

                } else if (list.getTableName().equals("category")) {
                    //Inform main activity this category clicked!!
                    mCallback.onClick(list, "category");
                    //Show category list belong this category .
                    if (deep > 2) {
                        // The category level drills down only when deep is above 2; with deep 2
                        // the activity has already returned the pick.
                        if (addDefaultText) {
                            defaultText = "همه گروه بندی " + db.getItemByID(list.getID(),
                                    "category");
                        }
                        if (!list.getID().equals("-1")) {
                            CategoryListAdapter.this.list = db.getlist(list.getID(), "subcategory", defaultText);
                            notifyDataSetChanged();
                        }
                    }
                } else if (list.getTableName().equals("subcategory")) {
                    //Inform main activity this third categroy clicked!!
                    mCallback.onClick(list, "subcategory");
                } else if (list.getTableName().equals("tbstate")) {
                    //Inform main activity this state clicked!!
                    mCallback.onClick(list, "tbstate");
                    //Show counties of this state .
                    if (addDefaultText) {
                        defaultText = "همه استان " + list.getTitle();
                    }
                    if (!list.getID().equals("-1")) {
                        CategoryListAdapter.this.list = db.getlist(list.getID(), "tbcounty", defaultText);
                        notifyDataSetChanged();
                    }
                } else if (list.getTableName().equals("tbcounty")) {
                    //Inform main activity this county clicked!!
                    mCallback.onClick(list, "tbcounty");
                    //Show industries city .
                    if (addDefaultText) {
                        defaultText = "همه شهرستان " + list.getTitle();
                    }
                    if (!list.getID().equals("-1")) {
                        CategoryListAdapter.this.list = db.getlist(list.getID(), "industry", defaultText);
                        notifyDataSetChanged();
                    }
                } else if (list.getTableName().equals("industry")) {
                    //Inform main activity this industry clicked!!
                    mCallback.onClick(list, "industry");
                }
            }
        });
    }


    @Override
    public int getItemCount() {
        return list.size();
    }


}
