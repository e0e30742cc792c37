package com.valvalia.pm.vmm.ui;

import com.comnitel.log.manager.LoggingManager;
import com.comnitel.log.spi.CTLogger;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;

public abstract class MultiUserLockingTask extends DatabaseTask 
{
  static Class multiUserLockingTaskClass;
  
  /**
   * The class literal is loaded by name and cached in a static field, so the logger is created
   * once per class load.
   */
  private static final CTLogger logger = LoggingManager.getLogger(multiUserLockingTaskClass == null ? (multiUserLockingTaskClass = loadClass("com.valvalia.pm.vmm.ui.MultiUserLockingTask")) : multiUserLockingTaskClass);
  
  /** This is the vmm file lock to make tasks multiuser safe.
   */
  private FileLock vmmLock = null;
  
  /** The VMM var dir to put vmm.lock in.
   */
  private File vmmVarDir = null;
  
  /**
   * Acquires a multi-user exclusive lock on VMM.
   * @return <code>true</code> if successful, <code>false</code> if already locked.
   * @throws IOException if a problem was encountered reading/locking the lock file.
   */
  protected boolean acquireLock() throws IOException
  {
    // The lock is re-entrant for this instance: a second call while the lock is held succeeds
    // without touching the file again.
    if(vmmLock != null)
      return true;
    
    File lockFile = null;
    lockFile = new File(getVMMVarDir(), "vmm.lock");

    // Creating the file only if absent means concurrent callers share one lock file. The lock
    // itself, not the file's existence, decides ownership.
    if(lockFile.createNewFile())
    {
      //File didn't exist before, we just created it.
      logger.debug1("VMM lock file [" + lockFile + "] was created.");
    }
    
    //It doesn't matter if we opened because we created it or if it was already there.
    //Open a channel to that file and set of a lock.
    RandomAccessFile raLockFile = new RandomAccessFile(lockFile, "rw");
    // The channel stays open for as long as the lock is held; releaseLock closes it through
    // vmmLock.channel().
    FileChannel     channel    = raLockFile.getChannel();
    
    //share = false, since only one user should have acquired this lock.
    vmmLock = channel.tryLock(0, Long.MAX_VALUE, false);
    
    // tryLock returns null when another process holds an overlapping lock, so false means "busy",
    // not an error.
    return vmmLock!=null;
  }
  
  /**
   * Releases the multi-user exclusive lock on VMM, if held.
   * @throws IOException if a problem was encountered unlocking the lock file.
   */
  protected void releaseLock() throws IOException
  {
    if(vmmLock != null)
    {
      // Capture the channel before release so it can still be closed after the lock object is
      // dropped.
      FileChannel channel = vmmLock.channel();
      vmmLock.release();
      channel.close();
      // Clearing the field lets a later acquireLock open a fresh channel instead of reporting the
      // stale lock as held.
      vmmLock = null;
    }
  }
  
  /**
   * The path is resolved once and then reused; the directory is recreated on each call if it has
   * gone missing.
   */
  protected File getVMMVarDir()
  {
    if(vmmVarDir == null)
      vmmVarDir = new File(new File(getWMCROOT(), "var"), "vmm");
    
    // A failed mkdirs is not reported here; the later createNewFile on the lock file then throws
    // the IOException.
    if(!vmmVarDir.exists())
      if(vmmVarDir.mkdirs())
        logger.debug1("VMM var directory [" + vmmVarDir + "] was created.");
    
    return vmmVarDir;
  }
  
  /** Gets the WMCROOT for the task.
   * @return The wmc root directory.
   */
  protected abstract File getWMCROOT();

  static Class loadClass(String className)
    {
    try
    {
    return Class.forName(className);
    }
    catch(ClassNotFoundException cnfe)
    {
    // A missing class is turned into an Error, so the static initialiser fails instead of leaving
    // a null class.
    throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(cnfe);
    }
    }
  }
