package solvedex;

import java.util.function.Predicate;

/**
 * can signal to stop something that's running and can tell how long ago something was last sent
 */
public class SimpleContinuePredicate implements Predicate<Object> {
	
	private boolean value ;
	private long lastUpdate ;

	
	/**
	 * @param initialValue if true, "go"
	 */
	public SimpleContinuePredicate(boolean initialValue) {
		this.value = initialValue ;
	}
	public SimpleContinuePredicate() {
		this(true) ;
	}
	

	public void signalStop() {
		this.value = false ;
	}
	public void signalGo() {
		this.value = true ;
	}
	
	/**
	 * return the last system-time the predicate was fired
	 */
	public long getTime() {
		return lastUpdate ;
	}
	
	@Override
	public boolean test(Object obj) {
		// Every check records the time, so getTime shows when the running work last polled, even
		// if it was told to stop.
		lastUpdate = System.currentTimeMillis() ;
		
		return value ;
	}

	
}
