/*
 * Holds one pending call to an MqttClientCore and replays it later. A defer method records a kind
 * from 1 to 5 and its arguments in fields. runDeferred, holding the owner's ioLock, takes that
 * kind, calls the matching owner method and then wakes all threads waiting on the lock.
 */
package WelveVex;

class DeferredCall
{
  private MqttClientCore owner;
  private Object lock;
  /**
   * 0 means nothing is pending. Kinds share fields, so a second defer before runDeferred replaces
   * the first: deferKeyCall after deferBounds sets kind 4 and overwrites countH.
   */
  private int pendingKind;
  private int argM;
  private int argN;
  private int argO;
  String name;
  int flags;
  byte[] data;
  boolean flagD;
  boolean flagE;
  String label;
  int countG;
  int countH;
  String keyName;

  /**
   * Shares the owner's ioLock, so replaying a call is serialised with other work done under
   * that lock.
   */
  DeferredCall(MqttClientCore paramMqttClientCore)
  {
    this.owner = paramMqttClientCore;
    this.lock = paramMqttClientCore.ioLock;
  }

  void deferBounds(int paramInt1, int paramInt2, int paramInt3, int paramInt4)
  {
    this.pendingKind = 1;
    this.argM = paramInt1;
    this.argN = paramInt2;
    this.argO = paramInt3;
    this.countH = paramInt4;
  }

  void deferInsert(int paramInt1, String paramString, int paramInt2, byte[] paramArrayOfByte, boolean paramBoolean1, boolean paramBoolean2)
  {
    this.pendingKind = 2;
    this.argM = paramInt1;
    this.name = paramString;
    this.flags = paramInt2;
    this.data = paramArrayOfByte;
    this.flagD = paramBoolean1;
    this.flagE = paramBoolean2;
  }

  void deferNamedCall(String paramString, int paramInt1, int paramInt2)
  {
    this.pendingKind = 3;
    this.label = paramString;
    this.countG = paramInt1;
    this.countH = paramInt2;
  }

  void deferKeyCall(String paramString, int paramInt)
  {
    this.pendingKind = 4;
    this.keyName = paramString;
    this.countH = paramInt;
  }

  void deferUpdate(int paramInt1, String paramString, int paramInt2, byte[] paramArrayOfByte, boolean paramBoolean1, boolean paramBoolean2)
  {
    this.pendingKind = 5;
    this.argM = paramInt1;
    this.name = paramString;
    this.flags = paramInt2;
    this.data = paramArrayOfByte;
    this.flagD = paramBoolean1;
    this.flagE = paramBoolean2;
  }

  void runDeferred()
  {
    synchronized (this.lock)
    {
      // The kind is cleared before dispatch, so an owner method that defers again leaves its new
      // call pending.
      int i = this.pendingKind;
      this.pendingKind = 0;
      switch (i)
      {
      case 1:
        this.owner.notifyAck(this.argM, this.argN, this.argO, this.countH);
        break;
      case 2:
        this.owner.publishMessage(this.argM, this.name, this.flags, this.data, this.flagD, this.flagE);
        break;
      case 3:
        this.owner.notifyDelivery(this.label, this.countG, this.countH);
        break;
      case 4:
        this.owner.notifyTopic(this.keyName, this.countH);
        break;
      case 5:
        this.owner.notifyDelivered(this.argM, this.name, this.flags, this.data, this.flagD, this.flagE);
      }

      // This runs even when the kind was 0 and nothing was dispatched.
      PlatformUtils.notifyAllOn(this.lock);
    }
  }

  /**
   * This is read without taking the lock.
   */
  boolean isIdle()
  {
    return this.pendingKind == 0;
  }
}
