package unnamed;

import java.util.Vector;
import main.Game;

public final class AutoSkill implements Updatable, Listener {
   public static boolean autoAttack = false;
   private static long[] lastCastTimes = new long[10];
   private static boolean attackOnDemand = false;
   private static boolean[] slotEnabled = new boolean[10];
   private static long[] lastUseTimes = new long[10];
   private static long[] slotDelays = new long[10];
   private static int selectedSlot = 0;
   private static boolean autoSwitchTarget = false;
   private static long switchInterval;
   private static long lastSwitchTime = 0L;
   private static Vector switchTargets = new Vector();
   private static int switchIndex = 0;
   private static boolean autoSupportPro = false;
   private static AutoSkill instance = null;
   private static String[] delayLabels = new String[]{"Nhập delay", "mili giây"};
   private static long lastAttackTime = 0L;
   private static boolean refreshPending = true;

   private static AutoSkill getInstance() {
      if (instance == null) {
         instance = new AutoSkill();
      }

      return instance;
   }

   public static void tick() {
      if (autoAttack) {
         castSkill();
      }

      if (!Player.getPlayer().dead) {
         for(int i = 0; i < GameScreen.skillSlots.length; ++i) {
            if (slotEnabled[i]) {
               int slot = i;
               if (GameConstants.mapId != 21 && GameConstants.mapId != 22 && GameConstants.mapId != 23) {
                  if (slot >= GameScreen.skillSlots.length) {
                     slot = GameScreen.skillSlots.length - 1;
                  }

                  if (slot < 0) {
                     slot = 0;
                  }

                  if (GameScreen.skillSlots[slot] != null && !GameScreen.skillSlots[slot].locked) {
                     if (GameScreen.skillSlots[slot].delay == 0) {
                        slotDelays[slot] = 500L;
                     } else {
                        // cost type 2 is free, type 1 is a percentage of max MP, otherwise a flat MP cost
                        boolean canAfford = GameScreen.skillSlots[slot].info.costType == 2 ? true : (GameScreen.skillSlots[slot].info.costType == 1 ? Player.getPlayer().mp >= GameScreen.skillSlots[slot].cost * Player.getPlayer().maxMp / 100L : Player.getPlayer().mp >= GameScreen.skillSlots[slot].cost);
                        if (canAfford && !GameScreen.getInstance().isBusy() && ImageLoader2.now() - lastAttackTime > 150L) {
                           if (slotDelays[slot] == -1L && Game.frameCount % 20 == 0) {
                              lastUseTimes[slot] = ImageLoader2.now();
                              lastAttackTime = ImageLoader2.now();
                              GameScreen.getInstance().useSkill(GameScreen.skillSlots[slot]);
                           }

                           if (slotDelays[slot] != -1L && ImageLoader2.now() - lastUseTimes[slot] > slotDelays[slot]) {
                              lastUseTimes[slot] = ImageLoader2.now();
                              lastAttackTime = ImageLoader2.now();
                              GameScreen.getInstance().useSkill(GameScreen.skillSlots[slot]);
                           }
                        }
                     }
                  }
               }
            }
         }
      }

      if (refreshPending && Game.frameCount % 20 == 0) {
         refreshPending = false;

         for(int i = 0; i < Player.getPlayer().skillBook.items.length; ++i) {
            ItemFilter entry = Player.getPlayer().skillBook.items[i];
            Skill skill;
            if ((skill = Player.getPlayer().findSkill(entry)) != null) {
               GameScreen.skillSlots[i] = skill;
            }

            GameScreen.saveBarA();
         }
      }

      if (autoSwitchTarget) {
         if (switchTargets.size() == 0) {
            GameScreen.messageBox.show("Danh sách chuyển mục tiêu trống!", 0);
            autoSwitchTarget = false;
            return;
         }

         if (Player.getPlayer().dead || Player.getPlayer().kind == 14 || Player.getPlayer().kind == 5 || Player.getPlayer().currentSkill.info.category == 3 || Player.getPlayer().currentSkill.info.id == 10 || Player.getPlayer().currentSkill.info.id == 11 || Player.getPlayer().currentSkill.locked) {
            return;
         }

         Skill currentSkill = Player.getPlayer().currentSkill;
         switchInterval = currentSkill.delay <= 500 ? 1000L : (long)(200.0D + currentSkill.delay * 1.2D);
         if (switchIndex >= switchTargets.size()) {
            switchIndex = 0;
         }

         if (ImageLoader2.now() - lastSwitchTime >= switchInterval) {
            lastSwitchTime = ImageLoader2.now();
            Player nextTarget = (Player)switchTargets.elementAt(switchIndex);
            Player.getPlayer().targetPlayer = GameScreen.findUnitById(nextTarget.id);
            ++switchIndex;
            if (switchIndex >= switchTargets.size()) {
               switchIndex = 0;
            }

            if (Player.getPlayer().targetPlayer != null && isValidTarget(Player.getPlayer().targetPlayer) && Math.abs(Player.getPlayer().targetPlayer.x - Player.getPlayer().x) < 1.5D * Player.getPlayer().currentSkill.range) {
               Player.getPlayer().currentSkill.lastUseTime = ImageLoader2.now();
               useSwitchTarget();
            }
         }
      }

   }

