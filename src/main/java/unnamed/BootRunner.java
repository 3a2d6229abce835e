/*
 * Runs the item job AutoJobs currently holds; the constructor argument is ignored.
 */
package unnamed;

final class BootRunner implements Runnable {

	BootRunner(AutoJobs autoJobs) {
	}

	public final void run() {
		AutoJobs.runItemJob(AutoJobs.getCurrentJob());
	}
}
