/*
 * Lists user-installed apps with their CPU share or memory use, and reads device memory and this
 * process's CPU load from ActivityManager and /proc. getProcessList drives the work:
 * getInstalledProcesses supplies one entry per eligible package, and getLauncherPackages splits
 * them into launcher and other apps. addProcessInfo fills AppItem records, getting CPU ratings
 * from getProcessCpuTime over getTotalCpuTime, and getProcessMemoryInfo adds Dalvik sizes. The
 * results become sorted AppInfo entries, and in CPU mode a summary entry built from getUsedMemory
 * and getCpuUsage goes first. The singleton keeps memory totals, running sums and open /proc
 * readers between calls, so getCpuUsage measures against the call before.
 */
package com.star.happy.speedtest.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Debug;

import com.star.happy.speedtest.SpeedApplication;
import com.star.happy.speedtest.apps.AppInfo;
import com.star.happy.speedtest.apps.AppItem;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.TreeMap;

public class ProcessMonitor
{

  private static final class InstanceHolder
  {
    static final ProcessMonitor instance = new ProcessMonitor();
  }

  public static ProcessMonitor getInstance()
  {
    return InstanceHolder.instance;
  }

  /**
   * Total and used device memory in kilobytes, filled by refreshMemoryInfo.
   */
  private long	 totalMem;
  private long	 usedMem;
  /**
   * CPU tick counts from the previous getCpuUsage call; both are null until its first call.
   */
  private Long	 prevTotalCpuTime;
  private Long	 prevProcessCpuTime;

  /**
   * These readers stay open and are rewound on each getCpuUsage call instead of being reopened.
   */
  private RandomAccessFile statReader;
  private RandomAccessFile processStatReader;

  /**
   * Sums for the current CPU listing: the Dalvik private dirty memory of launcher apps, the sum of
   * their ratings, and this process's latest CPU percentage.
   */
  private		  long							   totalDalvikMem	= 0;
  private double						   totalCpuPercent	= 0;
  private		  double								  systemCpuPercent = 0;

  private ProcessMonitor()
  {
  }

