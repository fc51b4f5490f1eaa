/*
 * Static helpers that expose the profession system to other code: one group reads and changes a
 * player's profession state, and another queries the profession registry. Each player read goes
 * through getPlayerVariables, and a missing capability is handled the same way as a player without
 * a profession, giving null, 0 or false. Writes hand off to ProfessionHelper, the PlayerVariables
 * object or ProfessionManager. Registry getters wrap what ProfessionManager returns in read-only
 * views.
 */
package site.seltazo.classbioarsenal.api;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;

import site.seltazo.classbioarsenal.profession.Profession;
import site.seltazo.classbioarsenal.profession.ProfessionHelper;
import site.seltazo.classbioarsenal.profession.ProfessionManager;
import site.seltazo.classbioarsenal.profession.network.ModVariables;
import site.seltazo.classbioarsenal.profession.network.S2COpenProfessionTreeMessage;

/**
 * 职业系统 API
 * 提供外部模组访问和修改职业数据的接口
 */
public final class ProfessionAPI {
    private ProfessionAPI() {
    }
    
    // ==================== 玩家职业相关 ====================
    
    /**
     * 检查玩家是否有职业
     * @param player 玩家
     * @return 是否有职业
     */
    public static boolean hasProfession(Player player) {
        if (player == null) return false;
        // A player whose variables capability is missing counts as having no profession.
        ModVariables.PlayerVariables vars = getPlayerVariables(player);
        return vars != null && vars.hasProfession();
    }
    
    /**
     * 获取玩家的职业ID（注册名）
     * @param player 玩家
     * @return 职业ID，如果没有职业则返回null
     */
    @Nullable
    public static String getProfessionId(Player player) {
        if (player == null) return null;
        ModVariables.PlayerVariables vars = getPlayerVariables(player);
        // The stored name is returned only when hasProfession() agrees, so a leftover name on a
        // player without a profession is not exposed.
        if (vars == null || !vars.hasProfession()) return null;
        return vars.professionName;
    }
    
    /**
     * 获取玩家的职业对象
     * @param player 玩家
     * @return 职业对象，如果没有职业则返回null
     */
    @Nullable
    public static Profession getProfession(Player player) {
        String id = getProfessionId(player);
        // The id is resolved against the registry on each call, so an id that is no longer
        // registered gives null here even though getProfessionId still returns it.
        if (id == null || id.isEmpty()) return null;
        return ProfessionManager.getProfessionByName(id);
    }
    
    /**
     * 获取玩家的职业完整信息
     * @param player 玩家
     * @return 玩家职业信息，玩家为null时返回null
     */
    @Nullable
    public static ProfessionHelper.PlayerProfessionInfo getProfessionInfo(Player player) {
        if (player == null) return null;
        return ProfessionHelper.getPlayerProfessionInfo(player);
    }
    
    /**
     * 获取玩家的职业等级
     * @param player 玩家
     * @return 等级，如果没有职业则返回0
     */
    public static int getLevel(Player player) {
        // No explicit null check is needed because getPlayerVariables returns null for a null
        // player.
        ModVariables.PlayerVariables vars = getPlayerVariables(player);
        if (vars == null || !vars.hasProfession()) return 0;
        return vars.professionLevel;
    }
    
    /**
     * 获取玩家当前经验值
     * @param player 玩家
     * @return 当前经验，如果没有职业则返回0
     */
    public static int getCurrentExp(Player player) {
        ModVariables.PlayerVariables vars = getPlayerVariables(player);
        if (vars == null || !vars.hasProfession()) return 0;
        return vars.currentExperience;
    }
    
    /**
     * 获取玩家最大经验值
     * @param player 玩家
     * @return 最大经验，如果没有职业则返回0
     */
    public static int getMaxExp(Player player) {
        ModVariables.PlayerVariables vars = getPlayerVariables(player);
        if (vars == null || !vars.hasProfession()) return 0;
        return vars.maxExperience;
    }
    
    /**
     * 获取玩家经验进度
     * @param player 玩家
     * @return 经验进度，如果没有职业则返回0
     */
    public static float getExpProgress(Player player) {
        ModVariables.PlayerVariables vars = getPlayerVariables(player);
        if (vars == null || !vars.hasProfession()) return 0.0F;
        // The progress value is computed by PlayerVariables.getExperienceProgress, and a player
        // without a profession gets 0.
        return vars.getExperienceProgress();
    }
    
    // ==================== 职业操作相关 ====================
    
    /**
     * 设置玩家职业
     * @param player 玩家
     * @param professionId 职业ID
     * @return 是否设置成功
     */
    public static boolean setProfession(Player player, String professionId) {
        if (player == null || professionId == null || professionId.isEmpty()) return false;
        // Whether the id must exist in the registry, and what success means, is decided by
        // ProfessionHelper.setPlayerProfession.
        return ProfessionHelper.setPlayerProfession(player, professionId);
    }
    
