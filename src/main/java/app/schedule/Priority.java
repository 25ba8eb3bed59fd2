package app.schedule;

/**
 * Declaration order is not delay order, because STOP sits between MEDIUM and LONG.
 */
public enum Priority {
	// Immediate execution
	NONE,
	
	// Short delay
	SHORT,
	
	// Medium delay
	MEDIUM,
	
	// Pause execution until resumed
	STOP,
	
	// Long delay
	LONG
}
