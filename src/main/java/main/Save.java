/*
 * Keeps the player's stats, inventory, gem slots, world progress and run counters in static
 * fields, and moves them to and from one record store per save slot. Derived stats such as max HP
 * or attack are computed on each call from the level and the tiers of the equipped gems, so
 * equipping changes them at once. Inventory lookups walk itemCounts in id order, filtered by the
 * category bits of itemFlags, so an inventory index is a position among owned items, not an item
 * id. save writes a fixed field order that load reads back in the same order, so the two must
 * change together.
 */
package main;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Calendar;

import javax.microedition.rms.RecordStore;

// The player's data: stats, inventory, world progress and the three save slots.
public final class Save {
    static final String recordStoreName = "TigerSave";
    static boolean unlocked;
    static int money;
    static int difficulty;
    static int currentWorld;
    static int highlightedWorld = -1;
    static int pendingScene = -1;
    static int questId = -1;
    static long playTime = -1L;
    static int maxCombo = -1;
    static int killCount = -1;
    static int[] flags = new int[32];
    // 0 open, 2..9 just opened (blinks), 10 locked
    static int[] worldState = new int[7];
    static int[] worldDifficulties = new int[7];
    /**
     * One rank per world and difficulty 0..2, written by recordRank.
     */
    static int[][] worldMarks = new int[7][3];
    /**
     * A single row of four gem slots holding item ids, -1 when empty; gemBonus and equipItem read
     * only row 0.
     */
    static int[][] gemSlots = new int[1][4];
    static boolean[] slotUsed = new boolean[3];
    static int[] slotStage = new int[3];
    static int[] slotMonth = new int[3];
    static int[] slotDay = new int[3];
    static int[] slotHour = new int[3];
    static int[] slotMinute = new int[3];
    // player: level, exp, hp, mp, soul power, upgrade points
    static int level;
    static int exp;
    static int hp;
    static int mp;
    static int soulPower;
    static int upgradePoints;
    static int[] skillLevels = new int[2];
    static int[] skillExp = new int[2];
    /**
     * Indexed by item id, in step with itemFlags, prices and the name and description pairs of
     * GameStrings.itemLabels.
     */
    static int[] itemCounts = new int[26];
    private static boolean comboRewarded;
    // item flags: 1 element, 2 tool, 8 material, 4 sold by Tree Soul; 0x80 fire, 0x100 water, 0x200 wood
    private static final int[] itemFlags = {0x81, 0x81, 0x81, 0x81, 0x81, 0x101, 0x101, 0x101, 0x101, 0x101,
            0x201, 0x201, 0x201, 0x201, 0x201, 0x8c, 0x88, 0x10c, 0x108, 0x20c, 0x208, 0x88, 0x108, 0x208, 6, 6};
    /**
     * Buy prices by item id; selling gives half, rounded down, so 50 sells for 25.
     */
    private static final int[] prices = {100, 200, 400, 800, 1600, 100, 200, 400, 800, 1600, 100, 200, 400, 800,
            1600, 50, 100, 50, 100, 50, 100, 0, 0, 0, 50, 50};
    // recipes: the element made, the material it takes and how many
    private static final int[] recipes = {0, 15, 2, 1, 16, 2, 5, 17, 2, 6, 18, 2, 10, 19, 2, 11, 20, 2};

    /**
     * gemSlots is emptied before HP and MP are set because gemBonus reads it; with no gems a level
     * 1 start gets 90 + 10 = 100 HP and 45 + 5 = 50 MP, plus one of each potion.
     */
    static void initialize(int[] stats, int[] items) {
        level = 1;
        exp = 0;
        soulPower = 0;
        upgradePoints = 0;
        skillLevels = new int[]{1, 1};
        skillExp = new int[2];
        itemCounts = new int[26];
        itemCounts[24] = 1;
        itemCounts[25] = 1;
        gemSlots = new int[][]{{-1, -1, -1, -1}};
        hp = getMaxHp(0);
        mp = getMaxMp(0);
        questId = -1;
        comboRewarded = false;
    }