   public final void onEvent(String key, String value) {
      if (Dialog.getInstance().input.getText() != null && !Dialog.getInstance().input.getText().equals("") && key != null && !key.equals("")) {
         if (Dialog.getInstance().title.equals(delayLabels[0])) {
            try {
               String text = Dialog.getInstance().input.getText();
               long delay = Long.parseLong(text);
               slotDelays[selectedSlot] = delay;
               slotEnabled[selectedSlot] = true;
               GameScreen.messageBox.show((new StringBuffer("Auto ")).append(GameScreen.skillSlots[selectedSlot].info.displayName).append(": ").append(TimeFormat.format(delay)).append(" mili giây").toString(), 0);
            } catch (Exception e) {
               GameScreen.messageBox.show("Vui Lòng Nhập Lại Delay!", 0);
            }

            AutoHelper.initChatWindow();
         }
      } else {
         Dialog.getInstance().visible = false;
      }
   }

   public final void reset() {
   }

   public final void onCommand(int action, Object arg) {
      switch(action) {
      case 1:
         autoAttack = !autoAttack;
         GameScreen.messageBox.show((new StringBuffer("Tự Đánh\n")).append(autoAttack ? "[ON]" : "[OFF]").toString(), 0);
         if (autoAttack) {
            autoSwitchTarget = false;
         }
         break;
      case 2:
         attackOnDemand = !attackOnDemand;
         GameScreen.messageBox.show((new StringBuffer("Đánh Khi Đệ Cần\n")).append(attackOnDemand ? "[ON]" : "[OFF]").toString(), 0);
         break;
      case 3:
         ItemList slotMenu = new ItemList("");

         for(int i = 0; i < GameScreen.skillSlots.length; ++i) {
            slotMenu.addElement(new MenuButton((new StringBuffer(String.valueOf(GameScreen.skillSlots[i] != null ? GameScreen.skillSlots[i].info.displayName : "null"))).append("\n[").append(i + 1).append("]\n").toString(), getInstance(), 10, new Integer(i)));
         }

         Game.menuScreen.show(slotMenu);
         break;
      case 4:
         autoSupportPro = !autoSupportPro;
         GameScreen.messageBox.show((new StringBuffer("Auto Khiên Pro\n")).append(autoSupportPro ? "[ON]" : "[OFF]").toString(), 0);
         break;
      case 5:
         GameScreen.messageBox.show("Không Hỗ Trợ Lưu Cài Đặt Ở Mục Này!", 0);
         break;
      case 6:
         autoSwitchTarget = !autoSwitchTarget;
         GameScreen.messageBox.show((new StringBuffer("Đánh Chuyển Mục Tiêu\n")).append(autoSwitchTarget ? "[ON]" : "[OFF]").toString(), 0);
         if (autoSwitchTarget) {
            autoAttack = false;
         }
         break;
      case 7:
         switchTargets.removeAllElements();
         GameScreen.messageBox.show("Đã Xóa Danh Sách Đánh Chuyển Mục Tiêu!", 0);
         break;
      case 8:
         if (Player.getPlayer().targetPlayer != null) {
            switchTargets.removeElement(Player.getPlayer().targetPlayer);
            GameScreen.messageBox.show((new StringBuffer("Đã Xóa ")).append(Player.getPlayer().targetPlayer.name).append(" [").append(Player.getPlayer().targetPlayer.id).append("]").toString(), 0);
         }
         break;
      case 9:
         if (Player.getPlayer().targetPlayer != null) {
            switchTargets.addElement(Player.getPlayer().targetPlayer);
            GameScreen.messageBox.show((new StringBuffer("Đã Thêm ")).append(Player.getPlayer().targetPlayer.name).append(" [").append(Player.getPlayer().targetPlayer.id).append("]").toString(), 0);
         }
         break;
      case 10:
         int menuSlot = ((Integer)arg).intValue();
         if (GameScreen.skillSlots[menuSlot] == null) {
            break;
         }

         ItemList optionMenu = new ItemList("");
         optionMenu.addElement(new MenuButton((new StringBuffer("Auto Sử Dụng\n")).append(slotEnabled[menuSlot] ? (new StringBuffer("[")).append(TimeFormat.format(slotDelays[menuSlot])).append(" mili giây]").toString() : "[OFF]").toString(), getInstance(), 11, new Integer(menuSlot)));
         optionMenu.addElement(new MenuButton("Nhập Delay\n[mili giây]", getInstance(), 12, new Integer(menuSlot)));
         optionMenu.addElement(new MenuButton((new StringBuffer("Đóng Băng\n")).append(GameScreen.skillSlots[menuSlot].info.displayName).toString(), getInstance(), 13, new Integer(menuSlot)));
         Game.menuScreen.show(optionMenu);
         break;
      case 11:
         int toggledSlot = ((Integer)arg).intValue();
         slotEnabled[toggledSlot] = !slotEnabled[toggledSlot];
         if (slotEnabled[toggledSlot]) {
            slotDelays[toggledSlot] = -1L;
         }

         GameScreen.messageBox.show((new StringBuffer("Auto ")).append(GameScreen.skillSlots[toggledSlot].info.displayName).append(slotEnabled[toggledSlot] ? (new StringBuffer(": ")).append(TimeFormat.format(slotDelays[toggledSlot])).append(" mili giây").toString() : "\n[OFF]").toString(), 0);
         break;
      case 12:
         AutoHelper.openChat(instance, delayLabels[0], delayLabels[1]);
         selectedSlot = ((Integer)arg).intValue();
         break;
      case 13:
         int frozenSlot = ((Integer)arg).intValue();
         GameScreen.skillSlots[frozenSlot].delay = 0;
         GameScreen.skillSlots[frozenSlot].cost = 0;
         GameScreen.messageBox.show((new StringBuffer("Đóng Băng ")).append(GameScreen.skillSlots[frozenSlot].info.displayName).toString(), 0);
      }

   }

