package unnamed;

/* Allows a boolean value to be set and read by different threads. */

public class BooleanFlag {

	private Boolean flag;
	
	public BooleanFlag() {
		flag = false;
	}

	public synchronized Boolean getFlag() {
		return flag;
	}

	public synchronized void setFlag(Boolean flag) {
		this.flag = flag;
	}
	
	public synchronized void reset() {
		setFlag(false);
	}
	
}
