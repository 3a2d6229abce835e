/*
 * Runnable that, when run, passes its AutoJobs and the current job to AutoJobs.runTimedJob.
 */
package unnamed;

final class UpdateTask implements Runnable {

    private final AutoJobs jobs;

    UpdateTask(AutoJobs jobs) {
        this.jobs = jobs;
    }

    @Override
    public final void run() {
        AutoJobs.runTimedJob(jobs, AutoJobs.getCurrentJob());
    }
}
