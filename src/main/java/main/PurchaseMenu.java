/*
 * Runs a modal dialog that charges items by sending SMS messages and then applies the bought
 * reward to the save data. begin picks an item and opens the dialog. update is called every frame:
 * it draws the box and moves a state machine from offer, to confirmation, to sending, to success,
 * failure or decline, and returns false once the dialog closes. The per-item purchase counters,
 * the selected index and the sent-message tally in SmsSender are static state shared by every
 * method. save and load store the remaining-purchase counters in one record, together with the
 * unlock flag and the money.
 */
package main;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

import vendor.sdk.core.Storage;
import engine.Text;
import engine.Draw;
import engine.FontConstants;
import engine.SmsSender;

// SMS purchase dialog: shows an item's offer, sends the messages and grants the reward.
public final class PurchaseMenu {
   private static SmsSender sender = new SmsSender();
   private static boolean active = false;
   /**
    * The message text and the destination number for the selected item are read from these two
    * tables at the same index.
    */
   private static String[] smsCodes = new String[]{"GHDC NO", "GHDC NN", "GHDC NH", "GHDC NL", "GHDC NS"};
   private static String[] smsPrices = new String[]{"9779", "9579", "9579", "9579", "9579"};
   private static String[] descriptions = new String[]{
      "Liệu Tiger có ngăn cản được tổ chức Cobra? Liệu vùng đất Saint Forest có tránh khỏi thảm họa này? Những câu chuyện hấp dẫn, những trận đánh thú vị đang chờ bạn ở phía sau. Kích hoạt phiên bản chính thức với 2 tin nhắn giá 15K.",
      "Mua 5000 Ngọc.",
      "Hồi sinh nhân vật và nhận ngay 500 Ngọc. Bạn sẽ không hoạt động được trong khoảng 10s sau khi hồi sinh.",
      "Mua thêm 3 loại năng lượng và nhận thêm 2000 Ngọc.",
      "Chỉ với 5K bạn sẽ nhậnđược 5 lần năng lượng Lửa, Nước và Gỗ thêm vào đó bạn còn được nhận thêm 1000 Ngọc.",
      "Liệu Tiger có ngăn cản được tổ chức Cobra? Liệu vùng đất Saint Forest có tránh khỏi thảm họa này? Những câu chuyện hấp dẫn, những trận đánh thú vị đang chờ bạn ở phía sau. Kích hoạt phiên bản chính thức với 2 tin nhắn giá 15K.",
      "Mua 5000 Ngọc.",
      "Hồi sinh nhân vật và nhận ngay 500 Ngọc. Bạn sẽ không hoạt động được trong khoảng 10s sau khi hồi sinh.",
      "Mua thêm 3 loại năng lượng và nhận thêm 2000 Ngọc.",
      "Chỉ với 5K bạn sẽ nhậnđược 5 lần năng lượng Lửa, Nước và Gỗ thêm vào đó bạn còn được nhận thêm 1000 Ngọc."
   };
   /**
    * Number of messages each item needs; it is compared with SmsSender.sentCount to decide between
    * sending and granting.
    */
   private static int[] prices = new int[]{1, 1, 1, 1, 1, 1, 1, 1, 1, 1};
   /**
    * Remaining purchases per item. A value of 0 shows the already-bought notice. A value of -1
    * never blocks a purchase, because grantReward decrements only positive values.
    */
   private static int[] purchased;
   private static int selected = 0;
   /**
    * 0 shows the offer, 1 waits for accept or decline, 2 is sending, 3 is success, 4 is failure
    * and 5 is declined.
    */
   private static int state = 0;
   private static Storage connector;
   /**
    * Chooses which half of the ten-entry tables begin maps an item into.
    */
   private static int baseIndex;
   /**
    * The success screen needs one frame with its page complete before a key press can close it.
    */
   private static boolean awaitingConfirm;

   static {
      int[] amounts = new int[]{4, 1, 1, 2, 2, 4, 1, 1, 2, 2};
      purchased = new int[]{1, -1, -1, -1, -1, 1, -1, -1, -1, -1};
      connector = new Storage(cMIDlet.instance);
      baseIndex = Storage.getVariant();
      String[][] codes = new String[][]{new String[]{"01", "06", "02", "03", "03", "01", "06", "02", "03", "03"}, new String[]{"01", "01", "01", "01", "01", "01", "01", "01", "01", "01"}};
      awaitingConfirm = false;
   }

   public static void begin(int item) {
      Text.resetTextBox(false);
      // prices.length / 2 is 5, so item 2 with baseIndex 1 gives selected 7.
      selected = item + baseIndex * (prices.length / 2);
      state = 0;
      active = true;
   }

