package unnamed;

import ca.odell.glazedlists.matchers.Matcher;
import ca.odell.glazedlists.matchers.MatcherEditor;

/*
 * Container for the matcher editor, its matcher and the priority it was fired with
 */

public class FilterState<E> {
	// the filtering listener
	private MatcherEditor<? super E> editor;
	
	// the matcher that uses the criteria which items to be included in the list
	private Matcher<? super E> matcher;
	
	// the priority with which the view requested fire changed
	private int priority;
	
	public FilterState(MatcherEditor<? super E> editor, Matcher<? super E> matcher,int priority) {
		this.editor = editor;
		this.matcher = matcher;
		this.priority = priority;
	}
	
	public FilterState() {
		clear();
	}
	
	public boolean isEmpty() {
		return editor==null;
	}

	public void clear() {
		this.matcher = null;
		this.editor = null;
		this.priority = Integer.MAX_VALUE;
	}
	
	public MatcherEditor<? super E> getEditor() {
		return editor;
	}

	public Matcher<? super E> getMatcher() {
		return matcher;
	}

	public int getPriority() {
		return priority;
	}

	public void copyFrom(FilterState stateToUse) {
		editor = stateToUse.editor;
		matcher = stateToUse.matcher;
		priority = stateToUse.priority;
	}
}
