/*
 * Lists the items of one menu section with name, veg or non-veg mark, price and a quantity
 * counter, and keeps that counter in the local SQLite item table through DBAdapter. The count text
 * is read from the database by item name on each bind, while the add button and the plus/minus
 * controls follow the in-memory model's quantity. Each click changes the model first, updates the
 * count text, then writes the whole item row back with
 * updateSubCategoryBySubCategory_nameForQuantity, so the model and the database move together.
 */
package com.priretia.app.beourguest.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.priretia.app.beourguest.R;
import com.priretia.app.beourguest.database.DBAdapter;
import com.priretia.app.beourguest.model.SubCategory_Model;

import java.util.ArrayList;

public class Vertical_Adapter_SubMainItemMenu  extends RecyclerView.Adapter<Vertical_Adapter_SubMainItemMenu.MyViewHolder> {
    private Context context;
    private ArrayList<SubCategory_Model> subCategory_modelArrayList;
    /**
     * One DBAdapter per adapter instance; each bind and each click opens and closes the database
     * through it.
     */
    private DBAdapter dbAdapter;

    /*********************************
     *   Constructor contains the two list type object and context
     * @param context
     * @param subCategory_modelArrayList
     *********************************/
    public Vertical_Adapter_SubMainItemMenu(Context context, ArrayList<SubCategory_Model> subCategory_modelArrayList) {
        this.context=context;
        this.subCategory_modelArrayList = subCategory_modelArrayList;
        dbAdapter=new DBAdapter(context);
    }