   public static boolean update() {
      done: {
         if (active) {
            Draw.fillScreen(Globals.graphics, 536648);

            // States 0 and 1 share the offer screen. State 0 moves to 1 once the text is fully
            // shown, so the accept and decline keys only count from the next frame.
            switch (state) {
               case 0:
               case 1:
                  // An exhausted item shows the notice, and once its page is done the plain break
                  // reaches the closing code after the switch.
                  if (purchased[selected] == 0) {
                     drawMessage("thứ đồ này đã được mua, không cần mua lại.                    ", 240, 150, 85);
                     if (Text.isPageDone()) {
                        break;
                     }
                     break done;
                  }

                  StringBuffer buffer;
                  (buffer = new StringBuffer()).append(descriptions[selected]);
                  // This reports partial progress. For example, with a price of 2 and a sentCount
                  // of 1, it says 1 was sent and 1 remains.
                  if (SmsSender.sentCount > 0) {
                     buffer.append(String.valueOf(String.valueOf((new StringBuffer("Bạn đã gửi thành công")).append(SmsSender.sentCount).append("Chỉ cần gửi lại SMS").append(prices[selected] - SmsSender.sentCount).append("SMS thanh toán thành công."))));
                  }

                  drawMessage(buffer.toString(), 240, 150, 85);
                  if (Text.isPageDone() && !Text.hasMorePages()) {
                     Text.drawSoftKeys(Globals.graphics, "Chấp nhận", "Không ");
                     if (state == 1) {
                        if (GameScreen.isPressed(32768)) {
                           // The tally is reloaded from storage before the decision, so messages
                           // recorded in an earlier session also count.
                           SmsSender.sentCount = SmsSender.loadSentCount();
                           // When enough messages were already sent, the reward is granted without
                           // sending again.
                           if (prices[selected] - SmsSender.sentCount <= 0) {
                              grantReward();
                              state = 3;
                           } else {
                              Object oldMessage = null;
                              Object oldNumber = null;
                              String content = smsCodes[selected];
                              String number = smsPrices[selected];
                              System.out.println("MessDalogID = ".concat(String.valueOf(String.valueOf(selected))));
                              // A null message text goes straight to the failure screen and sends
                              // nothing.
                              if (content == null) {
                                 state = 4;
                                 break done;
                              }

                              // Sends only the messages still missing for this item.
                              sender.send(prices[selected] - SmsSender.sentCount, number, content);
                              // SmsSender works on its own, so the dialog polls isSending in state
                              // 2.
                              state = 2;
                           }

                           // Resetting the text box makes the next screen's message start from its
                           // beginning.
                           Text.resetTextBox(false);
                        } else if (GameScreen.isPressed(65536)) {
                           state = 5;
                        }
                     } else {
                        state = 1;
                     }
                  }
                  break done;
               case 2:
                  drawMessage("Đang gửi", 240, 150, 85);
                  // Waits until both the "sending" page is fully shown and the sender has
                  // finished.
                  if (Text.isPageDone() && !SmsSender.isSending()) {
                     Text.resetTextBox(false);
                     // A result of 0 counts as success. If the tally now covers the price, the
                     // reward is granted; otherwise begin reopens the offer so the remaining
                     // messages can be sent.
                     if (SmsSender.getResult() == 0) {
                        if (SmsSender.sentCount >= prices[selected]) {
                           grantReward();
                        } else {
                           begin(selected);
                        }
                     } else {
                        state = 4;
                     }
                  }
                  break done;
               case 3:
                  drawMessage("Nạp thẻ thành công. Chúc bạn chơi vui vẻ!", 240, 150, 85);
                  if (Text.isPageDone()) {
                     // Resetting the keys after closing keeps the confirming press from reaching
                     // the game.
                     if (awaitingConfirm && GameScreen.isPressed(49184)) {
                        state = 0;
                        active = false;
                        Text.resetTextBox(false);
                        awaitingConfirm = false;
                        GameScreen.resetKeys(0);
                     } else {
                        awaitingConfirm = true;
                     }
                  }
                  break done;
               case 4:
                  // Failure returns to state 0 with the dialog still active, so the offer appears
                  // again.
                  drawMessage("Nạp thẻ thất bại!          ", 240, 150, 85);
                  if (Text.isPageDone()) {
                     state = 0;
                     Text.resetTextBox(false);
                  }
                  break done;
               case 5:
                  // Declining item 0 notifies the game. The inner break then leaves the switch and
                  // reaches the closing code.
                  if (Text.isPageDone()) {
                     switch (selected) {
                        case 0:
                           cMIDlet.game.onActivationDeclined();
                           break;
                        default:
                           break;
                     }
                     break;
                  }
                  break done;
               default:
                  break done;
            }

            // Only the plain breaks out of the switch get here; every other path skips it through
            // break done.
            state = 0;
            active = false;
            Text.resetTextBox(false);
         }
      }

      // Stays true while the dialog is open, so the caller keeps calling update.
      return active;
   }

