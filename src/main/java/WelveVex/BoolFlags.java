/*
 * Holds two independent public flags, enabled and locked, both false initially.
 */
package WelveVex;

class BoolFlags
{
    public boolean enabled;
    public boolean locked;
    
    BoolFlags() {
        this.enabled = false;
        this.locked = false;
    }
}
