/*
 * Renders settings rows with an icon and a title. For three rows, matched by their exact title
 * text, it reads the configured currency code (recognition, target or base) from Config. It then
 * shows that banknote's name from the banknote table on a second line. Other rows hide that line.
 */
package com.bribenor.moneyreader.moneyreader.home.setting.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bribenor.moneyreader.moneyreader.R;
import com.bribenor.moneyreader.moneyreader.common.Config;
import com.bribenor.moneyreader.moneyreader.home.setting.entity.SettingEntity;

import java.util.ArrayList;

public class ListSettingAdapter extends BaseAdapter {
    Context mContext;
    ArrayList<SettingEntity> listSetting;

    public ListSettingAdapter(Context context, ArrayList<SettingEntity> listSetting) {
        this.mContext = context;
        this.listSetting = listSetting;
    }

    @Override
    public int getCount() {
        return listSetting.size();
    }

    @Override
    public Object getItem(int position) {
        return listSetting.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // The inflater is fetched from the context on every getView call.
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final ViewHolder viewHolder;
        // Views are found once per inflated row and stored in the tag for reuse.
        if (convertView == null) {
            convertView = inflater.inflate(
                    R.layout.item_list_setting,
                    parent, false);
            viewHolder = new ViewHolder();
            viewHolder.img_setting = (ImageView) convertView
                    .findViewById(R.id.img_setting);
            viewHolder.tv_setting = (TextView) convertView
                    .findViewById(R.id.tv_setting);
            viewHolder.tv_setting_info = (TextView) convertView
                    .findViewById(R.id.tv_setting_info);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        SettingEntity item = listSetting.get(position);
        Config.setFont(viewHolder.tv_setting);
        Config.setFont(viewHolder.tv_setting_info);
        // The icon is set as the view's background, not its image source.
        viewHolder.img_setting.setBackgroundResource(item.getImage_id());
        viewHolder.tv_setting.setText(item.getText());

        String currencyCode = "";
        // Rows are matched by their displayed text, so a renamed title loses its currency line.
        if (item.getText().equals("Your available currencies")) {
            currencyCode = Config.getRecogCurrency();
        } else if (item.getText().equals("Target Currency")) {
            currencyCode = Config.getTargetCurrencyCode();
        } else if (item.getText().equals("Choose base currency")) {
            currencyCode = Config.getBaseCurrencyCode();
        }

        // Visibility is set in both branches because a recycled row may have had the other state.
        if (!currencyCode.equals("")) {
            viewHolder.tv_setting_info.setVisibility(View.VISIBLE);
            // Single quotes in the code are doubled so it stays one SQL string literal.
            Cursor cursor = Config.rawQuerryData("SELECT name FROM banknote WHERE code='" + currencyCode.replace("'", "''") + "'");
            // Relies on the configured code having a row in banknote; column 0 is the name.
            cursor.moveToFirst();
            String targetBanknoteName = cursor.getString(0);
            cursor.close();
            viewHolder.tv_setting_info.setText(targetBanknoteName);
        } else {
            viewHolder.tv_setting_info.setVisibility(View.GONE);
        }

        return convertView;
    }

    public class ViewHolder {
        ImageView img_setting;
        TextView tv_setting, tv_setting_info;
    }
}
