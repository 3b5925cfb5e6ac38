/*
 * Runs only the first task passed to runOnce on each instance.
 */
package unnamed;

/**
 * 帮助不管多少次调用只执行一次
 * 
 */
public class OnceRunner {
	public interface Task {
		void execute();
	}
	
	private boolean pending = true;
	
	public void runOnce(Task task) {
		if (pending) {
			task.execute();
			// Cleared only after execute returns, so a task that throws leaves the next call free
			// to run.
			pending = false;
		}
	}

}