   public static void showMenu() {
      ItemList menu = new ItemList("");
      menu.addElement(new MenuButton((new StringBuffer("Tự Đánh\n")).append(autoAttack ? "[ON]" : "[OFF]").toString(), getInstance(), 1, null));
      menu.addElement(new MenuButton((new StringBuffer("Đánh Khi Đệ Cần\n")).append(attackOnDemand ? "[ON]" : "[OFF]").toString(), getInstance(), 2, null));
      menu.addElement(new MenuButton((new StringBuffer(String.valueOf(GameScreen.skillSlots.length))).append(" Ô Kỹ Năng").toString(), getInstance(), 3, null));
      menu.addElement(new MenuButton((new StringBuffer("Lưu Cài Đặt\n")).append("[OFF]").toString(), getInstance(), 5, null));
      menu.addElement(new MenuButton((new StringBuffer("Đánh Chuyển Mục Tiêu\n")).append(autoSwitchTarget ? "[ON]" : "[OFF]").toString(), getInstance(), 6, null));
      if (switchTargets.size() > 0) {
         menu.addElement(new MenuButton("Clear Danh Sách Chuyển Mục Tiêu", getInstance(), 7, null));
      }

      if (Player.getPlayer().targetPlayer != null) {
         if (switchTargets.contains(Player.getPlayer().targetPlayer)) {
            menu.addElement(new MenuButton("Xóa Khỏi Danh Sách Chuyển Mục Tiêu", getInstance(), 8, null));
         } else {
            menu.addElement(new MenuButton("Thêm Vào Danh Sách Chuyển Mục Tiêu", getInstance(), 9, null));
         }
      }

      Game.menuScreen.show(menu);
   }

