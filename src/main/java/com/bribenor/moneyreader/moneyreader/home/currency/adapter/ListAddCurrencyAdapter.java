/*
 * Backs a list where the user picks currencies to keep: each row shows a currency's name and code,
 * a flag image, a check box and a button, plus a letter header on the first row drawn for each
 * initial. The checked state comes from list_added_currency, a copy of the saved codes taken at
 * construction. Toggling either control updates both the saved preferences through Config and that
 * copy, so redrawn rows stay in step. Flags come from Config's common-currency table or, failing
 * that, from a country_banknote lookup in Config's database, so Config.init and initDatabase must
 * have run.
 */
package com.bribenor.moneyreader.moneyreader.home.currency.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.bribenor.moneyreader.moneyreader.R;
import com.bribenor.moneyreader.moneyreader.common.Config;
import com.bribenor.moneyreader.moneyreader.home.currency.entity.CurrencyEntity;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class ListAddCurrencyAdapter extends BaseAdapter {
    /**
     * The holder is kept as the view's tag, so a recycled row skips the findViewById calls.
     */
    public class ViewHolder {
        TextView tv_start_text;
        TextView tv_currency_name;
        TextView tv_currency_code;
        Button btn_add_currency;
        CheckBox cb_add_currency;
        CircleImageView img_add_currency;
    }

    Context mContext;
    LayoutInflater mInflater;
    ArrayList<CurrencyEntity> arr_list_currency;

    /**
     * Read once in the constructor. The click handlers change it along with the saved list, so a
     * row that is drawn again shows its code's current state.
     */
    ArrayList<String> list_added_currency;

    /**
     * Maps the first letter of a currency name to the position of the first row drawn with that
     * letter; entries are only ever added, so each header stays on the position recorded first.
     */
    HashMap<String,Integer> map_first_character;

    public ListAddCurrencyAdapter(Context mContext, ArrayList<CurrencyEntity> list_currency){
        this.mContext = mContext;
        this.arr_list_currency = list_currency;
        this.mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Copies the saved codes so this adapter can add and remove them; with no saved list it
        // starts empty.
        if(Config.getListCurrencyAdded() != null){
            list_added_currency = new ArrayList<>(Config.getListCurrencyAdded());
        } else {
            list_added_currency = new ArrayList<>();
        }

        map_first_character = new HashMap<>();
    }

    @Override
    public int getCount() {
        return arr_list_currency.size();
    }

    @Override
    public Object getItem(int position) {
        return arr_list_currency.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewhoder;
        // Inflates a row only when there is no recycled view; otherwise it reuses the holder
        // stored in the view's tag.
        if(convertView == null){
            convertView = mInflater.inflate(R.layout.item_list_add_currency,parent,false);
            viewhoder = new ViewHolder();
            viewhoder.tv_start_text = (TextView) convertView.findViewById(R.id.tv_start_text);
            viewhoder.tv_currency_name = (TextView) convertView.findViewById(R.id.tv_currency_name);
            viewhoder.tv_currency_code = (TextView) convertView.findViewById(R.id.tv_currency_code);
            viewhoder.btn_add_currency = (Button) convertView.findViewById(R.id.btn_add_currency);
            viewhoder.cb_add_currency = (CheckBox) convertView.findViewById(R.id.cb_add_currency);
            viewhoder.img_add_currency = (CircleImageView) convertView.findViewById(R.id.img_add_currency);
            convertView.setTag(viewhoder);
        } else {
            viewhoder = (ViewHolder) convertView.getTag();
        }
        // viewhoder is assigned in two branches, so it is not effectively final; this copy is what
        // the click listeners below capture, bound to the view's current row.
        ViewHolder holder = viewhoder;
        final CurrencyEntity currency = arr_list_currency.get(position);
        viewhoder.tv_currency_name.setText(currency.getName());
        Config.setFont(viewhoder.tv_currency_name);
        viewhoder.tv_currency_code.setText(currency.getCode());
        Config.setFont(viewhoder.tv_currency_code);
        // A box is checked only when its code is among the added codes, so an empty list leaves
        // every box unchecked.
        if(list_added_currency.size()>0){
            if(list_added_currency.contains(currency.getCode())){
                viewhoder.cb_add_currency.setChecked(true);
            } else {
                viewhoder.cb_add_currency.setChecked(false);
            }
        } else {
            viewhoder.cb_add_currency.setChecked(false);
        }

        Config.setFont(viewhoder.tv_start_text);
        // Needs a non-empty name, since substring(0,1) throws on an empty one.
        String first_character = currency.getName().substring(0,1);
        // E.g. with Afghani, Algerian dinar and Baht drawn in order, A maps to 0 and B to 2;
        // position 1 finds A already mapped and 1 not among the values, so its header is made
        // invisible, keeping its space. Scrolling back to 0 shows the header again through
        // containsValue. The headers group letters only if the list is ordered by name.
        if(!map_first_character.containsKey(first_character)) {
            map_first_character.put(first_character,position);
            viewhoder.tv_start_text.setVisibility(View.VISIBLE);
            viewhoder.tv_start_text.setText(first_character);
        } else {
            if(map_first_character.containsValue(position)){
                viewhoder.tv_start_text.setVisibility(View.VISIBLE);
                viewhoder.tv_start_text.setText(first_character);
            } else {
                viewhoder.tv_start_text.setVisibility(View.INVISIBLE);
            }
        }

        File file_flag = null;
        // A non-empty entry in Config's common table names the file directly, e.g. USD uses
        // USA.png; otherwise the database lookup below decides, and finding no row leaves no file.
        String flag = Config.findInListCommonCurrency(currency.getCode());
        if (flag.equals("")) {
            // If several countries share the banknote code, only the first returned row is used.
            Cursor cursor = Config.getDatabase().rawQuery("SELECT country_code FROM country_banknote WHERE banknote_code=?", new String[]{currency.getCode()});
            cursor.moveToFirst();
            if (cursor.getCount() > 0) {
                file_flag = new File(Config.FLAG_DIRECTORY + cursor.getString(0) + ".png");
            } else {
                file_flag = null;
            }
            cursor.close();

        } else {
            file_flag = new File(Config.FLAG_DIRECTORY + flag + ".png");
        }

        // Without a flag file the placeholder is set, so a recycled view drops its previous image.
        if (file_flag != null && file_flag.exists()) {
            Bitmap myBitmap = BitmapFactory.decodeFile(file_flag.getAbsolutePath());
            viewhoder.img_add_currency.setImageBitmap(myBitmap);
        } else {
            viewhoder.img_add_currency.setImageResource(R.drawable.default_imageview);
        }

        // The button toggles from the box's current state: an unchecked box adds the code to both
        // lists and checks the box, a checked one removes it and clears the box.
        viewhoder.btn_add_currency.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!holder.cb_add_currency.isChecked()){
                    Config.addToListCurrency(currency.getCode());
                    list_added_currency.add(currency.getCode());
                    holder.cb_add_currency.setChecked(true);
                } else {
                    Config.removeFromListCurrency(currency.getCode());
                    list_added_currency.remove(currency.getCode());
                    holder.cb_add_currency.setChecked(false);
                }
            }
        });

        // The check box has already flipped when its click arrives, so it shows the new state.
        viewhoder.cb_add_currency.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(holder.cb_add_currency.isChecked()){
                    Config.addToListCurrency(currency.getCode());
                    list_added_currency.add(currency.getCode());
                    holder.cb_add_currency.setChecked(true);
                } else {
                    Config.removeFromListCurrency(currency.getCode());
                    list_added_currency.remove(currency.getCode());
                    holder.cb_add_currency.setChecked(false);
                }
            }
        });

        return convertView;
    }


}
