/*
 * A Hashtable whose clear, put and remove are overridden as synchronized methods that call the
 * superclass.
 */
package unnamed;

import java.util.Hashtable;

public final class SyncHashtable extends Hashtable {

    public synchronized void clear() {
        super.clear();
    }

    public synchronized Object put(Object obj, Object obj1) {
        return super.put(obj, obj1);
    }

    public synchronized Object remove(Object obj) {
        return super.remove(obj);
    }
}