   public static void castSkill() {
      if (!Player.getPlayer().dead && Player.getPlayer().hp > 0L && Player.getPlayer().kind != 14 && Player.getPlayer().kind != 5 && Player.getPlayer().currentSkill.info.category != 3 && Player.getPlayer().currentSkill.info.id != 10 && Player.getPlayer().currentSkill.info.id != 11 && (!Player.getPlayer().currentSkill.locked || Game.settings.allowLockedSkills)) {
         int slot = 0;

         for(int i = 0; i < GameScreen.skillSlots.length; ++i) {
            if (GameScreen.skillSlots[i] == Player.getPlayer().currentSkill) {
               slot = i;
               break;
            }
         }

         long skillId;
         if (ImageLoader2.now() - lastCastTimes[slot] > ((skillId = Player.getPlayer().currentSkill.info.id) == 20L || skillId == 22L || skillId == 7L || skillId == 18L || skillId == 23L ? Player.getPlayer().currentSkill.delay + 500 : Player.getPlayer().currentSkill.delay + 100)) {
            if (GameScreen.getInstance().canAttack(Player.getPlayer().pendingAttack)) {
               Player.getPlayer().currentSkill.lastUseTime = ImageLoader2.now();

               try {
                  ItemList attackList = new ItemList("");
                  attackList.addElement(Player.getPlayer().pendingAttack);
                  Network.getInstance().sendRequest(attackList, new ItemList(""), 1);
               } catch (Exception e) {
               }

               lastCastTimes[slot] = ImageLoader2.now();
            } else if (Player.getPlayer().targetPlayer != null && isValidTarget(Player.getPlayer().targetPlayer) && Math.abs(Player.getPlayer().targetPlayer.x - Player.getPlayer().x) < 1.7D * Player.getPlayer().currentSkill.range) {
               Player.getPlayer().currentSkill.lastUseTime = ImageLoader2.now();
               useSwitchTarget();
               lastCastTimes[slot] = ImageLoader2.now();
            }
         }

      }
   }

   private static boolean isValidTarget(Player target) {
      // on map 113 only players of type 5 or 3 can be attacked
      if (GameConstants.mapId == 113) {
         if (target != null && Player.getPlayer().currentSkill != null && (target.type == 5 || target.type == 3)) {
            return true;
         } else {
            return false;
         }
      } else if (target != null && Player.getPlayer().currentSkill != null && (target.kind != 14 && target.kind != 5 && Player.getPlayer().currentSkill.info.category != 2 && (Player.getPlayer().side == 8 && target.side != 0 || Player.getPlayer().side != 0 && target.side == 8 || Player.getPlayer().side != target.side && Player.getPlayer().side != 0 && target.side != 0 || target.type == 3 && Player.getPlayer().type == 3 || Player.getPlayer().type == 5 || target.type == 5 || Player.getPlayer().type == 1 && target.type == 1 || Player.getPlayer().type == 4 && target.type == 4) || Player.getPlayer().currentSkill.info.category == 2 && target.type != 5)) {
         return true;
      } else {
         return false;
      }
   }

   private static void useSwitchTarget() {
      try {
         ItemList targetList = new ItemList("");
         targetList.addElement(Player.getPlayer().targetPlayer);
         Network.getInstance().sendRequest(new ItemList(""), targetList, 2);
      } catch (Exception e) {
      }

   }
}