  public void refreshMemoryInfo(Context c)
  {
    ActivityManager am = (ActivityManager) c.getSystemService(Context.ACTIVITY_SERVICE);
    ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
    am.getMemoryInfo(info);
    // Both branches store kilobytes, because totalMem is in bytes and /proc/meminfo reports kB.
    // For example, 4,294,967,296 bytes total and 1,073,741,824 bytes available give totalMem
    // 4,194,304 and usedMem 3,145,728.
    totalMem = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) ? info.totalMem / 1024 : readTotalMemoryLegacy();
    usedMem = totalMem - info.availMem / 1024;
  }

  private long readTotalMemoryLegacy()
  {
    long totalKb = 0;
    try
    {
      FileReader fileReader = new FileReader("/proc/meminfo");
      BufferedReader reader = new BufferedReader(fileReader, 8192);
      String line = reader.readLine();
      // Takes the second whitespace-separated field of the first line, the MemTotal value; a read
      // failure returns 0.
      String[] fields = line.split("\\s+");
      totalKb = Integer.parseInt(fields[1]);
      reader.close();
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
    return Math.abs(totalKb);
  }

  /**
   * This method does return a list of AppInfo for
   * Launcher apps only
   */
  public List<AppInfo> getProcessList(Context context, boolean cpu, boolean memory)
  {
    List<AppInfo> stats = new ArrayList<AppInfo>();
    final PackageManager pm = context.getPackageManager();
    ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    // Entries come from installed packages, so pid is 0 for a package that has no running process.
    final List<ActivityManager.RunningAppProcessInfo> processes = getInstalledProcesses();
    long totalCpu = 0;
    if (cpu)
    {
      // The sums below are started afresh for each listing.
      totalCpuPercent = 0;
      totalDalvikMem = 0;
      totalCpu = getTotalCpuTime();
      // A zero total, as when /proc/stat cannot be read, is replaced by 1 so the division in
      // addProcessInfo stays finite.
      if (totalCpu == 0)
      {
        totalCpu = 1;
      }
    }
    // A null result, from no PackageManager or a failed query, means no process is added, since
    // both branches below need the list.
    final List<String> allApps = getLauncherPackages(pm);
    List<AppItem> launcherApps = new ArrayList<AppItem>();
    ArrayList<AppItem> others = new ArrayList<AppItem>();
    String myPkgName = context.getPackageName();
    if (processes != null && processes.size() > 0)
    {
      for (ActivityManager.RunningAppProcessInfo process : processes)
      {
        String processName = process.processName;
        // Cuts a ":suffix" so that "pkg:remote" is looked up as "pkg".
        if (processName != null && processName.contains(":"))
        {
          processName = processName.substring(0, processName.indexOf(":"));
        }
        ApplicationInfo info = null;
        try
        {
          info = pm.getApplicationInfo(processName, 0);
          // System apps and this app are skipped. A package the PackageManager cannot find throws,
          // and the empty catch drops it.
          if ((info.flags & ApplicationInfo.FLAG_SYSTEM) > 0)
          {
            continue;
          }
          if (info.packageName.equals(myPkgName))
          {
            continue;
          }
          if (allApps != null)
          {
            if (allApps.contains(processName))
            {
              addProcessInfo(am, process, processName, launcherApps, info, context, cpu, totalCpu);
            }
            else
            {
              addProcessInfo(am, process, processName, others, info, context, cpu, totalCpu);
            }
          }
        }
        catch (Exception e)
        {
        }
      }

      if (memory && launcherApps.size() > 0)
      {
        // addProcessInfo stores each pid through setVersionCode, so these are the pids to query in
        // list order, and the memory results are matched back by index.
        int pids[] = new int[launcherApps.size()];
        for (int i = 0; i < pids.length; i++)
        {
          pids[i] = launcherApps.get(i).getVersionCode();
        }
        Debug.MemoryInfo[] allMemInfo = am.getProcessMemoryInfo(pids);
        totalDalvikMem = 0;
        if (allMemInfo != null && allMemInfo.length > 0)
        {
          for (int i = 0; i < launcherApps.size(); i++)
          {
            // Dalvik private dirty memory, in kB, becomes the item's size, and it is added to the
            // running sum only in CPU mode.
            int dalvikMemInfo = allMemInfo[i].dalvikPrivateDirty;
            AppItem appItem = launcherApps.get(i);
            appItem.setSize(dalvikMemInfo);
            if (cpu)
            {
              totalDalvikMem += dalvikMemInfo;
            }
          }
        }
      }
    }

    for (int i = 0; i < launcherApps.size(); i++)
    {
      AppItem appItem = launcherApps.get(i);
      AppInfo appInfo = new AppInfo();
      if (cpu)
      {
        totalCpuPercent += appItem.getRating();
        appInfo.setSpeed(appItem.getRating());
      }
      // The AppItem label holds the package name and its version holds the app label, so they map
      // to AppInfo's package name and name.
      appInfo.setPackageName(appItem.getLabel());
      appInfo.setName(appItem.getVersion());
      appInfo.setPid(appItem.getVersionCode());
      appInfo.setIcon(appItem.getIcon());
      if (memory)
      {
        appInfo.setDataSize(appItem.getSize());
      }

      if (i == 0)
      {
        stats.add(appInfo);
      }
      else
      {
        if (cpu)
        {
          // Entries equal by AppInfo's equals are merged into the existing one by adding speed and
          // data size. Without CPU, only sizes are merged, and only when memory was requested.
          if (stats.indexOf(appInfo) != -1)
          {
            int index = stats.indexOf(appInfo.getPackageName());
            AppInfo data = stats.get(index);
            double rating = data.getSpeed() + appInfo.getSpeed();
            long size = data.getDataSize() + appInfo.getDataSize();
            data.setSpeed(rating);
            data.setDataSize(size);
            stats.set(index, data);
          }
          else
          {
            stats.add(appInfo);
          }
        }
        else
        {
          if (stats.indexOf(appInfo) != -1)
          {
            if (memory)
            {
              int index = stats.indexOf(appInfo.getPackageName());
              AppInfo data = stats.get(index);
              long size = data.getDataSize() + appInfo.getDataSize();
              data.setDataSize(size);
              stats.set(index, data);
            }
          }
          else
          {
            stats.add(appInfo);
          }
        }
      }
    }

    // Synchronised on the class because getCpuUsage advances the shared baselines and reader
    // positions.
    if (cpu)
    {
      synchronized (ProcessMonitor.class)
      {
        AppInfo appInfo = new AppInfo();
        // The summary entry's size is used device memory minus the launcher apps' Dalvik sum, both
        // in kB.
        appInfo.setDataSize(getUsedMemory(context) - totalDalvikMem);
        systemCpuPercent = getCpuUsage();
        // Speed is this process's CPU percentage minus the summed app ratings: 12.0 minus 0.3
        // gives 11.7.
        double freeCpu = systemCpuPercent - totalCpuPercent;
        appInfo.setSpeed(freeCpu == 0 ? 0 : freeCpu);

        try
        {
          // Sorting failures are ignored, and the list is returned as it stands.
          Collections.sort(stats, cpuComparator);
        }
        catch (Throwable t)
        {

        }

        // Inserted after sorting so the summary entry stays at index 0.
        stats.add(0, appInfo);
      }
    }
    else
    {
      if (stats.size() > 0)
      {
        try
        {
          Collections.sort(stats, memoryComparator);
        }
        catch (Throwable t)
        {

        }
      }
    }

    return stats;
  }

  // The first call only records the baseline CPU times and returns 0.
  public double getCpuUsage()
  {
    double usage = 0;
    try
    {
      // The first call opens both files, and later calls rewind them so each read starts from the
      // top of the file and picks up fresh counters.
      if (statReader == null || processStatReader == null)
      {
        statReader = new RandomAccessFile("/proc/stat", "r");
        processStatReader = new RandomAccessFile("/proc/" + android.os.Process.myPid() + "/stat", "r");
      }
      else
      {
        statReader.seek(0L);
        processStatReader.seek(0L);
      }

      String statText = statReader.readLine();
      String appStatTxt = processStatReader.readLine();

      String[] stats = statText.split(" ");
      String[] appStats = appStatTxt.split(" ");

      // The first line holds the all-CPU totals; fields 2 to 8, after splitting on single spaces,
      // are summed as total ticks.
      long cpuTime = Long.parseLong(stats[2]) + Long.parseLong(stats[3]) + Long.parseLong(stats[4]) + Long.parseLong(stats[5]) + Long.parseLong(stats[6]) + Long
          .parseLong(stats[7]) + Long.parseLong(stats[8]);
      // Fields 13 to 16 of the process stat line are its user and system ticks, including those of
      // waited-for children.
      long appTime = Long.parseLong(appStats[13]) + Long.parseLong(appStats[14]) + Long.parseLong(appStats[15]) + Long.parseLong(appStats[16]);
      if (prevTotalCpuTime == null && prevProcessCpuTime == null)
      {
        prevTotalCpuTime = cpuTime;
        prevProcessCpuTime = appTime;
        return 0;
      }
      // This is the share of new total ticks used by this process: app ticks going from 200 to 230
      // while total ticks go from 10,000 to 10,300 give 30 / 300 × 100 = 10.0.
      usage = ((double) (appTime - prevProcessCpuTime) / (double) (cpuTime - prevTotalCpuTime) * 100);
      prevTotalCpuTime = cpuTime;
      prevProcessCpuTime = appTime;
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }

    if (usage < 0)
    {
      usage = 0;
    }

    // Results are kept between 0 and 98, so any value of 100 or more is reported as 98; an
    // exception leaves usage at 0.
    if (usage >= 100)
    {
      usage = 98;
    }

    return usage;
  }

  /**
   * Sums the same seven counters as getCpuUsage but from a freshly opened file, giving cumulative
   * ticks; returns 0 on read failure.
   */
  public long getTotalCpuTime()
  {
    long time = 0;
    try
    {
      RandomAccessFile reader = new RandomAccessFile("/proc/stat", "r");
      String text = reader.readLine();
      reader.close();
      String[] stats = text.split(" ");
      time = Long.parseLong(stats[2]) + Long.parseLong(stats[3]) + Long.parseLong(stats[4]) + Long.parseLong(stats[6]) + Long.parseLong(stats[5]) + Long.parseLong(stats[7]) + Long.parseLong(stats[8]);
    }
    catch (IOException ex)
    {
      ex.printStackTrace();
    }
    return time;
  }

  /**
   * Higher speed first; equal speeds put the larger data size first.
   */
  private Comparator<AppInfo> cpuComparator = new Comparator<AppInfo>()
  {
    @Override
    public int compare(AppInfo s1, AppInfo s2)
    {
      double rating1 = s1.getSpeed();
      double rating2 = s2.getSpeed();
      int bySpeed = Double.compare(rating2, rating1);
      return bySpeed != 0 ? bySpeed : Long.compare(s2.getDataSize(), s1.getDataSize());
    }
  };

  /**
   * Larger data size first.
   */
  private Comparator<AppInfo> memoryComparator = new Comparator<AppInfo>()
  {
    @Override
    public int compare(AppInfo s1, AppInfo s2)
    {
      long size1 = s1.getDataSize();
      long size2 = s2.getDataSize();
      return Long.compare(size2, size1);
    }
  };

  /**
   * 获取已使用内存
   */
  public long getUsedMemory(Context c)
  {
    // Refreshes only while no positive value is stored, so later calls return the stored figure
    // until refreshMemoryInfo runs again.
    if (usedMem <= 0)
    {
      refreshMemoryInfo(c);
    }
    return usedMem;
  }

  private void addProcessInfo(ActivityManager am, ActivityManager.RunningAppProcessInfo process, String processName, List<AppItem> list, ApplicationInfo appInfo, Context context, boolean cpu, long totalCpu)
  {
    AppItem appItem = new AppItem();
    appItem.setPackageName(processName);
    // An item equal to one already in the list, by AppItem's equals, is not added again.
    if (list != null && list.contains(appItem))
    {
      AppItem ai = list.get(list.indexOf(appItem));
    }
    else if (!cpu && isStale(processName))
    {
      // Without CPU, an item is added only when isStale holds for its package name, and it gets no
      // rating.
      try
      {
        appItem.setVersionCode(process.pid);
        appItem.setApplicationInfo(appInfo);
        appItem.setVersion(context.getPackageManager().getNameForUid(process.uid));
        appItem.setVersion(appInfo.loadLabel(context.getPackageManager()).toString());
        appItem.setLabel(appInfo.packageName);
        list.add(appItem);
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
    else if (cpu)
    {
      try
      {
        appItem.setVersionCode(process.pid);
        appItem.setApplicationInfo(appInfo);
        appItem.setVersion(context.getPackageManager().getNameForUid(process.uid));
        // Overwrites the uid name set on the line before, so the version field ends up holding the
        // app label.
        appItem.setVersion(appInfo.loadLabel(context.getPackageManager()).toString());
        appItem.setLabel(appInfo.packageName);
        long time = getProcessCpuTime(process.pid);
        // The rating is the fraction of all cumulative ticks this process has used: 500 of 100,000
        // gives 0.005.
        double rating = time * 1.0 / totalCpu;
        appItem.setRating(rating);
        list.add(appItem);
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
  }

  public long getProcessCpuTime(int pid)
  {
    long time = 0;
    try
    {
      RandomAccessFile reader = new RandomAccessFile("/proc/" + pid + "/stat", "r");
      String text = reader.readLine();
      reader.close();
      String[] stats = text.split(" ");
      // Reads the same four fields as getCpuUsage; returns 0 when the file cannot be read, as when
      // the process has ended.
      time = Long.parseLong(stats[13]) + Long.parseLong(stats[14]) + Long.parseLong(stats[15]) + Long.parseLong(stats[16]);
    }
    catch (IOException ex)
    {
      ex.printStackTrace();
    }
    return time;
  }

  private boolean isStale(String key)
  {
    long value = Prefs.getLong(key, 0L);
    // Stale means the stored timestamp for the key is more than 600,000 ms (ten minutes) old, so a
    // stored 0 always counts as stale.
    return ((System.currentTimeMillis() - value) > 10 * 60 * 1000);
  }

  /**
   * Only packages that are neither system apps, updated system apps nor stopped are included. Only
   * processName, uid and pid are filled in here; the pid is that of the running process of the same
   * name, or 0 when the package is not running. The TreeMap orders entries by package name and keeps
   * one per name.
   */
  public List<ActivityManager.RunningAppProcessInfo> getInstalledProcesses()
  {
    final List<ActivityManager.RunningAppProcessInfo> runningApps = new ArrayList<>();
    Context context = SpeedApplication.getAppContext();
    List<ActivityManager.RunningAppProcessInfo> running = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses();
    List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);
    TreeMap<String, ActivityManager.RunningAppProcessInfo> map = new TreeMap<>();
    for (int i = 0; i < packages.size(); i++)
    {
      PackageInfo pInfo = packages.get(i);
      // Cuts at the first colon; a name without one is kept whole.
      String procName = pInfo.packageName.split(":")[0];
      DebugLog.log("Memory not", procName);
      int flags = pInfo.applicationInfo.flags;
      if ((flags & ApplicationInfo.FLAG_SYSTEM) == 0)
      {
        if ((flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0)
        {
          if ((flags & ApplicationInfo.FLAG_STOPPED) == 0)
          {
            DebugLog.log("Memory", procName);
            ActivityManager.RunningAppProcessInfo proc = new ActivityManager.RunningAppProcessInfo();
            proc.processName = procName;
            proc.uid = pInfo.applicationInfo.uid;
            // The last running process whose name matches sets the pid, and unmatched packages
            // keep pid 0.
            for (int j = 0; running != null && j < running.size(); j++)
            {
              if (procName.equals(running.get(j).processName))
              {
                proc.pid = running.get(j).pid;
              }
            }
            map.put(procName, proc);
          }
        }
      }
    }
    // Values come out in package-name order, which is the order getProcessList walks them.
    runningApps.addAll(map.values());
    return runningApps;
  }

  /**
   * Returns the distinct package names that have a launcher activity, or null when pm is null or
   * the query throws a RuntimeException.
   */
  public List<String> getLauncherPackages(PackageManager pm)
  {
    if (pm == null)
    {
      return null;
    }

    try
    {
      List<String> apps = new ArrayList<String>();
      Intent mainIntent = new Intent(Intent.ACTION_MAIN);
      mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
      List<ResolveInfo> activities = pm.queryIntentActivities(mainIntent, 0);
      for (ResolveInfo info : activities)
      {
        String pkgname = info.activityInfo.packageName;
        if (!apps.contains(pkgname))
        {
          apps.add(pkgname);
        }
      }
      return apps;
    }
    catch (RuntimeException ex)
    {
      return null;
    }
  }
}
