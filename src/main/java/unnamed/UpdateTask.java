package unnamed;

final class UpdateTask implements Runnable {

    private final AutoJobs canvas;

    UpdateTask(AutoJobs canvas) {
        this.canvas = canvas;
    }

    @Override
    public final void run() {
        // Passes whichever job is current when the task runs, not when it was created.
        AutoJobs.runTimedJob(canvas, AutoJobs.getCurrentJob());
    }
}
