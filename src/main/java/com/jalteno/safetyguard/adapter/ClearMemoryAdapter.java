/*
 * Shows each running process as a row with its icon, label, formatted memory and a checkbox, and
 * keeps the checkbox and the item's checked flag in step. The adapter works on the list it is
 * given, so a tick changes the same AppProcessInfo objects that the caller holds and later reads
 * to decide what to clean.
 */
package com.jalteno.safetyguard.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalteno.safetyguard.bean.AppProcessInfo;
import com.jalteno.safetyguard.uitls.StorageUtil;

import java.util.List;

import tool.appcleaner.master.R;

/**
 * 正在运行的应用列表：图标、名称、内存和选择框。The checkbox writes the row's checked flag.
 */
public class ClearMemoryAdapter extends ArrayAdapter<AppProcessInfo> {

    public ClearMemoryAdapter(Context context, List<AppProcessInfo> apps) {
        super(context, R.layout.listview_memoryclean, apps);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows scrolled out of view come back as convertView and are refilled, so every field must
        // be set on each call.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.listview_memoryclean, parent, false);
        }
        final AppProcessInfo app = getItem(position);
        ((ImageView) convertView.findViewById(R.id.app_icon)).setImageDrawable(app.icon);
        ((TextView) convertView.findViewById(R.id.app_name)).setText(app.appName);
        ((TextView) convertView.findViewById(R.id.app_memory)).setText(StorageUtil.formatSize(app.memory));
        CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.app_check);
        // The listener is dropped first, so setting a reused row's box does not write to another app.
        checkBox.setOnCheckedChangeListener(null);
        checkBox.setChecked(app.checked);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Writes to the item captured for this row when the listener was made; the next
                // rebind replaces the listener.
                app.checked = isChecked;
            }
        });
        return convertView;
    }
}
