/*
 * Mutable record of one run: an active flag, four long times (start, end, last, max) and three
 * text values held in TextBuffer objects. reset marks every time as unset with -1 and clears the
 * text, and the constructor calls it so a new instance starts in that same state.
 */
package WelveVex;

public class ExecutionState
  implements Cloneable
{
  private boolean active;
  private long startTime;
  private TextBuffer name = new TextBuffer();
  private TextBuffer alias = new TextBuffer();
  private TextBuffer label = new TextBuffer();
  private long endTime;
  private long lastTime;
  private long maxTime;
  
  public ExecutionState()
  {
    // Without this the times would start at Java's default of 0 rather than -1.
    reset();
  }
  
  public void reset()
  {
    this.active = false;
    this.maxTime = -1L;
    this.lastTime = -1L;
    this.endTime = -1L;
    this.startTime = -1L;
    this.name.clear();
    this.alias.clear();
    this.label.clear();
  }
  
  public boolean isActive()
  {
    return this.active;
  }
  
  public void setActive(boolean active)
  {
    this.active = active;
  }
  
  public long getStartTime()
  {
    return this.startTime;
  }
  
  public void setStartTime(long startTime)
  {
    this.startTime = startTime;
  }
  
  public String getName()
  {
    return this.name.getValue();
  }
  
  public void setName(String name)
  {
    this.name.setValue(name);
  }
  
  public String getAlias()
  {
    return this.alias.getValue();
  }
  
  public void setAlias(String alias)
  {
    this.alias.setValue(alias);
  }
  
  public String getLabel()
  {
    return this.label.getValue();
  }
  
  public void setLabel(String label)
  {
    this.label.setValue(label);
  }
  
  public void setEndTime(long endTime)
  {
    this.endTime = endTime;
  }
  
  public long getEndTime()
  {
    return this.endTime;
  }
  
  public void setLastTime(long lastTime)
  {
    this.lastTime = lastTime;
  }
  
  public long getLastTime()
  {
    return this.lastTime;
  }
  
  public void setMaxTime(long maxTime)
  {
    this.maxTime = maxTime;
  }
  
  public long getMaxTime()
  {
    return this.maxTime;
  }
  
  /**
   * Shallow copy through Object.clone: the clone gets its own flag and time values but shares the
   * three TextBuffer objects, so setName, setAlias or setLabel on either one writes to the same
   * buffer.
   */
  public Object clone()
    throws CloneNotSupportedException
  {
    return super.clone();
  }
}
