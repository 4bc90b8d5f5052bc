/*
 * Shows the cart as a RecyclerView of dishes with name, veg or non-veg icon, price and quantity,
 * and lets the user raise or lower each quantity with plus and minus buttons. The displayed
 * quantity is first read from the local database by subcategory name through DBAdapter. Each
 * button press changes the quantity on the in-memory SubCategory_Model and then writes the whole
 * row, new quantity included, back through updateSubCategoryBySubCategory_nameForQuantity. The
 * adapter opens its own DBAdapter on the activity passed to the constructor.
 */
package com.priretia.app.beourguest.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.priretia.app.beourguest.R;
import com.priretia.app.beourguest.activity.MyCart_Activity;
import com.priretia.app.beourguest.database.DBAdapter;
import com.priretia.app.beourguest.model.SubCategory_Model;

import java.util.ArrayList;

public class MyCart_Adapter extends RecyclerView.Adapter<MyCart_Adapter.MyViewHolder> {

    private Context context;
    private ArrayList<SubCategory_Model> subCategory_modelArrayList;
    private DBAdapter dbAdapter;

    /**
     * Takes the cart activity itself as context, which both the toasts and the database helper
     * use.
     */
    public MyCart_Adapter(MyCart_Activity myCart_activity, ArrayList<SubCategory_Model> selectedSubCatListing) {
        this.context = myCart_activity;
        this.subCategory_modelArrayList = selectedSubCatListing;
        this.dbAdapter = new DBAdapter(myCart_activity);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cart_item_list_adapter, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        final SubCategory_Model model = subCategory_modelArrayList.get(position);

        holder.subCategoryName_TextView.setText(model.getSubcategory());

        // Type matching here is case-sensitive, so only the exact texts Veg and Non-Veg pick an
        // icon; any other value leaves the image view as it was.
        if (model.getCategoryType().equals("Veg")){
            holder.veg_nonveg_ImageView.setImageDrawable(ContextCompat.getDrawable(context, R.mipmap.veg));
        }else if (model.getCategoryType().equals("Non-Veg")){
            holder.veg_nonveg_ImageView.setImageDrawable(ContextCompat.getDrawable(context, R.mipmap.non_veg));
        }

        // Prefixes the price with the Indian rupee sign, so a price of 120 reads ₹120.
        holder.price_TextView.setText("\u20B9" + model.getPrice());



        // The label starts from the count stored in the database for this subcategory name, not
        // from the model.
        holder.quantityOfItem_TextView.setText(String.valueOf(dbAdapter.SubCategoryDataAccordingToSubcategory(model.getSubcategory())));

        holder.plus_ImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Increments the model first, then shows and persists the new value, e.g. a
                // quantity of 2 becomes 3 and the string "3" is written along with the item's
                // other fields.
                model.setQuantity(model.getQuantity() + 1);
                holder.quantityOfItem_TextView.setText(String.valueOf(model.getQuantity()));

                int quantity = model.getQuantity();

                // Every field of the item is passed again, with the booleans turned into the
                // strings true or false, so the database row for this subcategory is rewritten in
                // full.
                dbAdapter.updateSubCategoryBySubCategory_nameForQuantity(model.getSubcategory(),
                        model.getCategory(), model.getPrice(), String.valueOf(quantity),
                        model.getCategoryType(),
                        String.valueOf(model.isActive()),
                        String.valueOf(model.isChefSpecial()),
                        model.getItemInfo(),
                        model.getMultiTags(),
                        model.getOfferPrice());

            }
        });

        holder.minus_ImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // At zero or below, a press only shows a toast, so this button never takes the
                // count below zero; from 1 it drops to 0 and that zero is saved.
                if (model.getQuantity() <= 0){
                    Toast.makeText(context, "Sorry! you can not add item in negative number", Toast.LENGTH_SHORT).show();
                }else {
                    int quantity = model.getQuantity() - 1;
                    model.setQuantity(quantity);
                    holder.quantityOfItem_TextView.setText(String.valueOf(model.getQuantity()));

                    dbAdapter.updateSubCategoryBySubCategory_nameForQuantity(model.getSubcategory(),
                            model.getCategory(), model.getPrice(), String.valueOf(quantity),
                            model.getCategoryType(),
                            String.valueOf(model.isActive()),
                            String.valueOf(model.isChefSpecial()),
                            model.getItemInfo(),
                            model.getMultiTags(),
                            model.getOfferPrice());

                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return subCategory_modelArrayList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        private ImageView plus_ImageView, minus_ImageView, veg_nonveg_ImageView;
        private TextView subCategoryName_TextView, price_TextView, quantityOfItem_TextView;

        public MyViewHolder(View view) {
            super(view);
            plus_ImageView = view.findViewById(R.id.plus_ImageView);
            minus_ImageView = view.findViewById(R.id.minus_ImageView);
            veg_nonveg_ImageView = view.findViewById(R.id.veg_nonveg_ImageView);
            subCategoryName_TextView = view.findViewById(R.id.subCategoryName_TextView);
            price_TextView = view.findViewById(R.id.price_TextView);
            quantityOfItem_TextView = view.findViewById(R.id.quantityOfItem_TextView);

        }
    }

}