    static void resetProgress(boolean full) {
        flags = new int[32];
        // Every world starts locked (10).
        worldState = new int[]{10, 10, 10, 10, 10, 10, 10};
        worldDifficulties = new int[7];
        worldMarks = new int[7][3];
        currentWorld = 0;
        highlightedWorld = -1;
        pendingScene = -1;
        difficulty = 0;
        playTime = 0L;
        maxCombo = 0;
        killCount = 0;
    }

    static void resetBuffs(boolean all) {
        // Only the player's empowered flag is cleared, and only when actor 0 exists.
        if (Globals.actors[0] != null) {
            Globals.actors[0].empowered = false;
        }
    }

    static void resetCombo(boolean all) {
        GameScreen.ui.comboCount = 0;
    }

    // a world's counters start with its first level
    static void resetCounters(boolean all) {
        // Level 201 resets the counters, level 202 keeps them.
        if (Globals.level % 100 == 1) {
            playTime = 0L;
            maxCombo = 0;
            killCount = 0;
        }
    }

    static int getLevel(int who) {
        return level;
    }

    static int getExp(int who) {
        return exp;
    }

    static int getExpMax(int who) {
        // Level 3 needs 30 exp for the next level.
        return level * 10;
    }

    static int getHp(int who) {
        return hp;
    }

    static int getMp(int who) {
        return mp;
    }

    static int getMaxHp(int who) {
        // Level 5 with the water gem id 7 (tier 7 % 5 + 1 = 3) gives 90 + 50 + 30 = 170.
        return 90 + level * 10 + gemBonus(0x100) * 10;
    }

    static int getMaxMp(int who) {
        return 45 + level * 5 + gemBonus(0x80) * 5;
    }

    static int getAttack(int who) {
        return 8 + level * 2 + gemBonus(0x80) * 2;
    }

    static int getDefense(int who) {
        return 3 + level + gemBonus(0x100);
    }

    static int getSpeed(int who) {
        return 5 + gemBonus(0x200);
    }

    static int getLuck(int who) {
        return 5 + level / 2 + gemBonus(0x200);
    }

    // sum of the tiers of the equipped gems of one element
    private static int gemBonus(int element) {
        int bonus = 0;
        for (int i = 0; i < gemSlots[0].length; i++) {
            if (gemSlots[0][i] >= 0 && (itemFlags[gemSlots[0][i]] & element) != 0) {
                // Each element has five ids in a row, so id % 5 + 1 is a tier from 1 to 5.
                bonus += gemSlots[0][i] % 5 + 1;
            }
        }
        return bonus;
    }

    static int getSoulPower() {
        return soulPower;
    }

    static void setHp(int who, int value) {
        // Clamped to 0..max: with max 100, 130 stores 100 and -5 stores 0.
        hp = Math.max(0, Math.min(value, getMaxHp(who)));
    }

    static void setMp(int who, int value) {
        mp = Math.max(0, Math.min(value, getMaxMp(who)));
    }

    static void addHp(int value) {
        setHp(0, hp + value);
    }

    static void addMp(int value) {
        setMp(0, mp + value);
    }

    // a full bar raises the level and gives an upgrade point
    static void addExp(int who, int value) {
        // The loop can climb several levels at once, and each bar is paid at the level it was
        // earned: from level 1 with 0 exp, +35 pays 10 (level 2, 25 left), then 20 (level 3, 5
        // left), refilling HP and MP each time.
        exp += value;
        while (exp >= getExpMax(who)) {
            exp -= getExpMax(who);
            level++;
            upgradePoints++;
            hp = getMaxHp(who);
            mp = getMaxMp(who);
        }
    }

    static int getUpgradePoints() {
        return upgradePoints;
    }

    static boolean hasUpgradePoints(int count) {
        return upgradePoints >= count;
    }

    static void spendUpgradePoints(int count) {
        // There is no check here; a count above upgradePoints leaves it negative, so
        // hasUpgradePoints is the test to make first.
        upgradePoints -= count;
    }