    @Override
    public Vertical_Adapter_SubMainItemMenu.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.vertical_adapter_submainitemmenu, parent,false);
        return new Vertical_Adapter_SubMainItemMenu.MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(Vertical_Adapter_SubMainItemMenu.MyViewHolder holder, final int position) {
        // The click listeners below capture this model and holder, so a click changes the bound
        // item's model object and that row's views.
        final SubCategory_Model model=subCategory_modelArrayList.get(position);
        Typeface textViewFonts = Typeface.createFromAsset(context.getAssets(), "fonts/SourceSansPro-Regular.otf");
        holder.subCategoryName_TextView.setTypeface(textViewFonts);
        holder.subCategoryName_TextView.setText(model.getSubcategory());

        // Only the exact strings "Veg" and "Non-Veg" set an icon; any other type leaves whatever
        // drawable the view already had, including one from a recycled row.
        if(model.getCategoryType().equals("Veg")){
            holder.veg_nonveg_ImageView.setImageDrawable(ContextCompat.getDrawable(context,R.mipmap.veg));
        }
        else if(model.getCategoryType().equals("Non-Veg")){
            holder.veg_nonveg_ImageView.setImageDrawable(ContextCompat.getDrawable(context,R.mipmap.non_veg));
        }
        // The price text is prefixed with the Indian rupee sign, so a price of "120" shows as
        // ₹120.
        holder.price_TextView.setText("\u20b9"+model.getPrice());
        // The count comes from the database by item name, so rows sharing a name show the same
        // stored quantity, and a name with no row shows 0.
        holder.quantityOfItem_TextView.setText(String.valueOf(dbAdapter.SubCategoryDataAccordingToSubcategory(model.getSubcategory())));
        // A chosen item shows plus/minus and one at zero the add button, also in a recycled row.
        holder.add_RelativeLayout.setVisibility(model.getQuantity() > 0 ? View.GONE : View.VISIBLE);
        holder.plus_minus_RelativeLayout.setVisibility(model.getQuantity() > 0 ? View.VISIBLE : View.GONE);

        // Plus has no upper limit: quantity 2 becomes 3, the text shows 3 and the row is saved
        // with quantity "3".
        holder.plus_ImageView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                int quantity=model.getQuantity()+1;
                model.setQuantity(quantity);
                holder.quantityOfItem_TextView.setText(String.valueOf(model.getQuantity()));

                // isActive and isChefSpecial are stored as "true" or "false", the form
                // DBAdapter.getALlSubCategoryData reads back; every row with this item name gets
                // all the passed values.
                dbAdapter.updateSubCategoryBySubCategory_nameForQuantity(model.getSubcategory(),
                        model.getCategory(),
                        model.getPrice(),
                        String.valueOf(quantity),
                        model.getCategoryType(),
                        String.valueOf(model.isActive()),
                        String.valueOf(model.isChefSpecial()),
                        model.getItemInfo(),
                        model.getMultiTags(),
                        model.getOfferPrice());
            }
        });

        holder.minus_ImageView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // A zero quantity cannot go lower; the click only shows a toast and nothing is
                // written.
                if(model.getQuantity()<=0){
                    Toast.makeText(context,"Sorry! you can not add item in negative number",Toast.LENGTH_SHORT).show();
                }
                else{
                    int quantity=model.getQuantity()-1;
                    model.setQuantity(quantity);
                    holder.quantityOfItem_TextView.setText(String.valueOf(model.getQuantity()));

                    dbAdapter.updateSubCategoryBySubCategory_nameForQuantity(model.getSubcategory(),
                            model.getCategory(),
                            model.getPrice(),
                            String.valueOf(quantity),
                            model.getCategoryType(),
                            String.valueOf(model.isActive()),
                            String.valueOf(model.isChefSpecial()),
                            model.getItemInfo(),
                            model.getMultiTags(),
                            model.getOfferPrice());

                    // Example: quantity 1 minus gives 0, which is saved and swaps the row back to
                    // the add button; at any count above 0 the plus/minus controls stay.
                    if(quantity==0){
                        holder.add_RelativeLayout.setVisibility(View.VISIBLE);
                        holder.plus_minus_RelativeLayout.setVisibility(View.GONE);
                    }
                }
            }
        });

        // Add works like plus from the current model quantity, normally 0 to 1, then hides itself
        // and shows plus/minus so later taps use those controls.
        holder.add_RelativeLayout.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                int quantity=model.getQuantity()+1;
                model.setQuantity(quantity);
                holder.quantityOfItem_TextView.setText(String.valueOf(model.getQuantity()));

                dbAdapter.updateSubCategoryBySubCategory_nameForQuantity(model.getSubcategory(),
                        model.getCategory(),
                        model.getPrice(),
                        String.valueOf(quantity),
                        model.getCategoryType(),
                        String.valueOf(model.isActive()),
                        String.valueOf(model.isChefSpecial()),
                        model.getItemInfo(),
                        model.getMultiTags(),
                        model.getOfferPrice());

                holder.add_RelativeLayout.setVisibility(View.GONE);
                holder.plus_minus_RelativeLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public int getItemCount() {
        // One row per subcategory in the list given to the constructor.
        return subCategory_modelArrayList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView subCategoryName_TextView, price_TextView, quantityOfItem_TextView;
        private ImageView plus_ImageView, minus_ImageView,veg_nonveg_ImageView;
        private RelativeLayout plus_minus_RelativeLayout, add_RelativeLayout;
        public MyViewHolder(View itemView) {
            super(itemView);
            plus_minus_RelativeLayout = itemView.findViewById(R.id.plus_minus_RelativeLayout);
            add_RelativeLayout = itemView.findViewById(R.id.add_RelativeLayout);
            plus_ImageView = itemView.findViewById(R.id.plus_ImageView);
            minus_ImageView = itemView.findViewById(R.id.minus_ImageView);
            veg_nonveg_ImageView = itemView.findViewById(R.id.veg_nonveg_ImageView);

            subCategoryName_TextView = itemView.findViewById(R.id.subCategoryName_TextView);
            price_TextView = itemView.findViewById(R.id.price_TextView);
            // Every id must be present in vertical_adapter_submainitemmenu, since the bind code
            // uses these views without null checks.
            quantityOfItem_TextView = itemView.findViewById(R.id.quantityOfItem_TextView);
        }
    }
}
