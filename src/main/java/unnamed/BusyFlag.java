/*
 * A flag used as a lock. waitAndLock sleeps 100 ms between checks until the flag is clear and then
 * sets it, tryLock sets it only if clear, and unlock clears it.
 */
package unnamed;

import com.nordedex.geneious.publicapi.utilities.ThreadUtilities;

public class BusyFlag {

	private boolean locked;

	public BusyFlag(){
		this.locked = false;
	}

	private void lock() {
		this.locked = true;
	}

	private boolean isLocked() {
		return locked;
	}

	public synchronized void unlock() {
		this.locked = false;
	}

	public void waitAndLock() {
		while (true) {
			synchronized (this) {
				if (!isLocked()) {
					lock();
					return;
				}
			}
			ThreadUtilities.sleep(100);
		}
	}

	public boolean tryLock() {
		synchronized(this) {
			if(isLocked()) {
				return false;
			}
			lock();
			return true;
		}
	}
}
