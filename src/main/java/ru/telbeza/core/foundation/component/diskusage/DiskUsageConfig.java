/*
 * Holds three alert thresholds and an update delay as public mutable ints, all set by the one
 * constructor and never checked or ordered here.
 */
package ru.telbeza.core.foundation.component.diskusage;

public class DiskUsageConfig
{
  public int alertThreshold1, alertThreshold2, alertThreshold3;
  public int updateDelay;

  public DiskUsageConfig(int alertThreshold1, int alertThreshold2, int alertThreshold3, int updateDelay)
  {
    this.alertThreshold1 = alertThreshold1;
    this.alertThreshold2 = alertThreshold2;
    this.alertThreshold3 = alertThreshold3;
    this.updateDelay = updateDelay;
  }
}
