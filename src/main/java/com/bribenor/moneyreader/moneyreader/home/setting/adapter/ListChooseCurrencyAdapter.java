/*
 * Fills a ListView of currencies, where each row shows a name, code, status label and circular
 * flag. The list is indexed by first letter for fast scrolling. The from string picks which
 * configured currency gets a label. "available" marks the recognition currency ACTIVE,
 * "target_currency" marks TARGET, and "base_currency" marks BASE CURRENCY. For a null or other
 * value the label is never touched. The flag file name comes from Config.findInListCommonCurrency,
 * or else from the country_banknote table.
 */
package com.bribenor.moneyreader.moneyreader.home.setting.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.bribenor.moneyreader.moneyreader.R;
import com.bribenor.moneyreader.moneyreader.common.Config;
import com.bribenor.moneyreader.moneyreader.common.StringMatcher;
import com.bribenor.moneyreader.moneyreader.home.currency.entity.CurrencyEntity;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;

public class ListChooseCurrencyAdapter extends BaseAdapter implements SectionIndexer {
    Cursor cursor;
    Context mContext;
    /**
     * Fixed for the adapter's life; chooses which of the three configured codes is compared in
     * getView.
     */
    String from;
    LayoutInflater mInflater;
    ArrayList<CurrencyEntity> arr_list_currency;
    /**
     * Index 0, "#", stands for names starting with a digit; indexes 1 to 26 stand for the letters.
     */
    private String mSections = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";

    public ListChooseCurrencyAdapter(Context context, ArrayList<CurrencyEntity> list_currency, String from) {
        this.mContext = context;
        this.arr_list_currency = list_currency;
        this.from = from;
        mInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final ViewHolder viewHolder;
        // Views are found once per inflated row and kept in the tag, so a recycled row skips
        // findViewById.
        if (convertView == null) {
            convertView = mInflater.inflate(
                    R.layout.item_list_more_currency,
                    parent, false);
            viewHolder = new ViewHolder();
            viewHolder.tv_more_banknote_name = (TextView) convertView
                    .findViewById(R.id.tv_more_banknote_name);
            viewHolder.tv_more_code = (TextView) convertView
                    .findViewById(R.id.tv_more_code);
            viewHolder.tv_more_price = (TextView) convertView
                    .findViewById(R.id.tv_more_price);
            viewHolder.img_more_currency = (CircleImageView) convertView.findViewById(R.id.img_more_currency);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        CurrencyEntity currency = arr_list_currency.get(position);
        viewHolder.tv_more_banknote_name.setText(currency.getName());
        Config.setFont(viewHolder.tv_more_banknote_name);
        viewHolder.tv_more_code.setText(currency.getCode());
        Config.setFont(viewHolder.tv_more_code);
        if (from != null) {
            // Each branch also clears the label for non-matching rows, because a recycled row may
            // still carry another row's label.
            if (from.equals("available")) {
                if (currency.getCode().equals(Config.getRecogCurrency())) {
                    viewHolder.tv_more_price.setText("ACTIVE");
                } else {
                    viewHolder.tv_more_price.setText("");
                }
            } else if (from.equals("target_currency")) {
                if (currency.getCode().equals(Config.getTargetCurrencyCode())) {
                    viewHolder.tv_more_price.setText("TARGET");
                } else {
                    viewHolder.tv_more_price.setText("");
                }
            } else if (from.equals("base_currency")) {
                if (currency.getCode().equals(Config.getBaseCurrencyCode())) {
                    viewHolder.tv_more_price.setText("BASE CURRENCY");
                } else {
                    viewHolder.tv_more_price.setText("");
                }
            }
        }
        File flag = null;
        String isInListCommon = Config.findInListCommonCurrency(currency.getCode());
        // An empty result sends the lookup to country_banknote; any other value is used directly
        // as the flag file name.
        if (isInListCommon.equals("")) {
            // Single quotes in the code are doubled so it stays one SQL string literal.
            Cursor cursor = Config.rawQuerryData("SELECT country_code FROM country_banknote WHERE banknote_code='" + String.valueOf(currency.getCode()).replace("'", "''") + "'");
            cursor.moveToFirst();
            // Only the first matching country is used; with no row, flag stays null and the
            // default image is shown.
            if (cursor.getCount() > 0) {
                flag = new File(Config
                        .FLAG_DIRECTORY + cursor.getString(0)
                        + ".png");
            }
            cursor.close();
        } else {
            flag = new File(Config
                    .FLAG_DIRECTORY + isInListCommon
                    + ".png");
        }
        // Both a null flag and a missing file fall back to the default drawable.
        if (flag != null && flag.exists()) {
            // The PNG is decoded into a new bitmap on every bind.
            Bitmap myBitmap = BitmapFactory.decodeFile(flag.getAbsolutePath());
            viewHolder.img_more_currency.setImageBitmap(myBitmap);
        } else {
            viewHolder.img_more_currency.setImageResource(R.drawable.default_imageview);
        }
        return convertView;
    }

    @Override
    public Object[] getSections() {
        // One single-character string per section character, 27 entries in all.
        String[] sections = new String[mSections.length()];
        for (int i = 0; i < mSections.length(); i++)
            sections[i] = String.valueOf(mSections.charAt(i));
        return sections;
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        // Walk back from the requested section to the first one that has a matching item;
        // section 0 ("#") matches names starting with a digit
        for (int i = sectionIndex; i >= 0; i--) {
            // Items are scanned in list order, so the first matching position wins. For example,
            // if section 3 ("C") has no names but a B name sits at position 5, the outer loop
            // drops to i = 2 and returns 5.
            for (int j = 0; j < getCount(); j++) {
                if (i == 0) {
                    // For "#" each item's first character is tested against the digits 0 to 9 in
                    // turn.
                    for (int k = 0; k <= 9; k++) {
                        if (StringMatcher.match(String.valueOf(arr_list_currency.get(j).getName().charAt(0)),
                                String.valueOf(k)))
                            return j;
                    }
                } else {
                    if (StringMatcher.match(String.valueOf(arr_list_currency.get(j).getName().charAt(0)),
                            String.valueOf(mSections.charAt(i))))
                        return j;
                }
            }
        }
        // Reached only when no section at or before the requested one matches any item.
        return 0;
    }

    @Override
    public int getSectionForPosition(int position) {
        // Every position reports section 0.
        return 0;
    }

    public class ViewHolder {
        TextView tv_more_banknote_name, tv_more_code, tv_more_price;
        CircleImageView img_more_currency;
    }
}