    static void upgrade(int who, int skill, int levels) {
        // skill must be 0 or 1, the only entries of the skill arrays; the skill's exp starts again
        // from zero.
        skillLevels[skill] += levels;
        skillExp[skill] = 0;
    }

    static int getSkillLevel(int who, int skill) {
        return skillLevels[skill];
    }

    static int getSkillExp(int who, int skill) {
        return skillExp[skill];
    }

    static int getSkillExpMax(int who, int skill) {
        return skillLevels[skill] * 5;
    }

    // the key and name of a skill as the help text gives them
    static String getSkillInfo(int who, int skill) {
        String[] help = GameStrings.introLines;
        return skill == 0 ? help[47] + help[48] : help[49] + help[50] + help[51];
    }

    static String getQuestText(int quest) {
        // questTitles holds two strings per quest and this takes the second.
        return GameStrings.questTitles[quest * 2 + 1];
    }

    static void addMoney(int amount) {
        money += amount;
    }

    static boolean canAfford(int cost) {
        return money >= cost;
    }

    static void spendMoney(int cost) {
        // Not checked against money; canAfford is the test.
        money -= cost;
    }

    static int getItemTypeCount() {
        return itemCounts.length;
    }

    static String getItemName(int id) {
        return GameStrings.itemLabels[id * 2];
    }

    static int getItemFlags(int id) {
        // A negative id such as an empty gem slot has no flags, so it matches no category.
        return id < 0 ? 0 : itemFlags[id];
    }

    static String getItemInfo(int id, int who, boolean price, boolean description) {
        if (id < 0) {
            return "";
        }
        String info = getItemName(id);
        // The description is added only when its label is non-empty.
        if (description && GameStrings.itemLabels[id * 2 + 1].length() > 0) {
            info += ": " + GameStrings.itemLabels[id * 2 + 1];
        }
        if (price) {
            info += " " + prices[id] + "Ng\u1ecdc";
        }
        return info;
    }

    static int getBuyPrice(int id) {
        return prices[id];
    }

    static int getSellPrice(int id) {
        return prices[id] / 2;
    }

    static int getItemCount(int id) {
        return itemCounts[id];
    }

    static void addItem(int id, int count) {
        itemCounts[id] += count;
    }

    static void removeItem(int id, int count, int who) {
        // Never goes below zero, so removing more than is owned leaves 0.
        itemCounts[id] = Math.max(0, itemCounts[id] - count);
    }

    // inventory categories: 0 elements, 1 tools, 2 materials
    private static int categoryFlag(int category) {
        // Category 0 matches bit 1, 1 matches bit 2, and any other value matches bit 8.
        return category == 0 ? 1 : category == 1 ? 2 : 8;
    }

    // the index-th item owned in a category, -1 when there is none
    static short getInventoryItem(int category, int index) {
        for (short id = 0; id < itemCounts.length; id++) {
            // index is counted down only for owned items of the category, thanks to the
            // short-circuit; with both potions owned, tools index 1 gives id 25.
            if (itemCounts[id] > 0 && (itemFlags[id] & categoryFlag(category)) != 0 && index-- == 0) {
                return id;
            }
        }
        return -1;
    }

    static int getItemCount(int category, int index) {
        int id = getInventoryItem(category, index);
        return id < 0 ? 0 : itemCounts[id];
    }

    private static int countOwned(int category) {
        int count = 0;
        // Counts indexes until the first -1, one full scan per item owned.
        while (getInventoryItem(category, count) >= 0) {
            count++;
        }
        return count;
    }

    static int getEquipmentCount() {
        return countOwned(0);
    }

    static int getConsumableCount() {
        return countOwned(1);
    }

    static int getMaterialCount() {
        return countOwned(2);
    }

    // potions: 24 fills HP, 25 fills MP
    static void useItem(int who, int id) {
        // Any owned item is used up, but only ids 24 and 25 do anything.
        if (id < 0 || itemCounts[id] <= 0) {
            return;
        }
        if (id == 24) {
            setHp(who, getMaxHp(who));
        } else if (id == 25) {
            setMp(who, getMaxMp(who));
        }
        removeItem(id, 1, who);
    }

