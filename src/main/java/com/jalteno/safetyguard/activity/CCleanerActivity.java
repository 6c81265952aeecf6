/*
 * Scans for reclaimable storage, shows it in an expandable list, and deletes or clears what the
 * user leaves checked. Setup binds CleanerService, which reports app caches through
 * onScanCompleted. At the same time a background thread walks external storage for log, empty and
 * .apk files. Handler message 3 joins the two results, in either order, into four groups, with
 * byte totals in groupSizes and check marks in checkedStates keyed by item name. The clean button
 * deletes checked files and asks the system to free caches only when every cache item is checked.
 * It then counts the items down before showing the finished view, while animators drive the
 * spinning icon, the storage percentage and the item count.
 */
package com.jalteno.safetyguard.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.IPackageDataObserver;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.StatFs;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.jalteno.safetyguard.application.MyApplication;
import com.jalteno.safetyguard.base.MyBaseActivity;
import com.jalteno.safetyguard.bean.CacheListItem;
import com.jalteno.safetyguard.bean.SDCardInfo;
import com.jalteno.safetyguard.bean.StorageSize;
import com.jalteno.safetyguard.service.CleanerService;
import com.jalteno.safetyguard.uitls.StorageUtil;
import com.jalteno.safetyguard.view.WaveView;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import tool.appcleaner.master.R;

/**
 * 自动扫描清理的Activity
 */
public class CCleanerActivity extends MyBaseActivity implements View.OnClickListener, CleanerService.OnActionListener {

    // 视图变量
    @InjectView(R.id.clean)
    RelativeLayout clean; // 底部布局
    @InjectView(R.id.btn_clean)
    Button btnClean; // 清理按钮
    @InjectView(R.id.back)
    ImageView back; // 返回按钮
    @InjectView(R.id.software_layout)
    RelativeLayout softwareLayout; // 应用管理入口布局
    @InjectView(R.id.tv_clean)
    TextView tvClean; // 显示已释放大小的文本
    @InjectView(R.id.scan_root4) // 清理完毕时展示
    RelativeLayout scanRoot4;
    @InjectView(R.id.img_round)
    ImageView imgRound; // 旋转的扫描图标
    @InjectView(R.id.expand_list)
    ExpandableListView expandList; // 可展开的ListView
    @InjectView(R.id.tv_memory)
    TextView tvMemory; // 显示当前存储空间占用百分⽐的TextView
    @InjectView(R.id.app_num)
    TextView appNum; // 显示扫描垃圾数量的控件
    @InjectView(R.id.wave_view)
    WaveView waveView; // 水波视图

    // 列表适配器
    private MyAdapter adapter;
    // 缓存大小对象
    private StorageSize storageSize;

    // 数据列表
    private List<Object> sizeRecords;// 存储存储空间大小记录
    private List<File> fileList; // 文件列表
    private List<CacheListItem> folderItems; // 垃圾文件项列表
    private List<CacheListItem> apkItems; // APK文件项列表
    private List<CacheListItem> emptyFileItems; // 空文件项列表
    private List<CacheListItem> scannedItems; // 扫描到的缓存⽂件列表
    private List<String> groupTitles; // 组标题列表
    // 分组数据
    private List<CacheListItem> cacheItems; // 缓存列表项
    private List<List<CacheListItem>> groupedItems; // 分组数据列表

    // 动画对象
    private ObjectAnimator rotateAnimator; // 旋转动画
    private ValueAnimator memoryAnimator; // 内存数据改变动画
    private ValueAnimator countAnimator; // 数字变化动画