    /**
     * 清除玩家职业
     * @param player 玩家
     */
    public static void clearProfession(Player player) {
        if (player == null) return;
        ModVariables.PlayerVariables vars = getPlayerVariables(player);
        // Only a player who has a profession is cleared; the player is passed along to
        // clearProfession.
        if (vars == null || !vars.hasProfession()) return;
        vars.clearProfession(player);
    }
    
    /**
     * 添加玩家职业经验
     * @param player 玩家
     * @param amount 经验量
     * @return 是否添加成功
     */
    public static boolean addProfessionExperience(Player player, int amount) {
        // Zero or negative amounts are refused with false before the capability is looked up.
        if (player == null || amount <= 0) return false;
        ModVariables.PlayerVariables vars = getPlayerVariables(player);
        if (vars == null || !vars.hasProfession()) return false;
        return vars.addExperience(amount, player);
    }
    
    /**
     * 刷新玩家属性（根据职业）
     * @param player 玩家
     */
    public static void refreshProfessionAttributes(Player player) {
        if (player == null) return;
        String id = getProfessionId(player);
        if (id == null || id.isEmpty()) return;
        ProfessionManager.setAttributeByProfessionInPlayer(id, player);
    }
    
    /**
     * 打开职业树界面
     * @param player 玩家
     */
    public static void openProfessionTree(Player player) {
        if (player == null) return;
        S2COpenProfessionTreeMessage.sendTo(player);
    }
    
    /**
     * 给指定范围内的玩家增加职业经验
     * @param centerPlayer 中心玩家
     * @param amount 经验量
     * @param radius 范围半径
     * @return 受影响的玩家数量
     */
    public static int addProfessionExperienceRadius(Player centerPlayer, int amount, int radius) {
        if (centerPlayer == null || amount <= 0 || radius <= 0) return 0;
        // Every player in the queried box passes the always-true filter, and each is handled below
        // through addProfessionExperience.
        List<Player> nearbyPlayers = centerPlayer.m_9236_().m_6443_(
                Player.class,
                centerPlayer.m_20191_().m_82400_(radius),
                p -> true
        );
        // A player counts when experience was added or, failing that, when the player still has a
        // profession; for example, three nearby players where one gains experience, one has a
        // profession but the add returns false, and one has none gives 2.
        int affected = 0;
        for (Player player : nearbyPlayers) {
            if (addProfessionExperience(player, amount)) {
                affected++;
            } else if (hasProfession(player)) {
                affected++;
            }
        }
        return affected;
    }
    
    // ==================== 职业注册表相关 ====================
    
    /**
     * 获取职业定义
     * @param id 职业ID
     * @return 职业对象，如果不存在则返回null
     */
    @Nullable
    public static Profession getProfessionById(String id) {
        if (id == null || id.isEmpty()) return null;
        return ProfessionManager.getProfessionByName(id);
    }
    
    /**
     * 获取所有职业
     * @return 职业ID到职业对象的映射（不可变）
     */
    public static Map<String, Profession> getAllProfessions() {
        Map<String, Profession> original = ProfessionManager.getAllProfessions();
        // The wrapper is a read-only view over the manager's map, not a copy, so registry changes
        // after a reload show through it.
        return Collections.unmodifiableMap(original);
    }
    
    /**
     * 获取所有职业ID
     * @return 职业ID集合
     */
    public static Collection<String> getAllProfessionIds() {
        // The key set comes from the read-only view, so callers cannot remove professions through
        // it.
        return getAllProfessions().keySet();
    }
    
    /**
     * 获取所有基础职业
     * @return 基础职业列表（不可变）
     */
    public static List<Profession> getNormalProfessions() {
        // This is a read-only view of the list that ProfessionManager returns, not a copy.
        return Collections.unmodifiableList(ProfessionManager.getNormalProfessions());
    }
    
    /**
     * 获取指定父职业的所有进阶职业
     * @param baseProfessionId 基础职业ID
     * @return 进阶职业列表（不可变）
     */
    public static List<Profession> getAdvancedProfessions(String baseProfessionId) {
        if (baseProfessionId == null || baseProfessionId.isEmpty()) return Collections.emptyList();
        // A null or empty base id gives an empty list without querying the manager.
        return Collections.unmodifiableList(ProfessionManager.getAdvancedProfessions(baseProfessionId));
    }
    
    /**
     * 重载职业系统配置
     * @param server 服务器实例
     */
    public static void reloadProfessions(MinecraftServer server) {
        if (server == null) return;
        // A null server is ignored; otherwise ProfessionManager.reload receives the value returned
        // by m_177941_().
        ProfessionManager.reload(server.m_177941_());
    }
    
    // ==================== 内部工具方法 ====================
    
    @Nullable
    private static ModVariables.PlayerVariables getPlayerVariables(Player player) {
        if (player == null) return null;
        // A null side is passed to the capability lookup, and an absent capability becomes null,
        // which all public readers treat as having no profession.
        return player.getCapability(ModVariables.PLAYER_VARIABLES_CAPABILITY, null)
                .orElse(null);
    }
}