    // puts the index-th owned element into a gem slot, the old one back into the bag
    static void equipItem(int slot, int index) {
        // The index is resolved before the old gem goes back to the bag, so it refers to the bag
        // as it was; putting the same id back and taking it out again nets zero.
        int id = getInventoryItem(0, index);
        if (id < 0) {
            return;
        }
        if (gemSlots[0][slot] >= 0) {
            addItem(gemSlots[0][slot], 1);
        }
        removeItem(id, 1, 0);
        gemSlots[0][slot] = id;
    }

    static int getRecipeCount() {
        // Three ints per recipe, so 18 entries make 6 recipes.
        return recipes.length / 3;
    }

    static int getRecipeItem(int recipe) {
        return recipes[recipe * 3];
    }

    static String getRecipeName(int recipe) {
        return getItemName(getRecipeItem(recipe));
    }

    static String getRecipeDescription(int recipe) {
        return getItemName(recipes[recipe * 3]) + ": " + recipes[recipe * 3 + 2] + " x "
                + getItemName(recipes[recipe * 3 + 1]);
    }

    // makes the element of a recipe when its materials are there
    static boolean craft(int recipe) {
        // Recipe 0 takes 2 of item 15 and gives one item 0; nothing is taken when there are too
        // few.
        int material = recipes[recipe * 3 + 1];
        int count = recipes[recipe * 3 + 2];
        if (itemCounts[material] < count) {
            return false;
        }
        removeItem(material, count, 0);
        addItem(recipes[recipe * 3], 1);
        return true;
    }

    static boolean isComboRewarded() {
        // Returns false only on the first call after initialize, true from then on.
        boolean rewarded = comboRewarded;
        comboRewarded = true;
        return rewarded;
    }

    static int getEnemyMaxHealth(int type, boolean boss) {
        // Difficulty 2 gives a normal enemy 90 and a boss 900.
        return (boss ? 300 : 30) * (difficulty + 1);
    }

    // ranks 0 best .. 2
    static int getTimeRank() {
        // playTime 3000 gives 150, which is 120 or more but under 300, so rank 1.
        return playTime / 20 < 120 ? 0 : playTime / 20 < 300 ? 1 : 2;
    }

    static int getComboRank() {
        return maxCombo >= 20 ? 0 : maxCombo >= 8 ? 1 : 2;
    }

    static int getKillRank() {
        return killCount >= 20 ? 0 : killCount >= 8 ? 1 : 2;
    }

    static int getTotalRank() {
        // The average rounds down: ranks 0, 1 and 2 give 1, while 0, 0 and 2 give 0.
        return (getTimeRank() + getComboRank() + getKillRank()) / 3;
    }

    static void recordRank(int rank) {
        // Difficulties above 2 share the third mark.
        worldMarks[currentWorld][Math.min(difficulty, 2)] = rank;
    }

    static int getRewardTier() {
        // Turns rank 0, the best, into tier 2.
        return 2 - getTotalRank();
    }