    // 状态和控制变量
    private boolean scanRequested = false; // 标识是否已请求服务开始扫描
    /**
     * Indexed by group position and raised on each group click; an odd count marks the group as
     * open. Only slots 0 to 3 can change, because there are four group titles.
     */
    private int[] groupClickCounts = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}; // 分组点击计数
    private int lastSelectedGroup = -1;
    private int lastSelectedChild = -1;
    CheckBox childCheckBox;// ⼦项复选框
    private boolean cleaning = false; // 是否已开始清理
    public boolean scanCompleted = false; // 扫描是否完成的标志
    /**
     * Keyed by item name, not path, so items with the same name in any group share one check
     * state. It stays null until onScanCompleted builds the groups.
     */
    private HashMap<String, Boolean> checkedStates; // 选项选中状态映射表

    // 其他变量
    private Long[] groupSizes = {0L, 0L, 0L, 0L}; // 各组内存⼤⼩数组
    private boolean sizesReady = false; // 组⼤⼩数据是否已经准备好
    private int totalItemCount = 0; // 当前项数量，初始值为0
    private boolean storageScanned = false; // 外部存储是否已扫描完毕
    /**
     * Holds the service's list when it arrives before the storage walk ends; message 3 replays it.
     */
    private List<CacheListItem> pendingCacheItems; // 存储扫描完毕前服务送来的缓存列表
    /**
     * Created while the activity is constructed on the main thread, so handleMessage runs there
     * and may touch the adapter. Message 2 is sent when the count-up animation ends, and message
     * 3 when the walk of external storage has ended.
     */
    Handler handler = new Handler() {
        @Override
        //接受其他线程发过来的消息
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 2://刷新列表
                    adapter.notifyDataSetChanged();
                    break;
                case 3://外部存储扫描完毕
                    storageScanned = true;
                    // If the service has not answered yet, nothing is replayed here; its later
                    // onScanCompleted call builds the groups directly, since storageScanned is now
                    // true.
                    if (pendingCacheItems != null) {
                        onScanCompleted(CCleanerActivity.this, pendingCacheItems);
                    }
                    break;
            }
        }
    };
    /**
     * Read once when the activity is constructed; the storage walk starts from this root.
     */
    public File externalStorageDir = Environment.getExternalStorageDirectory(); // 外部存储根⽬录
    //定义三种要扫描的文件的大小
    long folderSize = 0; // 垃圾⽂件⼤⼩
    long emptyFileSize = 0; // 空⽂件⼤⼩
    long apkSize = 0; // APK⽂件⼤⼩
    private List<String> cachePaths = new ArrayList<String>();
    private List<String> folderPaths = new ArrayList<String>(); // 垃圾⽂件路径列表
    private List<String> emptyFilePaths = new ArrayList<String>(); // 空⽂件路径列表
    private List<String> apkPaths = new ArrayList<String>(); // APK⽂件路径列表
    // 用于绑定service
    private CleanerService cleanerService;




    //字节数转换成合适的单位
    public static String formatSize(long bytes) {
        String size;
        if (bytes >= 1024 * 1024 * 1024) {
            size = String.format("%.1f GB", (float) bytes / (1024 * 1024 * 1024));
        } else if (bytes >= 1024 * 1024) {
            float sizeMB = (float) bytes / (1024 * 1024);
            size = sizeMB > 100 ? String.format("%.0f MB", sizeMB) : String.format("%.1f MB", sizeMB);
        } else if (bytes >= 1024) {
            float sizeKB = (float) bytes / 1024;
            size = sizeKB > 100 ? String.format("%.0f KB", sizeKB) : String.format("%.1f KB", sizeKB);
        } else {
            size = String.format("%d B", bytes);
        }
        return size;
    }

    //遍历扫描
    private void scanDirectory(File directory) {
        String state = Environment.getExternalStorageState();
        // The mount state is checked again at every level. When storage is not mounted, the three
        // file slots are zeroed and nothing below is listed.
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            File[] files = directory.listFiles();
            // listFiles returns null for a directory it cannot read, which is then skipped without
            // updating the slot totals.
            if (files != null) {
                for (File file : files) {
                    if (file.isDirectory()) {
                        scanDirectory(file);  // 递归扫描子目录
                    } else if (file.getName().endsWith(".log") || file.getName().endsWith("log.txt")) {
                        // 匹配日志文件
                        long fileSize = file.length();
                        CacheListItem cacheItem = new CacheListItem(
                                null,
                                file.getName(),
                                getResources().getDrawable(R.mipmap.img_txt),  // 图标
                                fileSize
                        );
                        // The path is kept for the clean step, which reopens it and looks up its
                        // check state by file name.
                        folderSize += fileSize;
                        folderPaths.add(file.getAbsolutePath());
                        // 将文件信息添加到 folderItems 中以供列表展示
                        folderItems.add(cacheItem);

                    } else if (file.length() == 0) {
                        // 统计空文件
                        // 将文件信息添加到 emptyFileItems 中以供列表展示
                        long fileSize = file.length();
                        CacheListItem cacheItem = new CacheListItem(
                                null,
                                file.getName(),
                                getResources().getDrawable(R.mipmap.img_txt),  // 图标
                                fileSize
                        );
                        // fileSize is 0 here because of the test above, so this slot stays 0 while
                        // its list grows.
                        emptyFileSize += fileSize;
                        emptyFilePaths.add(file.getAbsolutePath());
                        emptyFileItems.add(cacheItem);
                    } else if (file.getName().endsWith(".apk")) {
                        // 统计 APK 文件
                        // 将文件信息添加到 apkItems 中以供列表展示
                        long fileSize = file.length();
                        CacheListItem cacheItem = new CacheListItem(
                                null,
                                file.getName(),
                                getResources().getDrawable(R.mipmap.img_apk),  // 图标
                                fileSize
                        );
                        apkSize += fileSize;
                        apkPaths.add(file.getAbsolutePath());
                        apkItems.add(cacheItem);
                    }
                }
                // Written after each directory finishes, so the slots hold running totals that are
                // final once the top-level call returns.
                groupSizes[1] = folderSize;
                groupSizes[2] = emptyFileSize;
                groupSizes[3] = apkSize;
            }
        } else {
            groupSizes[1] = 0L;
            groupSizes[2] = 0L;
            groupSizes[3] = 0L;
        }
    }

    //刷新内存占用值
    private void refreshMemory() {
        animateMemory(getStoragePercent());
    }

    //⽤于更新存储空间百分⽐的数字变化动画
    private void animateMemory(int targetPercent) {
        // Counts the text and the wave from 0 up to the target, taking 20 ms per percent. A target
        // of 75 runs for 1500 ms after a 500 ms delay, and a target of 0 gives a zero-length run.
        memoryAnimator = ValueAnimator.ofInt(0, targetPercent); // 从 0 更新到⽬标百分⽐
        memoryAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int currentValue = (Integer) memoryAnimator.getAnimatedValue();
                tvMemory.setText(currentValue + "%"); // 动态显示百分⽐
                waveView.setProgress(currentValue);
            }
        });
        memoryAnimator.setDuration(targetPercent * 20);
        memoryAnimator.setStartDelay(500);
        memoryAnimator.start();
    }

    //根据当前的 countAnimator 动画值更新文本框的内容
    private void animateCount(final int targetCount) {
        // The same count-up for the item total, at 20 ms per item. Its end sends message 2 so the
        // list redraws with the final group sizes and icons.
        countAnimator = ValueAnimator.ofInt(0, targetCount); // 从 0 到⽬标值变化
        countAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int currentValue = (Integer) countAnimator.getAnimatedValue();
                appNum.setText(currentValue + "");
            }
        });
        countAnimator.setDuration(targetCount * 20);
        countAnimator.setStartDelay(500);
        countAnimator.start();
        // Although added after start, this listener still receives the end, because the 500 ms
        // start delay defers it even when the duration is 0.
        countAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                handler.sendEmptyMessage(2);
            }
        });
    }

    //获取手机存储空间占用的百分比
    private int getStoragePercent() {
        // Adds the SD card's free and total bytes, when StorageUtil reports a card, to those of
        // internal storage. It returns the used share truncated to an int: 64 GB total with 16 GB
        // free gives 75.
        SDCardInfo sd = StorageUtil.getSdCardInfo(); // 可能为 null
        SDCardInfo sd2 = StorageUtil.getSystemStorageInfo(this);
        long freeSize;
        long totalSize;
        if (sd != null) {
            freeSize = sd.free + sd2.free;
            totalSize = sd.total + sd2.total;
        } else {
            freeSize = sd2.free;
            totalSize = sd2.total;
        }
        // 计算存储空间占⽤的百分⽐
        double total = totalSize;
        // Dividing as double keeps the fraction before scaling. A total of 0 yields NaN, which the
        // int cast turns into 0.
        double percentage = ((total - freeSize) / total) * 100;
        return (int) percentage;
    }

    @Override
    protected void initContent() {
        // Order matters here. The layout is set before ButterKnife.inject so the views exist, and
        // initData creates the adapter and binds the service before the list receives that
        // adapter. The walk runs on its own thread so the UI thread keeps animating, and message 3
        // tells onScanCompleted that the walk is over.
        setContentView(R.layout.activity_ccleaner);
        MyApplication.getInstance().addActivity(this);
        ButterKnife.inject(this);

        initData();
        bindClickListeners();
        startRotateAnimation();
        refreshMemory();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 扫描指定文件夹
                scanDirectory(externalStorageDir);
                handler.sendEmptyMessage(3);
            }
        }).start();

        //  设置适配器并关联OnGroupClickListener和OnChildClickListener
        expandList.setGroupIndicator(null); // 设置为空，表⽰不使⽤默认的⼩箭头
        expandList.setAdapter(adapter);
        expandList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                //实现分组点击的逻辑
                groupClickCounts[groupPosition]++; // 每次单击该组时，点击次数加1
                adapter.notifyDataSetChanged();//更新适配器中数据
                return false;
            }
        });


        expandList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // 获取所有组的项数
                int groupCount = adapter.getGroupCount();
                // 获取当前点击该子项时的复选框状态与内容
                for (int i = 0; i < groupCount; i++) {
                    // 获取某⼀组中的⼦项数量
                    int childCount = adapter.getChildrenCount(i);
                    // 遍历当前组中的每个⼦项
                    for (int j = 0; j < childCount; j++) {
                        boolean isLastChild = false;
                        if (j == childCount - 1) { // 如果是当前组的最后⼀个⼦项，isLastChild 设为 true
                            isLastChild = true;
                        }
                        // 获取⼦项视图并找到其中的 CheckBox 控件
                        CheckBox checkBox = (CheckBox) adapter.getChildView(i, j, isLastChild, null, null)
                                .findViewById(R.id.child_img1);
                        // 切换复选框的选中状态
                        checkBox.toggle();
                        // 获取切换后的复选框选中状态
                        boolean isChecked = checkBox.isChecked();
                        // 获取名称TextView控件的内容，用于标识子项
                        String tvContent = ((TextView) (adapter.getChildView(i, j, isLastChild, null, null)
                                .findViewById(R.id.tv_name))).getText().toString();
                        // 如果编号匹配，则更新 CheckBox 的状态
                        if (i == groupPosition && j == childPosition) {
                            checkedStates.put(tvContent, isChecked);
                        }
                        // 通知适配器数据已更改，以便更新 UI
                        adapter.notifyDataSetChanged();
                    }
                }
                // Returning false leaves the list's default child click handling in place.
                return false;
            }
        });
    }

    private void bindClickListeners() {
        back.setOnClickListener(this);
        btnClean.setOnClickListener(this);
        softwareLayout.setOnClickListener(this);
    }

    //开始扫描图标旋转动画
    private void startRotateAnimation() {
        // Completes one turn every 200 ms and repeats forever. It stops only through cancel, which
        // also fires onAnimationEnd on its listeners.
        rotateAnimator = ObjectAnimator.ofFloat(imgRound, "rotation", 0f, 360f);
        rotateAnimator.setDuration(200);
        rotateAnimator.setInterpolator(new LinearInterpolator());
        rotateAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        rotateAnimator.start();// 启动动画
    }

    // 重写onBackPressed方法
    @Override
    public void onBackPressed() {
        // The default back handling already finishes the activity. MainActivity is then started
        // explicitly, and push_down plays as the exit animation.
        super.onBackPressed(); // 调⽤super.onBackPressed() 会执⾏系统默认的后退操作
        startActivity(new Intent(this, MainActivity.class));
        finish();// 关闭当前活动
        overridePendingTransition(0, R.anim.push_down);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                startActivity(new Intent(this, MainActivity.class));
                finish();// 关闭当前活动
                break;
            case R.id.btn_clean:
                // The first press cleans and sets cleaning; any later press closes the screen. The
                // button stays disabled until the rotation ends, which happens when the count-down
                // below cancels it.
                if (!cleaning) {
                    btnClean.setEnabled(false);
                    btnClean.setText(R.string.clean2);
                    btnClean.setBackgroundResource(R.color.bg1);
                    // A new animator replaces the one cancelled in onScanCompleted. The end
                    // listener attached next turns the button into its success state.
                    startRotateAnimation();

                    rotateAnimator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            btnClean.setBackgroundResource(R.color.bg2);
                            btnClean.setEnabled(true);
                            btnClean.setText(getString(R.string.success));
                        }
                    });
                    // Slots 1 to 3 are rebuilt to hold only the bytes of checked files that get
                    // deleted. Slot 0 keeps the cache size from onScanCompleted while every cache
                    // item stays checked: the system clears every app's cache at once, so the
                    // caches are cleared only then.
                    boolean cachesChecked = true;
                    // Every cache item must be checked: one unchecked or missing entry clears the
                    // flag. With no cache items at all, the flag stays true.
                    for (CacheListItem cacheItem : cacheItems) {
                        Boolean cacheChecked = checkedStates.get(cacheItem.getName());
                        if (cacheChecked == null || !cacheChecked) {
                            cachesChecked = false;
                        }
                    }
                    // If any cache item is unchecked, no cache is cleared, so slot 0 reports 0
                    // freed bytes.
                    if (!cachesChecked) {
                        groupSizes[0] = 0L;
                    }
                    groupSizes[1] = 0L;
                    groupSizes[2] = 0L;
                    groupSizes[3] = 0L;
                    // The length is read before delete because a deleted file reports a length of
                    // 0.
                    for (int i = 0; i < folderPaths.size(); i++) {
                        currentFolderFile = new File(folderPaths.get(i));
                        folderChecked = checkedStates.get(currentFolderFile.getName());
                        if (folderChecked != null && folderChecked) {
                            groupSizes[1] += currentFolderFile.length();
                            currentFolderFile.delete();
                        }
                    }
                    for (int i = 0; i < emptyFilePaths.size(); i++) {
                        currentEmptyFile = new File(emptyFilePaths.get(i));
                        emptyFileChecked = checkedStates.get(currentEmptyFile.getName());
                        if (emptyFileChecked != null && emptyFileChecked) {
                            groupSizes[2] += currentEmptyFile.length();
                            currentEmptyFile.delete();
                        }
                    }
                    for (int i = 0; i < apkPaths.size(); i++) {
                        currentApkFile = new File(apkPaths.get(i));
                        apkChecked = checkedStates.get(currentApkFile.getName());
                        if (apkChecked != null && apkChecked) {
                            groupSizes[3] += currentApkFile.length();
                            currentApkFile.delete();
                        }
                    }
                    // Example: a 40 MB cache left fully checked plus 2 MB of checked log files
                    // shows "Set Free  42.0 MB" before any cache is actually cleared.
                    long allSize = groupSizes[0] + groupSizes[1] + groupSizes[2] + groupSizes[3];
                    tvClean.setText("Set Free  " + formatSize(allSize));
                    if (cachesChecked) {
                        // The system request inside freeSpace is not per item; it covers the
                        // caches of all apps at once.
                        freeSpace();
                    }
                    // Counts the shown total down to 0 at 20 ms per item, so 50 items take 1000 ms
                    // after a 500 ms delay. The figure does not track per-item progress.
                    countAnimator = ValueAnimator.ofInt(totalItemCount, 0); // 从当前数量递减到 0

                    countAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            int currentValue = (Integer) countAnimator.getAnimatedValue();
                            appNum.setText(currentValue + "");
                        }
                    });
                    countAnimator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            // Cancelling the endless rotation fires its end listener, which
                            // re-enables the button with the success text. The list is then
                            // replaced by the finished view, and the storage percentage is
                            // recomputed after the deletions.
                            rotateAnimator.cancel();
                            expandList.setVisibility(View.GONE);
                            scanRoot4.setVisibility(View.VISIBLE);
                            animateMemory(getStoragePercent()); // 动画化显示百分⽐
                        }
                    });
                    countAnimator.setDuration(totalItemCount * 20);
                    countAnimator.setStartDelay(500);
                    countAnimator.start();
                    // Set at once. Because the button stays disabled until the rotation ends, the
                    // next press that gets through takes the finish branch.
                    cleaning = true;
                } else {
                    finish();
                    overridePendingTransition(0, R.anim.push_down);
                }
                break;
            case R.id.software_layout:
                startActivity(new Intent(this, AppManagerActivity.class));
                finish();
                overridePendingTransition(0, 0);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // The handler's queue is emptied so that a pending message 2 or 3 does not reach the
        // adapter or onScanCompleted after the activity is gone.
        unbindService(serviceConnection);
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
    }

    // ######################################################### 静默清理相关 ###############################################################

    // 获取数据分区的总大小（字节）
    private static long getDataPartitionSize() {
        // Returns total bytes, not free bytes, of the partition holding /data. For example,
        // 1,000,000 blocks of 4096 bytes give 4,096,000,000. Both int results are widened to long
        // before the multiply.
        File path = Environment.getDataDirectory(); // 获取“/data”目录
        StatFs stat = new StatFs(path.getPath());   // 创建 StatFs 来检查分区状态
        long blockSize = stat.getBlockSize();       // 每个 block 的大小（字节）
        long totalBlocks = stat.getBlockCount();    // 总共有多少个 block
        return totalBlocks * blockSize;             // 返回总字节数
    }

    // 调⽤系统方法 “freeStorageAndNotify” 来 “释放” 磁盘空间，即清理缓存
    private void freeSpace() {
        PackageManager manager = this.getPackageManager();

        Method method = null;
        try {
            // freeStorageAndNotify is hidden from the public PackageManager API, so it is found by
            // reflection. If the lookup fails, the method stays null and only the service step
            // below runs.
            method = manager.getClass().getMethod("freeStorageAndNotify", long.class, IPackageDataObserver.class);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }

        // The target free space is one byte short of the whole data partition, which cannot be
        // reached while the partition holds anything. The request therefore asks for as much cache
        // as the system will trim.
        long fakeSize = getDataPartitionSize() - 1; // 虚拟的释放⽬标⼤⼩，实际为数据分区⼤⼩减1字节
        // 调⽤ "freeStorageAndNotify" 方法，传⼊虚拟 "fakeSize" ，系统会尝试将缓存空间清除
        if (method != null) {
            try {
                // The signature requires an observer, but its callback ignores the result, and any
                // errors from the call are only printed.
                method.invoke(manager, fakeSize, new IPackageDataObserver.Stub() {

                    @Override
                    public void onRemoveCompleted(String packageName, boolean succeeded) {
                        // 清理结果不做处理
                    }
                });

            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
        // 调⽤服务中的清理操作
        if (cleanerService != null && !cleanerService.isScanning() && !cleanerService.isCleaning() && cleanerService.getCacheSize() > 0) {
            cleanerService.cleanCache();
        }

    }

    // ######################################################### 服务相关 ###############################################################

    /**
     * 数据初始化
     */
    private void initData() {
        // 初始化ExpandableListView所需的数据列表
        sizeRecords = new ArrayList<>();  // 空间大小记录列表
        fileList = new ArrayList<>();    // 文件列表
        folderItems = new ArrayList<>();  // 垃圾文件项列表
        apkItems = new ArrayList<>();     // APK项列表
        emptyFileItems = new ArrayList<>();  // 空文件项列表
        scannedItems = new ArrayList<>();    // 扫描项列表
        groupTitles = new ArrayList<>();     // 分组标题列表
        cacheItems = new ArrayList<>();      // 缓存数据列表
        groupedItems = new ArrayList<>();    // 分组数据列表

        adapter = new MyAdapter();  // 初始化数据适配器

        // 预添加四个分组标题
        groupTitles.add(getString(R.string.cache));
        groupTitles.add(getString(R.string.garbage));
        groupTitles.add(getString(R.string.unload));
        groupTitles.add(getString(R.string.no));

        // 实例化Intent，并绑定服务CleanerService
        Intent intent = new Intent(this, CleanerService.class);
        // Binding starts the service if needed; onServiceConnected then starts its cache scan.
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);  // 绑定服务
    }

    Boolean folderChecked;
    Boolean emptyFileChecked;
    Boolean apkChecked;
    File currentFolderFile;
    File currentEmptyFile;
    File currentApkFile;


    private ServiceConnection serviceConnection = new ServiceConnection() {
        /**
         * 服务连接成功时的回调方法
         * @param name 客户端连接的服务组件的名称
         * @param service 服务端service中的IBinder对象
         */
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // 获取CleanerServiceBinder实例，并获得CleanerService的实例对象
            CleanerService.CleanerServiceBinder binder = (CleanerService.CleanerServiceBinder) service;
            cleanerService = binder.getService();  // 获取CleanerService对象
            // The listener is registered before the scan starts, so the result reaches
            // onScanCompleted.
            cleanerService.setOnActionListener(CCleanerActivity.this);  // 设置服务回调，将当前Activity作为回调对象

            // 如果服务尚未在扫描且未请求扫描，则启动扫描任务
            if (!cleanerService.isScanning() && !scanRequested) {
                cleanerService.scanCache();  // 启动扫描操作
            }
        }

        /**
         * 服务断开连接时的回调方法
         * @param name 服务组件的名称
         */
        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Removing the listener leaves the service no reference back to this activity. Later
            // freeSpace calls then skip the service step, because cleanerService is null.
            cleanerService.setOnActionListener(null);  // 移除服务回调
            cleanerService = null;   // 清空cleanerService引用
        }
    };

    /**
     * 扫描进度更新的回调方法，此处不做处理
     * @param context 当前的上下文环境
     */
    @Override
    public void onScanProgressUpdated(Context context, int scanCount, int cacheSize) {
    }

    /**
     * 扫描开始时的回调方法，此处不做处理
     * @param context 当前的上下文环境
     */
    @Override
    public void onScanStarted(Context context) {
    }

    /**
     * Builds the four groups once the service reports its cache list and the walk of external
     * storage has ended, whichever comes last. checkedStates and the group sizes become usable
     * from here on.
     */
    @Override
    public void onScanCompleted(Context context, List<CacheListItem> dataList) {
        // Called first by the service or replayed by message 3. Either way, the groups are built
        // only once both the cache list and the file walk exist.
        if (!storageScanned) {
            // Message 3 builds the groups with this list once the walk ends.
            pendingCacheItems = dataList;
            return;
        }
        scannedItems.clear();  // 清空之前存储的扫描数据
        scannedItems.addAll(dataList);  // 将新的扫描数据添加到列表中

        int size = scannedItems.size();
        long cacheSize = 0;
        // 服务存在时获取缓存大小
        if (cleanerService != null) {
            // Slot 0 takes the service's own total, not the sum of the listed items.
            cacheSize = cleanerService.getCacheSize();
        }

        expandList.setVisibility(View.VISIBLE);  // 显示列表
        clean.setVisibility(View.VISIBLE);  // 显示清理按钮

        rotateAnimator.cancel();  // 停止旋转动画

        storageSize = StorageUtil.convertStorage(cacheSize);  // 将缓存大小转换为可读格式
        sizeRecords.add(storageSize);  // 将缓存大小记录到列表中

        // cacheItems is appended to, not cleared. groupedItems holds references to the same four
        // lists, so the adapter sees any later change to them.
        for (CacheListItem listItem : scannedItems) {
            cacheItems.add(listItem);  // 将扫描到的数据添加到缓存列表中
        }

        groupSizes[0] = cacheSize;  // 初始化组大小数组
        groupedItems.add(cacheItems);  // 将数据按组添加到分组数据列表中
        groupedItems.add(folderItems);
        groupedItems.add(emptyFileItems);
        groupedItems.add(apkItems);

        // Every item starts checked, so pressing clean right away deletes all listed files and
        // clears caches.
        checkedStates = new HashMap<>();
        for (int i = 0; i < groupTitles.size(); i++) {
            for (int j = 0; j < groupedItems.get(i).size(); j++) {
                checkedStates.put(groupedItems.get(i).get(j).getName(), true);
            }
        }

        // sizesReady makes getGroupView show sizes instead of progress bars, and scanCompleted
        // lets it show the arrow icons. The redraw comes from message 2 at the end of the
        // count-up.
        sizesReady = true;
        scanCompleted = true;
        // Example: 10 caches, 5 log files, 3 .apk files and 2 empty files give 20, which counts up
        // over 400 ms after 500 ms.
        totalItemCount = cacheItems.size() + folderItems.size() + apkItems.size() + emptyFileItems.size();
        animateCount(totalItemCount);
    }

    /**
     * 清理开始时的回调方法，此处不做处理
     * @param context 当前的上下文环境
     */
    @Override
    public void onCleanStarted(Context context) {
    }

    /**
     * 清理完成时的回调方法，此处不做处理
     * @param context 当前的上下文环境
     * @param cleanSize 清理的缓存大小（字节数）
     */
    @Override
    public void onCleanCompleted(Context context, long cleanSize) {
    }

    /**
     * 清理列表适配器
     */
    class MyAdapter extends BaseExpandableListAdapter {

        //分组收起/展开图标
        int[] groupIcons = {R.mipmap.group_down, R.mipmap.group_up};

        // 获取指定分组的子项数量
        @Override
        public int getChildrenCount(int groupPosition) {
            return groupedItems.get(groupPosition).size();
        }

        //获取指定项目组信息
        @Override
        public Object getGroup(int groupPosition) {
            return groupTitles.get(groupPosition);
        }

        //获取组数量
        @Override
        public int getGroupCount() {
            return groupTitles.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        //生成项目组视图函数
        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            // A new row is inflated on every call and convertView is ignored, so each row reflects
            // the current fields.
            LinearLayout linearLayout = (LinearLayout) LinearLayout.inflate(getBaseContext(), R.layout.expandlistview_parent, null);
            ProgressBar bar = (ProgressBar) linearLayout.findViewById(R.id.bar);
            RelativeLayout layout = (RelativeLayout) linearLayout.findViewById(R.id.group_layout);
            TextView title = (TextView) linearLayout.findViewById(R.id.group_title);
            ImageView state = (ImageView) linearLayout.findViewById(R.id.group_state);

            // 数据准备完成后，隐藏进度条并显示组大小
            if (sizesReady) {
                bar.setVisibility(View.GONE);
                TextView size = (TextView) linearLayout.findViewById(R.id.group_size);
                size.setText("" + formatSize(groupSizes[groupPosition]));
            }

            // 分组标题
            title.setText(groupTitles.get(groupPosition));

            // 根据展开状态改变展开图标及背景
            if ((groupClickCounts[groupPosition] % 2 == 1)) {
                if (scanCompleted) {
                    state.setVisibility(View.VISIBLE);
                    state.setBackgroundResource(groupIcons[1]);
                }
                layout.setBackgroundResource(R.drawable.text_item_top_bg);
            } else {
                // The collapsed style is applied once for each even count in the array. Only slots
                // 0 to 3 ever change out of 24, so at least 20 stay 0 and the style is always
                // applied here.
                for (int count : groupClickCounts
                ) {
                    if (count == 0 || count % 2 == 0) {
                        layout.setBackgroundResource(R.drawable.text_item_bg);
                        if (scanCompleted) {
                            state.setBackgroundResource(groupIcons[0]);
                            state.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
            return linearLayout; // 返回组列表项的视图
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        @Override
        public boolean hasStableIds() {
            // Ids equal positions within each level, as getGroupId and getChildId return them.
            return true;
        }

        @Override
        public View getChildView(int groupPosition, final int childPosition,
                                 boolean isLastChild, View convertView, ViewGroup parent) {
            RelativeLayout childView = (RelativeLayout) RelativeLayout.inflate(
                    getBaseContext(), R.layout.expandlistview_clidren, null);
            // 设置子项名称及大小
            TextView itemName = (TextView) childView.findViewById(R.id.tv_name);
            itemName.setText(groupedItems.get(groupPosition).get(childPosition).getName());
            TextView itemSize = (TextView) childView.findViewById(R.id.tv_size);
            itemSize.setText(formatSize(groupedItems.get(groupPosition).get(childPosition).getSize()));

            // 获取子项复选框
            childCheckBox = (CheckBox) childView.findViewById(R.id.child_img1);
            // A name missing from checkedStates reads as unchecked. Before onScanCompleted the map
            // is null, and the box keeps its layout default.
            if (groupedItems != null && checkedStates != null) {
                boolean checked = checkedStates.get(groupedItems.get(groupPosition).get(childPosition).getName()) == null ?
                        false : checkedStates.get(groupedItems.get(groupPosition).get(childPosition).getName());
                childCheckBox.setChecked(checked);
            }

            //设置图标
            ImageView itemIcon = (ImageView) childView.findViewById(R.id.img1);
            itemIcon.setImageDrawable(groupedItems.get(groupPosition).get(childPosition).getIcon());
            return childView; // 返回子列表项的视图
        }

        //返回指定子项
        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return groupedItems.get(groupPosition).get(childPosition);
        }

        //获取子项序号
        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // Child ids repeat across groups because they are only the position within a group.
            return childPosition;
        }
    }

}
