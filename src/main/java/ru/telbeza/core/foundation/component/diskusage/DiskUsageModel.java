/*
 * Collects usage figures as DiskUsageInfo values for display. File-system entries come from a
 * name-to-File map whose replacement notifies Observable listeners. Four further entries come from
 * running shell commands through command and parsing their text output into free and total byte
 * counts. getUsageForAllDisks gathers all of these into one list. DiskUsageInfo turns a free/total
 * pair into a rounded-up percentage and a whole-GB label.
 */
package ru.telbeza.core.foundation.component.diskusage;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;

import org.apache.commons.io.FileSystemUtils;
import org.apache.log4j.Logger;

import ru.telbeza.utils.Translator;

public class DiskUsageModel extends Observable
{
  private static final Logger LOGGER = Logger.getLogger(DiskUsageModel.class);

  /**
   * Null until setFiles is called; getUsageForAllDisks needs it set, while getUsage would hit an
   * exception here, catch it and return null.
   */
  private LinkedHashMap<String,File> files_;

  /**
   * Stores the caller's map itself and notifies observers on every call, even if the same map is
   * passed again.
   */
  public void setFiles(LinkedHashMap<String,File> files)
  {
    files_ = files;
    setChanged();
    notifyObservers();
  }

  public Map<String, File> getFiles()
  {
    // Returns the stored map itself, so changes through it alter what the getters see.
    return files_;
  }

  /**
   * Returns null when the name is absent, when the total size is zero or less, or when any step
   * throws; a failed canonical lookup is only logged, and the original File is used.
   */
  public DiskUsageInfo getUsage(String name)
  {
    try
    {
      File f = files_.get(name);
      if(f == null) return null;
      try
      {
        f = f.getCanonicalFile();
      }
      catch(IOException ioe)
      {
        LOGGER.error("Failed to get canonical file path for '"+f+"'",ioe);
      }
      long total = f.getTotalSpace();
      // getTotalSpace yields 0 for a path that does not exist, which lands here as null.
      if(total <= 0) return null;
      // The KB result is scaled to bytes: 2,000,000 KB becomes 2,048,000,000.
      long free = FileSystemUtils.freeSpaceKb(f.getCanonicalPath())*1024;

      return new DiskUsageInfo(name, free, total);
    }
    catch(Exception e)
    {
      LOGGER .error("Disk usage info'", e);
      return null;
    }
  }

  // Runs the command line through bash; returns its output lines, or null on failure or non-zero exit
  public static ArrayList<String> command(String cmdline, String directory) {
    try {

      // Standard error is merged into the output lines, and all output is read before waitFor so a
      // full pipe cannot stall the process.
      Process process = new ProcessBuilder("bash","-c",cmdline)
              .redirectErrorStream(true)
              .directory(new File(directory))
              .start();
      ArrayList<String> output = new ArrayList<String>();
      BufferedReader br = new BufferedReader(
              new InputStreamReader(process.getInputStream()));
      String line = null;
      while ( (line = br.readLine()) != null)
        output.add(line);

      if (0 != process.waitFor())
        return null;

      return output;

    } catch (Exception e) {
      return null;
    }
  }
  public DiskUsageInfo getUsageSDS()
  {
    try
    {

      String commandSDS = "dreq -status ; rsh $LOGGER 'cat /tmp/STATUS.DDAM | grep \"free of\" | grep \"SDS\" | grep \"data\"'";
      ArrayList<String> output = command(commandSDS, ".");
      String sdsAll = "";
      long allAll = 0;
      long freeAll = 0;
      // The first output line is skipped; with fewer than two lines the method falls through to
      // the zero-size info at the end.
      if (output != null && output.size() >= 2) {
        // Each line adds to sdsAll, which is stored on the returned info.
        for(int i = 1; i < output.size(); i++)
        {
          sdsAll += output.get(i);
          if(i != output.size() - 1)
            sdsAll += '\n';
          // The cleanup runs over the whole accumulated text on each pass, not just the new line.
          sdsAll = sdsAll.replaceAll("Read/Write","");
          sdsAll = sdsAll.replace("[","");
          sdsAll = sdsAll.replace("]","");
          // For a line like "40% (120GB) free of 300GB", total is the text before "GB" after the
          // split, "300". Free is the text after the first '%' with parentheses and "GB" removed,
          // "120". Lines without " free of " add only to sdsAll, and a non-numeric value throws
          // and ends in null.
          String[] arr1 = output.get(i).split(" free of ");
          if(arr1.length > 1)
          {
            String all = arr1[1].split("GB")[0].trim();
            String free = arr1[0].split("%")[1];
            free = free.replace('(',' ');
            free = free.replace(')',' ');
            free = free.replace("GB","");
            free = free.trim();
            long allI = Long.parseLong(all);
            long freeI = Long.parseLong(free);
            allAll += allI;
            freeAll += freeI;
          }
        }
        // GB are scaled to bytes, so 300 becomes 322,122,547,200.
        DiskUsageInfo info = new DiskUsageInfo("SDS", freeAll*1024*1024*1024,allAll*1024*1024*1024);
        info.sdsAll = sdsAll;
        return info;
      }
    }catch(Exception e)
    {
      LOGGER .error("Disk usage info'", e);
      return null;
    }
    // A zero-size info reports 0% because getUsage turns 0 / 0.0 into NaN, which casts to 0.
    return new DiskUsageInfo("SDS", 0,0);
  }

