/*
 * Bridges a player's stored profession variables and the loaded professions. One method turns the
 * variables into a read-only summary with a display name. The other checks that an id exists
 * before writing it into the variables. Both look up the capability on every call and cache
 * nothing.
 */
package site.seltazo.classbioarsenal.profession;

import net.minecraft.world.entity.player.Player;

import site.seltazo.classbioarsenal.profession.network.ModVariables;

/**
 * 职业工具方法
 */
public class ProfessionHelper {

    /**
     * 读取玩家的职业信息（客户端 HUD 也会调用）。没有能力时视为无职业。
     */
    public static PlayerProfessionInfo getPlayerProfessionInfo(Player player) {
        // The orElse argument is built on every call, even when the capability is present. When it
        // is absent, that fresh default decides through hasProfession.
        ModVariables.PlayerVariables vars = player.getCapability(ModVariables.PLAYER_VARIABLES_CAPABILITY, null)
                .orElse(new ModVariables.PlayerVariables());
        if (!vars.hasProfession()) {
            // The empty name and zero values let the HUD handle this case without nulls.
            return new PlayerProfessionInfo(false, "", 0, 0, 0);
        }
        // An id that no longer resolves is shown as the id itself.
        Profession profession = ProfessionManager.getProfessionByName(vars.professionName);
        String displayName = profession != null ? profession.getDisplayName() : vars.professionName;
        // Level and experience are copied as stored; they are not checked against the profession's
        // maxLevel.
        return new PlayerProfessionInfo(true, displayName, vars.professionLevel, vars.currentExperience, vars.maxExperience);
    }

    /**
     * 设置玩家职业；职业不存在（或玩家没有职业能力）时返回 false。
     */
    public static boolean setPlayerProfession(Player player, String professionId) {
        // Checked against the loaded professions first, so an unknown id leaves the variables
        // untouched.
        if (ProfessionManager.getProfessionByName(professionId) == null) return false;
        ModVariables.PlayerVariables vars = player.getCapability(ModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
        if (vars == null) return false;
        vars.setProfession(professionId, player);
        return true;
    }

    /**
     * A snapshot: later changes to the variables do not show in an existing instance.
     */
    public static class PlayerProfessionInfo {
        private final boolean hasProfession;
        private final String professionDisplayName;
        private final int level;
        private final int currentExp;
        private final int maxExp;

        public PlayerProfessionInfo(boolean hasProfession, String professionDisplayName, int level, int currentExp, int maxExp) {
            this.hasProfession = hasProfession;
            this.professionDisplayName = professionDisplayName;
            this.level = level;
            this.currentExp = currentExp;
            this.maxExp = maxExp;
        }

        public boolean hasProfession() { return hasProfession; }
        public String getProfessionDisplayName() { return professionDisplayName; }
        public int getLevel() { return level; }
        public int getCurrentExp() { return currentExp; }
        public int getMaxExp() { return maxExp; }
    }
}