    static boolean readSlotInfo(int slot) {
        // slotUsed is set only after every field was read, so a missing store or a short record
        // leaves the slot marked unused.
        slotUsed[slot] = false;
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(readRecord(slot)));
            // The stage is the saved level / 100 - 1, so level 302 shows stage 2.
            slotStage[slot] = in.readInt() / 100 - 1;
            Calendar time = Calendar.getInstance();
            time.setTime(new java.util.Date(in.readLong()));
            // Calendar months count from 0, hence the + 1.
            slotMonth[slot] = time.get(Calendar.MONTH) + 1;
            slotDay[slot] = time.get(Calendar.DAY_OF_MONTH);
            slotHour[slot] = time.get(Calendar.HOUR_OF_DAY);
            slotMinute[slot] = time.get(Calendar.MINUTE);
            slotUsed[slot] = true;
        } catch (Exception e) {}
        return slotUsed[slot];
    }

    // record: level, time, then the player's data
    static void save(int slot) {
        // Layout: level int, time long, the 14 values below, then item counts, four gems, world
        // states, world difficulties, flags and three marks per world, all as ints.
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeInt(Globals.level);
            out.writeLong(System.currentTimeMillis());
            // load reads these back by position, so their order is fixed.
            int[] values = {money, level, exp, hp, mp, soulPower, upgradePoints, questId, currentWorld, difficulty,
                    skillLevels[0], skillLevels[1], skillExp[0], skillExp[1]};
            writeInts(out, values);
            writeInts(out, itemCounts);
            writeInts(out, gemSlots[0]);
            writeInts(out, worldState);
            writeInts(out, worldDifficulties);
            writeInts(out, flags);
            for (int world = 0; world < worldMarks.length; world++) {
                writeInts(out, worldMarks[world]);
            }
            // Each slot has its own store, named by the slot number; record 1 is replaced when
            // present and created otherwise.
            RecordStore store = RecordStore.openRecordStore(recordStoreName + slot, true);
            byte[] data = bytes.toByteArray();
            try {
                if (store.getNumRecords() > 0) {
                    store.setRecord(1, data, 0, data.length);
                } else {
                    store.addRecord(data, 0, data.length);
                }
            } finally {
                // The store is closed whether the write works or not.
                store.closeRecordStore();
            }
        } catch (Exception e) {
            System.out.println("Save:err " + e);
        }
        // The slot list is refreshed even when the save failed.
        readSlotInfo(slot);
    }

    static void load(int slot) {
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(readRecord(slot)));
            int stage = in.readInt();
            in.readLong();
            int[] values = readInts(in, 14);
            // These lengths come from the current arrays and must equal the lengths save wrote, or
            // the fields that follow shift.
            int[] items = readInts(in, itemCounts.length);
            int[] gems = readInts(in, 4);
            int[] worlds = readInts(in, worldState.length);
            int[] difficulties = readInts(in, worldDifficulties.length);
            int[] savedFlags = readInts(in, flags.length);
            int[][] marks = new int[worldMarks.length][];
            for (int world = 0; world < marks.length; world++) {
                marks[world] = readInts(in, 3);
            }
            // the whole record is read: only now it replaces the running game
            Globals.level = stage;
            money = values[0];
            level = values[1];
            exp = values[2];
            questId = values[7];
            currentWorld = values[8];
            difficulty = values[9];
            skillLevels = new int[]{values[10], values[11]};
            skillExp = new int[]{values[12], values[13]};
            soulPower = values[5];
            upgradePoints = values[6];
            itemCounts = items;
            // Only the row is replaced, since gemSlots keeps its single row.
            gemSlots[0] = gems;
            worldState = worlds;
            worldDifficulties = difficulties;
            flags = savedFlags;
            worldMarks = marks;
            // HP and MP are restored as saved, without the clamp of setHp.
            hp = values[3];
            mp = values[4];
        } catch (Exception e) {
            // A failure is only printed; as nothing was assigned before the reads ended, the
            // running game stays as it was.
            System.out.println("Load:err " + e);
        }
    }

    // record 1 of the slot's store, which is closed again even when the read fails
    private static byte[] readRecord(int slot) throws Exception {
        // Opened without creating, so an empty slot throws here instead of making an empty store;
        // load and readSlotInfo catch that.
        RecordStore store = RecordStore.openRecordStore(recordStoreName + slot, false);
        try {
            return store.getRecord(1);
        } finally {
            store.closeRecordStore();
        }
    }

    private static void writeInts(DataOutputStream out, int[] values) throws java.io.IOException {
        for (int i = 0; i < values.length; i++) {
            out.writeInt(values[i]);
        }
    }

    private static int[] readInts(DataInputStream in, int count) throws java.io.IOException {
        int[] values = new int[count];
        for (int i = 0; i < count; i++) {
            values[i] = in.readInt();
        }
        return values;
    }
}
