package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import main.Emu;

/**
 * E19: the magic bean tree (GameScreen.chatState), sent by the stand-in on entering the map:
 * its beans and countdown show in its bubble; its button harvests the beans (command 1); when the
 * countdown ends it asks the stand-in (-34) for the next step.
 */
public class BeanTreeTest {

    static TrainingQueueItem tree;

    @BeforeClass
    public static void setUp() throws Exception {
        // Character 0's map is the one where the tree is sent.
        Emu.enterMapWithCharacter(0);
        Emu.waitUntil(() -> GameScreen.getInstance().chatState != null, 5000);
        tree = GameScreen.getInstance().chatState;
        // A few frames let the bubble lay out its lines before they are read.
        Emu.frames(3);
    }

    static String[] bubble() throws Exception {
        // The bubble is a private field, read by reflection.
        return ((Painter) Emu.readField(tree, "infoBubble")).lines;
    }

    static int beansInBag() {
        Item[] bag = Player.getInstance().bag;
        for (int i = 0; i < bag.length; i++) {
            // Returns the first stack named "Magic bean", or 0 when the bag has none.
            if (bag[i].template.name.equals("Magic bean")) {
                return bag[i].quantity;
            }
        }
        return 0;
    }

    @Test
    public void treeShowsItsBeansAndTheButtonHarvestsThem() throws Exception {
        assertTrue(GameScreen.npcList.contains(tree));
        assertEquals(1, tree.trainedCount);
        assertEquals(5, tree.totalCount);
        // what the auto modules read
        assertEquals(1, tree.available);
        assertEquals(4, tree.pending);
        assertEquals("1/5", bubble()[0]);
        // the bubble's last line follows the countdown
        Emu.waitUntil(() -> TimeFormat.format(tree.secondsLeft).equals(bubble()[1]), 5000);
        assertTrue(tree.secondsLeft > 20 && tree.secondsLeft <= 30);

        int before = beansInBag();
        tapBubble();
        Emu.waitUntil(() -> Emu.serverLogged("harvest -> 1 beans"), 5000);
        Emu.waitUntil(() -> beansInBag() == before + 1, 5000);
        Emu.waitUntil(() -> tree.trainedCount == 0, 5000);
        Emu.frames(2);
        assertEquals(0, tree.available);
        // After the harvest nothing is trained, so pending is 5 - 0 = 5.
        assertEquals(5, tree.pending);
        assertEquals("0/5", bubble()[0]);
        assertEquals("You harvested 1 magic beans.", Emu.lastMessageShown());
        // the bubble harvests again (the tree is no target that a tap would talk to)
        tapBubble();
        // A second harvest line proves the tap was sent again rather than taken as a target pick.
        Emu.waitUntil(() -> Emu.countInServerLog("harvest -> ") == 2, 5000);
    }

    /** Taps the middle of the tree's bubble, as the player does to harvest. */
    static void tapBubble() throws Exception {
        Painter bubble = (Painter) Emu.readField(tree, "infoBubble");
        // Walks first, because a tap on a point outside the view would miss the bubble.
        Emu.walkUntilMapPointIsInView(bubble.x + bubble.width / 2);
        Emu.tapMapPoint(bubble.x + bubble.width / 2, bubble.y + bubble.height / 2);
        Emu.frames(3);
    }

    @Test
    public void endedCountdownAsksTheServerWhichSetsItAgain() throws Exception {
        // the countdown has run out on the phone before the stand-in's bean is due
        tree.secondsLeft = 0;
        Emu.waitUntil(() -> Emu.serverLogged("bean tree step 2 -> no change"), 5000);
        // The server answers by setting a fresh countdown of more than 10 s.
        Emu.waitUntil(() -> tree.secondsLeft > 10, 5000);
    }
}
