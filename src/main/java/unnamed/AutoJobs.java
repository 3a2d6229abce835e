package unnamed;

import java.util.Vector;

/**
 * "Auto use" of bag items, switched from the item pop-up of the inventory. A started job uses
 * its item at once (BootRunner) and then again each time the buff it gives has run out
 * (UpdateTask), until it is stopped.
 */
public final class AutoJobs implements Updatable {

    // A job looks at its buff this often.
    private static final long CHECK_DELAY = 1000L;
    // After a use, the buff's countdown has this long to arrive before the item is used again.
    private static final long USE_DELAY = 10000L;
    private static AutoJobs instance;
    // The running jobs (MenuHelper).
    private static Vector jobs = new Vector();
    /**
     * The job started last, handed out by getCurrentJob; stopping a job does not clear it.
     */
    private static MenuHelper currentJob;

    public static AutoJobs getInstance() {
        if (instance == null) {
            instance = new AutoJobs();
        }
        return instance;
    }

    public static MenuHelper getCurrentJob() {
        return currentJob;
    }

    public static boolean isActive(short itemId) {
        return findJob(itemId) != null;
    }

    private static MenuHelper findJob(int itemId) {
        for (int i = 0; i < jobs.size(); i++) {
            MenuHelper job = (MenuHelper) jobs.elementAt(i);
            if (job.itemId == itemId) {
                return job;
            }
        }
        return null;
    }

    /**
     * 1 starts the job given as data (a MenuHelper), 2 stops the job of the item id given as
     * data (an Integer).
     */
    public final void onCommand(int actionId, Object data) {
        if (actionId == 1) {
            MenuHelper job = (MenuHelper) data;
            // Starting an item that already has a job does nothing, so one item never gets two
            // jobs.
            if (findJob(job.itemId) != null) {
                return;
            }
            jobs.addElement(job);
            currentJob = job;
            // The first thread uses the item at once; the second repeats it.
            new Thread(new BootRunner(this)).start();
            new Thread(new UpdateTask(this)).start();
            GameScreen.messageBox.show("Auto Sử Dụng: " + itemName(job.itemId), 0);
        } else if (actionId == 2) {
            MenuHelper job = findJob(((Integer) data).intValue());
            if (job != null) {
                // Stopping only removes the job from the list; its runTimedJob loop sees this
                // within one CHECK_DELAY and ends.
                jobs.removeElement(job);
                GameScreen.messageBox.show("Ngưng Auto Sử Dụng: " + itemName(job.itemId), 0);
            }
        }
    }

    /**
     * Uses the first bag item of the job's template, if the bag holds one.
     */
    public static void runItemJob(MenuHelper job) {
        Item[] items = Player.getInstance().items;
        for (int i = 0; i < items.length; i++) {
            // Only the first matching slot is used on each call; with no match, nothing is sent.
            if (items[i] != null && items[i].template.id == job.itemId) {
                Network.getInstance().sendUseItem((byte) 0, (byte) 1, (byte) i, (short) -1);
                return;
            }
        }
    }

    /**
     * Runs until the job is stopped: uses the item again once no countdown of its icon is left
     * on the player.
     */
    public static void runTimedJob(AutoJobs owner, MenuHelper job) {
        // lastUse starts now, so the first repeat comes at least 10 s after the use made at start.
        long lastUse = System.currentTimeMillis();
        while (jobs.contains(job)) {
            try {
                Thread.sleep(CHECK_DELAY);
            } catch (InterruptedException e) {
                // An interrupt ends this loop but leaves the job in the list.
                return;
            }
            // Membership is checked again after the 1 s sleep, so a job stopped during the sleep
            // is not used once more. Uses are at least 10 s apart and are checked once a second.
            if (jobs.contains(job) && System.currentTimeMillis() - lastUse >= USE_DELAY
                    && !Countdown.hasTimerOf(ItemRegistry.find(job.itemId).iconId)) {
                runItemJob(job);
                lastUse = System.currentTimeMillis();
            }
        }
    }

    private static String itemName(short itemId) {
        return ItemRegistry.find(itemId).name;
    }
}
