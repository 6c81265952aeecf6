/*
 * Reads the installed apps once, when the view is made, keeps those without the system flag other
 * than this app itself, and shows them with icon, label and an uninstall button. The count is
 * stored in MyApplication and passed to the MyMessage listener, which must therefore be set before
 * onCreateView runs to hear it. Uninstalling goes through the system screen, so a tap does not
 * change the list shown here.
 */
package com.jalteno.safetyguard.fragment;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalteno.safetyguard.application.MyApplication;

import java.util.ArrayList;
import java.util.List;

import tool.appcleaner.master.R;

/**
 * 软件卸载：lists the user-installed apps, each with a button that opens the system's uninstall
 * screen for it.
 */
public class SoftwareManageFragment extends Fragment {

    /**
     * Hears the number of apps listed.
     */
    public interface MyMessage {
        /**
         * Gets the count both as a number and as its decimal text, for example 12 and "12".
         */
        void showMessage(int count, String countText);
    }

    private MyMessage myMessage;

    public void setMyMessage(MyMessage myMessage) {
        this.myMessage = myMessage;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_software, container, false);
        PackageManager packageManager = getActivity().getPackageManager();
        List<ApplicationInfo> apps = new ArrayList<ApplicationInfo>();
        for (ApplicationInfo app : packageManager.getInstalledApplications(0)) {
            // Apps that carry FLAG_SYSTEM are left out, updated built-in apps included, since
            // those keep the flag.
            if ((app.flags & ApplicationInfo.FLAG_SYSTEM) == 0
                    && !app.packageName.equals(getActivity().getPackageName())) {
                apps.add(app);
            }
        }
        // Stored in the application as well, so other screens can read the count without this
        // fragment.
        MyApplication.getInstance().setSoftwareCount(apps.size());
        // With no listener set, the count is only stored.
        if (myMessage != null) {
            myMessage.showMessage(apps.size(), String.valueOf(apps.size()));
        }
        ((ListView) view.findViewById(R.id.list_software)).setAdapter(new SoftwareAdapter(inflater, packageManager, apps));
        return view;
    }

    private class SoftwareAdapter extends ArrayAdapter<ApplicationInfo> {
        private final LayoutInflater inflater;
        private final PackageManager packageManager;

        SoftwareAdapter(LayoutInflater inflater, PackageManager packageManager, List<ApplicationInfo> apps) {
            super(inflater.getContext(), R.layout.listview_software, apps);
            this.inflater = inflater;
            this.packageManager = packageManager;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.listview_software, parent, false);
            }
            final ApplicationInfo app = getItem(position);
            ((ImageView) convertView.findViewById(R.id.app_icon)).setImageDrawable(app.loadIcon(packageManager));
            ((TextView) convertView.findViewById(R.id.app_name)).setText(app.loadLabel(packageManager));
            convertView.findViewById(R.id.btn_uninstall).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 打开系统卸载界面
                    startActivity(new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + app.packageName)));
                }
            });
            return convertView;
        }
    }
}