   private static void grantReward() {
      // Using the index modulo 5 gives both halves of the tables the same rewards. For example,
      // selected 7 gives 7 % 5 = 2, the revive.
      switch (selected % 5) {
         case 0:
            Save.unlocked = true;
            break;
         case 1:
            Save.addMoney(5000);
            break;
         case 2:
            // Restores actor 0's HP and MP to maximum and stuns it with a timer of 200.
            Save.setHp(0, Save.getMaxHp(0));
            Save.setMp(0, Save.getMaxMp(0));
            Save.addMoney(500);
            Globals.actors[0].stunTimer = 200;
            break;
         case 3:
            Save.addItem(21, 1);
            Save.addItem(22, 1);
            Save.addItem(23, 1);
            Save.addMoney(2000);
            break;
         case 4:
            Save.addItem(2, 5);
            Save.addItem(7, 5);
            Save.addItem(12, 5);
            Save.addMoney(1000);
            break;
         default:
            break;
      }

      // Only the price is subtracted and the rest is saved, so extra messages carry over. For
      // example, 3 sent for a price of 1 leaves 2 stored.
      SmsSender.saveSentCount(SmsSender.sentCount -= prices[selected]);
      if (purchased[selected] > 0) {
         --purchased[selected];
      }

      // The counters, unlock flag and money are written before the success screen shows.
      save();
      state = 3;
   }

   // Record layout: remaining purchases per item, full-version flag, gems.
   public static void save() {
      byte[] data = null;

      try {
         ByteArrayOutputStream bytes = new ByteArrayOutputStream();
         DataOutputStream output = new DataOutputStream(bytes);

         // The write order, ten ints then a boolean then an int, must match the reads in load.
         for(int index = 0; index < purchased.length; ++index) {
            output.writeInt(purchased[index]);
         }

         output.writeBoolean(Save.unlocked);
         output.writeInt(Save.money);
         data = bytes.toByteArray();
         bytes.close();
         output.close();
      } catch (Exception e) {
      }

      try {
         RecordStore store;
         // The store holds a single record with id 1. It is overwritten when present and added on
         // the first save.
         if ((store = RecordStore.openRecordStore("buylikeTiger_E62", true)).getNumRecords() > 0) {
            store.setRecord(1, data, 0, data.length);
         } else {
            store.addRecord(data, 0, data.length);
         }

         store.closeRecordStore();
      } catch (Exception e) {
      }

   }

   public static void load() {
      Object data = null;

      try {
         RecordStore store;
         // Because of the create flag, the first run makes an empty store and nothing is read, so
         // the static defaults stay.
         if ((store = RecordStore.openRecordStore("buylikeTiger_E62", true)).getNumRecords() > 0) {
            byte[] record = store.getRecord(1);
            ByteArrayInputStream bytes = new ByteArrayInputStream(record);
            DataInputStream input = new DataInputStream(bytes);

            // Reads the fields in the exact order save wrote them.
            for(int index = 0; index < purchased.length; ++index) {
               purchased[index] = input.readInt();
            }

            Save.unlocked = input.readBoolean();
            Save.money = input.readInt();
            bytes.close();
            input.close();
         }

         store.closeRecordStore();
      } catch (Exception e) {
         // On an error the message is printed. Fields read before the error keep their loaded
         // values.
         System.out.println(e.toString());
      }

   }

   /**
    * Draws the frame and the text box at fixed coordinates, then handles the paging keys.
    */
   private static void drawMessage(String text, int width, int height, int y) {
      drawBorder(Globals.graphics, 0, 85, 240, 150, 4263240, 16706981);
      drawBorder(Globals.graphics, 1, 86, 238, 148, 16706981, 9207808);
      // The text x is (6 + margin) >> 1. For example, a margin of 4 gives 5.
      Text.drawTextBox(Globals.graphics, text, 15597476, 240 - (238 - FontConstants.margin) + 4 >> 1, 91, 240 - FontConstants.margin, 142);
      // One key group completes an unfinished page or else turns to the next page. The other
      // scrolls down when the page is done and otherwise completes it.
      if (GameScreen.isPressed(51488)) {
         if (!Text.isPageDone()) {
            Text.skipToEnd();
            return;
         }

         if (!Text.nextPage()) {
            return;
         }
      } else if (GameScreen.isPressed(1028)) {
         if (Text.isPageDone()) {
            Text.scrollDown();
            return;
         }

         Text.skipToEnd();
         return;
      }

   }

   /**
    * The outer fill and then the inset inner fill leave a one-pixel border in outerColor. The clip
    * stays set to this rectangle for later drawing.
    */
   private static void drawBorder(Graphics graphics, int x, int y, int width, int height, int outerColor, int innerColor) {
      graphics.setClip(x, y, width, height);
      graphics.setColor(outerColor);
      graphics.fillRect(x, y, width, height);
      graphics.setColor(innerColor);
      graphics.fillRect(x + 1, y + 1, width - 2, height - 2);
   }
}
