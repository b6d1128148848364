package unnamed;

import com.nordedex.plugins.annotationTableViewer.glazedLists.modifications.FilterList1_6OnThread;
import com.nordedex.plugins.annotationTableViewer.glazedLists.modifications.SortedList1_6OnThread;

/* Manages the filtering of rows */

public class FilteringThread extends Thread {

	private static final String THREAD_NAME = ".FilteringThread"; 

	private final FilterState pendingState = new FilterState();
	
	private FilterList1_6OnThread filterList;
	
	private boolean filtering = false;
	
	private SortedList1_6OnThread sortedList;
	
	private BusyFlag busyFlag;

	public FilteringThread(FilterList1_6OnThread filterList, SortedList1_6OnThread sortedList, BusyFlag busyFlag){
		super(THREAD_NAME);
		this.filterList = filterList;
		this.sortedList = sortedList;
		
		this.busyFlag = busyFlag;
	}

	public boolean needsUpdate() {
		synchronized (pendingState) {
			// true while states are pending or a filtering operation is in progress
			return !pendingState.isEmpty() || filtering;
		}
	}

	@Override
	public void run() {
		while (!sortedList.isNoLongerViewed()) {
			try {
				sleep(500);
			} catch (InterruptedException e) {
			}
			applyPendingMatcher();
		}
		PerformanceLogger.log("exiting filtering thread");
	}
	
	private void applyPendingMatcher() {
		boolean haveItemsToFilter = false;
		synchronized(pendingState) {
			haveItemsToFilter = !pendingState.isEmpty();
		}
		if(haveItemsToFilter) {
			busyFlag.waitAndLock();
			try {
				// apply all pending states
				while (haveItemsToFilter) {
					FilterState stateToUse = new FilterState();
					synchronized (pendingState) {
						stateToUse.copyFrom(pendingState); // make a local copy of the next filter state
						pendingState.clear();
						filtering = true;
					}
					if(!stateToUse.isEmpty()) { // use the state if it is not empty
						filterList.changeMatcher(stateToUse);
						// check for any pending states while filtering operation is in progress
						synchronized (pendingState) {
							filtering = false;
							haveItemsToFilter = !pendingState.isEmpty();
							if (!haveItemsToFilter) {
								filterList.showTablePanel(); // no more states, so show the table
							}
						}
					}
				}
			}finally {
				busyFlag.unlock();
			}
		}
	}

	public void submit(FilterState newState) {
		synchronized (pendingState) {
			if (filtering) { // if a filtering operation is in progress
				// inform the filterList that there are some new matchers awaiting to be applied
				markFilterPending();
			}else {
				filterList.hideTablePanel(); 
			}
			pendingState.copyFrom(newState);
		}
		interrupt();
	}
	
	private void markFilterPending() {
		filterList.getFilteringOperationState().setFlag(true);
	}
	
	public FilterState getPendingState() {
		return pendingState;
	}

}