  public DiskUsageInfo getUsageXPS()
  {
    try
    {
      String commandXPS = "rsh `cat $alt_root/config/xps_config.xps | grep 'Xps\\*server' | awk '{print $2}'` \"ps -ef | grep postmaster | grep -v grep | awk '{print \\$10}' | head -n 1 | xargs df \"";
      ArrayList<String> output = command(commandXPS, ".");
      String sdsAll = "";
      long allAll = 0;
      long freeAll = 0;

      if (output != null && output.size() >= 2) {
        sdsAll += output.get(1);
        // Only the second line is parsed: field 1 is the total and field 3 the available space, in
        // df's default 1K blocks, hence the scaling by 1024 below. For "/dev/sda1 1000 400 600 40%
        // /" that gives 1,024,000 and 614,400 bytes.
        String[] arr1 = output.get(1).split("\\s+");
        if(arr1.length > 1)
        {
          String all = arr1[1];
          String free = arr1[3];
          long allI = Long.parseLong(all.trim());
          long freeI = Long.parseLong(free.trim());
          allAll += allI;
          freeAll += freeI;
        }
        DiskUsageInfo info = new DiskUsageInfo("XPS", freeAll*1024,allAll*1024);
        info.sdsAll = sdsAll;
        return info;
      }
    }catch(Exception e)
    {
      e.printStackTrace();
      LOGGER .error("Disk usage info'", e);
      return null;
    }
    return new DiskUsageInfo("XPS", 0,0);
  }

  public DiskUsageInfo getUsageMemory()
  {
    try
    {
      String commandMemory = "free -b";
      ArrayList<String> output = command(commandMemory, ".");
      String sdsAll = "";
      long allAll = 0;
      long freeAll = 0;

      // Three lines are required, though only the second is parsed; with "free -b" the figures are
      // already bytes, taken from whitespace fields 1 and 6.
      if (output != null && output.size() >= 3) {
        sdsAll += output.get(1);
        String[] arr1 = output.get(1).split("\\s+");
        if(arr1.length > 1)
        {
          String all = arr1[1];
          String free = arr1[6];
          long allI = Long.parseLong(all.trim());
          long freeI = Long.parseLong(free.trim());
          allAll += allI;
          freeAll += freeI;
        }
        DiskUsageInfo info = new DiskUsageInfo("Memory", freeAll,allAll);
        info.sdsAll = sdsAll;
        return info;
      }
    }catch(Exception e)
    {
      e.printStackTrace();
      LOGGER .error("Disk usage info'", e);
      return null;
    }
    return new DiskUsageInfo("Memory", 0,0);
  }

  public DiskUsageInfo getUsageSwap()
  {
    try
    {
      String commandSwap = "free -b";
      ArrayList<String> output = command(commandSwap, ".");
      String sdsAll = "";
      long allAll = 0;
      long freeAll = 0;

      if (output != null && output.size() >= 3) {
        sdsAll += output.get(2);
        // The third line is parsed, with field 1 as the total and field 3 as the free amount, both
        // in bytes.
        String[] arr1 = output.get(2).split("\\s+");
        if(arr1.length > 1)
        {
          String all = arr1[1];
          String free = arr1[3];
          long allI = Long.parseLong(all.trim());
          long freeI = Long.parseLong(free.trim());
          allAll += allI;
          freeAll += freeI;
        }
        DiskUsageInfo info = new DiskUsageInfo("SWAP", freeAll,allAll);
        info.sdsAll = sdsAll;
        return info;
      }
    }catch(Exception e)
    {
      e.printStackTrace();
      LOGGER .error("Disk usage info'", e);
      return null;
    }
    return new DiskUsageInfo("SWAP", 0,0);
  }

  /**
   * The list holds one entry per map key in insertion order, then SDS, XPS, Memory and SWAP; any
   * entry may be null.
   */
  public List<DiskUsageInfo> getUsageForAllDisks()
  {
    List<DiskUsageInfo> list = new ArrayList<DiskUsageInfo>();
    for(String key: files_.keySet())
    {
      list.add(getUsage(key));
    }
    list.add(getUsageSDS());
    list.add(getUsageXPS());
    list.add(getUsageMemory());
    list.add(getUsageSwap());
    return list;
  }

  public enum DiskUsageStatus
  {
    GOOD,WARNING,ALERT
  }

  public static class DiskUsageInfo
  {
    String name;
    long free, total;
    String valueSDS;
    /**
     * The raw status text from a command-based reading; it stays null for infos built by getUsage.
     */
    String sdsAll;

    public DiskUsageInfo(String name, long free, long total)
    {
      this.name = name;
      this.free = free;
      this.total = total;
    }

    public int getUsage()
    {
      // The used share is rounded up: total 3, free 2 gives 100 / 3 = 33.3, so 34. Total 300 GB
      // with 120 GB free gives exactly 60.
      return (int) Math.ceil(100 * (total - free) / (double) total);
    }

    public String getLabel()
    {
      // Each size is truncated to whole GB, so 1.9 GB free shows as 1GB.
      return "" + free / 1024 / 1024 / 1024 + "GB " + Translator.translate("SPACE_LEFT_ON") + " " + total / 1024 / 1024 / 1024 + "GB";
    }

    public String getUsageSDSALL()
    {
      return sdsAll;
    }

    public String getUsageXPSALL()
    {
      return sdsAll;
    }
  }
}
