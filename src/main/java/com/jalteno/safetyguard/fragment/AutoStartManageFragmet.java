/*
 * Builds one row per package that has receivers for BOOT_COMPLETED, disabled ones included, and
 * marks the package as on when any such receiver is enabled. Tapping a row's state icon runs pm as
 * root to flip all of that package's boot receivers together; only a zero exit code updates the
 * row. The first load and each successful toggle both broadcast the number of packages now on,
 * counted over the same apps list that the adapter shows.
 */
package com.jalteno.safetyguard.fragment;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalteno.safetyguard.uitls.ShellUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import tool.appcleaner.master.R;

/**
 * 自启管理：lists the apps that start at boot through a BOOT_COMPLETED receiver, and turns that on
 * or off with pm as root. The count of apps that start at boot goes out as "com.msg" after loading
 * and as "com.msg1" after a change, with the extra "num".
 */
public class AutoStartManageFragmet extends Fragment {

    /**
     * One package's boot receivers and their combined state; receivers holds the component class
     * names that go after the slash in each pm command.
     */
    private static class AutoStartApp {
        String packageName;
        CharSequence label;
        Drawable icon;
        List<String> receivers = new ArrayList<String>();
        boolean enabled;
    }

    private final List<AutoStartApp> apps = new ArrayList<AutoStartApp>();
    private AutoStartAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_autostart, container, false);
        loadApps();
        adapter = new AutoStartAdapter(inflater);
        ((ListView) view.findViewById(R.id.list_autostart)).setAdapter(adapter);
        sendCount("com.msg");
        return view;
    }

    private void loadApps() {
        PackageManager packageManager = getActivity().getPackageManager();
        // The LinkedHashMap folds several receivers of one package into a single entry while
        // keeping the order the query returned.
        Map<String, AutoStartApp> byPackage = new LinkedHashMap<String, AutoStartApp>();
        List<ResolveInfo> receivers = packageManager.queryBroadcastReceivers(
                new Intent(Intent.ACTION_BOOT_COMPLETED), PackageManager.GET_DISABLED_COMPONENTS);
        for (ResolveInfo receiver : receivers) {
            ActivityInfo info = receiver.activityInfo;
            AutoStartApp app = byPackage.get(info.packageName);
            if (app == null) {
                app = new AutoStartApp();
                app.packageName = info.packageName;
                app.label = info.applicationInfo.loadLabel(packageManager);
                app.icon = info.applicationInfo.loadIcon(packageManager);
                byPackage.put(info.packageName, app);
            }
            app.receivers.add(info.name);
            // An app starts at boot while any of its boot receivers is on.
            int state = packageManager.getComponentEnabledSetting(new ComponentName(info.packageName, info.name));
            // An explicit enable counts, and so does the default state when the manifest leaves
            // the receiver enabled; any disabled setting leaves the flag as it was. Example:
            // receiver A disabled and receiver B at default with an enabled manifest entry make
            // the package on.
            if (state == PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                    || (state == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT && info.enabled)) {
                app.enabled = true;
            }
        }
        // The list is refilled in place, not replaced, so an adapter holding this list sees the
        // new contents.
        apps.clear();
        apps.addAll(byPackage.values());
    }

    private void sendCount(String action) {
        // Counts packages, not receivers: a package with three enabled receivers adds one.
        int num = 0;
        for (AutoStartApp app : apps) {
            if (app.enabled) {
                num++;
            }
        }
        Intent intent = new Intent(action);
        intent.putExtra("num", num);
        getActivity().sendBroadcast(intent);
    }

    /**
     * Runs pm disable or enable on each of the app's boot receivers as root. Only when that
     * succeeds does the app's state change.
     */
    private void toggle(AutoStartApp app) {
        List<String> commands = new ArrayList<String>();
        for (String receiver : app.receivers) {
            // For an app that is on, with receivers A and B, this builds "pm disable pkg/A" and
            // "pm disable pkg/B"; an app that is off gets enable commands instead.
            commands.add("pm " + (app.enabled ? "disable " : "enable ") + app.packageName + "/" + receiver);
        }
        ShellUtils.CommandResult result = ShellUtils.execCommand(commands, true, true);
        // A non-zero exit leaves enabled as it was, so the icon keeps showing the last known
        // state.
        if (result.exitCode != 0) {
            Toast.makeText(getActivity(), R.string.root_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        app.enabled = !app.enabled;
        // Redraws the rows to swap the icon, then broadcasts the new count.
        adapter.notifyDataSetChanged();
        sendCount("com.msg1");
    }

    private class AutoStartAdapter extends ArrayAdapter<AutoStartApp> {
        private final LayoutInflater inflater;

        AutoStartAdapter(LayoutInflater inflater) {
            super(inflater.getContext(), R.layout.listview_autostart, apps);
            this.inflater = inflater;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.listview_autostart, parent, false);
            }
            final AutoStartApp app = getItem(position);
            ((ImageView) convertView.findViewById(R.id.app_icon)).setImageDrawable(app.icon);
            ((TextView) convertView.findViewById(R.id.app_name)).setText(app.label);
            ImageView state = (ImageView) convertView.findViewById(R.id.app_state);
            state.setImageResource(app.enabled ? R.mipmap.open : R.mipmap.close);
            // A new listener on each bind ties the tap to whichever app the recycled row now
            // shows.
            state.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggle(app);
                }
            });
            return convertView;
        }
    }
}
